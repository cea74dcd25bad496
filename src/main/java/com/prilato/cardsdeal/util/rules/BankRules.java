/*
 * Moves money cards into a player's bank and keeps the money displays in step with the stored bank
 * cards. Local adds through addPlayer1MoneyCard and remote sync messages through processBank both
 * store the card under PLAYER_CARD_TYPE_BANK via Constant.gameMethod.updatePlayerCardBean. Both
 * then call calculateOtherPositionMoney to rewrite that player's money label. Each redraw in this
 * class clears the player 1 money layout before adding one view, so the layout shows a single card
 * image. removeMoneyLayoutForPayment rebuilds that image from the bank cards not yet picked for a
 * payment.
 */
package com.prilato.cardsdeal.util.rules;

import android.media.MediaPlayer;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.bean.CardBean;
import com.prilato.cardsdeal.util.bean.PlayerCardBean;
import com.prilato.cardsdeal.util.service.CardService;
import com.prilato.cardsdeal.util.service.PlayerCardService;
import com.prilato.cardsdeal.util.service.PlayerService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only the activity; bank contents live in PlayerCardService and the views in
 * Constant.monopolyTableScreen, so separate instances see the same state.
 */
public class BankRules {
	private static Logger log = LoggerFactory.getLogger(BankRules.class);
	/**
	 * Activity whose application context backs new ImageViews and sounds, and serves as the lock
	 * in processBank.
	 */
	private AppCompatActivity activity = null;
	
	public BankRules(AppCompatActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * To add one of the card to Bank for player 1
	 * @param pcb the card put into the bank
	 * @return the bank index used for the card
	 */
	public int addPlayer1MoneyCard(PlayerCardBean pcb){		
		log.info("addMoney1Card key " + pcb.getCardKey());
		// The new card's bank slot is the count of player 1's bank cards before the add, e.g. 3
		// cards already stored gives index 3.
		int indexNo = totalCardInBank(1);
		log.info("totalCardInBank " + indexNo);
		// Looked up before updatePlayerCardBean stores the card, so it tells whether a bank card
		// with this key existed beforehand; that decides whether the image is redrawn.
		PlayerCardBean existBean = PlayerCardService.findPlayerCard(pcb.getCardKey(), 1, Constant.PLAYER_CARD_TYPE_BANK);
		Constant.gameMethod.updatePlayerCardBean(1, Constant.PLAYER_CARD_TYPE_BANK, indexNo, pcb);
		//Update Player1 TextView money value
		calculateOtherPositionMoney(1);
		// Only a key new to this bank replaces the displayed image; the view's tag carries the
		// bank index.
		if(existBean == null){
			ImageView iv = new ImageView(this.activity.getApplicationContext());
			Constant.gameMethod.setImageBitmap(iv, pcb.getCardKey(), 0, Constant.IMAGE_TYPE_MEDIUM);//fix image to Bank (2)
			iv.setTag(indexNo);
			LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        //adding view to layout
			Constant.monopolyTableScreen.removeAllP1MoneyLayout();
			// The layout was cleared just before, so it holds only this card's image.
			Constant.monopolyTableScreen.addViewP1MoneyLayout(iv, lp);
			Constant.gameLayout.updatePlayer1MoneyCard();
		}
		log.info("addMoneyCard End");
		return indexNo;
	}
	
	/**
	 * Counts the bank cards held at the given position; a null result from the service counts as
	 * 0.
	 */
	int totalCardInBank(int position){
		int totalcard = 0;
		List<PlayerCardBean> list = PlayerCardService.findPlayerCard(position, Constant.PLAYER_CARD_TYPE_BANK);
		if(list != null ){
			totalcard = list.size();
		}
		return totalcard;
	}
	
	/**
	 * Reads the position's total money value from PlayerCardService and writes it with an M suffix
	 * to that player's label, e.g. a total of 8 shows "8M". Positions 1 to 5 have labels; any
	 * other position only gets the total returned.
	 */
	public int calculateOtherPositionMoney(int position){
		int total = PlayerCardService.findTotalMoneyValue(position);
		StringBuilder sb = new StringBuilder();
		sb.append(total);
		sb.append("M");
		
		switch (position) {
		case 1:
			Constant.monopolyTableScreen.getTvMoneyPlayer1().setText(sb.toString());
			break;
		case 2:
			Constant.monopolyTableScreen.getTvMoneyPlayer2().setText(sb.toString());
			break;
		case 3:
			Constant.monopolyTableScreen.getTvMoneyPlayer3().setText(sb.toString());
			break;
		case 4:
			Constant.monopolyTableScreen.getTvMoneyPlayer4().setText(sb.toString());
			break;
		case 5:
			Constant.monopolyTableScreen.getTvMoneyPlayer5().setText(sb.toString());
			break;
		default:
			break;
		}// end of switch
		sb.delete(0, sb.length());
		return total;
	}
	
	/**
	 * Handles a bank sync message: moves a hand card of the sending player to the bank.
	 * @param jsonArray the sync entries (sync_who, sync_key, sync_idx)
	 * @return false when the player can not be resolved or the message is invalid
	 */
	public boolean processBank(JSONArray jsonArray){	
		// Locks on the application context, so this handler and others locking the same context do
		// not interleave.
		synchronized (this.activity.getApplicationContext()) {
			String updateAddress = null;
			int updateIndex = 0;
			int indexNo = 0;
			try{
				// Entry 0 is skipped. Each later entry may set the sender, card key and bank
				// index, and a later entry overrides an earlier one; absent keys leave the card
				// key and index at 0.
				int i = 1;
				for (i = 1; i < jsonArray.length(); i++) {
					JSONObject jobj = jsonArray.getJSONObject(i);
					if(jobj.has("sync_who")){
						updateAddress = Constant.gameMethod.handleUpdateAddress(jobj);
					}
					if(jobj.has("sync_key")){
						updateIndex= Constant.gameMethod.handleCardKey(jobj);
					}	
					if(jobj.has("sync_idx")){
						indexNo= Constant.gameMethod.handleIndexNumber(jobj);
					}				
				}// end of for
				// Without a sync_who entry the message names no player and is rejected.
				if(updateAddress==null){
					return false;
				}
				int position = -1;
				Player player = PlayerService.findPlayer(updateAddress);
				if(player!=null){
					position = player.getIndexPosition();
				}
				// An unknown address leaves position at -1 and the message is rejected.
				if(position<=-1){
					return false;
				}
				HandRules handRules = new HandRules(activity);
				// moveHandCard gives the hand card for this key or null; a null is only logged,
				// and the method still returns true.
				PlayerCardBean pcb = handRules.moveHandCard(position, updateIndex);
				if(pcb!=null){
					Constant.bgMusic = MediaPlayer.create(this.activity.getApplicationContext(), R.raw.slide_click);
					Constant.bgMusic.start();
					
					// The bank slot comes from the message's sync_idx, not from totalCardInBank as
					// in addPlayer1MoneyCard.
					Constant.gameMethod.updatePlayerCardBean(position, Constant.PLAYER_CARD_TYPE_BANK, indexNo, pcb);
					
					handRules.refreshHandLayout(position);
					int total = calculateOtherPositionMoney(position);					
					
					//as for activity toast
					List<PlayerCardBean> beanList1 = new ArrayList<PlayerCardBean>();
					// The toast gets a clone in a one-element list; no toast is shown when
					// CardService has no card for the key.
					beanList1.add((PlayerCardBean)pcb.clone());
					CardBean c = CardService.findCard(pcb.getCardKey());
					if(c!=null){
						StringBuilder sb = new StringBuilder();
						sb.append(player.get_name()).append(" put ").append(c.getCardTypeBean().getMoneyValue()).append("M to the bank").append(". Total ").append(total);
						log.debug(sb.toString());
						Constant.gameMethod.customToast(beanList1, null, null, sb.toString(), false);
						sb.delete(0, sb.length());
					}					
				}else{
					log.error("pcb is null " + "Key :" + updateIndex + " position: " + position);
				}		
				// true means the message was handled, even when no hand card matched the key.
				return true;
			}catch(JSONException jsonExeption){
				jsonExeption.printStackTrace();
				log.error("JSONException "+jsonExeption.getMessage());
				return false;
			}
		
		}
	}

	
	/**
	 * To remove & display money card layout
	 */
	public void removeMoneyLayoutForPayment(){		
		// Player 1's bank cards are keyed by card key, so duplicates of a key collapse to the last
		// one; keys already chosen in the payment list are then dropped.
		List<PlayerCardBean> list = PlayerCardService.findPlayerCard(1, Constant.PLAYER_CARD_TYPE_BANK);
		log.info("<<+++ Total cards in bank +++>>> " + list.size());
		SparseArray<PlayerCardBean> tampung = new SparseArray<PlayerCardBean>(); 
		for (PlayerCardBean b : list) {			
			if(tampung.get(b.getCardKey())!=null){
				tampung.remove(b.getCardKey());
			}
			tampung.put(b.getCardKey(), (PlayerCardBean)b.clone());
		}		
		if(Constant.monopolyTableScreen.getTampungPaymentMoneyList().size()>0){
			for (int i = 0; i < Constant.monopolyTableScreen.getTampungPaymentMoneyList().size(); i++) {
				tampung.remove(Constant.monopolyTableScreen.getTampungPaymentMoneyList().keyAt(i));
			}			
		}//end if
		// SparseArray iterates in ascending key order and each pass clears the layout first, so
		// the remaining card with the largest key stays shown. For example, keys 5, 9 and 12 with
		// 12 picked for payment leave 9 displayed.
		if(tampung.size()>0){
			for (int i = 0; i < tampung.size(); i++) {
				PlayerCardBean b = (PlayerCardBean)tampung.valueAt(i).clone();
				ImageView iv = new ImageView(this.activity.getApplicationContext());
				log.info("<<+++ last money +++>>> " + b.getCardKey());					
				Constant.gameMethod.setImageBitmap(iv, b.getCardKey(), 0, Constant.IMAGE_TYPE_MEDIUM);//fix image to Bank (2)
				LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		        //adding view to layout
				Constant.monopolyTableScreen.removeAllP1MoneyLayout();
				Constant.monopolyTableScreen.addViewP1MoneyLayout(iv, lp);	
				Constant.gameLayout.updatePlayer1MoneyCard();
			}
		}else{
			// Every bank card is in the payment list, so the money layout is left empty.
			Constant.monopolyTableScreen.removeAllP1MoneyLayout();
		}
	}
}
