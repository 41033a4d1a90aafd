/*
 * Holds the boards as a list that starts empty, for a data mapper.
 */
package com.fennolor.art.studio.social.model;

import java.util.ArrayList;
import java.util.List;

/** The LeaderBoard node. */
public class LeaderBoard {
    public List<LeaderBoardTab> list = new ArrayList<>();

    public LeaderBoard() {
    }
}
