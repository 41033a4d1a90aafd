/*
 * Carries which slider a finger touched and whether it went down or up, from BlurControlFragment's
 * slider listeners to onPointerEvent.
 */
package com.fennolor.art.studio.fragment.blur;

/** A finger put on (down) or lifted from (not down) one of the blur control sliders. */
public class PointerEvent {
    public static final int SIZE = 0;
    public static final int HARDNESS = 1;

    /** SIZE or HARDNESS. */
    public final int control;
    public final boolean down;

    public PointerEvent(int control, boolean down) {
        this.control = control;
        this.down = down;
    }
}
