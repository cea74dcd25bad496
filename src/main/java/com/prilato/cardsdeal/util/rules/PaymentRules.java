/*
 * Runs the payment exchange of a card game. handlePayment takes a charge message, stores the
 * ask-payment state in the option map of Constant.monopolyTableScreen and prompts the local player
 * through responsePayment. The player then picks cards by tapping (paymentTouchListener, then
 * tapForPayment, then the processPayment check) or lets autoPaid choose them. updatePayment moves
 * the chosen bank cards and sends the whole selection through AsyncTaskRunner. A received payment
 * goes through processPayment(JSONArray) into a queue; setWhoPaid drains that queue and applies
 * each message with processPaymentFromPlayers and processWhoBeingPaid. Everything is shared
 * through the option map keyed by ACTION_ constants, paymentList and the tampung money list.
 */
package com.prilato.cardsdeal.util.rules;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.util.AsyncTaskRunner;
import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.bean.CardBean;
import com.prilato.cardsdeal.util.bean.PlayerCardBean;
import com.prilato.cardsdeal.util.service.CardService;
import com.prilato.cardsdeal.util.service.PlayerCardService;
import com.prilato.cardsdeal.util.service.PlayerService;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only the activity. Each method builds its BankRules, PropertyRules or HandRules helper
 * fresh and reads or writes game state through Constant, so an instance carries no state of its
 * own between calls.
 */
public class PaymentRules {

    private static Logger log = LoggerFactory.getLogger(PaymentRules.class);
    /**
     * Used as the context for dialogs, sounds, helper rules and async tasks. Its application
     * context is also the lock taken in processPayment(JSONArray).
     */
    private AppCompatActivity activity;

    public PaymentRules(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Removes the player at addressCharge from the players still expected to pay, then drains the
     * incoming payment queue. If nothing is queued, it is the local turn and no payer is left, it
     * clears double rent and resumes the turn through the idle check and HandRules.
     * processPayment(JSONArray) calls it with the queue already filled.
     */
    void setWhoPaid(String addressCharge) {
        // Option 106 holds the point views of the players that still have to pay
        @SuppressWarnings(value = { "unchecked"})
        int[] otherPlayers = null;
        // An absent entry leaves otherPlayers null, and the removal step is skipped. The cast
        // assumes the stored value is an int array.
        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WAITING_PAYMENT) != null) {
            Object obj = Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WAITING_PAYMENT);
            otherPlayers = (int[]) obj;
        }

        if (otherPlayers != null) {
            log.debug("otherPlayers: " + otherPlayers.length);
            // A key of 0 means no match, so this search only works for positive point views. The
            // loop stops at the first active player whose trimmed address equals the trimmed
            // charger address.
            int key = 0;
            for (int pAlias: otherPlayers) {
                Player p = PlayerService.findActivePlayerByPointView(pAlias);
                if (p != null && p.get_address().trim().equals(addressCharge.trim())) {
                    key = pAlias;
                    break;
                }
            }
            if (key > 0) {
                // The entry is removed and stored again only while payers remain, so the entry is
                // absent once the last payer is gone. Example: [2, 3] minus 3 stores [2]; [3]
                // minus 3 stores nothing. The else-if below and the check in processWhoBeingPaid
                // treat an absent entry as everyone having paid.
                otherPlayers = Constant.removeElement(otherPlayers, key);
                log.debug("otherPlayers: " + otherPlayers.length);
                Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_WAITING_PAYMENT);
                if (otherPlayers.length > 0) {
                    log.debug("otherPlayers.length > 0");
                    Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_WAITING_PAYMENT, otherPlayers);

                    // Double rent is only logged here. It is cleared later, when the turn resumes.
                    if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT) != null) {
                        log.debug("DOUBLE_RENT");
                    } else {
                        log.debug("NO_DOUBLE_RENT");
                    }
                }
            }
        }
        log.debug("MonopolyTableScreen.queuePaymentList.size() " + Constant.monopolyTableScreen.getQueuePaymentList().size());

        // Queued messages are handled first in, first out. Before processing, each array is also
        // appended to the ACTION_SWIPE_PROP_PAYMENT list. processWhoBeingPaid takes the array back
        // out of that list and resumes the turn only when the list becomes empty.
        if (Constant.monopolyTableScreen.getQueuePaymentList().size() > 0) {
            List<JSONArray> arrList = null;
            while (!Constant.monopolyTableScreen.getQueuePaymentList().isEmpty()) {
                log.debug("queuePaymentList");

                @SuppressWarnings(value = { "unchecked"}) Object obj;
                // A list already stored in the option map is reused, so arrays from earlier calls
                // that are still pending stay in it. A stored value that is not a List is ignored,
                // and a new list is started.
                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SWIPE_PROP_PAYMENT) != null) {
                    obj = Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SWIPE_PROP_PAYMENT);
                    if (obj instanceof List) {
                        arrList = (List<JSONArray>) obj;
                    }
                }
                if (arrList == null) {
                    arrList = new ArrayList<>();
                }
                // Index 0 is taken each time, which keeps the arrival order.
                JSONArray arr = Constant.monopolyTableScreen.removeQueuePaymentList(0);
                arrList.add(arr);
                Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_SWIPE_PROP_PAYMENT, arrList);

                // This runs synchronously. If the message has no known payer, processWhoBeingPaid
                // is never reached and the array remains in the swipe list.
                processPaymentFromPlayers(arr);

                log.debug("queuePaymentList end");
            }
        } else if (Constant.monopolyTableScreen.isYourTurn() &&
                Constant.monopolyTableScreen.getChooseOption() != null &&
                Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WAITING_PAYMENT) == null) {
            log.debug("otherPlayers.length < 0");

            // Reached only with an empty queue on the local turn after every payer has been
            // removed. Clearing double rent stops the multiplier from carrying into the next
            // charge, because totalOwed and the message builders apply it for as long as the entry
            // is present.
            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT) != null) {
                Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_DOUBLE_RENT);
                log.debug("REMOVE_DOUBLE_RENT");
            }
            //PASS idle time here
            Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getAlertDialog());

            // This is the same turn-resumption sequence that ends processWhoBeingPaid: an idle
            // check on the table alert dialog, then a hand check driven by checkEndAction.
            HandRules handRules = new HandRules(activity);
            handRules.checkHandCards(Constant.gameMethod.checkEndAction(), 1, false);
        }
    }

    /**
     * Reads one payment message, skipping element 0. The objects from index 1 on give the payer
     * (sync_who, through handleUpdateAddress), the paid cards (sync_pay_money) and the payee
     * (sync_pay_to), and a later object overrides an earlier one with the same field. Nothing is
     * applied unless the payer resolves to a known player. A malformed element prints a stack
     * trace and ends processing.
     */
    @SuppressWarnings(value = { "unchecked"})
    public void processPaymentFromPlayers(JSONArray jarr) {
        try {
            log.debug("processPaymentFromPlayers");
            String fromAddress = null;
            String payToAddress = null;
            List<int[]> arrayList = null;
            JSONObject jobj;
            for (int i = 1; i < jarr.length(); i++) {
                jobj = jarr.getJSONObject(i);
                if (jobj.has("sync_who")) {
                    fromAddress = Constant.gameMethod.handleUpdateAddress(jobj);
                }
                if (jobj.has("sync_pay_money")) {
                    // sync_pay_money is itself a JSON string holding a list of int arrays. Lenient
                    // parsing is enabled both on the builder and on the reader, so slightly
                    // malformed JSON is still accepted.
                    GsonBuilder gbuilder = new GsonBuilder().setLenient();
                    gbuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss'T'Z");
                    Gson gson = gbuilder.create();
                    JsonReader reader = new JsonReader(new StringReader(jobj.getString("sync_pay_money")));

                    reader.setLenient(true);
                    // The TypeToken keeps the generic element type, so Gson builds int arrays
                    // rather than generic lists.
                    Type listType = new TypeToken<List<int[]>>() {}.getType();
                    arrayList = gson.fromJson(reader, listType);
                }
                if (jobj.has("sync_pay_to")) {
                    payToAddress = handlePayToAddress(jobj);
                }
            }
            // With no sync_who field, or an unknown payer, the message is dropped silently after
            // parsing.
            if (fromAddress != null) {
                Player playerFrom = PlayerService.findPlayer(fromAddress);
                if (playerFrom != null) {
                    processWhoBeingPaid(payToAddress, playerFrom, arrayList, jarr);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the cards from one payer: money cards go to the payee's bank, property cards leave
     * the payer's sets, and a toast sums up the result. Afterwards the message array leaves the
     * swipe list, and the local turn may resume once no swipe payment remains. isValid turns false
     * as soon as any property card is seen, which changes the toast and holds back that
     * resumption.
     */
    private void processWhoBeingPaid(String payToAddress, Player playerFrom, List<int[]> arrayList,
                                     JSONArray jarray) {
        log.info("processWhoBeingPaid");
        boolean isValid = true;
        // A null or empty card list skips every card step, but the swipe-list bookkeeping at the
        // end still runs.
        if (playerFrom != null && arrayList != null && arrayList.size() > 0) {
            try {
                PropertyRules propertyRules = new PropertyRules(activity);
                // The payer's property map is loaded up front, so each property card can be
                // removed from it and the payer's layout redrawn card by card.
                SparseArray<PlayerCardBean> setMap = propertyRules.fillPropMap(playerFrom.getIndexPosition());

                Player playerTo = PlayerService.findPlayer(payToAddress);
                Player player = PlayerService.findPlayer(Constant.gameMethod.getLocalAddress());

                int totalPaidMoney = 0;
                // Both the payee and the local player must resolve. Otherwise no card moves and no
                // toast is shown; only the map is cleared.
                if (playerTo != null && player != null) {

                    // When the local player is the payee on its own turn, ACTION_COUNT_PAYMENT
                    // starts at the number of cards, and countPayment lowers it for each card
                    // found. Example: 3 cards count 3, 2, 1, and the entry is dropped at 0.
                    if (player.getIndexPosition() == playerTo.getIndexPosition() &&
                            Constant.monopolyTableScreen.isYourTurn()) {
                        Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_COUNT_PAYMENT,
                                arrayList.size());
                    }

                    // One BankRules instance serves every card of this payment, both for placing
                    // cards and for recalculating money totals.
                    BankRules bankRules = new BankRules(activity);

                    for (int[] array: arrayList) {
                        if (array != null) {

                            // A new player for the click sound is created and started for every
                            // card, replacing the one held in Constant.bgMusic.
                            Constant.bgMusic = MediaPlayer.create(activity.getApplicationContext(),
                                    R.raw.slide_click);
                            Constant.bgMusic.start();

                            // These arrays use the layout updatePayment builds: card key, number,
                            // payment type. Index 1 is not read here. A payment type other than 0
                            // or 1 skips both branches but is still logged.
                            int cardKey = array[0];
                            int paymentType = array[2];

                            if (paymentType == 0) { //Money
                                log.info("paymentType: money");
                                log.info("cardKey: " + cardKey + " positionFromAddress: " + playerFrom.getIndexPosition());
                                // The card is looked up by key in the shared player-card data. If
                                // it is missing, no card moves and only an error is logged, but
                                // the payer's money is still recalculated below.
                                PlayerCardBean existPcb = PlayerCardService.findPlayerCardByKey(cardKey);

                                if (existPcb != null) {

                                    CardBean cb = CardService.findCard(cardKey);
                                    if (cb != null) {
                                        // Only money cards add to the amount shown in the toast;
                                        // property values are never counted.
                                        totalPaidMoney += cb.getCardTypeBean().getMoneyValue();
                                    }

                                    log.info("payToAddress " + payToAddress + " local " +
                                            Constant.gameMethod.getLocalAddress());

                                    // A local payee takes the card through addPlayer1MoneyCard. A
                                    // remote payee has it written into its bank at slot count, the
                                    // number of bank cards it holds now, and then gets its money
                                    // total recalculated.
                                    if (player.getIndexPosition() == playerTo.getIndexPosition()) {
                                        if (Constant.monopolyTableScreen.isYourTurn()) {
                                            countPayment();
                                        }

                                        bankRules.addPlayer1MoneyCard((PlayerCardBean) existPcb.clone());
                                    } else {
                                        log.info("else money ");
                                        // Counting before writing puts the new card right after
                                        // the existing ones. Example: 3 cards in the bank means
                                        // the new card goes at slot 3.
                                        int count = bankRules.totalCardInBank(playerTo.getIndexPosition());
                                        Constant.gameMethod.updatePlayerCardBean(
                                                playerTo.getIndexPosition(), Constant.PLAYER_CARD_TYPE_BANK,
                                                count, (PlayerCardBean) existPcb.clone());
                                        bankRules.calculateOtherPositionMoney(playerTo.getIndexPosition());
                                    }
                                } else {
                                    log.error("isExist is null");
                                }
                                // This runs after every money card, found or not, so the payer's
                                // shown money follows each removal.
                                bankRules.calculateOtherPositionMoney(playerFrom.getIndexPosition());
                            } else if (paymentType == 1) { //Property

                                // A single property card marks the whole payment as a property
                                // payment, even if later cards are money.
                                isValid = false;
                                log.info("paymentType: property");
                                log.info("cardKey: " + cardKey + " positionFromAddress: " + playerFrom.getIndexPosition());
                                PlayerCardBean existPcb = PlayerCardService.findPlayerCardByKey(cardKey);

                                if (existPcb != null) {
                                    log.info("CardType: " + existPcb.getCardType());
                                    // A property wildcard paid on the local turn, while
                                    // ACTION_PLAY_CARD holds a String array whose second element
                                    // parses to 0, sets the ACTION_WILDPROP flag. A non-numeric
                                    // second element throws, and the outer catch then skips the
                                    // remaining cards.
                                    if (Constant.monopolyTableScreen.isYourTurn() &&
                                            existPcb.getCardType() == Constant.CARD_TYPE_PROPERTY_WILDCARD &&
                                            Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_PLAY_CARD) != null &&
                                            Integer.parseInt(((String[]) Constant.monopolyTableScreen.
                                                    getChooseOption().get(Constant.ACTION_PLAY_CARD))[1]) == 0) {
                                        Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_WILDPROP,
                                                Constant.ACTION_WILDPROP);
                                    }

                                    // The card is first taken from the payer, then removed from
                                    // the payer's set map, which is redrawn, so the payer's layout
                                    // no longer shows it.
                                    Constant.gameMethod.recyclePlayerCardIndexNo(playerFrom.getIndexPosition(), 5,
                                            (PlayerCardBean) existPcb.clone());

                                    // setMap is replaced by the returned map, so the next property
                                    // card in this loop is removed from the already reduced map.
                                    setMap = propertyRules.removePropMap(setMap, playerFrom.getIndexPosition(),
                                            existPcb.getCardKey());
                                    propertyRules.refreshPlayerProperty(playerFrom.getIndexPosition(), setMap);

                                    // For a local payee, the card is not placed here. Its key is
                                    // added to ACTION_PROPERTY_LOOP, and the async property-loop
                                    // task after the loop places all of them.
                                    if (player.getIndexPosition() == playerTo.getIndexPosition()) {
                                        if (Constant.monopolyTableScreen.isYourTurn()) {
                                            countPayment();
                                        }

                                        @SuppressWarnings(value = { "unchecked"}) int[] arrayT = null;
                                        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_PROPERTY_LOOP) != null) {
                                            Object obj = Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_PROPERTY_LOOP);
                                            arrayT = (int[]) obj;
                                        }
                                        if (arrayT == null) {
                                            arrayT = new int[0];
                                        }

                                        // Keys build up in arrival order. Example: keys 12 then 40
                                        // give [12], then [12, 40].
                                        arrayT = Constant.addElement(arrayT, existPcb.getCardKey());
                                        Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_PROPERTY_LOOP, arrayT);
                                    }
                                } else {
                                    log.error("isExist is null");
                                }
                            }

                            log.info("processPaymentFromPlayers END cardKey: " + cardKey);
                        }
                    }

                    // Once all the payer's cards are processed, the payer's sign is set with true
                    // and no message.
                    Constant.gameMethod.setBtnSign(playerFrom.getIndexPosition(), true, null);
                    StringBuilder sb = new StringBuilder();
                    // The toast reads, for example, "<payer> paid you 5M and with property" for
                    // money plus property, "<payer> paid <payee> 5M" for money only, and "<payer>
                    // paid you with property" for property only. With neither it is just "<payer>
                    // paid you".
                    sb.append(playerFrom.get_name()).append(" paid ");
                    if (player.getIndexPosition() == playerTo.getIndexPosition()) {
                        sb.append("you");
                    } else {
                        sb.append(playerTo.get_name());
                    }
                    if (totalPaidMoney > 0) {
                        sb.append(" ").append(totalPaidMoney).append("M");
                        if (!isValid) {
                            sb.append(" and");
                        }
                    }
                    if (!isValid) {
                        sb.append(" with property");
                    }
                    String toast = sb.toString();
                    sb.delete(0, sb.length());
                    // The toast passes no bean lists and no card.
                    Constant.gameMethod.customToast(null, null, null, toast, true);
                }

                setMap.clear();
            } catch (Exception e) {
                log.error(e.getMessage());
            }

            // Collected property keys are sent once per payment, as JSON together with the payee
            // address, to the ASYNC_PROP_CARD_LOOP task. The entry is then removed, so the next
            // payment starts an empty list.
            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_PROPERTY_LOOP) != null) {
                int[] tampung = (int[]) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_PROPERTY_LOOP);
                //Set properties
                AsyncTaskRunner runner = new AsyncTaskRunner(activity);
                runner.execute(String.valueOf(Constant.ASYNC_PROP_CARD_LOOP),
                        Constant.monopolyTableScreen.getGson().toJson(tampung), payToAddress);

                Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_PROPERTY_LOOP);
            }
        }
        // The finished message array is removed from the swipe list. A remaining list is stored
        // back; an empty or absent list drops the entry.
        List<JSONArray> arrList = null;
        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SWIPE_PROP_PAYMENT) != null) {
            arrList = (List<JSONArray>) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SWIPE_PROP_PAYMENT);
        }
        if (arrList != null)
            arrList.remove(jarray);
        // An empty list means every queued message of this drain has been applied, so this is the
        // only point where the turn can resume after a swipe payment.
        if (arrList == null || arrList.size() == 0) {
            log.info("objList == null || objList.size() == 0");
            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_SWIPE_PROP_PAYMENT);
            // The turn resumes only if this message had no property card, it is the local turn, no
            // payer is still awaited, no card is still being counted down and no property keys are
            // pending. The steps then match the else branch of setWhoPaid.
            if (isValid && Constant.monopolyTableScreen.isYourTurn() &&
                    Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WAITING_PAYMENT) == null &&
                    Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_COUNT_PAYMENT) == null &&
                    Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_PROPERTY_LOOP) == null) {

                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT) != null) {
                    Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_DOUBLE_RENT);
                    log.debug("REMOVE_DOUBLE_RENT");
                }
                //PASS idle time here
                Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getAlertDialog());

                HandRules handRules = new HandRules(activity);
                handRules.checkHandCards(Constant.gameMethod.checkEndAction(), 1, false);
            }
        } else {
            Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_SWIPE_PROP_PAYMENT, arrList);
        }
    }

    /**
     * Decrements ACTION_COUNT_PAYMENT, reading an absent entry as 0. The value is stored again
     * only while it stays above 0, so an absent entry means no more cards are expected. Example: 1
     * becomes 0 and is dropped; an absent entry becomes -1 and stays absent.
     */
    private void countPayment() {
        int countPay = 0;

        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_COUNT_PAYMENT) != null) {
            countPay = (Integer) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_COUNT_PAYMENT);
        }

        countPay = countPay-1;

        Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_COUNT_PAYMENT);
        if (countPay>0) {
            Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_COUNT_PAYMENT, countPay);
        }
    }

    /**
     * Returns sync_amt as an int. A missing key gives 0, and so does a value that cannot be read
     * as an int, in which case the exception is printed, not thrown.
     */
    private int handleAmountToPay(JSONObject jo) {
        int amountToPay = 0;
        if (jo.has("sync_amt")) {
            try {
                amountToPay = jo.getInt("sync_amt");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return amountToPay;
    }

    /**
     * Handles a charge from addressCharge. From index 1 on it reads the amount (sync_amt), the
     * event (sync_act_event) and the target (sync_who_pay, an address or "ALL"). If the local
     * player is targeted, it stores the ask-payment state, shows signs and prompts unless
     * JustSayNoRules intercepts; otherwise, for a positive amount, it shows the charged player's
     * sign and a toast.
     */
    @SuppressWarnings(value = { "unchecked"})
    boolean handlePayment(String addressCharge, PlayerCardBean pcb, List<PlayerCardBean> beanList1,
                          List<PlayerCardBean> beanList2, JSONArray jsonArray) {
        boolean isValid = false;
        try {
            isValid = true;
            String whoPay = null;
            int amountToPay = 0;
            int event = -1;
            JSONObject jobj;
            for (int i = 1; i < jsonArray.length(); i++) {
                jobj = jsonArray.getJSONObject(i);
                if (jobj.has("sync_amt")) {
                    amountToPay = handleAmountToPay(jobj);
                }
                if (jobj.has("sync_act_event")) {
                    event = Constant.gameMethod.handleActionEvent(jobj);
                }
                if (jobj.has("sync_who_pay")) {
                    whoPay = handleActionWhoPay(jobj);
                }
            }

            // This is checked only after parsing. On this return, and on the other early false
            // returns, the bean lists are not cleared.
            if (addressCharge == null) {
                return false;
            }
            Player player = PlayerService.findPlayer(addressCharge);
            if (player != null && whoPay != null) {
                String msg = null;
                Player playerLocal = PlayerService.findPlayer(Constant.gameMethod.getLocalAddress());
                // "ALL" or the local address makes the local player a payer. Any other target
                // falls to the else-if as a charge between other players.
                if (playerLocal != null && (whoPay.equals("ALL") ||
                        whoPay.equals(playerLocal.get_address()))) {
                    isValid = true;

                    log.debug("event: " + event);

                    // An event of 0 or less returns false. A positive event outside the listed
                    // cases changes nothing, yet the method still returns true.
                    if (event <= 0) {
                        return false;
                    }
                    switch (event) {
                        case 3:
                        case 5:
                        case 11:
                        case 12:

                            // These three entries are what totalOwed, paymentTouchListener,
                            // autoPaid and the dialog helpers read later: the payee address, the
                            // base amount and the event.
                            Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_ASK_PAYMENT, addressCharge);
                            Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_TOTAL_PAYMENT, amountToPay);
                            Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_EVENT, event);

                            // For "ALL", every active player except the charger gets a sign. msg
                            // keeps only the text meant for the local player, and that text drives
                            // the prompt below.
                            if (whoPay.equals("ALL")) {
                                List<Player> p = PlayerService.findAllActivePlayers();
                                for (Player player1: p) {
                                    log.debug("player1.get_address(): " + player1.get_address() +
                                            " updateAddress: " + addressCharge);
                                    if (!player1.get_address().trim().equals(addressCharge.trim())) {
                                        log.debug("playerLocal.get_address(): " + playerLocal.get_address());
                                        String askName;
                                        if (player1.get_address().trim().equals(playerLocal.get_address().trim())) {
                                            askName = "you";
                                        } else {
                                            askName = player1.get_name();
                                        }

                                        StringBuilder sb;
                                        sb = new StringBuilder();
                                        sb.append(player.get_name()).append(" ask ").append(askName).append(" to pay ")
                                                .append(amountToPay).append("M for ").append(Constant.actionEventName(event));
                                        String message = sb.toString();
                                        sb.delete(0, sb.length());

                                        // With double rent pending, the text is replaced by one
                                        // showing the product. Example: amount 3 with multiplier 2
                                        // reads "... 3M for rent and double the rent to 6M".
                                        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT) != null) {
                                            int doubleRent = (int)Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT);

                                            sb = new StringBuilder();
                                            sb.append(player.get_name()).append(" charge ");
                                            sb.append(askName).append(" ");
                                            sb.append(amountToPay).append("M for rent");
                                            sb.append(" and double the rent to ");
                                            sb.append(amountToPay * doubleRent).append("M");

                                            message = sb.toString();
                                            sb.delete(0, sb.length());
                                        }

                                        if (player1.get_address().trim().equals(playerLocal.get_address().trim())) {
                                            msg = message;
                                        }

                                        log.debug("player1.get_address(): " + player1.get_address() + " player1.get_name(): "
                                                + player1.get_name());
                                        log.debug("message: " + message);

                                        Constant.gameMethod.setBtnSign(player1.getIndexPosition(), false, message);
                                    }
                                }
                            } else {

                                StringBuilder sb;
                                sb = new StringBuilder();
                                sb.append(player.get_name()).append(" ask you to pay ").append(amountToPay).append("M for ")
                                        .append(Constant.actionEventName(event));
                                msg = sb.toString();
                                sb.delete(0, sb.length());

                                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT) != null) {
                                    int doubleRent = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT);

                                    sb = new StringBuilder();
                                    sb.append(player.get_name()).append(" charge you ");
                                    sb.append(amountToPay).append("M for rent");
                                    sb.append(" and double the rent to ");
                                    sb.append(amountToPay * doubleRent).append("M");

                                    msg = sb.toString();
                                    sb.delete(0, sb.length());
                                }
                                Constant.gameMethod.setBtnSign(playerLocal.getIndexPosition(), false, msg);
                            }

                            // justSayNoActionCard receives the message, the local position and
                            // both bean lists. When it returns false, responsePayment opens the
                            // payment prompt straight away.
                            JustSayNoRules justSayNoRules = new JustSayNoRules(activity);
                            boolean isExist = justSayNoRules.justSayNoActionCard(msg,
                                    playerLocal.getIndexPosition(),
                                    Constant.PLAYER_CARD_TYPE_HAND, beanList1, beanList2);
                            if (!isExist) {
                                responsePayment(addressCharge, event, msg);
                            }

                            break;
                        default:
                            break;
                    }
                } else if (amountToPay > 0) {
                    Player whoPayPlayer = PlayerService.findPlayer(whoPay);
                    if (whoPayPlayer == null) {
                        return false;
                    }

                    StringBuilder sb;
                    sb = new StringBuilder();
                    sb.append(player.get_name()).append(" ask ").append(whoPayPlayer.get_name()).append(" to pay ").append(amountToPay).append("M for ")
                            .append(Constant.actionEventName(event));
                    msg = sb.toString();
                    sb.delete(0, sb.length());

                    if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT) != null) {
                        int doubleRent = (int)Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT);

                        sb = new StringBuilder();
                        sb.append(player.get_name()).append(" charge ");
                        sb.append(whoPayPlayer.get_name()).append(" ");
                        sb.append(amountToPay).append("M for rent");
                        sb.append(" and double the rent to ");
                        sb.append(amountToPay * doubleRent).append("M");

                        msg = sb.toString();
                        sb.delete(0, sb.length());
                    }
                    Constant.gameMethod.setBtnSign(whoPayPlayer.getIndexPosition(), false, msg);
                    Constant.gameMethod.customToast(beanList1, beanList2, pcb, msg, true);
                }
            }
            // The caller's lists are emptied on every path that reaches this point, so the caller
            // must not rely on their contents afterwards.
            if (beanList1 != null) {
                beanList1.clear();
            }

            if (beanList2 != null) {
                beanList2.clear();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return isValid;
    }

    /**
     * Prompts the local player to pay the charger. If the bank and property lists at position 1
     * are both present and empty, payment is skipped instead: a toast explains why, and an
     * ASYNC_PAYMENT task starts with a null card list for the charger.
     */
    public void responsePayment(String addressCharge, int event, String msg) {
        List<PlayerCardBean> bankList = PlayerCardService.findPlayerCard(1, Constant.PLAYER_CARD_TYPE_BANK);
        List<PlayerCardBean> propList = PlayerCardService.findProperties(1);

        // A null list fails this test, so the prompt is shown instead of the skip.
        if (bankList != null && bankList.size() == 0 && propList != null && propList.size() == 0) {
            Constant.gameMethod.customToast(null, null, null, "Pass payment! " +
                    "No Money and Property available!", true);

            AsyncTaskRunner runner = new AsyncTaskRunner(activity);
            // The null second argument stands in for the JSON card list that updatePayment sends
            // in the normal case.
            runner.execute(String.valueOf(Constant.ASYNC_PAYMENT), null, addressCharge);
        } else {
            Player player = PlayerService.findPlayer(addressCharge);
            String name = "";
            if (player != null) {
                name = player.get_name();
            }
            StringBuilder sb;
            sb = new StringBuilder();
            sb.append("You need to pay ").append(name).append(" for ").append(Constant.actionEventName(event));
            // The title names the charger, or leaves the name empty when the charger is unknown.
            // Example: "You need to pay <name> for <event name>".
            Constant.monopolyTableScreen.setDialogTitle(sb.toString());
            sb.delete(0, sb.length());

            sb = new StringBuilder();
            sb.append(msg).append(" (Pay with money in your bank or with property)");
            Constant.monopolyTableScreen.setDialogMessage(sb.toString());
            sb.delete(0, sb.length());

            // The dialog is built from the title and message just stored on the table screen, so
            // those two must be set first.
            Constant.gameMethod.onCreateDialog(activity, Constant.DIALOG_ALERT, null);

            // The idle check runs on the response dialog, unlike the table alert dialog used when
            // the turn resumes.
            Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getAlertResponseDialog());
        }
    }

    /**
     * Queues an incoming payment, then drains the queue through setWhoPaid, keyed on the payer
     * address at element 1. Holding the application context as the lock keeps this from
     * interleaving with other blocks that lock the same object. If reading element 1 fails, the
     * array stays queued for the next drain.
     */
    public void processPayment(JSONArray jsonArray) {
        synchronized (activity.getApplicationContext()) {
            try {
                Constant.monopolyTableScreen.addQueuePaymentList(jsonArray);

                String fromAddress = Constant.gameMethod.handleUpdateAddress(jsonArray.getJSONObject(1));
                setWhoPaid(fromAddress);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns sync_pay_to as a string, or null when the key is missing or the value cannot be
     * read.
     */
    private String handlePayToAddress(JSONObject jo) {
        String updateAddress = null;
        if (jo.has("sync_pay_to")) {
            try {
                updateAddress = jo.getString("sync_pay_to");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return updateAddress;
    }

    /**
     * While action 105 is pending, a tap at position 0 (bank) or 1 (property) selects the card to
     * pay, and the position becomes its paymentBy. Any other tap rearranges properties. For
     * example, an amount of 2M with a multiplier of 3 gives totalPay 6. A multiplier of 0 or less
     * is ignored.
     */
    public void paymentTouchListener(int position, PlayerCardBean pcb) {
        // With an ask-payment pending, position 0 or 1 means the tap picks a payment card. With no
        // ask pending, or a position of 2 or more, the tap goes to changePropertyPlayer1.
        if (Constant.gameMethod.checkAction(Constant.ACTION_ASK_PAYMENT) == Constant.ACTION_ASK_PAYMENT &&
                position < 2) {

            // A property wildcard whose card-type key is 8 is refused with a warning dialog, and
            // nothing is selected.
            if (pcb.getCardType() == Constant.CARD_TYPE_PROPERTY_WILDCARD &&
                    pcb.getCardTypeKey() == 8) {
                Constant.monopolyTableScreen.setDialogTitle("Warning");
                Constant.monopolyTableScreen.setDialogMessage("You are not allowed to pay using " +
                        "Property Wildcard Multi-Color!");

                Constant.gameMethod.onCreateDialog(activity, Constant.DIALOG_ALERT, null);
            } else {
                // The amount is recomputed on every tap, so a double rent set or cleared in
                // between is taken into account.
                int totalPay = totalOwed();
                String payToPlayerAddress = (String)Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_PAYMENT);

                log.info("single tap " + pcb.getCardKey());

                // paymentBy is set on the caller's bean itself before cloning, so the caller's
                // object keeps the new value as well.
                pcb.setPaymentBy(position);

                tapForPayment(totalPay, payToPlayerAddress, (PlayerCardBean) pcb.clone());
            }
        } else {
            PropertyRules propertyRules = new PropertyRules(activity);
            propertyRules.changePropertyPlayer1(pcb, position);
        }
    }

    /**
     * A card already selected is not added again. The dialog from checkPaymentList offers to
     * remove it instead.
     */
    // The amount asked (108), multiplied by a pending double rent (138).
    private int totalOwed() {
        // The cast unboxes the stored Integer, so this must run only after handlePayment has
        // stored ACTION_TOTAL_PAYMENT. Example: 4M with multiplier 2 gives 8, while a multiplier
        // of 0 leaves 4.
        int totalPay = (int)Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_TOTAL_PAYMENT);
        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT) != null) {
            int doubleRent = (int)Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT);
            if (doubleRent > 0) {
                totalPay = totalPay * doubleRent;
            }
        }
        return totalPay;
    }

    /**
     * Adds a copy of the tapped card to paymentList unless its key is already there. It then hides
     * the property layout for payment and checks the whole selection against the amount through
     * processPayment. A duplicate adds nothing, and checkPaymentList has already shown its dialog.
     */
    private void tapForPayment(int totalPay, String payToPlayerAddress, PlayerCardBean pcb) {

        boolean valid = checkPaymentList(pcb.getCardKey());
        if (valid) {

            // The copy is stored, so later changes to the tapped bean do not reach the selection.
            Constant.monopolyTableScreen.addPaymentList((PlayerCardBean) pcb.clone());

            PropertyRules propertyRules = new PropertyRules(activity);
            // The property layout is hidden before the check, so the dialogs that processPayment
            // opens are shown over the payment view.
            propertyRules.removePropertyLayoutForPayment();

            // The check is repeated after each tap, so the confirmation opens as soon as the
            // selection meets the rule.
            processPayment(payToPlayerAddress, totalPay);
        }
    }

    /**
     * Checks the cards selected so far against what is owed. If the player's bank plus property
     * areas 5 and 7 cover the debt, any selection of at least totalPay is accepted, and
     * overpaying is allowed. Otherwise the selection must equal all assets. For example, owing 5M
     * with 3M in assets means exactly 3M must be selected.
     */
    public void processPayment(String payToPlayerAddress, int totalPay) {
        // totalAsset adds the money values of the local player's bank cards, property cards and
        // cards of PLAYER_CARD_TYPE_PAY_PROP_TEMP. Cards that CardService cannot find add nothing.
        // An unknown local player leaves it at 0.
        int totalAsset = 0;

        Player player = PlayerService.findPlayer(Constant.gameMethod.getLocalAddress());
        if (player != null) {
            List<PlayerCardBean> bankList = PlayerCardService.findPlayerCard(
                    player.getIndexPosition(), Constant.PLAYER_CARD_TYPE_BANK);

            if (bankList.size() > 0) {
                while (!bankList.isEmpty()) {
                    PlayerCardBean pcb = (PlayerCardBean) bankList.remove(0).clone();

                    CardBean cb = CardService.findCard(pcb.getCardKey());
                    if (cb != null) {
                        totalAsset += cb.getCardTypeBean().getMoneyValue();
                    }
                }
            }

            List<PlayerCardBean> setList = PlayerCardService.findPlayerCard(
                    player.getIndexPosition(), Constant.PLAYER_CARD_TYPE_PROPERTY);

            if (setList != null && setList.size() > 0) {
                while (!setList.isEmpty()) {

                    PlayerCardBean set = (PlayerCardBean) setList.remove(0).clone();

                    CardBean cb = CardService.findCard(set.getCardKey());
                    if (cb != null) {
                        totalAsset += cb.getCardTypeBean().getMoneyValue();
                    }
                }
            }

            List<PlayerCardBean> setListTemp = PlayerCardService.findPlayerCard(
                    player.getIndexPosition(), Constant.PLAYER_CARD_TYPE_PAY_PROP_TEMP);

            if (setListTemp != null && setListTemp.size() > 0) {
                while (!setListTemp.isEmpty()) {
                    PlayerCardBean set = (PlayerCardBean) setListTemp.remove(0).clone();
                    CardBean cb = CardService.findCard(set.getCardKey());
                    if (cb != null) {
                        totalAsset += cb.getCardTypeBean().getMoneyValue();
                    }
                }
            }
        }

        // total adds the values of the cards already selected in paymentList and in the tampung
        // money list, and listMoney collects their keys for the confirmation dialog. Here findCard
        // is expected to find every key, and each result is cleared after reading.
        int total = 0;
        List<Integer> listMoney = new ArrayList<>();
        for (int j=0;j<Constant.monopolyTableScreen.getPaymentList().size();j++) {
            listMoney.add(Constant.monopolyTableScreen.getPaymentList().keyAt(j));

            CardBean cb = CardService.findCard(Constant.monopolyTableScreen.getPaymentList().keyAt(j));
            total += cb.getCardTypeBean().getMoneyValue();
            cb.clear();
        }

        if (Constant.monopolyTableScreen.getTampungPaymentMoneyList().size() > 0) {
            for (int i=0;i<Constant.monopolyTableScreen.getTampungPaymentMoneyList().size();i++) {
                listMoney.add(Constant.monopolyTableScreen.getTampungPaymentMoneyList().keyAt(i));

                CardBean cb = CardService.findCard(Constant.monopolyTableScreen.getTampungPaymentMoneyList().keyAt(i));
                total += cb.getCardTypeBean().getMoneyValue();
                cb.clear();
            }
        }

        log.info("TOTAL_PAY: "+totalPay);
        log.info("totalAsset: "+totalAsset);

        // Example with 5M owed: 8M of assets and a 6M selection open the confirmation, while a 4M
        // selection warns "You give 4M. Not enough! Total is 5...". With only 3M of assets, a 2M
        // selection warns to pay with everything.
        if (totalAsset >= totalPay) {
            log.info("total: "+total);
            if (total >= totalPay) {
                Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_PAYMENT_CONFIRMATION, listMoney, null, null, false);
            } else {
                Constant.monopolyTableScreen.setDialogTitle("Warning");

                StringBuilder sb;
                sb = new StringBuilder();
                sb.append("You give ").append(total).append("M. Not enough! ");
                sb.append("Total is ").append(totalPay).append(". Tap more money or property to pay");

                Constant.monopolyTableScreen.setDialogMessage(sb.toString());
                sb.delete(0, sb.length());

                Constant.gameMethod.onCreateDialog(activity, Constant.DIALOG_ALERT, null);
            }
        } else {
            log.info("total: "+total);
            if (total == totalAsset) {
                Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_PAYMENT_CONFIRMATION, listMoney, null, null, false);
            } else {
                Constant.monopolyTableScreen.setDialogTitle("Warning");

                StringBuilder sb;
                sb = new StringBuilder();
                sb.append("You give ").append(total).append("M. Not enough! ");
                sb.append("You need to pay with all of your bank money and properties. Tap more money or property to pay");
                Constant.monopolyTableScreen.setDialogMessage(sb.toString());
                sb.delete(0, sb.length());

                Constant.gameMethod.onCreateDialog(activity, Constant.DIALOG_ALERT, null);
            }
        }

    }

    /**
     * Commits the local selection. Tampung money cards are merged into paymentList, and each
     * selected card still in the player data becomes a {card key, number, paymentBy} triple. Bank
     * cards move straight into the payee's bank, and the list of triples goes to the payee as JSON
     * through an ASYNC_PAYMENT task. processWhoBeingPaid reads triples of this layout, using index
     * 0 as the key and index 2 as the payment type.
     */
    public void updatePayment(String payToPlayerAddress) {
        log.info("<<<====updatePayment MonopolyTableScreen.paymentList size ===>>> "+
                Constant.monopolyTableScreen.getPaymentList().size());

        List<int[]> listArray = new ArrayList<>();

        Player playerTo = PlayerService.findPlayer(payToPlayerAddress);
        // -1 marks an unknown payee or local player, and is passed on unchanged to setBtnSign and
        // the bank helpers.
        int playerPosition = -1;
        if (playerTo != null) {
            playerPosition = playerTo.getIndexPosition();
        }

        Player player = PlayerService.findPlayer(Constant.gameMethod.getLocalAddress());
        int position = -1;
        if (player != null) {
            position = player.getIndexPosition();
        }
        // The local sign is set with true and no message before any card moves.
        Constant.gameMethod.setBtnSign(position, true, null);

        if (Constant.monopolyTableScreen.getTampungPaymentMoneyList().size() > 0) {
            for (int i=0;i<Constant.monopolyTableScreen.getTampungPaymentMoneyList().size();i++) {

                // A key already in paymentList is not added twice. The tampung list is emptied
                // afterwards either way.
                if (Constant.monopolyTableScreen.getPaymentList().get(
                        Constant.monopolyTableScreen.getTampungPaymentMoneyList().keyAt(i)) == null) {

                    Constant.monopolyTableScreen.addPaymentList((PlayerCardBean)Constant.
                            monopolyTableScreen.getTampungPaymentMoneyList().valueAt(i).clone());
                }
            }
            Constant.monopolyTableScreen.clearTampungPaymentMoneyList();
        }

        if (Constant.monopolyTableScreen.getPaymentList().size() > 0) {
            PropertyRules propertyRules = new PropertyRules(activity);
            SparseArray<PlayerCardBean> setMap = propertyRules.fillPropMap(position);

            BankRules bankRules = new BankRules(activity);
            for (int i=0;i<Constant.monopolyTableScreen.getPaymentList().size();i++) {
                PlayerCardBean b = (PlayerCardBean)Constant.monopolyTableScreen.getPaymentList().valueAt(i).clone();

                PlayerCardBean existPcb = PlayerCardService.findPlayerCardByKey(b.getCardKey());

                if (existPcb != null) {
                    // The number is read from the current player data, while paymentBy comes from
                    // the selected copy.
                    int[] array = new int[] {b.getCardKey(), existPcb.getNumber(), b.getPaymentBy()};
                    listArray.add(array);

                    // A bank card (paymentBy 0) moves here: it is recycled from the local position
                    // with 4, written at the payee's next bank slot, and both money totals are
                    // recalculated. A property card (paymentBy 1) only goes into the list of
                    // triples here.
                    if (b.getPaymentBy() == 0) {
                        log.info("key "+existPcb.getCardKey()+
                                " index position "+existPcb.getNumber());
                        Constant.gameMethod.recyclePlayerCardIndexNo(position,
                                4, (PlayerCardBean)existPcb.clone());

                        log.info("playerPosition " + playerPosition);
                        int count = bankRules.totalCardInBank(playerPosition);
                        Constant.gameMethod.updatePlayerCardBean(playerPosition,
                                Constant.PLAYER_CARD_TYPE_BANK, count, (PlayerCardBean)existPcb.clone());

                        bankRules.calculateOtherPositionMoney(position);
                        bankRules.calculateOtherPositionMoney(playerPosition);
                    } else if (b.getPaymentBy() == 1) {
                        log.info("key "+existPcb.getCardKey()+
                                " index position "+existPcb.getNumber());
                    }
                }
            }
            setMap.clear();

            // The selection is cleared only after every card has been read, because the loop reads
            // it by index.
            Constant.monopolyTableScreen.clearPaymentList();
        }
        // Double rent ends with this payment, so the next charge starts without a multiplier.
        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT) != null) {
            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_DOUBLE_RENT);
        }

        // The task is sent even when nothing was selected; the JSON is then an empty array.
        AsyncTaskRunner runner = new AsyncTaskRunner(activity);
        runner.execute(String.valueOf(Constant.ASYNC_PAYMENT),
                Constant.monopolyTableScreen.getGson().toJson(listArray), payToPlayerAddress);

    }

    /**
     * Returns true when the key is not yet in paymentList. Otherwise it returns false at once and
     * shows a dialog that cannot be cancelled: Yes removes the entry, No only dismisses. The
     * answer arrives after the tap has already been rejected.
     */
    private boolean checkPaymentList(int key) {
        boolean valid = true;
        if (Constant.monopolyTableScreen.getPaymentList().size()>0) {
            for (int i=0;i<Constant.monopolyTableScreen.getPaymentList().size();i++) {
                int paymentKey = Constant.monopolyTableScreen.getPaymentList().keyAt(i);
                if (paymentKey == key) {
                    valid = false;

                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);

                    alert.setTitle("Confirmation");
                    alert.setMessage("This card already has been chosen before! want to cancel it?");

                    // The loop index is copied into a final local so the listener can use it.
                    // Removal is by that position in paymentList, not by key.
                    final int finalI = i;
                    alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            synchronized (this) {
                                log.info("size "+Constant.monopolyTableScreen.getPaymentList().size());

                                // The dialog is not dismissed here. The sizes logged before and
                                // after show whether the entry was removed.
                                Constant.monopolyTableScreen.removePaymentList(finalI);

                                log.info("size after remove "+Constant.monopolyTableScreen.getPaymentList().size());
                            }
                        }
                    });

                    alert.setNegativeButton("No", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog myAlertDialog = alert.create();
                    myAlertDialog.setCancelable(false);

                    myAlertDialog.show();

                    break;
                }
            }
        }
        return valid;
    }

    /**
     * Picks the cards for the local player automatically and sends them. The order is: a single
     * bank card worth exactly totalPay, then bank cards added in sorted order, then properties
     * from incomplete sets, then properties from complete sets, then everything gathered, and
     * finally the bank cards collected in payList.
     */
    @SuppressWarnings(value = { "unchecked"})
    public void autoPaid() {

        // Starts from an empty selection, with the property layout restored and the money layout
        // removed, so earlier taps do not add to the automatic choice.
        Constant.monopolyTableScreen.clearPaymentList();
        Constant.monopolyTableScreen.clearTampungPaymentMoneyList();

        PropertyRules propertyRules = new PropertyRules(activity);
        propertyRules.restorePropertyLayoutForPayment();

        BankRules bankRules = new BankRules(activity);
        bankRules.removeMoneyLayoutForPayment();

        // Like the tap path, this reads ACTION_ASK_PAYMENT for the payee, so a charge must be
        // pending.
        int totalPay = totalOwed();
        String payToPlayerAddress = (String)Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_PAYMENT);

        // payList holds bank cards that were tried but not yet committed. map and mapProp give,
        // for each card key, the player-card bean to add for bank and property cards, which is how
        // the CardBean lists are turned back into selections.
        List<CardBean> payList = new ArrayList<>();
        SparseArray<PlayerCardBean> map = new SparseArray<>();
        SparseArray<PlayerCardBean> mapProp = new SparseArray<>();

        // The bank lookup uses position 1, while the property stages below use the local player's
        // index position.
        List<PlayerCardBean> bankList = PlayerCardService.findPlayerCard(1, Constant.PLAYER_CARD_TYPE_BANK);
        int countTotal = 0;
        if (bankList.size() > 0) {

            List<CardBean> cbList = new ArrayList<>();
            while (!bankList.isEmpty()) {
                PlayerCardBean pcb = (PlayerCardBean) bankList.remove(0).clone();
                map.put(pcb.getCardKey(), (PlayerCardBean) pcb.clone());

                CardBean cb = CardService.findCard(pcb.getCardKey());
                if (cb != null) {
                    cbList.add((CardBean) cb.clone());
                }
            }
            // The exact search below takes the first card in this sorted order whose value equals
            // totalPay, and that card is paid alone.
            Constant.sortListCardBean(cbList, 1, true);

            for (CardBean b : cbList) {
                if (b.getCardTypeBean().getMoneyValue() == totalPay) {
                    log.info("MoneyValue "+b.getCardTypeBean().getMoneyValue()+" TOTAL_PAY "+totalPay);

                    Constant.monopolyTableScreen.addPaymentList((PlayerCardBean)map.get(b.getKey()).clone());
                    break;
                }
            }

            // Bank cards are added in sorted order. An exact total pays those cards. On overshoot,
            // payList is re-sorted, and its cards are paid up to the one at which the running total
            // first reaches totalPay.
            if (Constant.monopolyTableScreen.getPaymentList().size() == 0) {
                for (CardBean b : cbList) {
                    // If the bank cards together stay below totalPay, payList ends up holding
                    // every bank card and countTotal their sum, and the property stages continue
                    // from there. Example: cards 1, 1 and 2 against 7M leave countTotal at 4 with
                    // nothing selected.
                    if (countTotal < totalPay) {
                        countTotal += b.getCardTypeBean().getMoneyValue();
                        payList.add((CardBean)b.clone());
                        if (countTotal == totalPay) {
                            log.info("countTotal "+countTotal+" TOTAL_PAY "+totalPay);
                            for (CardBean c : payList) {
                                Constant.monopolyTableScreen.addPaymentList((PlayerCardBean) map.get(c.getKey()).clone());
                            }
                            payList.clear();
                            break;
                        } else if (countTotal > totalPay) {
                            // Example: 5M owed with cards taken in the order 1, 3, 4 reaches 8.
                            // After the re-sort, cards are added until their sum is at least 5; if
                            // 4 comes first, 4 and 3 are paid, 7M in all.
                            Constant.sortListCardBean(payList, 1, false);

                            int total = 0;
                            for (CardBean c : payList) {
                                total += c.getCardTypeBean().getMoneyValue();
                                Constant.monopolyTableScreen.addPaymentList((PlayerCardBean) map.get(c.getKey()).clone());
                                if (total >= totalPay) {
                                    log.info("Total "+total+" TOTAL_PAY "+totalPay);

                                    payList.clear();
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }

        // The property stages run only if the bank alone selected nothing. Incomplete sets are
        // tried before complete ones.
        if (Constant.monopolyTableScreen.getPaymentList().size() == 0) {

            List<PlayerCardBean> notFullPropList = new ArrayList<>();
            List<PlayerCardBean> fullPropList = new ArrayList<>();

            List<CardBean> cbList = new ArrayList<>();
            List<CardBean> tempList = new ArrayList<>();

            Player player = PlayerService.findPlayer(Constant.gameMethod.getLocalAddress());
            if (player != null) {
                List<PlayerCardBean> playerListOfPropertyPosition =
                        PlayerCardService.findListOfPropertyPosition(player.getIndexPosition());
                if (playerListOfPropertyPosition != null && playerListOfPropertyPosition.size() > 0) {
                    for (PlayerCardBean pcb : playerListOfPropertyPosition) {
                        // Each entry stands for one set position, and findPropertyIsFullSet
                        // decides which list it joins. The cards of each set are fetched below.
                        if (!PlayerCardService.findPropertyIsFullSet(player.getIndexPosition(),
                                pcb.getPropertyPosition())) {
                            notFullPropList.add((PlayerCardBean)pcb.clone());
                        } else {
                            fullPropList.add((PlayerCardBean)pcb.clone());
                        }
                    }
                }

                if (notFullPropList.size() > 0) {
                    for (PlayerCardBean b : notFullPropList) {
                        List<PlayerCardBean> propSet = PlayerCardService.findPropertyByPropertyPosition(
                                player.getIndexPosition(), b.getPropertyPosition());
                        if (propSet != null && propSet.size() > 0) {
                            for (PlayerCardBean set : propSet) {

                                // Cards with keys 105 and 106 are never offered. mapProp keeps any
                                // card key from being listed twice.
                                if (set.getCardKey() != 105 &&
                                        set.getCardKey() != 106 &&
                                        mapProp.get(set.getCardKey()) == null) {
                                    mapProp.put(set.getCardKey(), (PlayerCardBean) set.clone());
                                    CardBean cb = CardService.findCard(set.getCardKey());
                                    if (cb != null) {
                                        cbList.add((CardBean) cb.clone());
                                    }
                                }
                            }
                        }
                    }

                    Constant.sortListCardBean(cbList, 1, true);

                    // tempList starts with the bank cards left in payList, so a property payment
                    // also includes them. This matches countTotal, which still holds their sum.
                    if (payList.size() > 0) {
                        for (CardBean b : payList) {
                            tempList.add((CardBean) b.clone());
                        }
                    }

                    if (cbList.size() > 0) {
                        for (CardBean b : cbList) {
                            countTotal += b.getCardTypeBean().getMoneyValue();
                            tempList.add((CardBean) b.clone());

                            // An exact running total pays every card in tempList. Cards found in
                            // map are added as they are; cards found only in mapProp are marked
                            // paymentBy 1. Example: 3M of leftover bank cards against 5M, plus a
                            // 2M property, pays all of them.
                            if (countTotal == totalPay) {
                                log.info("countTotal "+countTotal+" TOTAL_PAY "+totalPay);

                                for (CardBean c : tempList) {

                                    PlayerCardBean pcb = null;
                                    if (map.get(c.getKey()) != null) {
                                        pcb = (PlayerCardBean) map.get(c.getKey()).clone();
                                    }
                                    if (pcb == null) {
                                        if (mapProp.get(c.getKey()) != null) {
                                            pcb = (PlayerCardBean) mapProp.get(c.getKey()).clone();
                                            if (pcb != null) {
                                                pcb.setPaymentBy(1);
                                            }
                                        }
                                    }
                                    if (pcb != null) {
                                        Constant.monopolyTableScreen.addPaymentList((PlayerCardBean) pcb.clone());
                                    }
                                }
                                break;
                            }
                        }

                        if (Constant.monopolyTableScreen.getPaymentList().size() == 0) {
                            for (CardBean b : cbList) {
                                // The second try is a single property worth exactly totalPay,
                                // which is paid alone, without the bank cards.
                                if (b.getCardTypeBean().getMoneyValue() == totalPay) {
                                    log.info("MoneyValue "+b.getCardTypeBean().getMoneyValue()+" TOTAL_PAY "+totalPay);

                                    PlayerCardBean pcb = null;
                                    if (mapProp.get(b.getKey()) != null) {
                                        pcb = (PlayerCardBean) mapProp.get(b.getKey()).clone();
                                    }
                                    if (pcb != null) {
                                        pcb.setPaymentBy(1);

                                        Constant.monopolyTableScreen.addPaymentList((PlayerCardBean) pcb.clone());
                                    }
                                    break;
                                }
                            }
                        }

                        if (Constant.monopolyTableScreen.getPaymentList().size() == 0) {
                            // The exact pass above counted every card, so they are taken back first.
                            for (CardBean b : cbList) {
                                countTotal -= b.getCardTypeBean().getMoneyValue();
                                tempList.remove(tempList.size() - 1);
                            }
                            // An overshoot pays all of tempList, bank cards included, not just
                            // enough to cover; the re-sort only changes the order. If the sum
                            // never goes over totalPay, nothing is added, and countTotal and
                            // tempList keep every incomplete-set card for the complete-set stage.
                            for (CardBean b : cbList) {
                                countTotal += b.getCardTypeBean().getMoneyValue();
                                tempList.add((CardBean) b.clone());

                                if (countTotal > totalPay) {
                                    Constant.sortListCardBean(tempList, 1, false);

                                    for (CardBean c : tempList) {
                                        PlayerCardBean pcb = null;
                                        if (map.get(c.getKey()) != null) {
                                            pcb = (PlayerCardBean) map.get(c.getKey()).clone();
                                        }

                                        if (pcb == null) {
                                            if (mapProp.get(c.getKey()) != null) {
                                                pcb = (PlayerCardBean) mapProp.get(c.getKey()).clone();
                                                if (pcb != null) {
                                                    pcb.setPaymentBy(1);
                                                }
                                            }
                                        }
                                        if (pcb != null) {
                                            Constant.monopolyTableScreen.addPaymentList((PlayerCardBean) pcb.clone());
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                // Complete sets go through the same three tries, on top of whatever countTotal and
                // tempList already hold: exact running total, single exact card, then overshoot.
                if (Constant.monopolyTableScreen.getPaymentList().size() == 0) {
                    if (fullPropList.size() > 0) {
                        List<CardBean> cbList1 = new ArrayList<>();
                        // With no incomplete sets, tempList has not yet taken the bank cards.
                        if (notFullPropList.size() == 0) {
                            for (CardBean b : payList) {
                                tempList.add((CardBean) b.clone());
                            }
                        }

                        // Cards already listed from incomplete sets are skipped through mapProp,
                        // so no card is counted twice.
                        for (PlayerCardBean b : fullPropList) {
                            List<PlayerCardBean> propSet = PlayerCardService.
                                    findPropertyByPropertyPosition(
                                    player.getIndexPosition(), b.getPropertyPosition());
                            if (propSet != null && propSet.size() > 0) {
                                for (PlayerCardBean set : propSet) {
                                    if (set.getCardKey() != 105 &&
                                            set.getCardKey() != 106 &&
                                            mapProp.get(set.getCardKey()) == null) {
                                        mapProp.put(set.getCardKey(), (PlayerCardBean) set.clone());
                                        CardBean cb = CardService.findCard(set.getCardKey());
                                        if (cb != null) {
                                            cbList1.add((CardBean) cb.clone());
                                        }
                                    }
                                }
                            }
                        }

                        Constant.sortListCardBean(cbList1, 1, true);

                        if (cbList1.size() > 0) {
                            for (CardBean b : cbList1) {
                                countTotal += b.getCardTypeBean().getMoneyValue();
                                tempList.add((CardBean) b.clone());
                                if (countTotal == totalPay) {
                                    for (CardBean c : tempList) {

                                        PlayerCardBean pcb = null;
                                        if (map.get(c.getKey()) != null) {
                                            pcb = (PlayerCardBean) map.get(c.getKey()).clone();
                                        }

                                        if (pcb == null) {
                                            if (mapProp.get(c.getKey()) != null) {
                                                pcb = (PlayerCardBean) mapProp.get(c.getKey()).clone();
                                                if (pcb != null) {
                                                    pcb.setPaymentBy(1);
                                                }
                                            }
                                        }
                                        if (pcb != null) {
                                            Constant.monopolyTableScreen.addPaymentList((PlayerCardBean) pcb.clone());
                                        }
                                    }
                                    break;
                                }
                            }

                            if (Constant.monopolyTableScreen.getPaymentList().size() == 0) {
                                for (CardBean b : cbList1) {
                                    if (b.getCardTypeBean().getMoneyValue() == totalPay) {
                                        PlayerCardBean pcb = null;
                                        if (mapProp.get(b.getKey()) != null) {
                                            pcb = (PlayerCardBean) mapProp.get(b.getKey()).clone();
                                        }
                                        if (pcb != null) {
                                            pcb.setPaymentBy(1);
                                            Constant.monopolyTableScreen.addPaymentList((PlayerCardBean) pcb.clone());
                                        }
                                        break;
                                    }
                                }
                            }

                            if (Constant.monopolyTableScreen.getPaymentList().size() == 0) {
                                for (CardBean b : cbList1) {
                                    countTotal -= b.getCardTypeBean().getMoneyValue();
                                    tempList.remove(tempList.size() - 1);
                                }
                                for (CardBean b : cbList1) {
                                    countTotal += b.getCardTypeBean().getMoneyValue();
                                    tempList.add((CardBean) b.clone());

                                    if (countTotal > totalPay) {
                                        Constant.sortListCardBean(tempList, 1, false);
                                        for (CardBean c : tempList) {

                                            PlayerCardBean pcb = null;
                                            if (map.get(c.getKey()) != null) {
                                                pcb = (PlayerCardBean) map.get(c.getKey()).clone();
                                            }

                                            if (pcb == null) {
                                                if (mapProp.get(c.getKey()) != null) {
                                                    pcb = (PlayerCardBean) mapProp.get(c.getKey()).clone();
                                                    if (pcb != null) {
                                                        pcb.setPaymentBy(1);
                                                    }
                                                }
                                            }
                                            if (pcb != null) {
                                                Constant.monopolyTableScreen.addPaymentList((PlayerCardBean) pcb.clone());
                                            }
                                        }
                                        break;
                                    }
                                }
                            }

                            // As the last resort, when even everything gathered falls short, all
                            // of tempList is paid: every bank card and every offered property.
                            if (Constant.monopolyTableScreen.getPaymentList().size() == 0) {
                                if (tempList.size() > 0) {
                                    for (CardBean c : tempList) {

                                        PlayerCardBean pcb = null;
                                        if (map.get(c.getKey()) != null) {
                                            pcb = (PlayerCardBean) map.get(c.getKey()).clone();
                                        }

                                        if (pcb == null) {
                                            if (mapProp.get(c.getKey()) != null) {
                                                pcb = (PlayerCardBean) mapProp.get(c.getKey()).clone();
                                                if (pcb != null) {
                                                    pcb.setPaymentBy(1);
                                                }
                                            }
                                        }
                                        if (pcb != null) {
                                            Constant.monopolyTableScreen.addPaymentList((PlayerCardBean) pcb.clone());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached when no stage selected anything, for example with no properties at all. The bank
        // cards left in payList are then paid even though they do not cover the amount.
        if (Constant.monopolyTableScreen.getPaymentList().size() == 0) {
            if (payList.size() > 0) {
                for (CardBean c : payList) {
                    Constant.monopolyTableScreen.addPaymentList((PlayerCardBean) map.get(c.getKey()).clone());
                }
            }
        }
        // updatePayment runs even with an empty selection, and then sends an empty list.
        updatePayment(payToPlayerAddress);
    }

    /**
     * Writes the owed amount, multiplied as in totalOwed, and the total of the tampung money
     * selection into text2, and returns the owed amount. With no ask-payment pending, it leaves
     * text2 untouched and returns 0.
     */
    public int paymentViaBankDialog(TextView text2) {
        int totalPay;
        if (Constant.gameMethod.checkAction(Constant.ACTION_ASK_PAYMENT) == Constant.ACTION_ASK_PAYMENT) {

            totalPay = (int)Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_TOTAL_PAYMENT);
            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT) != null) {
                int doubleRent = (int)Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT);
                if (doubleRent > 0) {
                    totalPay = totalPay * doubleRent;
                }
            }

            int totalSelected = 0;
            if (Constant.monopolyTableScreen.getTampungPaymentMoneyList().size() > 0) {
                for (int i=0;i<Constant.monopolyTableScreen.getTampungPaymentMoneyList().size();i++) {
                    CardBean cb = CardService.findCard(
                            Constant.monopolyTableScreen.
                                    getTampungPaymentMoneyList().
                                    keyAt(i));

                    totalSelected += cb.getCardTypeBean().getMoneyValue();
                    cb.clear();
                }
            }

            StringBuilder sb = new StringBuilder();
            sb.append("Total Payment: ").append(totalPay);
            // The second part appears only when something is selected. Example: 3M doubled with 4M
            // selected shows "Total Payment: 6. Total to pay: 4".
            if (totalSelected > 0) {
                sb.append(". Total to pay: ").append(totalSelected);
            }
            String titleM = sb.toString();
            sb.delete(0, sb.length());

            log.info("titleM "+titleM);
            text2.setText(titleM);
        } else {
            totalPay = 0;
        }
        return totalPay;
    }


    /**
     * Works like paymentViaBankDialog, but sums both paymentList and the tampung list, skipping
     * unknown keys, to build a confirmation question. Example: 6M owed with 7M selected reads
     * "Total Payment: 6M. Are you sure want to pay: 7M?".
     */
    public int paymentConfirmationDialog(TextView textConfimation2)  {
        int totalPayConfirmation;

        if (Constant.gameMethod.checkAction(Constant.ACTION_ASK_PAYMENT) == Constant.ACTION_ASK_PAYMENT) {
            totalPayConfirmation = (int)Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_TOTAL_PAYMENT);
            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT) != null) {
                int doubleRent = (int)Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT);
                if (doubleRent > 0) {
                    totalPayConfirmation = totalPayConfirmation * doubleRent;
                }
            }

            int totalSelected = 0;

            if (Constant.monopolyTableScreen.getPaymentList().size()>0) {
                for (int i=0;i<Constant.monopolyTableScreen.getPaymentList().size();i++) {
                    CardBean cb = CardService.findCard(Constant.monopolyTableScreen.getPaymentList().keyAt(i));
                    if (cb != null) {
                        totalSelected += cb.getCardTypeBean().getMoneyValue();
                        cb.clear();
                    }
                }
            }

            if (Constant.monopolyTableScreen.getTampungPaymentMoneyList().size() > 0) {
                for (int i=0;i<Constant.monopolyTableScreen.getTampungPaymentMoneyList().size();i++) {
                    CardBean cb = CardService.findCard(Constant.monopolyTableScreen.getTampungPaymentMoneyList().keyAt(i));
                    if (cb != null) {
                        totalSelected += cb.getCardTypeBean().getMoneyValue();
                        cb.clear();
                    }
                }
            }

            StringBuilder sb = new StringBuilder();
            sb.append("Total Payment: ").append(totalPayConfirmation).append("M. Are you sure want to pay: ")
                    .append(totalSelected).append("M?");
            String titleM = sb.toString();
            sb.delete(0, sb.length());

            log.info("titleM "+titleM);
            textConfimation2.setText(titleM);
        } else {
            totalPayConfirmation = 0;
        }
        return totalPayConfirmation;
    }

    /**
     * Returns sync_who_pay, which handlePayment compares with "ALL" and with player addresses. It
     * returns null when the key is missing or the value cannot be read.
     */
    String handleActionWhoPay(JSONObject jo) {
        String whoPay = null;
        if (jo.has("sync_who_pay")) {
            try {
                whoPay = jo.getString("sync_who_pay");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return whoPay;
    }
}
