package com.jalvidor.base.base;

import com.jalvidor.lib.base.BaseApplication;

public class ElnApplication extends BaseApplication {

    public static ElnApplication getInstance() {
        return (ElnApplication) BaseApplication.getInstance();
    }

    @Override
    public String getBaseCacheDirName() {
        return "ELN";
    }
}
