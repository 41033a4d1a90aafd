/*
 * Public fields and a no-argument constructor let a data mapper fill a comment; the transient
 * author and highlight fields are not part of the stored data and start null and false.
 */
package com.fennolor.art.studio.social.model;

/** A comment held in Post.commentList. author and highlight are client state. */
public class Comment {
    public String commentId;
    public String authorId;
    public String content;
    public long dateTime;

    public transient User author;
    private transient boolean highlight;

    public Comment() {
    }

    public Comment(String commentId, String authorId, String content, long dateTime) {
        this.commentId = commentId;
        this.authorId = authorId;
        this.content = content;
        this.dateTime = dateTime;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }
}
