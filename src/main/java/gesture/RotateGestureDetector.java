/*
 * Turns raw MotionEvents into a running rotation angle between the first two pointers. handleTouch
 * records the angle of the line between them when the second finger lands. On each move it
 * computes the difference, brings it into -180..180 and calls the listener, which reads the value
 * back with getAngleDelta.
 */
package gesture;

import android.view.MotionEvent;

/** Follows the turn of two fingers. */
public class RotateGestureDetector {

    public interface OnRotateListener {
        void onRotate(RotateGestureDetector detector);
    }

    private final OnRotateListener listener;
    private boolean active;
    private float startAngle;
    private float angleDelta;

    public RotateGestureDetector(OnRotateListener listener) {
        this.listener = listener;
    }

    /** Feeds a touch event; while two fingers are down each move is reported to the listener. */
    public void handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a gesture; a third finger neither restarts it nor
                // changes the reference angle.
                if (event.getPointerCount() == 2) {
                    startAngle = angle(event);
                    angleDelta = 0;
                    active = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Angles always come from pointers 0 and 1, even with more fingers down.
                if (active && event.getPointerCount() >= 2) {
                    angleDelta = startAngle - angle(event);
                    // Crossing the -180/180 seam would jump by 360: a start of 170 and a current
                    // angle of -170 give 340, which becomes -20.
                    if (angleDelta > 180) {
                        angleDelta -= 360;
                    } else if (angleDelta < -180) {
                        angleDelta += 360;
                    }
                    listener.onRotate(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting any finger ends the gesture until two are down again.
                active = false;
                break;
        }
    }

    /**
     * Degrees the fingers have turned since the second one came down, -180..180; negative when
     * they turn clockwise on screen.
     */
    public float getAngleDelta() {
        return angleDelta;
    }

    private static float angle(MotionEvent event) {
        // The direction of the line from pointer 0 to pointer 1, in degrees from -180 to 180, with
        // screen y growing downwards.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
