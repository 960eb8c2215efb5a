/*
 * Pairs a scene's content with its author; it is Serializable, like the NoteContentBean and
 * UserBean it holds.
 */
package com.norribex.bean;

import java.io.Serializable;

/**
 * 场景: a published scene and its author.
 */
public class NoteBean implements Serializable {

    private NoteContentBean note_content;
    private UserBean user;

    public NoteContentBean getNote_content() {
        return note_content;
    }

    public UserBean getUser() {
        return user;
    }
}
