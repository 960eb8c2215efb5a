/*
 * Holds one comment or like as CommentAdapter reads it; there are getters only, so the fields are
 * filled from outside.
 */
package com.norribex.bean;

/**
 * 评论或点赞: who wrote (or liked), the text, the name it answers and when (seconds).
 */
public class CommentBean {

    private String comment_id;
    private String text;
    private String at;
    /**
     * CommentAdapter multiplies this by 1000 before formatting it.
     */
    private long time_created;
    private UserBean user;

    public String getComment_id() {
        return comment_id;
    }

    public String getText() {
        return text;
    }

    public String getAt() {
        return at;
    }

    public long getTime_created() {
        return time_created;
    }

    public UserBean getUser() {
        return user;
    }
}
