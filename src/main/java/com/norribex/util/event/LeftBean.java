/*
 * Carries one of several events to the main screen, and which constructor built it decides which
 * fields mean anything. Fields a constructor does not set keep their defaults of false, 0 or null,
 * so receivers tell events apart by checking those.
 */
package com.norribex.util.event;

/**
 * 主界面事件: opens the left menu, reports a sign-in, an icon change, a published scene, or a
 * change of one scene (type 0 deleted, 1 comment count, 2 one more like).
 */
public class LeftBean {

    private boolean open;
    private boolean login;
    private int iconChange;
    private String publishSuccess;
    private String note_id;
    private int type;
    private boolean delete;
    private int commentCount;
    private int praiseAdd;

    public LeftBean(boolean open) {
        this.open = open;
    }

    public LeftBean(boolean login, int loginType) {
        this.login = login;
    }

    public LeftBean(int iconChange) {
        this.iconChange = iconChange;
    }

    public LeftBean(String publishSuccess) {
        this.publishSuccess = publishSuccess;
    }

    /**
     * Used for changes to one scene, with type choosing which of delete, commentCount or praiseAdd
     * applies.
     */
    public LeftBean(String note_id, int type, boolean delete, int commentCount, int praiseAdd) {
        this.note_id = note_id;
        this.type = type;
        this.delete = delete;
        this.commentCount = commentCount;
        this.praiseAdd = praiseAdd;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isLogin() {
        return login;
    }

    public int getIconChange() {
        return iconChange;
    }

    public String getPublishSuccess() {
        return publishSuccess;
    }

    public String getNote_id() {
        return note_id;
    }

    public int getType() {
        return type;
    }

    public boolean isDelete() {
        return delete;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getPraiseAdd() {
        return praiseAdd;
    }
}
