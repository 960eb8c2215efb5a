/*
 * Extends DataObj with the fields that tie a reading to its user, its server event, a cache flag,
 * a place and photos. SceneAdapter reads image_small before image.
 */
package com.norribex.bean;

import com.norribex.bluetooth.obj.DataObj;

/**
 * 测量记录: a reading stored locally (cacheFlag 1) and, once uploaded, known on the server by its
 * event_id; in a scene it also carries the photo.
 */
public class NoteContentDetailBean extends DataObj {

    /**
     * id has a getter but no setter, so it is filled from outside.
     */
    private long id;
    private String user_id;
    private String event_id;
    private int cacheFlag;
    private boolean sure;
    private String address;
    private String position;
    private String image;
    private String image_small;

    public NoteContentDetailBean() {
    }

    /**
     * Hands the raw bytes to DataObj's constructor, the same constructor BleDataHandleClass uses
     * for 34-byte measurement frames.
     */
    public NoteContentDetailBean(byte[] recData) {
        super(recData);
    }

    public long getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public void setCacheFlag(int cacheFlag) {
        this.cacheFlag = cacheFlag;
    }

    public void setSure(boolean sure) {
        this.sure = sure;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPosition() {
        return position;
    }

    public String getImage() {
        return image;
    }

    public String getImage_small() {
        return image_small;
    }
}
