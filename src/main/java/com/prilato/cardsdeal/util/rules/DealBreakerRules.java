/*
 * Drives the Deal Breaker action card, which takes a full property set from another player.
 * Selection state lives in the shared choose-option map of Constant.monopolyTableScreen under the
 * ACTION_DEAL_BREAKER_* keys. recallSelectionForDealBreaker fills it from the other players' full
 * sets through dialogs, and autoSelectionForDealBreaker by random pick. The no-argument
 * processDealBreaker then hands the work to an AsyncTaskRunner. The JSONArray overload handles the
 * synced message on each device and records the same keys; on the targeted device it applies the
 * steal when JustSayNoRules.justSayNoActionCard returns false. clearMapDealBreaker resets the keys
 * when an attempt is dropped.
 */
package com.prilato.cardsdeal.util.rules;

import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;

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
 * Holds only the activity; all selection state is in the shared choose-option map, so a new
 * instance sees the same state, as recallSelectionForDealBreaker relies on when it clears through
 * one.
 */
public class DealBreakerRules {
	
	private static Logger log = LoggerFactory.getLogger(DealBreakerRules.class);
	
	
	/**
	 * Activity passed to AsyncTaskRunner, dialogs and the other rule classes; its application
	 * context is the lock in processDealBreaker(JSONArray).
	 */
	private AppCompatActivity activity = null;
	
	public DealBreakerRules(AppCompatActivity activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * To clear all MapDealBreaker option
	 * 150
	 * 151
	 * 152
	 * 153
	 * 154
	 */
	public void clearMapDealBreaker(){
		// Each of the five deal-breaker keys is removed only if present, so a partly filled
		// selection is cleared too.
		if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_CARD)!=null){
			Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_DEAL_BREAKER_CARD);
		}			
		if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_MAP)!=null){
			Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_DEAL_BREAKER_MAP);
		}
		if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER)!=null){
			Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER);
		}			
		if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PROP)!=null){
			Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_DEAL_BREAKER_SELECTED_PROP);
		}
		if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_OWN_PLAYER)!=null){
			Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_DEAL_BREAKER_OWN_PLAYER);
		}
	}
	
	public void processDealBreaker(){
		// Cancels the game timer before the deal-breaker work is queued; the task code is passed
		// in its string form.
		Constant.gameMethod.cancelTimer();
		AsyncTaskRunner runner=new AsyncTaskRunner(this.activity);
		runner.execute(new String[]{String.valueOf(Constant.ASYNC_DEAL_BREAKER)});
	}
	
	/**
	 * To recall dealBreakerCard selection
	 */
	public void recallSelectionForDealBreaker(){
		// Runs only once a deal-breaker card is in the choose options; any earlier player and
		// property choice is dropped so the dialogs start fresh.
		if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_CARD)!=null){
			log.info("<<<*** ACTION_DEAL_BREAKER_CARD ***>>>");
			
			if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER)!=null){
				Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER);
			}	
			if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PROP)!=null){
				Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_DEAL_BREAKER_SELECTED_PROP);
			}			
			int[] otherPlayers = Constant.gameMethod.getActivePlayersExceptPlayerAddress(Constant.gameMethod.getLocalAddress());
			log.info("otherPlayers: " + Arrays.toString(otherPlayers));
			List<Integer> otherPlayersList = Constant.intArrayAsList(otherPlayers);
			// Maps the view position of each active other player to that player's full property
			// set positions; players with no full set are left out.
			SparseArray<List<Integer>> playerFullPropPositionMap = new SparseArray<List<Integer>>();
			for(int playerPosi : otherPlayersList){
				Player oPlayer = PlayerService.findActivePlayerByPointView(playerPosi);
				if(oPlayer!=null){
					//Get full property set & add it to array 
					List<Integer> fullPropPosition = PlayerCardService.findFullPropertyPosition(oPlayer.getIndexPosition());
					if((fullPropPosition!=null) && (fullPropPosition.size()>0)){
						playerFullPropPositionMap.put(playerPosi, fullPropPosition);
					}
				}
			}//end for
			log.info("playerFullPropPositionMap.size(): " + playerFullPropPositionMap.size());
			// Example: {2:[3,5], 4:[1]} has two candidates and opens the player dialog with [2,4],
			// since SparseArray keys iterate in ascending order; {3:[0,6]} selects player 3 at
			// once and opens the property dialog with [0,6].
			if(playerFullPropPositionMap.size()>0){				
				Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_DEAL_BREAKER_MAP, playerFullPropPositionMap);
				//Store player address to local
				Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_DEAL_BREAKER_OWN_PLAYER, Constant.gameMethod.getLocalAddress()); 
				Constant.monopolyTableScreen.setConfirmationCode(Constant.ACTION_CONF_DEAL_BREAKER);
				// The chosen card is cloned before it is handed to either dialog.
				PlayerCardBean pCard = (PlayerCardBean)Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_CARD);
				if(playerFullPropPositionMap.size()==1){
					// Runs once here, since the map has one entry; the choice is then read back
					// from the choose options as the map key.
					for (int i = 0; i < playerFullPropPositionMap.size(); i++) {
						int key = playerFullPropPositionMap.keyAt(i);
						Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER, key);
					}
					// The cast relies on the loop above having stored an Integer view position.
					int index = (Integer)Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER);
					//Get the position of each property
					List<Integer> propPositionSelected = playerFullPropPositionMap.get(index);
					if((propPositionSelected!=null)&&(propPositionSelected.size()>0)){
						Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_PROP_DEAL_BREAKER, propPositionSelected, (PlayerCardBean)pCard.clone(), null, false);
					}
				}else if(playerFullPropPositionMap.size()>1){
					List<Integer> list = new ArrayList<Integer>();
					for (int i = 0; i < playerFullPropPositionMap.size(); i++) {
						list.add(playerFullPropPositionMap.keyAt(i));
					}
					log.info("otherPlayersList: " + list.size());
					Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_PLAYER_DEAL_BREAKER, list, (PlayerCardBean)pCard.clone(), null, false);
				}
				Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getAlertDialog());
				Constant.gameMethod.setPrefInProgress(false);					
			}else{
				// With no full set held by any other player the card can not be played: the stored
				// selection is cleared and an alert explains why.
				DealBreakerRules dealBreakerRules = new DealBreakerRules(this.activity);
				dealBreakerRules.clearMapDealBreaker();
				Constant.monopolyTableScreen.setDialogTitle("Warning");
				Constant.monopolyTableScreen.setDialogMessage("This action card can not be used there is no full set of property available in other players!");
				Constant.gameMethod.onCreateDialog(activity, Constant.DIALOG_ALERT, null);
			}//end if											
		}//end if
	}
	
	/**
	 * dealBreaker
	 * sync_who = from player address, sync_who_pay = to player address, sync_key = property position
	 * @param jsonArray
	 * @return false when the message or the players are invalid
	 */
	public boolean processDealBreaker(JSONArray jsonArray){
		synchronized (this.activity.getApplicationContext()) {
			// A JSONException does not end the method: the values parsed so far are still stored,
			// and isValid is returned as false once the players resolve.
			boolean isValid = true;
			String fromWhoAddress = null; //store in local 
			String toWhoAddress = null; //toWho's address 
			int propPosition = 0;
			try{
				int i = 1;
				// Entry 0 is skipped and null entries are ignored; the sender comes from sync_who,
				// the target from sync_who_pay through PaymentRules, and the property slot from
				// sync_key, which defaults to 0.
				for (i = 1; i < jsonArray.length(); i++) {
					JSONObject jobj = jsonArray.getJSONObject(i);
					if(jobj!=null){
						if(jobj.has("sync_who")){
							fromWhoAddress = Constant.gameMethod.handleUpdateAddress(jobj);
						}
						//who_pay
						if(jobj.has("sync_who_pay")){
							PaymentRules paymentRules = new PaymentRules(this.activity);
							toWhoAddress = paymentRules.handleActionWhoPay(jobj);
						}
						//sync_key (property position)
						if(jobj.has("sync_key")){
							propPosition = Constant.gameMethod.handleCardKey(jobj);
						}
					}					
				} //end for
			} catch (JSONException jsonException) {
				jsonException.printStackTrace();
				isValid = false;
			}
			//store in local
			Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_DEAL_BREAKER_OWN_PLAYER, fromWhoAddress); //From player address
			Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER, toWhoAddress); //To player address
			Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_DEAL_BREAKER_SELECTED_PROP, propPosition);
			Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_EVENT, Constant.CONDITION_CODE_DEAL_BREAKER);
			
			Player toPlayer = PlayerService.findPlayer(toWhoAddress);
			Player fromPlayer = PlayerService.findPlayer(fromWhoAddress);
			// An address that is null or unknown to PlayerService rejects the message.
			if((fromPlayer==null) || (toPlayer==null)){
				return false;
			}else{
				StringBuilder sb = new StringBuilder();
				sb.append(fromPlayer.get_name()).append(" going to steal ");
				// The text reads "your" on the target's own device and "<to>'s" elsewhere, e.g.
				// "<from> going to steal <to>'s full property."
				if((toWhoAddress!=null) && (toWhoAddress.equals(Constant.gameMethod.getLocalAddress()))){
					sb.append("your");
				}else{
					sb.append(toPlayer.get_name()).append("'s");
				}
				sb.append(" full property.");
				String msg = sb.toString();
				sb.delete(0, sb.length());
				// Every device shows the message on the target player's sign; only the target's
				// device goes further.
				Constant.gameMethod.setBtnSign(toPlayer.getIndexPosition(), false,  msg);	
				log.debug("processDealBreaker toWhoAddress: " + toWhoAddress);
				if((toWhoAddress==null) || (!toWhoAddress.equals(Constant.gameMethod.getLocalAddress()))){
					return isValid;
				}else{
					// These are the target's property cards at the synced slot; when none are
					// found nothing more happens and isValid is returned.
					List<PlayerCardBean> existPcb = PlayerCardService.findPropertyByPropertyPosition(toPlayer.getIndexPosition(), propPosition);
					if(existPcb!=null){				
						//Check for just say no
						JustSayNoRules justSayNoRules = new JustSayNoRules(this.activity);
						// When justSayNoActionCard returns false the steal is applied here. The
						// target sees a toast of the lost cards and the slot is refreshed through
						// PropertyRules. The stored keys are then cleared and an answer of NO is
						// queued to the async task.
						if(!justSayNoRules.justSayNoActionCard(msg, toPlayer.getIndexPosition(), Constant.PLAYER_CARD_TYPE_HAND, existPcb, null)){
							sb = new StringBuilder().append(fromPlayer.get_name()).append(" has stolen your full property");
							String title = sb.toString();
							sb.delete(0, sb.length());
							Constant.gameMethod.customToast(existPcb, null, null, title, true);
							
							int positionFromAddress = toPlayer.getIndexPosition();
							PropertyRules propertyRules = new PropertyRules(this.activity);		
							propertyRules.refreshMovedPropByPropPosition(positionFromAddress, propPosition);
							
							//For display 
							Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_DEAL_BREAKER_OWN_PLAYER);
							Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER);
							Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_DEAL_BREAKER_SELECTED_PROP);
							Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_EVENT);
							
							Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_SAY_NO_VALUE, "NO");
							
							AsyncTaskRunner runner=new AsyncTaskRunner(this.activity);
							runner.execute(new String[]{String.valueOf(Constant.ASYNC_SAY_NO_RESPONSE)});	
						}
					}
				}
				return isValid;
			}		
		}
	}
	
	/**
	 * For automatic selection of player and full property set for Deal Breaker
	 */
	public void autoSelectionForDealBreaker(){
		// Builds the same candidate map as recallSelectionForDealBreaker, but keeps any earlier
		// player and property choice and fills only the gaps, each by taking the first element of
		// Constant.ShuffleArray.
		if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_CARD)!=null){
			log.info("<<<*** AUTO ACTION_DEAL_BREAKER_CARD ***>>>");
			int[] otherPlayers = Constant.gameMethod.getActivePlayersExceptPlayerAddress(Constant.gameMethod.getLocalAddress());
			log.info("otherPlayers: " + Arrays.toString(otherPlayers));
			List<Integer> otherPlayersList = Constant.intArrayAsList(otherPlayers);
			SparseArray<List<Integer>> playerFullPropPositionMap = new SparseArray<List<Integer>>();
			for(int playerPosi : otherPlayersList){
				Player oPlayer = PlayerService.findActivePlayerByPointView(playerPosi);
				if(oPlayer!=null){
					//Get full property set & add it to array 
					List<Integer> fullPropPosition = PlayerCardService.findFullPropertyPosition(oPlayer.getIndexPosition());
					if((fullPropPosition!=null) && (fullPropPosition.size()>0)){
						playerFullPropPositionMap.put(playerPosi, fullPropPosition);
					}
				}
			}//end for
			log.info("playerFullPropPositionMap.size(): " + playerFullPropPositionMap.size());
			if(playerFullPropPositionMap.size()>0){
				Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_DEAL_BREAKER_MAP, playerFullPropPositionMap);
				int selectPlayerView = 0; 
				int cardKeyDB = 0;				
				if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER)!=null){
					Player p = PlayerService.findActivePlayerByPointView((Integer)Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER));
					// A stored player counts only while found and with playActive equal to 1;
					// otherwise both the player and the property are picked again from the map.
					if((p==null) || (p.getPlayActive()!=1)){
						//Selected player is no longer active, pick a random one
						List<Integer> list = new ArrayList<Integer>();
						for (int i = 0; i < playerFullPropPositionMap.size(); i++) {
							list.add(playerFullPropPositionMap.keyAt(i));
						}
						int[] array = Constant.convertIntegers(list);
						// Takes the first of the shuffled candidate keys, then the first of that
						// player's shuffled set positions.
						selectPlayerView = Constant.ShuffleArray(array)[0];
						List<Integer> fullPropPositionOPlayer = playerFullPropPositionMap.get(selectPlayerView);
						int[] arrayPropPosition = Constant.convertIntegers(fullPropPositionOPlayer);
						cardKeyDB = Constant.ShuffleArray(arrayPropPosition)[0];
					}else {
						selectPlayerView = (Integer)Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER);	
						// A stored property is kept as is; only a missing one is picked from the
						// selected player's list.
						if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PROP)!=null){
							cardKeyDB = (Integer)Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PROP);
						}else{
							List<Integer> fullPropPositionOPlayer = playerFullPropPositionMap.get(selectPlayerView);
							int[] arrayPropPosition = Constant.convertIntegers(fullPropPositionOPlayer);
							cardKeyDB = Constant.ShuffleArray(arrayPropPosition)[0];
						}
					}
				}else{
					// With no player stored yet, both choices come from shuffling, as in the
					// inactive-player case.
					List<Integer> list = new ArrayList<Integer>();
					for (int i = 0; i < playerFullPropPositionMap.size(); i++) {
						list.add(playerFullPropPositionMap.keyAt(i));
					}
					int[] array = Constant.convertIntegers(list);
					selectPlayerView = Constant.ShuffleArray(array)[0];
					List<Integer> fullPropPositionOPlayer = playerFullPropPositionMap.get(selectPlayerView);
					int[] arrayPropPosition = Constant.convertIntegers(fullPropPositionOPlayer);
					cardKeyDB = Constant.ShuffleArray(arrayPropPosition)[0];
				}					
				// The player view must be positive; property slots start at 0.
				if((cardKeyDB>-1) && (selectPlayerView>0)){
					//auto select
					Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER, selectPlayerView);
					Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_DEAL_BREAKER_SELECTED_PROP, cardKeyDB);
					processDealBreaker();
				}else{
					// A failed pick discards the selection. On the local turn the timer is
					// cancelled once someone has won; otherwise checkIdle runs and
					// HandRules.checkHandCards is called with checkEndAction's result.
					clearMapDealBreaker();
					if(Constant.monopolyTableScreen.isYourTurn() ){
						if(Constant.monopolyTableScreen.getWhoWin()>0){
							Constant.gameMethod.cancelTimer();
						}else{
							Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getAlertDialog());
							HandRules handRules = new HandRules(this.activity);
							handRules.checkHandCards(Constant.gameMethod.checkEndAction(), 1, false);
						}//end if
					}//end if
				}				
			}else{	
				// Same fallback as a failed pick, for when no other player holds a full set.
				clearMapDealBreaker();
				if(Constant.monopolyTableScreen.isYourTurn()){
					if(Constant.monopolyTableScreen.getWhoWin()>0){
						Constant.gameMethod.cancelTimer();
					}else{
						Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getAlertDialog());
						HandRules handRules = new HandRules(this.activity);
						handRules.checkHandCards(Constant.gameMethod.checkEndAction(), 1, false);
					}//end if
				}//end if
				log.error("no full property set available");							
			}//end if											
		}//end if
	}

}
