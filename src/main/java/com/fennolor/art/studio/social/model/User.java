/*
 * Holds a user's stored profile and lists, plus two pieces of client state: the follow state and a
 * highlight flag. The follow state is a nullable Boolean so that "not yet known" differs from "not
 * following". While it is null, isFollowedByUser falls back to followerList.
 */
package com.fennolor.art.studio.social.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A social user as stored under User/{userId}. Transient fields are client state and are not
 * written.
 */
public class User {
    public String userId;
    public String displayName;
    public String avatarUrl;
    /** 1 male, 2 female, 0 not set. */
    public int gender;
    /** 1 means blocked. */
    public int reportStatus;
    public int postCount;
    public List<String> followerList = new ArrayList<>();
    public List<String> followingList = new ArrayList<>();
    public List<Notification> notificationsList = new ArrayList<>();
    /** Post id to true. */
    public Map<String, Object> postIdList = new HashMap<>();

    /** Set by the client once it knows whether the signed-in user follows this user. */
    private transient Boolean followedByCurrentUser;
    private transient boolean highLight;

    public User() {
    }

    public String getDisplayName() {
        // Never returns null. A missing name reads as an empty string, so callers can show or
        // compare it directly.
        return displayName == null ? "" : displayName;
    }

    /**
     * Nothing here sets the state back to null, so once it is set the stored list is no longer
     * consulted.
     */
    public void followByCurrentUser(boolean follow) {
        followedByCurrentUser = follow;
    }

    /** The client-set follow state when there is one, otherwise whether followerList holds userId. */
    public boolean isFollowedByUser(String userId) {
        // Once set, the flag answers for every userId passed in, not only the signed-in user's.
        if (followedByCurrentUser != null) {
            return followedByCurrentUser;
        }
        return followerList.contains(userId);
    }

    public boolean isHighLight() {
        return highLight;
    }

    public void setHighLight(boolean highLight) {
        this.highLight = highLight;
    }
}
