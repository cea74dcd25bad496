package com.prilato.cardsdeal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;
import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.util.bean.CardBean;
import com.prilato.cardsdeal.util.bean.PlayerCardBean;
import com.prilato.cardsdeal.util.bean.PlayerInfoBean;
import com.prilato.cardsdeal.util.listener.OnSwipeTouchListener;
import com.prilato.cardsdeal.util.listener.ZoomViewListener;
import com.prilato.cardsdeal.util.rules.HandRules;
import com.prilato.cardsdeal.util.rules.PaymentRules;
import com.prilato.cardsdeal.util.service.CardFileNameService;
import com.prilato.cardsdeal.util.service.CardService;
import com.prilato.cardsdeal.util.service.PlayerCardService;
import com.prilato.cardsdeal.util.service.PlayerInfoService;
import com.prilato.cardsdeal.util.service.PlayerService;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameMethod {

	private static Logger log = LoggerFactory.getLogger(GameMethod.class);
	private Context context;
	private AppCompatActivity activity;
	private AdRequest adRequest;
	private InterstitialAd mInterstitialAd;
	private ArrayAdapter<String> mInternetPlayerListArrayAdapter;
	private ListView mInternetPlayerListView;
	private ShowcaseView showcaseView;
	private ActionBar actionBar;
	private CircleButton invite;
	private CircleButton play;
	private CircleButton discoverable;
	
	
	private int[] INTERNET_CLICKABLES = {
	        R.id.button_accept_popup_invitation, R.id.button_invite_players,
	        R.id.button_see_invitations, R.id.button_sign_in,
	        R.id.button_sign_out, 
	        R.id.button_iback, R.id.button_iback2
	    };

	    private int[] INTERNET_SCREENS = {
	            R.id.screen_game, R.id.screen_main,R.id.screen_sign_in, R.id.screen_wait,
	            R.id.screen_client
	    };
	    
		private int[] MAIN_SCREENS = {
	            R.id.playVia_layout, R.id.bluetooth_layout, R.id.internet_layout, 
	            R.id.screen_how_to_play, R.id.screen_game
	    };
	    

	public GameMethod(AppCompatActivity activity) {
		this.activity = activity;
		// Resources, sounds and toasts use the application context rather than the activity.
		this.context = activity.getApplicationContext();

	}

	/**
	 * Process when one player win
	 * */
	public void processWhoWin(){
		if (Constant.monopolyTableScreen.getWhoWin() > 0) {
			log.info("whoWin " + Constant.monopolyTableScreen.getWhoWin());
			Constant.gameMethod.cancelTimer();
			Constant.mPlaying = false;

			// Guarded so that repeated calls while the win dialog is showing don't replay the
			// sound or open a second dialog.
			if (Constant.alertWin == null
					|| (Constant.alertWin != null && !Constant.alertWin
							.isShowing())) {
				Constant.bgMusic = MediaPlayer.create(context,
						R.raw.ta_da);
				Constant.bgMusic.start();
				
				Constant.gameMethod.cancelTimer();

				if (Constant.vibrator != null) {
					Constant.vibrator.cancel();
				}
				if (Constant.alertMusic != null && Constant.alertMusic.isPlaying()) {
					Constant.alertMusic.stop();
				}
				
				String name = "?";
				int pointView = 0;	
				// The winner is looked up by id first and then again by its point view. The dialog
				// is shown only when the first lookup finds a player, and the name stays "?" when
				// the second does not.
				Player p = PlayerService.findActivePlayer(Constant.monopolyTableScreen
						.getWhoWin());

				if (p != null) {
					pointView = p.getPlayerPointView();
					
					
					Player player = PlayerService.findActivePlayerByPointView(pointView);
					if (player != null) {
						
						name = player.get_name();
						log.info("*** whoWin ***" + name);
						
						if (Constant.mGoogleApiClient != null
					    			&& Constant.mGoogleApiClient.isConnected()) {
					    		String playerId = Games.Players.getCurrentPlayerId(Constant.mGoogleApiClient);
					    		PlayerInfoBean playerInfo = PlayerInfoService.findPlayer(playerId);

					    		// Only the device whose address matches the winner adds to its win
					    		// count.
					    		if (player.get_address().equals(getLocalAddress())){
					    			if (playerInfo != null) {											
										playerInfo.setNumberOfWin(playerInfo.getNumberOfWin() + 1);
										PlayerInfoService.updatePlayer((PlayerInfoBean) playerInfo.clone());
										
										// Each range unlocks its achievement again on every win
										// inside it. 3-5 wins gives the first, 6-10 the second,
										// 11-15 the third, 16-20 the fourth, and 21 or more the
										// fifth.
										if (playerInfo.getNumberOfWin() > 2 &&  playerInfo.getNumberOfWin() < 6) {
											Games.Achievements.unlock(
														Constant.mGoogleApiClient, context.getResources().getString(R.string.achievement_cards_deal_achievement_1));
												
										}else if (playerInfo.getNumberOfWin() > 5 && playerInfo.getNumberOfWin() < 11) {
											Games.Achievements.unlock(
														Constant.mGoogleApiClient, context.getResources().getString(R.string.achievement_cards_deal_achievement_2));
										}else if (playerInfo.getNumberOfWin() > 10 && playerInfo.getNumberOfWin() < 16) {
											Games.Achievements.unlock(
														Constant.mGoogleApiClient, context.getResources().getString(R.string.achievement_cards_deal_achievement_3));
										}else if (playerInfo.getNumberOfWin() > 15 && playerInfo.getNumberOfWin() < 21) {
											Games.Achievements.unlock(
														Constant.mGoogleApiClient, context.getResources().getString(R.string.achievement_cards_deal_achievement_4));
										}else if (playerInfo.getNumberOfWin() > 20) {
											Games.Achievements.unlock(
														Constant.mGoogleApiClient, context.getResources().getString(R.string.achievement_cards_deal_achievement_5));
										}
										// update leaderboard score
										Games.Leaderboards.submitScore(
												Constant.mGoogleApiClient,
												context.getResources().getString(R.string.leaderboard_cards_deal),
												playerInfo.getNumberOfWin()*10);
									}
					    		}else{
					    			if (playerInfo != null) {
					    				// When another player wins, the local player's score is
					    				// submitted one win lower. 4 recorded wins gives 30, and
					    				// zero wins stays at 0.
					    				int score = 0;
					    				if (playerInfo.getNumberOfWin() > 0) {
					    					score = (playerInfo.getNumberOfWin() - 1) * 10;
										}
					    				// update leaderboard score
										Games.Leaderboards.submitScore(
												Constant.mGoogleApiClient,
												context.getResources().getString(R.string.leaderboard_cards_deal),
												score);
					    			}
					    		}
							}
					}
					
					CustomAlertDialog alert = new CustomAlertDialog();
					Constant.alertWin = alert.showDialog(activity,
							"Congratulations", name
							+ " is a winner!!!",7,null	);
					alert.yesButton.setText(context.getResources().getString(R.string.play_again));
					alert.noButton.setText(context.getResources().getString(R.string.exit));
				}
			}

		}
	}
	
	/**
	 * Set bitmap for each image view
	 * */
	public ImageView setImageBitmap(ImageView iv, int cardKey, int degree, int imageType){
		Matrix matrix = new Matrix();
		
		Bitmap myImg = null;
		
		int resource = Constant.getResourceId(context, CardFileNameService.findCardFileName(cardKey,imageType));
		// Only types 1, 2 and 3 have a target size; any other type leaves the view's image
		// unchanged.
		switch (imageType) {
		case 1:
			myImg = Constant.decodeSampledBitmapFromResource(context.getResources(), resource,
					189, 273);
			break;
		case 2:
			myImg = Constant.decodeSampledBitmapFromResource(context.getResources(), resource,
					86, 124);
			break;
		case 3:
			myImg = Constant.decodeSampledBitmapFromResource(context.getResources(), resource,
					52, 75);
			break;

		}
		
		matrix.postRotate(degree);
		if(myImg != null){
			Bitmap rotated = Bitmap.createBitmap(myImg, 0, 0, myImg.getWidth(), myImg.getHeight(), matrix, true);
			iv.setImageBitmap(rotated);
		}
		return iv;
	}
	
	/**
	 * Apply onClickListener to the View
	 * */
	public void applyListener(View child, int getClickPosition, final int propPosition, final int position){
		if (child != null) {
			// Group views go to the recursive overload. Only leaf views get a ZoomViewListener;
			// the groups themselves get none.
			if(child instanceof ViewGroup){
				applyListener((ViewGroup)child, getClickPosition, propPosition, position);
			}else{
				ZoomViewListener listener = new ZoomViewListener(activity, getClickPosition, propPosition, position);
				child.setOnClickListener(listener);
				child.invalidate();
			}
		}
	}
	
	/**
	 * Apply onClickListener to the ViewGroup
	 * */
	private void applyListener(ViewGroup parent, int getClickPosition, final int propPosition, final int position) {
	    /* loop thru all child */
	      for (int i = 0; i < parent.getChildCount(); i++) {         
	        /* get each child */
	        View child = parent.getChildAt(i);         
	     
	        if(child instanceof ViewGroup){
	        	//nested layout
	        	applyListener((ViewGroup)child, getClickPosition, propPosition, position);
	        }else{
	        	applyListener(child, getClickPosition, propPosition, position);
	        } 
	      }
	    }
	
	void applyViewListener(ViewGroup parent, int getClickPosition, final int propPosition, final int position){
		
		applyListener(parent, getClickPosition, propPosition, position);
	}
	
    /**
	 * Get card image by type and position
	 * */
	public LinearLayout getImageView(final PlayerCardBean pcb, LinearLayout ly, final int position){
		log.info("getImageView " + pcb.getCardKey() + " position " + position);
		
		int degree = 0;
		// Cards with a key below 105 and card type 5 are drawn upside down when the selected key
		// differs from the type's default key.
		if (pcb.getCardKey() < 105 
				&& pcb.getCardType() == 5) {
			CardBean cardBean = CardService
					.findCard(pcb.getCardKey());
			if (cardBean != null  && cardBean.getCardTypeBean() != null) {
				if (pcb.getCardSelectedKey() != cardBean
						.getCardTypeBean().getDefaultKey()) {
					degree = 180;
				} else {
					degree = 0;
				}
			}else{
				log.info("Card bean is null ");	
			}
		}
		
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int resource = Constant.getResourceId(context, CardFileNameService.findCardFileName(pcb.getCardKey(),1));
		// Always decoded at the large size used for image type 1, whatever the card type.
		Bitmap myImg = Constant.decodeSampledBitmapFromResource(context.getResources(), resource,
				189, 273);
		
		Matrix matrix = new Matrix();
		
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(myImg, 0, 0, myImg.getWidth(), myImg.getHeight(), matrix, true);
		iv.setImageBitmap(rotated);
		// The card number is kept as the tag so the view can be matched back to its card.
		iv.setTag(pcb.getNumber());
		
		iv.setOnTouchListener(new OnSwipeTouchListener(context) {
		    @Override
            public void onSingleTap() {
				// Locks the anonymous listener itself, so only taps on this one card view are
				// serialized.
				synchronized (this) {
					
					Constant.gameMethod.dismissPopupWindow();
					Constant.bgMusic = MediaPlayer.create(GameMethod.this.context,
							R.raw.slide_click);
					Constant.bgMusic.start();
					
					PaymentRules paymentRules = new PaymentRules(
							GameMethod.this.activity);
					paymentRules.paymentTouchListener(position, (PlayerCardBean) pcb.clone());
					
					// The click sound is stopped once the payment rules return.
					Constant.bgMusic.stop();
					
				}
		    }
		  });
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		ly.addView(iv, lp);
		
		return ly;
		
	}
    
	/**
	 * Check turn before start a game
	 * */
	public boolean checkGameTurn(){
		boolean isValid = false; 
		
		if(Constant.monopolyTableScreen.getChooseOption() != null
				&& Constant.monopolyTableScreen.getChooseOption().get(100) != null
				&& Constant.monopolyTableScreen.getChooseOption().get(103) != null){
			// Valid only when the turn belongs to this device's address and at least one action
			// from option 103 remains.
			if(((String[]) Constant.monopolyTableScreen.getChooseOption().get(100))[0]
					.equals(getLocalAddress())
					&& Integer.parseInt(((String[]) Constant.monopolyTableScreen.getChooseOption()
							.get(103))[1]) > 0){
				isValid = true;
			}
			log.info("isValid: " + isValid);
			log.info("MonopolyTableScreen.isSwitchPlayer: " + Constant.monopolyTableScreen.isSwitchPlayer());
			
			// With the switch flag cleared and a valid turn, the hand rules finish the turn on
			// their own.
			if(!Constant.monopolyTableScreen.isSwitchPlayer()
					&& isValid){
				//Apply condition to complete turn automatically
				HandRules handRules = new HandRules(activity);
				handRules.autoDealOutCard();
					
			}else if(!Constant.monopolyTableScreen.isSwitchPlayer()
					&& Integer.parseInt(getTurnAction(104)[1]) == 0){
				
				//Not this player's turn: show a wait message
				String[] turnInfo = (String[]) Constant.monopolyTableScreen.getChooseOption().get(100);
				// Reached when option 104 holds 0. The message names the turn's owner, or reads
				// "not your" when no player matches the address.
				if(turnInfo != null){
					log.info("b[0]: " + turnInfo[0]);
					String name = "not your";
					if(turnInfo[0] != null){
						Player player = PlayerService.findPlayer(turnInfo[0]);
						if(player != null){
							name = player.get_name();
						}
					}
					
					StringBuilder sb = new StringBuilder();
					
					sb.append("Please wait until your turn. It's ").append(name)
							.append(" turn now");
					String message = sb.toString();
					log.info(message);
					sb.delete(0, sb.length());
					
					Constant.monopolyTableScreen.setDialogTitle("Warning");
					Constant.monopolyTableScreen.setDialogMessage(message);
					
					onCreateDialog(activity, 2, null);
				}
			}else if(!Constant.monopolyTableScreen.isSwitchPlayer() 
					&& Integer.parseInt(getTurnAction(104)[1]) > 0){
				isValid = true;				
			}
		}else{
			log.info("Please wait until your turn!");
			
			isValid = false;
		}
		
		return isValid;
	}
	
	/**
	 * Switch player turn
	 * */
	Boolean switchPlayerTurn(boolean toast){
		
		log.info("switchPlayerTurn");
		String[] turnInfo = (String[]) Constant.monopolyTableScreen.getChooseOption().get(100);
		
		if(turnInfo != null){
			
			log.info("b[0]: " + turnInfo[0] + " Constant.getLocalAddress(context) " + getLocalAddress() );
			if(turnInfo[0].equals(getLocalAddress())
					&& Integer.parseInt(((String[]) Constant.monopolyTableScreen.getChooseOption()
							.get(103))[1]) > 0){
				Constant.monopolyTableScreen.setYourTurn(true);
			}else{
				Constant.monopolyTableScreen.setYourTurn(false);
			}
			log.info("isValid: " + Constant.monopolyTableScreen.isYourTurn());
			
			if(!Constant.monopolyTableScreen.isYourTurn()){
				String name = "not your";
				if(turnInfo[0] != null){
					Player player = PlayerService.findPlayer(turnInfo[0]);
					if(player != null){
						name = player.get_name();
					}
				}
				
				if(toast){
					StringBuilder sb = new StringBuilder();
					
					sb.append("It's ").append(name)
							.append(" turn now");
					String message = sb.toString();
					sb.delete(0, sb.length());
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					Constant.monopolyTableScreen.getTvWhoseTurn().setText(message);
				}else{
					StringBuilder sb = new StringBuilder();
					
					sb.append("Please wait until your turn. It's ").append(name)
							.append(" turn now");
					String message = sb.toString();
					log.info(message);
					sb.delete(0, sb.length());
					
					Constant.monopolyTableScreen.setDialogTitle("Warning");
					Constant.monopolyTableScreen.setDialogMessage(message);
					
					onCreateDialog(activity, 2, null);
				}
				
			}else{
				log.info("isValid: " + Constant.monopolyTableScreen.isYourTurn());
				
				if(toast){
					Constant.vibrator.vibrate(1000);
					Constant.turnMusic = MediaPlayer.create(context, R.raw.clinking_teaspoon);
					Constant.turnMusic.start();	
					
					// Cleared before checkGameTurn so that its automatic deal branch can run for
					// the new turn, then set again afterwards.
					Constant.monopolyTableScreen.setSwitchPlayer(false);
					log.info("toast is true when switch player turn");
				
					StringBuilder sb = new StringBuilder();
					
					sb.append("It's your turn now");
					String message = sb.toString();
					sb.delete(0, sb.length());
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					
					Constant.monopolyTableScreen.getTvWhoseTurn().setText(message);
					
					checkGameTurn();
					
					Constant.monopolyTableScreen.setSwitchPlayer(true);
				}
				
			}
			
			// The sign buttons of every active player are refreshed after each switch, whoever's
			// turn it is.
			List<Player> playerList = PlayerService.findAllActivePlayers();
			if(playerList != null && playerList.size() > 0){
				for (Player p : playerList) {
					setBtnSign(p.getIndexPosition(), true, null);
				}
			}
			
		}
		
		// Cleared on every call, even when no turn is recorded.
		SaveSharedPreference.setPrefInProgress(context, false);
		
		return Constant.monopolyTableScreen.isYourTurn();
	}
	
	/**
	 * Set up the turn actions for the player at the given position,
	 * moving on to the next active position when that one has no player
	 * */
	void setInitTurnAction(int nextPlayer, Boolean send){
		log.info("setInitTurnAction nextPlayer: " + nextPlayer);
	
			
			Constant.monopolyTableScreen.clearChooseOption();
			Player player = PlayerService.findActivePlayerByPointView(nextPlayer);
			if(player == null){
				log.info("setInitTurnAction player == null" );
				List<Player> players = PlayerService.findAllPlayers();
				if(players != null && players.size() > 0){
					nextPlayer++;
					// Point views run from 1 to the total number of players, so the search wraps
					// after the last one. With four players and position 4 inactive, the next try
					// is 1.
					if(nextPlayer > players.size()){
						nextPlayer = 1;
					}
					log.info("setInitTurnAction nextPlayer: " + nextPlayer );
					player = PlayerService.findActivePlayerByPointView(nextPlayer);
					while(player == null){
						log.info("setInitTurnAction player == null" );
						nextPlayer++;
						if(nextPlayer > players.size()){
							nextPlayer = 1;
						}
						log.info("setInitTurnAction nextPlayer: " + nextPlayer );
						player = PlayerService.findActivePlayerByPointView(nextPlayer);
						if(player == null){
							log.info("setInitTurnAction player == null" );
						}
					}
				}
			}
					
			if(player != null){
				log.info("nextPlayer: " + nextPlayer + " player.get_name() " + player.get_name() + " player.get_address() " + player.get_address());
				
				// Option 100 records whose turn it is. Option 103 holds the same address with the
				// action count starting at 3, and option 104 starts at 0 for that address.
				String[] array = {player.get_address(), String
						.valueOf(1) };
				Constant.monopolyTableScreen.addChooseOption(100, array);
				
				array = new String[] {player.get_address(), String.valueOf(3) };
				Constant.monopolyTableScreen.addChooseOption(103, array);
				
				StringBuilder sb = new StringBuilder();
				// Only the device whose turn it is shows the three actions; other devices show 0.
				if(array[0].equals(getLocalAddress())){
					sb.append("Action: ").append(array[1]);
					
					Constant.monopolyTableScreen.getTvPlayer1CountAction().setText(sb.toString());
				}else{
					sb.append("Action: ").append(0);
					
					Constant.monopolyTableScreen.getTvPlayer1CountAction().setText(sb.toString());
				}
				sb.delete(0, sb.length());
				
				array = new String[] {player.get_address(), String.valueOf(0) };
				Constant.monopolyTableScreen.addChooseOption(104, array);
				
				if(send){
					try {
						// Peers receive three single-key objects: the 100 marker, the address
						// whose turn it is, and the point view chosen after skipping inactive
						// positions.
						JSONArray jsonArray = new JSONArray();
						jsonArray.put(new JSONObject().put(String.valueOf(100),
				    			100));
						jsonArray.put(new JSONObject().put("sync_who",player.get_address()));
						jsonArray.put(new JSONObject().put("sync_turn",nextPlayer));
						
						Constant.gameMethod.sync(jsonArray, false, 0);
					} catch (JSONException ex) {
					    ex.printStackTrace();
					    log.error(ex.getMessage());
					}
				}
		}else{
			log.error("player == null" );
		}

	}
	
	/**
	 * Set turn action
	 * */
	public void setTurnAction(int action, String[] array, int addOrSubstract){
		
		if (array[1] != null) {
			log.info("action: " + Integer.parseInt(array[1]));
			// A negative amount subtracts, so "3" with -1 becomes "2". The caller's array is
			// changed in place before it is stored.
			int countAction = Integer.parseInt(array[1]) + addOrSubstract;
			log.info("countAction: " + countAction);
			array[1] = String.valueOf(countAction);
		}

		log.info("array[0]: " + array[0]);
		log.info("array[1]: " + array[1]);
		
		switch (action) {
		case 103:
			// The count is stored only when the option already exists; otherwise the caller's
			// array changes but the table does not.
			if (Constant.monopolyTableScreen.getChooseOption().get(103) != null) {
				Constant.monopolyTableScreen.removeChooseOption(103);
				Constant.monopolyTableScreen.addChooseOption(103, array);
				
				StringBuilder sb = new StringBuilder();
				sb.append("Action: ").append(array[1]);
				Constant.monopolyTableScreen.getTvPlayer1CountAction().setText(sb.toString());
				sb.delete(0, sb.length());
			}
			break;
		case 104:
			if (Constant.monopolyTableScreen.getChooseOption().get(104) != null) {
				Constant.monopolyTableScreen.removeChooseOption(104);
				Constant.monopolyTableScreen.addChooseOption(104, array);
			}
			break;
		}
		
	}
	/**
	 * Get turn action
	 * */
	public String[] getTurnAction(int action){
		String[] result = null;
		switch (action) {
		case 103:
			if (Constant.monopolyTableScreen.getChooseOption().get(103) != null) {
				result = (String[]) Constant.monopolyTableScreen.getChooseOption().get(103);
				
			}
			break;
		case 104:
			if (Constant.monopolyTableScreen.getChooseOption().get(104) != null) {
				result = (String[]) Constant.monopolyTableScreen.getChooseOption().get(104);
				
			}
			break;
		}
		return result;
	}
	
	
	/**
	 * Check turn before ending and switch turn for a next player
	 * */
	public int checkEndAction() {
		
		int isEnd = 0;
		boolean isValid = false;
		
		if (Constant.monopolyTableScreen.getChooseOption().get(100) != null) {
			isValid = ((String[]) Constant.monopolyTableScreen.getChooseOption().get(100))[0]
					.equals(getLocalAddress());
		}
		log.info("isValid: " + isValid);
		if (isValid && Constant.monopolyTableScreen.getChooseOption()
				.get(103) != null
				&& Integer.parseInt(((String[]) Constant.monopolyTableScreen.getChooseOption()
						.get(103))[1]) > 0) {
			log.info("ACTION_PLAY_CARD: "
					+ Integer.parseInt(((String[]) Constant.monopolyTableScreen.getChooseOption()
							.get(103))[1]));
			
			//Refill the hand from the deck when no card is left in hand
			HandRules handRules = new HandRules(
					activity);
			if (handRules
					.totalCardInHand(1) == 0) {
				List<PlayerCardBean> list = new ArrayList<PlayerCardBean>();
				int deck = Constant.monopolyTableScreen
						.getTopDeck1();
				// Draws up to five cards from deck 1, using the numbers just below the top
				// counter. With a top of 7 the numbers are 6, 5, 4, 3 and 2. With a top of 3 only
				// 2, 1 and 0 are added, so the list can hold fewer than five cards.
				for (int i = 0; i < 5; i++) {
					deck--;
					if (deck > -1) {
						list.add((PlayerCardBean) PlayerCardService.findPlayerCardByNumberAndType(deck,
						1).clone());
					}
					
				}
				
				startTimer(list,true);
			}
		} else if (isValid && Constant.monopolyTableScreen
				.getChooseOption().get(106) != null
				&& ((int[]) Constant.monopolyTableScreen.getChooseOption()
						.get(106)).length > 0) {

			isEnd = 4;
		
		}else if (isValid && Constant.monopolyTableScreen.getChooseOption()
				.get(103) != null
				&& Integer.parseInt(((String[]) Constant.monopolyTableScreen.getChooseOption()
						.get(103))[1]) <= 0) {
			// Own turn with no actions left
			log.info("ACTION_PLAY_CARD: "
					+ Integer.parseInt(((String[]) Constant.monopolyTableScreen.getChooseOption()
							.get(103))[1]));
			isEnd = 1;
		} else if (!isValid) {
			
			isEnd = 2;
		}
		
		return isEnd;
	}
	
	
}
