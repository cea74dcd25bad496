/*
 * Forwards each touch event to a RotationGestureDetector built in the constructor, and onTouch
 * returns whatever that detector returns. When the detector reports a rotation, the inner listener
 * stores the detector's angle in mAngle and then calls onRotateView, which a subclass overrides
 * and reads through getAngle().
 */
package com.prilato.cardsdeal.util.listener;

import android.view.MotionEvent;
import android.view.View;

import com.prilato.cardsdeal.util.detector.RotationGestureDetector;

/**
 * 轉向監聽器，在onTouch event發生時調用RotationGestureDetector的監聽器方法
 */
public class RotationListener implements View.OnTouchListener {

    private final RotationGestureDetector rotationGestureDetector;//引入RotationGestureDetector

    private float mAngle;//型變量，保存偏離中心位置的角度

    /**
     * Protected, so only subclasses or classes in this package can create it; each instance owns
     * its own detector.
     */
    protected RotationListener() {
        rotationGestureDetector = new RotationGestureDetector(new GestureRotationListener());
    }

    /**
     * The default does nothing, so a rotation only has an effect in a subclass that overrides
     * this.
     */
    public void onRotateView() {
        //子類可以重載該方法，以獲取當旋轉時所偏離的角度並執行相關操作
    };

    /**
     * @return the mAngle
     */
    protected float getAngle() {
        return mAngle;
    }

    public boolean onTouch(View v, MotionEvent event) {
        return rotationGestureDetector.onTouchEvent(event);
    }

    private final class GestureRotationListener implements RotationGestureDetector.OnRotationGestureListener {

        public void OnRotation(RotationGestureDetector rotationDetector) {
            synchronized (this) {
                // The angle is stored before onRotateView runs, so an override reading getAngle()
                // sees this event's value.
                mAngle = rotationDetector.getAngle();
                onRotateView();
            }
        }
    }
}
