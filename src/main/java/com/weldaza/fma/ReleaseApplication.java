package com.weldaza.fma;

import c.a.a_2;

public class ReleaseApplication extends Application {

    @Override
    protected void initHook() {
        super.initHook();
        a_2.a(new ReleaseLogTree());
    }
}
