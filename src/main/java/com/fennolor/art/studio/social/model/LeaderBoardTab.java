/*
 * Holds one board's texts and users for a data mapper; list starts empty, and the transient
 * selected flag, read through isSelectedTab, is not part of the stored data.
 */
package com.fennolor.art.studio.social.model;

import java.util.ArrayList;
import java.util.List;

/** One board of the LeaderBoard node. type: 1 likes, 2 followers. */
public class LeaderBoardTab {
    public int type;
    public String header;
    public String description;
    public List<UserForLeaderBoard> list = new ArrayList<>();

    private transient boolean selected;

    public LeaderBoardTab() {
    }

    public boolean isSelectedTab() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
