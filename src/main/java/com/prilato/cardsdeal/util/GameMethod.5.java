package com.prilato.cardsdeal.util;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.util.adapter.PlayerAdapter;
import com.prilato.cardsdeal.util.bean.CardBean;
import com.prilato.cardsdeal.util.bean.PlayerCardBean;
import com.prilato.cardsdeal.util.bean.RentLinkBean;
import com.prilato.cardsdeal.util.rules.DeckRules;
import com.prilato.cardsdeal.util.rules.PropertyRules;
import com.prilato.cardsdeal.util.service.CardService;
import com.prilato.cardsdeal.util.service.PlayerCardService;
import com.prilato.cardsdeal.util.service.PlayerService;
import com.prilato.cardsdeal.util.service.RentColorService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameMethod {
	private static Logger log = LoggerFactory.getLogger(GameMethod.class);
    
	private Context context;
	private AppCompatActivity activity;
	
	/**
	 * Re-runs rent selection only when option 110 holds 11 or 12, the two values processRent and
	 * processSelectedRentProp store. Any earlier single-opponent target in 111 is dropped first.
	 */
	private void recallSelectionForRent(PlayerCardBean pCard){
		
		if(Constant.monopolyTableScreen.getChooseOption().get(110)!=null
				&& (((Integer) Constant.monopolyTableScreen.getChooseOption().get(110)).intValue() == 12 
					|| ((Integer) Constant.monopolyTableScreen.getChooseOption().get(110)).intValue() == 11)){
			if(Constant.monopolyTableScreen.getChooseOption().get(111)!=null){
				Constant.monopolyTableScreen.removeChooseOption(111);
			}
			
			// Reset to 0 so processRent takes the direct path unless a chooser dialog below sets
			// it to 1.
			Constant.monopolyTableScreen.setConfirmationCode(0);
			// Type key 6 uses every property position of the local player. Other cards collect
			// positions through their rent colour links. An empty result in either branch ends in
			// a warning dialog.
			if(pCard.getCardTypeKey() == 6){
				Player p = PlayerService.findPlayer(getLocalAddress());
				if(p!=null){
					int[] otherPlayers = getActivePlayersExceptPlayerAddress(p.get_address());
					List<Integer> otherPlayersList = null;
					List<Integer> propPositionList = new ArrayList<Integer>();
					log.info("otherPlayers: "+Arrays.toString(otherPlayers));
					otherPlayersList = Constant.intArrayAsList(otherPlayers);
					
					if(pCard.getCardTypeKey()==6){
						List<PlayerCardBean> propList = PlayerCardService.findListOfPropertyPosition(p.getIndexPosition());
						if(propList!=null && propList.size()>0){
							for(PlayerCardBean b : propList){
								propPositionList.add(b.getPropertyPosition());
							}
						}
					}
					
					if(propPositionList.size()>0 && otherPlayersList.size()>0){
						// With one opponent its address is stored in 111 and rent proceeds without
						// a chooser. If that player is not found, 111 stays empty and processRent
						// later defaults it to "ALL".
						if(otherPlayersList.size() == 1){
							Player oPlayer = PlayerService.findActivePlayerByPointView(otherPlayersList.get(0));
							if(oPlayer!=null){
								Constant.monopolyTableScreen.addChooseOption(111, oPlayer.get_address());
							}
							processRent(propPositionList, (PlayerCardBean) pCard.clone());
						}else{
							Constant.monopolyTableScreen.setConfirmationCode(1);
							onCreateDialog(1, otherPlayersList, (PlayerCardBean) pCard.clone(), propPositionList, false);
						}
					}else{
						Constant.monopolyTableScreen.setDialogTitle("Warning");
						Constant.monopolyTableScreen.setDialogMessage("Properties you own not in one of these colours!");
						onCreateDialog(activity, 2, null);
					}
				}
			}else{
				log.info("pCard.getCardTypeKey(): "+pCard.getCardTypeKey());
				List<Integer> propPositionList = new ArrayList<Integer>();
				List<RentLinkBean> rl = RentColorService.findRentColor(pCard.getCardTypeKey());
				if(rl!=null && rl.size()>0){
					for(RentLinkBean r : rl){
						log.info("r.getKey(): "+r.getKey()+" r.getPropertyKey(): "+r.getPropertyKey());
						List<Integer> l = PlayerCardService.findPropertyPosition(1, r.getPropertyKey());
						if(l!=null && l.size()>0){
							propPositionList.addAll(l);
						}
					}
				}
				log.info("propPositionList.size(): "+propPositionList.size());
				processRent(propPositionList, (PlayerCardBean) pCard.clone());
			}
		}
	}

	/**
	 * Acts only while option 123 holds the debt card.
	 */
	private void recallSelectionForDebt(){
		if(Constant.monopolyTableScreen.getChooseOption().get(123)!=null){
			if(Constant.monopolyTableScreen.getChooseOption().get(111)!=null){
				Constant.monopolyTableScreen.removeChooseOption(111);
			}
			int[] otherPlayers = getActivePlayersExceptPlayerAddress(getLocalAddress());
			List<Integer> otherPlayersList = null;
			log.info("otherPlayers: "+Arrays.toString(otherPlayers));
			otherPlayersList = Constant.intArrayAsList(otherPlayers);
			PlayerCardBean pCard = (PlayerCardBean) Constant.monopolyTableScreen.getChooseOption().get(123);
			
			// An empty opponent list also falls to the else branch and opens dialog 5 with no
			// entries. With one opponent who cannot be found, nothing happens.
			if(otherPlayersList.size() == 1){
				Player player = PlayerService.findActivePlayerByPointView(otherPlayersList.get(0));
				if(player!=null){
					String playerAddress = player.get_address();
					Constant.monopolyTableScreen.addChooseOption(111, playerAddress);
					debtCollectorAskOnePlayerToPay();
				}
			}else{
				Constant.monopolyTableScreen.setConfirmationCode(2);
				onCreateDialog(5, otherPlayersList, (PlayerCardBean) pCard.clone(), null, false);
			}
		}
	}
	
	private void customConfirmation(View layout, List<PlayerCardBean> beanList1, List<PlayerCardBean> beanList2, PlayerCardBean bean, String msg){
		LinearLayout ly1 = (LinearLayout) layout.findViewById(R.id.lyImage1);
		LinearLayout ly2 = (LinearLayout) layout.findViewById(R.id.lyImage2);
		TextView tvBar = (TextView) layout.findViewById(R.id.tvBar);
		ImageView imgView = (ImageView) layout.findViewById(R.id.imgView);
		TextView text = (TextView) layout.findViewById(R.id.textToShow);
		PropertyRules propertyRules = new PropertyRules(activity); 
		
		if(beanList1!=null && beanList1.size()>0
				&& ly1 != null){
			ly1.setVisibility(View.VISIBLE);
			for(PlayerCardBean b : beanList1){
				propertyRules.addPopUpProp((PlayerCardBean) b.clone(), ly1);
			}
		}
		
		if(beanList2!=null && beanList2.size()>0){
			if(tvBar!=null){
				tvBar.setVisibility(View.VISIBLE);
			}
			if(ly2!=null){
				ly2.setVisibility(View.VISIBLE);
				for(PlayerCardBean b : beanList2){
					propertyRules.addPopUpProp((PlayerCardBean) b.clone(), ly2);
				}
			}
		}
		
		if(bean!=null){
			if(imgView!=null){
				imgView.setVisibility(View.VISIBLE);
			}
			int degree = 0;
			// Only cards with key below 105 and type 5 are looked up. Their image is rotated 180
			// degrees when the selected key differs from the card type's default key.
			if(bean.getCardKey()< 105 && bean.getCardType() == 5){
				CardBean cb = CardService.findCard(bean.getCardKey());
				if(cb!=null){
					if(bean.getCardSelectedKey() != cb.getCardTypeBean().getDefaultKey()){
						degree = 180;
					}
					cb.clear();
				}
			}
			setImageBitmap(imgView, bean.getCardKey(), degree, 2);
		}
		if(text!=null){
			text.setText(msg);
		}
	}

	private Dialog setPopupDialogPlayerList(String titleText, boolean isCancelable, List<Integer> elements, PlayerCardBean pCard, List<Integer> propPositionList, int actionType){
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_dialog,
                       (ViewGroup)activity.findViewById(R.id.layout_root));

        TextView title = (TextView) layout.findViewById(R.id.text1);
        title.setText(titleText);
        GridView gridview = (GridView) layout.findViewById(R.id.gridview);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Translucent_NoTitleBar);
        builder.setView(layout);

        Dialog popupdialog = builder.create();
        // The dialog is stored on the shared screen before it is shown, so the instance shown and
        // returned is the one other code can reach there. Cancelability is applied after show().
        Constant.monopolyTableScreen.setPopupDialog(popupdialog);

        PlayerAdapter adapter = new PlayerAdapter(activity, elements, pCard, propPositionList, actionType);
        gridview.setAdapter(adapter);

        Constant.monopolyTableScreen.getPopupDialog().show();
        Constant.monopolyTableScreen.getPopupDialog().setCancelable(isCancelable);
        return Constant.monopolyTableScreen.getPopupDialog();
	}
	
	/**
	 * An empty list shows the warning dialog. More than one position sets confirmation code 1 and
	 * opens chooser dialog 0. Only a single position charges rent directly. The list is sorted in
	 * place, so the caller's list is reordered.
	 */
	public void processRent(List<Integer> propPositionList, PlayerCardBean pCard){
		if(propPositionList.size()>0){
			Collections.sort(propPositionList);
			if(propPositionList.size()==1){
				if(Constant.monopolyTableScreen.getConfirmationCode() == 0){
					Constant.monopolyTableScreen.setConfirmationCode(0);
				}
				
				int totalPay = countRentValue(1, propPositionList.get(0));
				log.info("totalPay: "+totalPay);
				Constant.monopolyTableScreen.addChooseOption(105, getLocalAddress());
				Constant.monopolyTableScreen.addChooseOption(160, propPositionList.get(0));
				int event = 11;
				if(pCard.getCardTypeKey() == 6){
					event = 12;
				}
				Constant.monopolyTableScreen.addChooseOption(110, event);
				Constant.monopolyTableScreen.addChooseOption(108, totalPay);
				// Option 111 becomes "ALL" only when no single target was stored earlier, as
				// recallSelectionForRent does when there is exactly one opponent.
				if(Constant.monopolyTableScreen.getChooseOption().get(111)==null){
					Constant.monopolyTableScreen.addChooseOption(111, "ALL");
				}
				Constant.gameMethod.cancelTimer();
				
				
				Constant.monopolyTableScreen.addChooseOption(137, pCard.clone());
				
				int playerPosition = -1;
				Player player = PlayerService.findPlayer(getLocalAddress());
				if(player!=null){
					playerPosition = player.getIndexPosition();
				}
				
				// Every option is written before this check. When a double-rent card is found, its
				// dialog is the only follow-up here. Otherwise confirmation code 0 goes straight
				// to processHandToDeck2, and any other code opens dialog 19.
				if(playerPosition >-1){
					List<PlayerCardBean> beanList1 = new ArrayList<PlayerCardBean>();
					beanList1.add((PlayerCardBean) pCard.clone());
					boolean isExist = doubleRentActionCard("You have double rent action card", playerPosition, 3, beanList1);
					if(!isExist){
						if(Constant.monopolyTableScreen.getConfirmationCode()==0){
							DeckRules deckRules = new DeckRules(activity);
							deckRules.processHandToDeck2();
						}else{
							onCreateDialog(19, null, (PlayerCardBean) pCard.clone(), null, false);
						}
					}
				}
				
			}else{
				Constant.monopolyTableScreen.setConfirmationCode(1);
				onCreateDialog(0, propPositionList, (PlayerCardBean) pCard.clone(), null, false);
			}
		}else{
			Constant.monopolyTableScreen.setDialogTitle("Warning");
			Constant.monopolyTableScreen.setDialogMessage("Properties you own are not in one of these colours!");
			onCreateDialog(activity, 2, null);
		}
	}
	
	/**
	 * Same sequence as the single-property path of processRent, but totalPay comes from the caller
	 * and option 160 is not written. Options 116 and 117 are cleared first.
	 */
	public void processSelectedRentProp(int totalPay, PlayerCardBean pCard){
		
		if(Constant.monopolyTableScreen.getChooseOption().get(116)!=null){
			Constant.monopolyTableScreen.removeChooseOption(116);
		}
		
		if(Constant.monopolyTableScreen.getChooseOption().get(117)!=null){
			Constant.monopolyTableScreen.removeChooseOption(117);
		}
		
		Constant.monopolyTableScreen.addChooseOption(105, getLocalAddress());
		int event = 11;
		if(pCard.getCardTypeKey() == 6){
			event = 12;
		}
		Constant.monopolyTableScreen.addChooseOption(110, event);
		Constant.monopolyTableScreen.addChooseOption(108, totalPay);
		if(Constant.monopolyTableScreen.getChooseOption().get(111)==null){
			Constant.monopolyTableScreen.addChooseOption(111, "ALL");
		}
		Constant.gameMethod.cancelTimer();
		
		Constant.monopolyTableScreen.addChooseOption(137, pCard.clone());
		Player player = PlayerService.findPlayer(getLocalAddress());
		int playerPosition = -1;
		if(player!=null){
			playerPosition = player.getIndexPosition();
		}
		
		List<PlayerCardBean> beanList1 = new ArrayList<PlayerCardBean>();
		beanList1.add((PlayerCardBean) pCard.clone());
		// Without a local player position nothing proceeds past the error log.
		if(playerPosition > -1){
			boolean isExist = doubleRentActionCard("You have double rent action card", playerPosition, 3, beanList1);
			if(!isExist){
				if(Constant.monopolyTableScreen.getConfirmationCode()==0){
					DeckRules deckRules = new DeckRules(activity);
					deckRules.processHandToDeck2();
				}else{
					onCreateDialog(19, null, (PlayerCardBean) pCard.clone(), null, false);
				}
			}
		}else{
			log.error("playerPosition == -1");
		}
	}
	
	/**
	 * Delegates directly to the stored rent charge for that player and property position.
	 */
	public int countRentValue(int playerPosition, int propPosition){
		log.info("countRentValue propPosition "+propPosition);
		return PlayerCardService.findPropertyRentCharge(playerPosition, propPosition);
	}
	
	/**
	 * A null card does nothing. Options 101, 102, 119 and 120 are cleared before the task runs.
	 */
	public void processMultiHouseOrHotel(PlayerCardBean pCard, int propPosition, int playerPosition, boolean isMessy){
		if(pCard != null){
			if(Constant.monopolyTableScreen.getChooseOption().get(102)!=null){
				Constant.monopolyTableScreen.removeChooseOption(102);
			}
			if(Constant.monopolyTableScreen.getChooseOption().get(101)!=null){
				Constant.monopolyTableScreen.removeChooseOption(101);
			}
			if(Constant.monopolyTableScreen.getChooseOption().get(120)!=null){
				Constant.monopolyTableScreen.removeChooseOption(120);
			}
			if(Constant.monopolyTableScreen.getChooseOption().get(119)!=null){
				Constant.monopolyTableScreen.removeChooseOption(119);
			}
			
			boolean isHand = false;
			// When not messy, the in-progress preference is set and turn action 103 is rewritten
			// with -1 before the task starts.
			if(!isMessy){
				isHand=true;
				SaveSharedPreference.setPrefInProgress(context, isHand);
				setTurnAction(103, getTurnAction(103), -1);
			}
			
			AsyncTaskRunner runner = new AsyncTaskRunner(activity);
			// The task receives its arguments as strings in this order: action 101, player
			// position, card as JSON, property position, hand flag.
			runner.execute(String.valueOf(101),
					String.valueOf(playerPosition), Constant.monopolyTableScreen.getGson().toJson(pCard), String.valueOf(propPosition), String.valueOf(isHand));
		}
	}
	
	/**
	 * Returns true when the player holds at least one card of type 2 and type key 2. Only the
	 * first such card is stored in option 132 and shown in the dialog.
	 */
	private boolean doubleRentActionCard(String title, int playerPosition, int playerType, List<PlayerCardBean> beanList1){
		boolean isExist = false;
		List<PlayerCardBean> bList = PlayerCardService.findPlayerCardByTypeAndTypeKey(playerPosition, playerType, 2, 2);
		if(bList!=null && bList.size()>0){
			isExist = true;
			Constant.monopolyTableScreen.addChooseOption(132, bList.get(0).clone());
			ImageViewDialog alert = new ImageViewDialog();
			List<PlayerCardBean> beanList = new ArrayList<PlayerCardBean>();
			beanList.add((PlayerCardBean) bList.get(0).clone());
			Dialog dialog = alert.showDialog(activity, "Do you want to double the rent?", title, 2, beanList1, beanList, null);
			checkIdle(null, dialog);
		}
		return isExist;
	}
	
	/**
	 * Inflates through activity but builds the Toast with context, so both fields must be set
	 * before this is called.
	 */
	public void customToast(List<PlayerCardBean> beanList1, List<PlayerCardBean> beanList2, PlayerCardBean bean, String msg, boolean isLong) {

		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.cloud_toast,
		                               (ViewGroup) activity.findViewById(R.id.custom_toast_layout));

		customToast2(layout, null, beanList1, beanList2, bean, msg);
		
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		
		if(isLong){
			toast.setDuration(Toast.LENGTH_LONG);
		}else{
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		
		toast.setView(layout);
		toast.show();
	}
	
	/**
	 * A non-null layout takes precedence over the dialog when both are given.
	 */
	void customToast2(View layout, Dialog dialog, List<PlayerCardBean> beanList1, List<PlayerCardBean> beanList2, PlayerCardBean bean, String msg){
		
		LinearLayout ly1 = null;
		LinearLayout ly2 = null;
		TextView tvBar = null;
		ImageView imgView = null;
		TextView text = null;
		
		if(layout!=null){
			ly1 = (LinearLayout) layout.findViewById(R.id.lyImage1);
			ly2 = (LinearLayout) layout.findViewById(R.id.lyImage2);
			tvBar = (TextView) layout.findViewById(R.id.tvBar);
			imgView = (ImageView) layout.findViewById(R.id.imgView);
			text = (TextView) layout.findViewById(R.id.textToShow);
		}else if(dialog!=null){
			ly1 = (LinearLayout) dialog.findViewById(R.id.lyImage1);
			ly2 = (LinearLayout) dialog.findViewById(R.id.lyImage2);
			tvBar = (TextView) dialog.findViewById(R.id.tvBar);
			imgView = (ImageView) dialog.findViewById(R.id.imgView);
			text = (TextView) dialog.findViewById(R.id.textToShow);
		}
		PropertyRules propertyRules = new PropertyRules(activity); 
		
		if(beanList1!=null && beanList1.size()>0
				&& ly1 != null){
			ly1.setVisibility(View.VISIBLE);
			for(PlayerCardBean b : beanList1){
				propertyRules.addPopUpProp((PlayerCardBean) b.clone(), ly1);
			}
		}
		
		if(beanList2!=null && beanList2.size()>0){
			if(tvBar!=null){
				tvBar.setVisibility(View.VISIBLE);
			}
			if(ly2!=null){
				ly2.setVisibility(View.VISIBLE);
				for(PlayerCardBean b : beanList2){
					propertyRules.addPopUpProp((PlayerCardBean) b.clone(), ly2);
				}
			}
		}
		
		if(bean!=null){
			if(imgView!=null){
				imgView.setVisibility(View.VISIBLE);
			}
			int degree = 0;
			// Same rotation rule as customConfirmation: key below 105, type 5, selected key
			// different from the default gives 180 degrees.
			if(bean.getCardKey()< 105 && bean.getCardType() == 5){
				CardBean cb = CardService.findCard(bean.getCardKey());
				if(cb!=null){
					if(bean.getCardSelectedKey() != cb.getCardTypeBean().getDefaultKey()){
						degree = 180;
					}
					cb.clear();
				}
			}
			setImageBitmap(imgView, bean.getCardKey(), degree, 2);
		}
		if(text!=null){
			text.setText(msg);
		}
	}

	/**
	 * Walks player indexes forward from the local player's index, wrapping past players.size()
	 * back to 1, and returns the point-of-view value of the first active player found. With 4
	 * players and the local player at index 4 it checks 1, then 2 if 1 is inactive. Returns 0 when
	 * there are no players or the local player is not found.
	 */
	public int getPointOfviewNextplayer(){
		log.info("getPointOfviewNextplayer");
		int nextViewPlayer = 0;
		List<Player> players = PlayerService.findAllPlayers();
		if(players!=null && players.size()>0){
			for(Player pl : players){
				log.info("getPointOfviewNextplayer name: "+pl.get_name()+" viewPoint: "+pl.getPlayerPointView()+" IndexPosition: "+pl.getIndexPosition()+" PlayActive: "+pl.getPlayActive());
			}
			Player player = PlayerService.findPlayer(getLocalAddress());
			if(player!=null){
				int indexP = player.getIndexPosition();
				indexP++;
				if(indexP > players.size()){
					indexP = 1;
				}
				log.info("getPointOfviewNextplayer indexP: "+indexP);
				Player p = PlayerService.findActivePlayer(indexP);
				// The loop ends only when findActivePlayer returns a player, so at least one index
				// from 1 to players.size() must hold an active player.
				while(p==null){
					log.info("getPointOfviewNextplayer p == null: "+nextViewPlayer);
					indexP++;
					if(indexP > players.size()){
						indexP = 1;
					}
					log.info("getPointOfviewNextplayer indexP: "+indexP);
					p = PlayerService.findActivePlayer(indexP);
					if(p==null){
						log.info("getPointOfviewNextplayer p == null at index: "+indexP);
					}
				}
				nextViewPlayer = p.getPlayerPointView();
				log.info("getPointOfviewNextplayer name: "+p.get_name()+" nextViewPlayer: "+p.getPlayerPointView()+" IndexPosition: "+p.getIndexPosition()+" indexP: "+indexP+" PlayActive: "+p.getPlayActive());
			}
		}
		log.info("getPointOfviewNextplayer nextViewPlayer: "+nextViewPlayer);
		return nextViewPlayer;
	}
}
