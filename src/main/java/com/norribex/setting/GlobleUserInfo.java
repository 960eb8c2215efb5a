/*
 * Holds the signed-in user only in memory, so after a process restart it is empty until something
 * sets it again.
 */
package com.norribex.setting;

import com.norribex.bean.UserBean;

/**
 * 当前用户: the signed-in user in memory, its login type, and the screen to open after a sign-in
 * (0 none, 1 account, 2 user info, 3 back to a scene).
 */
public class GlobleUserInfo {

    private static GlobleUserInfo instance;
    private UserBean bean;
    private int loginType;
    private int type;

    public static synchronized GlobleUserInfo getInstance() {
        if (instance == null) {
            instance = new GlobleUserInfo();
        }
        return instance;
    }

    public UserBean getBean() {
        return bean;
    }

    public void setBean(UserBean bean) {
        this.bean = bean;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Sets the user to null and both numbers to 0, so getType then reports no screen to open.
     */
    public void reset() {
        bean = null;
        loginType = 0;
        type = 0;
    }
}
