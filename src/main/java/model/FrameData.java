/*
 * Plain mutable holder of the four effect values, read and written through its public fields.
 */
package model;

/**
 * The effect settings of the editor's photo: the filter, and the brightness, contrast and
 * saturation adjustments, each -100..100 with 0 for unchanged.
 */
public class FrameData {
    public int filter;
    public int brightness;
    public int contrast;
    public int saturation;

    public FrameData() {
    }

    /**
     * Copies field by field, and all fields are ints, so later edits to either object leave the
     * other unchanged.
     */
    public FrameData(FrameData data) {
        filter = data.filter;
        brightness = data.brightness;
        contrast = data.contrast;
        saturation = data.saturation;
    }
}
