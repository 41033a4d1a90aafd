/*
 * Filled by a data mapper through its public fields; hashTagList starts empty, and the transient
 * selected flag is client state that is not part of the stored data.
 */
package com.fennolor.art.studio.social.model;

import java.util.ArrayList;
import java.util.List;

/** A feed category of Config.hashTagCategory. Type 0 is the recent feed. */
public class HashTagCategory {
    public String name;
    public int type;
    public List<String> hashTagList = new ArrayList<>();

    private transient boolean selected;

    public HashTagCategory() {
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
