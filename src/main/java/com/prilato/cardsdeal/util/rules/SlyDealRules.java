/*
 * Runs the sly-deal action card through a shared choose-option map on
 * Constant.monopolyTableScreen, where each step stores or reads entries keyed by the
 * ACTION_SLY_DEAL_* constants. recallSelectionForSlyDeal finds opponents with non-full property
 * positions and opens a player or property dialog. processSlyDeal() turns the chosen position into
 * card keys and asks for confirmation or a card index, and processSlyDealIndex then hands the card
 * to an AsyncTaskRunner. autoSelectionForSlyDeal fills the same choices at random and calls
 * processSlyDealActionCard directly, which updates both players' properties and starts the
 * follow-up task. processSlyDeal(JSONArray) handles an incoming sync message and, when the local
 * player is the target, offers a Just Say No window. clearMapSlyDeal removes the sly-deal entries
 * and is called when a path finishes or has nothing to act on.
 */
package com.prilato.cardsdeal.util.rules;

import android.media.MediaPlayer;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;

import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.util.AsyncTaskRunner;
import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.bean.PlayerCardBean;
import com.prilato.cardsdeal.util.service.PlayerCardService;
import com.prilato.cardsdeal.util.service.PlayerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlyDealRules {

    private static Logger log = LoggerFactory.getLogger(SlyDealRules.class);

    /**
     * Activity whose application context serves as the lock in processSlyDeal(JSONArray) and as
     * the audio context in processSlyDealActionCard; it is also passed to every rules object and
     * AsyncTaskRunner created here.
     */
    private AppCompatActivity activity;

    public SlyDealRules(AppCompatActivity activity) {

        this.activity = activity;
    }

    /**
     * Removes the six sly-deal entries (card, map, selected player, selected property, property
     * card key, own player) from the shared choose-option map, leaving ACTION_EVENT and all other
     * keys untouched. Each removal is guarded by a null check, so calling it when nothing is
     * stored removes nothing.
     */
    public void clearMapSlyDeal() {
        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_CARD) != null) {
            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_SLY_DEAL_CARD);
        }
        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_MAP) != null) {
            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_SLY_DEAL_MAP);
        }
        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER) != null) {
            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER);
        }
        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PROP) != null) {
            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_SLY_DEAL_SELECTED_PROP);
        }
        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_PROP_CARD_KEY) != null) {
            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_SLY_DEAL_PROP_CARD_KEY);
        }
        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_OWN_PLAYER) != null) {
            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_SLY_DEAL_OWN_PLAYER);
        }
    }

    /**
     * Applies a sly-deal sync message received as a JSON array and returns false if parsing failed
     * or either player could not be found. Each element may carry sync_who (the thief's address),
     * sync_who_pay (the target's address) and sync_key (the card key); a later element overrides
     * an earlier one for the same field.
     */
    public boolean processSlyDeal(JSONArray jsonArray) {
        // Locks on the application context, so two calls of this method on different threads
        // cannot interleave their writes to the shared choose-option map.
        synchronized (activity.getApplicationContext()){
            boolean isValid = true;
            log.debug("processSlyDeal");
            String fromWhoAddress = null;
            String toWhoAddress = null;
            // cardKey stays 0 when no element has sync_key, and that 0 is then stored as the
            // property card key.
            int cardKey = 0;
            int i = 0;
            try {
                for (i = 0; i < jsonArray.length(); i++) {
                    JSONObject jobj = jsonArray.getJSONObject(i);
                    if (jobj.has("sync_who")) {
                        fromWhoAddress = Constant.gameMethod.handleUpdateAddress(jobj);
                    }
                    if (jobj.has("sync_who_pay")) {
                        // A PaymentRules object is created for each element that names a payer, to
                        // decode the target's address from it.
                        PaymentRules paymentRules = new PaymentRules(activity);
                        toWhoAddress = paymentRules.handleActionWhoPay(jobj);
                    }
                    if (jobj.has("sync_key")) {
                        cardKey = Constant.gameMethod.handleCardKey(jobj);
                    }
                }
            } catch (JSONException e) {
                // On a parse error the loop stops, but the values read so far are still stored
                // below, so a partial message can leave null addresses or a zero key in the map.
                e.printStackTrace();
                isValid = false;
            }
            // The three values are stored before the players are looked up, so they stay in the
            // map even when the method later returns false.
            Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_SLY_DEAL_OWN_PLAYER, fromWhoAddress);
            Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER, toWhoAddress);
            Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_SLY_DEAL_PROP_CARD_KEY, cardKey);

            // ACTION_EVENT marks a pending sly deal; the immediate-steal path below removes it
            // again.
            Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_EVENT, Constant.CONDITION_CODE_SLY_DEAL);

            Player toPlayer = PlayerService.findPlayer(toWhoAddress);
            Player fromPlayer = PlayerService.findPlayer(fromWhoAddress);
            // Both addresses must resolve to players; a null address or unknown player leads to
            // the else branch and a false result, with no message shown.
            if (fromPlayer != null && toPlayer != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(fromPlayer.get_name()).append(" going to steal ");
                // The wording switches on whether the local device is the target, e.g. "<thief>
                // going to steal your property." versus "<thief> going to steal <target>'s
                // property."
                if (toWhoAddress != null && toWhoAddress.equals(Constant.gameMethod.getLocalAddress())) {
                    sb.append("your");
                } else {
                    sb.append(toPlayer.get_name()).append("'s");
                }
                sb.append(" property.");
                String msg = sb.toString();
                sb.delete(0, sb.length());
                // The message is shown on the target's seat button, chosen by the target's index
                // position.
                Constant.gameMethod.setBtnSign(toPlayer.getIndexPosition(), false, msg);

                // The local player is the victim: offer a "Just Say No" before giving up the card
                if (toWhoAddress != null && toWhoAddress.equals(Constant.gameMethod.getLocalAddress())) {
                    log.debug("toWhoAddress " + toWhoAddress);
                    // The card is looked up by the key from the message; if no card matches,
                    // nothing further happens and the method still returns true.
                    PlayerCardBean existPcb = PlayerCardService.findPlayerCardByKey(cardKey);
                    if (existPcb != null) {
                        // The thief's address is set on the stored bean before cloning, so the
                        // clone handed to the Just Say No window carries it too.
                        existPcb.setPayFromPlayerAddress(fromWhoAddress);

                        List<PlayerCardBean> beanList1 = new ArrayList<>();
                        beanList1.add((PlayerCardBean) existPcb.clone());

                        JustSayNoRules justSayNoRules = new JustSayNoRules(activity);
                        // When this returns true a Just Say No window exists, and this method does
                        // nothing more, leaving the pending entries in the map.
                        boolean isJustSayNoWindowExist = justSayNoRules.justSayNoActionCard(msg, toPlayer.getIndexPosition(), Constant.PLAYER_CARD_TYPE_HAND, beanList1, null);
                        if (!isJustSayNoWindowExist) {
                            sb = new StringBuilder().append(fromPlayer.get_name()).append(" has stolen your property");
                            String title = sb.toString();
                            sb.delete(0, sb.length());

                            // Without a Just Say No window the steal goes through at once,
                            // starting with a toast that shows the lost card to the local player.
                            Constant.gameMethod.customToast(beanList1, null, null, title, true);
                            int positionFromAddress = toPlayer.getIndexPosition();

                            PropertyRules propertyRules = new PropertyRules(activity);
                            // Applies refreshMovedPropByKey to a fresh clone of the card at the
                            // target's (local player's) index position.
                            propertyRules.refreshMovedPropByKey(positionFromAddress, (PlayerCardBean) existPcb.clone());

                            // The pending entries are cleared and ACTION_SAY_NO_VALUE is set to
                            // "NO" before the runner starts, so that value is already in the map
                            // when the ASYNC_SAY_NO_RESPONSE task begins.
                            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_SLY_DEAL_OWN_PLAYER);
                            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER);
                            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_SLY_DEAL_PROP_CARD_KEY);
                            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_EVENT);
                            Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_SAY_NO_VALUE, "NO");
                            AsyncTaskRunner runner = new AsyncTaskRunner(activity);
                            runner.execute(String.valueOf(Constant.ASYNC_SAY_NO_RESPONSE));
                        }
                    }
                }
            } else {
                isValid = false;
            }
            return isValid;
        }
    }

    /**
     * Completes a sly deal without user input by picking a target seat, a property position and a
     * card key, then calling processSlyDealActionCard with isIdle true. It does nothing unless a
     * card is stored under ACTION_SLY_DEAL_CARD.
     */
    public void autoSelectionForSlyDeal() {

        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_CARD) != null) {
            log.info("<<<*** AUTO ACTION_SLY_DEAL_CARD ***>>>");
            // Opponents are every active player except the local address; only those with at least
            // one non-full property position are kept, keyed by seat view position in a
            // SparseArray.
            int[] otherPlayers = Constant.gameMethod.getActivePlayersExceptPlayerAddress(Constant.gameMethod.getLocalAddress());
            log.info("<<<*** otherPlayers ***>>>: " + Arrays.toString(otherPlayers));
            List<Integer> otherPlayersList = Constant.intArrayAsList(otherPlayers);
            SparseArray<List<Integer>> playerPropPositionMap = new SparseArray<>();

            for (Integer integer : otherPlayersList) {
                int playerPosi = integer;
                Player player = PlayerService.findActivePlayerByPointView(playerPosi);
                if (player != null) {
                    List<Integer> propPositionSelected = PlayerCardService.findNotFullPropertyPosition(player.getIndexPosition());
                    if (propPositionSelected != null && propPositionSelected.size() > 0) {
                        playerPropPositionMap.put(playerPosi, propPositionSelected);
                    }
                }
            }

            log.info("playerPropPositionMap.size(): " + playerPropPositionMap.size());
            // With no eligible opponent the sly-deal entries are cleared and, on the local turn,
            // either the timer is cancelled when getWhoWin is above 0 or the idle check and hand
            // check run.
            if (playerPropPositionMap.size() < 1) {
                SlyDealRules slyDealRules = new SlyDealRules(activity);
                slyDealRules.clearMapSlyDeal();

                if (Constant.monopolyTableScreen.isYourTurn()) {
                    if (Constant.monopolyTableScreen.getWhoWin() > 0) {
                        Constant.gameMethod.cancelTimer();
                    } else {
                        Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getAlertDialog());
                        HandRules handRules = new HandRules(activity);
                        handRules.checkHandCards(Constant.gameMethod.checkEndAction(), 1, false);
                    }
                }
            } else {
                int toPlayerView;
                int toCardKey;
                List<Integer> list = new ArrayList<>();
                for (int i = 0; i < playerPropPositionMap.size(); i++) {
                    list.add(playerPropPositionMap.keyAt(i));
                }

                // Eligible seats are shuffled so array[0] is a random target; array has at least
                // one entry here because the map is not empty.
                int[] array = Constant.ShuffleArray( Constant.convertIntegers(list) );

                // Reuse earlier selections where still valid, otherwise pick at random
                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER) != null) {
                    boolean isValid = true;

                    if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER) != null) {
                        // The stored selection is cast straight to int, so the entry must hold an
                        // Integer seat view position.
                        toPlayerView = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER);
                        Player p = PlayerService.findActivePlayerByPointView(toPlayerView);
                        if (p == null || p.getPlayActive() == 0) {
                            toPlayerView = array[0];
                            isValid = false;
                        }
                    } else {
                        toPlayerView = array[0];
                    }

                    int propPositionOther;
                    if (isValid && Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PROP) != null) {
                        propPositionOther = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PROP);
                    } else {
                        // Picks a random non-full property position of the chosen target from the
                        // eligibility map built above.
                        int[] array2 = Constant.ShuffleArray( Constant.convertIntegers(playerPropPositionMap.get(toPlayerView)) );
                        propPositionOther = array2[0];
                    }

                    if (isValid && Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_PROP_CARD_KEY) != null) {
                        toCardKey = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_PROP_CARD_KEY);

                    } else {
                        // Gathers the card keys in that property position by draining the returned
                        // list from the front.
                        Player oPlayer = PlayerService.findActivePlayerByPointView(toPlayerView);
                        List<PlayerCardBean> listP = null;
                        List<Integer> opropKeys = null;

                        if (oPlayer != null) {
                            listP = PlayerCardService.findPropertyByPropertyPosition(oPlayer.getIndexPosition(), propPositionOther);
                        }
                        if (listP != null && listP.size() > 0) {
                            opropKeys = new ArrayList<>();

                            while (!listP.isEmpty()) {
                                opropKeys.add(listP.remove(0).getCardKey());
                            }
                        }

                        // One of those keys is taken at random as the card to steal.
                        int[] array3 = Constant.ShuffleArray( Constant.convertIntegers(opropKeys) );
                        toCardKey = array3[0];
                    }

                } else {
                    // With no stored player choice everything comes from shuffles, e.g. eligible
                    // seats {2, 3} may give target 3, then one of seat 3's non-full positions,
                    // then one card key in that position.
                    toPlayerView = array[0];
                    int[] array2 = Constant.ShuffleArray( Constant.convertIntegers(playerPropPositionMap.get(toPlayerView)) );

                    int propPositionOther = array2[0];

                    Player oPlayer = PlayerService.findActivePlayerByPointView(toPlayerView);
                    List<PlayerCardBean> listP = null;
                    List<Integer> opropKeys = null;

                    if (oPlayer != null) {
                        listP = PlayerCardService.findPropertyByPropertyPosition(oPlayer.getIndexPosition(), propPositionOther);
                    }
                    if (listP != null && listP.size() > 0) {
                        opropKeys = new ArrayList<>();

                        while (!listP.isEmpty()) {
                            opropKeys.add(listP.remove(0).getCardKey());
                        }
                    }

                    int[] array3 = Constant.ShuffleArray( Constant.convertIntegers(opropKeys) );
                    toCardKey = array3[0];
                }

                // The deal goes ahead only with a seat view above 0 and a card key above 0. The
                // card moves from the target's address to the local address, with cardKeyTo 0 and
                // isForcedDeal false since nothing is given back.
                if (toPlayerView > 0 && toCardKey > 0) {
                    processSlyDealActionCard(toCardKey, 0,
                            PlayerService.findActivePlayerByPointView(toPlayerView).get_address(),
                            Constant.gameMethod.getLocalAddress(), true, false);
                } else {
                    ForcedDealRules forcedDealRules = new ForcedDealRules(activity);
                    forcedDealRules.clearMapForcedDeal();

                    // When no valid pick exists, the same end-of-turn handling as the empty case
                    // runs on the local turn.
                    if (Constant.monopolyTableScreen.isYourTurn()) {
                        if (Constant.monopolyTableScreen.getWhoWin() > 0) {
                            Constant.gameMethod.cancelTimer();
                        } else {
                            Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getAlertDialog());
                            HandRules handRules = new HandRules(activity);
                            handRules.checkHandCards(Constant.gameMethod.checkEndAction(), 1, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the stored sly-deal card for the card key the player chose: the local address becomes
     * the pay-to side and the selected seat's address the pay-from side, then the turn timer is
     * cancelled and an ASYNC_SLY_DEAL task gets the card as Gson JSON plus the chosen key.
     * ACTION_SLY_DEAL_CARD and ACTION_SLY_DEAL_SELECTED_PLAYER must both be set before calling.
     */
    public void processSlyDealIndex(int cardKey) {
        PlayerCardBean slyDealCard = (PlayerCardBean) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_CARD);
        // The stored bean itself is modified, so the addresses remain on the map entry after this
        // call.
        slyDealCard.setPayToPlayerAddress(Constant.gameMethod.getLocalAddress());

        Player player = PlayerService.findActivePlayerByPointView((int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER));
        if (player != null) {
            slyDealCard.setPayFromPlayerAddress(player.get_address());

            Constant.gameMethod.cancelTimer();

            AsyncTaskRunner runner = new AsyncTaskRunner(activity);
            runner.execute(String.valueOf(Constant.ASYNC_SLY_DEAL), Constant.monopolyTableScreen.getGson().toJson(slyDealCard), String.valueOf(cardKey));
        } else {
            // If the selected seat no longer holds an active player only an error is logged; the
            // pay-to address has already been set by then.
            log.error("player is null");
        }
    }

    /**
     * Starts or restarts the interactive choice for a stored sly-deal card. Earlier player and
     * card-key choices are dropped, eligible opponents are collected as in
     * autoSelectionForSlyDeal, and a dialog is opened for the next choice.
     */
    public void recallSelectionForSlyDeal() {
        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_CARD) != null) {
            log.info("<<<*** ACTION_SLY_DEAL_CARD ***>>>");
            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER) != null) {
                Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER);
            }
            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_PROP_CARD_KEY) != null) {
                Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_SLY_DEAL_PROP_CARD_KEY);
            }
            PlayerCardBean slyDealCard = (PlayerCardBean) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_CARD);

            int[] otherPlayers = Constant.gameMethod.getActivePlayersExceptPlayerAddress(Constant.gameMethod.getLocalAddress());
            log.info("<<<*** otherPlayers ***>>>: " + Arrays.toString(otherPlayers));
            List<Integer> otherPlayersList = Constant.intArrayAsList(otherPlayers);
            SparseArray<List<Integer>> playerPropPositionMap = new SparseArray<>();

            for (Integer integer : otherPlayersList) {
                int playerPosi = integer;
                Player player = PlayerService.findActivePlayerByPointView(playerPosi);
                if (player != null) {
                    List<Integer> propPositionSelected = PlayerCardService.findNotFullPropertyPosition(player.getIndexPosition());
                    if (propPositionSelected != null && propPositionSelected.size() > 0) {
                        playerPropPositionMap.put(playerPosi, propPositionSelected);
                    }
                }
            }

            log.info("playerPropPositionMap.size(): " + playerPropPositionMap.size());
            if (playerPropPositionMap.size() > 0) {
                // The eligibility map is stored under ACTION_SLY_DEAL_MAP before any dialog opens.
                Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_SLY_DEAL_MAP, playerPropPositionMap);

                // With exactly one eligible opponent the player dialog is skipped: that seat is
                // stored as the selected player and the property-position dialog opens directly
                // for it.
                if (playerPropPositionMap.size() == 1) {
                    for (int i = 0; i < playerPropPositionMap.size(); i++) {
                        Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER, playerPropPositionMap.keyAt(i));
                    }

                    // Reads back the seat just stored, so index equals keyAt(0).
                    int index = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER);
                    List<Integer> propPosSelected = playerPropPositionMap.get(index);
                    if (propPosSelected != null && propPosSelected.size() > 0) {
                        Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_PROP_SLY_DEAL, propPosSelected, (PlayerCardBean) slyDealCard.clone(), null, false);
                    }
                } else if (playerPropPositionMap.size() > 1) {
                    List<Integer> list = new ArrayList<>();
                    for (int i = 0; i < playerPropPositionMap.size(); i++) {
                        list.add(playerPropPositionMap.keyAt(i));
                    }
                    log.info("otherPlayersList: " + list.size());
                    Constant.monopolyTableScreen.setConfirmationCode(Constant.ACTION_CONF_SLY_DEAL);

                    Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_PLAYER_SLY_DEAL, list, (PlayerCardBean) slyDealCard.clone(), null, false);
                }
                // Runs in both dialog cases; the in-progress preference is set to false after the
                // dialog call.
                Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getAlertDialog());
                Constant.gameMethod.setPrefInProgress(false);

            } else {
                // With no eligible opponent all sly-deal entries are cleared, including the card
                // itself, and a warning alert is shown instead of any choice dialog.
                SlyDealRules slyDealRules = new SlyDealRules(activity);
                slyDealRules.clearMapSlyDeal();

                Constant.monopolyTableScreen.setDialogTitle("Warning");
                Constant.monopolyTableScreen.setDialogMessage("This action card can not be used there is no non-full set of property available in other players!");
                Constant.gameMethod.onCreateDialog(activity, Constant.DIALOG_ALERT, null);
            }
        }
    }

    /**
     * Turns the chosen opponent and property position into the card keys held there. A single key
     * is stored as ACTION_SLY_DEAL_PROP_CARD_KEY and a deal confirmation opens; several keys open
     * a dialog to pick one. ACTION_SLY_DEAL_CARD, ACTION_SLY_DEAL_SELECTED_PROP and
     * ACTION_SLY_DEAL_SELECTED_PLAYER must all be set, since unboxing a null entry to int throws.
     */
    public void processSlyDeal() {
        PlayerCardBean pCard = (PlayerCardBean) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_CARD);
        int propPosition = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PROP);

        int playerPosition = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER);
        Player player = PlayerService.findActivePlayerByPointView(playerPosition);
        if (player != null) {
            log.info("propPosition: " + propPosition + " playerPosition: " + playerPosition);
            log.info("IndexPosition: " + player.getIndexPosition());
            List<PlayerCardBean> list = PlayerCardService.findPropertyByPropertyPosition(player.getIndexPosition(), propPosition);
            List<Integer> propKeys = null;
            if (list != null && list.size() > 0) {
                propKeys = new ArrayList<>();

                while (!list.isEmpty()) {
                    propKeys.add(list.remove(0).getCardKey());
                }
            }
            // An empty position, like an inactive player, opens no dialog.
            if(propKeys != null && propKeys.size() > 0) {
                // For example, a position with keys [12] stores 12 and asks for confirmation,
                // while [12, 15] lets the player choose between the two.
                if (propKeys.size() == 1) {
                    Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_SLY_DEAL_PROP_CARD_KEY, propKeys.get(0));

                    Constant.monopolyTableScreen.setConfirmationCode(Constant.ACTION_CONF_SLY_DEAL);
                    Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_DEAL_CONFIRMATION, null, (PlayerCardBean) pCard.clone(), null, false);

                } else {
                    Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_PROP_INDEX_SLY_DEAL, propKeys, (PlayerCardBean) pCard.clone(), null, false);
                }
            }
        }
    }

    /**
     * Applies refreshMovedPropByKey to cardKeyFrom at the giving player's position, then starts
     * the task that places the card for toPlayerAddress; in a forced deal cardKeyTo is also
     * applied at the receiver's position. For the three checked type and type-key combinations a
     * property position is needed: with isIdle false a dialog asks for it, with isIdle true the
     * first position found is used. All other cards go straight to ASYNC_PROP_CARD, and the
     * sly-deal entries (plus forced-deal entries in a forced deal) are cleared last.
     */
    void processSlyDealActionCard(int cardKeyFrom, int cardKeyTo,
                                          String fromPlayerAddress, String toPlayerAddress,
                                          boolean isIdle, boolean isForcedDeal) {
        log.info("processSlyDealActionCard");
        // A click sound plays; Constant.bgMusic is replaced with a new MediaPlayer on each call.
        Constant.bgMusic = MediaPlayer.create(activity.getApplicationContext(), R.raw.slide_click);
        Constant.bgMusic.start();

        // cardKeyFrom must match a stored card, since every branch below dereferences existPcb.
        PlayerCardBean existPcb = PlayerCardService.findPlayerCardByKey(cardKeyFrom);
        Player playerTo = PlayerService.findPlayer(toPlayerAddress);
        Player playerFrom = PlayerService.findPlayer(fromPlayerAddress);

        PropertyRules propertyRules = new PropertyRules(activity);

        // The giver's side is updated only when that address resolves to a player.
        if (playerFrom != null) {
            log.info("playerFrom cardKeyFrom " + cardKeyFrom + " playerFrom.get_name() " + playerFrom.get_name() + " fromPlayerAddress " + fromPlayerAddress);
            propertyRules.refreshMovedPropByKey(playerFrom.getIndexPosition(), (PlayerCardBean) existPcb.clone());
        }

        // Only a forced deal has a second card; cardKeyTo is otherwise ignored, and the sly-deal
        // callers here pass 0.
        if (isForcedDeal) {
            PlayerCardBean cardBean = PlayerCardService.findPlayerCardByKey(cardKeyTo);

            log.info("cardKeyTo " + cardKeyTo + " toPlayerAddress " + toPlayerAddress);
            if (playerTo != null) {
                propertyRules.refreshMovedPropByKey(playerTo.getIndexPosition(), (PlayerCardBean) cardBean.clone());
            }
        }

        // Interactive path: for the three checked combinations the receiver picks a position in a
        // dialog when one is available, otherwise the card goes to ASYNC_PROP_CARD with the
        // receiver's address.
        if (!isIdle) {
            // A property wildcard with type key 8 is offered the receiver's non-full property
            // positions.
            if (existPcb.getCardType() == Constant.CARD_TYPE_PROPERTY_WILDCARD && existPcb.getCardTypeKey() == 8) {
                existPcb.setPayFromPlayerAddress(fromPlayerAddress);
                existPcb.setPayToPlayerAddress(toPlayerAddress);
                List<Integer> listPropPosition = null;
                if (playerTo != null) {
                    listPropPosition = PlayerCardService.findNotFullPropertyPosition(playerTo.getIndexPosition());
                }

                if (listPropPosition != null && listPropPosition.size() > 0) {
                    Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_MULTI_WILDCARD, listPropPosition, (PlayerCardBean) existPcb.clone(), null, false);

                } else {
                    AsyncTaskRunner runner = new AsyncTaskRunner(activity);
                    runner.execute(String.valueOf(Constant.ASYNC_PROP_CARD), Constant.monopolyTableScreen.getGson().toJson(existPcb), toPlayerAddress, String.valueOf(false));
                }

            } else if (existPcb.getCardType() == Constant.CARD_TYPE_ACTION && existPcb.getCardTypeKey() == 6) {
                existPcb.setPayFromPlayerAddress(fromPlayerAddress);
                existPcb.setPayToPlayerAddress(toPlayerAddress);
                List<Integer> listPropPosition = null;
                if (playerTo != null) {
                    listPropPosition = PlayerCardService.findFullPropertyPositionWithoutHouse(playerTo.getIndexPosition());
                }
                if (listPropPosition != null && listPropPosition.size() > 0) {
                    Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_HOUSE_OR_HOTEL, listPropPosition, (PlayerCardBean) existPcb.clone(), null, false);

                } else {
                    AsyncTaskRunner runner = new AsyncTaskRunner(activity);
                    runner.execute(String.valueOf(Constant.ASYNC_PROP_CARD), Constant.monopolyTableScreen.getGson().toJson(existPcb), toPlayerAddress, String.valueOf(false));
                }

            } else if (existPcb.getCardType() == Constant.CARD_TYPE_ACTION && existPcb.getCardTypeKey() == 9) {
                existPcb.setPayFromPlayerAddress(fromPlayerAddress);
                existPcb.setPayToPlayerAddress(toPlayerAddress);
                List<Integer> listPropPosition = null;
                if (playerTo != null) {
                    listPropPosition = PlayerCardService.findFullPropertyPositionWithoutHotel(playerTo.getIndexPosition());
                }
                if (listPropPosition != null && listPropPosition.size() > 0) {
                    Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_HOUSE_OR_HOTEL, listPropPosition, (PlayerCardBean) existPcb.clone(), null, false);

                } else {
                    AsyncTaskRunner runner = new AsyncTaskRunner(activity);
                    runner.execute(String.valueOf(Constant.ASYNC_PROP_CARD), Constant.monopolyTableScreen.getGson().toJson(existPcb), toPlayerAddress, String.valueOf(false));
                }

            } else {
                // On the local turn a property wildcard is flagged with ACTION_WILDPROP when the
                // stored ACTION_PLAY_CARD array holds 0 in its second element.
                if (Constant.monopolyTableScreen.isYourTurn()) {
                    if (existPcb.getCardType() == Constant.CARD_TYPE_PROPERTY_WILDCARD
                            && Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_PLAY_CARD) != null
                            && Integer.parseInt(((String[]) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_PLAY_CARD))[1]) == 0) {
                        Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_WILDPROP, Constant.ACTION_WILDPROP);
                    }
                }
                AsyncTaskRunner runner = new AsyncTaskRunner(activity);
                runner.execute(String.valueOf(Constant.ASYNC_PROP_CARD), Constant.monopolyTableScreen.getGson().toJson(existPcb), toPlayerAddress, String.valueOf(false));
            }

        } else {
            // Idle: place the stolen card automatically into the first matching property position
            log.info("processSlyDealActionCard idle: " + Constant.monopolyTableScreen.getGson().toJson(existPcb));
            // Mirrors the checks above but never opens a dialog: a non-empty position list sends
            // ASYNC_MULTI_CARD with the receiver's index, the card JSON and the first listed
            // position.
            if (existPcb.getCardType() == Constant.CARD_TYPE_PROPERTY_WILDCARD && existPcb.getCardTypeKey() == 8) {
                existPcb.setPayFromPlayerAddress(fromPlayerAddress);
                existPcb.setPayToPlayerAddress(toPlayerAddress);
                List<Integer> listPropPosition = null;
                if (playerTo != null) {
                    listPropPosition = PlayerCardService.findNotFullPropertyPosition(playerTo.getIndexPosition());
                }
                if (listPropPosition != null && listPropPosition.size() > 0) {
                    AsyncTaskRunner runner = new AsyncTaskRunner(activity);
                    // For example, non-full positions [4, 7] place the card at position 4.
                    runner.execute(String.valueOf(Constant.ASYNC_MULTI_CARD), String.valueOf(
                            playerTo.getIndexPosition()), Constant.monopolyTableScreen.getGson().toJson(existPcb), String.valueOf(listPropPosition.get(0)), String.valueOf(false));

                } else {
                    AsyncTaskRunner runner = new AsyncTaskRunner(activity);
                    runner.execute(String.valueOf(Constant.ASYNC_PROP_CARD), Constant.monopolyTableScreen.getGson().toJson(existPcb), toPlayerAddress, String.valueOf(false));
                }

            } else if (existPcb.getCardType() == Constant.CARD_TYPE_ACTION && existPcb.getCardTypeKey() == 6) {
                existPcb.setPayFromPlayerAddress(fromPlayerAddress);
                existPcb.setPayToPlayerAddress(toPlayerAddress);
                List<Integer> listPropPosition = null;
                if (playerTo != null) {
                    listPropPosition = PlayerCardService.findFullPropertyPositionWithoutHouse(playerTo.getIndexPosition());
                }
                if (listPropPosition != null && listPropPosition.size() > 0) {
                    AsyncTaskRunner runner = new AsyncTaskRunner(activity);
                    runner.execute(String.valueOf(Constant.ASYNC_MULTI_CARD), String.valueOf(
                            playerTo.getIndexPosition()), Constant.monopolyTableScreen.getGson().toJson(existPcb), String.valueOf(listPropPosition.get(0)), String.valueOf(false));

                } else {
                    AsyncTaskRunner runner = new AsyncTaskRunner(activity);
                    runner.execute(String.valueOf(Constant.ASYNC_PROP_CARD), Constant.monopolyTableScreen.getGson().toJson(existPcb), toPlayerAddress, String.valueOf(false));
                }

            } else if (existPcb.getCardType() == Constant.CARD_TYPE_ACTION && existPcb.getCardTypeKey() == 9) {
                existPcb.setPayFromPlayerAddress(fromPlayerAddress);
                existPcb.setPayToPlayerAddress(toPlayerAddress);
                List<Integer> listPropPosition = null;
                if (playerTo != null) {
                    listPropPosition = PlayerCardService.findFullPropertyPositionWithoutHotel(playerTo.getIndexPosition());
                }
                if (listPropPosition != null && listPropPosition.size() > 0) {
                    AsyncTaskRunner runner = new AsyncTaskRunner(activity);
                    runner.execute(String.valueOf(Constant.ASYNC_MULTI_CARD), String.valueOf(
                            playerTo.getIndexPosition()), Constant.monopolyTableScreen.getGson().toJson(existPcb), String.valueOf(listPropPosition.get(0)), String.valueOf(false));

                } else {
                    AsyncTaskRunner runner = new AsyncTaskRunner(activity);
                    runner.execute(String.valueOf(Constant.ASYNC_PROP_CARD), Constant.monopolyTableScreen.getGson().toJson(existPcb), toPlayerAddress, String.valueOf(false));
                }

            } else {
                AsyncTaskRunner runner = new AsyncTaskRunner(activity);
                runner.execute(String.valueOf(Constant.ASYNC_PROP_CARD), Constant.monopolyTableScreen.getGson().toJson(existPcb), toPlayerAddress, String.valueOf(false));
            }
        }
        // Clearing runs after the task is started on both paths and also removes
        // ACTION_SLY_DEAL_CARD.
        SlyDealRules slyDealRules = new SlyDealRules(activity);
        slyDealRules.clearMapSlyDeal();

        // Forced-deal entries are cleared only when this call was a forced deal.
        if (isForcedDeal) {
            ForcedDealRules forcedDealRules = new ForcedDealRules(activity);
            forcedDealRules.clearMapForcedDeal();
        }
    }
}
