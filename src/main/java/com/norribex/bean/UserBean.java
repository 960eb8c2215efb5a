/*
 * One user record, saved through LitePal and also Serializable so it can travel inside a NoteBean.
 * The adapters read the nickname and prefer icon_small to icon, passing the chosen string to Glide
 * as the image URL. The sync fields are plain ints that the caller reads and writes through the
 * setters.
 */
package com.norribex.bean;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * 用户信息. The signed-in user is stored with flag 1; lastSyncTimeStamp remembers the server's
 * data_timestamp of the last successful download.
 */
public class UserBean extends DataSupport implements Serializable {

    /**
     * LitePal's local row id, separate from the server's user_id string.
     */
    private long id;
    private String user_id;
    private String login_name;
    private String nickname;
    private String mobile;
    private int gender;
    private String icon;
    private String icon_small;
    private int status;
    /**
     * Kept as an int, as is lastSyncTimeStamp, so the two compare directly without conversion.
     */
    private int data_timestamp;
    private int lastSyncTimeStamp;
    private int flag;

    public long getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon_small() {
        return icon_small;
    }

    public void setIcon_small(String icon_small) {
        this.icon_small = icon_small;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getData_timestamp() {
        return data_timestamp;
    }

    public void setData_timestamp(int data_timestamp) {
        this.data_timestamp = data_timestamp;
    }

    public int getLastSyncTimeStamp() {
        return lastSyncTimeStamp;
    }

    public void setLastSyncTimeStamp(int lastSyncTimeStamp) {
        this.lastSyncTimeStamp = lastSyncTimeStamp;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
