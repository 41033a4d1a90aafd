/*
 * Checks that an edge line from (0,0) to (100,0) counts as crossed by a segment that starts 0.1
 * short of its end and 0.01 above it, then runs on past it.
 */
package com.fennolor.art.studio.collage;

import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A collage edge line checked against segments that run along it. */
@RunWith(RobolectricTestRunner.class)
public class EdgeLineTest {

    @Test
    public void segmentStartingJustOffTheStoredOneNearItsEndIntersects() {
        EdgeLine line = new EdgeLine(new PointF(0, 0), new PointF(100, 0), new Point(0, 0), new Point(100, 0));

        assertTrue(line.intersects(new PointF(99.9f, 0.01f), new PointF(200, 0.01f)));
    }
}
