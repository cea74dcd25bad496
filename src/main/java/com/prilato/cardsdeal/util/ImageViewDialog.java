/*
 * Shows a yes/no prompt about another player's move and passes the answer to JustSayNoRules or
 * DeckRules. showDialog builds the dialog and alerts with vibration and a sound. It hands the
 * dialog and card lists to Constant.gameMethod.customToast2 and records the card keys of both
 * lists in the table screen's choose options under ACTION_CARD_TO1 and ACTION_CARD_TO2. The button
 * listeners read the shared table screen state, its confirmation code and choose options, only
 * when tapped, so that state may change between showing the prompt and answering it.
 */
package com.prilato.cardsdeal.util;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.util.bean.PlayerCardBean;
import com.prilato.cardsdeal.util.rules.DeckRules;
import com.prilato.cardsdeal.util.rules.JustSayNoRules;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageViewDialog {
    private static Logger log = LoggerFactory.getLogger(ImageViewDialog.class);
    /**
     * Returns the dialog already shown. action picks what Yes does: 1 passes a clone of bean to
     * useJustSayNo, so bean must then be non-null; 2 runs the hand-to-deck or confirmation step;
     * any other value only dismisses. Either list may be null, but a non-null beanList1 is read at
     * index 0 on the confirmation path, so it must then hold a card.
     */
    public Dialog showDialog(final AppCompatActivity activity, String msg, String otherPlayer, final int action, final List<PlayerCardBean> beanList1, final List<PlayerCardBean> beanList2, final PlayerCardBean bean) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        // Not cancellable, so Back and outside taps do not close it; only the two buttons dismiss
        // it and trigger a rules step.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.popup_ask_permission);
        StringBuilder builder = new StringBuilder();
        builder.append(otherPlayer)
        .append("\r\n ")
        .append(msg);
        String message = builder.toString();
        builder.delete(0, builder.length());
        Constant.vibrator.vibrate(1000);

        // Constant.turnMusic is shared static state, and each call assigns it a fresh MediaPlayer
        // for this alert sound.
        Constant.turnMusic = MediaPlayer.create(activity, R.raw.clinking_teaspoon);
        Constant.turnMusic.start();

        Constant.gameMethod.customToast2(null, dialog, beanList1, beanList2, bean, message);
        if(beanList1 != null){
            List<Integer> toL1 = new ArrayList<>();
            for(PlayerCardBean b : beanList1){
                toL1.add(b.getCardKey());
            }
            // Removes any earlier entry under this key before storing the new key list; for
            // example, cards with keys 12 and 40 give [12, 40].
            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_CARD_TO1);
            Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_CARD_TO1, toL1);
        }
        if(beanList2 != null){
            List<Integer> toL2 = new ArrayList<>();
            for(PlayerCardBean b : beanList2){
                toL2.add(b.getCardKey());
            }
            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_CARD_TO2);
            Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_CARD_TO2, toL2);
        }
        final JustSayNoRules justSayNoRules = new JustSayNoRules(activity);
        final DeckRules deckRules = new DeckRules(activity);

        Button yesButton = (Button) dialog.findViewById(R.id.positiveButton);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                log.info("yesButton clicked action: " + action);
                switch (action){
                    case 1:
                        justSayNoRules.useJustSayNo((PlayerCardBean) bean.clone(), dialog, beanList1, beanList2);
                        break;
                    case 2:
                        Constant.gameMethod.checkIdle(null, dialog);
                        // A confirmation code of 0 runs the hand-to-deck step directly. Any other
                        // code opens the deal confirmation dialog for the first card of beanList1,
                        // and does nothing if beanList1 is null.
                        if(Constant.monopolyTableScreen.getConfirmationCode() == 0) {
                            deckRules.processHandToDeck2();
                        } else if(beanList1 != null) {
                            Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_DEAL_CONFIRMATION, null, (PlayerCardBean) beanList1.get(0).clone(), null, false);
                        }
                        break;
                }

            }
        });
        Button noButton = (Button) dialog.findViewById(R.id.negativeButton);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The pending ask-action-card option is cleared whenever No is tapped, whichever
                // branch follows.
                if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_ACTION_CARD) != null){
                    Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_ASK_ACTION_CARD);
                }
                log.info("noButton clicked");
                // When bean is the action card with type key 8, both lists go to ignoreJustSayNo.
                // bean is null-checked because other prompts may not pass one.
                if (bean != null && bean.getCardType() == Constant.CARD_TYPE_ACTION && bean.getCardTypeKey() == 8) {
                    justSayNoRules.ignoreJustSayNo(beanList1, beanList2);
                } else if(beanList2 != null && beanList2.size() > 0 && beanList2.get(0).getCardType() == Constant.CARD_TYPE_ACTION && beanList2.get(0).getCardTypeKey() == 2){
                    if(Constant.monopolyTableScreen.getConfirmationCode() == 0) {
                        deckRules.processHandToDeck2();
                    } else if(beanList1 != null) {
                        Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_DEAL_CONFIRMATION, null, (PlayerCardBean) beanList1.get(0).clone(), null, false);
                    }
                }
            }
        });
        dialog.show();
        return dialog;
    }
}
