/*
 * Handles a click on a card area of the table screen. It first dismisses any popup the shared
 * screen object is showing and recycles that popup view's bitmaps, then branches on position.
 * Position 0 gathers the player's money card keys, drops those already held in the payment list,
 * and opens a bank money dialog with the rest. Other positions load PlayerCardBeans into keys,
 * play a click sound, then hand a single card to PropertyRules or lay out several in a PopupWindow
 * placed according to position. The popup and its view live on Constant.monopolyTableScreen, so
 * each click replaces whatever popup was open before.
 */
package com.prilato.cardsdeal.util.listener;

import android.media.MediaPlayer;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.bean.PlayerCardBean;
import com.prilato.cardsdeal.util.rules.PropertyRules;
import com.prilato.cardsdeal.util.service.PlayerCardService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * position selects what a click shows. 0 opens the money payment dialog. 1 shows properties at
 * clickPosition. 2 to 5 show properties at propPosition. 6 shows the card returned by
 * findLastPlayerCard(0, 2).
 */
public class ZoomViewListener implements View.OnClickListener {
    /**
     * Filled by the branches for positions 1 to 6 and read by the display step after the switch;
     * position 0 never sets it.
     */
    private PlayerCardBean[] keys;
    private int position = 0;
    private int clickPosition = 0;
    private int propPosition = 0;
    private AppCompatActivity activity;

    private static Logger log = LoggerFactory.getLogger(ZoomViewListener.class);

    public ZoomViewListener(AppCompatActivity activity, int clickPosition, int propPosition, int position) {
        log.info("ZoomViewListener clickPosition " + clickPosition);
        this.position = position;
        this.clickPosition = clickPosition;
        this.propPosition = propPosition;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Locks only this listener instance, so overlapping clicks on the same listener run one
        // after another.
        synchronized (this) {
            // Clearing the previous popup first keeps at most one popup on screen; the window and
            // view are set to null so the display step below can store new ones.
            if (Constant.monopolyTableScreen.getPopupWindow() != null && Constant.monopolyTableScreen.getPopupWindow().isShowing()) {
                log.info("MonopolyTableScreen.popupWindowPayment != null isShowing" + Constant.monopolyTableScreen.getPopupWindow().isShowing());
                Constant.monopolyTableScreen.getPopupWindow().dismiss();
                Constant.monopolyTableScreen.setPopupWindow(null);
                // The view is recycled before its reference is dropped, since nothing else on the
                // screen holds it afterward.
                Constant.recycleBitmap(Constant.monopolyTableScreen.getPopupView());
                Constant.monopolyTableScreen.setPopupView(null);
            }
            log.info("clickPosition " + clickPosition + " Position " + this.position);
            switch (this.position) {
                case 0:
                    // money cards of the player that are not yet picked for payment
                    SparseIntArray listM = new SparseIntArray();
                    // Each key is stored under itself, so repeated keys collapse into one entry
                    // and the payment list's keys can be removed by key.
                    for (int key : PlayerCardService.findKeyOfPlayerCard(1, 4)) {
                        listM.put(key, key);
                    }
                    log.info("listM.size() " + listM.size());
                    if (Constant.monopolyTableScreen.getTampungPaymentMoneyList().size() > 0) {
                        for (int i = 0; i < Constant.monopolyTableScreen.getTampungPaymentMoneyList().size(); i++) {
                            // Example: if findKeyOfPlayerCard gives 3, 7 and 9 and the payment
                            // list holds key 7, then listMoneyFinal ends as [3, 9], in ascending
                            // key order.
                            listM.delete(Constant.monopolyTableScreen.getTampungPaymentMoneyList().keyAt(i));
                        }
                    }
                    List<Integer> listMoneyFinal = new ArrayList<>();
                    if (listM.size() > 0) {
                        for (int i = 0; i < listM.size(); i++) {
                            listMoneyFinal.add(listM.valueAt(i));
                            log.info(" CardKey " + listM.valueAt(i));
                        }
                    }
                    log.info("listMoneyFinal.size() " + listMoneyFinal.size());
                    // Only the keys not yet picked are offered; the dialog handles position 0
                    // entirely, so the display step below is skipped for it.
                    Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_BANK_MONEY, listMoneyFinal, null, null,false);

                    // When checkAction(Constant.ACTION_ASK_PAYMENT) returns 105, an info dialog is opened after the card
                    // dialog.
                    if (Constant.gameMethod.checkAction(Constant.ACTION_ASK_PAYMENT) == Constant.ACTION_ASK_PAYMENT) {
                        log.info("position " + this.position);
                        Constant.monopolyTableScreen.setDialogTitle("Info");
                        Constant.monopolyTableScreen.setDialogMessage("Please tap to do payment");
                        Constant.gameMethod.onCreateDialog(activity, Constant.DIALOG_INFO, null);
                    }
                    break;
                case 1:
                    // position here is the field, which is 1 in this branch, so the lookup is (1,
                    // clickPosition).
                    List<PlayerCardBean> list = PlayerCardService.findPropertyByPropertyPosition(position, clickPosition);
                    log.info("list " + list.size());
                    keys = Constant.toPlayerCardBeanArray(list);
                    // Unlike position 0, the properties in keys are still shown below after this
                    // info dialog opens.
                    if (Constant.gameMethod.checkAction(Constant.ACTION_ASK_PAYMENT) == Constant.ACTION_ASK_PAYMENT) {
                        log.info("clickPosition " + clickPosition);
                        log.info("position " + this.position);
                        Constant.monopolyTableScreen.setDialogTitle("Info");
                        Constant.monopolyTableScreen.setDialogMessage("Please tap to do payment");
                        Constant.gameMethod.onCreateDialog(activity, Constant.DIALOG_INFO, null);
                    }
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    // Passes the field value 2 to 5 with propPosition instead of clickPosition.
                    list = PlayerCardService.findPropertyByPropertyPosition(position, propPosition);
                    log.info("list " + list.size());
                    keys = Constant.toPlayerCardBeanArray(list);
                    break;
                case 6:
                    List<PlayerCardBean> playerCardBeanList = new ArrayList<>();
                    // If no card is found, the list stays empty, so no card is handed on and no
                    // popup opens below.
                    PlayerCardBean playerCardBean = PlayerCardService.findLastPlayerCard(0, 2);
                    if (playerCardBean != null) {
                        // A clone() of the found card is shown rather than the bean returned by
                        // the service.
                        playerCardBeanList.add((PlayerCardBean) playerCardBean.clone());
                    }
                    log.info("list " + playerCardBeanList.size());
                    keys = Constant.toPlayerCardBeanArray(playerCardBeanList);
                    break;
            }
            // Position 0 skips the sound and popup because its dialog was already opened above.
            if (this.position != 0) {
                // A new player is created on every click and releases itself when playback
                // completes.
                MediaPlayer bgMusic = MediaPlayer.create(activity, R.raw.slide_click);
                bgMusic.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                bgMusic.start();
                LinearLayout ly = new LinearLayout(activity);
                PropertyRules propertyRules = new PropertyRules(activity);
                for (PlayerCardBean cb : keys) {
                    // One card goes to PropertyRules.changePropertyPlayer1; with more than one,
                    // each card's view is added to ly instead.
                    if (keys.length == 1) {
                        propertyRules.changePropertyPlayer1(cb, this.position);
                    } else {
                        Constant.gameMethod.getImageView(cb, ly, this.position);
                    }
                }
                // A popup opens only for two or more cards; an empty keys array shows nothing.
                if (keys.length > 1) {
                    LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
                    // Inflating into ly attaches popup_image to it and returns ly, so the popup's
                    // content is ly holding both the card views and that layout.
                    Constant.monopolyTableScreen.setPopupView(layoutInflater.inflate(R.layout.popup_image, ly));
                    Constant.monopolyTableScreen.setPopupWindow(new PopupWindow(Constant.monopolyTableScreen.getPopupView(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Tapping the popup clears it the same way the start of onClick does, so the
                    // shared fields are null again afterward.
                    Constant.monopolyTableScreen.getPopupView().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Constant.monopolyTableScreen.getPopupWindow().dismiss();
                            Constant.monopolyTableScreen.setPopupWindow(null);
                            Constant.recycleBitmap(Constant.monopolyTableScreen.getPopupView());
                            Constant.monopolyTableScreen.setPopupView(null);
                        }
                    });
                    // For positions 2 to 6 the offsets are the reference frame's width and half
                    // its height; for example, a P2 frame 200 wide and 300 high gives x 200 and y
                    // 150 from the bottom-start corner.
                    switch (this.position) {
                        case 1:
                            Constant.monopolyTableScreen.getPopupWindow().showAtLocation(ly, Gravity.CENTER, 0, 0);
                            break;
                        case 2:
                            Constant.monopolyTableScreen.getPopupWindow().showAtLocation(ly, Gravity.START | Gravity.BOTTOM,
                                    Constant.monopolyTableScreen.getP2Frame().getWidth(), Constant.monopolyTableScreen.getP2Frame().getHeight() / 2);
                            break;
                        case 3:
                            Constant.monopolyTableScreen.getPopupWindow().showAtLocation(ly, Gravity.START | Gravity.TOP,
                                    Constant.monopolyTableScreen.getP3Frame().getWidth(), Constant.monopolyTableScreen.getP3Frame().getHeight() / 2);
                            break;
                        case 4:
                            Constant.monopolyTableScreen.getPopupWindow().showAtLocation(ly, Gravity.END | Gravity.TOP,
                                    Constant.monopolyTableScreen.getP4Frame().getWidth(), Constant.monopolyTableScreen.getP4Frame().getHeight() / 2);
                            break;
                        case 5:
                            Constant.monopolyTableScreen.getPopupWindow().showAtLocation(ly, Gravity.END | Gravity.BOTTOM,
                                    Constant.monopolyTableScreen.getP5Frame().getWidth(), Constant.monopolyTableScreen.getP5Frame().getHeight() / 2);
                            break;
                        case 6:
                            // Position 6 uses Gravity.CENTER but still adds offsets taken from
                            // mLayout2, unlike position 1, which uses 0, 0.
                            Constant.monopolyTableScreen.getPopupWindow().showAtLocation(ly, Gravity.CENTER,
                                    Constant.monopolyTableScreen.getmLayout2().getWidth(), Constant.monopolyTableScreen.getmLayout2().getHeight() / 2);
                            break;
                    }

                }

            }

        }
    }
}
