/*
 * Holds a post's stored fields plus flags the client sets for the signed-in viewer. Like and
 * not-funny state comes from two places: the stored lists and maps that every user shares, and
 * transient booleans set for this viewer. isNotFunnyByCurrentUser combines both, while isLiked
 * reads only the flag. The no-argument constructor leaves every collection empty rather than null,
 * so counts and lookups work on a post that has none stored.
 */
package com.fennolor.art.studio.social.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A post as stored under Post/{postId}. dateTime is the negated server time, so key order and
 * time order agree. Transient fields are client state and are not written.
 */
public class Post {
    public String postId;
    public String authorId;
    public String caption;
    public String imagePath;
    public long dateTime;
    public String imageStorageName;
    /** 1 means a GIF. */
    public int imageType;
    public boolean hide;
    public List<String> likedList = new ArrayList<>();
    public List<Like> likeDateTimeList = new ArrayList<>();
    /** User id to {"hide": false}. */
    public Map<String, Object> notFunnyList = new HashMap<>();
    public List<Comment> commentList = new ArrayList<>();

    public transient User author;
    private transient boolean likedByCurrentUser;
    private transient boolean notFunnyByCurrentUser;
    private transient boolean isLoadedGif;

    public Post() {
    }

    public Post(String postId, String authorId, String caption, String imagePath, long dateTime, String imageStorageName, int imageType) {
        this.postId = postId;
        this.authorId = authorId;
        this.caption = caption;
        this.imagePath = imagePath;
        this.dateTime = dateTime;
        this.imageStorageName = imageStorageName;
        this.imageType = imageType;
    }

    public void setLikedByCurrentUser(boolean liked) {
        likedByCurrentUser = liked;
    }

    /**
     * Reads only the transient flag and never looks at likedList, so it stays false until
     * setLikedByCurrentUser is called, whatever the list holds.
     */
    public boolean isLiked() {
        return likedByCurrentUser;
    }

    public void setNotFunnyByCurrentUser(boolean notFunny) {
        notFunnyByCurrentUser = notFunny;
    }

    /**
     * True if either source says so. Clearing the flag does not undo a key that is already in
     * notFunnyList.
     */
    public boolean isNotFunnyByCurrentUser(String userId) {
        return notFunnyByCurrentUser || notFunnyList.containsKey(userId);
    }

    /**
     * Counts keys, so each user counts once whatever value is stored under their id.
     */
    public int getNotFunnyCount() {
        return notFunnyList.size();
    }

    public boolean isIsLoadedGif() {
        return isLoadedGif;
    }

    public void setIsLoadedGif(boolean isLoadedGif) {
        this.isLoadedGif = isLoadedGif;
    }
}
