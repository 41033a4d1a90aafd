/*
 * dateTime is typed Object because it holds two kinds of value, so readers must check its type
 * before using it as a number.
 */
package com.fennolor.art.studio.social.model;

/** One entry of Post.likeDateTimeList. dateTime is ServerValue.TIMESTAMP on write, a number on read. */
public class Like {
    public Object dateTime;
    public String authorId;

    public Like() {
    }

    public Like(Object dateTime, String authorId) {
        this.dateTime = dateTime;
        this.authorId = authorId;
    }
}
