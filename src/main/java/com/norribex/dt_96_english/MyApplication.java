/*
 * Runs once at process start: it initializes LitePal with the application, then calls CemDb.getDb,
 * creates the global user-info instance and initializes preferences with this context.
 */
package com.norribex.dt_96_english;

import android.app.Application;

import com.norribex.database.CemDb;
import com.norribex.setting.DTPrefs;
import com.norribex.setting.GlobleUserInfo;

import org.litepal.LitePal;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // 全局初始化 litepal
        LitePal.initialize(this);
        // 创建数据库
        CemDb.getDb();
        GlobleUserInfo.getInstance();
        DTPrefs.getInstance().init(this);

    }
}
