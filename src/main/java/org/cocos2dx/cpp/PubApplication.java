/*
 * Runs the base application's context setup, then installs MultiDex so classes in secondary dex
 * files can load.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.dorvalia.one.BaseApplication;

public class PubApplication extends BaseApplication{

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
