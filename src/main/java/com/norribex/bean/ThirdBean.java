/*
 * A LitePal row linking a user_id to a login type; it has getters only, and id is the row's key.
 */
package com.norribex.bean;

import org.litepal.crud.DataSupport;

/**
 * 第三方登录信息: one row per user and login type.
 */
public class ThirdBean extends DataSupport {

    private long id;
    private String user_id;
    private int loginType;

    public long getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public int getLoginType() {
        return loginType;
    }
}
