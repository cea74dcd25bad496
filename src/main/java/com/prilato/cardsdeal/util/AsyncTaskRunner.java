/*
 * Runs one game action, chosen by a numeric code, for a multiplayer card game on Android. It
 * changes the local game state and sends the change to the other devices as a JSON array. The
 * caller passes the code first and the case's own arguments after it. doInBackground posts the
 * work to the main looper and returns the parsed code, which onPostExecute uses for follow-up
 * turn, dialog and timer handling on the main thread. Both phases read and change the shared
 * choose-option map on Constant.monopolyTableScreen. The follow-up often depends on options that
 * the dispatch step or earlier dialogs set or removed.
 */
package com.prilato.cardsdeal.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;
import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.util.bean.PlayerCardBean;
import com.prilato.cardsdeal.util.bean.SequenceBean;
import com.prilato.cardsdeal.util.rules.BankRules;
import com.prilato.cardsdeal.util.rules.DealBreakerRules;
import com.prilato.cardsdeal.util.rules.DeckRules;
import com.prilato.cardsdeal.util.rules.ForcedDealRules;
import com.prilato.cardsdeal.util.rules.HandRules;
import com.prilato.cardsdeal.util.rules.PaymentRules;
import com.prilato.cardsdeal.util.rules.PropertyRules;
import com.prilato.cardsdeal.util.service.PlayerCardService;
import com.prilato.cardsdeal.util.service.PlayerService;
import com.prilato.cardsdeal.util.service.SequenceService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The String arguments are the action code followed by that action's payload. The Integer result
 * is the same code, handed on to onPostExecute. An AsyncTask instance can be executed only once,
 * so a follow-up that needs another action builds a new runner, as the forced-discard case does.
 */
public class AsyncTaskRunner extends AsyncTask<String, String, Integer> {

    private static Logger log = LoggerFactory.getLogger(AsyncTaskRunner.class);

    /**
     * Context for the rule helpers (PropertyRules, HandRules, DeckRules and the others), each of
     * which is built fresh from this activity inside the case that needs it.
     */
    private AppCompatActivity activity;

    /**
     * Player index passed to HandRules for hand refreshes and hand checks. It stays 1 unless the
     * ASYNC_MULTI_CARD case overwrites it from params[1]. That write happens in the dispatch
     * runnable, which is queued before the follow-up, so onPostExecute on the same instance sees
     * the new value.
     */
    private int position = 1;

    /**
     * Only stores the activity; nothing runs until execute is called with the action code as the
     * first string.
     */
    public AsyncTaskRunner(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs on the AsyncTask worker thread but does no game work there: it posts a single runnable
     * to the main looper and returns. params[0] must be a decimal integer. It is parsed both
     * inside the runnable and for the return value, so a bad code also fails on the worker thread
     * and onPostExecute is not reached. The lock on this instance only covers building and posting
     * the runnable.
     */
    @Override
    protected Integer doInBackground(String... params) {
        synchronized (this) {
            // Handler on the main looper, so the whole switch below runs on the UI thread, the
            // same thread that later runs onPostExecute.
            Handler refresh = new Handler(Looper.getMainLooper());
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    // Every case runs inside this try. A JSONException from a case without its own
                    // catch, a failed parse of a param, or a missing option unboxed to int is
                    // logged here, and the rest of that case, including its sync message, is
                    // skipped.
                    try {
                        int async = Integer.parseInt(params[0]);
                        log.info("async: " + async);
                        // Each case reads its own param layout. The first object in every sync
                        // array has the action code as a string for both key and value, which
                        // marks the message type.
                        switch (async) {
                            case Constant.ASYNC_SWITCH_PLAYER:
                                log.info("async: ASYNC_SWITCH_PLAYER params[1]: " + params[1]);

                                // params[1] is the next player's point-of-view value and params[2]
                                // a boolean flag; both go straight to setInitTurnAction. The turn
                                // itself is switched later by onPostExecute through
                                // switchPlayerTurn(true).
                                Constant.gameMethod.setInitTurnAction(Integer.parseInt(params[1]), Boolean.parseBoolean(params[2]));
                                break;
                            case Constant.ASYNC_MULTI_CARD:
                                log.info("async: ASYNC_MULTI_CARD");

                                // Params here are: [1] the player index, [2] the card as JSON, [3]
                                // the property position and [4] whether the card came from the
                                // hand. Keeping [1] in position makes the later hand check in
                                // onPostExecute run for this player.
                                position = Integer.parseInt(params[1]);

                                PlayerCardBean pcb = Constant.monopolyTableScreen.getGson().fromJson(params[2], PlayerCardBean.class);
                                boolean isHand = Boolean.parseBoolean(params[4]);

                                PropertyRules propertyRules = new PropertyRules(activity);
                                // A clone goes to PropertyRules, while pcb itself keeps supplying
                                // the card key and number for the sync message below.
                                propertyRules.setPlayerPropertyMultiColor(Integer.parseInt(params[1]), (PlayerCardBean) pcb.clone(), Integer.parseInt(params[3]), isHand);

                                try {
                                    JSONArray jsonArray = new JSONArray();

                                    // The multi-card message carries the property position and the
                                    // from-hand flag, so a receiver can place the card in the same
                                    // slot.
                                    jsonArray.put(new JSONObject()
                                            .put(String.valueOf(Constant.ASYNC_MULTI_CARD), String.valueOf(Constant.ASYNC_MULTI_CARD))
                                    );
                                    jsonArray.put(new JSONObject()
                                            .put("sync_who", Constant.gameMethod.getLocalAddress())
                                    );
                                    jsonArray.put(new JSONObject()
                                            .put("sync_key", pcb.getCardKey())
                                    );
                                    jsonArray.put(new JSONObject()
                                            .put("sync_idx", pcb.getNumber())
                                    );
                                    jsonArray.put(new JSONObject()
                                            .put("sync_prop_pos", Integer.parseInt(params[3]))
                                    );
                                    jsonArray.put(new JSONObject()
                                            .put("sync_is_hand", isHand)
                                    );

                                    // A pending just-say-no value rides along with this message
                                    // and is then removed from the options, so it is not attached
                                    // to a later message as well.
                                    if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SAY_NO_VALUE) != null) {
                                        jsonArray.put(new JSONObject()
                                                .put("sync_no_val", Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SAY_NO_VALUE))
                                        );
                                        Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_SAY_NO_VALUE);
                                    }

                                    // Sends the array to the other devices. Most cases use sync
                                    // with false and 0; the payment and wait-deal-out cases use
                                    // sync2 with a sequence code instead.
                                    Constant.gameMethod.sync(jsonArray, false, 0);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    log.error(ex.getMessage());
                                }
                                break;
                            case Constant.ASYNC_PROP_CARD:
                                log.info("async: ASYNC_PROP_CARD");

                                log.info("params[1]: " + params[1]);

                                // Params here are: [1] the card as JSON, [2] the address of the
                                // player who gets the property and [3] whether the card was played
                                // from the hand.
                                pcb = Constant.monopolyTableScreen.getGson().fromJson(params[1], PlayerCardBean.class);

                                String playerAddress = params[2];
                                isHand = Boolean.parseBoolean(params[3]);

                                // A card played from the hand must first be found in the local
                                // player's hand, type code 3. The lookup uses the local player's
                                // index, while the removal and recycle calls pass the literal 1.
                                // If the card is not found, only an error is logged, and the
                                // property is still placed below.
                                if (isHand) {
                                    Player player = PlayerService.findPlayer(Constant.gameMethod.getLocalAddress());
                                    PlayerCardBean handCard = null;
                                    if (player != null) {
                                        handCard = PlayerCardService.findPlayerCard(pcb.getCardKey(), player.getIndexPosition(), 3);
                                    }

                                    if (handCard != null) {
                                        Constant.gameLayout.updateRemoveHand(1, pcb.getNumber());
                                        Constant.gameMethod.recyclePlayerCardIndexNo(1, 3, (PlayerCardBean) pcb.clone());
                                    }
                                    else {
                                        log.error("handCard is null");
                                    }
                                }

                                // Placement goes to the player named in params[2], who can differ
                                // from the local player. An unknown address places nothing, but
                                // the sync is still sent.
                                Player player = PlayerService.findPlayer(playerAddress);
                                if (player != null) {
                                    PropertyRules propertyRules_ = new PropertyRules(activity);
                                    propertyRules_.setPlayerProperty((PlayerCardBean) pcb.clone(), player.getIndexPosition());
                                }

                                // The hand layout is refreshed for position. In this case position
                                // keeps its default of 1, because only ASYNC_MULTI_CARD writes it.
                                if (isHand) {
                                    HandRules handRules = new HandRules(activity);
                                    handRules.refreshHandLayout(position);
                                }

                                try {
                                    JSONArray jsonArray = new JSONArray();

                                    jsonArray.put(new JSONObject()
                                            .put(String.valueOf(Constant.ASYNC_PROP_CARD), String.valueOf(Constant.ASYNC_PROP_CARD))
                                    );
                                    // sync_who is the receiving player's address from params[2],
                                    // not the local address the other cases send.
                                    jsonArray.put(new JSONObject()
                                            .put("sync_who", playerAddress)
                                    );
                                    jsonArray.put(new JSONObject()
                                            .put("sync_idx", pcb.getNumber())
                                    );
                                    jsonArray.put(new JSONObject()
                                            .put("sync_key", pcb.getCardKey())
                                    );
                                    // Unlike the multi-card message, this one sends the card's
                                    // selected key and no property position.
                                    jsonArray.put(new JSONObject()
                                            .put("sync_slct_key", pcb.getCardSelectedKey())
                                    );
                                    jsonArray.put(new JSONObject()
                                            .put("sync_is_hand", isHand)
                                    );

                                    if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SAY_NO_VALUE) != null) {
                                        jsonArray.put(new JSONObject()
                                                .put("sync_no_val", Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SAY_NO_VALUE))
                                        );
                                        Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_SAY_NO_VALUE);
                                    }

                                    Constant.gameMethod.sync(jsonArray, false, 0);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    log.error(ex.getMessage());
                                }
                                break;
                            case Constant.ASYNC_DECK2_CARD:
                                log.info("async: ASYNC_DECK2_CARD");

                                // params[1] is a JSON list of int arrays, read through a TypeToken
                                // because the element type is generic. Only element 0 of each
                                // array, the card key, is used here. The forced-discard case
                                // builds these arrays as [key, hand number]. For example,
                                // [[12,4],[30,5]] moves cards 12 and 30, in that order.
                                Type listType = new TypeToken<List<int[]>>() {
                                }.getType();
                                List<int[]> arrayList = Constant.monopolyTableScreen.getGson().fromJson(params[1], listType);

                                List<PlayerCardBean> beanList1 = null, beanList2 = null;
                                // The cards listed under ACTION_CARD_TO1 and ACTION_CARD_TO2, as
                                // lists of card keys, are copied as cloned beans. They are only
                                // used by the double-rent toast and are emptied afterwards. Every
                                // listed key must resolve to a card, because the lookup result is
                                // cloned directly.
                                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_CARD_TO1) != null) {
                                    log.info("ACTION_CARD_TO1 " + Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_CARD_TO1));
                                    List<Integer> to1 = (List<Integer>) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_CARD_TO1);

                                    beanList1 = new ArrayList<>();
                                    for (Integer integer : to1) {
                                        beanList1.add((PlayerCardBean) PlayerCardService.findPlayerCardByKey(integer).clone());
                                    }
                                }

                                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_CARD_TO2) != null) {
                                    log.info("ACTION_CARD_TO2 " + Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_CARD_TO2));
                                    List<Integer> to2 = (List<Integer>) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_CARD_TO2);

                                    beanList2 = new ArrayList<>();
                                    for (Integer integer : to2) {
                                        beanList2.add((PlayerCardBean) PlayerCardService.findPlayerCardByKey(integer).clone());
                                    }
                                }

                                // The local player is looked up once. If it is missing, the loop
                                // below still empties the list but moves no card.
                                player = PlayerService.findPlayer(Constant.gameMethod.getLocalAddress());

                                if (arrayList != null && arrayList.size() > 0) {
                                    HandRules handRules = new HandRules(activity);

                                    DeckRules deckRules = new DeckRules(activity);

                                    // Cards are taken from the front until the list is empty, so
                                    // they are handled in the given order. Each one is moved out
                                    // of the local hand and then added to deck 2. A key that is
                                    // not in the hand is logged and skipped, and deck 2 is left as
                                    // it was.
                                    while (true) {
                                        if (arrayList.isEmpty()) {
                                            break;
                                        }

                                        // This lock is taken on the enclosing anonymous Runnable,
                                        // not on the AsyncTaskRunner instance.
                                        synchronized (this) {
                                            int[] array = arrayList.remove(0);
                                            if (array != null) {
                                                if (player != null) {
                                                    pcb = handRules.moveHandCard(player.getIndexPosition(), array[0]);
                                                    if (pcb != null) {
                                                        log.info("pcb.getCardType(): " + pcb.getCardType() + " pcb.getCardTypeKey(): " + pcb.getCardTypeKey());

                                                        // An action card with type key 2 sets
                                                        // ACTION_DOUBLE_RENT to 2. When a payment total is
                                                        // pending, the toast shows both amounts; a total of
                                                        // 3 reads "from 3M to 6M". With no total, or a total
                                                        // of 0, no toast is shown.
                                                        if (pcb.getCardType() == Constant.CARD_TYPE_ACTION && pcb.getCardTypeKey() == 2) {
                                                            Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_DOUBLE_RENT, 2);
                                                            log.info("DOUBLE_RENT");

                                                            int amountToPay = 0;
                                                            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_TOTAL_PAYMENT) != null)
                                                                amountToPay = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_TOTAL_PAYMENT);

                                                            if (amountToPay > 0) {
                                                                Constant.gameMethod.customToast(beanList1, beanList2, pcb, "You double the rent from " + amountToPay + "M to " + (amountToPay * 2) + "M", true);
                                                            }
                                                        } else {
                                                            // Playing any other card clears a leftover
                                                            // double-rent flag, but only when the card's type
                                                            // key is not 8 and no payment request is pending.
                                                            // While a request is pending the flag is kept for
                                                            // it.
                                                            if (pcb.getCardTypeKey() != 8 && Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_PAYMENT) == null && Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT) != null) {
                                                                Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_DOUBLE_RENT);
                                                                log.info("REMOVE_DOUBLE_RENT");
                                                            }
                                                        }

                                                        log.info("key: " + array[0]);
                                                        // Each card that left the hand goes onto deck 2 by
                                                        // the key from array[0].
                                                        deckRules.addNewDeck2Card(array[0]);
                                                    } else {
                                                        log.error("pcb is null card key " + array[0] + " position : " + player.getIndexPosition());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // Only the copied lists are emptied. The ACTION_CARD_TO options
                                // themselves stay set and are written into the message below.
                                if (beanList1 != null) {
                                    beanList1.clear();
                                }
                                if (beanList2 != null) {
                                    beanList2.clear();
                                }

                                try {
                                    JSONArray jsonArray = new JSONArray();

                                    jsonArray.put(new JSONObject()
                                            .put(String.valueOf(Constant.ASYNC_DECK2_CARD), String.valueOf(Constant.ASYNC_DECK2_CARD))
                                    );
                                    jsonArray.put(new JSONObject()
                                            .put("sync_who", Constant.gameMethod.getLocalAddress())
                                    );
                                    // The raw params[1] JSON is forwarded unchanged, including any
                                    // keys that were skipped locally.
                                    jsonArray.put(new JSONObject()
                                            .put("sync_deck2", params[1])
                                    );

                                    // The target-card lists are sent as Gson JSON strings, nested
                                    // inside the JSON message.
                                    if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_CARD_TO1) != null) {
                                        jsonArray.put(new JSONObject()
                                                .put("sync_c_to1", Constant.monopolyTableScreen.getGson().toJson(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_CARD_TO1)))
                                        );
                                    }

                                    if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_CARD_TO2) != null) {
                                        jsonArray.put(new JSONObject()
                                                .put("sync_c_to2", Constant.monopolyTableScreen.getGson().toJson(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_CARD_TO2)))
                                        );
                                    }

                                    // While a just-say-no is in progress, its origin, value and
                                    // event are sent instead of a payment request, and the payment
                                    // options are left as they are.
                                    if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SAY_NO_FROM) != null) {
                                        jsonArray.put(new JSONObject()
                                                .put("sync_no_from", Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SAY_NO_FROM))
                                        );

                                        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SAY_NO_VALUE) != null) {
                                            jsonArray.put(new JSONObject()
                                                    .put("sync_no_val", Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SAY_NO_VALUE))
                                            );
                                        }
                                        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_EVENT) != null) {
                                            jsonArray.put(new JSONObject()
                                                    .put("sync_act_event", Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_EVENT))
                                            );
                                        }
                                    } else {
                                        //Check is it have payment?
                                        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_PAYMENT) != null && Constant.monopolyTableScreen.isYourTurn()) {
                                            // A payment request is announced only by the player
                                            // whose turn it is. The message carries the requester,
                                            // the amount, the event and who pays. Those options
                                            // are then cleared and replaced by
                                            // ACTION_WAITING_PAYMENT, which holds the point views
                                            // of the players being waited on.
                                            jsonArray.put(new JSONObject()
                                                    .put("sync_pay_to", Constant.gameMethod.getLocalAddress())
                                            );

                                            jsonArray.put(new JSONObject()
                                                    .put("sync_amt", Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_TOTAL_PAYMENT))
                                            );

                                            jsonArray.put(new JSONObject()
                                                    .put("sync_act_event", Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_EVENT))
                                            );

                                            jsonArray.put(new JSONObject()
                                                    .put("sync_who_pay", Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WHO_PAY))
                                            );

                                            // Holds the point views of the payers. It stays empty
                                            // when a single payer's address matches no player, so
                                            // ACTION_WAITING_PAYMENT can end up as an empty array.
                                            int[] otherPlayers = new int[0];
                                            // The string "ALL" means every active player except
                                            // the local one pays. Each of them gets a waiting sign
                                            // such as "Waiting <name> to approve your <event>
                                            // action card". Any other value is treated as one
                                            // payer's address. ACTION_WHO_PAY must be set whenever
                                            // ACTION_ASK_PAYMENT is, because equals is called on
                                            // it directly.
                                            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WHO_PAY).equals("ALL")) {
                                                otherPlayers = Constant.gameMethod.getActivePlayersExceptPlayerAddress(Constant.gameMethod.getLocalAddress());
                                                log.info("otherPlayers: " + otherPlayers.length);
                                                log.info("otherPlayers content: " + Arrays.toString(otherPlayers));

                                                for (int otherPlayerView : otherPlayers) {
                                                    Player whoPayPlayer = PlayerService.findActivePlayerByPointView(otherPlayerView);

                                                    log.info("whoPayPlayer.get_name(): " + whoPayPlayer.get_name());

                                                    StringBuilder sb = new StringBuilder();
                                                    sb.append("Waiting ")
                                                            .append(whoPayPlayer.get_name())
                                                            .append(" to approve your ")
                                                            .append(Constant.actionEventName((int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_EVENT)))
                                                            .append(" action card");
                                                    Constant.gameMethod.setBtnSign(whoPayPlayer.getIndexPosition(), false, sb.toString());
                                                    sb.delete(0, sb.length());
                                                }
                                            } else {
                                                log.info("WHO_PAY: " + Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WHO_PAY));

                                                // A single payer is looked up by the address stored
                                                // in ACTION_WHO_PAY, and that player's point view
                                                // becomes the only entry in otherPlayers.
                                                player = PlayerService.findPlayer((String) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WHO_PAY));
                                                if (player != null) {
                                                    log.info("WHO_PAY View position: " + player.getPlayerPointView());

                                                    otherPlayers = new int[1];
                                                    otherPlayers[0] = player.getPlayerPointView();

                                                    StringBuilder sb = new StringBuilder();
                                                    sb.append("Waiting ")
                                                            .append(player.get_name())
                                                            .append(" to approve your ")
                                                            .append(Constant.actionEventName((int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_EVENT)))
                                                            .append(" action card");
                                                    Constant.gameMethod.setBtnSign(player.getIndexPosition(), false, sb.toString());
                                                    sb.delete(0, sb.length());
                                                }
                                            }

                                            // These options are removed only after their values
                                            // were copied into the message. ACTION_WHO_PAY is
                                            // among them, so the check further down adds no second
                                            // sync_who_pay and does not cancel the timer for this
                                            // branch.
                                            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_ASK_PAYMENT);
                                            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_TOTAL_PAYMENT);
                                            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_EVENT);
                                            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_WHO_PAY);
                                            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_RENT_SELECTED_PROP);

                                            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT) != null) {
                                                log.info("DOUBLE_RENT");
                                            }

                                            // With this option set, onPostExecute cancels the
                                            // timer and skips the normal end-of-play check, unless
                                            // an option earlier in its chain is also set.
                                            Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_WAITING_PAYMENT, otherPlayers);
                                        }
                                    }

                                    // ACTION_WHO_PAY can still be set here only when the payment
                                    // branch above did not run. In that case who pays is sent as
                                    // well and the turn timer is cancelled.
                                    if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WHO_PAY) != null) {
                                        jsonArray.put(new JSONObject()
                                                .put("sync_who_pay", Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WHO_PAY))
                                        );
                                        Constant.gameMethod.cancelTimer();
                                    }

                                    Constant.gameMethod.sync(jsonArray, false, 0);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    log.error(ex.getMessage());
                                }
                                break;
                            case Constant.ASYNC_MONEY_CARD:
                                log.info("async: ASYNC_MONEY_CARD");

                                log.info("params[1]: " + params[1]);

                                // params[1] is the card as JSON. The card is banked only if it is
                                // still in the local player's hand, type code 3. Otherwise only an
                                // error is logged and nothing is synced.
                                pcb = Constant.monopolyTableScreen.getGson().fromJson(params[1], PlayerCardBean.class);

                                log.info("key " + pcb.getCardKey() + " index " + pcb.getNumber());

                                PlayerCardBean handCard = null;
                                player = PlayerService.findPlayer(Constant.gameMethod.getLocalAddress());
                                if (player != null) {
                                    handCard = PlayerCardService.findPlayerCard(pcb.getCardKey(), player.getIndexPosition(), 3);
                                }

                                if (handCard != null) {
                                    // Here the hand removal and the recycling use the local
                                    // player's index, not a fixed slot.
                                    Constant.gameLayout.updateRemoveHand(player.getIndexPosition(), pcb.getNumber());
                                    Constant.gameMethod.recyclePlayerCardIndexNo(player.getIndexPosition(), 3, (PlayerCardBean) pcb.clone());

                                    BankRules bankRules = new BankRules(activity);
                                    // The count returned by addPlayer1MoneyCard is sent as
                                    // sync_idx in place of the card's hand number.
                                    int count = bankRules.addPlayer1MoneyCard((PlayerCardBean) pcb.clone());

                                    JSONArray jsonArray = new JSONArray();

                                    jsonArray.put(new JSONObject()
                                            .put(String.valueOf(Constant.ASYNC_MONEY_CARD), String.valueOf(Constant.ASYNC_MONEY_CARD))
                                    );
                                    jsonArray.put(new JSONObject()
                                            .put("sync_who", Constant.gameMethod.getLocalAddress())
                                    );
                                    jsonArray.put(new JSONObject()
                                            .put("sync_key", pcb.getCardKey())
                                    );
                                    jsonArray.put(new JSONObject()
                                            .put("sync_idx", count)
                                    );

                                    Constant.gameMethod.sync(jsonArray, false, 0);
                                } else
                                    log.error("handCard is null");
                                break;
                            case Constant.ASYNC_IDLE_FORCE_DISCARD:
                                log.info("async: ASYNC_IDLE_FORCE_DISCARD");
                                Constant.gameMethod.cancelTimer();

                                // Element 1 of the discard-pile turn action is the number of cards
                                // still to discard. For a count of 2, the card with the highest
                                // hand number is taken twice in a row. Each pass lowers the
                                // turn-action count by one, removes the card from the hand view,
                                // recycles it, puts it on deck 2 and records its [key, number]
                                // pair. A count of 0 or less discards nothing and sends no
                                // message.
                                String turnAction[] = Constant.gameMethod.getTurnAction(Constant.ACTION_DISCARD_PILE);
                                int totalDiscardPile = Integer.parseInt(turnAction[1]);

                                if (totalDiscardPile > 0) {
                                    player = PlayerService.findPlayer(Constant.gameMethod.getLocalAddress());
                                    if (player != null) {
                                        int playerPosition = player.getIndexPosition();

                                        List<int[]> arrList = new ArrayList<>();

                                        DeckRules deckRules = new DeckRules(activity);

                                        for (int i = 0; i < totalDiscardPile; i++) {
                                            // The last hand card is looked up again on each pass,
                                            // after the previous pass recycled the one before it.
                                            pcb = PlayerCardService.findPlayerCardLastIndexNumber(playerPosition, Constant.PLAYER_CARD_TYPE_HAND);

                                            if (pcb != null) {
                                                Constant.gameMethod.setTurnAction(Constant.ACTION_DISCARD_PILE, turnAction, -1);
                                                Constant.gameLayout.updateRemoveHand(playerPosition, pcb.getNumber());
                                                Constant.gameMethod.recyclePlayerCardIndexNo(playerPosition, 3, (PlayerCardBean) pcb.clone());
                                                deckRules.addNewDeck2Card(pcb.getCardKey());

                                                int[] array = new int[]{pcb.getCardKey(), pcb.getNumber()};
                                                arrList.add(array);
                                            }
                                            else
                                                log.error("isExist is null");
                                        }

                                        // The discards are announced as an ASYNC_DECK2_CARD
                                        // message in the same shape the deck-2 case sends, with
                                        // the recorded pairs serialized as sync_deck2.
                                        JSONArray jsonArray = new JSONArray();

                                        jsonArray.put(new JSONObject()
                                                .put(String.valueOf(Constant.ASYNC_DECK2_CARD), String.valueOf(Constant.ASYNC_DECK2_CARD))
                                        );
                                        jsonArray.put(new JSONObject()
                                                .put("sync_who", Constant.gameMethod.getLocalAddress())
                                        );
                                        jsonArray.put(new JSONObject()
                                                .put("sync_deck2", Constant.monopolyTableScreen.getGson().toJson(arrList))
                                        );

                                        Constant.gameMethod.sync(jsonArray, false, 0);
                                    }
                                }

                                break;
                            case Constant.ASYNC_DEAL_DECK1_TO_HAND:
                                log.info("async: ASYNC_DEAL_DECK1_TO_HAND");
                                log.info("last topDeck: " + Constant.monopolyTableScreen.getTopDeck1());

                                // Nothing changes locally here. params[1] is only forwarded as
                                // sync_hand, and the pass-to-go follow-up runs in onPostExecute.
                                JSONArray jsonArray = new JSONArray();

                                jsonArray.put(new JSONObject()
                                        .put(String.valueOf(Constant.ASYNC_DEAL_DECK1_TO_HAND), String.valueOf(Constant.ASYNC_DEAL_DECK1_TO_HAND))
                                );
                                jsonArray.put(new JSONObject()
                                        .put("sync_who", Constant.gameMethod.getLocalAddress())
                                );
                                jsonArray.put(new JSONObject()
                                        .put("sync_hand", params[1])
                                );

                                Constant.gameMethod.sync(jsonArray, false, 0);

                                break;
                            case Constant.ASYNC_PAYMENT:
                                log.info("async: ASYNC_PAYMENT");

                                // Params here are: [1] the amount paid, which may be null and is
                                // then left out, and [2] the address paid to. Nothing is sent if
                                // the local player cannot be found.
                                player = PlayerService.findPlayer(Constant.gameMethod.getLocalAddress());
                                if (player != null) {
                                    jsonArray = new JSONArray();

                                    jsonArray.put(new JSONObject()
                                            .put(String.valueOf(Constant.ASYNC_PAYMENT), String.valueOf(Constant.ASYNC_PAYMENT))
                                    );
                                    jsonArray.put(new JSONObject()
                                            .put("sync_who", player.get_address())
                                    );

                                    if (params[1] != null) {
                                        jsonArray.put(new JSONObject()
                                                .put("sync_pay_money", params[1])
                                        );

                                        log.info("async params[1]: " + params[1]);
                                    }

                                    jsonArray.put(new JSONObject()
                                            .put("sync_pay_to", params[2])
                                    );

                                    // The message is tagged with a sequence code made from the
                                    // latest stored sequence id and the payer's point view. A last
                                    // id of 41 and point view 2 give "pay_41_2". With no stored
                                    // sequence the id is 0, giving "pay_0_2". The message goes out
                                    // through sync2 rather than sync.
                                    int latestSeqId = 0;
                                    SequenceBean latestSeq = SequenceService.findLastSequence();
                                    if (latestSeq != null) {
                                        latestSeqId = latestSeq.getSeqId();
                                        log.debug("latestSeqContent: " + latestSeq.getMessage());
                                    }

                                    log.debug("latestSeqId: " + latestSeqId);

                                    StringBuilder sb = new StringBuilder();
                                    sb.append("pay_")
                                            .append(latestSeqId)
                                            .append("_")
                                            .append(player.getPlayerPointView());

                                    String seqCode = sb.toString();
                                    sb.delete(0, sb.length());

                                    Constant.gameMethod.sync2(jsonArray, false, seqCode, false);
                                }
                                break;
                            case Constant.ASYNC_SLY_DEAL:
                                log.info("async: ASYNC_SLY_DEAL");

                                // Params here are: [1] the sly-deal card as JSON, which carries
                                // both the taker's and the victim's addresses, and [2] the key of
                                // the card to take.
                                PlayerCardBean slyCard = Constant.monopolyTableScreen.getGson().fromJson(params[1], PlayerCardBean.class);

                                int cardKey = Integer.parseInt(params[2]);

                                // The victim gets a waiting sign. If their address is unknown the
                                // sign is skipped, but the request is still synced.
                                player = PlayerService.findPlayer(slyCard.getPayFromPlayerAddress());
                                if (player != null) {
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("Waiting ")
                                            .append(player.get_name())
                                            .append(" action to approve your sly deal action!");

                                    Constant.gameMethod.setBtnSign(player.getIndexPosition(), false, sb.toString());
                                    sb.delete(0, sb.length());
                                }

                                jsonArray = new JSONArray();

                                jsonArray.put(new JSONObject()
                                        .put(String.valueOf(Constant.ASYNC_SLY_DEAL), String.valueOf(Constant.ASYNC_SLY_DEAL))
                                );
                                // sync_who is the taking player, from the card's pay-to address;
                                // sync_who_pay is the player who loses the card.
                                jsonArray.put(new JSONObject()
                                        .put("sync_who", slyCard.getPayToPlayerAddress())
                                );
                                jsonArray.put(new JSONObject()
                                        .put("sync_who_pay", slyCard.getPayFromPlayerAddress())
                                );
                                jsonArray.put(new JSONObject()
                                        .put("sync_key", cardKey)
                                );

                                Constant.gameMethod.sync(jsonArray, false, 0);
                                break;
                            case Constant.ASYNC_SAY_NO_RESPONSE:
                                log.info("async: ASYNC_SAY_NO_RESPONSE");

                                jsonArray = new JSONArray();

                                jsonArray.put(new JSONObject()
                                        .put(String.valueOf(Constant.ASYNC_SAY_NO_RESPONSE), String.valueOf(Constant.ASYNC_SAY_NO_RESPONSE))
                                );
                                jsonArray.put(new JSONObject()
                                        .put("sync_who", Constant.gameMethod.getLocalAddress())
                                );

                                // Answers a just-say-no. Only the responder's address and, when
                                // set, the say-no value are sent, and the value is then removed.
                                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SAY_NO_VALUE) != null) {
                                    jsonArray.put(new JSONObject()
                                            .put("sync_no_val", Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SAY_NO_VALUE))
                                    );
                                    Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_SAY_NO_VALUE);
                                }

                                Constant.gameMethod.sync(jsonArray, false, 0);
                                break;
                            case Constant.ASYNC_FORCED_DEAL:
                                log.info("async: ASYNC_FORCED_DEAL");

                                // The opponent is found from the point view stored in
                                // ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER. The own and other card
                                // keys picked earlier are sent as sync_key and sync_slct_key. With
                                // no matching active player nothing is synced.
                                Player p = PlayerService.findActivePlayerByPointView((Integer) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER));

                                if (p != null) {
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("Waiting ")
                                            .append(p.get_name())
                                            .append(" action to approve your forced deal action!");

                                    Constant.gameMethod.setBtnSign(p.getIndexPosition(), false, sb.toString());
                                    sb.delete(0, sb.length());

                                    jsonArray = new JSONArray();

                                    jsonArray.put(new JSONObject()
                                            .put(String.valueOf(Constant.ASYNC_FORCED_DEAL), String.valueOf(Constant.ASYNC_FORCED_DEAL))
                                    );
                                    jsonArray.put(new JSONObject()
                                            .put("sync_who", Constant.gameMethod.getLocalAddress())
                                    );
                                    jsonArray.put(new JSONObject()
                                            .put("sync_who_pay", p.get_address())
                                    );
                                    jsonArray.put(new JSONObject()
                                            .put("sync_key", Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_CARD_KEY))
                                    );
                                    jsonArray.put(new JSONObject()
                                            .put("sync_slct_key", Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_CARD_KEY))
                                    );

                                    Constant.gameMethod.sync(jsonArray, false, 0);
                                }
                                else {
                                    log.error("async: ASYNC_FORCED_DEAL p == null");
                                }
                                break;
                            case Constant.ASYNC_DEAL_BREAKER:
                                log.info("async: ASYNC_DEAL_BREAKER");

                                // Same flow as the forced deal, but sync_who comes from
                                // ACTION_DEAL_BREAKER_OWN_PLAYER, which the deal-breaker branch of
                                // onPostExecute sets to the local address. sync_key is the
                                // selected property position.
                                p = PlayerService.findActivePlayerByPointView((Integer) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER));

                                if (p != null) {
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("Waiting ")
                                            .append(p.get_name())
                                            .append(" action to approve your deal breaker action!");

                                    Constant.gameMethod.setBtnSign(p.getIndexPosition(), false, sb.toString());
                                    sb.delete(0, sb.length());

                                    jsonArray = new JSONArray();

                                    jsonArray.put(new JSONObject()
                                            .put(String.valueOf(Constant.ASYNC_DEAL_BREAKER), String.valueOf(Constant.ASYNC_DEAL_BREAKER))
                                    );
                                    jsonArray.put(new JSONObject()
                                            .put("sync_who", Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_OWN_PLAYER))
                                    );
                                    jsonArray.put(new JSONObject()
                                            .put("sync_who_pay", p.get_address())
                                    );
                                    jsonArray.put(new JSONObject()
                                            .put("sync_key", Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PROP))
                                    );

                                    Constant.gameMethod.sync(jsonArray, false, 0);
                                }
                                else {
                                    log.error("async: ASYNC_DEAL_BREAKER p == null");
                                }
                                break;
                            case Constant.ASYNC_FULL_PROP:
                                log.info("async: ASYNC_FULL_PROP");

                                // Completes a deal breaker from the options stored by that flow:
                                // the requesting player's address, the victim's point view and the
                                // property position. The int casts need all three options to be
                                // set.
                                String fromWhoAddress = (String) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_OWN_PLAYER);
                                int whomPointView = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER);
                                int propPosition = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PROP);

                                Player player1 = PlayerService.findPlayer(fromWhoAddress);
                                Player player2 = PlayerService.findActivePlayerByPointView(whomPointView);

                                // Nothing moves and nothing is synced unless both the requester
                                // and the victim are found.
                                if (player1 != null && player2 != null) {
                                    PropertyRules propertyRules1 = new PropertyRules(activity);

                                    //Update Full And Movement Property Card List :: player2
                                    propertyRules1.refreshMovedPropByPropPosition(player2.getIndexPosition(), propPosition);

                                    //Update Full Refresh List:: player1
                                    propertyRules1.addPlayerFullProperty(player2.getIndexPosition(), player1.getIndexPosition());

                                    try {
                                        jsonArray = new JSONArray();

                                        jsonArray.put(new JSONObject()
                                                .put(String.valueOf(Constant.ASYNC_FULL_PROP), String.valueOf(Constant.ASYNC_FULL_PROP))
                                        );
                                        jsonArray.put(new JSONObject()
                                                .put("sync_who", fromWhoAddress)
                                        );
                                        jsonArray.put(new JSONObject()
                                                .put("sync_who_pay", player2.get_address())
                                        );
                                        jsonArray.put(new JSONObject()
                                                .put("sync_key", Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PROP))
                                        );

                                        Constant.gameMethod.sync(jsonArray, false, 0);

                                        //Reset Map Deal Breaker
                                        DealBreakerRules dealBreakerRules = new DealBreakerRules(activity);
                                        // The deal-breaker map is cleared only after the sync call
                                        // returns. A JSONException while building the message
                                        // skips both the sync and this reset.
                                        dealBreakerRules.clearMapDealBreaker();
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                        log.error(ex.getMessage());
                                    }
                                }
                                break;
                            case Constant.ASYNC_PROP_CARD_LOOP:
                                log.info("async: ASYNC_PROP_CARD_LOOP");

                                // Params here are: [1] a JSON int array of card keys and [2] the
                                // receiving player's address. Each key that resolves to a card is
                                // placed as a property for that player, in array order, and keys
                                // with no card are skipped. A null or empty array sends nothing.
                                playerAddress = params[2];
                                int[] cardKeys = Constant.monopolyTableScreen.getGson().fromJson(params[1], int[].class);

                                if (cardKeys != null && cardKeys.length > 0) {
                                    for (int cardKey1 : cardKeys) {
                                        pcb = PlayerCardService.findPlayerCardByKey(cardKey1);
                                        if (pcb != null) {
                                            player = PlayerService.findPlayer(playerAddress);
                                            if (player != null) {
                                                PropertyRules propertyRules_ = new PropertyRules(activity);
                                                propertyRules_.setPlayerProperty((PlayerCardBean) pcb.clone(), player.getIndexPosition());
                                            }
                                        }
                                    }

                                    try {
                                        jsonArray = new JSONArray();

                                        jsonArray.put(new JSONObject()
                                                .put(String.valueOf(Constant.ASYNC_PROP_CARD_LOOP), String.valueOf(Constant.ASYNC_PROP_CARD_LOOP))
                                        );
                                        jsonArray.put(new JSONObject()
                                                .put("sync_who", playerAddress)
                                        );
                                        // The original JSON key list is forwarded, including any
                                        // keys that were skipped locally.
                                        jsonArray.put(new JSONObject()
                                                .put("sync_prop_loop", params[1])
                                        );

                                        Constant.gameMethod.sync(jsonArray, false, 0);
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                        log.error(ex.getMessage());
                                    }
                                }
                                break;
                            case Constant.ASYNC_RESET_DECK2:
                                log.info("async: ASYNC_RESET_DECK2");

                                // Deck 2 is reset locally first, then the reset is broadcast with
                                // params[1] as its value.
                                DeckRules deckRules = new DeckRules(activity);
                                deckRules.resetDeck2();

                                jsonArray = new JSONArray();

                                jsonArray.put(new JSONObject()
                                        .put(String.valueOf(Constant.ASYNC_RESET_DECK2), String.valueOf(Constant.ASYNC_RESET_DECK2))
                                );
                                jsonArray.put(new JSONObject()
                                        .put("reset_deck2", params[1])
                                );

                                Constant.gameMethod.sync(jsonArray, false, 0);
                                break;
                            case Constant.ASYNC_WAIT_DEAL_OUT:
                                log.info("async: ASYNC_WAIT_DEAL_OUT");

                                try {
                                    // Announces that the local player is waiting for the deal-out.
                                    // The message is tagged with "WAIT_DEAL_OUT" followed by the
                                    // point view, so point view 3 gives "WAIT_DEAL_OUT3". If the
                                    // local player is missing nothing is sent.
                                    playerAddress = Constant.gameMethod.getLocalAddress();

                                    jsonArray = new JSONArray();

                                    jsonArray.put(new JSONObject()
                                            .put(String.valueOf(Constant.ASYNC_WAIT_DEAL_OUT), String.valueOf(Constant.ASYNC_WAIT_DEAL_OUT))
                                    );
                                    jsonArray.put(new JSONObject()
                                            .put("sync_who", playerAddress)
                                    );

                                    player = PlayerService.findPlayer(playerAddress);
                                    if (player != null) {
                                        StringBuilder sb = new StringBuilder();
                                        sb.append("WAIT_DEAL_OUT")
                                                .append(player.getPlayerPointView());

                                        Constant.gameMethod.sync2(jsonArray, false, sb.toString(), false);
                                        sb.delete(0, sb.length());
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    log.error(ex.getMessage());
                                }
                                break;
                        }
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                        log.error("error " + e.getMessage());
                    }
                }
            });
            // Returns without waiting for the posted runnable. AsyncTask delivers this result
            // through its own main-thread message, queued after that runnable, so the dispatch
            // work has already run when onPostExecute starts.
            return Integer.parseInt(params[0]);
        }
    }

    /**
     * Nothing is prepared before the worker thread starts.
     */
    @Override
    protected void onPreExecute() {

    }

    /**
     * Posts the follow-up for the finished code to the main looper, behind anything already queued
     * there. Codes with no follow-up fall to the default and do nothing.
     */
    @Override
    protected void onPostExecute(final Integer result) {
        synchronized (this) {
            Handler refresh = new Handler(Looper.getMainLooper());
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    // result is unboxed here. It is non-null, because doInBackground returns a
                    // parsed int or throws, and onPostExecute is not called after a throw.
                    switch (result) {
                        case Constant.ASYNC_SWITCH_PLAYER:
                            Constant.gameMethod.switchPlayerTurn(true);
                            break;
                        // All card-play codes share one follow-up. The first pending option found,
                        // in the order below, decides what happens next and sets isCheck. Only
                        // when none applies does the normal end-of-play check at the end run.
                        case Constant.ASYNC_MONEY_CARD:
                        case Constant.ASYNC_DECK2_CARD:
                        case Constant.ASYNC_PROP_CARD:
                        case Constant.ASYNC_MULTI_CARD:
                        case Constant.ASYNC_PROP_CARD_LOOP:
                            // A false value at the end leads to the win check and the hand check.
                            // Each branch below that takes over sets it to true.
                            boolean isCheck = false;
                            log.info("isCheck false");

                            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT) != null) {
                                log.info("DOUBLE_RENT");
                            } else {
                                log.info("NO_DOUBLE_RENT");
                            }

                            // A pending pass-to-go comes before every other option. topDeck1 is
                            // treated as one past the highest deck-1 card number, and the two
                            // numbers below it are collected. A top of 10 collects cards 9 and 8;
                            // a top of 1 with an empty deck 2 collects only card 0. The option is
                            // not removed here; the ASYNC_DEAL_DECK1_TO_HAND follow-up removes it.
                            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_PASS_TO_GO) != null) {
                                List<PlayerCardBean> list = new ArrayList<>();

                                int deck = Constant.monopolyTableScreen.getTopDeck1();
                                log.info("topDeck1 " + deck);

                                List<PlayerCardBean> deck2List = PlayerCardService.findPlayerCard(Constant.PLAYER_CARD_TYPE_DECK2);
                                log.info("deck2List.size() " + deck2List.size());

                                // Fewer than two cards left in deck 1: move deck 2 back into it
                                if (deck < 2 && deck2List.size() > 0) {
                                    DeckRules deckRules = new DeckRules(activity);
                                    // When deck 2 is moved back, no cards are collected and no
                                    // timer is started here.
                                    deckRules.resetDeck2ToDeck1(deck2List);
                                } else {
                                    for (int i = 0; i < 2; i++) {
                                        deck--;
                                        log.info("topDeck1 " + deck);
                                        if (deck > -1) {
                                            PlayerCardBean p = PlayerCardService.findPlayerCardByNumberAndType(deck, Constant.PLAYER_CARD_TYPE_DECK1);
                                            if (p != null) {
                                                list.add((PlayerCardBean) p.clone());
                                            }
                                        }
                                    }

                                    // startTimer gets up to two cloned cards. The list is shorter
                                    // when a number has no card or the deck runs out.
                                    Constant.gameMethod.startTimer(list, true);
                                }

                                isCheck = true;
                                log.info("isCheck true");
                            } else if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SAY_NO_FROM) != null) {
                                String justSayNo = null;
                                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SAY_NO_VALUE) != null)
                                    justSayNo = (String) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SAY_NO_VALUE);

                                log.info("justSayNo " + justSayNo);
                                Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_SAY_NO_FROM);
                                Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_SAY_NO_VALUE);

                                if (justSayNo != null && justSayNo.equals("YES")) {
                                    isCheck = true;
                                    // A say-no against double rent removes only the doubling.
                                    // ACTION_ASK_PAYMENT holds the requester's address here, and
                                    // the player is told to pay the stored total, for example "You
                                    // just say no to double rent. You need to pay 3M for <event>
                                    // to <name>". ACTION_TOTAL_PAYMENT and ACTION_EVENT must also
                                    // be set for the int casts.
                                    if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT) != null) {
                                        Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_DOUBLE_RENT);
                                        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_PAYMENT) != null) {
                                            String updateAddress = (String) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_PAYMENT);
                                            int amountToPay = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_TOTAL_PAYMENT);
                                            int event = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_EVENT);

                                            String name = "?";

                                            Player player = PlayerService.findPlayer(updateAddress);
                                            if (player != null) {
                                                name = player.get_name();
                                            }

                                            StringBuilder sb = new StringBuilder();
                                            sb.append("You just say no to double rent.")
                                                    .append(" You need to pay ")
                                                    .append(amountToPay)
                                                    .append("M for ")
                                                    .append(Constant.actionEventName(event))
                                                    .append(" to ")
                                                    .append(name);

                                            String msg = sb.toString();
                                            sb.delete(0, sb.length());

                                            // The builder was emptied after msg was built. So when
                                            // the requester is unknown, the sign text is an empty
                                            // string and the name inside msg is "?".
                                            if (player != null) {
                                                sb.append(player.get_name())
                                                        .append(" ask you to pay ")
                                                        .append(amountToPay)
                                                        .append("M for ")
                                                        .append(Constant.actionEventName(event));
                                            }

                                            // Sign slot 1 shows the pay request. responsePayment
                                            // then receives the requester's address, the event
                                            // code and the full message.
                                            Constant.gameMethod.setBtnSign(1, false, sb.toString());
                                            sb.delete(0, sb.length());

                                            PaymentRules paymentRules = new PaymentRules(activity);
                                            paymentRules.responsePayment(updateAddress, event, msg);
                                        }
                                    } else {
                                        // Without double rent, the say-no cancels the request: the
                                        // sign in slot 1 is reset and every payment option still
                                        // present is removed.
                                        Constant.gameMethod.setBtnSign(1, true, null);
                                        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_PAYMENT) != null) {
                                            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_ASK_PAYMENT);
                                        }
                                        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_TOTAL_PAYMENT) != null) {
                                            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_TOTAL_PAYMENT);
                                        }
                                        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_EVENT) != null) {
                                            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_EVENT);
                                        }
                                        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WHO_PAY) != null) {
                                            Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_WHO_PAY);
                                        }
                                    }
                                }

                                log.info("isCheck true");

                            } else if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_CARD) != null) {

                                // ACTION_SLY_DEAL_MAP maps each opponent key to that opponent's
                                // eligible property positions, and a value that is not a
                                // SparseArray is ignored. With one opponent, that key is stored as
                                // the selected player and the property dialog opens with their
                                // positions. With several, a player chooser opens. With an empty
                                // or missing map, no dialog appears and only the idle check runs.
                                log.info("<<<*** ACTION_SLY_DEAL_CARD ***>>>");

                                isCheck = true;

                                PlayerCardBean slyDealCard = (PlayerCardBean) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_CARD);

                                SparseArray<List<Integer>> playerPropPositionMap = null;
                                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_MAP) != null) {
                                    Object object = Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_MAP);
                                    if (object instanceof SparseArray) {
                                        playerPropPositionMap = (SparseArray) object;
                                    }
                                }

                                if (playerPropPositionMap != null && playerPropPositionMap.size() == 1) {
                                    // The map has exactly one entry here, so this loop runs once
                                    // and stores that single key.
                                    for (int i = 0; i < playerPropPositionMap.size(); i++) {
                                        Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER, playerPropPositionMap.keyAt(i));
                                    }

                                    int index = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER);
                                    List<Integer> propPositionSelected = playerPropPositionMap.get(index);
                                    if (propPositionSelected != null && propPositionSelected.size() > 0) {
                                        PlayerCardBean clone = (PlayerCardBean) slyDealCard.clone();

                                        Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_PROP_SLY_DEAL, propPositionSelected, clone, null, false);
                                    }
                                } else if (playerPropPositionMap != null && playerPropPositionMap.size() > 1) {
                                    List<Integer> otherPlayersList = new ArrayList<>();
                                    for (int i = 0; i < playerPropPositionMap.size(); i++) {
                                        otherPlayersList.add(playerPropPositionMap.keyAt(i));
                                    }

                                    log.info("otherPlayersList: " + otherPlayersList.size());

                                    PlayerCardBean clone = (PlayerCardBean) slyDealCard.clone();

                                    Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_PLAYER_SLY_DEAL, otherPlayersList, clone, null, false);
                                }

                                // checkIdle is called with whatever alert dialog is current after
                                // the choice above, whether or not a dialog was opened.
                                Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getAlertDialog());

                                log.info("isCheck true");
                            } else if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_CARD) != null) {
                                log.info("<<<*** ACTION_FORCED_DEAL_CARD ***>>>");

                                isCheck = true;

                                // ACTION_FORCED_DEAL_OWN lists the local player's properties that
                                // can be swapped. With exactly one, it is stored as the selected
                                // property and processForcedDeal(1) runs at once, without a
                                // dialog. With several, the own-property dialog opens. With none,
                                // only the idle check runs.
                                List<Integer> ownPropPositionList = null;
                                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OWN) != null) {
                                    ownPropPositionList = (List<Integer>) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OWN);
                                }

                                if (ownPropPositionList != null && ownPropPositionList.size() > 0) {

                                    if (ownPropPositionList.size() == 1) {
                                        Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_PROP, ownPropPositionList.get(0));

                                        ForcedDealRules forcedDealRules = new ForcedDealRules(activity);
                                        forcedDealRules.processForcedDeal(1);
                                    } else
                                        Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_OWN_PROP_FORCED_DEAL, ownPropPositionList, null, null, false);
                                }

                                Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getAlertDialog());

                                log.info("isCheck true");
                            } else if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_CARD) != null) {
                                log.info("<<<*** ACTION_DEAL_BREAKER_CARD ***>>>");

                                isCheck = true;

                                // The local address is stored as the requesting player before
                                // anything else. ASYNC_DEAL_BREAKER and ASYNC_FULL_PROP read it
                                // back later.
                                Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_DEAL_BREAKER_OWN_PLAYER, Constant.gameMethod.getLocalAddress()); //Call From

                                SparseArray<List<Integer>> playerFullPropPositionMap = null;
                                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_MAP) != null) {
                                    Object object = Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_MAP);
                                    if (object instanceof SparseArray) {
                                        playerFullPropPositionMap = (SparseArray) object;
                                    }
                                }

                                // Handled like the sly-deal map, but the card is read only when
                                // the map exists, and the dialogs are the deal-breaker variants.
                                if (playerFullPropPositionMap != null) {
                                    PlayerCardBean dealBreakerCard = (PlayerCardBean) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_CARD);

                                    if (playerFullPropPositionMap.size() == 1) {
                                        for (int i = 0; i < playerFullPropPositionMap.size(); i++) {
                                            int key = playerFullPropPositionMap.keyAt(i);

                                            Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER, key);
                                        }

                                        int index = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER);
                                        List<Integer> propPositionSelected = playerFullPropPositionMap.get(index);
                                        if (propPositionSelected != null && propPositionSelected.size() > 0) {
                                            PlayerCardBean clone = (PlayerCardBean) dealBreakerCard.clone();

                                            Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_PROP_DEAL_BREAKER, propPositionSelected, clone, null, false);
                                        }
                                    } else if (playerFullPropPositionMap.size() > 1) {
                                        List<Integer> otherPlayersList = new ArrayList<>();
                                        for (int i = 0; i < playerFullPropPositionMap.size(); i++) {
                                            otherPlayersList.add(playerFullPropPositionMap.keyAt(i));
                                        }

                                        log.info("otherPlayersList: " + otherPlayersList.size());

                                        PlayerCardBean clone = (PlayerCardBean) dealBreakerCard.clone();

                                        Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_PLAYER_DEAL_BREAKER, otherPlayersList, clone, null, false);
                                    }
                                }

                                Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getAlertDialog());

                                log.info("isCheck true");
                            } else if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WAITING_PAYMENT) != null) {
                                // Set by the deck-2 case after a payment request. While it is
                                // pending, the turn timer is cancelled and no end-of-play check
                                // runs. The option is not removed here.
                                isCheck = true;
                                log.info("isCheck true");

                                Constant.gameMethod.cancelTimer();
                            } else if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_ACTION_CARD) != null) {
                                // An action-card prompt is consumed once: the option is removed
                                // and the end-of-play check is skipped.
                                Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_ASK_ACTION_CARD);

                                isCheck = true;
                                log.info("isCheck true");
                            } else if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WHO_PAY) != null) {
                                // A who-pays option still left over is removed, and the
                                // end-of-play check is skipped.
                                isCheck = true;
                                log.info("isCheck true");

                                Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_WHO_PAY);
                            } else if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SWIPE_PROP_PAYMENT) != null || Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_COUNT_PAYMENT) != null || Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_PROPERTY_LOOP) != null) {
                                // Any of these three options skips the end-of-play check and only
                                // triggers checkIdle. None of them is removed here.
                                isCheck = true;

                                Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getAlertDialog());

                                log.info("isCheck true");
                            }

                            log.info("isCheck " + isCheck);

                            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT) != null) {
                                log.info("DOUBLE_RENT");
                            } else {
                                log.info("NO_DOUBLE_RENT");
                            }

                            // The normal end-of-play path runs only when no option took over and
                            // it is the local player's turn. A recorded winner cancels the timer
                            // and stops the follow-up here. Otherwise the hand is checked only
                            // when checkMessProperty returns true, using position, which is 1
                            // unless this run was ASYNC_MULTI_CARD.
                            if (!isCheck) {
                                if (Constant.monopolyTableScreen.isYourTurn()) {
                                    PropertyRules propertyRules = new PropertyRules(activity);

                                    if (Constant.monopolyTableScreen.getWhoWin() > 0) {
                                        Constant.gameMethod.cancelTimer();
                                        return;
                                    }

                                    if(propertyRules.checkMessProperty()) {
                                        Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getAlertDialog());

                                        HandRules handRules = new HandRules(activity);
                                        handRules.checkHandCards(Constant.gameMethod.checkEndAction(), position, false);
                                    }
                                }
                            }
                            break;
                        case Constant.ASYNC_IDLE_FORCE_DISCARD:
                            log.info("ASYNC_IDLE_FORCE_DISCARD ASYNC_SWITCH_PLAYER");
                            // After the forced discard, a new runner passes the turn to the next
                            // player, because this instance has already executed. The true flag
                            // ends up in setInitTurnAction.
                            int nextViewPlayer = Constant.gameMethod.getPointOfviewNextplayer();
                            AsyncTaskRunner runner = new AsyncTaskRunner(activity);
                            runner.execute(String.valueOf(Constant.ASYNC_SWITCH_PLAYER), String.valueOf(nextViewPlayer), String.valueOf(true));
                            break;
                        case Constant.ASYNC_DEAL_DECK1_TO_HAND:
                            // Finishes a pass-to-go draw: the option is removed and the hand is
                            // checked. Without a pending pass-to-go nothing happens.
                            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_PASS_TO_GO) != null) {
                                Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_PASS_TO_GO);

                                HandRules handRules = new HandRules(activity);
                                handRules.checkHandCards(Constant.gameMethod.checkEndAction(), position, false);
                            }
                            break;
                        case Constant.ASYNC_PAYMENT:
                            // Clears the payment request after it was sent. An open dialog is made
                            // cancelable and dismissed, every payment option still present is
                            // removed, sign slot 1 is reset, the payment list is cleared and the
                            // timer is cancelled.
                            if (Constant.monopolyTableScreen.getAlertDialog() != null && Constant.monopolyTableScreen.getAlertDialog().isShowing()) {
                                Constant.monopolyTableScreen.getAlertDialog().setCancelable(true);
                                Constant.monopolyTableScreen.getAlertDialog().dismiss();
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

                            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WHO_PAY) != null) {
                                Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_WHO_PAY);
                            }

                            Constant.gameMethod.setBtnSign(1, true, null);
                            Constant.monopolyTableScreen.clearPaymentList();

                            Constant.gameMethod.cancelTimer();
                            break;
                        case Constant.ASYNC_SAY_NO_RESPONSE:
                            // Only cancels the turn timer after a say-no answer.
                            Constant.gameMethod.cancelTimer();
                            break;
                        case Constant.ASYNC_FULL_PROP:
                            // After a full set has moved by deal breaker, the player whose turn it
                            // is runs the idle check and the hand check, with position at its
                            // default of 1.
                            if (Constant.monopolyTableScreen.isYourTurn()) {
                                Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getAlertDialog());

                                HandRules handRules = new HandRules(activity);
                                handRules.checkHandCards(Constant.gameMethod.checkEndAction(), position, false);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * doInBackground does not publish progress, so this has nothing to show.
     */
    @Override
    protected void onProgressUpdate(String... text) {

    }
}
