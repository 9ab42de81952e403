package com.weldaza.fma.domain.view;

import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the presenters: the lifecycle calls of the screen that owns them. Each presenter
 * overrides the ones it needs.
 */
public abstract class BasePresenter {

    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * Restores the state saved by onSaveInstanceState: the same as onCreate.
     */
    public void restoreState(Bundle savedInstanceState) {
        onCreate(savedInstanceState);
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Cancels the presenter's pending requests.
     */
    public void cancel() {
    }

    public void cancelAll() {
        cancel();
    }

    /**
     * Returns the presenter to its first state.
     */
    public void reset() {
        cancel();
    }
}
