/*
 * Runs the two phases of the idle check on the game table, as a TimerTask whose body is posted to
 * the table screen's idle-check Handler so the work runs on that handler's thread and not on the
 * timer thread. With isPass false it warns the player: vibration and a looping chime start, the
 * idle dialog is shown, and a follow-up copy of this task with isPass true is scheduled for 60
 * seconds, next to an on-screen countdown. With isPass true it closes the popup and dialogs, stops
 * sound and vibration, and makes the automatic move picked by action. To do this it reads and
 * removes entries in the table screen's shared choose-option map, which other code fills
 * beforehand. All shared state comes through Constant statics: the table screen, gameMethod,
 * vibrator and alertMusic.
 */
package com.prilato.cardsdeal.util.timer;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.widget.PopupWindow;

import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.util.AsyncTaskRunner;
import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.bean.PlayerCardBean;
import com.prilato.cardsdeal.util.rules.DealBreakerRules;
import com.prilato.cardsdeal.util.rules.DeckRules;
import com.prilato.cardsdeal.util.rules.ForcedDealRules;
import com.prilato.cardsdeal.util.rules.HandRules;
import com.prilato.cardsdeal.util.rules.PaymentRules;
import com.prilato.cardsdeal.util.rules.SlyDealRules;
import com.prilato.cardsdeal.util.service.PlayerService;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyTimerTask extends TimerTask {

    private static Logger log = LoggerFactory.getLogger(MyTimerTask.class);

    private AppCompatActivity activity;
    /**
     * Picks which automatic move the pass phase makes; codes with no matching case only close the
     * dialogs and stop the alerts.
     */
    private int action;
    private String title;
    private String message;
    /**
     * False means warning phase and true means act now; the warning phase always schedules its
     * follow-up with true.
     */
    private boolean isPass;
    private PopupWindow popupWindow;
    /**
     * Dismissed in the pass phase. In the warning phase it is replaced by the newly created idle
     * dialog, which is then handed to the follow-up task.
     */
    private Dialog alertDialog;

    /**
     * Only stores the arguments; nothing happens until the timer calls run.
     */
    public MyTimerTask(
            AppCompatActivity activity,
            int action,
            String title,
            String message,
            boolean isPass,
            PopupWindow popupWindow,
            Dialog alertDialog
    ) {
        this.activity = activity;
        this.action = action;
        this.title = title;
        this.message = message;
        this.isPass = isPass;
        this.popupWindow = popupWindow;
        this.alertDialog = alertDialog;
    }

    @Override
    public void run() {
        // The lock covers only the post call. The posted Runnable runs later on the handler's
        // thread, outside this lock.
        synchronized (this) {
            Constant.monopolyTableScreen.getCheckIdleHandler().post(new Runnable() {
                public void run() {
                    // Pass phase: everything left on screen by the warning phase is closed and
                    // silenced before the automatic move runs.
                    if (isPass) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.setCancelable(true);
                            alertDialog.dismiss();
                        }
                        Constant.gameMethod.dismissAlertDialog();
                        Constant.gameMethod.dismissAlertResponseDialog();
                        if (Constant.vibrator != null) {
                            // Ends the repeating vibration pattern started in the warning phase,
                            // which loops until cancelled.
                            Constant.vibrator.cancel();
                        }
                        if (Constant.alertMusic != null && Constant.alertMusic.isPlaying()) {
                            Constant.alertMusic.stop();
                        }
                        // The timer is cancelled before the switch, so the branches below restart
                        // idle checking only through their own checkIdle calls or leave it
                        // stopped.
                        Constant.gameMethod.cancelTimer();

                        // action codes also serve as keys of the choose-option map
                        int whoWin;
                        switch (action) {
                            // Each of the three auto cases makes a fresh rules object for the
                            // activity, lets it pick the selection itself, and then calls
                            // checkIdle with this task's popup and dialog.
                            case Constant.ACTION_SLY_DEAL_AUTO:
                                log.info("ACTION_SLY_DEAL_AUTO");
                                new SlyDealRules(activity).autoSelectionForSlyDeal();
                                Constant.gameMethod.checkIdle(popupWindow, alertDialog);
                                break;
                            case Constant.ACTION_FORCED_DEAL_AUTO:
                                log.info("ACTION_FORCED_DEAL_AUTO");
                                new ForcedDealRules(activity).autoSelectionForForcedDeal();
                                Constant.gameMethod.checkIdle(popupWindow, alertDialog);
                                break;
                            case Constant.ACTION_DEAL_BREAKER_AUTO:
                                log.info("ACTION_DEAL_BREAKER_AUTO");
                                new DealBreakerRules(activity).autoSelectionForDealBreaker();
                                Constant.gameMethod.checkIdle(popupWindow, alertDialog);
                                break;
                            case Constant.ACTION_CARD_PAYMENT:
                                log.info("ACTION_CARD_PAYMENT");
                                // When a WHO_PAY entry exists, payment is handed to
                                // debtCollectorAskOnePlayerToPay and no options are cleared here.
                                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WHO_PAY) != null) {
                                    Constant.gameMethod.debtCollectorAskOnePlayerToPay();
                                } else {
                                    // Otherwise the pending payment entries are removed one by
                                    // one. Each removal runs only if its key is present.
                                    if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_CARD_PAYMENT) != null) {
                                        Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_CARD_PAYMENT);
                                    }
                                    if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_PAYMENT) != null) {
                                        Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_ASK_PAYMENT);
                                    }
                                    if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_TOTAL_PAYMENT) != null) {
                                        Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_TOTAL_PAYMENT);
                                    }
                                    if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_EVENT) != null) {
                                        Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_EVENT);
                                    }
                                    // Same end-of-move step as the rent and house/wildcard
                                    // fallbacks: on the local turn, a positive getWhoWin() only
                                    // cancels the timer; otherwise the idle check restarts with no
                                    // popup and the screen's own dialog, and the hand cards are
                                    // checked.
                                    if (Constant.monopolyTableScreen.isYourTurn()) {
                                        whoWin = Constant.monopolyTableScreen.getWhoWin();
                                        if (whoWin > 0) {
                                            Constant.gameMethod.cancelTimer();
                                        } else {
                                            Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getAlertDialog());
                                            HandRules handRules = new HandRules(activity);
                                            handRules.checkHandCards(Constant.gameMethod.checkEndAction(), 1, false);
                                        }
                                    }
                                }
                                break;
                            // The idle check restarts after this case whether or not any payments
                            // were stored.
                            case Constant.ACTION_PROCESS_PAYMENT:
                                log.info("ACTION_PROCESS_PAYMENT");
                                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SWIPE_PROP_PAYMENT) != null) {
                                    log.info("ACTION_SWIPE_PROP_PAYMENT");
                                    // The cast is unchecked; the map entry has to hold a List of
                                    // JSONArray put there by other code.
                                    List<JSONArray> list = (List<JSONArray>) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SWIPE_PROP_PAYMENT);
                                    if (list != null && list.size() > 0) {
                                        log.info("ACTION_SWIPE_PROP_PAYMENT list.size() " + list.size());
                                        PaymentRules paymentRules = new PaymentRules(activity);
                                        // Entries are taken from the front until the list is
                                        // empty, so payments run in stored order and the same list
                                        // object left in the map ends empty. For example, two
                                        // stored arrays give two processPaymentFromPlayers calls,
                                        // first to last.
                                        while (!list.isEmpty()) {
                                            JSONArray arr = list.remove(0);
                                            paymentRules.processPaymentFromPlayers(arr);
                                        }
                                    }
                                }
                                Constant.gameMethod.checkIdle(popupWindow, alertDialog);
                                break;
                            case Constant.ACTION_RENT_MULTI_AUTO:
                                log.info("ACTION_RENT_MULTI_AUTO");
                                Player player;
                                // The stored view id is resolved to an active player. That
                                // player's address becomes WHO_PAY only when no payer is recorded
                                // yet, and the view-id entry is removed only if a player was
                                // found.
                                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_RENT_MULTI_PLAYER) != null) {
                                    // Casting from the map's Object to int unboxes an Integer, so
                                    // the entry has to have been stored as an Integer.
                                    int fromViewId = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_RENT_MULTI_PLAYER);
                                    player = PlayerService.findActivePlayerByPointView(fromViewId);
                                    if (player != null) {
                                        String playerAddress = player.get_address();
                                        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WHO_PAY)
                                                == null) {
                                            Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_WHO_PAY, playerAddress);
                                        }
                                        Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_RENT_MULTI_PLAYER); //reset
                                    }
                                }

                                // With a property chosen, countRentValue(1, prop) gives the rent.
                                // It is applied with the card stored under ACTION_RENT_MULTI_CARD,
                                // and the idle check restarts.
                                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_RENT_MULTI_PROP) != null) {
                                    int totalPay = Constant.gameMethod.countRentValue(1,
                                            (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_RENT_MULTI_PROP));
                                    Constant.gameMethod.processSelectedRentProp(totalPay,
                                            (PlayerCardBean) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_RENT_MULTI_CARD));
                                    Constant.gameMethod.checkIdle(popupWindow, alertDialog);
                                } else {
                                    if (Constant.monopolyTableScreen.isYourTurn()) {
                                        whoWin = Constant.monopolyTableScreen.getWhoWin();
                                        if (whoWin > 0) {
                                            Constant.gameMethod.cancelTimer();
                                        } else {
                                            Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getAlertDialog());
                                            HandRules handRules = new HandRules(activity);
                                            handRules.checkHandCards(Constant.gameMethod.checkEndAction(), 1, false);
                                        }
                                    }
                                }
                                break;
                            // Only autoPaid runs here; this case neither calls checkIdle nor
                            // clears any options.
                            case Constant.ACTION_ASK_PAYMENT:
                                log.info("autoPaid");
                                new PaymentRules(activity).autoPaid();
                                break;
                            case Constant.ACTION_HOUSE_OR_HOTEL_AUTO:
                                log.info("ACTION_HOUSE_OR_HOTEL_AUTO");
                                // -1 stands for no property chosen, since positions read from the
                                // map are checked with > -1.
                                int propPosition = -1;
                                if (Constant.monopolyTableScreen.getChooseOption()
                                        .get(Constant.ACTION_HOUSE_OR_HOTEL_PROP) != null) {
                                    propPosition = (int) Constant.monopolyTableScreen.getChooseOption()
                                            .get(Constant.ACTION_HOUSE_OR_HOTEL_PROP);
                                    // Both the position and card entries are removed whenever
                                    // present, even if the other one is missing, so an incomplete
                                    // choice is discarded rather than kept for later.
                                    Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_HOUSE_OR_HOTEL_PROP);
                                }
                                PlayerCardBean pcb = null;
                                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_HOUSE_OR_HOTEL) != null) {
                                    pcb = (PlayerCardBean) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_HOUSE_OR_HOTEL);
                                    Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_HOUSE_OR_HOTEL);
                                }
                                // The move runs only when both a position and a card were stored.
                                // It uses the local player's index position, and checkIdle is
                                // called even when the local player is not found.
                                if (propPosition > -1 && pcb != null) {
                                    player = PlayerService.findPlayer(Constant.gameMethod.getLocalAddress());
                                    if (player != null) {
                                        Constant.gameMethod.processMultiHouseOrHotel(pcb, propPosition,
                                                player.getIndexPosition(), false);
                                    }
                                    Constant.gameMethod.checkIdle(popupWindow, alertDialog);
                                } else {
                                    if (Constant.monopolyTableScreen.isYourTurn()) {
                                        whoWin = Constant.monopolyTableScreen.getWhoWin();
                                        if (whoWin > 0) {
                                            Constant.gameMethod.cancelTimer();
                                        } else {
                                            Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getAlertDialog());
                                            HandRules handRules = new HandRules(activity);
                                            handRules.checkHandCards(Constant.gameMethod.checkEndAction(), 1, false);
                                        }
                                    }
                                }

                                break;
                            // Same flow as the house-or-hotel case, but reads the wildcard keys;
                            // the move also goes through processMultiHouseOrHotel.
                            case Constant.ACTION_MULTI_WILDCARD_AUTO:
                                log.info("ACTION_MULTI_WILDCARD_AUTO");
                                int propPos = -1;
                                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_MULTI_WILDCARD_PROP) != null) {
                                    propPos = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_MULTI_WILDCARD_PROP);
                                    Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_MULTI_WILDCARD_PROP);
                                }
                                PlayerCardBean pCard = null;
                                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_MULTI_WILDCARD) != null) {
                                    pCard = (PlayerCardBean) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_MULTI_WILDCARD);
                                    Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_MULTI_WILDCARD);
                                }
                                if (propPos > -1 && pCard != null) {
                                    player = PlayerService.findPlayer(Constant.gameMethod.getLocalAddress());
                                    if (player != null) {
                                        Constant.gameMethod.processMultiHouseOrHotel(pCard, propPos,
                                                player.getIndexPosition(), false);
                                    }
                                    Constant.gameMethod.checkIdle(popupWindow, alertDialog);
                                } else {
                                    if (Constant.monopolyTableScreen.isYourTurn()) {
                                        whoWin = Constant.monopolyTableScreen.getWhoWin();
                                        if (whoWin > 0) {
                                            Constant.gameMethod.cancelTimer();
                                        } else {
                                            Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getAlertDialog());
                                            HandRules handRules = new HandRules(activity);
                                            handRules.checkHandCards(Constant.gameMethod.checkEndAction(), 1, false);
                                        }
                                    }
                                }

                                break;
                            case Constant.ACTION_ASK_ACTION_CARD:
                                // The card that prompted the question is read from the map; with
                                // no card stored, only the reset at the end runs.
                                PlayerCardBean b = (PlayerCardBean) Constant.monopolyTableScreen.getChooseOption()
                                        .get(Constant.ACTION_ASK_ACTION_CARD);
                                if (b != null) {
                                    String updateAddress = null;
                                    int amountToPay = 0;
                                    int event = 0;
                                    // Card type key 8 answers a payment request. Address, amount
                                    // and event default to null, 0 and 0 when their entries are
                                    // absent.
                                    if (b.getCardType() == Constant.CARD_TYPE_ACTION && b.getCardTypeKey() == 8) {
                                        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_PAYMENT) != null) {
                                            updateAddress =
                                                    (String) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_PAYMENT);
                                        }
                                        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_TOTAL_PAYMENT) != null) {
                                            amountToPay =
                                                    (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_TOTAL_PAYMENT);
                                        }
                                        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_EVENT) != null) {
                                            event = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_EVENT);
                                        }

                                        if (updateAddress != null) {
                                            player = PlayerService.findPlayer(updateAddress);
                                            if (player != null) {
                                                StringBuilder sb = new StringBuilder();
                                                // With player name N, amount 4 and event E the
                                                // message reads "N ask you to pay 4M for " followed
                                                // by the name for E.
                                                sb.append(player.get_name()).append(" ask you")
                                                        .append(" to pay ").append(amountToPay).append("M")
                                                        .append(" for ").append(Constant.actionEventName(event));
                                                String msg = sb.toString();
                                                sb.delete(0, sb.length());
                                                // With a DOUBLE_RENT entry the message is always
                                                // replaced. A positive multiplier first scales the
                                                // amount, so 4 and 2 give "N double the rent to 8M",
                                                // while 0 leaves it at 4. The entry is then removed.
                                                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT) != null) {
                                                    int doubleRent = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT);
                                                    if (doubleRent > 0) {
                                                        amountToPay = amountToPay * doubleRent;
                                                    }
                                                    sb = new StringBuilder();
                                                    sb.append(player.get_name()).append(" double the rent to ").append(amountToPay).append("M");
                                                    msg = sb.toString();
                                                    sb.delete(0, sb.length());
                                                    Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_DOUBLE_RENT); //reset
                                                }
                                                PaymentRules paymentRules = new PaymentRules(activity);
                                                // Only the address, event and message are passed;
                                                // the computed amount reaches responsePayment only
                                                // as text inside the message.
                                                paymentRules.responsePayment(updateAddress, event, msg);
                                            }
                                        } else {
                                            // With no requester address, a "NO" value is stored
                                            // and the say-no response runs through
                                            // AsyncTaskRunner.
                                            Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_SAY_NO_VALUE, "NO");
                                            AsyncTaskRunner runner = new AsyncTaskRunner(activity);
                                            runner.execute(String.valueOf(Constant.ASYNC_SAY_NO_RESPONSE));
                                        }
                                    } else if (b.getCardType() == Constant.CARD_TYPE_ACTION && b.getCardTypeKey() == 2) {
                                        new DeckRules(activity).processHandToDeck2();
                                    }
                                }
                                // The card entry is removed last so every branch above could still
                                // read it.
                                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_ACTION_CARD) != null) {
                                    Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_ASK_ACTION_CARD); //reset
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        //Enable sound and vibration when time out maximum
                        long[] pattern = {60, 120, 180, 240, 300, 360, 420, 480};
                        Constant.vibrator.vibrate(pattern, 1); // 1 => repeat/loop
                        // Kept in Constant.alertMusic so the pass phase can find the chime and
                        // stop it; looping keeps it playing until then.
                        Constant.alertMusic = MediaPlayer.create(activity, R.raw.store_door_chime);
                        Constant.alertMusic.setLooping(true);
                        Constant.alertMusic.start();

                        // Title and message are stored on the screen before onCreateDialog builds
                        // the DIALOG_IDLE dialog. The returned dialog replaces this task's
                        // alertDialog field.
                        Constant.monopolyTableScreen.setDialogTitle(title);
                        Constant.monopolyTableScreen.setDialogMessage(message);
                        alertDialog = Constant.gameMethod.onCreateDialog(activity, Constant.DIALOG_IDLE, null);

                        // The current timer is cancelled before a new Timer and task are stored on
                        // the screen.
                        Constant.gameMethod.cancelTimer();

                        // The follow-up keeps the same action, title and message but has isPass
                        // true, so when it fires after 60000 ms (one minute) it takes the pass
                        // branch and makes the automatic move.
                        Constant.monopolyTableScreen.setCheckIdleTimerTask(new MyTimerTask(activity, action, title, message, true,
                                                                popupWindow, alertDialog));
                        Constant.monopolyTableScreen.setCheckIdleTimer(new Timer());
                        Constant.monopolyTableScreen.getCheckIdleTimer().schedule(Constant.monopolyTableScreen.getCheckIdleTimerTask(), 60000);

                        // A separate countdown of 60000 ms with 1000 ms ticks runs next to the
                        // Timer. Integer division shows whole seconds, so 59400 ms left reads
                        // "remaining: 59s".
                        Constant.monopolyTableScreen.setCountDownTimer(new CountDownTimer(60000, 1000) {
                            public void onTick(long millisUntilFinished) {
                                Constant.monopolyTableScreen.getTvTimer().setText("remaining: " + millisUntilFinished / 1000 + "s");
                            }

                            // When the countdown ends the screen drops its reference and the label
                            // is cleared.
                            public void onFinish() {
                                Constant.monopolyTableScreen.setCountDownTimer(null);
                                Constant.monopolyTableScreen.getTvTimer().setText("");
                            }
                        }.start());

                    }
                }
            });
        }
    }

}
