package com.galrelor.android.util;

/**
 * Callback of an asynchronous task. A task reports its result through {@link #onTaskComplete(Object)},
 * which by default hands it to {@link #onSuccess(Object)} and then calls {@link #onFinished()};
 * implementations override whichever step they need.
 *
 * @param <T> type of the task's result
 */
public abstract class TaskCallback<T> {
    boolean finished;

    public void onTaskComplete(T result) {
        if (!finished) {
            onSuccess(result);
            onFinished();
        }
    }

    public void onTaskComplete() {
        onTaskComplete(null);
    }

    public void onComplete() {
        onTaskComplete();
    }

    public void onResult(T result) {
        onTaskComplete(result);
    }

    public void onSuccess(T result) {
    }

    public void onFinished() {
    }
}
