/*
 * Models a straight line, fixed by its first segment, as lineA * x + lineB * y + lineC = 0 plus a
 * slope, and collects the endpoints of further segments on it together with their pixel points.
 * Callers test points and segments against the line with isOnLine, matchesSlope and intersects,
 * test positions with isInsideCircle after computeMidpoint, and join lines with mergeFrom. The
 * constructor and addSegment fill vertices and screenPoints in pairs. No method here adds to
 * directions, pixelPoints or weights, yet mergeFrom reads them at each vertex index.
 */
package com.fennolor.art.studio.collage;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;

public class EdgeLine {

    /**
     * Endpoints are stored in start-end pairs, index 2k starting and 2k+1 ending a segment;
     * intersects walks them two at a time and relies on an even size.
     */
    ArrayList<PointF> vertices;
    ArrayList<Float> weights;

    ArrayList<Point> screenPoints;
    PointF negativeExtreme;
    PointF positiveExtreme;
    PointF midpoint;
    PointF directionVector;

    ArrayList<Point> pixelPoints;
    ArrayList<PointF> directions;

    /**
     * Set by computeExtremes to indices into directions; a side with no qualifying direction keeps
     * its previous index, 0 at first.
     */
    int minPosXIndex,minPosYIndex, maxNegXIndex,maxNegYIndex;
    boolean touchesBorder;
    /**
     * Computed once by setLine from the first segment; addSegment and mergeFrom leave them alone,
     * so every distance test measures against that first line.
     */
    float lineA, lineB, lineC;
    float slope;
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;
    float epsilon = 1e-6f;
    float distanceTolerance = 1.5f;
    float tolerance = 0.001f;

    public EdgeLine(PointF basePoint, PointF nextPoint, Point basePixel, Point nextPixel) {
        this.pixelPoints = new ArrayList<Point>();
        this.directions = new ArrayList<PointF>();
        this.screenPoints = new ArrayList<Point>();
        this.negativeExtreme = new PointF();
        this.vertices = new ArrayList<PointF>();
        this.midpoint = new PointF();
        this.positiveExtreme = new PointF();
        this.weights = new ArrayList<Float>();
        this.directionVector = new PointF();
        setLine(basePoint, nextPoint);
        this.vertices.add(basePoint);
        this.vertices.add(nextPoint);
        this.screenPoints.add(basePixel);
        this.screenPoints.add(nextPixel);
        // Not normalized: base (1,2) and next (4,6) give (3,4).
        this.directionVector.set(nextPoint.x - basePoint.x, nextPoint.y - basePoint.y);
    }

    void addSegment(PointF basePoint, PointF nextPoint, Point basePixel, Point nextPixel) {
        this.vertices.add(basePoint);
        this.vertices.add(nextPoint);
        this.screenPoints.add(basePixel);
        this.screenPoints.add(nextPixel);
    }

    void shiftX(float delta) {
        this.offsetX += delta;
    }

    void shiftY(float delta) {
        this.offsetY += delta;
    }

    boolean matchesSlope(float otherSlope) {
        // Two infinite slopes match whatever their signs, so upward and downward vertical lines
        // count as parallel; an infinite slope against a finite one gives an infinite difference
        // and fails. Slopes 0.5 and 0.5005 differ by 0.0005 and match.
        return (Float.isInfinite(otherSlope) && Float.isInfinite(this.slope)) || !(Math.abs(this.slope - otherSlope) >= this.tolerance);
    }

    float distanceTo(float x, float y) {
        // With the line from (0,0) to (4,0), lineA is 0, lineB 4 and lineC 0, so the point (1,3)
        // gives |12| / 4 = 3.
        double numerator = Math.abs(this.lineA * x + this.lineB * y + this.lineC);
        double denominator = Math.sqrt(this.lineA * this.lineA + this.lineB * this.lineB);
        return (float)(numerator / denominator);
    }

    float distanceToPoint(PointF point) {
        return distanceTo(point.x, point.y);
    }

    // Finds the smallest positive and the largest negative x and y among the directions.
    void computeExtremes() {
        int index;
        // A component must be strictly nonzero to count, so zero counts for neither side, and a
        // side with no candidate keeps its ±1000000 sentinel in the extremes.
        float minPosDx = 1000000.0f;
        float minPosDy = 1000000.0f;
        float maxNegDx = -1000000.0f;
        float maxNegDy = -1000000.0f;
        for (index = 0; index < this.directions.size(); index++) {
            PointF direction = this.directions.get(index);
            if (direction.x > 0.0f && direction.x < minPosDx) {
                minPosDx = direction.x;
                this.minPosXIndex = index;
            }
            if (direction.x < 0.0f && direction.x > maxNegDx) {
                maxNegDx = direction.x;
                this.maxNegXIndex = index;
            }
            if (direction.y > 0.0f && direction.y < minPosDy) {
                minPosDy = direction.y;
                this.minPosYIndex = index;
            }
            if (direction.y < 0.0f && direction.y > maxNegDy) {
                maxNegDy = direction.y;
                this.maxNegYIndex = index;
            }
        }
        // The x and y of each extreme may come from different directions.
        this.positiveExtreme.set(minPosDx, minPosDy);
        this.negativeExtreme.set(maxNegDx, maxNegDy);
    }

    // Distance of segmentEnd from the line through linePoint and segmentStart, then a check
    // that segmentEnd projects onto the span from linePoint to segmentStart.
    boolean isNearSegment(PointF linePoint, PointF segmentStart, PointF segmentEnd, float maxDistance) {
        // Example: linePoint (0,0), segmentStart (10,0) and segmentEnd (5,0.05) give lineValue
        // -0.5 and denominator 10, a distance of 0.05.
        float lineValue = (segmentStart.y - linePoint.y) * segmentEnd.x - (segmentStart.x - linePoint.x) * segmentEnd.y + segmentStart.x * linePoint.y - segmentStart.y * linePoint.x;
        double numerator = Math.abs(lineValue);
        double denominator = Math.sqrt(Math.pow(segmentStart.y - linePoint.y, 2.0d) + Math.pow(segmentStart.x - linePoint.x, 2.0d));
        // A segmentStart equal to linePoint gives 0/0 here, and NaN does not fail this test.
        if (((float)(numerator / denominator)) > maxDistance) {
            return false;
        }
        // The projection must fall between 0 and the squared span length; in the example above the
        // dot is 50 against 100, so the point is inside the span.
        float dot = ((segmentEnd.x - linePoint.x) * (segmentStart.x - linePoint.x)) + ((segmentEnd.y - linePoint.y) * (segmentStart.y - linePoint.y));
        if (dot < 0.0f) {
            return false;
        }
        if (dot > (segmentStart.x - linePoint.x) * (segmentStart.x - linePoint.x) + (segmentStart.y - linePoint.y) * (segmentStart.y - linePoint.y)) {
            return false;
        }
        return true;
    }

    boolean bothOnLine(PointF point1, PointF point2) {
        return isOnLine(point1) && isOnLine(point2);
    }

    boolean isOnLine(PointF point) {
        // The distance to the line, so a tolerance of 1.5 allows 1.5 units off it whatever the
        // first segment's length.
        return distanceToPoint(point) <= this.distanceTolerance;
    }

    void markBoundaryPoints(float width, float height) {
        for (int index = 0; index < this.vertices.size(); index++) {
            PointF point = this.vertices.get(index);
            // Exact float equality with the corners (0,0), (0,height), (width,0) and
            // (width,height); a point elsewhere on an edge does not count, and the flag is set
            // here but never reset.
            if (point.x == 0.0f && point.y == 0.0f) {
                this.touchesBorder = true;
            } else if (point.x == 0.0f && point.y == height) {
                this.touchesBorder = true;
            } else if (point.x == width && point.y == 0.0f) {
                this.touchesBorder = true;
            } else if (point.x == width && point.y == height) {
                this.touchesBorder = true;
            }
        }
    }

    boolean isInsideCircle(float x, float y, float radius) {
        float centerX = this.midpoint.x;
        float centerY = this.midpoint.y;
        // Strict less-than, so a point exactly on the circle is outside; midpoint stays (0,0)
        // until computeMidpoint runs.
        return ((x - centerX) * (x - centerX)) + ((y - centerY) * (y - centerY)) < radius * radius;
    }

    void mergeFrom(EdgeLine other) {
        // Each index reads all five lists of other, so other needs at least as many directions,
        // pixelPoints and weights as vertices, or get throws IndexOutOfBoundsException.
        for (int index = 0; index < other.vertices.size(); index++) {
            this.vertices.add(other.vertices.get(index));
            this.screenPoints.add(other.screenPoints.get(index));
            this.directions.add(other.directions.get(index));
            this.pixelPoints.add(other.pixelPoints.get(index));
            this.weights.add(other.weights.get(index));
        }
    }

    // Line through both points in the form lineA * x + lineB * y + lineC = 0.
    void setLine(PointF point1, PointF point2) {
        float x1 = point1.x;
        float y1 = point1.y;
        float x2 = point2.x;
        float y2 = point2.y;
        // Example: (1,1) and (3,5) give lineA -4, lineB 2, lineC 2 and slope 2, and (1,1) yields
        // -4 + 2 + 2 = 0. Equal x values give an infinite slope, or NaN when the points coincide.
        this.lineA = y1 - y2;
        this.lineB = x2 - x1;
        this.lineC = (x1 - x2) * y1 + x1 * (y2 - y1);
        this.slope = (y2 - y1) / (x2 - x1);
        if (!(Math.abs(this.lineA) > this.epsilon)) {
            // The result is not used.
            Math.abs(this.lineB);
        }
    }

    void computeMidpoint(boolean useLastSegment) {
        int startIndex, endIndex;
        if (useLastSegment) {
            // The last pair always exists because the constructor adds two vertices; (0,0) and
            // (4,2) give midpoint (2,1).
            startIndex = this.vertices.size() - 2;
            endIndex = this.vertices.size() - 1;
        } else {
            startIndex = 0;
            endIndex = 1;
        }
        PointF startPoint = this.vertices.get(startIndex);
        PointF endPoint = this.vertices.get(endIndex);
        this.midpoint.set((startPoint.x + endPoint.x) / 2.0f, (startPoint.y + endPoint.y) / 2.0f);
    }

    boolean intersects(PointF start, PointF end) {
        // The whole-line test within distanceTolerance runs first, and only when both ends pass is
        // each stored segment checked.
        if (bothOnLine(start, end)) {
            for (int index = 0; index < this.vertices.size(); index += 2) {
                PointF segmentStart = this.vertices.get(index);
                PointF segmentEnd = this.vertices.get(index + 1);
                // With this argument order, the query point must lie within 0.1 of the line
                // through the stored segment and project onto that segment, ends included.
                if (isNearSegment(segmentStart, segmentEnd, start, 0.1f) || isNearSegment(segmentStart, segmentEnd, end, 0.1f)) {
                    return true;
                }
            }
        }
        return false;
    }
}
