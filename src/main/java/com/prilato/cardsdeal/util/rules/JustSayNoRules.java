/*
 * Runs the Just Say No counter card flow, in which a player cancels an action card played against
 * them. Every method reads and writes the shared choose-option map on
 * Constant.monopolyTableScreen. That map holds the pending action's event, its card key lists
 * (ACTION_CARD_TO1/TO2), double-rent state and the deal-breaker, forced-deal and sly-deal
 * selections. justSayNoActionCard finds a counter card in the hand and offers it in a dialog, and
 * the answer then goes to useJustSayNo or ignoreJustSayNo. A response synced from another device
 * enters through processResponseJustSayNo. That method either hands off to processSayNoResponse,
 * which applies or cancels the pending action, or settles a waiting payment.
 */
package com.prilato.cardsdeal.util.rules;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;

import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.util.AsyncTaskRunner;
import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.ImageViewDialog;
import com.prilato.cardsdeal.util.bean.PlayerCardBean;
import com.prilato.cardsdeal.util.service.PlayerCardService;
import com.prilato.cardsdeal.util.service.PlayerService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JustSayNoRules {

    /**
     * Only processSayNoResponse writes to this logger, and only debug messages.
     */
    private static Logger log = LoggerFactory.getLogger(JustSayNoRules.class);

    /**
     * Each rules helper and AsyncTaskRunner created here receives this activity. Its application
     * context is also the lock object in processSayNoResponse.
     */
    private AppCompatActivity activity;

    public JustSayNoRules(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Puts a fixed title and message on the shared screen and opens the alert dialog built from
     * them. The return value is false on every call.
     */
    public boolean justSayNoWarning() {
        Constant.monopolyTableScreen.setDialogTitle("Warning");
        Constant.monopolyTableScreen.setDialogMessage("Just say no is use any time when an action card is played againt you!");
        Constant.gameMethod.onCreateDialog(activity, Constant.DIALOG_ALERT, null);
        return false;
    }

    /**
     * Looks up action cards with type key 8 for the given player. If any are found, the first one
     * is stored under ACTION_ASK_ACTION_CARD and a dialog asks whether to play it, showing both
     * card lists and a clone of that card. The result is true exactly when such a card was found.
     */
    boolean justSayNoActionCard(String title, int playerPosition, int playerType, List<PlayerCardBean> beanList1, List<PlayerCardBean> beanList2) {
        boolean isExist = false;
        // A null result and an empty list are treated alike: no counter card is offered.
        List<PlayerCardBean> bList = PlayerCardService.findPlayerCardByTypeAndTypeKey(playerPosition, playerType, Constant.CARD_TYPE_ACTION, 8);
        if (bList != null && bList.size() > 0) {
            isExist = true;
            // Only the first matching card is recorded and offered, even when the hand holds
            // several.
            Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_ASK_ACTION_CARD, bList.get(0));
            ImageViewDialog alert = new ImageViewDialog();
            Dialog dialog = alert.showDialog(activity,
                    "Do you want to use just say no against it?",
                    title,
                    1,
                    beanList1,
                    beanList2,
                    (PlayerCardBean) bList.get(0).clone());
            // checkIdle receives the new dialog, so the idle handling covers the prompt that is
            // now open.
            Constant.gameMethod.checkIdle(null, dialog);
        }
        // The player's sign is set to true only when no counter card exists and no payment request
        // is recorded under ACTION_ASK_PAYMENT.
        if (!isExist && Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_PAYMENT) == null) {
            Constant.gameMethod.setBtnSign(playerPosition, true, null);
        }
        return isExist;
    }

    /**
     * Plays the counter card locally. If the caller passes null card lists, they are rebuilt from
     * stored keys. The method then dismisses the dialog through checkIdle, shows a toast naming
     * the countered action and removes a clone of the played card from the hand.
     */
    public void useJustSayNo(PlayerCardBean pCard, Dialog dialog, List<PlayerCardBean> beanList1, List<PlayerCardBean> beanList2) {
        // ACTION_CARD_TO1 holds a list of integer card keys. Each key is resolved with
        // findPlayerCardByKey and a clone of the result is added. A list passed in by the caller
        // is never replaced.
        if (beanList1 == null && Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_CARD_TO1) != null) {
            List<Integer> to1 = (List<Integer>) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_CARD_TO1);
            beanList1 = new ArrayList<>();
            for (int i : to1) {
                PlayerCardBean b = PlayerCardService.findPlayerCardByKey(i);
                beanList1.add((PlayerCardBean) b.clone());
            }
        }
        if (beanList2 == null && Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_CARD_TO2) != null) {
            List<Integer> to2 = (List<Integer>) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_CARD_TO2);
            beanList2 = new ArrayList<>();
            for (int i : to2) {
                PlayerCardBean b = PlayerCardService.findPlayerCardByKey(i);
                beanList2.add((PlayerCardBean) b.clone());
            }
        }
        // event stays 0 when no ACTION_EVENT is stored, and that selects the generic wording
        // below.
        int event = 0;
        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_EVENT) != null) {
            event = Integer.valueOf((Integer) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_EVENT));
        }
        if (dialog != null) {
            Constant.gameMethod.checkIdle(null, dialog);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("You use just say no against ");
        // Double-rent wording takes priority over the event name. With no double rent and event 3,
        // the text is "You use just say no against " plus actionEventName(3). With event 0, it
        // ends in "the action".
        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT) == null) {
            if (event > 0) {
                sb.append(Constant.actionEventName(event));
            } else {
                sb.append("the action");
            }
        } else {
            sb.append("double rent action");
        }
        Constant.gameMethod.customToast(beanList1, beanList2, pCard, sb.toString(), true);
        sb.delete(0, sb.length());

        // The card comes out of the hand only after the toast has been shown with pCard.
        HandRules handRules = new HandRules(activity);
        handRules.removeActionCardFromHand((PlayerCardBean) pCard.clone());
    }

    /**
     * Declines to counter the pending action. If ACTION_ASK_PAYMENT holds the requester's address,
     * a payment message is built and passed to PaymentRules.responsePayment. Otherwise the stored
     * deal-breaker, forced-deal or sly-deal action is applied or cleaned up. After that, "NO" is
     * stored under ACTION_SAY_NO_VALUE and the ASYNC_SAY_NO_RESPONSE task starts. The forced-deal
     * branch returns before that task is started.
     */
    public void ignoreJustSayNo(List<PlayerCardBean> beanList1, List<PlayerCardBean> beanList2) {


        Constant.gameMethod.cancelTimer();

        String updateAddress = null;
        int amountToPay = 0;
        int event = 0;

        // Each value keeps its default when its key is absent: a null address, an amount of 0 and
        // an event of 0.
        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_PAYMENT) != null) {
            updateAddress = (String) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_PAYMENT);
        }
        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_TOTAL_PAYMENT) != null) {
            amountToPay = Integer.valueOf((Integer) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_TOTAL_PAYMENT));
        }
        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_EVENT) != null) {
            event = Integer.valueOf((Integer) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_EVENT));
        }

        // A stored requester address selects the payment path. The else branch covers property
        // actions.
        if (updateAddress != null) {

            Player player = PlayerService.findPlayer(updateAddress);
            // msg stays empty when the requester cannot be found, but responsePayment is still
            // called with it.
            String msg = "";
            if (player != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(player.get_name())
                        .append(" ask you to pay ")
                        .append(amountToPay)
                        .append("M for ")
                        .append(Constant.actionEventName(event));
                msg = sb.toString();
                sb.delete(0, sb.length());

                //double the rent when asking for payment
                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT) != null) {
                    // The double-rent text replaces the first message. For example, amountToPay 3
                    // and doubleRent 2 give "<name> double the rent from 3M to 6M".
                    int doubleRent = Integer.valueOf((Integer) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT));
                    sb = new StringBuilder();
                    sb.append(player.get_name())
                            .append(" double the rent from ")
                            .append(amountToPay)
                            .append("M to ").append(amountToPay * doubleRent).append("M");
                    msg = sb.toString();
                    sb.delete(0, sb.length());
                }
            }
            PaymentRules paymentRules = new PaymentRules(activity);
            paymentRules.responsePayment(updateAddress, event, msg);
        } else {

            // Sets the sign for position 1 on every non-payment path, whichever action is being
            // accepted.
            Constant.gameMethod.setBtnSign(1, true, null);

            // The presence of the selected-player key selects this branch. The own-player and
            // selected-prop values are read without checks, and unboxing a missing prop position
            // with the int cast throws NullPointerException.
            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER) != null) {
                String fromWhoAddress = (String) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_OWN_PLAYER);

                String toWhoAddress = (String) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER);
                int propPosition = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PROP);
                String name = "?";
                Player playerFrom = PlayerService.findPlayer(fromWhoAddress);
                Player playerTo = PlayerService.findPlayer(toWhoAddress);
                // If the stealing player's address is unknown, the name falls back to "?".
                if (playerFrom != null) name = playerFrom.get_name();

                StringBuilder sb = new StringBuilder();
                sb.append(name).append(" has stolen ");
                // If the local player is the victim, the title reads "<name> has stolen your full
                // property". Otherwise it names the victim, or "?" when that player cannot be
                // found.
                if (toWhoAddress.equals(Constant.gameMethod.getLocalAddress())) {
                    sb.append("your full property");
                } else {
                    name = "?";
                    if (playerTo != null) name = playerTo.get_name();
                    sb.append(name).append("'s full property");
                }
                String title = sb.toString();
                sb.delete(0, sb.length());

                // When the victim cannot be found, no toast is shown and no refresh happens, but
                // the keys below are still cleared.
                if (playerTo != null) {
                    List<PlayerCardBean> existPcb = PlayerCardService.findPropertyByPropertyPosition(playerTo.getIndexPosition(), propPosition);
                    Constant.gameMethod.customToast(existPcb, null, null, title, true);

                    //to refresh getIndexPosition and amount effect
                    int positionFromAddress = playerTo.getIndexPosition();
                    PropertyRules propertyRules = new PropertyRules(activity);
                    propertyRules.refreshMovedPropByPropPosition(positionFromAddress, propPosition);
                }
                // Removing these keys stops a later pass through ignoreJustSayNo from taking this
                // branch again, because the branch is chosen by their presence.
                Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_DEAL_BREAKER_OWN_PLAYER);
                Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER);
                Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_DEAL_BREAKER_SELECTED_PROP);
                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_EVENT) != null) {
                    Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_EVENT);
                }

            } else if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_PLAYER) != null) {
                //for forced deal
                String fromWhoAddress = (String) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_PLAYER);
                // Both card keys are unboxed with int casts, so they must be present whenever the
                // own-player key that selects this branch is present.
                String toWhoAddress = (String) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER);
                int cardKeyFrom = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_CARD_KEY);
                int cardKeyTo = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_CARD_KEY);

                // The forced-deal keys are removed first. Their values are already held in locals
                // and are passed directly to processForcedDealActionCard below.
                Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_PLAYER);
                Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER);
                Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_CARD_KEY);
                Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_CARD_KEY);
                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_EVENT) != null) {
                    Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_EVENT);
                }

                String name = "?";
                Player playerFrom = PlayerService.findPlayer(fromWhoAddress);
                if (playerFrom != null) name = playerFrom.get_name();
                StringBuilder sb = new StringBuilder();
                sb.append(name).append(" has swapped your property");
                String title = sb.toString();
                sb.delete(0, sb.length());
                Constant.gameMethod.customToast(beanList1, beanList2, null, title, true);

                // "NO" is stored here and not at the common step below, because this branch
                // returns early.
                Constant.monopolyTableScreen.getChooseOption().put(Constant.ACTION_SAY_NO_VALUE, "NO");
                ForcedDealRules forcedDealRules = new ForcedDealRules(activity);
                forcedDealRules.processForcedDealActionCard(cardKeyFrom, cardKeyTo, fromWhoAddress, toWhoAddress, false);
                // Returning here skips the ASYNC_SAY_NO_RESPONSE task that the deal-breaker,
                // sly-deal and no-action paths start.
                return;
            } else if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_OWN_PLAYER) != null) {
                //for sly deal
                PropertyRules propertyRules = new PropertyRules(activity);
                // For a declined sly deal, the only steps taken here are
                // removeOtherPropertyForSlyDeal and clearing the event.
                propertyRules.removeOtherPropertyForSlyDeal();
                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_EVENT) != null) {
                    Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_EVENT);
                }
            }
            // Reached after the deal-breaker branch, the sly-deal branch, or when none of the
            // three action keys is stored.
            Constant.monopolyTableScreen.getChooseOption().put(Constant.ACTION_SAY_NO_VALUE, "NO");
            AsyncTaskRunner runner = new AsyncTaskRunner(activity);
            runner.execute(String.valueOf(Constant.ASYNC_SAY_NO_RESPONSE));
        }
    }

    /**
     * Returns the sync_no_from string. It returns null when the key is absent or when getString
     * throws, and the stack trace is printed in that case.
     */
    private String handleActionSayNoFrom(JSONObject jo) {
        String whoPay = null;
        if (jo.has("sync_no_from")) {
            try {
                whoPay = jo.getString("sync_no_from");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return whoPay;
    }

    /**
     * Works the same way for sync_no_val. Callers compare the result with "YES" and "NO".
     */
    String handleActionSayNoValue(JSONObject jo) {
        String whoPay = null;
        if (jo.has("sync_no_val")) {
            try {
                whoPay = jo.getString("sync_no_val");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return whoPay;
    }

    /**
     * Reads event, sender and answer from the synced array, then acts only when both updateAddress
     * and the sender are known. With no waiting payment, it stores the event and delegates to
     * processSayNoResponse. With a waiting payment, a "YES" shows the counter message and clears
     * the card lists; unless double rent is active, the sender is then recorded as who paid. The
     * result is false on a JSON error, or when "YES" arrives from an unknown player.
     */
    boolean processResponseJustSayNo(JSONArray jsonArray, String updateAddress, PlayerCardBean pcb, List<PlayerCardBean> beanList1, List<PlayerCardBean> beanList2) {

        boolean isValid = true;
        try {
            int event = -1;
            String sayNoFrom = null;
            String sayNoValue = null;
            // Element 0 is skipped. If a field appears in several elements, the last one read
            // wins.
            for (int i = 1; i < jsonArray.length(); i++) {
                JSONObject jobj;
                jobj = jsonArray.getJSONObject(i);
                if (jobj.has("sync_act_event")) {
                    event = Constant.gameMethod.handleActionEvent(jobj);
                }
                if (jobj.has("sync_no_from")) {
                    sayNoFrom = handleActionSayNoFrom(jobj);
                }
                if (jobj.has("sync_no_val")) {
                    sayNoValue = handleActionSayNoValue(jobj);
                }
            }

            if (updateAddress != null && sayNoFrom != null) {
                if (Constant.monopolyTableScreen.getChooseOption() == null || Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WAITING_PAYMENT) == null) {
                    // Only a positive event is stored. When the array carries no event, event
                    // stays -1 and any ACTION_EVENT already stored is left as it is.
                    if (event > 0) {
                        Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_EVENT, event);
                    }
                    processSayNoResponse((PlayerCardBean) pcb.clone(), sayNoValue, updateAddress, beanList1, beanList2);
                } else {
                    if (sayNoValue != null && sayNoValue.equals("YES")) {
                        Player player = PlayerService.findPlayer(updateAddress);
                        if (player != null) {
                            StringBuilder sb;
                            // With double rent active, the countering player's sign is set to
                            // false and the text names the double rent action. Otherwise the sign
                            // is set to true and the text names the event, or just "action".
                            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT) != null) {
                                //dbr
                                //case when combine dbr with Just say no

                                sb = new StringBuilder();
                                sb.append(player.get_name()).append(" use Just Say No action card against your double rent action");
                                Constant.gameMethod.setBtnSign(player.getIndexPosition(), false, null);
                            } else {
                                sb = new StringBuilder();
                                sb.append(player.get_name()).append(" use Just Say No action card against your ");
                                if (event > 0) {
                                    sb.append(Constant.actionEventName(event));
                                } else {
                                    sb.append("action");
                                }
                                Constant.gameMethod.setBtnSign(player.getIndexPosition(), true, null);
                            }
                            String title = sb.toString();
                            sb.delete(0, sb.length());
                            Constant.gameMethod.customToast(beanList1, beanList2, (PlayerCardBean) pcb.clone(), title, true);

                            // The card key lists are removed once the counter message has used
                            // them, so they are not shown again later.
                            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_CARD_TO1) != null) {
                                Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_CARD_TO1);
                            }
                            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_CARD_TO2) != null) {
                                Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_CARD_TO2);
                            }

                        } else {
                            // Marks the response invalid, but setWhoPaid below still runs when
                            // double rent is not active.
                            isValid = false;
                        }

                    }
                    // Runs for "YES", "NO" or a missing value alike, provided no double rent is
                    // stored.
                    if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT) == null) {
                        PaymentRules paymentRules = new PaymentRules(activity);
                        paymentRules.setWhoPaid(sayNoFrom);
                    }
                }
            }
        } catch (JSONException e) {
            // An exception while reading an array element ends processing and makes the result
            // false.
            e.printStackTrace();
            isValid = false;
        }
        return isValid;
    }

    // after choose yes or no on Just Say No card - player sign become false for double rent
    public void processSayNoResponse(PlayerCardBean sayNoCard, String sayNoValue, String updateAddress, List<PlayerCardBean> beanList1, List<PlayerCardBean> beanList2) {

        synchronized (activity.getApplicationContext()) { // just to avoid concurrency issue
            log.debug("processSayNoResponse");
            // p may be null. The YES message then has no name or target text, but the toast is
            // still shown.
            Player p = PlayerService.findPlayer(updateAddress);
            StringBuilder sb = new StringBuilder();
            // "YES" is only acted on with a non-null card. "YES" with a null card matches neither
            // branch, so only the final card-list cleanup runs.
            if (sayNoValue != null && sayNoValue.equals("YES") && sayNoCard != null) {
                log.debug("processSayNoResponse yes");
                int event = 0;
                // ACTION_EVENT is read and removed together, so it does not carry over to the next
                // action.
                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_EVENT) != null) {
                    event = Integer.valueOf((Integer) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_EVENT));
                    Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_EVENT);
                }
                if (p != null) {
                    sb.append(p.get_name()).append(" use Just Say No action card against ");

                    // The target is "your " on the local turn. Otherwise it is the name of the
                    // player whose address is at index 0 of the String[] stored under ACTION_TURN.
                    if (Constant.monopolyTableScreen.isYourTurn()) {
                        sb.append("your ");
                    } else {
                        String[] addr = (String[]) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_TURN);
                        Player player = PlayerService.findPlayer(addr[0]);
                        if (player != null) {
                            sb.append(player.get_name()).append("'s ");
                        }
                    }

                    // For example, with double rent stored the toast reads "<name> use Just Say No
                    // action card against your double rent action", and the sign is set to false.
                    if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT) != null) {
                        //dbr
                        //case when combine dbr with Just say no
                        Constant.gameMethod.setBtnSign(p.getIndexPosition(), false, null);
                        sb.append("double rent action");
                    } else {
                        Constant.gameMethod.setBtnSign(p.getIndexPosition(), true, null);
                        if (event > 0) {
                            sb.append(Constant.actionEventName(event));
                        } else {
                            sb.append("action");
                        }
                    }


                }
                log.debug("processSayNoResponse: " + sb.toString());
                Constant.gameMethod.customToast(beanList1, beanList2, sayNoCard, sb.toString(), true);
                sb.delete(0, sb.length());

                // All three pending-action maps are cleared whichever action was countered.
                SlyDealRules slyDealRules = new SlyDealRules(activity);
                slyDealRules.clearMapSlyDeal();

                ForcedDealRules forcedDealRules = new ForcedDealRules(activity);
                forcedDealRules.clearMapForcedDeal();

                DealBreakerRules dealBreakerRules = new DealBreakerRules(activity);
                dealBreakerRules.clearMapDealBreaker();

                // Only on the local player's turn does this dismiss the alert dialog and re-check
                // the hand, passing the result of checkEndAction.
                if (Constant.monopolyTableScreen.isYourTurn()) {
                    Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getAlertDialog());
                    Player player = PlayerService.findPlayer(Constant.gameMethod.getLocalAddress());
                    if (player != null) {
                        HandRules handRules = new HandRules(activity);
                        handRules.checkHandCards(Constant.gameMethod.checkEndAction(), player.getIndexPosition(), false);
                    }
                }
            } else if (sayNoValue != null && sayNoValue.equals("NO")) {

                // In the NO branch the responder's sign goes back to true before any action is
                // resolved.
                if (p != null) {
                    Constant.gameMethod.setBtnSign(p.getIndexPosition(), true, null);
                }

                log.debug("processSayNoResponse no");
                // The sly-deal, forced-deal and deal-breaker checks below are independent if/else
                // pairs, so all three run. For example, with only a sly deal stored, the sly deal
                // is processed and then removeOtherPropertyForForcedDeal and
                // removeOtherPropertyForDealBreaker both run.
                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_CARD) != null) {
                    log.debug("ACTION_SLY_DEAL_CARD");

                    // Both values stay -1 when their keys are absent. A key of -1 selects the
                    // cleanup path.
                    int selectedPlayer = -1;
                    int selectedPropCardKey = -1;
                    if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER) != null) {
                        selectedPlayer = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER);
                    }
                    if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_PROP_CARD_KEY) != null) {
                        selectedPropCardKey = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_PROP_CARD_KEY);
                    }

                    log.debug("processSayNoResponse selectedPlayer " + selectedPlayer + " selectedPropCardKey " + selectedPropCardKey);

                    SlyDealRules slyDealRules = new SlyDealRules(activity);

                    if (selectedPropCardKey > -1) {
                        log.debug("processSlyDealActionCard");
                        // The player found by point view for selectedPlayer is the source, and the
                        // local address is the receiver.
                        slyDealRules.processSlyDealActionCard(selectedPropCardKey, 0, PlayerService.findActivePlayerByPointView(selectedPlayer).get_address(),
                                Constant.gameMethod.getLocalAddress(), false, false);
                    } else {
                        log.debug("processSlyDealActionCard else");
                        // With no property key selected, the sly-deal map is cleared, and the turn
                        // check follows the same pattern as the YES branch.
                        slyDealRules.clearMapSlyDeal();

                        if (Constant.monopolyTableScreen.isYourTurn()) {
                            Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getAlertDialog());
                            Player player = PlayerService.findPlayer(Constant.gameMethod.getLocalAddress());
                            if (player != null) {
                                HandRules handRules = new HandRules(activity);
                                handRules.checkHandCards(Constant.gameMethod.checkEndAction(), player.getIndexPosition(), false);
                            }
                        }
                    }
                } else if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_CARD) == null) {
                    log.debug("ACTION_SLY_DEAL_CARD null");
                    PropertyRules propertyRules = new PropertyRules(activity);
                    propertyRules.removeOtherPropertyForSlyDeal();
                }

                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_CARD) != null) {
                    log.debug("ACTION_FORCED_DEAL_CARD");

                    // Each forced-deal value defaults to -1. The swap runs only when both card
                    // keys are present.
                    int cardKeyFrom = -1;
                    if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_CARD_KEY) != null) {
                        cardKeyFrom = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_CARD_KEY);
                    }
                        int cardKeyTo = -1;
                        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_CARD_KEY) != null) {
                            cardKeyTo = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_CARD_KEY);
                        }
                        int fromPlayerView = -1;
                        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_PLAYER) != null) {
                            fromPlayerView = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_PLAYER);
                        }
                        int toPlayerView = -1;
                        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER) != null) {
                            toPlayerView = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER);
                        }

                        if (cardKeyFrom > -1 && cardKeyTo > -1) {
                            log.debug("processForcedDealActionCard");
                            ForcedDealRules forcedDealRules = new ForcedDealRules(activity);
                            // Each point-view index is resolved to an active player, and that
                            // player's address is passed. The final false is the same flag
                            // ignoreJustSayNo passes.
                            forcedDealRules.processForcedDealActionCard(cardKeyFrom, cardKeyTo,
                                    PlayerService.findActivePlayerByPointView(fromPlayerView).get_address(),
                                    PlayerService.findActivePlayerByPointView(toPlayerView).get_address(), false);
                        } else {
                            log.debug("processForcedDealActionCard else");
                            ForcedDealRules forcedDealRules = new ForcedDealRules(activity);
                            // If either card key is missing, the forced-deal map is cleared and
                            // the local-turn re-check runs as in the other branches.
                            forcedDealRules.clearMapForcedDeal();

                            if (Constant.monopolyTableScreen.isYourTurn()) {
                                Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getAlertDialog());
                                Player player = PlayerService.findPlayer(Constant.gameMethod.getLocalAddress());
                                if (player != null) {
                                    HandRules handRules = new HandRules(activity);
                                    handRules.checkHandCards(Constant.gameMethod.checkEndAction(), player.getIndexPosition(), false);
                                }
                            }
                        }
                } else if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_CARD) == null) {
                    log.debug("ACTION_FORCED_DEAL_CARD null");
                    ForcedDealRules forcedDealRules = new ForcedDealRules(activity);
                    // When no forced deal card is stored, this cleanup runs.
                    forcedDealRules.removeOtherPropertyForForcedDeal();
                }

                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_CARD) != null) {

                    log.debug("ACTION_DEAL_BREAKER_CARD");
                    // A stored deal breaker is carried out by starting the ASYNC_FULL_PROP
                    // background task, not by a direct call.
                    AsyncTaskRunner runner = new AsyncTaskRunner(activity);
                    runner.execute(String.valueOf(Constant.ASYNC_FULL_PROP));

                } else if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_CARD) == null) {
                    log.debug("ACTION_DEAL_BREAKER_CARD null");
                    PropertyRules propertyRules = new PropertyRules(activity);
                    // When no deal breaker card is stored, the property removal for deal breaker
                    // runs.
                    propertyRules.removeOtherPropertyForDealBreaker();
                }
            }

            // The cleanup of both card key lists runs for "YES", "NO", null and any other value.
            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_CARD_TO1) != null) {
                Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_CARD_TO1);
            }
            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_CARD_TO2) != null) {
                Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_CARD_TO2);
            }
        }
    }
}
