/*
 * Event for either a sign-in or one scene's new comment count, where the fields not set keep
 * false, null or 0.
 */
package com.norribex.util.event;

/**
 * 登录或评论数事件: a sign-in, or the new comment count of one scene.
 */
public class LoginBean {

    private boolean login;
    private String node_id;
    private int commentSize;

    public LoginBean(boolean login) {
        this.login = login;
    }

    /**
     * Leaves login false, which separates a count event from a sign-in event.
     */
    public LoginBean(String node_id, int commentSize) {
        this.node_id = node_id;
        this.commentSize = commentSize;
    }

    public boolean isLogin() {
        return login;
    }

    public String getNode_id() {
        return node_id;
    }

    public int getCommentSize() {
        return commentSize;
    }
}
