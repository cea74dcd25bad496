// Stand-in for the michael EasyDialog tooltip: shows the layout in a Dialog next to the anchor view.
// Animations, match-parent and side margins are accepted and ignored.
package com.michael.easydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class EasyDialog {
    private final Context context;
    private View layout;
    private View anchor;
    private int backgroundColor = Color.WHITE;
    private int outsideColor = Color.TRANSPARENT;
    private int gravity = 1;
    private boolean touchOutsideDismiss = true;
    private Dialog dialog;

    public EasyDialog(Context context) {
        this.context = context;
    }

    public EasyDialog setLayout(View layout) {
        this.layout = layout;
        return this;
    }

    public EasyDialog setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public EasyDialog setLocationByAttachedView(View anchor) {
        this.anchor = anchor;
        return this;
    }

    // 0: above the anchor, 1: below it.
    public EasyDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public EasyDialog setAnimationTranslationShow(int direction, int duration, float... values) {
        return this;
    }

    public EasyDialog setAnimationTranslationDismiss(int direction, int duration, float... values) {
        return this;
    }

    public EasyDialog setAnimationAlphaShow(int duration, float... values) {
        return this;
    }

    public EasyDialog setAnimationAlphaDismiss(int duration, float... values) {
        return this;
    }

    public EasyDialog setTouchOutsideDismiss(boolean touchOutsideDismiss) {
        this.touchOutsideDismiss = touchOutsideDismiss;
        return this;
    }

    public EasyDialog setMatchParent(boolean matchParent) {
        return this;
    }

    public EasyDialog setMarginLeftAndRight(int left, int right) {
        return this;
    }

    public EasyDialog setOutsideColor(int color) {
        this.outsideColor = color;
        return this;
    }

    public EasyDialog show() {
        if (layout.getParent() != null) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        FrameLayout box = new FrameLayout(context);
        box.setBackgroundColor(backgroundColor);
        box.addView(layout);
        box.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        dialog.setCanceledOnTouchOutside(touchOutsideDismiss);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only the alpha of outsideColor is used, as the dim amount (alpha 128 gives about 0.5),
        // whereas the library paints the outside area in the full color.
        window.setDimAmount(Color.alpha(outsideColor) / 255f);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        if (anchor != null) {
            int[] loc = new int[2];
            anchor.getLocationOnScreen(loc);
            params.x = Math.max(0, loc[0] + anchor.getWidth() / 2 - box.getMeasuredWidth() / 2);
            // Any gravity other than 0 puts the box below the anchor; the library's side
            // placements and pointing triangle are not reproduced.
            params.y = Math.max(0, gravity == 0 ? loc[1] - box.getMeasuredHeight() : loc[1] + anchor.getHeight());
        }
        window.setAttributes(params);
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
