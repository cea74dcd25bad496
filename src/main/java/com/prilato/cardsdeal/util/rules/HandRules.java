/*
 * Keeps each player's hand of cards on the game table in step with the stored player-card records,
 * and turns the local player's gestures on those cards into game actions. Hand views are rebuilt
 * from PlayerCardService data through setHandCard, which writes the card record first and then
 * adds an image view for player 1 (position 1) or redraws the card row of players 2 to 5. Swipes
 * and taps on player 1's cards, and the end-of-turn checks in checkHandCards, read and change
 * state shared through the static Constant holders (gameLayout, gameMethod, monopolyTableScreen)
 * and the in-progress flag in SaveSharedPreference. Game steps are handed to AsyncTaskRunner as
 * string arguments, with an ASYNC_ command code first and any card data as Gson JSON after it.
 */
package com.prilato.cardsdeal.util.rules;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.gson.reflect.TypeToken;
import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.util.AsyncTaskRunner;
import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.SaveSharedPreference;
import com.prilato.cardsdeal.util.bean.CardBean;
import com.prilato.cardsdeal.util.bean.PlayerCardBean;
import com.prilato.cardsdeal.util.listener.OnSwipeTouchListener;
import com.prilato.cardsdeal.util.listener.RotationListener;
import com.prilato.cardsdeal.util.service.CardFileNameService;
import com.prilato.cardsdeal.util.service.CardService;
import com.prilato.cardsdeal.util.service.PlayerCardService;
import com.prilato.cardsdeal.util.service.PlayerService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only the activity and a text paint, so other methods here freely create a fresh
 * HandRules(activity) instead of reusing this instance; all game state lives in the static
 * Constant holders.
 */
public class HandRules {

    private static Logger log = LoggerFactory.getLogger(HandRules.class);
    private AppCompatActivity activity;
    /**
     * Text style for the ShowcaseView hint about wild card properties, built once per instance in
     * the constructor.
     */
    private TextPaint paint;

    /**
     * Lint is told to accept the appcompat-internal text-size dimension; the paint gets that size
     * and the showcaseText colour so the hint text matches the showcase style.
     */
    @SuppressLint("PrivateResource")
    public HandRules(AppCompatActivity activity) {
        this.activity = activity;
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(activity.getResources().getDimension(R.dimen.abc_text_size_medium_material));
        paint.setColor(activity.getApplicationContext().getResources().getColor(R.color.showcaseText));
    }

    /**
     * Clears the hand row for the position, then re-adds every hand card without animation, so the
     * row ends up holding exactly the stored hand. A null or empty list leaves the row cleared.
     * Each card is passed as a clone, and its stored number is used as the slot index, so every
     * card is written back under the same number it already had.
     */
    public void refreshHandLayout(int playerPosition) {

        Constant.gameLayout.clearHandLayout(playerPosition);
        List<PlayerCardBean> list = PlayerCardService.findPlayerCard(playerPosition, Constant.PLAYER_CARD_TYPE_HAND);
        if (list != null && list.size() > 0) {
            // Sorts by stored number in ascending order, so for player 1 the views are appended in
            // slot order; for example numbers 3, 0, 2 are added as 0, 2, 3.
            Collections.sort(list, new Comparator<PlayerCardBean>() {
                @Override
                public int compare(PlayerCardBean s1, PlayerCardBean s2) {
                    return s1.getNumber() - s2.getNumber();
                }
            });
            HandRules handRules = new HandRules(activity);
            for (PlayerCardBean pcb : list) {
                handRules.setHandCard((PlayerCardBean) pcb.clone(), playerPosition, pcb.getNumber(), false);
            }
        }
    }

    /**
     * Reads the sync_is_hand flag from a sync message. The result is false when the key is absent
     * or its value cannot be read as a boolean; in that case the JSONException is printed and the
     * method still returns false.
     */
    boolean handleIsHand(JSONObject jo) {
        boolean isHand = false;
        if (jo.has("sync_is_hand")) {
            try {
                isHand = jo.getBoolean("sync_is_hand");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isHand;
    }

    /**
     * Takes a card out of a hand by its card key. The view is removed using the card's stored
     * number, and then the record goes to recyclePlayerCardIndexNo with a clone and the constant
     * 3. Returns the found bean, or null (and logs an error) when the key is not in that hand, so
     * callers must check for null.
     */
    public PlayerCardBean moveHandCard(int position, int cardKey) {

        PlayerCardBean pcb = PlayerCardService.findPlayerCard(cardKey, position, Constant.PLAYER_CARD_TYPE_HAND);
        if (pcb != null) {
            Constant.gameLayout.updateRemoveHand(position, pcb.getNumber());
            Constant.gameMethod.recyclePlayerCardIndexNo(position, 3, (PlayerCardBean) pcb.clone());
        } else {
            log.error("isExist is null");
        }
        return pcb;
    }

    /**
     * Counts the cards stored as hand cards for a position, giving 0 when the service returns
     * null.
     */
    public int totalCardInHand(int position) {
        int total = 0;
        List<PlayerCardBean> pcb = PlayerCardService.findPlayerCard(position, Constant.PLAYER_CARD_TYPE_HAND);
        if (pcb != null) {
            total = pcb.size();
        }
        return total;
    }

    /**
     * Position 1 goes to the local player's path, which uses a full-size card face with gestures;
     * any other position goes to the other-player path. The layout is told to update that
     * position's hand only after the card has been stored and drawn.
     */
    public void setHandCard(PlayerCardBean pcb, int position, int arrayPosition, boolean isAnimation) {

        switch (position) {
            case 1:
                addHandCardPlayer1(pcb, arrayPosition, isAnimation);
                break;
            default:
                addHandCardOtherPlayer(pcb, position, arrayPosition, isAnimation);
                break;
        }
        Constant.gameLayout.updateHandCard(position);
    }

    /**
     * Acts on an end code from the game: 1 ends player 1's turn, 2 warns that it is not their
     * turn, 4 shows who still owes a payment, and 5 shows whose approval is awaited. Any other
     * code, or a position other than 1, only clears the in-progress flag. That flag is cleared
     * first in every case, so the swipe handlers below accept input again.
     */
    public void checkHandCards(int isEnd, int position, boolean isIdle) {

        log.info("isEnd: " + isEnd + " position " + position);
        SaveSharedPreference.setPrefInProgress(activity.getApplicationContext(), false);
        String message;
        if (isEnd == 1 && position == 1) {
            // While a wild property choice is pending, the turn does not end; instead a single
            // 30-second countdown is started. The null check on the timer means a second call
            // during the countdown shows no new dialog and starts no new timer.
            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WILDPROP) != null) {

                if (Constant.monopolyTableScreen.getCountDownTimer() == null) {
                    Constant.gameMethod.cancelTimer();
                    Constant.monopolyTableScreen.setDialogTitle("Info");
                    Constant.monopolyTableScreen.setDialogMessage("You have 30s to manage your properties or press pass button to finish!");
                    Constant.gameMethod.onCreateDialog(activity, Constant.DIALOG_INFO, null);
                    Constant.monopolyTableScreen.setCountDownTimer(new CountDownTimer(30000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            // Seconds come from integer division; for example 29400 ms left shows
                            // "remaining: 29s".
                            Constant.monopolyTableScreen.getTvTimer().setText("remaining: " +
                                    millisUntilFinished / 1000 + "s");
                        }

                        // On timeout the pending wild property option, the timer, its text and the
                        // dialog state are cleared before the hand is checked again. Without the
                        // option, that next check takes the hand-limit or end-turn branch.
                        public void onFinish() {
                            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_WILDPROP);
                            Constant.monopolyTableScreen.setCountDownTimer(null);
                            Constant.monopolyTableScreen.getTvTimer().setText("");
                            Constant.monopolyTableScreen.setDialogTitle(null);
                            Constant.monopolyTableScreen.setDialogMessage(null);
                            Constant.gameMethod.dismissAlertDialog();
                            HandRules handRules = new HandRules(activity);
                            // Re-runs this method for player 1 with the code now returned by
                            // checkEndAction, with isIdle false.
                            handRules.checkHandCards(Constant.gameMethod.checkEndAction(), 1, false);

                        }
                    }.start());
                }
            } else {
                // Stops a countdown that may still be running, so its onFinish cannot check the
                // hand a second time after the turn has already moved on.
                if (Constant.monopolyTableScreen.getCountDownTimer() != null) {
                    Constant.monopolyTableScreen.getCountDownTimer().cancel();
                    Constant.monopolyTableScreen.setCountDownTimer(null);
                    Constant.monopolyTableScreen.getTvTimer().setText("");
                }
                HandRules handRules = new HandRules(activity);
                int totalHand = handRules.totalCardInHand(position);
                log.info("MonopolyTableScreen.handPlayer1.length: " + totalHand);
                log.info("MonopolyTableScreen.handPlayer1.length - 7: " + (totalHand - 7));
                // The hand limit is 7; for example 9 cards pass an excess of 2 with the current
                // ACTION_DISCARD_PILE action. The swipe-up handler then sends cards to the discard
                // pile while that action's count stays above 0.
                if (totalHand > 7) { // discard
                    Constant.gameMethod.setTurnAction(Constant.ACTION_DISCARD_PILE,
                            Constant.gameMethod.getTurnAction(Constant.ACTION_DISCARD_PILE),
                            totalHand - 7);

                    // An idle turn hands the discard to the background runner with the
                    // force-discard code; otherwise the player is asked to discard by hand through
                    // a warning dialog.
                    if (isIdle) {
                        AsyncTaskRunner runner = new AsyncTaskRunner(activity);
                        runner.execute(String.valueOf(Constant.ASYNC_IDLE_FORCE_DISCARD));
                    } else {
                        Constant.monopolyTableScreen.setDialogTitle("Warning");
                        message = "You cannot have more than 7 cards in your hand, please discard the excess " +
                                "cards into the discard pile in the middle!";
                        Constant.monopolyTableScreen.setDialogMessage(message);
                        Constant.gameMethod.onCreateDialog(activity, Constant.DIALOG_ALERT, null);
                    }
                } else { // end
                    // Hand is within the limit: the turn timer is stopped, the thread waits one
                    // second, and then the view switches to the next player. If the wait is
                    // interrupted, the stack trace is printed and the switch still goes ahead.
                    Constant.gameMethod.cancelTimer();
                    try {
                        TimeUnit.MILLISECONDS.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The next point-of-view player is passed to the runner as a string, together
                    // with "true", under the switch-player code.
                    int nextViewPlayer = Constant.gameMethod.getPointOfviewNextplayer();
                    AsyncTaskRunner runner = new AsyncTaskRunner(activity);
                    runner.execute(String.valueOf(Constant.ASYNC_SWITCH_PLAYER), String.valueOf(nextViewPlayer),
                            String.valueOf(true));

                }
            }
        } else if (isEnd == 2 && position == 1) {
            String name;
            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_TURN) != null &&
                    ((String[]) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_TURN))[0] != null) {
                name = "not your";
                Player player = PlayerService.findPlayer(((String[]) Constant.monopolyTableScreen.getChooseOption().
                        get(Constant.ACTION_TURN))[0]);
                if (player != null) {
                    name = player.get_name();
                }
                message = "Please wait until your turn. It\'s " + name + " turn now";
            } else {
                // The builder is emptied after toString, which has already produced a separate
                // String, so the message is not affected.
                StringBuilder sb = new StringBuilder();
                sb.append("Please wait until your turn.");
                message = sb.toString();
                sb.delete(0, sb.length());
            }
            log.info(message);

            Constant.monopolyTableScreen.setDialogTitle("Warning");
            Constant.monopolyTableScreen.setDialogMessage(message);
            Constant.gameMethod.onCreateDialog(activity, Constant.DIALOG_ALERT, null);
        } else if (isEnd == 4 && position == 1) {
            StringBuilder name = new StringBuilder();
            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WAITING_PAYMENT) != null) {
                if (((int[]) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WAITING_PAYMENT)).length > 0) {
                    for (int i = 0; i < ((int[]) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WAITING_PAYMENT))
                            .length; i++) {
                        if (i > 0) {
                            name.append(",  ");
                        }
                        String names = "?";
                        Player player = PlayerService.findActivePlayerByPointView(((int[]) Constant.monopolyTableScreen.
                                getChooseOption().get(Constant.ACTION_WAITING_PAYMENT))[i]);
                        if (player != null) {
                            names = player.get_name();
                        }
                        name.append(names);
                    }
                }
            }
            StringBuilder sb = new StringBuilder();
            sb.append("Waiting payment from ").append(name.toString());

            Constant.monopolyTableScreen.setDialogTitle("Warning");
            Constant.monopolyTableScreen.setDialogMessage(sb.toString());
            Constant.gameMethod.onCreateDialog(activity, Constant.DIALOG_ALERT, null);
            sb.delete(0, sb.length());
            name.delete(0, name.length());
        } else if (isEnd == 5 && position == 1) {
            String name;
            int selectedPlayer = 0;
            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER) != null) {
                selectedPlayer = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER);
            } else if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER) != null) {
                selectedPlayer = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER);
            } else if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER) != null) {
                selectedPlayer = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER);
            }
            name = "?";
            Player player = PlayerService.findActivePlayerByPointView(selectedPlayer);
            if (player != null) {
                name = player.get_name();
            }
            StringBuilder sb = new StringBuilder();
            sb.append("Waiting approval from ").append(name);
            Constant.monopolyTableScreen.setDialogTitle("Warning");
            Constant.monopolyTableScreen.setDialogMessage(sb.toString());
            Constant.gameMethod.onCreateDialog(activity, Constant.DIALOG_ALERT, null);
            sb.delete(0, sb.length());
        }
    }

    /**
     * Sends a played action card to deck 2 as a one-pair list of [card key, number]. Before that
     * it drops any pending deal-breaker, forced-deal, sly-deal and ask-action selections and
     * records the local address with the value "YES" as the say-no state. It also stops the turn
     * timer before the runner is started.
     */
    void removeActionCardFromHand(PlayerCardBean b) {

        List<int[]> arrayList = new ArrayList<>();
        // Gson writes the list of int arrays as nested JSON arrays; for example key 42 in slot 3
        // becomes [[42,3]].
        int[] array = {b.getCardKey(), b.getNumber()};
        arrayList.add(array);

        // clear pending choose options before sending the card
        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_ACTION_CARD) != null) {
            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_ASK_ACTION_CARD);
        }
        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_OWN_PLAYER) != null) {
            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_DEAL_BREAKER_OWN_PLAYER);
        }
        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER) != null) {
            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER);
        }
        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PROP) != null) {
            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_DEAL_BREAKER_SELECTED_PROP);
        }
        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_PLAYER) != null) {
            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_PLAYER);
        }
        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER) != null) {
            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER);
        }
        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_CARD_KEY) != null) {
            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_CARD_KEY);
        }
        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_CARD_KEY) != null) {
            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_CARD_KEY);
        }
        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_OWN_PLAYER) != null) {
            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_SLY_DEAL_OWN_PLAYER);
        }
        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER) != null) {
            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER);
        }
        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_PROP_CARD_KEY) != null) {
            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_SLY_DEAL_PROP_CARD_KEY);
        }
        // Records the local device as the source of the say-no answer, under ACTION_SAY_NO_FROM,
        // before the card is sent.
        Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_SAY_NO_FROM,
                Constant.gameMethod.getLocalAddress());
        Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_SAY_NO_VALUE, "YES");

        Constant.gameMethod.cancelTimer();
        AsyncTaskRunner runner = new AsyncTaskRunner(activity);
        runner.execute(String.valueOf(Constant.ASYNC_DECK2_CARD), Constant.monopolyTableScreen.getGson().toJson(arrayList));
    }

    /**
     * Adds a zoomed image of the card to the given layout and returns the same bean it was given.
     * A property wildcard whose key is below 105 is drawn turned 180 degrees when its selected key
     * differs from its type's default key. When rotate is set, the view gets a two-finger rotation
     * listener that switches the wildcard's selected key. The lock on the application context is
     * shared with that listener, so drawing and switching do not overlap.
     */
    private PlayerCardBean getImageViewHand(PlayerCardBean pcb, final LinearLayout ly, final boolean rotate,
                                            final int playerPosition) {
        synchronized (activity.getApplicationContext()) {

            // A click sound is created and started on every call, and it replaces whatever player
            // Constant.bgMusic held before.
            Constant.bgMusic = MediaPlayer.create(activity.getApplicationContext(), R.raw.tiny_button_click);
            Constant.bgMusic.start();
            int degree = 0;
            final CardBean cardBean = CardService.findCard(pcb.getCardKey());
            // For example, a selected key equal to the default gives 0 degrees and any other key
            // gives 180. Money, action and plain property cards, and keys of 105 and above, always
            // stay at 0.
            if (pcb.getCardKey() < 105 && pcb.getCardType() == Constant.CARD_TYPE_PROPERTY_WILDCARD) {
                log.info("SelectedKey " + pcb.getCardSelectedKey() + " DefaultKey " + cardBean.getCardTypeBean().getDefaultKey());
                if (pcb.getCardSelectedKey() == cardBean.getCardTypeBean().getDefaultKey()) {
                    degree = 0;
                } else {
                    degree = 180;
                }
            }

            // The angle is copied into a final local so the rotation listener can tell which side
            // the card was shown on when the popup was built.
            final int finalDegree = degree;
            log.info("degree " + degree);
            ImageView iv = new ImageView(activity.getApplicationContext());
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int resource = Constant.getResourceId(activity.getApplicationContext(),
                    CardFileNameService.findCardFileName(pcb.getCardKey(), Constant.IMAGE_TYPE_ZOOM));
            // The zoom image is decoded with a requested size of 189 by 273, and then copied
            // through a rotation matrix; for 0 degrees that matrix leaves the image as it is.
            Bitmap myImg = Constant.decodeSampledBitmapFromResource(activity.getApplicationContext().getResources(),
                    resource, 189, 273);
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);

            Bitmap rotated = Bitmap.createBitmap(myImg, 0, 0, myImg.getWidth(), myImg.getHeight(), matrix, true);

            iv.setImageBitmap(rotated);
            if (rotate && pcb.getCardType() == Constant.CARD_TYPE_PROPERTY_WILDCARD) {
                log.info("CARD_TYPE_PROPERTY_WILDCARD ");
                iv.setOnTouchListener(new RotationListener() {

                    @Override
                    public void onRotateView() {
                        synchronized (activity.getApplicationContext()) {
                            boolean isTurned = false;
                            // Only a twist past 35 degrees either way counts; for example -40 or
                            // 50 switches the card, while 20 does nothing.
                            if (getAngle() < -35.0f || getAngle() > 35.0f) {
                                synchronized (this) {
                                    isTurned = true;
                                }
                            }

                            if (isTurned) {

                                // The rent wildcard map gives the two choices under keys 1 and 2.
                                // If the map is null, the selected key is left unchanged but the
                                // card is still saved and the popup is still closed.
                                HashMap<Integer, Integer> list = cardBean.getCardTypeBean().getRentWildcardTypeBeanList();
                                Constant.bgMusic = MediaPlayer.create(activity.getApplicationContext(), R.raw.slide_click);

                                if (list != null) {
                                    // Toggles against the side captured at build time: a card
                                    // shown turned (180) switches to the choice under key 1, and
                                    // one shown upright switches to the choice under key 2.
                                    if (finalDegree != 0) {
                                        log.info("degree " + finalDegree + " list.get(1) " + String.valueOf(list.get(1)));
                                        pcb.setCardSelectedKey(list.get(1));
                                        Constant.bgMusic.start();
                                    } else {
                                        log.info("else degree " + finalDegree + " list.get(1) " + String.valueOf(list.get(2)));
                                        pcb.setCardSelectedKey(list.get(2));
                                        Constant.bgMusic.start();
                                    }
                                }
                                log.info("finalDegree " + finalDegree);

                                // The changed card is saved back into its hand slot, then the hand
                                // view is rotated to match and the popup is closed. The next tap
                                // therefore rebuilds the zoom view from the saved key and shows
                                // the new side.
                                Constant.gameMethod.updatePlayerCardBean(playerPosition, Constant.PLAYER_CARD_TYPE_HAND,
                                        pcb.getNumber(), (PlayerCardBean) pcb.clone());

                                Constant.gameLayout.updateHandCardRotate(pcb.getNumber(), playerPosition);
                                Constant.gameMethod.dismissPopupWindow();
                                Constant.bgMusic.stop();
                            }

                        }
                    }
                });
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            ly.addView(iv, lp);
        }
        return pcb;
    }

    /**
     * Draws one card in player 1's hand at slot count. The card is stored first, then drawn with a
     * medium image tagged with the slot, and given swipe and tap handlers when the local player
     * can be found. The view is appended to the hand row, optionally animated, and may trigger the
     * one-time wild card hint.
     */
    private void addHandCardPlayer1(PlayerCardBean pcb, int count, boolean isAnimation) {

        log.info("<<=== addHandCard key " + pcb.getCardKey() + " index no " + count + " ===>>");
        // The record is saved before any view is built, so the gesture handlers, which look the
        // card up again, find it.
        Constant.gameMethod.updatePlayerCardBean(1, Constant.PLAYER_CARD_TYPE_HAND, count, pcb);

        final ImageView iv = new ImageView(activity.getApplicationContext());
        Constant.gameMethod.setImageBitmap(iv, pcb.getCardKey(), 0, Constant.IMAGE_TYPE_MEDIUM);
        iv.setTag(count);

        // If no player matches the local address, the card is still shown but has no gesture
        // handlers.
        Player player = PlayerService.findPlayer(Constant.gameMethod.getLocalAddress());
        if (player != null) {

            // Every handler looks the card up again by key under this index position, so it always
            // acts on the current stored card rather than the bean captured when the view was
            // made. A card no longer in the hand only logs an error.
            final int position = player.getIndexPosition();

            iv.setOnTouchListener(new OnSwipeTouchListener(activity.getApplicationContext()) {
                PlayerCardBean pCard = null;

                @Override
                public void onSwipeTop() {
                    // Swipe up plays the card. It needs a card that passes
                    // checkValidForNextAction, no action already in progress, and the player's
                    // turn. A pending discard count sends the card to the discard pile instead.
                    // Otherwise, action and rent cards go to deck 2 and property or wildcard cards
                    // are played as property; money gets a hint to swipe left.
                    synchronized (this) {
                        pCard = PlayerCardService.findPlayerCard(pcb.getCardKey(),
                                position, Constant.PLAYER_CARD_TYPE_HAND);
                        if (pCard != null) {
                            log.info("onSwipeTop key " + pcb.getCardKey());
                            if (Constant.gameMethod.checkValidForNextAction((PlayerCardBean) pCard.clone())) {
                                log.info("SaveSharedPreference.getPrefInProgress(context) "
                                        + SaveSharedPreference.getPrefInProgress(activity.getApplicationContext()));
                                if (!SaveSharedPreference.getPrefInProgress(activity.getApplicationContext())) {

                                    if (Constant.gameMethod.checkGameTurn()) {
                                        Constant.bgMusic = MediaPlayer.create(activity.getApplicationContext(), R.raw.slide_click);
                                        Constant.bgMusic.start();
                                        log.info("key " + pCard.getCardKey());
                                        List<int[]> arrayList = new ArrayList<>();
                                        // A discard count above 0 (set by checkHandCards when the
                                        // hand has more than 7 cards) means this swipe discards
                                        // the card, passing -1 with the current
                                        // ACTION_DISCARD_PILE action.
                                        if (Integer.parseInt(Constant.gameMethod.getTurnAction(Constant.ACTION_DISCARD_PILE)[1])
                                                > 0) {
                                            // The in-progress flag is set before the runner
                                            // starts, so further swipes are ignored until
                                            // checkHandCards clears it.
                                            SaveSharedPreference.setPrefInProgress(activity.getApplicationContext(), true);
                                            Constant.gameMethod.setTurnAction(Constant.ACTION_DISCARD_PILE,
                                                    Constant.gameMethod.getTurnAction(Constant.ACTION_DISCARD_PILE),
                                                    -1);
                                            int[] array = {pCard.getCardKey(), pCard.getNumber()};
                                            arrayList.add(array);
                                            AsyncTaskRunner runner = new AsyncTaskRunner(activity);
                                            runner.execute(String.valueOf(Constant.ASYNC_DECK2_CARD),
                                                    Constant.monopolyTableScreen.getGson().toJson(arrayList));
                                        } else {
                                            // This branch runs for action and rent cards. If
                                            // checkValidity with 1000 refuses the card, the method
                                            // returns before any flag, count or card state
                                            // changes.
                                            if (pCard.getCardType() != Constant.CARD_TYPE_MONEY &&
                                                    (pCard.getCardType() == Constant.CARD_TYPE_ACTION || pCard.getCardType() == Constant.CARD_TYPE_RENT)) {
                                                if (!Constant.gameMethod.checkValidity((PlayerCardBean) pCard.
                                                        clone(), 1000)) {
                                                    return;
                                                }
                                                SaveSharedPreference.setPrefInProgress(activity.getApplicationContext(), true);
                                                Constant.gameMethod.setTurnAction(Constant.ACTION_PLAY_CARD,
                                                        Constant.gameMethod.getTurnAction(Constant.ACTION_PLAY_CARD),
                                                        -1);
                                                int[] array = {pCard.getCardKey(), pCard.getNumber()};
                                                arrayList.add(array);
                                                AsyncTaskRunner runner = new AsyncTaskRunner(activity);
                                                runner.execute(String.valueOf(Constant.ASYNC_DECK2_CARD),
                                                        Constant.monopolyTableScreen.getGson().toJson(arrayList));
                                                Constant.monopolyTableScreen.setSwitchPlayer(false);
                                            } else if (pCard.getCardType() != Constant.CARD_TYPE_MONEY &&
                                                    (pCard.getCardType() == Constant.CARD_TYPE_PROPERTY || pCard.getCardType() == Constant.CARD_TYPE_PROPERTY_WILDCARD)) {
                                                int totalHand = new HandRules(activity).totalCardInHand(1);
                                                log.info("fling before handPlayer1 " + totalHand);
                                                if (Constant.gameMethod.checkValidity((PlayerCardBean) pCard.clone(),
                                                        1001)) {
                                                    SaveSharedPreference.setPrefInProgress(activity.getApplicationContext(), true);
                                                    Constant.gameMethod.setTurnAction(Constant.ACTION_PLAY_CARD,
                                                            Constant.gameMethod.getTurnAction(Constant.ACTION_PLAY_CARD),
                                                            -1);

                                                    AsyncTaskRunner runner = new AsyncTaskRunner(activity);
                                                    // Sends the card as JSON with the local address and
                                                    // "true". The JSON string is built before
                                                    // pCard.clear() runs, so the cleared bean does not
                                                    // change what is sent.
                                                    runner.execute(String.valueOf(Constant.ASYNC_PROP_CARD),
                                                            Constant.monopolyTableScreen.getGson().toJson(pCard),
                                                            Constant.gameMethod.getLocalAddress(),
                                                            String.valueOf(true));
                                                    Constant.monopolyTableScreen.setSwitchPlayer(false);
                                                }
                                            } else {
                                                Constant.monopolyTableScreen.setDialogTitle("Warning");
                                                Constant.monopolyTableScreen.setDialogMessage("Swipe left to put your money to bank");
                                                Constant.gameMethod.onCreateDialog(activity,
                                                        Constant.DIALOG_ALERT, null);
                                            }
                                            // Resets the looked-up bean once the warning has been
                                            // shown or its JSON has been passed on. The early
                                            // return on a refused action card skips this step.
                                            pCard.clear();
                                        }
                                    }
                                }
                            }

                        } else {
                            log.error("Card for key: " + pcb.getCardKey() + " not found");
                        }
                    }
                }

                @Override
                public void onSwipeLeft() {
                    // Swipe left banks the card. It uses the same three checks as swipe up, but a
                    // pending discard only repeats the 7-card warning. After checkValidity with
                    // 1002, a money card is banked at once. Any other card opens a confirmation
                    // dialog with the property-to-bank code, and the in-progress flag stays set
                    // while that dialog is open.
                    synchronized (this) {
                        pCard = PlayerCardService.findPlayerCard(pcb.getCardKey(),
                                position, Constant.PLAYER_CARD_TYPE_HAND);
                        if (pCard != null) {
                            if (Constant.gameMethod.checkValidForNextAction((PlayerCardBean) pCard.clone())) {
                                if (!SaveSharedPreference.getPrefInProgress(activity.getApplicationContext())) {
                                    if (Constant.gameMethod.checkGameTurn()) {
                                        if (Integer.parseInt(Constant.gameMethod.getTurnAction(Constant.ACTION_DISCARD_PILE)
                                                [1]) > 0) {
                                            Constant.monopolyTableScreen.setDialogTitle("Warning");
                                            Constant.monopolyTableScreen.setDialogMessage("You cannot have more than 7 cards" +
                                                    " in your hand, please discard the excess cards into the discard pile in the middle!");
                                            Constant.gameMethod.onCreateDialog(activity,
                                                    Constant.DIALOG_ALERT, null);
                                        } else {
                                            log.info("onSwipeLeft");
                                            if (!Constant.gameMethod.checkValidity((PlayerCardBean) pCard.clone(),
                                                    1002)) {
                                                return;
                                            }
                                            SaveSharedPreference.setPrefInProgress(activity.getApplicationContext(), true);
                                            Constant.bgMusic = MediaPlayer.create(activity.getApplicationContext(), R.raw.slide_click);
                                            Constant.bgMusic.start();
                                            if (pCard.getCardType() != Constant.CARD_TYPE_MONEY) { // Not Bank Card

                                                Constant.monopolyTableScreen.setConfirmationCode(Constant.ACTION_CONF_PROP_TO_BANK);
                                                Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_DEAL_CONFIRMATION,
                                                        null, (PlayerCardBean) pCard.clone(), null, false);
                                            } else {
                                                // Money needs no confirmation: the confirmation code
                                                // is reset to 0, -1 is passed with the current
                                                // play-card action, and a clone is sent as JSON
                                                // under the money-card code.
                                                Constant.monopolyTableScreen.setConfirmationCode(0);
                                                Constant.gameMethod.setTurnAction(Constant.ACTION_PLAY_CARD,
                                                        Constant.gameMethod.getTurnAction(Constant.ACTION_PLAY_CARD),
                                                        -1);

                                                AsyncTaskRunner runner = new AsyncTaskRunner(activity);
                                                runner.execute(String.valueOf(Constant.ASYNC_MONEY_CARD),
                                                        Constant.monopolyTableScreen.getGson().toJson(pCard.clone()));
                                                Constant.monopolyTableScreen.setSwitchPlayer(false);
                                            }
                                            pCard.clear();
                                        }
                                    }
                                }
                            }
                        } else {
                            log.error("Card for key: " + pcb.getCardKey() + " not found");
                        }
                    }
                }

                @Override
                public void onSingleTap() {
                    // Tap shows the card enlarged in a popup, with rotation turned on so wildcards
                    // can be switched there. Any earlier popup is closed first, and tapping the
                    // popup closes it.
                    synchronized (this) {
                        log.info("single tap " + pcb.getCardKey());
                        Constant.gameMethod.dismissPopupWindow();
                        pCard = PlayerCardService.findPlayerCard(pcb.getCardKey(), position, Constant.PLAYER_CARD_TYPE_HAND);
                        if (pCard != null) {
                            LinearLayout ly = new LinearLayout(activity);
                            getImageViewHand((PlayerCardBean) pCard.clone(), ly, true, 1);

                            LayoutInflater layoutInflater
                                    = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                            // With a root given, the inflater attaches popup_image into ly and
                            // returns ly, so the popup view holds both the card image and the
                            // inflated layout.
                            Constant.monopolyTableScreen.setPopupView(layoutInflater.inflate(R.layout.popup_image, ly));

                            Constant.monopolyTableScreen.setPopupWindow(new PopupWindow(
                                    Constant.monopolyTableScreen.getPopupView(),
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                            Constant.monopolyTableScreen.getPopupView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Constant.gameMethod.dismissPopupWindow();
                                }
                            });
                            // Offsets are measured from the centre of player 1's frame; for
                            // example an 800×400 frame places the popup at (100, 200).
                            Constant.monopolyTableScreen.getPopupWindow().showAtLocation(
                                    Constant.monopolyTableScreen.getP1Frame(),
                                    Gravity.CENTER, Constant.monopolyTableScreen.getP1Frame().getWidth() / 8,
                                    Constant.monopolyTableScreen.getP1Frame().getHeight() / 2);
                        }
                    }
                }
            });
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        Constant.monopolyTableScreen.addViewP1HandLayout(iv, lp);

        // Slides the new view from its current x position to translationX 0 over 2 s, while
        // animating alpha from 25 to 10 over 1.5 s, with both started together.
        if (isAnimation) {
            ObjectAnimator mover = ObjectAnimator.ofFloat(iv, "translationX", iv.getX(), 0f);
            mover.setDuration(2000L);

            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(iv, "alpha", 25f, 10f);
            fadeIn.setDuration(1500L);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(mover).with(fadeIn);
            animatorSet.start();
        }

        // The hint setup runs once: only while the first-time flag is set, no hint is stored, and
        // the card is a wildcard whose type key is not 8. The card key and slot are saved as a
        // JSON string pair, for example key 57 in slot 2 gives ["57","2"], and the flag is turned
        // off so later cards do not overwrite it.
        if (SaveSharedPreference.getIsFirstWildPropHand(activity
                .getApplicationContext()) &&
                SaveSharedPreference.getWildPropHand(activity
                        .getApplicationContext()) == null &&
                pcb.getCardType() == Constant.CARD_TYPE_PROPERTY_WILDCARD &&
                pcb.getCardTypeKey() != 8) {
            log.info("<<=== pcb.getCardType() " + pcb.getCardType() + " ===>>");
            log.info("<<=== pcb.getCardTypeKey() " + pcb.getCardTypeKey() + " ===>>");
            log.info("<<=== ACTION_ROTATE_WILDPROP_HAND " + count + " ===>>");
            String[] s = new String[2];
            s[0] = String.valueOf(pcb.getCardKey());
            s[1] = String.valueOf(count);
            String mySet = Constant.monopolyTableScreen.getGson().toJson(s);
            SaveSharedPreference.setWildPropHand(activity
                    .getApplicationContext(), mySet);
            SaveSharedPreference.setFirstWildPropHand(activity.getApplicationContext(), false);
        }
        log.info("<<=== ACTION_ROTATE_WILDPROP_HAND " + SaveSharedPreference.getWildPropHand(activity
                .getApplicationContext()) + " ===>>");
        // On the player's turn, a stored hint is read back and the card is looked up again by key
        // for player 1. If it is still a wildcard with a type key other than 8, the view at the
        // stored slot is highlighted with a ShowcaseView.
        if (Constant.monopolyTableScreen.isYourTurn()
                && SaveSharedPreference.getWildPropHand(activity
                .getApplicationContext()) != null) {
            log.info("<<=== getChildCount " + Constant.monopolyTableScreen.getP1HandLayout()
                    .getChildCount() + " ===>>");

            String mySet = SaveSharedPreference.getWildPropHand(activity
                    .getApplicationContext());
            Type listType = new TypeToken<String[]>() {
            }.getType();
            String[] s = Constant.monopolyTableScreen.getGson().fromJson(mySet, listType);
            log.info("<<=== key " + Integer.valueOf(s[0]) + " ===>>");
            log.info("<<=== index " + Integer.valueOf(s[1]) + " ===>>");

            PlayerCardBean b = PlayerCardService.findPlayerCard(Integer.valueOf(s[0]), 1,
                    Constant.PLAYER_CARD_TYPE_HAND);

            if (b != null && b.getCardType() == Constant.CARD_TYPE_PROPERTY_WILDCARD &&
                    b.getCardTypeKey() != 8) {
                // The stored slot number is used directly as the child index in player 1's hand
                // row.
                View view2 = Constant.monopolyTableScreen.getP1HandLayout()
                        .getChildAt(Integer.valueOf(s[1]));

                if (view2 != null) {
                    log.info("<<=== view " + view2 + " ===>>");
                    new ShowcaseView.Builder(activity)
                            .setTarget(new ViewTarget(view2))
                            .setStyle(R.style.CustomShowcaseTheme)
                            .setContentTitle("Choose the colour of Wild Card Property")
                            .setContentText("Tap wild card property and swing two fingers up and down to rotate")
                            .setContentTextPaint(paint)
                            .hideOnTouchOutside()
                            .build();
                }
                // The stored hint is cleared whenever the card still qualifies, even if no view
                // was found, so the highlight is tried at most once. If the card is gone from the
                // hand, the hint is kept and tried again on a later call.
                SaveSharedPreference.setWildPropHand(activity
                        .getApplicationContext(), null);
            }
        }
        log.info("addHandCard End");
    }

    /**
     * Stores the card and then redraws the whole row for positions 2 to 5. For each stored hand
     * card, in service order, a small image of key 0 tagged with the card's number replaces the
     * view at index i. For other positions the views are built but never added. Only the last view
     * built is animated.
     */
    private void addHandCardOtherPlayer(PlayerCardBean pcb, int position, int count, boolean isAnimation) {

        log.info("<<=== position: " + position + " addHandCard key " + pcb.getCardKey() + " index no " + count + " ===>>");
        Constant.gameMethod.updatePlayerCardBean(position, Constant.PLAYER_CARD_TYPE_HAND, count, pcb);

        List<PlayerCardBean> list = PlayerCardService.findPlayerCard(position, Constant.PLAYER_CARD_TYPE_HAND);
        if (list != null && list.size() > 0) {
            ImageView iv = null;
            for (int i = 0; i < list.size(); i++) {
                iv = new ImageView(activity.getApplicationContext());
                // Uses key 0 instead of the card's own key, so every card in these rows gets the
                // same small image.
                Constant.gameMethod.setImageBitmap(iv, 0, 0, Constant.IMAGE_TYPE_SMALL);
                iv.setTag(list.get(i).getNumber());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                switch (position) {
                    case 2:
                        lp.gravity = Gravity.CENTER;
                        Constant.monopolyTableScreen.removeP2HandLayout(i);
                        Constant.monopolyTableScreen.addViewP2HandLayout(iv, lp);
                        break;

                    case 3:
                        lp.gravity = Gravity.CENTER;
                        Constant.monopolyTableScreen.removeP3HandLayout(i);
                        Constant.monopolyTableScreen.addViewP3HandLayout(iv, lp);
                        break;

                    case 4:
                        lp.gravity = Gravity.CENTER;
                        Constant.monopolyTableScreen.removeP4HandLayout(i);
                        Constant.monopolyTableScreen.addViewP4HandLayout(iv, lp);
                        break;

                    case 5:
                        lp.gravity = Gravity.CENTER;
                        Constant.monopolyTableScreen.removeP5HandLayout(i);
                        Constant.monopolyTableScreen.addViewP5HandLayout(iv, lp);
                        break;
                }
            }

            if (iv != null && isAnimation) {

                ObjectAnimator mover = ObjectAnimator.ofFloat(iv, "translationX", iv.getX(), 0f);
                mover.setDuration(1500L);

                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(iv, "alpha", 25f, 10f);
                fadeIn.setDuration(1500L);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(mover).with(fadeIn);
                animatorSet.start();
            }
        }
        log.info("addHandCard End");
    }

    /**
     * Deals cards only when the play-card option's second element is 3. An empty hand draws 5
     * cards and any other hand draws 2, taken from deck 1 downward from the top index. If deck 1
     * has fewer cards than that and deck 2 is not empty, deck 2 is moved back through DeckRules
     * and nothing is dealt in this call. checkIdle runs at the end in every case.
     */
    public void autoDealOutCard() {
        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_PLAY_CARD) != null &&
                Integer.parseInt(((String[]) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_PLAY_CARD))[1])
                        == 3) {

            HandRules handRules = new HandRules(activity);
            if (handRules.totalCardInHand(1) == 0) {
                List<PlayerCardBean> list = new ArrayList<>();
                int deck = Constant.monopolyTableScreen.getTopDeck1();
                log.info("topDeck1 " + deck);
                List<PlayerCardBean> deck2List = PlayerCardService.findPlayerCard(Constant.PLAYER_CARD_TYPE_DECK2);
                log.info("deck2List.size() " + deck2List.size());
                if (deck < 5 && deck2List.size() > 0) {
                    DeckRules deckRules = new DeckRules(activity);
                    deckRules.resetDeck2ToDeck1(deck2List);
                } else {
                    // For example a top of 4 with 2 cards wanted reads indices 3 and 2. With a top
                    // of 3 and deck 2 empty, only indices 2, 1 and 0 are read, because the index
                    // check skips negative values. A missing card is logged and skipped, so the
                    // list may be shorter than 5.
                    for (int i = 0; i < 5; i++) {
                        deck--;
                        log.info("topDeck1 " + deck);
                        if (deck > -1) {
                            PlayerCardBean b = PlayerCardService.findPlayerCardByNumberAndType(deck, Constant.PLAYER_CARD_TYPE_DECK1);
                            if (b != null) {
                                list.add((PlayerCardBean) b.clone());
                            } else {
                                log.error("b is null");
                            }
                        }

                    }
                    // Clones of the drawn cards go to startTimer with true; the deck cards
                    // themselves are not changed here.
                    Constant.gameMethod.startTimer(list, true);
                }
            } else {
                List<PlayerCardBean> list = new ArrayList<>();
                int deck = Constant.monopolyTableScreen.getTopDeck1();
                log.info("topDeck1 " + deck);
                List<PlayerCardBean> deck2List = PlayerCardService.findPlayerCard(Constant.PLAYER_CARD_TYPE_DECK2);
                log.info("deck2List.size() " + deck2List.size());
                // Same rule as the empty-hand case, with 2 cards: a top of 1 with a non-empty deck
                // 2 moves deck 2 back instead of dealing.
                if (deck < 2 && deck2List.size() > 0) {
                    DeckRules deckRules = new DeckRules(activity);
                    deckRules.resetDeck2ToDeck1(deck2List);
                } else {
                    for (int i = 0; i < 2; i++) {
                        deck--;
                        log.info("topDeck1 " + deck);
                        if (deck > -1) {
                            PlayerCardBean b = PlayerCardService.findPlayerCardByNumberAndType(deck, Constant.PLAYER_CARD_TYPE_DECK1);
                            if (b != null) {
                                list.add((PlayerCardBean) b.clone());
                            } else {
                                log.error("b is null");
                            }
                        }
                    }
                    Constant.gameMethod.startTimer(list, true);
                }
            }
        }
        // Runs on every call, including when no dealing happened, passing the current alert
        // dialog.
        Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getAlertDialog());
    }
}
