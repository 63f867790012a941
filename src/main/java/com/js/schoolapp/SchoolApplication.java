/*
 * Sets up process-wide libraries at startup: the Sugar ORM context, Bugly and MultiDex loading.
 * Sugar is shut down again on terminate.
 */
package com.js.schoolapp;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.orm.SugarContext;
import com.tencent.bugly.Bugly;

public class SchoolApplication  extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SugarContext.init(this);
        getSystemService(CONNECTIVITY_SERVICE);
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so classes kept in secondary dex
        // files can be loaded.
        MultiDex.install(base);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        SugarContext.terminate();
    }
}
