/*
 * Shows a tooltip popup anchored to one of five sign buttons on the shared table screen. onClick
 * maps the clicked view id to a position from 1 to 5 and stores it in the field. setDialog then
 * reads that field to pick both the message from Constant.monopolyTableScreen.getToolTipMessage()
 * and the button to attach to, so position must be set before setDialog runs. When the lookup
 * gives no message, setDialog returns null and nothing is shown. A click from any other id changes
 * nothing.
 */
package com.prilato.cardsdeal.util.listener;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.michael.easydialog.EasyDialog;
import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.util.Constant;

public class ToolTipBtnOnClickListener implements View.OnClickListener {
    private AppCompatActivity activity;
    /**
     * 0 until the first matching click; onClick only ever sets 1 to 5, which setDialog uses both
     * as the message key and to choose the anchor button.
     */
    private int position = 0;

    public ToolTipBtnOnClickListener(AppCompatActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each case sets position first because setDialog takes no argument and reads the field;
        // an id not listed falls through the switch with no effect.
        switch (id) {
            case R.id.position1_btn_sign:
                position = 1;
                // setDialog can return null when no message exists for this position, so the null
                // check is needed before show().
                EasyDialog easyDialog = setDialog();
                if (easyDialog != null) {
                    easyDialog.show();
                }
                break;

            case R.id.position2_btn_sign:
                position = 2;
                easyDialog = setDialog();
                if (easyDialog != null) {
                    easyDialog.show();
                }
                break;

            case R.id.position3_btn_sign:
                position = 3;
                easyDialog = setDialog();
                if (easyDialog != null) {
                    easyDialog.show();
                }
                break;
            case R.id.position4_btn_sign:
                position = 4;
                easyDialog = setDialog();
                if (easyDialog != null) {
                    easyDialog.show();
                }
                break;
            case R.id.position5_btn_sign:
                position = 5;
                easyDialog = setDialog();
                if (easyDialog != null) {
                    easyDialog.show();
                }
                break;

        }
    }

    /**
     * Builds a dialog for the current position, or returns null when
     * getToolTipMessage().get(position) is null; a new dialog and layout are created on every
     * click.
     */
    private EasyDialog setDialog() {
        EasyDialog easyDialog = null;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With a non-null root, inflate attaches the tip layout to that root and returns the root,
        // so tvTitle is then looked up inside it.
        View layout = inflater.inflate(R.layout.layout_tip_text,
                (ViewGroup) activity.findViewById(R.id.layout_root));
        TextView title = (TextView) layout.findViewById(R.id.tvTitle);
        // The message is read twice, once for this check and once to set the text; if it is null,
        // no dialog is built and null is returned.
        if (Constant.monopolyTableScreen.getToolTipMessage().get(position) != null) {
            title.setText(Constant.monopolyTableScreen.getToolTipMessage().get(position));

            // The builder is created only after a message is found, and every position gets the
            // same layout and red background.
            easyDialog = new EasyDialog(activity)
                    .setLayout(layout)
                    .setBackgroundColor(activity.getResources().getColor(R.color.colorRedLight));
            // Only the anchor and animation differ per position; a position outside 1 to 5 would
            // leave the dialog built but unanchored.
            switch (position) {
                case 1:
                    // Position 1 differs from the others: first argument 1 instead of 0, a dismiss
                    // translation of 0f to -800f, no alpha animations, and gravity 0.
                    easyDialog.setLocationByAttachedView(Constant.monopolyTableScreen.getBtnSign1())
                            .setAnimationTranslationShow(1, 1000, -800f, 100f, -50f, 50f, 0f)
                            .setAnimationTranslationDismiss(1, 500, 0f, -800f)
                            .setGravity(0)
                            .setTouchOutsideDismiss(true)//When touching outside, does it automatically close
                            .setMatchParent(false)//Does the popup window match the width of the parent window
                            .setMarginLeftAndRight(24, 24)
                            .setTouchOutsideDismiss(true)
                            .setOutsideColor(activity.getResources().getColor(R.color.transparent));

                    break;

                case 2:

                    // Positions 2 to 5 share identical settings, including alpha animations of
                    // 0.3f to 1.0f on show and 1.0f to 0.0f on dismiss and gravity 1; only the
                    // attached button changes.
                    easyDialog.setLocationByAttachedView(Constant.monopolyTableScreen.getBtnSign2())
                            .setAnimationTranslationShow(0, 1000, -600f, 100f, -50f, 50f, 0f)
                            .setAnimationAlphaShow(1000, 0.3f, 1.0f)
                            .setAnimationTranslationDismiss(0, 500, -50f, 800f)
                            .setAnimationAlphaDismiss(500, 1.0f, 0.0f)
                            .setGravity(1)
                            .setTouchOutsideDismiss(true)//When touching outside, does it automatically close
                            .setMatchParent(false)//Does the popup window match the width of the parent window
                            .setMarginLeftAndRight(24, 24)
                            .setTouchOutsideDismiss(true)
                            .setOutsideColor(activity.getResources().getColor(R.color.transparent));

                    break;

                case 3:
                    easyDialog.setLocationByAttachedView(Constant.monopolyTableScreen.getBtnSign3())
                            .setAnimationTranslationShow(0, 1000, -600f, 100f, -50f, 50f, 0f)
                            .setAnimationAlphaShow(1000, 0.3f, 1.0f)
                            .setAnimationTranslationDismiss(0, 500, -50f, 800f)
                            .setAnimationAlphaDismiss(500, 1.0f, 0.0f)
                            .setGravity(1)
                            .setTouchOutsideDismiss(true)//When touching outside, does it automatically close
                            .setMatchParent(false)//Does the popup window match the width of the parent window
                            .setMarginLeftAndRight(24, 24)
                            .setTouchOutsideDismiss(true)
                            .setOutsideColor(activity.getResources().getColor(R.color.transparent));

                    break;
                case 4:
                    easyDialog.setLocationByAttachedView(Constant.monopolyTableScreen.getBtnSign4())
                            .setAnimationTranslationShow(0, 1000, -600f, 100f, -50f, 50f, 0f)
                            .setAnimationAlphaShow(1000, 0.3f, 1.0f)
                            .setAnimationTranslationDismiss(0, 500, -50f, 800f)
                            .setAnimationAlphaDismiss(500, 1.0f, 0.0f)
                            .setGravity(1)
                            .setTouchOutsideDismiss(true)//When touching outside, does it automatically close
                            .setMatchParent(false)//Does the popup window match the width of the parent window
                            .setMarginLeftAndRight(24, 24)
                            .setTouchOutsideDismiss(true)
                            .setOutsideColor(activity.getResources().getColor(R.color.transparent));

                    break;

                case 5:
                    easyDialog.setLocationByAttachedView(Constant.monopolyTableScreen.getBtnSign5())
                            .setAnimationTranslationShow(0, 1000, -600f, 100f, -50f, 50f, 0f)
                            .setAnimationAlphaShow(1000, 0.3f, 1.0f)
                            .setAnimationTranslationDismiss(0, 500, -50f, 800f)
                            .setAnimationAlphaDismiss(500, 1.0f, 0.0f)
                            .setGravity(1)
                            .setTouchOutsideDismiss(true)//When touching outside, does it automatically close
                            .setMatchParent(false)//Does the popup window match the width of the parent window
                            .setMarginLeftAndRight(24, 24)
                            .setTouchOutsideDismiss(true)
                            .setOutsideColor(activity.getResources().getColor(R.color.transparent));

                    break;

            }

        }
        // Null here means no message was found, and the caller then skips show().
        return easyDialog;

    }
}
