/*
 * Plain holder with public fields and a no-argument constructor for a data mapper; hashTagCategory
 * starts as an empty list rather than null.
 */
package com.fennolor.art.studio.social.model;

import java.util.ArrayList;
import java.util.List;

/** The Config node: feed categories, leaderboard switch and the social interstitial switches. */
public class Config {
    public List<HashTagCategory> hashTagCategory = new ArrayList<>();
    public boolean leaderBoardActive;
    public String leaderBoardMaintenanceMessage;
    public boolean showAdsSocialFeed;
    public boolean showAdsSocialLeaderBoard;
    public boolean showAdsSocialProfile;

    public Config() {
    }
}
