/*
 * A notification's sender, the comment it concerns and a seen flag. dateTime is an Object so that
 * one field can hold a write-time placeholder and, after a read, the stored number.
 */
package com.fennolor.art.studio.social.model;

/** One user of a notification. dateTime is ServerValue.TIMESTAMP on write, a number on read. */
public class UserForNotification {
    public String userId;
    public String displayName;
    public String avatarUrl;
    public String commentId;
    public Object dateTime;
    public boolean seen;

    public UserForNotification() {
    }

    public UserForNotification(String userId, String displayName, String avatarUrl, String commentId, Object dateTime) {
        this.userId = userId;
        this.displayName = displayName;
        this.avatarUrl = avatarUrl;
        this.commentId = commentId;
        this.dateTime = dateTime;
    }

    /** Milliseconds, or 0 while the server time is not yet known. */
    public long getDateTime() {
        // Any Number type, such as a Long or a Double, is narrowed to long; anything else,
        // including null, gives 0. For example, a Double of 1.5e12 gives 1500000000000.
        return dateTime instanceof Number ? ((Number) dateTime).longValue() : 0;
    }
}
