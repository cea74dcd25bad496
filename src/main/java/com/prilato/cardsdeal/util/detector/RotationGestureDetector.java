package com.prilato.cardsdeal.util.detector;

import android.view.MotionEvent;

/**
 * Two-finger rotation. getAngle is the angle in degrees, in (-180, 180], that the line between the
 * two fingers has turned since the second finger went down. OnRotation fires only on moves while
 * both fingers are down.
 */
public class RotationGestureDetector {
    private static final int INVALID_POINTER_ID = -1;

    private final OnRotationGestureListener mListener;
    private int ptrId1 = INVALID_POINTER_ID;
    private int ptrId2 = INVALID_POINTER_ID;
    private float startAngle;
    private float mAngle;

    public interface OnRotationGestureListener {
        void OnRotation(RotationGestureDetector rotationDetector);
    }

    public RotationGestureDetector(OnRotationGestureListener listener) {
        mListener = listener;
    }

    public float getAngle() {
        return mAngle;
    }

    /**
     * Always true, so the view keeps receiving the gesture from its ACTION_DOWN on.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ptrId1 = event.getPointerId(event.getActionIndex());
                ptrId2 = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (ptrId1 != INVALID_POINTER_ID && ptrId2 == INVALID_POINTER_ID) {
                    ptrId2 = event.getPointerId(event.getActionIndex());
                    startAngle = lineAngle(event);
                    mAngle = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (ptrId1 != INVALID_POINTER_ID && ptrId2 != INVALID_POINTER_ID
                        && event.findPointerIndex(ptrId1) >= 0 && event.findPointerIndex(ptrId2) >= 0) {
                    float angle = lineAngle(event) - startAngle;
                    if (angle > 180) {
                        angle -= 360;
                    } else if (angle <= -180) {
                        angle += 360;
                    }
                    mAngle = angle;
                    mListener.OnRotation(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either tracked finger ends the rotation; the remaining one stays first.
                int id = event.getPointerId(event.getActionIndex());
                if (id == ptrId1 || id == ptrId2) {
                    ptrId1 = id == ptrId1 ? ptrId2 : ptrId1;
                    ptrId2 = INVALID_POINTER_ID;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ptrId1 = INVALID_POINTER_ID;
                ptrId2 = INVALID_POINTER_ID;
                break;
        }
        return true;
    }

    private float lineAngle(MotionEvent event) {
        int i1 = event.findPointerIndex(ptrId1);
        int i2 = event.findPointerIndex(ptrId2);
        return (float) Math.toDegrees(Math.atan2(event.getY(i2) - event.getY(i1), event.getX(i2) - event.getX(i1)));
    }
}
