/*
 * Wraps one private SharedPreferences file under fixed keys. init must run before any other call,
 * because prefs and context are null until then. Writes use apply, so they reach disk
 * asynchronously while reads see the new value at once.
 */
package com.norribex.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.norribex.dt_96_english.R;

/**
 * 本地设置: the saved account (login name, md5 password, login type, user id), whether the user
 * is signed in, and the cloud server's address (by default R.string.server_url).
 */
public class DTPrefs {

    private static final String NAME = "dt96_prefs";
    private static DTPrefs instance;
    private SharedPreferences prefs;
    private Context context;

    public static synchronized DTPrefs getInstance() {
        if (instance == null) {
            instance = new DTPrefs();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps only the application context, so the singleton holds no screen.
        this.context = context.getApplicationContext();
        prefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void saveIsLogin(boolean isLogin) {
        prefs.edit().putBoolean("isLogin", isLogin).apply();
    }

    public boolean getIsLogin() {
        return prefs.getBoolean("isLogin", false);
    }

    public void saveUserId(String userId) {
        prefs.edit().putString("userId", userId).apply();
    }

    public void saveAccount(String account) {
        prefs.edit().putString("account", account).apply();
    }

    public String getAccount() {
        return prefs.getString("account", null);
    }

    public void savePassword(String password) {
        prefs.edit().putString("password", password).apply();
    }

    public String getPassword() {
        return prefs.getString("password", null);
    }

    public void saveLoginType(int loginType) {
        prefs.edit().putInt("loginType", loginType).apply();
    }

    public int getLoginType() {
        return prefs.getInt("loginType", 0);
    }

    public String getServerUrl() {
        // A stored "server" value wins; with none stored, the address is read from resources on
        // each call.
        return prefs.getString("server", context.getString(R.string.server_url));
    }

    /**
     * 退出登录: forgets the account.
     */
    public void reset() {
        // Clears every key, so getIsLogin returns false and getServerUrl falls back to the
        // resource default.
        prefs.edit().clear().apply();
    }
}
