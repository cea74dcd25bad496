/*
 * Lets the player pick one property group or property card as the target of a card action chosen
 * by actionType. The constructor decides whose table is shown (playerPosition) and, before any row
 * is tapped, stores a randomly chosen element as the default choice in the table screen's choose
 * options. getView labels each row with its rent total, or leaves the label blank for single-card
 * actions, and draws the cards through PropertyRules. A row tap stores that row's element and
 * hands off to the game method, a rules class or a confirmation dialog.
 */
package com.prilato.cardsdeal.util.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.bean.PlayerCardBean;
import com.prilato.cardsdeal.util.rules.ForcedDealRules;
import com.prilato.cardsdeal.util.rules.PropertyRules;
import com.prilato.cardsdeal.util.rules.SlyDealRules;
import com.prilato.cardsdeal.util.service.PlayerCardService;
import com.prilato.cardsdeal.util.service.PlayerService;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PopupPropListAdapter extends BaseAdapter {

	private static Logger log = LoggerFactory.getLogger(PopupPropListAdapter.class);
	private List<Integer> elements;
	private AppCompatActivity activity;
	/**
	 * The card being played. It is cloned into the choose options for types 10–12, and on a tap it
	 * is passed on (10–12) or cloned into the confirmation dialog (14, 19, 20).
	 */
	private PlayerCardBean pCard;
	/**
	 * Selects the behaviour. Types 10–14 and 16–20 have cases, 0 switches the shown table to the
	 * winner, and any other value only lists rows, with taps doing nothing beyond the sound and
	 * dismissal.
	 */
	private int actionType;
	/**
	 * Passed unchanged to processMultiHouseOrHotel for types 11 and 12.
	 */
	private boolean isMessy;
	/**
	 * Index position of the player whose cards are listed. It stays 0 when no player matches the
	 * local address and no later rule sets it.
	 */
	private int playerPosition;

	public PopupPropListAdapter(AppCompatActivity activity, List<Integer> elements, PlayerCardBean pCard, int actionType, boolean isMessy) {
		this.elements = elements;
		this.activity = activity;
		this.pCard = pCard;
		this.actionType = actionType;
		this.isMessy = isMessy;
		
		// The shuffled array is used only for the preselected default and the log; rows come from
		// elements in their given order. Every type with a case reads array[0], so elements must
		// hold at least one entry for those types.
		int[] array = Constant.convertIntegers(elements);
		array = Constant.ShuffleArray(array);
		log.info("<<<++++ content of actionType: "+ actionType+" Array "+Arrays.toString(array)+" ++++>>>");
		
		// By default the local player's table is shown, found by the device's local address.
		Player player = PlayerService.findPlayer(Constant.gameMethod.getLocalAddress());
		if(player != null){
			playerPosition = player.getIndexPosition();
		}
		
		// Type 0 shows the winner's cards instead, whoever the local player is.
		if(actionType == 0){
			playerPosition = Constant.monopolyTableScreen.getWhoWin();
		}
			
		// Preselect a random entry as the default choice for the action
		switch (actionType) {
		case 10:
			// Types 10–12 also store a clone of the played card, so pCard must be non-null for
			// them.
			Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_RENT_MULTI_PROP, array[0]);
			Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_RENT_MULTI_CARD, pCard.clone());
			break;
		case 11:
			Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_MULTI_WILDCARD_PROP, array[0]);
			Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_MULTI_WILDCARD, pCard.clone());
			break;
		case 12:
			Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_HOUSE_OR_HOTEL_PROP, array[0]);
			Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_HOUSE_OR_HOTEL, pCard.clone());
			break;
		case 13:
			// For types 13, 14, 18, 19 and 20, the shown table switches to the player already
			// chosen for that action, when one is stored. The stored value is a point-view number,
			// which findActivePlayerByPointView turns into a player.
			if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER) !=null){
				playerPosition = PlayerService.findActivePlayerByPointView((Integer) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER)).getIndexPosition();
			}
			
			Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_SLY_DEAL_SELECTED_PROP, array[0]);
			break;
		case 14:
			if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER) !=null){
				playerPosition = PlayerService.findActivePlayerByPointView((Integer) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER)).getIndexPosition();
			}
			
			Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_SLY_DEAL_PROP_CARD_KEY, array[0]);
			break;
		case 16:
			Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_PROP, array[0]);
			break;
		case 17:
			Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_CARD_KEY, array[0]);
			break;
		case 18:
			if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER) !=null){
				playerPosition = PlayerService.findActivePlayerByPointView((Integer) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER)).getIndexPosition();
			}
			
			Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PROP, array[0]);
			break;
		case 19:
			if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER) !=null){
				playerPosition = PlayerService.findActivePlayerByPointView((Integer) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER)).getIndexPosition();
			}
			
			Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_CARD_KEY, array[0]);
			break;
		case 20:
			if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER) !=null){
				playerPosition = PlayerService.findActivePlayerByPointView((Integer) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER)).getIndexPosition();
			}
			
			Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_DEAL_BREAKER_SELECTED_PROP, array[0]);
			break;
		default:
			break;
		}

		Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getPopupDialog());

	}

	public int getCount() {
		return elements.size();
	}

	public Object getItem(int position) {
		return elements.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The holder is reused through the view tag, but the label, images and click listener are
	 * rebuilt on every bind.
	 */
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.popup_prop_content, null);

			log.info("getView Position "+position);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.categoryText);
			holder.icon = (LinearLayout) convertView.findViewById(R.id.prop_frame);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		log.info("playerPosition "+playerPosition);
		
		// Total stays 0 for the card-key types, so totalPay is 0 in their click handler.
		int total = 0;
		// Actions 14, 17 and 19 list single cards by key instead of property sets
		if(actionType != 14 && actionType != 17 && actionType != 19){
			// The label is the rent value of the group at this position; for example, a count of 7
			// shows '7M'.
			total = Constant.gameMethod.countRentValue(playerPosition,  this.elements.get(position));
			
			StringBuilder sb = new StringBuilder().append(total).append("M");
			holder.title.setText(sb.toString());
			sb.delete(0, sb.length());
			
			fillProp(holder.icon, position, playerPosition);

		}
		else {
			holder.title.setText("");
			
			fillPropIndex(holder.icon, position, playerPosition);

		}

		// Captured as final for the listener; only type 10 uses it.
		final int totalPay = total;
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new MediaPlayer is created on each tap.
				MediaPlayer bgMusic = MediaPlayer.create(activity.getApplicationContext(),R.raw.tiny_button_click);
				bgMusic.start();
				Constant.gameMethod.dismissPopUpDialog();
				// For types 13, 14 and 16–20, the tapped element overwrites the default the
				// constructor stored under the same key. Type 10 stores it under a different key
				// from its default.
				switch (actionType) {
				case 10:
					Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_RENT_SELECTED_PROP, PopupPropListAdapter.this.elements.get(position));
					Constant.gameMethod.processSelectedRentProp(totalPay, pCard);
					break;
				// Type 11 falls through to 12, and both pass the tapped group straight to
				// processMultiHouseOrHotel without storing it.
				case 11:				
				case 12:				
					Constant.gameMethod.processMultiHouseOrHotel(pCard, PopupPropListAdapter.this.elements.get(position), playerPosition, isMessy);
					break;
				case 13:					
					Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_SLY_DEAL_SELECTED_PROP, PopupPropListAdapter.this.elements.get(position));
					SlyDealRules slyDealRules = new SlyDealRules(activity);
					slyDealRules.processSlyDeal();	
					break;
				case 14:					
					Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_SLY_DEAL_PROP_CARD_KEY, PopupPropListAdapter.this.elements.get(position));
					// Types 14, 19 and 20 open the same confirmation dialog and differ only in the
					// code set before it: 3, 4 and 5.
					Constant.monopolyTableScreen.setConfirmationCode(3);
					Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_DEAL_CONFIRMATION, null, (PlayerCardBean) pCard.clone(), null, false);
					break;
				case 16:
					Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_PROP, PopupPropListAdapter.this.elements.get(position));
					// Each tap builds a new rules object bound to the adapter's activity.
					ForcedDealRules forcedDealRules = new ForcedDealRules(activity);
					forcedDealRules.processForcedDeal(1);
					break;
				case 17:					
					Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_CARD_KEY, PopupPropListAdapter.this.elements.get(position));
					ForcedDealRules forcedDealRules2 = new ForcedDealRules(activity);
					forcedDealRules2.processForcedDealPropIndex(1);
					break;
				case 18:
					Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PROP, PopupPropListAdapter.this.elements.get(position));
					ForcedDealRules forcedDealRules3 = new ForcedDealRules(activity);
					forcedDealRules3.processForcedDeal(2);
					break;
				case 19:
					Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_CARD_KEY, PopupPropListAdapter.this.elements.get(position));
					Constant.monopolyTableScreen.setConfirmationCode(4);
					Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_DEAL_CONFIRMATION, null, (PlayerCardBean) pCard.clone(), null, false);
					break;
				case 20:
					Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_DEAL_BREAKER_SELECTED_PROP, PopupPropListAdapter.this.elements.get(position));
					Constant.monopolyTableScreen.setConfirmationCode(5);
					Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_DEAL_CONFIRMATION, null, (PlayerCardBean) pCard.clone(), null, false);
					break;
				default:
					break;
				}
			}
		});

		return convertView;
	}

	private class ViewHolder {
		TextView title;
		LinearLayout icon;
	}

	/**
	 * Clears the frame first, because recycled rows keep their earlier images. It then adds one
	 * image per property card the player holds at the group position given by the element. If
	 * nothing matches, the frame stays empty.
	 */
	private void fillProp(LinearLayout ly, int position, int playerPosition) {

		if (elements != null && elements.size() > 0) {
			ly.removeAllViews();
			ly.destroyDrawingCache();
			ly.invalidate();
			log.info("location Position "+position);
			int propPosition = elements.get(position);
			log.info("playerPosition "+playerPosition+" propPosition "+propPosition);
			List<PlayerCardBean> pcbList = PlayerCardService.findPropertyByPropertyPosition(playerPosition, propPosition);
			if(pcbList != null && pcbList.size() > 0 ){
				log.info("pcbList.size() "+pcbList.size());
				for (PlayerCardBean pcb : pcbList) {
					addPopUpProp((PlayerCardBean) pcb.clone(), ly);
				}
			}
		}
	}
	
	/**
	 * Clears the frame the same way, but here the element is a card key, so at most one property
	 * card of that player is drawn.
	 */
	private void fillPropIndex(LinearLayout ly, int position, int playerPosition) {

		if (elements != null && elements.size() > 0) {
			ly.removeAllViews();
			ly.destroyDrawingCache();
			ly.invalidate();
			log.info("location Position "+position);
			int cardKey = elements.get(position);
			log.info("playerPosition "+playerPosition+" cardKey "+cardKey);
			PlayerCardBean pcb = PlayerCardService.findPlayerCard(cardKey, playerPosition, Constant.PLAYER_CARD_TYPE_PROPERTY);
			if(pcb !=null ){
					addPopUpProp((PlayerCardBean) pcb.clone(), ly);
			}
		}
	}
	
	/**
	 * Static method: for each card it builds a PropertyRules from the game method's activity, not
	 * the adapter's, and lets the game layout place the resulting image.
	 */
	private static void addPopUpProp(PlayerCardBean pcb, LinearLayout ly) {
		log.info("addPopUpProp");

		PropertyRules propertyRules = new PropertyRules(Constant.gameMethod.getActivity());
		ImageView iv = propertyRules.addPopUpImageProperty(pcb);
		Constant.gameLayout.layoutPopUpProperties(ly, iv);

		log.info("addPopUpProp End");
	}

}
