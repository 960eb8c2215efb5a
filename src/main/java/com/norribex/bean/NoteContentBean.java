/*
 * Holds a scene's like state, counts and reading; SceneAdapter reads liked, like_count and
 * comments_count for each row.
 */
package com.norribex.bean;

import java.io.Serializable;

/**
 * 场景内容: the reading of a scene with its like and comment counts.
 */
public class NoteContentBean implements Serializable {

    private String note_id;
    private int type;
    private boolean liked;
    private int like_count;
    private int comments_count;
    private NoteContentDetailBean content_detail;

    public String getNote_id() {
        return note_id;
    }

    public int getType() {
        return type;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * liked and the two counts are the only fields with setters, so they are the only ones that
     * can change after the bean is loaded.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getComments_count() {
        return comments_count;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    public NoteContentDetailBean getContent_detail() {
        return content_detail;
    }
}
