/*
 * Immutable pair of a banner's container view and its size code; it keeps a strong reference to
 * the ViewGroup, so holding it keeps that view alive.
 */
package model;

import android.view.ViewGroup;

/** The container and size code a banner had in an activity, kept to load it there again. */
public class BannerState {
    private final ViewGroup container;
    private final int size;

    public BannerState(ViewGroup container, int size) {
        this.container = container;
        this.size = size;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public int getSize() {
        return size;
    }
}
