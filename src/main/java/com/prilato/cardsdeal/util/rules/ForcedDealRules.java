/*
 * Runs the "forced deal" action, in which two players swap one property card each, using the
 * shared option map on Constant.monopolyTableScreen keyed by ACTION_FORCED_DEAL_* constants as the
 * only state between steps. On the acting device, recallSelectionForForceDeal collects non-full
 * property sets and starts a chain of dialogs. processForcedDeal(int) and
 * processForcedDealPropIndex(int) then advance that chain, storing the chosen player, property
 * position and card key. autoSelectionForForcedDeal fills any missing choice at random and runs
 * the swap. A received JSONArray goes through processForcedDeal(JSONArray), which stores the same
 * keys, may offer the local target a just-say-no response, and otherwise swaps at once.
 * processForcedDealActionCard hands the exchange to SlyDealRules, removeOtherPropertyForForcedDeal
 * consumes the stored keys to report and redraw the swap, and clearMapForcedDeal resets every key.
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

/**
 * Instances hold nothing but the activity, so a new ForcedDealRules created elsewhere, as
 * autoSelectionForForcedDeal does, sees the same selections as any other instance.
 */
public class ForcedDealRules {

	private static Logger log = LoggerFactory.getLogger(ForcedDealRules.class);

	/**
	 * Supplies the application context for sounds and locking, and is passed to the other rule
	 * classes this one constructs.
	 */
	private AppCompatActivity activity;
	
	public ForcedDealRules(AppCompatActivity activity) {
		this.activity = activity;
	}

	/**
	 * Removes all nine forced-deal keys, each only when present, including
	 * ACTION_FORCED_DEAL_CARD. Afterwards recallSelectionForForceDeal and
	 * autoSelectionForForcedDeal both find no pending forced deal and do nothing. ACTION_EVENT and
	 * the confirmation code are not touched here.
	 */
	public void clearMapForcedDeal(){
		if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_CARD) != null){
			Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_FORCED_DEAL_CARD);
		}
		if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OWN) != null){
			Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_FORCED_DEAL_OWN);
		}
		if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_MAP) != null){
			Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_FORCED_DEAL_MAP);
		}
		if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_PROP) != null){
			Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_PROP);
		}
		if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_CARD_KEY) != null){
			Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_CARD_KEY);
		}
		if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_PLAYER) != null){
			Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_PLAYER);
		}
		if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER) != null){
			Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER);
		}
		if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PROP) != null){
			Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PROP);
		}
		if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_CARD_KEY) != null){
			Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_CARD_KEY);
		}
	}
	
	/**
	 * Does nothing unless ACTION_FORCED_DEAL_OWN_SELECTED_PLAYER is stored. The player keys are
	 * read as String addresses, which is how processForcedDeal(JSONArray) stores them. Both card
	 * keys must also be stored, because unboxing a missing one to int throws NullPointerException.
	 */
	void removeOtherPropertyForForcedDeal(){
		log.info("removeOtherPropertyForForcedDeal");
		if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_PLAYER) != null) {
			log.info("ACTION_FORCED_DEAL_OWN_SELECTED_PLAYER");
			String fromWhoAddress = (String) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_PLAYER);
			String toWhoAddress = (String) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER);
			int cardKeyFrom = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_CARD_KEY);
			int cardKeyTo = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_CARD_KEY);

			// The keys are consumed before any UI work, so a second call for the same swap finds
			// nothing and returns.
			Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_PLAYER);
			Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER);
			Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_CARD_KEY);
			Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_CARD_KEY);

			// "?" is used when the initiator's address matches no known player.
			String name = "?";
			Player playerTo = PlayerService.findPlayer(toWhoAddress);
			Player playerFrom = PlayerService.findPlayer(fromWhoAddress);
			if (playerFrom != null)
				name = playerFrom.get_name();
			StringBuilder sb = new StringBuilder().append(name).
					append(" has swapped ");
			// Title example: "P1 has swapped your property" on the target's own device, and "P1
			// has swapped P2's property" on any other device.
			if (toWhoAddress.equals(Constant.gameMethod.getLocalAddress())){
				sb.append("your property");
			}else{
				if (playerTo != null)
					name = playerTo.get_name();
				sb.append(name).
						append("'s property");
			}

			String title = sb.toString();
			sb.delete(0, sb.length());

			// beanList1 carries a clone of the initiator's card (cardKeyFrom) and beanList2 a
			// clone of the target's card (cardKeyTo). Either list stays null when its key matches
			// no card, and customToast receives that null.
			List<PlayerCardBean> beanList1 = null;
			List<PlayerCardBean> beanList2 = null;

			PlayerCardBean existPcb = PlayerCardService.findPlayerCardByKey(cardKeyFrom);
			PlayerCardBean cardBean = PlayerCardService.findPlayerCardByKey(cardKeyTo);

			if (existPcb != null && cardBean != null){
				beanList1 = new ArrayList<>();
				beanList1.add((PlayerCardBean)existPcb.clone());
			}

			if (existPcb != null){
				beanList1 = new ArrayList<>();
				beanList1.add((PlayerCardBean)existPcb.clone());
			}

			if (cardBean != null){
				beanList2 = new ArrayList<>();
				beanList2.add((PlayerCardBean)cardBean.clone());
			}

			// Shows both cards under the title built above.
			Constant.gameMethod.customToast(beanList1, beanList2, null, title, true);

			log.info("fromWhoAddress " + fromWhoAddress);
			log.info("toWhoAddress " + toWhoAddress);

			// Replaces the shared Constant.bgMusic with a player for the slide_click sound and
			// starts it.
			Constant.bgMusic = MediaPlayer.create(activity.getApplicationContext(), R.raw.slide_click);
			Constant.bgMusic.start();

			// Redraws the initiator's property area for card cardKeyFrom and the target's area for
			// cardKeyTo. Each redraw happens only when both the player and the card were found,
			// and each receives its own clone.
			if (playerFrom != null){
				if (existPcb != null){
					PropertyRules propertyRules = new PropertyRules(activity);
					propertyRules.refreshMovedPropByKey(playerFrom.getIndexPosition(), (PlayerCardBean)existPcb.clone());
				}
			}

			if (playerTo != null){
				if (cardBean != null){
					PropertyRules propertyRules = new PropertyRules(activity);
					propertyRules.refreshMovedPropByKey(playerTo.getIndexPosition(), (PlayerCardBean)cardBean.clone());
				}
			}

		}
	}
	
	/**
	 * Handles a received forced-deal message and returns false on a JSON error or when either
	 * player cannot be found. The lock is the process-wide application context, so calls of this
	 * method are serialised even across instances. Each array object may carry sync_who (initiator
	 * address), sync_who_pay (target address, read through PaymentRules), sync_key (initiator card
	 * key) or sync_slct_key (target card key). If a field appears in several objects, the last one
	 * wins.
	 */
	public boolean processForcedDeal(JSONArray jsonArray){
		synchronized (activity.getApplicationContext()) {
			log.debug("processForcedDeal");

			boolean isValid = true;
			JSONObject jobj = null;
			String fromWhoAddress = null;
			String toWhoAddress = null;
			int cardKeyFrom = 0, cardKeyTo = 0;
			
	        try {
	        	// Element 0 is skipped, so it is never read here.
	        	for (int i = 1; i < jsonArray.length(); i++) {
					jobj = jsonArray.getJSONObject(i);
					if (jobj.has("sync_who")) {
						fromWhoAddress = Constant.gameMethod.handleUpdateAddress(jobj);
					}
					
					if (jobj.has("sync_who_pay")) {
						PaymentRules paymentRules = new PaymentRules(activity);
						toWhoAddress = paymentRules.handleActionWhoPay(jobj);
					}
					
					if (jobj.has("sync_key")) {
						cardKeyFrom = Constant.gameMethod.handleCardKey(jobj);
					}
					
					if (jobj.has("sync_slct_key")) {
						cardKeyTo = Constant.gameMethod.handleSelectedKey(jobj);
					}
				}
	        }catch (JSONException e) {
				e.printStackTrace();
				isValid = false;
			}

			// Stored before the players are checked, even on an invalid message. ACTION_EVENT set
			// to CONDITION_CODE_FORCED_DEAL marks a forced-deal event as pending.
			Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_PLAYER, fromWhoAddress);
			Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER, toWhoAddress);
			Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_CARD_KEY, cardKeyFrom);
			Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_CARD_KEY, cardKeyTo);
			Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_EVENT, Constant.CONDITION_CODE_FORCED_DEAL);
			
			Player toPlayer = PlayerService.findPlayer(toWhoAddress);
			Player fromPlayer = PlayerService.findPlayer(fromWhoAddress);

			// Both addresses must match known players. Otherwise the result is false and the
			// stored keys stay in place.
			if (fromPlayer != null && toPlayer != null){
				StringBuilder sb = new StringBuilder();
				// Message example: "P1 going to swap your property." on the target's device, or
				// "P1 going to swap P2's property." elsewhere. setBtnSign then shows it at the
				// target's position.
				sb.append(fromPlayer.get_name()).append(" going to swap ");
				if (toWhoAddress != null && toWhoAddress.equals(Constant.gameMethod.getLocalAddress())){
					sb.append("your");
				} else {
					sb.append(toPlayer.get_name()).append("'s");
				}
				sb.append(" property.");
				String msg = sb.toString();
				sb.delete(0, sb.length());
				Constant.gameMethod.setBtnSign(toPlayer.getIndexPosition(), false, msg);

				// Only the target's own device goes further. Other devices just show the sign and
				// keep the stored keys.
				if (toWhoAddress != null && toWhoAddress.equals(Constant.gameMethod.getLocalAddress())) {
					List<PlayerCardBean> beanList1 = new ArrayList<>();
					List<PlayerCardBean> beanList2 = new ArrayList<>();
					PlayerCardBean b = PlayerCardService.findPlayerCardByKey(cardKeyFrom);
					if (b!=null)
						beanList1.add((PlayerCardBean)b.clone());

					b = PlayerCardService.findPlayerCardByKey(cardKeyTo);
					if (b!=null)
						beanList2.add((PlayerCardBean)b.clone());

					// The target is offered a just-say-no response with both cards shown. When
					// this returns false the swap is completed right here; when it returns true,
					// the stored keys and ACTION_EVENT are left for a later step.
					JustSayNoRules justSayNoRules = new JustSayNoRules(activity);
					boolean isExist = justSayNoRules.justSayNoActionCard(msg,
							toPlayer.getIndexPosition(), Constant.PLAYER_CARD_TYPE_HAND, beanList1, beanList2);
					
					if (!isExist){
						log.debug("isExist false");

						// The pending state is cleared before the swap so it cannot be processed
						// twice. ACTION_SAY_NO_VALUE is set to "NO" before the exchange runs, with
						// isIdle false.
						Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_PLAYER);
						Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER);
						Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_CARD_KEY);
						Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_CARD_KEY);
						Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_EVENT);
						
						sb = new StringBuilder().append(fromPlayer.get_name()).
								append(" has swap your property");
						String title = sb.toString();
						sb.delete(0, sb.length());
						Constant.gameMethod.customToast(beanList1, beanList2, null, title, true);
						Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_SAY_NO_VALUE, "NO");
						processForcedDealActionCard(cardKeyFrom, cardKeyTo, fromWhoAddress, toWhoAddress, false);

					}
				}
			}else{
				isValid = false;
			}
			return isValid;
		}
	}

	/**
	 * Acts only while ACTION_FORCED_DEAL_CARD is pending. It rebuilds the candidate data the way
	 * recallSelectionForForceDeal does, then completes the deal by keeping any choices already
	 * stored and picking every missing one at random. Each random pick is element 0 of a shuffled
	 * array. If no complete pair of positive card keys results, the state is cleared and the turn
	 * wrap-up runs instead.
	 */
	public void autoSelectionForForcedDeal(){
	    if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_CARD) != null){
	        log.info("<<<*** AUTO ACTION_FORCED_DEAL_CARD ***>>>");
	        Player playerLocal = PlayerService.findPlayer(Constant.gameMethod.getLocalAddress());
	        List<Integer> myPropPositionList = null;
			if (playerLocal != null){
				myPropPositionList = PlayerCardService.findNotFullPropertyPosition(playerLocal.getIndexPosition());
			}

			// The local player must own at least one non-full property set; the else branch at the
			// end handles the case where none exists.
			if (myPropPositionList != null && myPropPositionList.size() > 0){
				int[] otherPlayers = Constant.gameMethod.getActivePlayersExceptPlayerAddress(playerLocal.get_address());
				log.info("<<<*** otherPlayers ***>>>: " + Arrays.toString(otherPlayers));

				List<Integer> otherPlayersList = Constant.intArrayAsList(otherPlayers);
				// Maps each other player's point view to that player's non-full property
				// positions. Players without any such set are left out, so every entry is a usable
				// target.
				SparseArray<List<Integer>> otherPropPositionMap = new SparseArray<>();
				for (int playerPosi : otherPlayersList) {
					Player oPlayer = PlayerService.findActivePlayerByPointView(playerPosi);
					if (oPlayer != null){
						List<Integer> propPositionOther = PlayerCardService.findNotFullPropertyPosition(oPlayer.getIndexPosition());
						if (propPositionOther != null && propPositionOther.size() > 0){
							otherPropPositionMap.put(playerPosi, propPositionOther);
						}
					}
				}

				log.info("myPropPositionList.size(): " + myPropPositionList.size());
				log.info("otherPropPositionMap.size(): " + otherPropPositionMap.size());

				// No usable target: clear the state and, on the local turn, cancel the timer when
				// getWhoWin() is above 0. Otherwise it checks idle status and re-checks hand
				// cards. The same wrap-up appears in each failing branch of this method.
				if (otherPropPositionMap.size() < 1){
					clearMapForcedDeal();

					if (Constant.monopolyTableScreen.isYourTurn()) {
						if (Constant.monopolyTableScreen.getWhoWin() > 0){
							Constant.gameMethod.cancelTimer();
						}else{
							Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getAlertDialog());
							HandRules handRules = new HandRules(activity);
							handRules.checkHandCards(Constant.gameMethod.checkEndAction(), 1, false);
						}
					}

				}else{
					// The map keys are shuffled, so array[0] is a random target that is known to
					// have a non-full set.
					List<Integer> list = new ArrayList<>();
					for (int i=0; i<otherPropPositionMap.size(); i++) {
						list.add(otherPropPositionMap.keyAt(i));
					}

					int[] array = Constant.convertIntegers(list);
					array = Constant.ShuffleArray(array);
					int[] myPropPositionArray = Constant.convertIntegers(myPropPositionList);
					// A random own non-full set, whose card keys are then gathered into propKeys.
					int propPositionOwn = Constant.ShuffleArray(myPropPositionArray)[0];

					List<Integer> propKeys = new ArrayList<>();
					List<PlayerCardBean> ownlist = PlayerCardService.findPropertyByPropertyPosition(playerLocal.getIndexPosition(), propPositionOwn);
					if (ownlist != null && ownlist.size() > 0){
						while (!ownlist.isEmpty()) {
							PlayerCardBean pcb = (PlayerCardBean)ownlist.remove(0).clone();
							propKeys.add(pcb.getCardKey());
						}
					}

					int fromPlayerView, toPlayerView, fromCardKey, toCardKey;
					// An own player already stored (recallSelectionForForceDeal stores a point
					// view) means a selection was under way, so its stored parts are reused.
					if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_PLAYER) != null) {
						fromPlayerView = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_PLAYER);

						if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_CARD_KEY) != null){
							fromCardKey = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_CARD_KEY);
						}else{
							int[] myPropKeyArray = Constant.convertIntegers(propKeys);
							fromCardKey = Constant.ShuffleArray(myPropKeyArray)[0];
						}

						boolean isValid = true;
						// A stored target is kept only while it is still an active player.
						// Otherwise array[0] replaces it, and isValid=false forces a fresh random
						// property position and card for that new target rather than reusing stale
						// ones.
						if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER) != null){
							toPlayerView = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER);
							Player p = PlayerService.findActivePlayerByPointView(toPlayerView);
							if (p == null || p.getPlayActive() == 0){
								toPlayerView = array[0];
								isValid = false;
							}
						}else{
							toPlayerView = array[0];
						}
						
						int propPositionOther;
						if (isValid && Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PROP) != null){
							propPositionOther = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PROP);
						}else{
							int[] oPropPositionArray = Constant.convertIntegers(otherPropPositionMap.get(toPlayerView));
							propPositionOther = Constant.ShuffleArray(oPropPositionArray)[0];
						}

						if (isValid && Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_CARD_KEY) != null){
							toCardKey = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_CARD_KEY);
						}else{
							// Gathers every card key in the chosen set of the target player.
							Player oPlayer = PlayerService.findActivePlayerByPointView(toPlayerView);
							List<PlayerCardBean> listP = null;
							List<Integer> opropKeys = null;
							if (oPlayer != null){
								listP = PlayerCardService.findPropertyByPropertyPosition(oPlayer.getIndexPosition(), propPositionOther);
							}
							if (listP != null && listP.size() > 0){
								opropKeys = new ArrayList<>();
								while (!listP.isEmpty()) {
									opropKeys.add(listP.remove(0).getCardKey());
								}
							}
							int[] opropKeysarray = Constant.convertIntegers(opropKeys);
							toCardKey = Constant.ShuffleArray(opropKeysarray)[0];
						}
					}else{
						fromPlayerView = playerLocal.getPlayerPointView();
						int[] myPropKeyArray = Constant.convertIntegers(propKeys);
						fromCardKey = Constant.ShuffleArray(myPropKeyArray)[0];

						toPlayerView = array[0];
						int[] oPropPositionArray = Constant.convertIntegers(otherPropPositionMap.get(toPlayerView));
						int propPositionOther = Constant.ShuffleArray(oPropPositionArray)[0];
						Player oPlayer = PlayerService.findActivePlayerByPointView(toPlayerView);
						List<PlayerCardBean> listP = null;
						List<Integer> opropKeys = null;
						if (oPlayer != null){
							listP = PlayerCardService.findPropertyByPropertyPosition(oPlayer.getIndexPosition(), propPositionOther);
						}
						if (listP != null && listP.size() > 0){
							opropKeys = new ArrayList<>();
							while (!listP.isEmpty()) {
								opropKeys.add(listP.remove(0).getCardKey());
							}
						}
						int[] opropKeysarray = Constant.convertIntegers(opropKeys);
						toCardKey = Constant.ShuffleArray(opropKeysarray)[0];
					}

					// Both keys must be positive to execute. Addresses are looked up from point
					// views, and isIdle is passed as true.
					if (fromCardKey > 0 && toCardKey > 0){
						ForcedDealRules forcedDealRules = new ForcedDealRules(activity);
						forcedDealRules.processForcedDealActionCard(fromCardKey, toCardKey,
								PlayerService.findActivePlayerByPointView(fromPlayerView).get_address(),
								PlayerService.findActivePlayerByPointView(toPlayerView).get_address(),
								true);
					}else{
						clearMapForcedDeal();

						if (Constant.monopolyTableScreen.isYourTurn()) {
							if (Constant.monopolyTableScreen.getWhoWin() > 0){
								Constant.gameMethod.cancelTimer();
							}else{
								Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getAlertDialog());
								HandRules handRules = new HandRules(activity);
								handRules.checkHandCards(Constant.gameMethod.checkEndAction(), 1, false);
							}
						}
					}
				}
			}else{
				clearMapForcedDeal();

				if (Constant.monopolyTableScreen.isYourTurn()) {
					if (Constant.monopolyTableScreen.getWhoWin() > 0){
						Constant.gameMethod.cancelTimer();
					}else{
						Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getAlertDialog());
						HandRules handRules = new HandRules(activity);
						handRules.checkHandCards(Constant.gameMethod.checkEndAction(), 1, false);
					}
				}
			}
	    }
	}
	
	/**
	 * Action 1 chooses the target from ACTION_FORCED_DEAL_MAP. With one candidate, that player is
	 * stored and the dialog of their non-full property positions opens. With several, a
	 * player-choice dialog lists their point views, and a missing or empty map does nothing.
	 * Action 2 cancels the timer and starts AsyncTaskRunner with ASYNC_FORCED_DEAL; any other
	 * value is ignored.
	 */
	public void processForcedDealPropIndex(int action){
		switch (action) {
			case 1:
				SparseArray<List<Integer>> otherPropPositionMap=null;

				if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_MAP) != null){
					// The map is stored by recallSelectionForForceDeal, so this unchecked cast
					// relies on that.
					otherPropPositionMap = (SparseArray<List<Integer>>) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_MAP);
				}
				if (otherPropPositionMap!=null && otherPropPositionMap.size() == 1) {
					// The loop runs exactly once here because the map has one entry.
					for (int i=0; i<otherPropPositionMap.size(); i++) {
						Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER, otherPropPositionMap.keyAt(i));
					}

					// Reads back the point view just stored, to look up that player's property
					// positions.
					int index = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER);
					List<Integer> propPositionSelected = otherPropPositionMap.get(index);
					if (propPositionSelected != null && propPositionSelected.size() > 0)
						Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_OTHER_PROP_FORCED_DEAL, propPositionSelected, null, null, false);

				}else if (otherPropPositionMap!=null && otherPropPositionMap.size() > 1) {
					List<Integer> otherPlayersList = new ArrayList<>();
					for (int i=0; i<otherPropPositionMap.size(); i++) {
						otherPlayersList.add(otherPropPositionMap.keyAt(i));
					}

					log.info("otherPlayersList: " + otherPlayersList.size());
					Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_PLAYER_FORCED_DEAL, otherPlayersList, null, null, false);
				}
				break;

			case 2:
				Constant.gameMethod.cancelTimer();
				AsyncTaskRunner runner = new AsyncTaskRunner(activity);
				runner.execute(new String[]{String.valueOf(Constant.ASYNC_FORCED_DEAL)});
				break;

			default:
				break;
		}
	}
	
	/**
	 * Starts a manual forced-deal selection while ACTION_FORCED_DEAL_CARD is pending. It first
	 * drops any player and card-key choices left from an earlier attempt. It then requires
	 * non-full sets on both sides: the local player's and at least one other player's. If either
	 * side has none, it clears the state and shows a warning instead.
	 */
	public void recallSelectionForForceDeal(){
		if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_CARD) != null){
			log.info("<<<*** ACTION_FORCED_DEAL_CARD ***>>>");

			if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER) != null){
				Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER);
			}
			if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_PLAYER) != null){
				Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_PLAYER);
			}
			if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_CARD_KEY) != null){
				Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_CARD_KEY);
			}
			if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_CARD_KEY) != null){
				Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_CARD_KEY);
			}
			Player playerLocal = PlayerService.findPlayer(Constant.gameMethod.getLocalAddress());
			List<Integer> myPropPositionList = null;
			if (playerLocal != null){
				//we need ONLY NON FULL property
				myPropPositionList = PlayerCardService.findNotFullPropertyPosition(playerLocal.getIndexPosition());
			}

			if (myPropPositionList != null && myPropPositionList.size() > 0){
				int[] otherPlayers = Constant.gameMethod.getActivePlayersExceptPlayerAddress(playerLocal.get_address());
				log.info("<<<*** otherPlayers ***>>>: " + Arrays.toString(otherPlayers));

				List<Integer> otherPlayersList = Constant.intArrayAsList(otherPlayers);
				SparseArray<List<Integer>> otherPropPositionMap = new SparseArray<>();
				for (int playerPosi : otherPlayersList) {
					Player oPlayer = PlayerService.findActivePlayerByPointView(playerPosi);
					if (oPlayer != null){
						//we need ONLY NON FULL property
						List<Integer> propPositionOther = PlayerCardService.findNotFullPropertyPosition(oPlayer.getIndexPosition());
						if (propPositionOther != null && propPositionOther.size() > 0){
							otherPropPositionMap.put(playerPosi, propPositionOther);
						}
					}
				}

				log.info("myPropPositionList.size(): " + myPropPositionList.size());
				log.info("otherPropPositionMap.size(): " + otherPropPositionMap.size());

				// Stores the own sets, the target map and the local point view, then sets the
				// confirmation code. With one own set it is chosen at once and
				// processForcedDeal(1) continues; with more, the player picks one in a dialog.
				if (otherPropPositionMap.size() > 0){
					Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_FORCED_DEAL_OWN, myPropPositionList);
					Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_FORCED_DEAL_MAP, otherPropPositionMap);
					Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_PLAYER, playerLocal.getPlayerPointView());
					Constant.monopolyTableScreen.setConfirmationCode(Constant.ACTION_CONF_FORCED_DEAL);

					if (myPropPositionList.size() > 0){
						if (myPropPositionList.size() == 1){
							Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_PROP, myPropPositionList.get(0));
							processForcedDeal(1);
						}else{
							Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_OWN_PROP_FORCED_DEAL, myPropPositionList, null, null, false);
						}

					}
					// Runs after the selection has started, whichever branch was taken above.
					Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getAlertDialog());
					Constant.gameMethod.setPrefInProgress(false);
				}else{
					// No other player has a non-full set, so the card cannot be played; all
					// forced-deal keys are cleared.
					clearMapForcedDeal();

					Constant.monopolyTableScreen.setDialogTitle("Warning");
					Constant.monopolyTableScreen.setDialogMessage("This action card can not be used, there is no non-full set of property available in other players!");
					Constant.gameMethod.onCreateDialog(activity, Constant.DIALOG_ALERT, null);
				}
			}else{
				// The local player has no non-full set to give away.
				clearMapForcedDeal();

				Constant.monopolyTableScreen.setDialogTitle("Warning");
				Constant.monopolyTableScreen.setDialogMessage("This action card can not be used. There is no non-full set of property available!");
				Constant.gameMethod.onCreateDialog(activity, Constant.DIALOG_ALERT, null);
			}
	    }
	}

	/**
	 * Action 1 runs after the own set is chosen and requires ACTION_FORCED_DEAL_OWN_SELECTED_PROP,
	 * since unboxing null would throw. It gathers that set's card keys: a single card is selected
	 * at once and target choice follows via processForcedDealPropIndex(1), otherwise a dialog
	 * picks the card. Action 2 runs after the target player and set are chosen: a single card is
	 * stored and the confirmation dialog opens, otherwise a dialog picks it. An empty set does
	 * nothing in either case.
	 */
	public void processForcedDeal(int action){
    	List<PlayerCardBean> list = null;
    	List<Integer> propKeys = null;
		switch (action) {
			case 1:
				int propPositionOwn = (Integer) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_PROP);
				Player player = PlayerService.findPlayer(Constant.gameMethod.getLocalAddress());
				if (player != null){
					//we need all cards of this properties
					list = PlayerCardService.findPropertyByPropertyPosition(player.getIndexPosition(),
							propPositionOwn);
				}

				if (list != null && list.size() > 0){
					propKeys = new ArrayList<>();
		    		while (!list.isEmpty()) {
		        		PlayerCardBean pcb = (PlayerCardBean) list.remove(0).clone();
		        		propKeys.add(pcb.getCardKey());
		        		log.info("<<<++++ Forced deal OWN Prop key ++++>>> " + pcb.getCardKey());
					}
		    	}

				if (propKeys != null && propKeys.size() > 0){
                    if (propKeys.size() == 1){
                        Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_CARD_KEY, propKeys.get(0));
                        processForcedDealPropIndex(1);
                    }else{
                        Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_OWN_PROP_INDEX_FORCED_DEAL, propKeys, null, null, false);
                    }
				}
				break;

			case 2:
				int otherPlayer = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER);
				int propPositionOther = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PROP);
				Player oPlayer = PlayerService.findActivePlayerByPointView(otherPlayer);
				if (oPlayer != null){
					//we need all cards of this properties
					list = PlayerCardService.findPropertyByPropertyPosition(oPlayer.getIndexPosition(), propPositionOther);
				}
				if (list != null && list.size() > 0){
					propKeys = new ArrayList<>();
					while (!list.isEmpty()) {
						propKeys.add(list.remove(0).getCardKey());
					}
				}

				if (propKeys != null && propKeys.size() > 0){
					// ACTION_FORCED_DEAL_CARD must be stored, because it is cloned for both
					// dialogs below.
					PlayerCardBean pCard = (PlayerCardBean) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_CARD);
					if (propKeys.size() == 1)
					{
						Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_CARD_KEY, propKeys.get(0));
						Constant.monopolyTableScreen.setConfirmationCode(Constant.ACTION_CONF_FORCED_DEAL);
						Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_DEAL_CONFIRMATION, null, (PlayerCardBean) pCard.clone(), null, false);
					}
                    else
                        Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_OTHER_PROP_INDEX_FORCED_DEAL, propKeys, (PlayerCardBean) pCard.clone(), null, false);
				}
				break;

			default:
				break;
		}	                    
    }

	/**
	 * Performs the swap through SlyDealRules, always passing true as the last argument. The other
	 * player's card key and address go first and the local player's second. Example: with the
	 * local initiator, the call gets (cardKeyTo, cardKeyFrom, toAddress, fromAddress); with the
	 * local target it gets (cardKeyFrom, cardKeyTo, fromAddress, toAddress). A device that is
	 * neither party does nothing.
	 */
	public void processForcedDealActionCard(int cardKeyFrom, int cardKeyTo,
											String fromPlayerAddress, String toPlayerAddress,
											boolean isIdle){
		log.info("processForcedDealActionCard");
		SlyDealRules slyDealRules = new SlyDealRules(activity);

		// fromPlayerAddress must be non-null, since equals is called on it.
		if (fromPlayerAddress.equals(Constant.gameMethod.getLocalAddress())){
			log.info("fromPlayerAddress " + fromPlayerAddress);
			slyDealRules.processSlyDealActionCard(cardKeyTo, cardKeyFrom,
					toPlayerAddress, fromPlayerAddress,
					isIdle,
					true);
		}else{
			if (toPlayerAddress.equals(Constant.gameMethod.getLocalAddress())){
				log.info("toPlayerAddress " + toPlayerAddress);
				slyDealRules.processSlyDealActionCard(cardKeyFrom, cardKeyTo,
						fromPlayerAddress, toPlayerAddress,
						isIdle,
						true);
			}
		}
	}
	
}
