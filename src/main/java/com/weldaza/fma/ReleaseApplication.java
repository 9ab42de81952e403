/*
 * Runs the parent init hook, then plants the filtering release log tree.
 */
package com.weldaza.fma;

import timber.log.Timber;

public class ReleaseApplication extends Application {

    @Override
    protected void initHook() {
        super.initHook();
        Timber.plant(new ReleaseLogTree());
    }
}
