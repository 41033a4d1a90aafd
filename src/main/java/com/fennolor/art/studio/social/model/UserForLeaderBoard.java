/*
 * One leaderboard row: the user's stored totals plus a follow state that the client can set and
 * clear. Unlike User, the caller passes in the fallback list, so the check looks for this row's
 * userId in the viewer's followingList.
 */
package com.fennolor.art.studio.social.model;

import java.util.List;

/** One ranked user of a LeaderBoardTab. The follow state set on the client is not written. */
public class UserForLeaderBoard {
    public String userId;
    public String displayName;
    public String avatarUrl;
    public long likeTotal;
    public long followerTotal;

    private transient Boolean followedByCurrentUser;

    public UserForLeaderBoard() {
    }

    public void followByCurrentUser(boolean follow) {
        followedByCurrentUser = follow;
    }

    /**
     * Going back to null makes isFollowingByUser read the list again instead of the last local
     * choice.
     */
    public void clearFollowByCurrentUser() {
        followedByCurrentUser = null;
    }

    /** The client-set follow state when there is one, otherwise whether followingList holds userId. */
    public boolean isFollowingByUser(List<String> followingList) {
        if (followedByCurrentUser != null) {
            return followedByCurrentUser;
        }
        return followingList.contains(userId);
    }
}
