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
import android.app.Dialog;
import android.widget.PopupWindow;
import com.prilato.cardsdeal.util.rules.DeckRules;
import com.prilato.cardsdeal.util.rules.PropertyRules;
import com.prilato.cardsdeal.util.timer.MyTimerTask;
import com.prilato.cardsdeal.util.timer.PendingSequenceTaskTimer;
import java.util.Timer;
import java.util.TimerTask;
import android.util.SparseArray;
import com.prilato.cardsdeal.util.bean.RentLinkBean;
import com.prilato.cardsdeal.util.rules.DealBreakerRules;
import com.prilato.cardsdeal.util.rules.ForcedDealRules;
import com.prilato.cardsdeal.util.rules.JustSayNoRules;
import com.prilato.cardsdeal.util.rules.SlyDealRules;
import com.prilato.cardsdeal.util.service.RentColorService;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import com.prilato.cardsdeal.util.adapter.PopupMoneyAdapter;
import com.prilato.cardsdeal.util.adapter.PopupPaymentConfirmation;
import com.prilato.cardsdeal.util.rules.BankRules;
import com.prilato.cardsdeal.util.adapter.PlayerAdapter;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import android.content.Intent;
import android.os.Looper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.prilato.cardsdeal.util.listener.InternetRoomUpdateListener;
import java.io.StringReader;
import java.lang.reflect.Type;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.prilato.cardsdeal.util.bean.PendingSequenceBean;
import com.prilato.cardsdeal.util.bean.PendingSequenceCodeBean;
import com.prilato.cardsdeal.util.bean.SequenceBean;
import com.prilato.cardsdeal.util.bean.SequenceCodeBean;
import com.prilato.cardsdeal.util.service.PendingSequenceCodeService;
import com.prilato.cardsdeal.util.service.PendingSequenceService;
import com.prilato.cardsdeal.util.service.SequenceCodeService;
import com.prilato.cardsdeal.util.service.SequenceService;
import android.view.inputmethod.InputMethodManager;
import com.prilato.cardsdeal.util.listener.ToolTipBtnOnClickListener;

public class GameMethod {

	private static Logger log = LoggerFactory.getLogger(GameMethod.class);
	/**
	 * The application context rather than the activity is kept here for sounds, toasts, resources
	 * and shared preferences. Dialogs, inflaters and views take the activity instead.
	 */
	private Context context;
	private AppCompatActivity activity;
	private AdRequest adRequest;
	/**
	 * Must be set through setmInterstitialAd before resetAll(true) runs, because
	 * doShowInterstitial calls isLoaded on it directly.
	 */
	private InterstitialAd mInterstitialAd;
	/**
	 * The add and clear helpers near the end use this adapter without a null check, so it has to
	 * be set before SetPlayer, setChangePlayerName or displayClientScreen run. Only resetAll
	 * checks it for null first.
	 */
	private ArrayAdapter<String> mInternetPlayerListArrayAdapter;
	private ListView mInternetPlayerListView;
	/**
	 * Tutorial overlay and the three main-menu buttons below it. mainScreen hides the overlay when
	 * it is showing and restores full alpha on these three buttons.
	 */
	private ShowcaseView showcaseView;
	/**
	 * Needed by showHideToolBar, which mainScreen, resetMain and updateRoom call, so it must be
	 * set before any of them runs.
	 */
	private ActionBar actionBar;
	private CircleButton invite;
	private CircleButton play;
	private CircleButton discoverable;
	
	
	/**
	 * View ids of the clickable controls on the internet screens, handed out through
	 * getINTERNET_CLICKABLES.
	 */
	private int[] INTERNET_CLICKABLES = {
	        R.id.button_accept_popup_invitation, R.id.button_invite_players,
	        R.id.button_see_invitations, R.id.button_sign_in,
	        R.id.button_sign_out, 
	        R.id.button_iback, R.id.button_iback2
	    };

	    /**
	     * Screens that switchToScreen toggles. The requested one is made visible and the others
	     * hidden, with the extra rule that keeps screen_main visible under the wait and client
	     * screens.
	     */
	    private int[] INTERNET_SCREENS = {
	            R.id.screen_game, R.id.screen_main,R.id.screen_sign_in, R.id.screen_wait,
	            R.id.screen_client
	    };
	    
		/**
		 * Top-level layouts. mainScreen and updateRoom show exactly one of them and hide the rest,
		 * depending on the current play mode.
		 */
		private int[] MAIN_SCREENS = {
	            R.id.playVia_layout, R.id.bluetooth_layout, R.id.internet_layout, 
	            R.id.screen_how_to_play, R.id.screen_game
	    };
	    

	/**
	 * The activity is kept for views, dialogs and the rules classes, which are all built with it.
	 * Its application context is kept separately.
	 */
	public GameMethod(AppCompatActivity activity) {
		this.activity = activity;
		this.context = activity.getApplicationContext();

	}

	/**
	 * Process when one player win
	 * */
	public void processWhoWin(){
		// whoWin holds the winner as the value findActivePlayer looks up. Zero or less means there
		// is no winner yet, and the method then does nothing.
		if (Constant.monopolyTableScreen.getWhoWin() > 0) {
			log.info("whoWin " + Constant.monopolyTableScreen.getWhoWin());
			// The idle reminder is cancelled and the playing state is left before any dialog
			// appears, so no idle task fires over the win dialog.
			Constant.gameMethod.cancelTimer();
			Constant.mPlaying = false;

			// Guards against a second win dialog. While one is on screen, further calls stop here.
			if (Constant.alertWin == null
					|| (Constant.alertWin != null && !Constant.alertWin
							.isShowing())) {
				// A new MediaPlayer is created for the fanfare and stored in the shared bgMusic
				// slot.
				Constant.bgMusic = MediaPlayer.create(context,
						R.raw.ta_da);
				Constant.bgMusic.start();
				
				Constant.gameMethod.cancelTimer();

				// Vibration and any alert sound from the previous phase are stopped so that only
				// the fanfare plays.
				if (Constant.vibrator != null) {
					Constant.vibrator.cancel();
				}
				if (Constant.alertMusic != null && Constant.alertMusic.isPlaying()) {
					Constant.alertMusic.stop();
				}
				
				String name = "?";
				int pointView = 0;	
				// The winner is looked up twice: first by the whoWin value, then again by that
				// player's point view, and the name comes from the second lookup. If the first
				// lookup fails no dialog is shown at all. If only the second fails, the dialog
				// still appears and names the winner as '?'.
				Player p = PlayerService.findActivePlayer(Constant.monopolyTableScreen
						.getWhoWin());

				if (p != null) {
					pointView = p.getPlayerPointView();
					
					
					Player player = PlayerService.findActivePlayerByPointView(pointView);
					if (player != null) {
						
						name = player.get_name();
						log.info("*** whoWin ***" + name);
						
						// Win statistics and Play Games updates run only while the Games client is
						// connected.
						if (Constant.mGoogleApiClient != null
					    			&& Constant.mGoogleApiClient.isConnected()) {
					    		String playerId = Games.Players.getCurrentPlayerId(Constant.mGoogleApiClient);
					    		PlayerInfoBean playerInfo = PlayerInfoService.findPlayer(playerId);

					    		// Only the device whose local address matches the winner records a
					    		// new win. Every other connected device takes the else branch and
					    		// resubmits its own score.
					    		if (player.get_address().equals(getLocalAddress())){
					    			if (playerInfo != null) {											
										// The win count is raised by one and a clone is written
										// back through PlayerInfoService before the tiers below
										// are checked.
										playerInfo.setNumberOfWin(playerInfo.getNumberOfWin() + 1);
										PlayerInfoService.updatePlayer((PlayerInfoBean) playerInfo.clone());
										
										// Achievement tiers by total wins: 3 to 5 unlocks
										// achievement 1, 6 to 10 achievement 2, 11 to 15
										// achievement 3, 16 to 20 achievement 4, and more than 20
										// achievement 5. One or two wins unlock nothing. For
										// example, a seventh win unlocks achievement 2, and the
										// same tier is unlocked again on each win up to the tenth.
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
					    				// A losing local player submits (wins − 1) × 10, or 0 when
					    				// no wins are stored. For 4 stored wins that is 30.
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
					
					// The dialog is built first and its buttons relabeled afterwards, which relies
					// on showDialog having filled yesButton and noButton.
					CustomAlertDialog alert = new CustomAlertDialog();
					Constant.alertWin = alert.showDialog(activity,
							"Congratulations", name
							+ " is a winner!!!",Constant.DIALOG_WIN,null	);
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
		// The matrix starts as identity and only gets the rotation added below.
		Matrix matrix = new Matrix();
		
		Bitmap myImg = null;
		
		// The card's file name depends on imageType, so each size can come from a different
		// drawable.
		int resource = Constant.getResourceId(context, CardFileNameService.findCardFileName(cardKey,imageType));
		// Each size asks the sampled decoder for a different target: zoom 189 × 273, medium 86 ×
		// 124, small 52 × 75. Any other imageType leaves myImg null, and the view is returned with
		// its previous image.
		switch (imageType) {
		case Constant.IMAGE_TYPE_ZOOM:
			myImg = Constant.decodeSampledBitmapFromResource(context.getResources(), resource,
					189, 273);
			break;
		case Constant.IMAGE_TYPE_MEDIUM:
			myImg = Constant.decodeSampledBitmapFromResource(context.getResources(), resource,
					86, 124);
			break;
		case Constant.IMAGE_TYPE_SMALL:
			myImg = Constant.decodeSampledBitmapFromResource(context.getResources(), resource,
					52, 75);
			break;

		}
		
		// Callers in this class pass 0 or 180. createBitmap with the matrix produces the rotated
		// bitmap, with filtering on, and that bitmap replaces the view's image.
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
		// A null child is ignored. A ViewGroup goes to the private overload, which walks its
		// children, and any other view gets its own ZoomViewListener carrying the three positions.
		// ViewGroups themselves never get a listener, only their leaf views.
		if (child != null) {
			if(child instanceof ViewGroup){
				// The cast makes Java pick the private ViewGroup overload instead of recursing
				// into this method.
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
	     
	        // Nested layouts recurse, so every leaf at any depth is reached. Leaves go back to the
	        // public overload, which attaches the listener.
	        if(child instanceof ViewGroup){
	        	//nested layout
	        	applyListener((ViewGroup)child, getClickPosition, propPosition, position);
	        }else{
	        	applyListener(child, getClickPosition, propPosition, position);
	        } 
	      }
	    }
	
	/**
	 * Package-level entry that always takes the ViewGroup path.
	 */
	void applyViewListener(ViewGroup parent, int getClickPosition, final int propPosition, final int position){
		
		applyListener(parent, getClickPosition, propPosition, position);
	}
	
    /**
	 * Get card image by type and position
	 * */
	public LinearLayout getImageView(final PlayerCardBean pcb, LinearLayout ly, final int position){
		// Builds one zoom-size card image inside ly, adds its tap handler, and returns ly with the
		// image appended at the end.
		log.info("getImageView " + pcb.getCardKey() + " position " + position);
		
		// Only property wildcards with a card key below 105 can be turned. When the chosen colour
		// key differs from the card type's default key, the image is shown upside down at 180
		// degrees; otherwise it stays upright.
		int degree = 0;
		if (pcb.getCardKey() < 105 
				&& pcb.getCardType() == Constant.CARD_TYPE_PROPERTY_WILDCARD) {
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
				// Without a card record the wildcard is drawn upright.
				log.info("Card bean is null ");	
			}
		}
		
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Always the zoom size here. A decoded bitmap is required, because its width and height
		// are read from it directly below.
		int resource = Constant.getResourceId(context, CardFileNameService.findCardFileName(pcb.getCardKey(),Constant.IMAGE_TYPE_ZOOM));
		Bitmap myImg = Constant.decodeSampledBitmapFromResource(context.getResources(), resource,
				189, 273);
		
		Matrix matrix = new Matrix();
		
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(myImg, 0, 0, myImg.getWidth(), myImg.getHeight(), matrix, true);
		iv.setImageBitmap(rotated);
		// The tag carries the card's index number in its pile.
		iv.setTag(pcb.getNumber());
		
		// A single tap closes any open popup window, plays a click, and passes the tapped position
		// and a clone of the card to PaymentRules.paymentTouchListener.
		iv.setOnTouchListener(new OnSwipeTouchListener(context) {
		    @Override
            public void onSingleTap() {
				// Inside the listener this refers to the anonymous listener, so the lock only
				// orders taps on this one image view.
				synchronized (this) {
					
					Constant.gameMethod.dismissPopupWindow();
					// The player left by the previous tap is released before it is replaced.
					if (Constant.bgMusic != null) Constant.bgMusic.release();
					Constant.bgMusic = MediaPlayer.create(GameMethod.this.context,
							R.raw.slide_click);
					Constant.bgMusic.start();
					
					PaymentRules paymentRules = new PaymentRules(
							GameMethod.this.activity);
					paymentRules.paymentTouchListener(position, (PlayerCardBean) pcb.clone());
					
					// The click sound is stopped once the payment handling has returned.
					Constant.bgMusic.stop();
					
				}
		    }
		  });
		
		// Wrap-content, centred layout params.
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
		// Returns true when the local player may act now. The chooseOption entries read here are
		// set by setInitTurnAction: ACTION_TURN holds [address, "1"], ACTION_PLAY_CARD holds
		// [address, plays left] and ACTION_DISCARD_PILE holds [address, discard count].
		boolean isValid = false; 
		
		// Without both a turn entry and a play-card entry the answer is always false.
		if(Constant.monopolyTableScreen.getChooseOption() != null
				&& Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_TURN) != null
				&& Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_PLAY_CARD) != null){
			// Valid when the turn belongs to the local address and at least one play is left.
			if(((String[]) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_TURN))[0]
					.equals(getLocalAddress())
					&& Integer.parseInt(((String[]) Constant.monopolyTableScreen.getChooseOption()
							.get(Constant.ACTION_PLAY_CARD))[1]) > 0){
				isValid = true;
			}
			log.info("isValid: " + isValid);
			log.info("MonopolyTableScreen.isSwitchPlayer: " + Constant.monopolyTableScreen.isSwitchPlayer());
			
			// The follow-up only runs while isSwitchPlayer is false. On the local turn
			// HandRules.autoDealOutCard runs. Otherwise a discard count of 0 shows the wait
			// dialog, and a count above 0 makes the result true. Both discard branches need an
			// ACTION_DISCARD_PILE entry, because element 1 of it is parsed. When isSwitchPlayer is
			// true, only the first check counts.
			if(!Constant.monopolyTableScreen.isSwitchPlayer()
					&& isValid){
				//Apply condition to complete turn automatically
				HandRules handRules = new HandRules(activity);
				handRules.autoDealOutCard();
					
			}else if(!Constant.monopolyTableScreen.isSwitchPlayer()
					&& Integer.parseInt(getTurnAction(Constant.ACTION_DISCARD_PILE)[1]) == 0){
				
				//Not this player's turn: show a wait message
				String[] turnInfo = (String[]) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_TURN);
				if(turnInfo != null){
					log.info("b[0]: " + turnInfo[0]);
					// Fallback text used when the turn address has no stored player, giving "It's
					// not your turn now".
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
					// The builder is emptied after use, here and in the other methods that build
					// messages.
					sb.delete(0, sb.length());
					
					// DIALOG_ALERT reads its title and message from the table screen, so both are
					// set just before the dialog is created.
					Constant.monopolyTableScreen.setDialogTitle("Warning");
					Constant.monopolyTableScreen.setDialogMessage(message);
					
					onCreateDialog(activity, Constant.DIALOG_ALERT, null);
				}
			}else if(!Constant.monopolyTableScreen.isSwitchPlayer() 
					&& Integer.parseInt(getTurnAction(Constant.ACTION_DISCARD_PILE)[1]) > 0){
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
		
		// Recomputes yourTurn from the turn entries, tells the user whose turn it is, and returns
		// yourTurn. With toast true a toast plus the whose-turn label is used; without it a
		// warning dialog is shown instead.
		log.info("switchPlayerTurn");
		// Assumes chooseOption exists. With no ACTION_TURN entry only the in-progress flag is
		// cleared and the previous yourTurn value is returned.
		String[] turnInfo = (String[]) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_TURN);
		
		if(turnInfo != null){
			
			log.info("b[0]: " + turnInfo[0] + " Constant.getLocalAddress(context) " + getLocalAddress() );
			// Same rule as checkGameTurn: the local address holds the turn and more than zero
			// plays remain. ACTION_PLAY_CARD must be present for this parse.
			if(turnInfo[0].equals(getLocalAddress())
					&& Integer.parseInt(((String[]) Constant.monopolyTableScreen.getChooseOption()
							.get(Constant.ACTION_PLAY_CARD))[1]) > 0){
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
					
					onCreateDialog(activity, Constant.DIALOG_ALERT, null);
				}
				
			}else{
				log.info("isValid: " + Constant.monopolyTableScreen.isYourTurn());
				
				if(toast){
					// Own-turn alert: one second of vibration and a sound.
					Constant.vibrator.vibrate(1000);
					Constant.turnMusic = MediaPlayer.create(context, R.raw.clinking_teaspoon);
					Constant.turnMusic.start();	
					
					// isSwitchPlayer is cleared before checkGameTurn so that its auto-deal branch
					// can run for the new turn. It is set again afterwards so that later calls of
					// checkGameTurn skip that branch.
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
			
			// Every active player's sign is set back to green with no message whenever the turn is
			// switched.
			List<Player> playerList = PlayerService.findAllActivePlayers();
			if(playerList != null && playerList.size() > 0){
				for (Player p : playerList) {
					setBtnSign(p.getIndexPosition(), true, null);
				}
			}
			
		}
		
		// The in-progress preference is cleared whichever branch ran.
		SaveSharedPreference.setPrefInProgress(context, false);
		
		return Constant.monopolyTableScreen.isYourTurn();
	}
	
	/**
	 * Set up the turn actions for the player at the given position,
	 * moving on to the next active position when that one has no player
	 * */
	void setInitTurnAction(int nextPlayer, Boolean send){
		// Rebuilds the turn for point view nextPlayer, or for the next active point view after it,
		// and broadcasts the switch when send is true.
		log.info("setInitTurnAction nextPlayer: " + nextPlayer);
	
			
			// All pending options are dropped first, so nothing from the previous turn survives.
			Constant.monopolyTableScreen.clearChooseOption();
			// When no active player sits at that point view, the view is advanced, wrapping past
			// the number of stored players (active or not) back to 1, until an active player is
			// found. For example, with four players and view 4 inactive, view 1 is tried next.
			Player player = PlayerService.findActivePlayerByPointView(nextPlayer);
			if(player == null){
				log.info("setInitTurnAction player == null" );
				List<Player> players = PlayerService.findAllPlayers();
				if(players != null && players.size() > 0){
					nextPlayer++;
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
				
				// ACTION_TURN is stored as [address, "1"].
				String[] array = {player.get_address(), String
						.valueOf(1) };
				Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_TURN, array);
				
				// Each turn starts with three plays. The array variable is reused for the next
				// entries once the previous one has been stored.
				array = new String[] {player.get_address(), String.valueOf(3) };
				Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_PLAY_CARD, array);
				
				StringBuilder sb = new StringBuilder();
				// The local action counter shows 3 only when the new turn is the local player's;
				// otherwise it shows 0.
				if(array[0].equals(getLocalAddress())){
					sb.append("Action: ").append(array[1]);
					
					Constant.monopolyTableScreen.getTvPlayer1CountAction().setText(sb.toString());
				}else{
					sb.append("Action: ").append(0);
					
					Constant.monopolyTableScreen.getTvPlayer1CountAction().setText(sb.toString());
				}
				sb.delete(0, sb.length());
				
				// The discard count starts at 0.
				array = new String[] {player.get_address(), String.valueOf(0) };
				Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_DISCARD_PILE, array);
				
				// When send is true the switch is broadcast as [{ASYNC_SWITCH_PLAYER}, {sync_who:
				// address}, {sync_turn: view}]. The first object's key is what
				// handleMessageBroadcast dispatches on. Receivers call processSwitchTurn, which
				// calls this method with send false, so the message is not sent again.
				if(send){
					try {
						JSONArray jsonArray = new JSONArray();
						jsonArray.put(new JSONObject().put(String.valueOf(Constant.ASYNC_SWITCH_PLAYER),
				    			Constant.ASYNC_SWITCH_PLAYER));
						jsonArray.put(new JSONObject().put("sync_who",player.get_address()));
						jsonArray.put(new JSONObject().put("sync_turn",nextPlayer));
						
						// A new ordered sequence is created, not a response.
						Constant.gameMethod.sync(jsonArray, false, 0);
					} catch (JSONException ex) {
					    ex.printStackTrace();
					    log.error(ex.getMessage());
					}
				}
		}else{
			// Reached only when no player list was found at all.
			log.error("player == null" );
		}

	}
	
	/**
	 * Set turn action
	 * */
	public void setTurnAction(int action, String[] array, int addOrSubstract){
		
		// array[1] is replaced in place by the count plus addOrSubstract, so "3" with -1 becomes
		// "2". Arrays from getTurnAction are the stored ones, so this already changes the stored
		// entry before the remove and add below.
		if (array[1] != null) {
			log.info("action: " + Integer.parseInt(array[1]));
			int countAction = Integer.parseInt(array[1]) + addOrSubstract;
			log.info("countAction: " + countAction);
			array[1] = String.valueOf(countAction);
		}

		log.info("array[0]: " + array[0]);
		log.info("array[1]: " + array[1]);
		
		// The entry is replaced only when it already exists; an absent entry is not created.
		switch (action) {
		case Constant.ACTION_PLAY_CARD:
			if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_PLAY_CARD) != null) {
				Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_PLAY_CARD);
				Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_PLAY_CARD, array);
				
				StringBuilder sb = new StringBuilder();
				// The local counter label shows the new count whoever holds the turn.
				sb.append("Action: ").append(array[1]);
				Constant.monopolyTableScreen.getTvPlayer1CountAction().setText(sb.toString());
				sb.delete(0, sb.length());
			}
			break;
		case Constant.ACTION_DISCARD_PILE:
			if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DISCARD_PILE) != null) {
				Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_DISCARD_PILE);
				Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_DISCARD_PILE, array);
			}
			break;
		}
		
	}
	/**
	 * Get turn action
	 * */
	public String[] getTurnAction(int action){
		// Returns the stored array itself, not a copy, for ACTION_PLAY_CARD or
		// ACTION_DISCARD_PILE. Returns null for any other action or a missing entry.
		String[] result = null;
		switch (action) {
		case Constant.ACTION_PLAY_CARD:
			if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_PLAY_CARD) != null) {
				result = (String[]) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_PLAY_CARD);
				
			}
			break;
		case Constant.ACTION_DISCARD_PILE:
			if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DISCARD_PILE) != null) {
				result = (String[]) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DISCARD_PILE);
				
			}
			break;
		}
		return result;
	}
	
	
	/**
	 * Check turn before ending and switch turn for a next player
	 * */
	public int checkEndAction() {
		
		// End codes: 0 while the local player still has plays, 4 when the local player waits for
		// payments, 1 when the local player has no plays left, and 2 when it is not the local
		// turn. The plays check comes first, so a pending payment still returns 0 while plays
		// remain.
		int endCode = 0;
		boolean isValid = false;
		
		if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_TURN) != null) {
			isValid = ((String[]) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_TURN))[0]
					.equals(getLocalAddress());
		}
		log.info("isValid: " + isValid);
		if (isValid && Constant.monopolyTableScreen.getChooseOption()
				.get(Constant.ACTION_PLAY_CARD) != null
				&& Integer.parseInt(((String[]) Constant.monopolyTableScreen.getChooseOption()
						.get(Constant.ACTION_PLAY_CARD))[1]) > 0) {
			log.info("ACTION_PLAY_CARD: "
					+ Integer.parseInt(((String[]) Constant.monopolyTableScreen.getChooseOption()
							.get(Constant.ACTION_PLAY_CARD))[1]));
			
			//Refill the hand from the deck when no card is left in hand
			HandRules handRules = new HandRules(
					activity);
			// With plays left and an empty hand at position 1, up to five cards are taken from the
			// top of deck 1, counting down from getTopDeck1 before each read. With a top of 7 the
			// indexes are 6, 5, 4, 3 and 2; with a top of 3 only 2, 1 and 0 are taken. Each lookup
			// must find a card.
			if (handRules
					.totalCardInHand(1) == 0) {
				List<PlayerCardBean> list = new ArrayList<PlayerCardBean>();
				int deck = Constant.monopolyTableScreen
						.getTopDeck1();
				for (int i = 0; i < 5; i++) {
					deck--;
					if (deck > -1) {
						list.add((PlayerCardBean) PlayerCardService.findPlayerCardByNumberAndType(deck,
						Constant.PLAYER_CARD_TYPE_DECK1).clone());
					}
					
				}
				
				// The cards are dealt through the timer and sent to the other players.
				startTimer(list,true);
			}
		} else if (isValid && Constant.monopolyTableScreen
				.getChooseOption().get(Constant.ACTION_WAITING_PAYMENT) != null
				&& ((int[]) Constant.monopolyTableScreen.getChooseOption()
						.get(Constant.ACTION_WAITING_PAYMENT)).length > 0) {

			endCode = 4;
		
		}else if (isValid && Constant.monopolyTableScreen.getChooseOption()
				.get(Constant.ACTION_PLAY_CARD) != null
				&& Integer.parseInt(((String[]) Constant.monopolyTableScreen.getChooseOption()
						.get(Constant.ACTION_PLAY_CARD))[1]) <= 0) {
			// Own turn with no actions left
			log.info("ACTION_PLAY_CARD: "
					+ Integer.parseInt(((String[]) Constant.monopolyTableScreen.getChooseOption()
							.get(Constant.ACTION_PLAY_CARD))[1]));
			endCode = 1;
		} else if (!isValid) {
			
			endCode = 2;
		}
		
		return endCode;
	}
	
	







    
    /**
     * Besides returning the code, an allowed end also closes the turn locally.
     */
    public int endAction(){
        // return : 1 = end allowed, 2 = end not allowed, 4 = property still to confirm, 5 = pending deal action
        int endCode = 1;
        boolean isValid = false;
        if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_TURN) != null){
            isValid = ((String[]) Constant.monopolyTableScreen.getChooseOption().get(
                    Constant.ACTION_TURN))[0].equals(getLocalAddress());
        }

        log.info("isValid: " + isValid);

        // Pending payments block the end only on the local turn.
        if(isValid && Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WAITING_PAYMENT) != null
                && ((int []) Constant.monopolyTableScreen.getChooseOption().get(
                Constant.ACTION_WAITING_PAYMENT)).length > 0){
            endCode = 4;
        }
        else{
            // Any pending sly deal, forced deal or deal breaker card gives 5, whoever holds the
            // turn. Otherwise the end is refused with 2 unless the turn is local.
            if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_CARD) == null &&
                    Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_CARD) == null &&
                    Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_CARD) == null){
                if(!isValid){
                    endCode = 2;
                }
            }
            else{
                endCode = 5;
            }
        }

        // On an allowed end the switch flag is cleared, the plays left are set to "0" in the
        // stored array, the countdown is stopped and its label blanked, and a pending wildcard
        // option is dropped. ACTION_PLAY_CARD must exist here, because element 1 of the returned
        // array is read.
        if(endCode == 1){
            Constant.monopolyTableScreen.setSwitchPlayer(false);
            String [] array = getTurnAction(Constant.ACTION_PLAY_CARD);
            if (array[1] != null)
                array[1] = String.valueOf(0);

            if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_PLAY_CARD) != null) {
                Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_PLAY_CARD);
                Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_PLAY_CARD, array);
            }

            if(Constant.monopolyTableScreen.getCountDownTimer() != null) {
                Constant.monopolyTableScreen.getCountDownTimer().cancel();
                Constant.monopolyTableScreen.setCountDownTimer(null);
                Constant.monopolyTableScreen.getTvTimer().setText("");
            }

            if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WILDPROP) != null){
                Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_WILDPROP);
            }
        }

        return endCode;
    }

    /**
     * Only ACTION_ASK_PAYMENT is recognised; any other action returns 0.
     */
    public int checkAction(int action){
        // returns the action when it is still pending, otherwise 0
        int pendingAction = 0;

        switch(action){
            case Constant.ACTION_ASK_PAYMENT:
                if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_PAYMENT) != null){
                    pendingAction = Constant.ACTION_ASK_PAYMENT;
                }
                break;
            default:
                pendingAction = 0;
                break;
        }

        return pendingAction;
    }

    /**
     * An empty list does nothing. Otherwise a new Timer is stored on the table screen, and the
     * task is built before it is scheduled: the first run comes after 100 ms and then every 500 ms
     * until stoptimertask cancels the timer.
     */
    public void startTimer(List<PlayerCardBean> list, boolean isSend) {
        if (list.size() > 0) {
            Constant.monopolyTableScreen.setTimer(new Timer());
            initializeTimerTaskForDealOut(list, isSend);
            Constant.monopolyTableScreen.getTimer().schedule(Constant.monopolyTableScreen.getTimerTask(), 100, 500);
        }
    }

    /**
     * Cancelling the timer also stops further runs of its task.
     */
    private void stoptimertask() {
        //stop the timer, if it's not already null
        if (Constant.monopolyTableScreen.getTimer() != null) {
            Constant.monopolyTableScreen.getTimer().cancel();
            Constant.monopolyTableScreen.setTimer(null);
        }
    }

    private void initializeTimerTaskForDealOut(final List<PlayerCardBean> list, final boolean isSend) {
        // deals the cards out one by one on the UI thread and, once all are dealt, optionally sends their keys
        final int size = list.size();
        // size is read before the list is drained. It is the count at which the timer stops and
        // the keys are sent.
        if (size > 0) {
            // One MediaPlayer serves the whole deal and is restarted for each card.
            Constant.bgMusic = MediaPlayer.create(context, R.raw.slide_click);
            Constant.monopolyTableScreen.setTimerTask(new TimerTask() {
                // These fields live in the task instance, so they keep their values between timer
                // runs.
                private int count = 1;
                private int [] array = null;
                private List<int []> listArray = new ArrayList<>();

                @Override
                public void run() {
                    // The body runs through the table screen's handler, not on the timer thread.
                    Constant.monopolyTableScreen.getHandler().post(new Runnable() 
                    {
                        @Override
                        public void run() {
                            DeckRules deckRules = new DeckRules(activity);
                            // The loop runs until the list is empty, so a single posted run
                            // handles every card. Runs posted by later ticks, before the timer is
                            // cancelled, find the list empty and do nothing.
                            while(!list.isEmpty()) {
                                Constant.bgMusic.start();

                                // Each card becomes a pair [card key, index number], collected for
                                // the message sent at the end.
                                PlayerCardBean pcb = list.remove(0);
                                array = new int[2];
                                array[0] = pcb.getCardKey();
                                array[1] = pcb.getNumber();
                                listArray.add(array);

                                log.info("count: " + count);
                                log.info("topDeck: " + pcb.getNumber() + " card key: " + pcb.getCardKey());
                                // The deck top follows the card being dealt. With cards taken from
                                // 6 down to 2, the top ends at 2.
                                Constant.monopolyTableScreen.setTopDeck1(pcb.getNumber());

                                // Each dealt card goes to DeckRules.autoDealoutDeck1 as a clone.
                                deckRules.autoDealoutDeck1((PlayerCardBean) pcb.clone());
                                
                                log.info("c: " + count + " list.size(): " + list.size());

                                // The timer is stopped and the keys are sent only once count reaches
                                // the size captured when the task was built.
                                if (count == size) {
                                    Constant.bgMusic.stop();

                                    log.info("stoptimertask");
                                    stoptimertask();

                                    //send
                                    if (isSend) {
                                        AsyncTaskRunner asyncTaskRunner = new AsyncTaskRunner(activity);
                                        // Sends ASYNC_DEAL_DECK1_TO_HAND with the pairs as Gson
                                        // JSON, for example [[12,6],[40,5]].
                                        asyncTaskRunner.execute(String.valueOf(Constant.ASYNC_DEAL_DECK1_TO_HAND), Constant.monopolyTableScreen.getGson().toJson(listArray));
                                    }

                                    // Leaves the loop after the last card.
                                    break;
                                } else {
                                    count = count + 1;
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Arms a 30-second reminder for whatever the user must do now. On the local turn the first
     * pending option wins in this order: swiped property payment, multi rent, house or hotel,
     * multi wildcard, card payment, sly deal, forced deal, deal breaker, and the plain turn. Off
     * turn, an asked action card comes before an asked payment. The popup and dialog are handed to
     * the MyTimerTask.
     */
    public void checkIdle(PopupWindow popupWindow, Dialog alertDialog){
        if(Constant.monopolyTableScreen.getChooseOption() != null) {
            if (Constant.monopolyTableScreen.isYourTurn()) {
                int waitingAction;

                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SWIPE_PROP_PAYMENT) != null) {
                    waitingAction = Constant.ACTION_PROCESS_PAYMENT;
                }
                else if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_RENT_MULTI_PLAYER) != null ||
                        Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_RENT_MULTI_PROP) != null) {
                    waitingAction = Constant.ACTION_RENT_MULTI_AUTO;
                } else if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_HOUSE_OR_HOTEL) != null) {
                    waitingAction = Constant.ACTION_HOUSE_OR_HOTEL_AUTO;
                } else if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_MULTI_WILDCARD) != null) {
                    waitingAction = Constant.ACTION_MULTI_WILDCARD_AUTO;
                } else if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_CARD_PAYMENT) != null) {
                    waitingAction = Constant.ACTION_CARD_PAYMENT;
                } else if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_CARD) != null) {
                    waitingAction = Constant.ACTION_SLY_DEAL_AUTO;
                } else if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_CARD) != null) {
                    waitingAction = Constant.ACTION_FORCED_DEAL_AUTO;
                } else if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_CARD) != null) {
                    waitingAction = Constant.ACTION_DEAL_BREAKER_AUTO;
                } else if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_PLAY_CARD) != null) {
                    waitingAction = Constant.ACTION_TURN;
                } else {
                    // -1 marks that nothing is pending, so no reminder is scheduled and open
                    // popups and dialogs are closed.
                    waitingAction = -1;
                    // nothing is pending: close any open popup and dialog
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.setCancelable(true);
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                    Constant.gameMethod.dismissAlertDialog();
                }

                // The old reminder is always cancelled first, so at most one is scheduled.
                Constant.gameMethod.cancelTimer();

                //set a new TimerTask
                switch (waitingAction) {
                    case Constant.ACTION_TURN:
                        Constant.monopolyTableScreen.setCheckIdleTimerTask(
                                new MyTimerTask(activity, Constant.ACTION_TURN, "Warning", "It's your turn now! All players waiting for your action", false,
                                        popupWindow, alertDialog));
                        break;
                    case Constant.ACTION_PROCESS_PAYMENT:
                        Constant.monopolyTableScreen.setCheckIdleTimerTask(
                                new MyTimerTask(activity, Constant.ACTION_PROCESS_PAYMENT, "Warning", "Another user is waiting for you payment!", false,
                                        popupWindow, alertDialog));
                        break;
                    case Constant.ACTION_RENT_MULTI_AUTO:
                        Constant.monopolyTableScreen.setCheckIdleTimerTask(
                                new MyTimerTask(activity, Constant.ACTION_RENT_MULTI_AUTO, "Warning", "Waiting you action for multi rent!", false,
                                        popupWindow, alertDialog));
                        break;
                    case Constant.ACTION_HOUSE_OR_HOTEL_AUTO:
                        Constant.monopolyTableScreen.setCheckIdleTimerTask(
                                new MyTimerTask(activity, Constant.ACTION_HOUSE_OR_HOTEL_AUTO, "Warning", "Waiting you action to put house/hotel card!", false,
                                        popupWindow, alertDialog));
                        break;
                    case Constant.ACTION_MULTI_WILDCARD_AUTO:
                        Constant.monopolyTableScreen.setCheckIdleTimerTask(
                                new MyTimerTask(activity, Constant.ACTION_MULTI_WILDCARD_AUTO, "Warning", "Waiting you action to put multi wildcard!", false,
                                        popupWindow, alertDialog));
                        break;
                    case Constant.ACTION_CARD_PAYMENT:
                        Constant.monopolyTableScreen.setCheckIdleTimerTask(
                                new MyTimerTask(activity, Constant.ACTION_CARD_PAYMENT, "Warning", "Waiting you action for debt collection!", false,
                                        popupWindow, alertDialog));
                        break;

                    case Constant.ACTION_SLY_DEAL_AUTO:
                        Constant.monopolyTableScreen.setCheckIdleTimerTask(
                                new MyTimerTask(activity, Constant.ACTION_SLY_DEAL_AUTO, "Warning", "Waiting you action for sly deal!", false,
                                        popupWindow, alertDialog));
                        break;
                    case Constant.ACTION_FORCED_DEAL_AUTO:
                        Constant.monopolyTableScreen.setCheckIdleTimerTask(
                                new MyTimerTask(activity, Constant.ACTION_FORCED_DEAL_AUTO, "Warning", "Waiting you action for forced deal!", false,
                                        popupWindow, alertDialog));
                        break;
                    case Constant.ACTION_DEAL_BREAKER_AUTO:
                        Constant.monopolyTableScreen.setCheckIdleTimerTask(
                                new MyTimerTask(activity, Constant.ACTION_DEAL_BREAKER_AUTO, "Warning", "Waiting you action for deal breaker!", false,
                                        popupWindow, alertDialog));
                        break;
                }

                // Only a chosen action schedules the task built above.
                if (waitingAction != -1) {
                    startTimer();
                }
            } else {
                int waitingAction = -1;
                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_ACTION_CARD) != null) {
                    waitingAction = Constant.ACTION_ASK_ACTION_CARD;
                } else if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_PAYMENT) != null) {
                    waitingAction = Constant.ACTION_ASK_PAYMENT;
                }

                // The same cancel-then-rebuild order applies off turn.
                cancelTimer();

                //set a new TimerTask
                switch (waitingAction) {
                    case Constant.ACTION_ASK_PAYMENT:
                        Constant.monopolyTableScreen.setCheckIdleTimerTask(
                                new MyTimerTask(activity, Constant.ACTION_ASK_PAYMENT, "Warning", "Other user waiting your action for payment!", false,
                                        popupWindow, alertDialog));
                        break;
                    case Constant.ACTION_ASK_ACTION_CARD:
                        Constant.monopolyTableScreen.setCheckIdleTimerTask(
                                new MyTimerTask(activity, Constant.ACTION_ASK_ACTION_CARD, "Warning", "Waiting your action!", false,
                                        popupWindow, alertDialog));
                        break;
                }

                if (waitingAction != -1) {
                    startTimer();
                }
            }
        }
    }

    /**
     * Both the timer and the task are cancelled and cleared. A cancelled Timer cannot be reused,
     * which is why startTimer creates a new one each time.
     */
    public void cancelTimer(){
        if(Constant.monopolyTableScreen.getCheckIdleTimer() != null) {
            Constant.monopolyTableScreen.getCheckIdleTimer().cancel();
            Constant.monopolyTableScreen.setCheckIdleTimer(null);
        }
        if(Constant.monopolyTableScreen.getCheckIdleTimerTask() != null) {
            Constant.monopolyTableScreen.getCheckIdleTimerTask().cancel();
            Constant.monopolyTableScreen.setCheckIdleTimerTask(null);
        }
    }

    /**
     * A TimerTask can be scheduled only once, so checkIdle builds a new MyTimerTask before every
     * call. Without a task nothing is scheduled.
     */
    private void startTimer() {
        if(Constant.monopolyTableScreen.getCheckIdleTimerTask() != null ) {
            //set a new Timer
            Constant.monopolyTableScreen.setCheckIdleTimer(new Timer());

            //schedule the timer, the TimerTask runs once after 30s
            Constant.monopolyTableScreen.getCheckIdleTimer().schedule(Constant.monopolyTableScreen.getCheckIdleTimerTask(), 30000L);
        }
    }

    /**
     * The task is cancelled only inside this check, so it is expected to be set whenever the timer
     * is.
     */
    public void cancelPendingTimer(){
        if(Constant.monopolyTableScreen.getPendingTimer() != null) {
            Constant.monopolyTableScreen.getPendingTimer().cancel();
            Constant.monopolyTableScreen.setPendingTimer(null);
            Constant.monopolyTableScreen.getPendingTimerTask().cancel();
            Constant.monopolyTableScreen.setPendingTimerTask(null);
        }
    }

    /**
     * Cancelling first makes repeated calls restart the 5-second wait instead of stacking timers.
     */
    public void startPendingTimer(){
        cancelPendingTimer();

        //set a new TimerTask
        Constant.monopolyTableScreen.setPendingTimerTask(new PendingSequenceTaskTimer());

        //set a new Timer
        Constant.monopolyTableScreen.setPendingTimer(new Timer());

        //schedule the timer, the pending task runs once after 5s
        Constant.monopolyTableScreen.getPendingTimer().schedule(Constant.monopolyTableScreen.getPendingTimerTask(), 5000L);
    }

    /**
     * Moves a card record into a pile. Deck piles belong to position 0, and hand, bank and
     * property piles to playerPosition; any other type keeps its previous position. A clone is
     * written through PlayerCardService.
     */
    public void updatePlayerCardBean(int playerPosition, int playerType, int indexNo, PlayerCardBean pcb){
        pcb.setPlayerType(playerType);
        pcb.setNumber(indexNo);
        switch(playerType) {
            case Constant.PLAYER_CARD_TYPE_DECK1:
            case Constant.PLAYER_CARD_TYPE_DECK2:
                pcb.setPlayerPosition(0);
                break;
            case Constant.PLAYER_CARD_TYPE_HAND:
            case Constant.PLAYER_CARD_TYPE_BANK:
            case Constant.PLAYER_CARD_TYPE_PROPERTY:
                pcb.setPlayerPosition(playerPosition);
                break;
        }

        PlayerCardService.updatePlayerCard((PlayerCardBean) pcb.clone());
    }

    /**
     * Closes the gap left in a pile after pcb has left it. Plain piles get their index numbers
     * shifted; property piles get their sets renumbered or reduced.
     */
    @SuppressWarnings("unchecked")
    public void recyclePlayerCardIndexNo(int playerPosition, int playerType, PlayerCardBean pcb) {
        log.info("recyclePlayerCardIndexNo " + playerType);

        switch (playerType) {
            case Constant.PLAYER_CARD_TYPE_DECK1:
            case Constant.PLAYER_CARD_TYPE_DECK2:
            case Constant.PLAYER_CARD_TYPE_HAND:
            case Constant.PLAYER_CARD_TYPE_BANK:{
                log.info("recyclePlayerCardIndexNo NOT PLAYER_CARD_TYPE_PROPERTY");
                log.info("playerPosition " + playerPosition);
                // For deck, hand and bank, the pile of this position and type is reloaded, and
                // every card after pcb moves up one index.
                List<PlayerCardBean> list = PlayerCardService.findPlayerCard(playerPosition, playerType);
                if (list != null) {
                    updateListPlayerCard(list, pcb.getCardKey());

                    // Only the loaded list is emptied.
                    list.clear();
                }
                break;
            }
            case Constant.PLAYER_CARD_TYPE_PROPERTY:{
                log.info("recyclePlayerCardIndexNo PLAYER_CARD_TYPE_PROPERTY");
                log.info("playerPosition " + playerPosition);

                // Looks up pcb's key at this position. Null means the card is no longer there.
                PlayerCardBean set = PlayerCardService.findPlayerCardByKeyAndPlayerPosition(pcb.getCardKey(), playerPosition);
                if(set == null){
                    // renumber the property positions so they stay contiguous
                    List<PlayerCardBean> list = PlayerCardService.findProperties(playerPosition);
                    if(list != null){
                        // Property positions are renumbered to 0, 1, 2 … in list order: count
                        // rises each time the stored position changes, and a card whose position
                        // differs from count is rewritten. For positions [0, 0, 2, 2, 3] the
                        // result is [0, 0, 1, 1, 2]. This relies on the list being grouped by
                        // position.
                        int count = -1;
                        int propP = -1;
                        for(PlayerCardBean b : list){
                            log.info("Before update key " + b.getCardKey() + " PropertyPosition " + b.getPropertyPosition());
                            if(propP != b.getPropertyPosition()){
                                propP = b.getPropertyPosition();
                                count = count + 1;
                            }

                            if(propP != count) {
                                b.setPropertyPosition(count);

                                log.info("prepare update key " + b.getCardKey() + " PropertyPosition " + b.getPropertyPosition());

                                PlayerCardService.updatePlayerCard(b);
                            }
                        }
                    }
                }
                else{
                    // The card is still found. Its set is loaded, and updateListPlayerCard drops
                    // the card and shifts the cards after it.
                    int propPosition = set.getPropertyPosition();
                    List<PlayerCardBean> setList = PlayerCardService.findPropertyByPropertyPosition(playerPosition, propPosition);
                    log.info("propPosition " + propPosition);
                    if (setList != null) {
                        Player player = PlayerService.findPlayer(getLocalAddress());
                        List<PlayerCardBean> listResult = updateListPlayerCard(setList, pcb.getCardKey());

                        // setList still has its loaded size, so 1 means the card was alone in its
                        // set. The set is handed to PropertyRules.updateListPlayerPropSet, and the
                        // card's key is removed from the ACTION_MESS_PROP list, which is stored
                        // again only if something remains.
                        if (setList.size() == 1) {
                            PropertyRules propertyRules = new PropertyRules(activity);
                            propertyRules.updateListPlayerPropSet(playerPosition, propPosition);

                            List<PlayerCardBean> list = null;
                            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_MESS_PROP) != null) {
                                list = (List<PlayerCardBean>) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_MESS_PROP);
                            }

                            if (list != null) {
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).getCardKey() == pcb.getCardKey()) {
                                        list.remove(i);
                                    }
                                }
                            }

                            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_MESS_PROP) != null)
                                Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_MESS_PROP);

                            if (list != null && list.size() > 0) {
                                Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_MESS_PROP, list);
                            }
                        }
                        else if(setList.size() > 1 && listResult != null &&
                                player != null && player.getIndexPosition() == playerPosition){
                            // the remaining cards of the set are only wildcards, houses or hotels
                            boolean isValid = true;
                            List<PlayerCardBean> tampung = new ArrayList<>();
                            for(PlayerCardBean b : listResult){
                                log.info("key " + b.getCardKey() + " b.getCardType() " + b.getCardType() + " b.getCardTypeKey() " + b.getCardTypeKey());
                                if(b.getCardKey() != pcb.getCardKey() &&
                                        ((b.getCardType() == Constant.CARD_TYPE_PROPERTY_WILDCARD &&
                                                b.getCardTypeKey() == 8) ||
                                                (b.getCardType() == Constant.CARD_TYPE_ACTION &&
                                                        b.getCardTypeKey() == 6) ||
                                                (b.getCardType() == Constant.CARD_TYPE_ACTION &&
                                                        b.getCardTypeKey() == 9))) {
                                    tampung.add((PlayerCardBean) b.clone());
                                }
                                else{
                                    isValid = false;
                                    tampung.clear();
                                }
                            }

                            if(isValid){
                                log.info("tampung.size " + tampung.size());
                                for(PlayerCardBean b : tampung) {
                                    // Selected key 0 clears the colour chosen for the card.
                                    b.setCardSelectedKey(0);
                                    log.info("key " + b.getCardKey() + " SelectedKey " + b.getCardSelectedKey() + " PropertyPosition " + b.getPropertyPosition());

                                    PlayerCardService.updatePlayerCard((PlayerCardBean) b.clone());

                                    PlayerCardBean bean = PlayerCardService.findPlayerCardByKey(b.getCardKey());
                                    log.info("after update key " + bean.getCardKey() + " SelectedKey " + bean.getCardSelectedKey() + " PropertyPosition " + bean.getPropertyPosition() + " PlayerType " + bean.getPlayerType());

                                    // The list is taken out, extended with this card and stored
                                    // again. A missing entry starts a new list.
                                    List<PlayerCardBean> list = null;
                                    if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_MESS_PROP) != null) {
                                        Object o = Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_MESS_PROP);
                                        if (o instanceof List) {
                                            list = (List<PlayerCardBean>) o;
                                        }

                                        Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_MESS_PROP);
                                    }

                                    if (list == null)
                                        list = new ArrayList<>();

                                    list.add((PlayerCardBean) b.clone());

                                    log.info("list.size " + list.size());

                                    Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_MESS_PROP, list);
                                    if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_MESS_PROP) != null) {
                                        list = (List<PlayerCardBean>) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_MESS_PROP);
                                        log.info("aa list.size " + list.size());
                                    }
                                }
                            }
                        }

                        setList.clear();
                        // Clears the looked-up bean.
                        set.clear();
                    }
                }
            }
        }
    }

    /**
     * Walks the list by index and keeps every card whose key is neither 0 nor cardKey. Once a
     * skipped card has been passed, each following kept card gets index i − 1 and is saved. For
     * numbers 0 to 4 with the removed card at index 2, cards 3 and 4 become 2 and 3. Returns
     * clones of the kept cards, or null for a null list.
     */
    private List<PlayerCardBean> updateListPlayerCard(List<PlayerCardBean> list, int cardKey){
        List<PlayerCardBean> listResult = null;

        if(list != null) {
            listResult = new ArrayList<>();
            boolean shift = false;
            for (int i = 0; i < list.size(); i++) {
                log.info("list.get(i).getCardKey() " + list.get(i).getCardKey() + " cardKey " + cardKey);

                if (list.get(i).getCardKey() != 0 && list.get(i).getCardKey() != cardKey) {
                    PlayerCardBean pcb = (PlayerCardBean) list.get(i).clone();

                    // cards after the removed one move up by one index
                    if (shift) {
                        pcb.setNumber(i - 1);

                        log.info(" recycle key " + pcb.getCardKey() + " recycle index " + pcb.getNumber());

                        PlayerCardService.updatePlayerCard((PlayerCardBean) pcb.clone());
                    }


                    listResult.add((PlayerCardBean) pcb.clone());
                } else {
                    shift = true;
                }
            }
        }

        return listResult;
    }






	/**
	 * Returns false, after showing why or acting, when a pending action must be dealt with before
	 * pCard can be played; returns true otherwise.
	 */
	public boolean checkValidForNextAction(PlayerCardBean pCard) {
		log.info("checkValidWaitingPayment start pCard.getCardType() " + pCard.getCardType()
				+ " pCard.getCardTypeKey() " +  pCard.getCardTypeKey());

		boolean valid = true;
		// Off turn with a payment asked, an action card of type key 8 is not played normally:
		// JustSayNoRules.useJustSayNo gets it and the method returns false.
		if(!Constant.monopolyTableScreen.isYourTurn() &&
				Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_PAYMENT) != null
				&& pCard.getCardType() == Constant.CARD_TYPE_ACTION
				&& pCard.getCardTypeKey() == 8) {
			log.info("let it pass JUST_SAY_NO && WAITING_PAYMENT");

			JustSayNoRules justSayNoRules =  new JustSayNoRules(activity);
			justSayNoRules.useJustSayNo(pCard, null, null, null);
			valid = false;
		} else if(!Constant.monopolyTableScreen.isYourTurn() &&
				Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_PAYMENT) != null) {
			// Any other card off turn only shows what is owed. ACTION_TOTAL_PAYMENT and
			// ACTION_EVENT must be stored, because they are unboxed to int. The total is
			// multiplied by a positive double-rent factor, so 3M with factor 2 is shown as 6M.
			String requestBy = (String) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_PAYMENT);
			int moneyToPay = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_TOTAL_PAYMENT);
			int actionKey = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_EVENT);
			if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT) != null) {
				int multiply = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT);
				if(multiply > 0){
					moneyToPay = moneyToPay * multiply;
				}
			}

			String playerName = "?";
			Player p = PlayerService.findPlayer(requestBy);
			if(p != null) {
				playerName = p.get_name();
			}

			StringBuilder message = new StringBuilder();
			message.append(playerName).append(" is waiting your payment for ").append(Constant.actionEventName(actionKey))
					.append(". Total is ").append(moneyToPay).append("M.");

			Constant.monopolyTableScreen.setDialogTitle("Warning");
			Constant.monopolyTableScreen.setDialogMessage(message.toString());
			onCreateDialog(activity, Constant.DIALOG_ALERT, null);
			message.delete(0, message.length());
			valid = false;
		}
		else if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WAITING_PAYMENT) != null &&
				((int[])Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WAITING_PAYMENT)).length > 0) {
			log.info("checkValidWaitingPayment " + Arrays.toString((int[])Constant.monopolyTableScreen.
					getChooseOption().get(Constant.ACTION_WAITING_PAYMENT)));
			StringBuilder playerNames = new StringBuilder();
			for(int i = 0; i < ((int[])Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WAITING_PAYMENT)).length; i++) {
				if(i > 0 && i != ((int[])Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WAITING_PAYMENT)).length - 1) {
					playerNames.append(", ").append(" ");
				}
				String playerName = "?";
				Player p = PlayerService.findActivePlayerByPointView(((int[])Constant.monopolyTableScreen.getChooseOption().
						get(Constant.ACTION_WAITING_PAYMENT))[i]);
				if (p != null) {
					playerName = p.get_name();
				}
				playerNames.append(playerName);
			}

			StringBuilder message = new StringBuilder();
			message.append("Waiting payment from ").append(playerNames.toString());

			Constant.monopolyTableScreen.setDialogTitle("Warning");
			Constant.monopolyTableScreen.setDialogMessage(message.toString());
			onCreateDialog(activity, Constant.DIALOG_ALERT, null);
			message.delete(0, message.length());
			playerNames.delete(0, playerNames.length());
			valid = false;
		} else if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_CARD) != null ||
				Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_CARD) != null ||
				Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_CARD) != null) {
			// A pending sly deal, forced deal or deal breaker waits for the chosen player's
			// answer. The chosen point view is read from the sly deal, forced-deal-other or deal
			// breaker selection in that order, and stays 0 if none is stored.
			int playerViewPoint = 0;
			if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER) != null) {
				playerViewPoint = (int)Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER);
			} else if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER) != null) {
				playerViewPoint = (int)Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER);
			} else if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER) != null) {
				playerViewPoint = (int)Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER);
			}

			String playerName = "?";
			Player p = PlayerService.findActivePlayerByPointView(playerViewPoint);
			if(p != null) {
				playerName = p.get_name();
			}

			StringBuilder message = new StringBuilder();
			message.append("Waiting approval from ").append(playerName);

			Constant.monopolyTableScreen.setDialogTitle("Warning");
			Constant.monopolyTableScreen.setDialogMessage(message.toString());
			onCreateDialog(activity, Constant.DIALOG_ALERT, null);
			message.delete(0, message.length());
			valid = false;
		}

		return valid;
	}

	/**
	 * Returns true when the caller should go on with its normal play of pCard; returns false when
	 * the play is refused or this method has already started the card's own flow.
	 */
	public boolean checkValidity(PlayerCardBean pCard, int dialogCase){
		boolean valid = true;
		String[] out;
		int countAction = 0;

		// On the local turn with no plays left, endAction runs first (and, when it returns 1,
		// closes the turn), and its code goes to HandRules.checkHandCards. The card is refused.
		if(Constant.monopolyTableScreen.isYourTurn()){
			out = getTurnAction(Constant.ACTION_PLAY_CARD);
			if(out != null && out[1] != null) {
				log.info("action: " + Integer.parseInt(out[1]));
				countAction = Integer.parseInt(out[1]);
				log.info("countAction: " + countAction);
				if (countAction < 1) { //no action left in this turn

					HandRules handRules = new HandRules(activity);
					handRules.checkHandCards(endAction(), 1, false);
					return false;
				}
			}
		}

		// Without a stored local player every card is refused.
		Player player = PlayerService.findPlayer(getLocalAddress());
		if (player != null) {
			// dialogCase picks which checks apply: 1000 handles action cards (type 2) and rent
			// cards (type 3), 1001 the multi-colour wildcard, and 1002 the same wildcard when it
			// is put into the bank. Unlisted cases and card types pass through as valid.
			switch (dialogCase) {
				case 1000: {
					switch (pCard.getCardType()) {
						case 2: {
							switch (pCard.getCardTypeKey()) {
								// Type key 6 (house) needs a full set without a house at the local
								// position. One candidate is used at once, several open a chooser,
								// and none gives a warning. In every case the normal play stops.
								case 6: {
									List<Integer> listPropPosition = PlayerCardService.findFullPropertyPositionWithoutHouse(player.getIndexPosition());
									if(listPropPosition != null && listPropPosition.size() > 0) {
										if(listPropPosition.size() == 1) {
											processMultiHouseOrHotel(pCard, listPropPosition.get(0), player.getIndexPosition(), false);
										} else {
											onCreateDialog(Constant.POP_DIALOG_HOUSE_OR_HOTEL, listPropPosition, (PlayerCardBean) pCard.clone(), null, false);
										}

										Constant.monopolyTableScreen.setSwitchPlayer(false);
										valid = false;
									} else {
										Constant.monopolyTableScreen.setDialogTitle("Warning");
										Constant.monopolyTableScreen.setDialogMessage("House action card can only be used if the is full" +
											" set of property (Not for Railroad and Utility)!");
										onCreateDialog(activity, Constant.DIALOG_ALERT, null);
										valid = false;
									}

									break;
								} case 9: {
									List<Integer> propPositionList = PlayerCardService.findFullPropertyPositionWithoutHotel(1);
									if(propPositionList != null && propPositionList.size() > 0) {
										if(propPositionList.size() == 1) {
											processMultiHouseOrHotel(pCard, propPositionList.get(0), player.getIndexPosition(), false);
										} else {
											onCreateDialog(Constant.POP_DIALOG_HOUSE_OR_HOTEL, propPositionList, (PlayerCardBean) pCard.clone(), null, false);
										}

										Constant.monopolyTableScreen.setSwitchPlayer(false);
										valid = false;
									} else {
										Constant.monopolyTableScreen.setDialogTitle("Warning");
										Constant.monopolyTableScreen.setDialogMessage("Hotel action card can only be used if the is full" +
											" set of property with house!");
										onCreateDialog(activity, Constant.DIALOG_ALERT, null);
										valid = false;
									}

									break;
								} case 4: {
									Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_SLY_DEAL_CARD, pCard.clone());
									int[] otherPlayers = getActivePlayersExceptPlayerAddress(player.get_address());
									log.info("otherPlayers: " + Arrays.toString(otherPlayers));

									List<Integer> otherPlayersList = Constant.intArrayAsList(otherPlayers);
									SparseArray<List<Integer>> playerPropPositionMap = new SparseArray<>();
									for(Integer playerPosi : otherPlayersList) {
										Player oPlayer = PlayerService.findActivePlayerByPointView(playerPosi);
										if (oPlayer != null) {
											List<Integer> propPositionSelected = PlayerCardService.findNotFullPropertyPosition(oPlayer.getIndexPosition());
											if (propPositionSelected != null && propPositionSelected.size() > 0) {
												playerPropPositionMap.put(playerPosi, propPositionSelected);
											}
										}
									}

									log.info("playerPropPositionMap.size(): " + playerPropPositionMap.size());
									if(playerPropPositionMap.size() > 0) {
										Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_SLY_DEAL_MAP, playerPropPositionMap);
									} else {
										SlyDealRules slyDealRules = new SlyDealRules(activity);
										slyDealRules.clearMapSlyDeal();

										Constant.monopolyTableScreen.setDialogTitle("Warning");
										Constant.monopolyTableScreen.setDialogMessage("This action card can not be used there is no" +
										" non-full set of property available in other players!");
										onCreateDialog(activity, Constant.DIALOG_ALERT, null);
										valid = false;
									}

									break;
								} case 7: {
									Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_FORCED_DEAL_CARD, pCard.clone());
									List<Integer> myPropPositionList = PlayerCardService.findNotFullPropertyPosition(player.getIndexPosition());
									if(myPropPositionList != null && myPropPositionList.size() > 0) {
										int[] otherPlayers = getActivePlayersExceptPlayerAddress(player.get_address());
										log.info("otherPlayers: " + Arrays.toString(otherPlayers));

										List<Integer> otherPlayersList = Constant.intArrayAsList(otherPlayers);
										SparseArray<List<Integer>> otherPropPositionMap = new SparseArray<>();
										for(Integer playerPosi : otherPlayersList) {
											Player oPlayer = PlayerService.findActivePlayerByPointView(playerPosi);
											if (oPlayer != null) {
												List<Integer> propPositionOther = PlayerCardService.findNotFullPropertyPosition(oPlayer.getIndexPosition());
												if (propPositionOther != null && propPositionOther.size() > 0) {
													otherPropPositionMap.put(playerPosi, propPositionOther);
												}
											}
										}

										log.info("otherPropPositionMap.size(): " + otherPropPositionMap.size());
										if(otherPropPositionMap.size() > 0) {
											Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_FORCED_DEAL_OWN, myPropPositionList);
											Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_FORCED_DEAL_MAP, otherPropPositionMap);
											Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_PLAYER, player.getPlayerPointView());
										} else {
											ForcedDealRules forcedDealRules = new ForcedDealRules(activity);
											forcedDealRules.clearMapForcedDeal();

											Constant.monopolyTableScreen.setDialogTitle("Warning");
											Constant.monopolyTableScreen.setDialogMessage("This action card can not be used, there is no" +
											" non-full set of property available in other players!");
											onCreateDialog(activity, Constant.DIALOG_ALERT, null);
											valid = false;
										}
									} else {
										ForcedDealRules forcedDealRules = new ForcedDealRules(activity);
										forcedDealRules.clearMapForcedDeal();

										Constant.monopolyTableScreen.setDialogTitle("Warning");
										Constant.monopolyTableScreen.setDialogMessage("This action card can not be used. There is no" +
										" non-full set of property available!");
										onCreateDialog(activity, Constant.DIALOG_ALERT, null);
										valid = false;
									}

									break;
								} case 10: {
									//other players that own a full set of property
									Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_DEAL_BREAKER_CARD, pCard.clone());
									int[] otherPlayers = getActivePlayersExceptPlayerAddress(player.get_address());
									log.info("otherPlayers: " + Arrays.toString(otherPlayers));

									List<Integer> otherPlayersList = Constant.intArrayAsList(otherPlayers);
									SparseArray<List<Integer>> playerFullPropPositionMap = new SparseArray<>();
									for(Integer playerPosi : otherPlayersList) {
										Player oPlayer = PlayerService.findActivePlayerByPointView(playerPosi);
										if (oPlayer != null) {
											List<Integer> fullPropPosition = PlayerCardService.findFullPropertyPosition(oPlayer.getIndexPosition());
											if (fullPropPosition != null && fullPropPosition.size() > 0) {
												playerFullPropPositionMap.put(playerPosi, fullPropPosition);
											}
										}
									}

									log.info("playerFullPropPositionMap.size(): " + playerFullPropPositionMap.size());
									if (playerFullPropPositionMap.size() > 0) {
										Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_DEAL_BREAKER_MAP, playerFullPropPositionMap);
									} else {
										DealBreakerRules dealBreakerRules = new DealBreakerRules(activity);
										dealBreakerRules.clearMapDealBreaker();

										Constant.monopolyTableScreen.setDialogTitle("Warning");
										Constant.monopolyTableScreen.setDialogMessage("This action card can not be used there is no " +
											"full set of property available in other players!");
										onCreateDialog(activity, Constant.DIALOG_ALERT, null);
										valid = false;
									}

									break;
								} case 5: {
									int[] otherPlayers = getActivePlayersExceptPlayerAddress(player.get_address());
									log.info("otherPlayers: " + Arrays.toString(otherPlayers));
									List<Integer> otherPlayersList = Constant.intArrayAsList(otherPlayers);
									Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_CARD_PAYMENT, pCard.clone());
									Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_ASK_PAYMENT, getLocalAddress());
									Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_TOTAL_PAYMENT, 5);
									Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_EVENT, 5);

									if (otherPlayersList.size() == 1) {
										Player p = PlayerService.findActivePlayerByPointView(otherPlayersList.get(0));
										if (p != null) {
											String playerRequestDebtCollector = p.get_address();
											Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_WHO_PAY, playerRequestDebtCollector);
											debtCollectorAskOnePlayerToPay();
										}
									} else {
										Constant.monopolyTableScreen.setConfirmationCode(2);
										onCreateDialog(Constant.POP_DIALOG_PLAYER_ACTIONCARD, otherPlayersList, (PlayerCardBean) pCard.clone(), null, false);
									}

									Constant.monopolyTableScreen.setSwitchPlayer(false);
									valid = false;

									break;
								} case 3: {
									Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_ASK_PAYMENT, player.get_address());
									Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_TOTAL_PAYMENT, 2);
									Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_EVENT, 3);
									Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_WHO_PAY, "ALL");
									Constant.gameMethod.cancelTimer();

									break;
								} case 8: {
									valid = new JustSayNoRules(activity).justSayNoWarning();

									break;
								} case 1: {
									Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_PASS_TO_GO, 2);

									break;
								} case 2: {
									Constant.monopolyTableScreen.setDialogTitle("Warning");
									Constant.monopolyTableScreen.setDialogMessage("Double the rent needs to be played with a rent card!");
									onCreateDialog(activity, Constant.DIALOG_ALERT, null);
									valid = false;

									break;
								} default: {

									break;
								}
							}

							break;
						} case 3: {
							// Rent cards are always handled here, and the method returns false for
							// them.
							List<Integer> propPositionList = new ArrayList<>();
							//wild rent: rent is asked on all own properties
							if(pCard.getCardTypeKey() == 6) {
								log.info("wild rent: " + pCard.getCardTypeKey());
								// Type key 6 (wild rent): every own set position is a candidate.
								// With one opponent, that player is set as the payer and
								// processRent runs; with several, a player chooser opens under
								// confirmation code 1.
								int[] otherPlayers = getActivePlayersExceptPlayerAddress(player.get_address());
								log.info("otherPlayers: " + Arrays.toString(otherPlayers));

								List<Integer> otherPlayersList = Constant.intArrayAsList(otherPlayers);

								if (pCard.getCardTypeKey() == 6) {
									List<PlayerCardBean> propList = PlayerCardService.findListOfPropertyPosition(player.getIndexPosition());
									if (propList != null && propList.size() > 0) {
										for(PlayerCardBean p : propList) {
											propPositionList.add(p.getPropertyPosition());
										}
									}
								}

								if (propPositionList.size() > 0 && otherPlayersList.size() > 0) {
									if (otherPlayersList.size() == 1) {
										Player oPlayer = PlayerService.findActivePlayerByPointView(otherPlayersList.get(0));
										if(oPlayer != null) {
											Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_WHO_PAY, oPlayer.get_address());
										}
										processRent(propPositionList, (PlayerCardBean) pCard.clone());
									} else {
										Constant.monopolyTableScreen.setConfirmationCode(1);
										onCreateDialog(Constant.POP_DIALOG_PLAYER_RENT, otherPlayersList, (PlayerCardBean) pCard.clone(), propPositionList, false);
									}

									Constant.monopolyTableScreen.setSwitchPlayer(false);
								} else {
									Constant.monopolyTableScreen.setDialogTitle("Warning");
									Constant.monopolyTableScreen.setDialogMessage("Properties you own not in one of these colours!");
									onCreateDialog(activity, Constant.DIALOG_ALERT, null);
								}

								valid = false;
							} else {
								// For other rent keys, the rent-colour links give property keys,
								// and the matching set positions at position 1 are gathered.
								// processRent shows its own warning when none are found.
								log.info("pCard.getCardTypeKey(): " + pCard.getCardTypeKey());
								List<RentLinkBean> rentLinks = RentColorService.findRentColor(pCard.getCardTypeKey());
								if(rentLinks != null && rentLinks.size() > 0) {
									for(RentLinkBean rentLink : rentLinks) {
										log.info("r.getKey(): " + rentLink.getKey() + " r.getPropertyKey(): " + rentLink.getPropertyKey());
										List<Integer> positions = PlayerCardService.findPropertyPosition(1, rentLink.getPropertyKey());
										if (positions != null && positions.size() > 0) {
											propPositionList.addAll(positions);
										}
									}
								}

								log.info("propPositionList.size(): " + propPositionList.size());
								processRent(propPositionList, (PlayerCardBean) pCard.clone());

								// The switch flag is only cleared when a set was found.
								if(propPositionList.size() > 0) {
									Constant.monopolyTableScreen.setSwitchPlayer(false);
								}
								valid = false;
							}

							break;
						} default: {

							break;
						}
					}

					break;
				} case 1001: {
					switch (pCard.getCardType()) {
						case 5: {
							switch (pCard.getCardTypeKey()) {
								// Type key 8 of type 5 asks which colour to use and stops the
								// normal play.
								case 8: {
									//ask what color this wild card is to be used for
									PropertyRules propertyRules = new PropertyRules(activity);
									propertyRules.dialogMultiColorWildcard((PlayerCardBean) pCard.clone());
									Constant.monopolyTableScreen.setSwitchPlayer(false);
									valid = false;

									break;
								} default: {

									break;
								}
							}

							break;
						} default: {

							break;
						}
					}

					break;
				} case 1002: {
					switch (pCard.getCardType()) {
						case 5: {
							switch (pCard.getCardTypeKey()) {
								case 8: {
									Constant.monopolyTableScreen.setDialogTitle("Warning");
									Constant.monopolyTableScreen.setDialogMessage("Property Wildcard Multi-Color is not allowed to put into bank");
									onCreateDialog(activity, Constant.DIALOG_ALERT, null);
									valid = false;

									break;
								} default: {

									break;
								}
							}

							break;
						} default: {

							break;
						}
					}

					break;
				} default: {

					break;
				}
			}
		} else {
			valid = false;
		}

		return valid;
	}

	/**
	 * Returns the point views of all active players except playerAddress, in seat (index position)
	 * order. The service's list is sorted in place. For seats 1, 2 and 3 with the address at seat
	 * 1, the result holds the views of seats 2 and 3.
	 */
	public int[] getActivePlayersExceptPlayerAddress(String playerAddress) {
		int[] otherPlayers = new int[0];
		List<Player> activePlayers = PlayerService.findAllActivePlayers();
		Collections.sort(activePlayers, new Comparator<Player>() {
			@Override
			public int compare(Player a, Player b){
				return a.getIndexPosition() - b.getIndexPosition();
			}
		});

		log.info("players.size() " + activePlayers.size());
		for(int i = 0; i < activePlayers.size(); i++) {
			if(!activePlayers.get(i).get_address().equals(playerAddress)) {
				otherPlayers = Constant.addElement(otherPlayers, activePlayers.get(i).getPlayerPointView());
			}
		}

		return otherPlayers;
	}

	/**
	 * Sends the debt-collector demand for the card stored under ACTION_CARD_PAYMENT. The code is
	 * reset and the entry removed. When a card was stored, the reminder is cancelled, the
	 * in-progress flag set, one play used, and ASYNC_DECK2_CARD sent with [[card key, index
	 * number]].
	 */
	public void debtCollectorAskOnePlayerToPay() {
		Constant.monopolyTableScreen.setConfirmationCode(0);
		PlayerCardBean pCard = null;
		if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_CARD_PAYMENT) != null) {
			pCard = (PlayerCardBean)Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_CARD_PAYMENT);
			Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_CARD_PAYMENT);
		}

		if(pCard != null) {
			Constant.gameMethod.cancelTimer();
			List<int[]> arrayList = new ArrayList<>();
			int[] array = {pCard.getCardKey(), pCard.getNumber()};
			arrayList.add(array);
			SaveSharedPreference.setPrefInProgress(context, true);
			setTurnAction(Constant.ACTION_PLAY_CARD, getTurnAction(Constant.ACTION_PLAY_CARD), -1);
			AsyncTaskRunner runner = new AsyncTaskRunner(activity);
			runner.execute(String.valueOf(Constant.ASYNC_DECK2_CARD),
					Constant.monopolyTableScreen.getGson().toJson(arrayList));
		}
	}








    // Builds the popup dialog for the given dialog id and stores it on the table screen.
    public Dialog onCreateDialog (int id, List<Integer> list, PlayerCardBean pCard, List<Integer> propPositionList, boolean isMessy) {
        // Ids 0 and 1 open the rent property chooser and the rent player chooser; the others use
        // the POP_DIALOG constants. The dialog built is stored on the table screen, and the stored
        // one is returned at the end.
        log.info("onCreateDialog "+id);

        final PropertyRules propertyRules = new PropertyRules(activity);
        switch (id) {
            case 0:
                Constant.monopolyTableScreen.setPopupDialog(propertyRules.setPopupDialogPropList("Choose Property to Charge Rent", false, list, pCard, Constant.DIALOG_ACTION_TYPE_RENT, isMessy));
                break;
            case 1:
                Constant.monopolyTableScreen.setPopupDialog(setPopupDialogPlayerList("Choose Player For Rent", false, list, pCard, propPositionList, 1));
                break;
            case Constant.POP_DIALOG_MESSY:
                log.info("POP_DIALOG_MESSY ");

                // For a card outside any set, House and Hotel keep the house-or-hotel action, a
                // type-key-8 wildcard switches to the multi-wildcard action, and any other card
                // gets the generic title.
                String cardName = null;
                int action = Constant.DIALOG_ACTION_TYPE_HOUSE_OR_HOTEL;
                if (pCard != null) {
                    if (pCard.getCardType() == Constant.CARD_TYPE_ACTION && pCard.getCardTypeKey() == 6) {
                        cardName = "House";
                    } else if (pCard.getCardType() == Constant.CARD_TYPE_ACTION && pCard.getCardTypeKey() == 9) {
                        cardName = "Hotel";
                    }else if (pCard.getCardType() == Constant.CARD_TYPE_PROPERTY_WILDCARD && pCard.getCardTypeKey() == 8) {
                        cardName = "Property Wildcard";
                        action = Constant.DIALOG_ACTION_TYPE_MULTI_WILDCARD;
                    }
                }

                StringBuilder sb = new StringBuilder();
                if (cardName != null) {
                    sb.append(cardName);
                }else sb.append("This card");
                sb.append(" is not part of any property set. Please select your property set to put this card!");
                String titleM = sb.toString();
                sb.delete(0, sb.length());

                log.info("titleM "+titleM);

                Constant.monopolyTableScreen.setPopupDialog(propertyRules.setPopupDialogPropList(titleM, false, list, pCard, action, isMessy));
                break;
            case Constant.POP_DIALOG_HOUSE_OR_HOTEL:
                // The title becomes "Choose Property For House" or "Choose Property For Hotel", or
                // just "Choose Property" for any other card.
                String buildingName = null;
                if (pCard != null) {
                    if (pCard.getCardType() == Constant.CARD_TYPE_ACTION && pCard.getCardTypeKey() == 6) {
                        buildingName = "House";
                    } else if (pCard.getCardType() == Constant.CARD_TYPE_ACTION && pCard.getCardTypeKey() == 9) {
                        buildingName = "Hotel";
                    }
                }

                StringBuilder sbc = new StringBuilder();
                sbc.append("Choose Property");
                if (buildingName != null) {
                    sbc.append(" For ").append(buildingName);
                }
                String titleC = sbc.toString();
                sbc.delete(0, sbc.length());

                Constant.monopolyTableScreen.setPopupDialog(propertyRules.setPopupDialogPropList(titleC, false, list, pCard, Constant.DIALOG_ACTION_TYPE_HOUSE_OR_HOTEL, isMessy));
                break;
            case Constant.POP_DIALOG_MULTI_WILDCARD:
                StringBuilder sb2 = new StringBuilder();
                sb2.append("Choose Property For Property Wildcard");
                String titleProp = sb2.toString();
                sb2.delete(0, sb2.length());

                Constant.monopolyTableScreen.setPopupDialog(propertyRules.setPopupDialogPropList(titleProp, false, list, pCard, Constant.DIALOG_ACTION_TYPE_MULTI_WILDCARD, isMessy));
                break;
            case 5:
                Constant.monopolyTableScreen.setPopupDialog(setPopupDialogPlayerList("Choose Player To Pay Debt", false, list, pCard, propPositionList, 2));
                break;
            case Constant.POP_DIALOG_PLAYER_SLY_DEAL:
                Constant.monopolyTableScreen.setPopupDialog(setPopupDialogPlayerList("Choose Player For Sly Deal", false, list, pCard, propPositionList, 3));
                break;
            case Constant.POP_DIALOG_PROP_SLY_DEAL:
                // The sly deal selected player must already be stored, since the cast unboxes it.
                // The same holds for the other selected-player reads below.
                int playerPosi = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER);
                String pName = "?";
                Player p = PlayerService.findActivePlayerByPointView(playerPosi);
                if (p != null) {
                    pName = p.get_name();
                }

                StringBuilder sb3 = new StringBuilder();
                sb3.append("Choose ").append(pName).append("'s Property");
                String titleA = sb3.toString();
                sb3.delete(0, sb3.length());

                Constant.monopolyTableScreen.setPopupDialog(propertyRules.setPopupDialogPropList(titleA, false, list, pCard, Constant.DIALOG_ACTION_TYPE_SLY_DEAL, isMessy));
                break;
            case Constant.POP_DIALOG_PROP_INDEX_SLY_DEAL:
                int playerPosi2 = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER);
                String pName2 = "?";
                Player p2 = PlayerService.findActivePlayerByPointView(playerPosi2);
                if (p2 != null) {
                    pName2 = p2.get_name();
                }

                StringBuilder sb4 = new StringBuilder();
                sb4.append("Choose ").append(pName2).append("'s Property Card");
                String titleA2 = sb4.toString();
                sb4.delete(0, sb4.length());

                Constant.monopolyTableScreen.setPopupDialog(propertyRules.setPopupDialogPropList(titleA2, false, list, pCard, Constant.DIALOG_ACTION_TYPE_SLY_DEAL_INDEX, isMessy));
                break;
            case Constant.POP_DIALOG_OWN_PROP_FORCED_DEAL:
                Constant.monopolyTableScreen.setPopupDialog(propertyRules.setPopupDialogPropList("Choose Your Property to Swap", false, list, pCard, Constant.DIALOG_ACTION_TYPE_FORCE_DEAL_OWN_PROP, isMessy));
                break;
            case Constant.POP_DIALOG_OWN_PROP_INDEX_FORCED_DEAL:
                Constant.monopolyTableScreen.setPopupDialog(propertyRules.setPopupDialogPropList("Choose Your Property Card to Swap", false, list, pCard, Constant.DIALOG_ACTION_TYPE_FORCE_DEAL_OWN_PROP_INDEX, isMessy));
                break;
            case Constant.POP_DIALOG_PLAYER_FORCED_DEAL:
                Constant.monopolyTableScreen.setPopupDialog(setPopupDialogPlayerList("Choose Player to Swap", false, list, pCard, propPositionList, 4));
                break;
            case Constant.POP_DIALOG_OTHER_PROP_FORCED_DEAL:
                int playerPosi3 = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER);
                String pName3 = "?";
                Player p3 = PlayerService.findActivePlayerByPointView(playerPosi3);
                if (p3 != null) {
                    pName3 = p3.get_name();
                }

                StringBuilder sb5 = new StringBuilder();
                sb5.append("Choose ").append(pName3).append("'s Property to Swap with");
                String titleSP = sb5.toString();
                sb5.delete(0, sb5.length());

                Constant.monopolyTableScreen.setPopupDialog(propertyRules.setPopupDialogPropList(titleSP, false, list, pCard, Constant.DIALOG_ACTION_TYPE_FORCE_DEAL_OTHER_PROP, isMessy));
                break;
            case Constant.POP_DIALOG_OTHER_PROP_INDEX_FORCED_DEAL:
                int playerPosi4 = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER);
                String pName4 = "?";
                Player p4 = PlayerService.findActivePlayerByPointView(playerPosi4);
                if (p4 != null) {
                    pName4 = p4.get_name();
                }

                StringBuilder sb6 = new StringBuilder();
                sb6.append("Choose ").append(pName4).append("'s Property card to Swap with");
                String titleSC = sb6.toString();
                sb6.delete(0, sb6.length());

                Constant.monopolyTableScreen.setPopupDialog(propertyRules.setPopupDialogPropList(titleSC, false, list, pCard, Constant.DIALOG_ACTION_TYPE_FORCE_DEAL_OTHER_PROP_INDEX, isMessy));
                break;
            case Constant.POP_DIALOG_PLAYER_DEAL_BREAKER:
                Constant.monopolyTableScreen.setPopupDialog(setPopupDialogPlayerList("Choose Player For Deal Breaker", false, list, pCard, propPositionList, 5));
                break;
            case Constant.POP_DIALOG_PROP_DEAL_BREAKER:
                int playerPosi5 = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER);
                String pName5 = "?";
                Player p5 = PlayerService.findActivePlayerByPointView(playerPosi5);
                if (p5 != null) {
                    pName5 = p5.get_name();
                }

                StringBuilder sb7 = new StringBuilder();
                sb7.append("Choose ").append(pName5).append("'s Full Property Set");
                String titleSS = sb7.toString();
                sb7.delete(0, sb7.length());

                Constant.monopolyTableScreen.setPopupDialog(propertyRules.setPopupDialogPropList(titleSS, false, list, pCard, Constant.DIALOG_ACTION_TYPE_DEAL_BREAKER, isMessy));
                break;
            case Constant.POP_DIALOG_BANK_MONEY:
                log.info("POP_DIALOG_BANK_MONEY");
                // Bank payment dialog: the title shows the money held at position 1, such as "Your
                // Money: 12M". paymentViaBankDialog fills the second line and returns the total to
                // pay, which is captured with the requester's address for the OK button.
                LayoutInflater inflaterBankMoney = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout0 = inflaterBankMoney.inflate(R.layout.popup_dialog_money,(ViewGroup) activity.findViewById(R.id.layout_root));
                // set title
                TextView textMoneyTitle = (TextView) layout0.findViewById(R.id.text1);
                GridView gridview = (GridView) layout0.findViewById(R.id.gridview);
                int total_money_value = PlayerCardService.findTotalMoneyValue(1);

                StringBuilder sb8 = new StringBuilder();
                sb8.append("Your Money: ").append(total_money_value).append("M");
                String titleBankStr = sb8.toString();
                sb8.delete(0, sb8.length());

                log.info("titleM "+titleBankStr);
                textMoneyTitle.setText(titleBankStr);

                TextView text2 = (TextView) layout0.findViewById(R.id.text2);
                String payToPlayer = null;
                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_PAYMENT) != null)
                    payToPlayer = (String) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_PAYMENT);
                final BankRules bankRules = new BankRules(activity);
                final PaymentRules paymentRules = new PaymentRules(activity);
                int totalPay = paymentRules.paymentViaBankDialog(text2);

                AlertDialog.Builder builder2 = new AlertDialog.Builder(activity, android.R.style.Theme_Translucent_NoTitleBar);
                builder2.setView(layout0);
                final Dialog dialog = builder2.create();

                Constant.monopolyTableScreen.setPopupDialog(dialog);

                gridview.setAdapter(new PopupMoneyAdapter(activity, list, text2));

                // Not cancelable, so it closes only through its button.
                Constant.monopolyTableScreen.getPopupDialog().setCancelable(false);
                Constant.monopolyTableScreen.getPopupDialog().show();
                final int totPay = totalPay;
                final String paySO = payToPlayer;
                Button okButton = (Button) layout0.findViewById(R.id.positiveButton);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Constant.gameMethod.dismissPopUpDialog();
                        dialog.dismiss();

                        // The action is checked again at tap time. Payment only runs while
                        // checkAction(Constant.ACTION_ASK_PAYMENT) still returns 105, so a dialog left open after the
                        // phase has moved on never pays.
                        int action = Constant.gameMethod.checkAction(Constant.ACTION_ASK_PAYMENT);
                        if (action == Constant.ACTION_ASK_PAYMENT) {
                            bankRules.removeMoneyLayoutForPayment();
                            paymentRules.processPayment(paySO, totPay);
                        }
                    }
                });
                break;
            case Constant.POP_DIALOG_PAYMENT_CONFIRMATION:
                log.info("POP_DIALOG_PAYMENT_CONFIRMATION");
                // Payment confirmation uses the same layout and shows the chosen payment through
                // PopupPaymentConfirmation.
                LayoutInflater inflaterConfirmation = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layoutConfirmation = inflaterConfirmation.inflate(R.layout.popup_dialog_money, (ViewGroup) activity.findViewById(R.id.layout_root));
                // set title
                TextView textMoneyTitleConfirmation = (TextView) layoutConfirmation.findViewById(R.id.text1);
                GridView gridviewConfirmation = (GridView) layoutConfirmation.findViewById(R.id.gridview);
                int totalMoney = PlayerCardService.findTotalMoneyValue(1);

                StringBuilder sbConfirmation = new StringBuilder();
                sbConfirmation.append("Your Money: ").append(totalMoney).append("M");
                String titleStrConfirmation = sbConfirmation.toString();
                sbConfirmation.delete(0, sbConfirmation.length());

                log.info("titleM "+titleStrConfirmation);
                textMoneyTitleConfirmation.setText(titleStrConfirmation);

                TextView textConfimation2 = (TextView) layoutConfirmation.findViewById(R.id.text2);
                String payToPlayerAddressConfirmation = null;
                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_PAYMENT) != null)
                    payToPlayerAddressConfirmation = (String) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_PAYMENT);

                final BankRules bankConfRules = new BankRules(activity);
                final PropertyRules propertyConfRules = new PropertyRules(activity);
                final PaymentRules paymentConfRules = new PaymentRules(activity);
                int totalPayConfirmation = paymentConfRules.paymentConfirmationDialog(textConfimation2);

                AlertDialog.Builder builder2Confirmation = new AlertDialog.Builder(activity, android.R.style.Theme_Translucent_NoTitleBar);
                builder2Confirmation.setView(layoutConfirmation);
                final Dialog dialogConfirmation = builder2Confirmation.create();

                Constant.monopolyTableScreen.setPopupDialog(dialogConfirmation);

                gridviewConfirmation.setAdapter(new PopupPaymentConfirmation(activity, list));

                Constant.monopolyTableScreen.getPopupDialog().setCancelable(false);
                Constant.monopolyTableScreen.getPopupDialog().show();
                final int totPayConfirmation = totalPayConfirmation;
                final String payToPlayerConfirmation = payToPlayerAddressConfirmation;
                Button okButtonConfirmation = (Button) layoutConfirmation.findViewById(R.id.positiveButton);
                okButtonConfirmation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        Constant.gameMethod.dismissPopUpDialog();
                        dialogConfirmation.dismiss();

                        // OK commits the payment to the requester and empties both holding lists.
                        paymentConfRules.updatePayment(payToPlayerConfirmation);

                        Constant.monopolyTableScreen.clearTampungPaymentPropOriList();
                        Constant.monopolyTableScreen.clearTampungPaymentMoneyList();
                    }
                });
                // cancel payment, restore selection
                Button cancelButtonConfirmation = (Button) layoutConfirmation.findViewById(R.id.negativeButton);
                cancelButtonConfirmation.setVisibility(View.VISIBLE);
                cancelButtonConfirmation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Constant.gameMethod.dismissPopUpDialog();
                        dialogConfirmation.dismiss();

                        // Cancel drops the chosen items, restores the property and money layouts,
                        // and shows the payment request again. ACTION_EVENT must be stored, since
                        // it is unboxed for the event name.
                        Constant.monopolyTableScreen.clearPaymentList();
                        Constant.monopolyTableScreen.clearTampungPaymentMoneyList();
                        log.info("Constant.monopolyTableScreen.getPaymentList().size(): "+Constant.monopolyTableScreen.getPaymentList().size());

                        propertyConfRules.restorePropertyLayoutForPayment();
                        bankConfRules.removeMoneyLayoutForPayment();

                        Player p = PlayerService.findPlayer(payToPlayerConfirmation);
                        if (p != null) {
                            Constant.monopolyTableScreen.setDialogTitle("Warning");
                            StringBuilder sbe = new StringBuilder();
                            sbe.append(p.get_name()).append(" ask you to pay total ").append(totPayConfirmation).append(" for ")
                                    .append(Constant.actionEventName(((Integer) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_EVENT)).intValue())).append(". Tap money or property to pay");
                            Constant.monopolyTableScreen.setDialogMessage(sbe.toString());
                            sbe.delete(0, sbe.length());
                            GameMethod.this.onCreateDialog(activity, Constant.DIALOG_ALERT, null);
                        }
                    }
                });

                break;
            case Constant.POP_DIALOG_DEAL_CONFIRMATION:
                log.info("POP_DIALOG_DEAL_CONFIRMATION");
                // Deal confirmation: the body is filled according to the confirmation code, and
                // the Yes and No buttons act on the code read when they are tapped. pCard must not
                // be null for this id.
                LayoutInflater inflaterDealConfirmation = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layoutDealConfirmation = inflaterDealConfirmation.inflate(R.layout.popup_ask_permission, (ViewGroup) activity.findViewById(R.id.layout_root));
                AlertDialog.Builder builderDealConfirmation = new AlertDialog.Builder(activity, android.R.style.Theme_Translucent_NoTitleBar);
                List<PlayerCardBean> beanList1 = null;
                List<PlayerCardBean> beanList2 = null;
                PlayerCardBean pcb;
                Player player;
                int playerPosition;
                int deal = 0;
                StringBuilder sbNotif = new StringBuilder();
                switch (Constant.monopolyTableScreen.getConfirmationCode()) {
                    case 1:
                        // Code 1, rent: the amount comes from ACTION_TOTAL_PAYMENT. When a
                        // double-rent card (action type key 2) is pending and the amount is above
                        // 0, the doubled amount is added, so 4M reads "You double the rent to 8M".
                        // The rented set at position 1 is shown.
                        beanList1 = new ArrayList<>();

                        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WHO_PAY) != null) {
                            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_TOTAL_PAYMENT) != null)
                                deal = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_TOTAL_PAYMENT);
                            player = PlayerService.findPlayer((String)Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WHO_PAY));
                            if (player != null) {
                                sbNotif.append("Are you sure choose ").append(player.get_name()).append(" to pay ").append(deal).append("M for ").append(Constant.actionEventName(11));
                            }else {
                                sbNotif.append("Are you sure to charge ").append(deal).append("M for ").append(Constant.actionEventName(11));
                            }
                        }
                        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_ACTION_CARD) != null) {
                            pcb = (PlayerCardBean)Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_ACTION_CARD);
                            beanList1.add((PlayerCardBean) pcb.clone());
                            if (pcb.getCardType() == Constant.CARD_TYPE_ACTION && pcb.getCardTypeKey() == 2 && deal > 0)
                                sbNotif.append(". You double the rent to ").append(deal * 2).append("M");
                        }

                        List<PlayerCardBean> beanList3 = null;
                        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_RENT_SELECTED_PROP) != null) {
                            playerPosition = (int)Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_RENT_SELECTED_PROP);
                            beanList3 = PlayerCardService.findPropertyByPropertyPosition(1, playerPosition);
                        }

                        Constant.gameMethod.customConfirmation(layoutDealConfirmation, beanList3, beanList1, (PlayerCardBean) pCard.clone(), sbNotif.toString());
                        break;
                    case 2:
                        // Code 2, debt collector: only the text and the card.
                        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WHO_PAY) != null) {
                            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_TOTAL_PAYMENT) != null)
                                deal = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_TOTAL_PAYMENT);
                            player = PlayerService.findPlayer((String)Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WHO_PAY));
                            if (player != null) {
                                sbNotif.append("Are you sure choose ").append(player.get_name()).append(" to pay ")
                                        .append(deal).append("M for ").append(Constant.actionEventName(5));
                            }
                        }
                        Constant.gameMethod.customConfirmation(layoutDealConfirmation, null, null, (PlayerCardBean) pCard.clone(), sbNotif.toString());
                        break;
                    case 3:
                        // Code 3, sly deal: the chosen player's name and the property card picked.
                        // The card key entry must be stored.
                        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_CARD) != null) {
                            player = PlayerService.findActivePlayerByPointView((int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER));
                            if (player != null) {
                                sbNotif.append("Are you sure choose ").append(player.get_name()).append(" for ").append(Constant.actionEventName(4));
                            }
                        }

                        pcb = PlayerCardService.findPlayerCardByKey((int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_PROP_CARD_KEY));
                        if (pcb != null) {
                            beanList1 = new ArrayList<>();
                            beanList1.add((PlayerCardBean) pcb.clone());
                        }

                        Constant.gameMethod.customConfirmation(layoutDealConfirmation, beanList1, null, (PlayerCardBean) pCard.clone(), sbNotif.toString());
                        break;
                    case 4:
                        // Code 4, forced deal: the own card and the other player's card are shown
                        // on the two rows. The looked-up beans are cleared after their clones are
                        // taken.
                        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_CARD) != null) {
                            player = PlayerService.findActivePlayerByPointView((int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER));
                            if (player != null) {
                                sbNotif.append("Are you sure choose ").append(player.get_name()).append(" for ").append(Constant.actionEventName(7));
                            }
                        }

                        pcb = PlayerCardService.findPlayerCardByKey((int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OWN_SELECTED_CARD_KEY));
                        if (pcb != null) {
                            beanList1 = new ArrayList<>();
                            beanList1.add((PlayerCardBean) pcb.clone());
                            pcb.clear();
                        }

                        pcb = PlayerCardService.findPlayerCardByKey((int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_CARD_KEY));
                        if (pcb != null) {
                            beanList2 = new ArrayList<>();
                            beanList2.add((PlayerCardBean) pcb.clone());
                            pcb.clear();
                        }

                        Constant.gameMethod.customConfirmation(layoutDealConfirmation, beanList1, beanList2, (PlayerCardBean) pCard.clone(), sbNotif.toString());
                        break;
                    case 5:
                        // Code 5, deal breaker: the whole chosen set of the selected player. The
                        // player's index position stays 0 if the lookup fails.
                        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_CARD) != null) {
                            player = PlayerService.findActivePlayerByPointView((int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER));
                            if (player != null) {
                                sbNotif.append("Are you sure choose ").append(player.get_name()).append(" for ").append(Constant.actionEventName(10));
                            }
                        }

                        playerPosition = 0;
                        if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER) != null) {
                            player = PlayerService.findActivePlayerByPointView((int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER));
                            if (player != null) {
                                playerPosition = player.getIndexPosition();
                            }
                        }
                        beanList1 = PlayerCardService.findPropertyByPropertyPosition(playerPosition, (int)Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PROP));

                        Constant.gameMethod.customConfirmation(layoutDealConfirmation, beanList1, null, (PlayerCardBean) pCard.clone(), sbNotif.toString());
                        break;
                    case 6:
                        // Code 6: putting a card into the bank.
                        sbNotif.append("Are you sure to put this card to bank?");
                        Constant.gameMethod.customConfirmation(layoutDealConfirmation, null, null, (PlayerCardBean) pCard.clone(), sbNotif.toString());
                        break;
                    default:
                        break;
                }
                sbNotif.delete(0, sbNotif.length());

                builderDealConfirmation.setView(layoutDealConfirmation);
                final Dialog dialogDealConf = builderDealConfirmation.create();

                Button yesButton = (Button) layoutDealConfirmation.findViewById(R.id.positiveButton);
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View arg0) {
                        dialogDealConf.dismiss();
                        Constant.gameMethod.dismissPopUpDialog();
                        log.info("yesButton clicked");

                        Player p;
                        // Yes first checks that the chosen player is still in the game: codes 1
                        // and 2 require play-active 1 (code 1 also accepts the "ALL" payer), and
                        // codes 3 to 5 require an active player at the chosen point view. If the
                        // player is gone, a toast explains and the selection starts again.
                        switch (Constant.monopolyTableScreen.getConfirmationCode()) {
                            case 1:
                                String who = (String) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WHO_PAY);

                                // prevent if other player leave game during rent action
                                p = PlayerService.findPlayer(who);
                                if ((who != null && who.equals("ALL")) || (p != null && p.getPlayActive() == 1)) {
                                    // process rent
                                    DeckRules deckRules = new DeckRules(activity);
                                    deckRules.processHandToDeck2();
                                }else {
                                    GameMethod.this.customToast(null, null, null,"Your selected player has leave the game. Please choose again!", true);
                                    GameMethod.this.recallSelectionForRent((PlayerCardBean) pCard.clone());
                                }
                                break;
                            case 2:
                                // prevent if other player leave game during debt collector action
                                p = PlayerService.findPlayer((String)Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WHO_PAY));
                                if (p != null && p.getPlayActive() == 1) {
                                    // ask one player as debt collector
                                    GameMethod.this.debtCollectorAskOnePlayerToPay();
                                }else {
                                    GameMethod.this.customToast(null, null, null,"Your selected player has leave the game. Please choose again!", true);
                                    GameMethod.this.recallSelectionForDebt();
                                }
                                break;
                            case 3:
                                SlyDealRules slyDealRules = new SlyDealRules(activity);
                                // prevent if other player leave game during sly deal action
                                p = PlayerService.findActivePlayerByPointView((int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER));
                                if (p != null) {
                                    slyDealRules.processSlyDealIndex((int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_PROP_CARD_KEY));
                                }else {
                                    GameMethod.this.customToast(null, null, null,"Your selected player has leave the game. Please choose again!", true);
                                    slyDealRules.recallSelectionForSlyDeal();
                                }
                                break;
                            case 4:
                                // prevent if other player leave game during forced deal action
                                p = PlayerService.findActivePlayerByPointView((int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER));
                                if (p != null) {
                                    new ForcedDealRules(activity).processForcedDealPropIndex(2);
                                }else {
                                    GameMethod.this.customToast(null, null, null,"Your selected player has leave the game. Please choose again!", true);
                                    ForcedDealRules forcedDealRules = new ForcedDealRules(activity);
                                    forcedDealRules.recallSelectionForForceDeal();
                                }
                                break;
                            case 5:
                                DealBreakerRules dealBreakerRules = new DealBreakerRules(activity);
                                // prevent if other player leave game during deal breaker action
                                p = PlayerService.findActivePlayerByPointView((int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER));
                                if (p != null) {
                                    // process deal breaker
                                    dealBreakerRules.processDealBreaker();
                                }else {
                                    GameMethod.this.customToast(null, null, null,"Your selected player has leave the game. Please choose again!", true);
                                    dealBreakerRules.recallSelectionForDealBreaker();
                                }
                                break;
                            case 6:
                                // Code 6 uses up a play and sends the card to the bank with
                                // ASYNC_MONEY_CARD.
                                Constant.monopolyTableScreen.setConfirmationCode(0);
                                SaveSharedPreference.setPrefInProgress(context, true);
                                GameMethod.this.setTurnAction(Constant.ACTION_PLAY_CARD, GameMethod.this.getTurnAction(Constant.ACTION_PLAY_CARD), -1);
                                AsyncTaskRunner runner = new AsyncTaskRunner(activity);
                                runner.execute(String.valueOf(Constant.ASYNC_MONEY_CARD), Constant.monopolyTableScreen.getGson().toJson((PlayerCardBean) pCard.clone()));
                                Constant.monopolyTableScreen.setSwitchPlayer(false);
                                break;
                            default:
                                break;
                        }
                        // The code is reset after any Yes.
                        Constant.monopolyTableScreen.setConfirmationCode(0);
                    }
                });
                // selection again
                Button noButton = (Button) layoutDealConfirmation.findViewById(R.id.negativeButton);
                noButton.setVisibility(View.VISIBLE);
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View arg0) {
                        Constant.gameMethod.dismissPopUpDialog();
                        dialogDealConf.dismiss();

                        // No restarts the selection for codes 1 to 5. For code 6 it only clears
                        // the code and the in-progress flag.
                        switch (Constant.monopolyTableScreen.getConfirmationCode()) {
                            case 1:
                                GameMethod.this.recallSelectionForRent((PlayerCardBean) pCard.clone());
                                break;
                            case 2:
                                GameMethod.this.recallSelectionForDebt();
                                break;
                            case 3:
                                SlyDealRules slyDealRules = new SlyDealRules(activity);
                                slyDealRules.recallSelectionForSlyDeal();
                                break;
                            case 4:
                                ForcedDealRules forcedDealRules = new ForcedDealRules(activity);
                                forcedDealRules.recallSelectionForForceDeal();
                                break;
                            case 5:
                                DealBreakerRules dealBreakerRules = new DealBreakerRules(activity);
                                dealBreakerRules.recallSelectionForDealBreaker();
                                break;
                            case 6:
                                Constant.monopolyTableScreen.setConfirmationCode(0);
                                SaveSharedPreference.setPrefInProgress(context, false);
                                break;
                            default:
                                break;
                        }
                    }
                });

                // The dialog is stored, made non-cancelable and shown.
                Constant.monopolyTableScreen.setPopupDialog(dialogDealConf);
                Constant.monopolyTableScreen.getPopupDialog().setCancelable(false);
                Constant.monopolyTableScreen.getPopupDialog().show();
                break;
            default:
                // Unknown ids clear the stored popup and return null.
                Constant.monopolyTableScreen.setPopupDialog(null);
                break;
        }

        return Constant.monopolyTableScreen.getPopupDialog();
    }


    


	
	/**
	 * Restarts rent selection after a refusal or a vanished payer, but only while the stored event
	 * is 11 or 12, the two rent events processRent sets. The payer and code are cleared, and the
	 * same path as checkValidity's rent case runs again.
	 */
	private void recallSelectionForRent(PlayerCardBean pCard){
		
		if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_EVENT)!=null
				&& (((Integer) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_EVENT)).intValue() == 12 
					|| ((Integer) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_EVENT)).intValue() == 11)){
			if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WHO_PAY)!=null){
				Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_WHO_PAY);
			}
			
			Constant.monopolyTableScreen.setConfirmationCode(0);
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
						if(otherPlayersList.size() == 1){
							Player oPlayer = PlayerService.findActivePlayerByPointView(otherPlayersList.get(0));
							if(oPlayer!=null){
								Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_WHO_PAY, oPlayer.get_address());
							}
							processRent(propPositionList, (PlayerCardBean) pCard.clone());
						}else{
							Constant.monopolyTableScreen.setConfirmationCode(1);
							onCreateDialog(Constant.POP_DIALOG_PLAYER_RENT, otherPlayersList, (PlayerCardBean) pCard.clone(), propPositionList, false);
						}
					}else{
						Constant.monopolyTableScreen.setDialogTitle("Warning");
						Constant.monopolyTableScreen.setDialogMessage("Properties you own not in one of these colours!");
						onCreateDialog(activity, Constant.DIALOG_ALERT, null);
					}
				}
			}else{
				log.info("pCard.getCardTypeKey(): "+pCard.getCardTypeKey());
				List<Integer> propPositionList = new ArrayList<Integer>();
				List<RentLinkBean> rentLinks = RentColorService.findRentColor(pCard.getCardTypeKey());
				if(rentLinks!=null && rentLinks.size()>0){
					for(RentLinkBean rentLink : rentLinks){
						log.info("r.getKey(): "+rentLink.getKey()+" r.getPropertyKey(): "+rentLink.getPropertyKey());
						List<Integer> positions = PlayerCardService.findPropertyPosition(1, rentLink.getPropertyKey());
						if(positions!=null && positions.size()>0){
							propPositionList.addAll(positions);
						}
					}
				}
				log.info("propPositionList.size(): "+propPositionList.size());
				processRent(propPositionList, (PlayerCardBean) pCard.clone());
			}
		}
	}

	/**
	 * Restarts the debt-collector choice while the card is still stored. One opponent is asked at
	 * once; several reopen the chooser with code 2.
	 */
	private void recallSelectionForDebt(){
		if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_CARD_PAYMENT)!=null){
			if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WHO_PAY)!=null){
				Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_WHO_PAY);
			}
			int[] otherPlayers = getActivePlayersExceptPlayerAddress(getLocalAddress());
			List<Integer> otherPlayersList = null;
			log.info("otherPlayers: "+Arrays.toString(otherPlayers));
			otherPlayersList = Constant.intArrayAsList(otherPlayers);
			PlayerCardBean pCard = (PlayerCardBean) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_CARD_PAYMENT);
			
			if(otherPlayersList.size() == 1){
				Player player = PlayerService.findActivePlayerByPointView(otherPlayersList.get(0));
				if(player!=null){
					String playerAddress = player.get_address();
					Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_WHO_PAY, playerAddress);
					debtCollectorAskOnePlayerToPay();
				}
			}else{
				Constant.monopolyTableScreen.setConfirmationCode(2);
				onCreateDialog(Constant.POP_DIALOG_PLAYER_ACTIONCARD, otherPlayersList, (PlayerCardBean) pCard.clone(), null, false);
			}
		}
	}
	
	/**
	 * Fills the confirmation layout: beanList1 cards on the first row, beanList2 cards and the
	 * separator on the second, the card image at medium size, upright or turned 180 for a wildcard
	 * not on its default colour, and the message text. Missing views are skipped.
	 */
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
			if(bean.getCardKey()< 105 && bean.getCardType() == Constant.CARD_TYPE_PROPERTY_WILDCARD){
				CardBean cb = CardService.findCard(bean.getCardKey());
				if(cb!=null){
					if(bean.getCardSelectedKey() != cb.getCardTypeBean().getDefaultKey()){
						degree = 180;
					}
					cb.clear();
				}
			}
			setImageBitmap(imgView, bean.getCardKey(), degree, Constant.IMAGE_TYPE_MEDIUM);
		}
		if(text!=null){
			text.setText(msg);
		}
	}

	/**
	 * Inflates the player grid dialog, stores it on the table screen, binds a PlayerAdapter with
	 * the action type and shows it. Cancelable is set after show.
	 */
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
        Constant.monopolyTableScreen.setPopupDialog(popupdialog);

        PlayerAdapter adapter = new PlayerAdapter(activity, elements, pCard, propPositionList, actionType);
        gridview.setAdapter(adapter);

        Constant.monopolyTableScreen.getPopupDialog().show();
        Constant.monopolyTableScreen.getPopupDialog().setCancelable(isCancelable);
        return Constant.monopolyTableScreen.getPopupDialog();
	}
	
	/**
	 * Sorts the positions ascending in place. With one position, the rent is worked out, the
	 * payment request is stored, and the card is either sent or confirmed. With several positions,
	 * a set chooser opens under code 1. With none, a warning appears.
	 */
	public void processRent(List<Integer> propPositionList, PlayerCardBean pCard){
		if(propPositionList.size()>0){
			Collections.sort(propPositionList);
			if(propPositionList.size()==1){
				if(Constant.monopolyTableScreen.getConfirmationCode() == 0){
					Constant.monopolyTableScreen.setConfirmationCode(0);
				}
				
				// Rent for that set at position 1, from the stored rent charge.
				int totalPay = countRentValue(1, propPositionList.get(0));
				log.info("totalPay: "+totalPay);
				Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_ASK_PAYMENT, getLocalAddress());
				Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_RENT_SELECTED_PROP, propPositionList.get(0));
				// Event 11 for a colour rent card, 12 for the type-key-6 wild rent.
				int event = 11;
				if(pCard.getCardTypeKey() == 6){
					event = 12;
				}
				Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_EVENT, event);
				Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_TOTAL_PAYMENT, totalPay);
				// "ALL" is only the default; a payer chosen earlier is kept.
				if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WHO_PAY)==null){
					Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_WHO_PAY, "ALL");
				}
				Constant.gameMethod.cancelTimer();
				
				
				// The played card is kept under ACTION_HAND_CARD.
				Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_HAND_CARD, pCard.clone());
				
				int playerPosition = -1;
				Player player = PlayerService.findPlayer(getLocalAddress());
				if(player!=null){
					playerPosition = player.getIndexPosition();
				}
				
				if(playerPosition >-1){
					List<PlayerCardBean> beanList1 = new ArrayList<PlayerCardBean>();
					beanList1.add((PlayerCardBean) pCard.clone());
					// A double-rent card in hand opens its own question, and the flow waits there.
					// Otherwise code 0 sends the card through DeckRules.processHandToDeck2 at
					// once, and any other code asks for confirmation first.
					boolean isExist = doubleRentActionCard("You have double rent action card", playerPosition, Constant.PLAYER_CARD_TYPE_HAND, beanList1);
					if(!isExist){
						if(Constant.monopolyTableScreen.getConfirmationCode()==0){
							DeckRules deckRules = new DeckRules(activity);
							deckRules.processHandToDeck2();
						}else{
							onCreateDialog(Constant.POP_DIALOG_DEAL_CONFIRMATION, null, (PlayerCardBean) pCard.clone(), null, false);
						}
					}
				}
				
			}else{
				Constant.monopolyTableScreen.setConfirmationCode(1);
				onCreateDialog(Constant.POP_DIALOG_RENT, propPositionList, (PlayerCardBean) pCard.clone(), null, false);
			}
		}else{
			Constant.monopolyTableScreen.setDialogTitle("Warning");
			Constant.monopolyTableScreen.setDialogMessage("Properties you own are not in one of these colours!");
			onCreateDialog(activity, Constant.DIALOG_ALERT, null);
		}
	}
	
	/**
	 * Same finish as the single-set rent path, for a set picked from the chooser with its rent
	 * already worked out. The multi-set options are dropped first.
	 */
	public void processSelectedRentProp(int totalPay, PlayerCardBean pCard){
		
		if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_RENT_MULTI_PROP)!=null){
			Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_RENT_MULTI_PROP);
		}
		
		if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_RENT_MULTI_CARD)!=null){
			Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_RENT_MULTI_CARD);
		}
		
		Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_ASK_PAYMENT, getLocalAddress());
		int event = 11;
		if(pCard.getCardTypeKey() == 6){
			event = 12;
		}
		Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_EVENT, event);
		Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_TOTAL_PAYMENT, totalPay);
		if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WHO_PAY)==null){
			Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_WHO_PAY, "ALL");
		}
		Constant.gameMethod.cancelTimer();
		
		Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_HAND_CARD, pCard.clone());
		Player player = PlayerService.findPlayer(getLocalAddress());
		int playerPosition = -1;
		if(player!=null){
			playerPosition = player.getIndexPosition();
		}
		
		List<PlayerCardBean> beanList1 = new ArrayList<PlayerCardBean>();
		beanList1.add((PlayerCardBean) pCard.clone());
		if(playerPosition > -1){
			boolean isExist = doubleRentActionCard("You have double rent action card", playerPosition, Constant.PLAYER_CARD_TYPE_HAND, beanList1);
			if(!isExist){
				if(Constant.monopolyTableScreen.getConfirmationCode()==0){
					DeckRules deckRules = new DeckRules(activity);
					deckRules.processHandToDeck2();
				}else{
					onCreateDialog(Constant.POP_DIALOG_DEAL_CONFIRMATION, null, (PlayerCardBean) pCard.clone(), null, false);
				}
			}
		}else{
			log.error("playerPosition == -1");
		}
	}
	
	/**
	 * Delegates to the stored rent charge for that set.
	 */
	public int countRentValue(int playerPosition, int propPosition){
		log.info("countRentValue propPosition "+propPosition);
		return PlayerCardService.findPropertyRentCharge(playerPosition, propPosition);
	}
	
	/**
	 * Places a house, hotel or wildcard on set propPosition after dropping the four house-or-hotel
	 * and wildcard options. A card from the hand (isMessy false) sets the in-progress flag and
	 * uses a play; a card already on the table does neither. ASYNC_MULTI_CARD carries the
	 * position, the card as JSON, the set and isHand as strings.
	 */
	public void processMultiHouseOrHotel(PlayerCardBean pCard, int propPosition, int playerPosition, boolean isMessy){
		if(pCard != null){
			if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_MULTI_WILDCARD_PROP)!=null){
				Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_MULTI_WILDCARD_PROP);
			}
			if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_MULTI_WILDCARD)!=null){
				Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_MULTI_WILDCARD);
			}
			if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_HOUSE_OR_HOTEL_PROP)!=null){
				Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_HOUSE_OR_HOTEL_PROP);
			}
			if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_HOUSE_OR_HOTEL)!=null){
				Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_HOUSE_OR_HOTEL);
			}
			
			boolean isHand = false;
			if(!isMessy){
				isHand=true;
				SaveSharedPreference.setPrefInProgress(context, isHand);
				setTurnAction(Constant.ACTION_PLAY_CARD, getTurnAction(Constant.ACTION_PLAY_CARD), -1);
			}
			
			AsyncTaskRunner runner = new AsyncTaskRunner(activity);
			runner.execute(String.valueOf(Constant.ASYNC_MULTI_CARD),
					String.valueOf(playerPosition), Constant.monopolyTableScreen.getGson().toJson(pCard), String.valueOf(propPosition), String.valueOf(isHand));
		}
	}
	
	/**
	 * Looks for a double-rent card (action type key 2) in the given pile. The first one is stored
	 * under ACTION_ASK_ACTION_CARD and offered in an ImageViewDialog together with beanList1, and
	 * checkIdle arms the reminder on that dialog. Returns whether one was found.
	 */
	private boolean doubleRentActionCard(String title, int playerPosition, int playerType, List<PlayerCardBean> beanList1){
		boolean isExist = false;
		List<PlayerCardBean> bList = PlayerCardService.findPlayerCardByTypeAndTypeKey(playerPosition, playerType, Constant.CARD_TYPE_ACTION, 2);
		if(bList!=null && bList.size()>0){
			isExist = true;
			Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_ASK_ACTION_CARD, bList.get(0).clone());
			ImageViewDialog alert = new ImageViewDialog();
			List<PlayerCardBean> beanList = new ArrayList<PlayerCardBean>();
			beanList.add((PlayerCardBean) bList.get(0).clone());
			Dialog dialog = alert.showDialog(activity, "Do you want to double the rent?", title, 2, beanList1, beanList, null);
			checkIdle(null, dialog);
		}
		return isExist;
	}
	
	/**
	 * Shows a custom toast, centred vertically, filled the same way as the confirmation layout.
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
	 * Fills the image rows, picture and text of either a layout or a dialog; the layout wins when
	 * both are given.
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
			if(bean.getCardKey()< 105 && bean.getCardType() == Constant.CARD_TYPE_PROPERTY_WILDCARD){
				CardBean cb = CardService.findCard(bean.getCardKey());
				if(cb!=null){
					if(bean.getCardSelectedKey() != cb.getCardTypeBean().getDefaultKey()){
						degree = 180;
					}
					cb.clear();
				}
			}
			setImageBitmap(imgView, bean.getCardKey(), degree, Constant.IMAGE_TYPE_MEDIUM);
		}
		if(text!=null){
			text.setText(msg);
		}
	}

	/**
	 * Returns the point view of the next active seat after the local player. Seats count up from
	 * the local index position and wrap past the number of stored players back to 1. With four
	 * players, the local player at seat 1 and seat 2 inactive, seat 3's view is returned. Returns
	 * 0 without a local player.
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







    /**
     * Recycle player objects. call this method after host or client disconnects
     */
    public void recyclePlayers(String addressLost) {
        // Handles a lost device. While playing, the player leaves the waiting-payment list, all
        // its cards go back to deck 2, its layouts are cleared, and it is marked inactive. Out of
        // a game, the player record is removed and the remaining players renumbered.
        log.info("recyclePlayers: " + addressLost);
        Player player = PlayerService.findPlayer(addressLost);

        List<PlayerCardBean> cards = null;
        int[] otherPlayers = null;

        if (Constant.mPlaying && player != null) {
            Toast.makeText(context, "Device connection was lost from " + player.get_name(), Toast.LENGTH_SHORT).show();
            log.info("Device connection was lost from " + player.get_name());

            // The lost player's point view is found among the waiting payers and removed. The
            // entry is stored again only if others remain.
            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WAITING_PAYMENT) != null && ((int[]) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WAITING_PAYMENT)).length > 0) {
                if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WAITING_PAYMENT) != null) {
                    otherPlayers = (int[]) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WAITING_PAYMENT);
                }

                if (otherPlayers != null) {
                    log.debug("otherPlayers: " + otherPlayers.length);
                    int fromIndexView = -1;
                    Player playerLost;
                    for (int i = 0; i < otherPlayers.length; i++) {
                        playerLost = PlayerService.findActivePlayerByPointView(otherPlayers[i]);
                        if (playerLost != null && playerLost.get_address().trim().equals(player.get_address().trim())) {
                            fromIndexView = otherPlayers[i];
                            break;
                        }
                    }
                    if (fromIndexView > -1) {
                        otherPlayers = Constant.removeElement(otherPlayers, fromIndexView);
                        log.debug("otherPlayers: " + otherPlayers.length);

                        Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_WAITING_PAYMENT);
                        if (otherPlayers.length > 0) {
                            Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_WAITING_PAYMENT, otherPlayers);
                        }
                    }
                }
            }
            cards = PlayerCardService.findPlayerCardByPlayerPosition(player.getIndexPosition());

            if (cards != null && cards.size() > 0) {
                DeckRules deckRules = new DeckRules(activity);

                for(PlayerCardBean c : cards){
                    // Each card of the lost player is added to deck 2 by key.
                    deckRules.addNewDeck2Card(c.getCardKey());
                }

                Constant.gameLayout.clearHandLayout(player.getIndexPosition());
                Constant.gameLayout.clearMoneyLayout(player.getIndexPosition());
                Constant.gameLayout.clearPropertyLayout(player.getIndexPosition());
                Constant.gameMethod.setBtnSignVisible(player.getIndexPosition(), false);
            }
            player.setPlayActive(0);
            PlayerService.updatePlayer((Player) player.clone());

            // Internet games pick a new host: the active player with the lowest point view. If
            // that is the local device and Constant.isHost() is false, it becomes host and starts
            // the deal-out wait list with every active address.
            if (player.getPlayVia() == 2) {
                Player hostPlayer = null;

                List<Player> players = PlayerService.findAllActivePlayers();
                if (players != null && players.size() > 1) {
                    Collections.sort(players, new Comparator<Player>() {
                        @Override
                        public int compare(Player p1, Player p2) {
                            return p1.getPlayerPointView() - p2.getPlayerPointView();
                        }
                    });
                    hostPlayer = (Player) players.get(0).clone();
                }

                if (!Constant.isHost() && hostPlayer != null && hostPlayer.get_address().equals(getLocalAddress())) {
                    Constant.isInternetHost = true;

                    if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WAIT_DEAL_OUT) == null) {
                        List<String> listWait = new ArrayList<String>();
                        for (Player activePlayer : players) {

                            listWait.add(activePlayer.get_address());
                            Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_WAIT_DEAL_OUT, listWait);
                        }
                    }
                }
            }

            // A host waiting for deal-out reports drops the lost address. When the remaining
            // reports match the active players, the turn goes to point view 1.
            if (Constant.isHost() && Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WAIT_DEAL_OUT) != null) {
                List<String> dealOutList = (List<String>) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WAIT_DEAL_OUT);
                dealOutList.remove(addressLost);

                List<Player> activePlayers = PlayerService.findAllActivePlayers();
                log.info("WaitDealOut TOTAL_PLAYERS " + activePlayers.size() + " dealOutList.size() " + dealOutList.size());

                if (dealOutList.size() == activePlayers.size()) {
                    Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_WAIT_DEAL_OUT);

                    log.info("ASYNC_SWITCH_PLAYER");
                    AsyncTaskRunner runner = new AsyncTaskRunner(activity);
                    runner.execute(String.valueOf(Constant.ASYNC_SWITCH_PLAYER), String.valueOf(1), String.valueOf(true));
                }
            }
        }
        List<Player> players = PlayerService.findAllActivePlayers();

        // Out of a game with more than one player left, point views are renumbered 1 to n in their
        // old order, so views 1, 3, 4 become 1, 2, 3, and seats are recomputed from the local
        // player's new view.
        if (!Constant.mPlaying && players != null && players.size() > 1) {
            PlayerService.deletePlayer(addressLost);

            List<Player> playerList = PlayerService.findAllPlayers();

            Collections.sort(playerList, new Comparator<Player>() {
                @Override
                public int compare(Player p1, Player p2) {
                    return p1.getPlayerPointView() - p2.getPlayerPointView();
                }
            });

            int pointView = 0;
            List<Player> tempPlayer = new ArrayList<>();
            for (int i = 0; i < playerList.size(); i++) {
                log.info("name: " + playerList.get(i).get_name() + " PlayerPointView: " + playerList.get(i).getPlayerPointView());
                playerList.get(i).setPlayerPointView(i + 1);

                if (playerList.get(i).get_address().equals(getLocalAddress())) {
                    pointView = playerList.get(i).getPlayerPointView();
                }
                tempPlayer.add((Player) playerList.get(i).clone());
            }
            log.info("pointView: " + pointView);

            if (pointView > 0) {
                Constant.gameMethod.setPlayerIndexPositions(pointView, tempPlayer, true);
            }
        } else if (!Constant.mPlaying && players != null && players.size() < 2) {
            resetAll(false);
            Constant.isBluetooth = true;
            mainScreen();
        }
    }

    /**
     * Moves on to the next active player when the lost player was the chosen one.
     */
    public void setRecycleNextPlayer(String addressLost) {
        // If the lost player held the turn, the search starts at the seat after it, wraps past
        // TOTAL_PLAYERS to 1, and stops at the first active seat.
        int indexP = -1;

        if (Constant.mPlaying && Constant.monopolyTableScreen.getChooseOption() != null) {
            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_TURN) != null) {
                String[] turnInfo = (String[]) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_TURN);

                if (turnInfo != null) {
                    log.info("b[0]: " + turnInfo[0]);
                    if (turnInfo[0] != null) {
                        Player turnPlayer = PlayerService.findPlayer(turnInfo[0]);

                        if (turnPlayer != null) {
                            log.info("playerB.getIndexPosition(): " + turnPlayer.getIndexPosition());
                            if (turnPlayer.get_address().equals(addressLost)) {
                                indexP = turnPlayer.getIndexPosition() + 1;
                            }
                        }
                    }
                }
            }
        }
        List<Player> players = PlayerService.findAllActivePlayers();

        if (Constant.mPlaying && players != null && players.size() > 0 && indexP > -1) {
            if (indexP > Constant.monopolyTableScreen.getTOTAL_PLAYERS()) {
                indexP = 1;
            }
            Player p = PlayerService.findActivePlayer(indexP);

            while (p == null) {
                indexP++;

                if (indexP > Constant.monopolyTableScreen.getTOTAL_PLAYERS()) {
                    indexP = 1;
                }
                p = PlayerService.findActivePlayer(indexP);
            }
            int nextViewPlayer = p.getPlayerPointView();
            log.info("nextViewPlayer: " + nextViewPlayer);

            // A host still waiting for deal-out reports switches to view 1 only if the lost
            // address had not reported and the reports already equal the active players; the wait
            // list is dropped either way. Otherwise the turn goes to the next active player's
            // view.
            if (Constant.isHost() && Constant.monopolyTableScreen.getChooseOption() != null && Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WAIT_DEAL_OUT) != null) {
                List<String> list = (List<String>) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WAIT_DEAL_OUT);

                if (list != null) {
                    boolean valid = false;

                    for (String s : list) {
                        if (s.equals(addressLost)) {
                            valid = true;
                            break;
                        }
                    }

                    if (!valid && list.size() == players.size()) {
                        log.info("ASYNC_SWITCH_PLAYER");
                        AsyncTaskRunner runner = new AsyncTaskRunner(activity);
                        runner.execute(String.valueOf(Constant.ASYNC_SWITCH_PLAYER), String.valueOf(1), String.valueOf(true));
                    }
                }
                Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_WAIT_DEAL_OUT);
            } else if (nextViewPlayer > 0) {
                AsyncTaskRunner runner = new AsyncTaskRunner(activity);
                runner.execute(String.valueOf(Constant.ASYNC_SWITCH_PLAYER), String.valueOf(nextViewPlayer), String.valueOf(true));
            }
        }
    }

    /**
     * change other player name
     */
    void setChangePlayerName(String fromWhoAddress, String newName) {
        // With a name, only the matching player that has not yet been flagged gets the name,
        // trimmed and upper-cased, and is flagged active. A null name flags every player. All
        // players are saved again.
        log.debug("<<***=== setChangePlayerName fromWhoAddress: " + fromWhoAddress + " newName: " + newName + "===***>>");

        List<Player> playerList = PlayerService.findAllPlayers();

        if (playerList != null && playerList.size() > 0) {
            for (Player p : playerList) {
                if (newName != null && p.get_address().equals(fromWhoAddress) && p.getPlayFlag() == 0) {
                    p.set_name(newName.toUpperCase().trim());
                    p.setPlayFlag(1);
                    p.setPlayActive(1);
                } else if (newName == null) {
                    p.setPlayFlag(1);
                    p.setPlayActive(1);
                }
                log.debug("<<***=== updatePlayer: " + p.get_name() + " PlayFlag: " + p.getPlayFlag() + " IndexPosition: " + p.getIndexPosition() + " PlayActive: " + p.getPlayActive() + "===***>>");
                PlayerService.updatePlayer((Player) p.clone());
            }
        }
        // The lobby list is rebuilt sorted by point view, with lines such as "Player 2: NAME".
        if (Constant.isInternet) {
            Constant.gameMethod.clearmInternetPlayerListArrayAdapter();
        } else {
            Constant.bluetoothChatService.clearmPlayerListArrayAdapter();
        }
        final StringBuilder sb = new StringBuilder();
        List<Player> list = PlayerService.findAllPlayers();
        Collections.sort(list, new Comparator<Player>() {
            @Override
            public int compare(Player s1, Player s2) {
                return s1.getPlayerPointView() - s2.getPlayerPointView();
            }
        });

        boolean isValid = true;

        for (Player p : list) {
            sb.append("Player ").append(p.getPlayerPointView()).append(": ").append(p.get_name());

            log.info("Players: " + sb.toString());
            if (Constant.isInternet) {
                Constant.gameMethod.addmInternetPlayerListArrayAdapter(sb.toString());

                // In an internet game the lobby is complete only when no active player is
                // unflagged and the participant count equals the stored player count. In Bluetooth
                // games every player must be flagged.
                if ((p.getPlayActive() == 1 && p.getPlayFlag() == 0) || Constant.mParticipants.size() != list.size()) {
                    log.info("Player Flag: " + p.getPlayFlag() + " Constant.mParticipants.size(): " + Constant.mParticipants.size() + " list.size(): " + list.size());
                    isValid = false;
                }

                if (!Constant.isInternetHost) {
                    switchToScreen(R.id.screen_client);
                }
            } else {
                Constant.bluetoothChatService.addmPlayerListArrayAdapter(sb.toString());

                if (p.getPlayFlag() == 0) {
                    isValid = false;
                }
            }
            sb.delete(0, sb.length());
        }

        if (Constant.mPlaying) {
            Constant.gameMethod.refreshPlayerInfo();
        }
        // The internet host starts the game automatically once the lobby is complete.
        if (!Constant.mPlaying && Constant.isInternet && isValid && Constant.isHost() && Constant.mParticipants.size() == list.size()) {
            log.debug("start Game.");
            switchToScreen(R.id.screen_game);
            Constant.monopolyTableScreen.startGameView();
        }
    }

    /**
     * update players
     */
    public void SetPlayer(final List<Player> list, final boolean isSetIndexPosition) {
        // Writes the given players to the store and to the lobby list, then seats them if asked.
        log.debug("SetPlayer: " + list.size());
        // Adapter changes are posted to the UI thread, since this may run on another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Constant.bluetoothChatService.getmPlayerListArrayAdapter() != null) {
                    Constant.bluetoothChatService.clearmPlayerListArrayAdapter();
                }
                Constant.gameMethod.clearmInternetPlayerListArrayAdapter();
            }
        });
        final StringBuilder sb = new StringBuilder();
        String address = null;
        log.debug("Constant.isBluetooth: " + Constant.isBluetooth);
        log.debug("Constant.isInternet: " + Constant.isInternet);

        int playVia, pointView;
        // The local address is the Bluetooth adapter address or Constant.mMyId. With neither mode
        // set, everything is reset and the method returns.
        if (Constant.isBluetooth) {
            playVia = 1;
            if (Constant.bluetoothChatService.getmLocalBluetoothAdapter() != null) {
                address = Constant.bluetoothChatService.getmLocalBluetoothAdapter().getAddress();
            }
            log.debug("PLAY_VIA_BLUETOOTH address: " + address);
        } else {
            if (!Constant.isInternet) {
                log.debug("playVia = 0");
                Constant.gameMethod.resetAll(false);
                Constant.gameMethod.mainScreen();
                return;
            }
            playVia = 2;
            address = Constant.mMyId;
            log.debug("PLAY_VIA_INTERNET address: " + address);
        }
        pointView = 0;

        for (int i = 0; i < list.size(); i++) {
            Player player = null;

            // Bluetooth reuses the stored record when there is one; otherwise the incoming player
            // is cloned.
            if (Constant.isBluetooth) {
                player = PlayerService.findPlayer(list.get(i).get_address());
            }

            if (player == null) {
                player = (Player) list.get(i).clone();
            }
            String name = player.get_name();

            if (player.get_address().equals(address)) {
                pointView = player.getPlayerPointView();

                // The local player's name can come from the Play Games profile while a name change
                // is still allowed.
                if (Constant.isInternet && Constant.mGoogleApiClient != null
                        && Constant.mGoogleApiClient.isConnected() && Constant.IS_CHANGE_NAME) {
                    name = Games.Players.getCurrentPlayer(Constant.mGoogleApiClient).getName();
                }
            }
            player.set_name(name);
            player.setPlayVia(playVia);

            log.debug("player.getPlayerPointView(): " + player.getPlayerPointView() + " player.get_address() " + player.get_address() + " player.getPlayVia() " + player.getPlayVia() + " player.get_name() " + player.get_name() + " player.get_active() " + player.getPlayActive() + " player.getIndexPosition() " + player.getIndexPosition());
            log.debug("player.getPlayFlag(): " + player.getPlayFlag());

            sb.append("Player ").append(player.getPlayerPointView()).append(": ").append(player.get_name());
            // The text is copied into a final string so the builder can be reused before the
            // posted runnable runs.
            final String s = sb.toString();
            log.debug("Players: " + sb.toString());

            if (Constant.isBluetooth) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Constant.bluetoothChatService.addmPlayerListArrayAdapter(s);
                    }
                });
            } else if (Constant.isInternet) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Constant.gameMethod.addmInternetPlayerListArrayAdapter(s);
                    }
                });
            }
            sb.delete(0, sb.length());
            PlayerService.insertPlayer((Player) player.clone());
        }
        log.debug("pointView: " + pointView + " isSetIndexPosition: " + isSetIndexPosition);

        // Seats are assigned only when the local player was in the list.
        if (pointView > 0 && isSetIndexPosition) {
            Constant.gameMethod.setPlayerIndexPositions(pointView, list, false);
        }
    }

    public void setChangeLocalUserName() {
        String localAddress = getLocalAddress();
        log.debug("localAddress: " + localAddress + " CHANGE_NAME: " + Constant.IS_CHANGE_NAME + " Constant.changeNameDialog: " + Constant.changeNameDialog);
        // Opens the name dialog only when a local address exists, a change is allowed, and no such
        // dialog is already open.
        if (localAddress != null && Constant.IS_CHANGE_NAME && Constant.changeNameDialog == null) {
            new ChangeNameDialog().showDialog(activity, localAddress);
        }
    }

    /**
     * set 5 player's positions, not point view
     * local player position should always be 1
     */
    public void setPlayerIndexPositions(int pointView, List<Player> pList, boolean updatePointView) {
        // Gives every player a seat index so that the local player always sits at 1 and the others
        // follow in point-view order, wrapping past pList.size() back to 1. The start value of seat is
        // chosen so that the counter reaches pList.size() + 1, and so wraps to 1, exactly at the
        // local player. For example, with 5 players and pointView 3, seat starts at 4: views 1 and 2
        // get seats 4 and 5, view 3 wraps to 1, and views 4 and 5 get 2 and 3. This relies on
        // pList holding point views 1..n with no gaps. Only pointView 1 to 5 sets a start value.
        // pList is sorted in place.
        int seat = 0;

        Collections.sort(pList, new Comparator<Player>() {
            @Override
            public int compare(Player s1, Player s2) {
                return s1.getPlayerPointView() - s2.getPlayerPointView();
            }
        });
        log.debug("setPlayerIndexPositions pointView " + pointView + " pList.size() " + pList.size());
        switch (pointView) {
            case 1:
                seat = pList.size() - (pList.size() - 1);
                break;
            case 2:
                seat = pList.size();
                break;
            case 3:
                seat = pList.size() - 1;
                break;
            case 4:
                seat = pList.size() - 2;
                break;
            case 5:
                seat = pList.size() - 3;
                break;
        }
        Player p;

        for (int i = 0; i < pList.size(); i++) {
            log.debug("name " + pList.get(i).get_name() + " PointView " + pList.get(i).getPlayerPointView());
            // A player not in the store is skipped and does not use up a seat.
            p = PlayerService.findPlayer(pList.get(i).get_address());

            if (p != null) {
                if (seat > pList.size()) {
                    seat = 1;
                }
                log.debug("setPlayerIndexPositions name " + p.get_name() + " setIndexPosition: " + seat);
                p.setIndexPosition(seat);

                // recyclePlayers passes true so that the renumbered point views are stored too.
                if (updatePointView) {
                    p.setPlayerPointView(pList.get(i).getPlayerPointView());
                }
                PlayerService.updatePlayer((Player) p.clone());
                seat++;
            }
        }
    }

    public void refreshPlayerInfo() {
        List<Player> players = PlayerService.findAllPlayers();
        // Sorted by point view, so labels and money are refreshed in that order.
        Collections.sort(players, new Comparator<Player>() {
            @Override
            public int compare(Player s1, Player s2) {
                return s1.getPlayerPointView() - s2.getPlayerPointView();
            }
        });
        log.info("TOTAL_PLAYERS: " + Constant.monopolyTableScreen.getTOTAL_PLAYERS());

        BankRules bankRules = new BankRules(activity);

        // players must hold at least getTOTAL_PLAYERS() entries. Seats outside 1 to 5 get no name
        // but still have their money recalculated.
        for (int i = 0; i < Constant.monopolyTableScreen.getTOTAL_PLAYERS(); i++) {
            switch (players.get(i).getIndexPosition()) {
                case 1:
                    Constant.monopolyTableScreen.getTvPlayer1().setText(players.get(i).get_name());
                    break;
                case 2:
                    Constant.monopolyTableScreen.getTvPlayer2().setText(players.get(i).get_name());
                    break;
                case 3:
                    Constant.monopolyTableScreen.getTvPlayer3().setText(players.get(i).get_name());
                    break;
                case 4:
                    Constant.monopolyTableScreen.getTvPlayer4().setText(players.get(i).get_name());
                    break;
                case 5:
                    Constant.monopolyTableScreen.getTvPlayer5().setText(players.get(i).get_name());
                    break;
            }
            bankRules.calculateOtherPositionMoney(players.get(i).getIndexPosition());
            Constant.gameMethod.setBtnSignVisible(players.get(i).getIndexPosition(), true);
        }
    }

    /**
     * Builds the player list from the room's participants, sorted by point view.
     */
    public List<Player> setInternetPlayerList(Room room) {
        // Builds players from the room. Each participant gets or keeps a record and is then given
        // a point view counted from the anchor, which is the inviter for a client and the local
        // participant for the host.
        List<Player> playerListTemp = new ArrayList<Player>();
        List<Player> playerList = new ArrayList<Player>();
        int totalPlayer = room.getParticipants().size();
        // count starts at the participant total, so a new record first gets a temporary view above
        // that total.
        int count = totalPlayer;

        List<Participant> participants = room.getParticipants();
        // Participants are sorted by id, giving every device the same order.
        Collections.sort(participants, new Comparator<Participant>() {
            @Override
            public int compare(Participant s1, Participant s2) {
                return s1.getParticipantId().compareTo(s2.getParticipantId());
            }
        });

        Player player;
        for (Participant p : participants) {
            log.debug("Constant.mMyId " + Constant.mMyId + " p.getParticipantId() " + p.getParticipantId() + "p.getDisplayName() " + p.getDisplayName() + " p.getStatus() " + p.getStatus() + " Participant.STATUS_JOINED 2");

            // status 2 is joined; lower ones have not joined yet
            if (p.getStatus() < 2) {
                // A participant that has not joined keeps its stored record or gets a new inactive
                // one.
                player = PlayerService.findPlayer(p.getParticipantId());

                if (player == null) {
                    count++;
                    player = new Player();
                    player.set_name(p.getDisplayName());
                    player.set_address(p.getParticipantId());
                    player.setPlayerPointView(count);
                    player.setPlayActive(0);
                    log.debug("p.getDisplayName() " + p.getDisplayName() + " PlayerPointView " + count);
                }
                playerListTemp.add((Player) player.clone());
            } else if (p.getStatus() == 2) {
                // A joined participant is marked active.
                player = PlayerService.findPlayer(p.getParticipantId());

                if (player == null) {
                    count++;
                    player = new Player();
                    player.set_name(p.getDisplayName());
                    player.set_address(p.getParticipantId());
                    player.setPlayerPointView(count);
                }
                player.setPlayActive(1);
                log.debug("p.getDisplayName() " + player.get_name() + " PlayerPointView " + player.getPlayerPointView() + " PlayActive " + player.getPlayActive());
                playerListTemp.add((Player) player.clone());
            } else {
                // need remove them from db
                log.debug("p.getStatus() " + p.getStatus());
                // Other participants are removed from the store, but only before a game starts.
                if (!Constant.mPlaying) {
                    player = PlayerService.findPlayer(p.getParticipantId());

                    if (player != null) {
                        PlayerService.deletePlayer(player.get_address());
                    }
                }
            }
        }

        // The walk starts at the anchor and wraps around the id order, so players whose ids sort
        // before the anchor take the views after the last one.
        for (int i = 0; i < playerListTemp.size(); i++) {
            String id = playerListTemp.get(i).get_address();
            if ((!Constant.isInternetHost && Constant.invitation != null && Constant.invitation.getInviter().getParticipantId().equals(id)) || (Constant.isInternetHost && id.equals(Constant.mMyId))) {
                Collections.rotate(playerListTemp, -i);
                break;
            }
        }
        while (!playerListTemp.isEmpty()) {
            Player p = (Player) playerListTemp.remove(0).clone();
            log.debug("Constant.mMyId " + Constant.mMyId + "p.get_address() " + p.get_address() + " p.get_name() " + p.get_name() + " p.getPlayerPointView() " + p.getPlayerPointView() + " PlayActive " + p.getPlayActive());

            // The anchor gets view 1. Each other player gets the next view, and when count has
            // reached the total it drops to 1 first. Example: with three participants whose ids
            // sort A, B, C and host B, the rotated order B, C, A gets views 1, 2, 3.
            if (!Constant.isInternetHost && Constant.invitation != null && Constant.invitation.getInviter().getParticipantId().equals(p.get_address())) {
                count = 1;
            } else if (Constant.isInternetHost && Constant.mMyId.equals(p.get_address())) {
                count = 1;
            } else {
                if (count >= totalPlayer) {
                    count = 1;
                }
                count++;
            }
            // A stored record keeps its data but takes the new active flag and view.
            player = PlayerService.findPlayer(p.get_address());

            if (player == null) {
                player = (Player) p.clone();
                player.setPlayerPointView(count);
                log.debug("new added PlayerPointView " + count);
            } else {
                player.setPlayActive(p.getPlayActive());
                player.setPlayerPointView(count);
            }
            playerList.add((Player) player.clone());
        }

        Collections.sort(playerList, new Comparator<Player>() {
            @Override
            public int compare(Player s1, Player s2) {
                return s1.getPlayerPointView() - s2.getPlayerPointView();
            }
        });

        return playerList;
    }

    public void exit() {
        // Locks the application context, the same lock the message methods use. The lock is
        // reentrant, so calling exit from a message handler does not block.
        synchronized (activity.getApplicationContext()) {
            log.debug("exit");
            resetAll(true);
            mainScreen();
        }
    }






	public void resetAll(boolean isShowAd) {
		// Timers and services stop first, then layouts and every dialog are closed, then sounds
		// and vibration stop, then mode flags and table state are reset.
		Constant.gameMethod.cancelPendingTimer();
		Constant.gameMethod.cancelTimer();
		Constant.stopViaService();
		Constant.gameLayout.resetLayout();
		Constant.gameMethod.dismissAlertDialog();
		Constant.gameMethod.dismissPopUpDialog();
		Constant.gameMethod.dismissAlertResponseDialog();
		Constant.gameMethod.dismissAlertWinDialog();
		Constant.gameMethod.dismissChangeNameDialog();
		Constant.gameMethod.dismisChatDialog();

		if (Constant.bgMusic != null && Constant.bgMusic.isPlaying()) {
			Constant.bgMusic.stop();
		}

		if (Constant.turnMusic != null && Constant.turnMusic.isPlaying()) {
			Constant.turnMusic.stop();
		}

		if (Constant.alertMusic != null && Constant.alertMusic.isPlaying()) {
			Constant.alertMusic.stop();
		}

		if (Constant.monopolyTableScreen.getTimer() != null) {
			Constant.monopolyTableScreen.stoptimertask();
		}

		if (Constant.gameMethod.getmInternetPlayerListArrayAdapter() != null) {
			Constant.gameMethod.clearmInternetPlayerListArrayAdapter();
		}
		
		if (Constant.bluetoothChatService.getmPlayerListArrayAdapter() != null) {
			Constant.bluetoothChatService.clearmPlayerListArrayAdapter();
		}
				
		if (Constant.vibrator != null) {
			Constant.vibrator.cancel();
		}

		if (Constant.alertMusic != null) {
			if (Constant.alertMusic.isPlaying()) {
				Constant.alertMusic.stop();
			}
		}
		
		// All mode flags return to the menu state, and the sequence counter restarts at 0.
		Constant.isBluetooth = false;
		Constant.isInternet = false;
		Constant.isHowPlay = false;
		Constant.mPlaying = false;
		Constant.IS_CHANGE_NAME = true;
		Constant.LAST_SEQ_ID = 0;		
		Constant.bluetoothChatService.setHost(true);
		Constant.bluetoothChatService.setMyIndex(0);
				
		if (Constant.monopolyTableScreen.getTvWhoseTurn() != null) {
			// Text changes are posted to the UI thread because a reset can run off it.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Constant.monopolyTableScreen.getTvWhoseTurn().setText("");
				}
			});
		}
				
		Constant.monopolyTableScreen.setCountDeck1Back(0);
		Constant.monopolyTableScreen.setTOTAL_PLAYERS(0);
		Constant.monopolyTableScreen.setTopDeck1(0);
		Constant.monopolyTableScreen.setWhoWin(0);
		Constant.monopolyTableScreen.setCardDeck(null);
		Constant.monopolyTableScreen.setCardList(null);
		// A fresh empty chooseOption replaces the old one, so later reads find an empty map rather
		// than null.
		Constant.monopolyTableScreen.setChooseOption(new SparseArray<>());
		
		if (Constant.monopolyTableScreen.getCountDownTimer() != null) {
			Constant.monopolyTableScreen.getCountDownTimer().cancel();
			Constant.monopolyTableScreen.setCountDownTimer(null);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Constant.monopolyTableScreen.getTvTimer().setText("");
				}
			});
		}						

		// The ad only shows if it has loaded.
		if (isShowAd) {
			showInterstitial();
		}
	}
			
	/**
	 * Element 1 carries sync_who. Element 2 carries sync_name only when the array has exactly
	 * three entries; otherwise the name is null and every player is flagged.
	 */
	private void processChangeName(JSONArray jarray) {
		synchronized (activity.getApplicationContext()) {
			log.debug("processChangeName");
			try {
				String playerAddress = handleUpdateAddress(jarray.getJSONObject(1));
				String changeName = null;
				if (jarray.length() == 3 && jarray.getJSONObject(2) != null && jarray.getJSONObject(2).has("sync_name")) {
					changeName = jarray.getJSONObject(2).getString("sync_name");
				}
				setChangePlayerName(playerAddress, changeName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Takes the last sync_turn found after the header and rebuilds that turn locally with send
	 * false, then announces it with a toast. Without one it returns false.
	 */
	private boolean processSwitchTurn(JSONArray jsonArray)	{
		synchronized (activity.getApplicationContext()) {
			log.debug("setInitTurnAction");
			JSONObject jobj = null;
			boolean isValid = true;
			int activeViewPlayer = -1;
			try {
				for (int i = 1; i < jsonArray.length(); i++) {
					jobj = jsonArray.getJSONObject(i);
					if (jobj.has("sync_turn")) {
						activeViewPlayer = handlePlayerTurn(jobj);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				isValid = false;
			}	
			
			log.debug("activeViewPlayer: " + activeViewPlayer);
			if (activeViewPlayer > -1) {
				setInitTurnAction(activeViewPlayer, false);
				switchPlayerTurn(true);
			} else {
				isValid = false;
			}
			
			return isValid;
		}
	}
	
	// The host collects the addresses of players done with the deal-out; once all active players
	// have reported, the turn is switched.
	private boolean processWaitDealOut(JSONArray jsonArray) {
		synchronized (activity.getApplicationContext()) {
			JSONObject jobj = null;
			boolean isValid = true;
			String updateAddress = null;
			try {
				for (int i = 1; i < jsonArray.length(); i++) {
					jobj = jsonArray.getJSONObject(i);
					if (jobj.has("sync_who")) {
						updateAddress = handleUpdateAddress(jobj);
					}
				}
				
				if (updateAddress != null) {
					// Only the host collects reports; others return true without changes. Reports
					// are appended without a duplicate check, and the list is stored again until
					// it reaches the active player count.
					if (Constant.isHost()) {
						List<String> list = null;
						if (Constant.monopolyTableScreen.getChooseOption() != null
								&& Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WAIT_DEAL_OUT) != null) {
							list = (List<String>) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WAIT_DEAL_OUT);
						}

						if (list == null) {
							list = new ArrayList<String>();
						}

						list.add(updateAddress);
						List<Player> activePlayers = PlayerService.findAllActivePlayers();
						log.info("WaitDealOut " + updateAddress + " TOTAL_PLAYERS " + activePlayers.size()
								+ " list.size() " + list.size());
						if (list.size() == activePlayers.size()) {
							// Remove the chooseOption
							Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_WAIT_DEAL_OUT);
							log.info("ASYNC_SWITCH_PLAYER");
							AsyncTaskRunner runner = new AsyncTaskRunner(activity);
							runner.execute(String.valueOf(Constant.ASYNC_SWITCH_PLAYER),
									String.valueOf(1), String.valueOf(true));
						} else {
							if (Constant.monopolyTableScreen.getChooseOption() != null
									&& Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WAIT_DEAL_OUT) != null) {
								Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_WAIT_DEAL_OUT);
							}
							Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_WAIT_DEAL_OUT, list);
						}
					} 
				}
			} catch (JSONException e) {
				e.printStackTrace();
				isValid = false;
			}	
			
			return isValid;
		}
	}	
	
	/**
	 * Reads the first sync_players entry as a map from point view to name. Each matching player
	 * gets the name trimmed and upper-cased and is flagged.
	 */
	private void processSyncNames(JSONArray jsonArray)	{
		synchronized (activity.getApplicationContext()) {
			JSONObject jobj = null;
			SparseArray<String> namesByPointView = null;
			try {
				for (int i = 1; i < jsonArray.length(); i++) {
					jobj = jsonArray.getJSONObject(i);
					if (jobj.has("sync_players")) {
						namesByPointView = handleSyncNames(jobj);
						break;
					}
				}
				
				if (namesByPointView != null) {
					for (int i = 0; i < namesByPointView.size(); i++) {
						Player p = PlayerService.findPlayerByPointView(namesByPointView.keyAt(i));
						if (p != null) {
							log.info("Sync old name: " + p.get_name() + " to new name: " + namesByPointView.valueAt(i) + " for Player view point: " + namesByPointView.keyAt(i) + "active status: " + p.getPlayActive());
							p.setPlayFlag(1);
							p.set_name(namesByPointView.valueAt(i).trim().toUpperCase());
							PlayerService.updatePlayer((Player) p.clone());
						}else {
							log.error("Sync name: " + namesByPointView.valueAt(i) + " for Player view point: " + namesByPointView.keyAt(i) + " not found!!!");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns null when sync_who is missing or unreadable.
	 */
	public String handleUpdateAddress(JSONObject jo) {
		String updateAddress = null;
		if (jo.has("sync_who")) {
			try {
				updateAddress = jo.getString("sync_who");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return updateAddress;
	}

	/**
	 * Returns 0 when sync_key is missing or not an int.
	 */
	public int handleCardKey(JSONObject jo) {
		int cardKey = 0;
		if (jo.has("sync_key")) {
			try {
				cardKey = jo.getInt("sync_key");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return cardKey;
	}

	/**
	 * Returns 0 when sync_idx is missing or not an int.
	 */
	public int handleIndexNumber(JSONObject jo) {
		int indexNo = 0;
		if (jo.has("sync_idx")) {
			try {
				indexNo = jo.getInt("sync_idx");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return indexNo;
	}

	/**
	 * Returns 0 when sync_slct_key is missing or not an int.
	 */
	public int handleSelectedKey(JSONObject jo) {
		int selectedKey = 0;
		if (jo.has("sync_slct_key")) {
			try {
				selectedKey = jo.getInt("sync_slct_key");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return selectedKey;
	}
	
	/**
	 * Returns -1 when sync_turn is missing or not an int, which processSwitchTurn treats as no
	 * turn.
	 */
	private int handlePlayerTurn(JSONObject jo) {
		int activeViewPlayer = -1;
		if (jo.has("sync_turn")) {
			try {
				activeViewPlayer = jo.getInt("sync_turn");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return activeViewPlayer;
	}

	/**
	 * Returns -1 when sync_act_event is missing or not an int.
	 */
	public int handleActionEvent(JSONObject jo) {
		int actionEvent = -1;
		if (jo.has("sync_act_event")) {
			try {
				actionEvent = jo.getInt("sync_act_event");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return actionEvent;
	}

	/**
	 * Action 1 reads sync_c_to1 and action 2 reads sync_c_to2. The value is a JSON array held as a
	 * string and parsed leniently into integers. Returns null for any other action or a missing
	 * key.
	 */
	@SuppressWarnings("unchecked")
	public List<Integer> handleActionCardTo(JSONObject jo, int action) {
		String result = null;
		switch (action) {
			case 1:
				if (jo.has("sync_c_to1")) {
					try {
						result = jo.getString("sync_c_to1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				break;
			case 2:
				if (jo.has("sync_c_to2")) {
					try {
						result = jo.getString("sync_c_to2");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				break;
			default:
				break;
		}

		GsonBuilder gbuilder = new GsonBuilder().setLenient();
		gbuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss'T'Z");
		Gson gson = gbuilder.create();
		List<Integer> arrayList = null;
		if (result != null) {
			JsonReader reader = new JsonReader(new StringReader(result));
			reader.setLenient(true);
			Type listType = new TypeToken<List<Integer>>() {}.getType();
			arrayList = gson.fromJson(reader, listType);
		}

		return arrayList;
	}
	
	/**
	 * sync_players holds a JSON string that Gson reads into a SparseArray keyed by point view.
	 */
	@SuppressWarnings("unchecked")
	private SparseArray<String> handleSyncNames(JSONObject jo) {
		GsonBuilder gbuilder = new GsonBuilder().setLenient();
		gbuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss'T'Z");
		Gson gson = gbuilder.create();
		SparseArray<String> namesByPointView = null;
		String update = null;
		if (jo.has("sync_players")) {
			try {
				update = jo.getString("sync_players");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (update != null) {
				JsonReader reader = new JsonReader(new StringReader(update));
				reader.setLenient(true);
				Type listType = new TypeToken<SparseArray<String>>() {
				}.getType();
				namesByPointView = gson.fromJson(reader, listType);
			}
		}

		return namesByPointView;
	}

	/**
	 * The ad must be shown on the main thread, so calls from other threads are posted there.
	 */
	private void showInterstitial() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					doShowInterstitial();
				}
			});
		} else {
			doShowInterstitial();
		}
	}

	private void doShowInterstitial() {
		if (!mInterstitialAd.isLoaded()) {
			log.debug("Interstitial ad is not loaded yet");
		} else {
			mInterstitialAd.show();
		}
	}
	
	/**
	 * Keeps the window awake while the flag is set.
	 */
	public void keepScreenOn() {
		activity.getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void stopKeepingScreenOn() {
		activity.getWindow().clearFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	// Switches to the game screen whose ID is screenId. Any other game
	// screens are made gone. If an invitation popup is necessary, it is shown.
	public void switchToScreen(int screenId) {
		// make the requested screen visible; hide all others.
		for (int id : INTERNET_SCREENS) {
			// keep game table screen visible
			if (screenId == R.id.screen_game) {
				// For the game screen every main layout except the game one is hidden; this is
				// repeated once per internet screen.
				for (int sid : MAIN_SCREENS) {
					if (sid != R.id.screen_game) {
						activity.findViewById(sid).setVisibility(View.GONE);
					}
				}
			}
			
			// For the wait and client screens, screen_main is shown again after every toggle, so
			// it stays visible under them.
			if (screenId == R.id.screen_wait || screenId == R.id.screen_client) {
				activity.findViewById(id).setVisibility(
						screenId == id ? View.VISIBLE : View.GONE);
				activity.findViewById(R.id.screen_main).setVisibility(
						View.VISIBLE);
			} else {
				activity.findViewById(id).setVisibility(
						screenId == id ? View.VISIBLE : View.GONE);
			}
		}

		// Remembered so that invitationToPlay can refresh the same screen.
		Constant.mCurScreen = screenId;

		// should we show the invitation popup?
		boolean showInvPopup;
		if (Constant.mIncomingInvitationId == null) {
			// no invitation, so no popup
			showInvPopup = false;
		} else if (Constant.mCurScreen == R.id.screen_main) {
			// if in main screen, we show the invite popup.
			showInvPopup = true;
		} else {
			// in any other screen, we don't show the invite popup
			showInvPopup = false;
		}
		
		activity.findViewById(R.id.invitation_popup).setVisibility(
				showInvPopup ? View.VISIBLE : View.GONE);
	}



		
	/**
	 * Leaves the playing state and opens the internet menu when the Games client is connected, or
	 * the sign-in screen otherwise.
	 */
	public void switchToMainScreen() {
		Constant.mPlaying = false;
		Constant.bWaitRoomDismissedFromCode = false;

		if (Constant.mGoogleApiClient != null
				&& Constant.mGoogleApiClient.isConnected()) {
			log.debug("DisplayName " + Games.Players.getCurrentPlayer(Constant.mGoogleApiClient).getDisplayName());
			log.debug("PlayerId " + Games.Players.getCurrentPlayer(Constant.mGoogleApiClient).getPlayerId());

			((TextView) activity.findViewById(R.id.player_name)).setText(Games.Players
					.getCurrentPlayer(Constant.mGoogleApiClient).getDisplayName());
			switchToScreen(R.id.screen_main);
		} else {
			((TextView) activity.findViewById(R.id.player_name)).setText("");
			switchToScreen(R.id.screen_sign_in);
		}
	}

	/**
	 * Needs a stored invitation. Joined participants are listed, the local one as "Me".
	 */
	public void displayClientScreen() {
		log.debug("displayClientScreen Participants size "
				+ Constant.mParticipants.size());
		log.debug("Inviter " + Constant.invitation.getInviter().getDisplayName());
		
		((TextView) activity.findViewById(R.id.waiting_host)).setText("Waiting "
				+ Constant.invitation.getInviter().getDisplayName() + " to start the game!");
		
		Constant.gameMethod.clearmInternetPlayerListArrayAdapter();
		for (Participant p : Constant.mParticipants) {
			if (p.getStatus() == Participant.STATUS_JOINED) {
				if (p.getParticipantId().equals(Constant.mMyId)) {
					Constant.gameMethod.addmInternetPlayerListArrayAdapter("Me");
				}else {
					Constant.gameMethod.addmInternetPlayerListArrayAdapter(p.getDisplayName());
				}
			}
		}
	
		log.debug("R.id.screen_client " + R.id.screen_client);
		switchToScreen(R.id.screen_client);
	}
	
	public void showHideToolBar(boolean show) {
		if (show)
			actionBar.show();
		else
			actionBar.hide();
	}
		
	/**
	 * Returns to the layout that fits the current mode. The showcase and the name dialog are
	 * closed first, and the reminder is cancelled during a game.
	 */
	public void mainScreen() {	
		if (Constant.gameMethod.getShowcaseView() != null
				&& Constant.gameMethod.getShowcaseView().isShowing()) {
			log.info("showcaseView.isShowing() " + Constant.gameMethod.getShowcaseView().isShowing());
			Constant.gameMethod.getShowcaseView().hide();
			Constant.setAlpha(1.0f, Constant.gameMethod.getInvite(),
					Constant.gameMethod.getPlay(),
					Constant.gameMethod.getDiscoverable());
		}
		
		Constant.gameMethod.dismissChangeNameDialog();
		
		if (Constant.mPlaying) {
			Constant.gameMethod.cancelTimer();
		}
		
		// On the UI thread the mode is checked in this order: game, Bluetooth, internet,
		// how-to-play, then the mode chooser. Exactly one main layout stays visible, and outside a
		// game resetMain runs once for each layout.
		activity.runOnUiThread(new Runnable() {		
			public void run() {
				for (int id : MAIN_SCREENS) {
					if (Constant.mPlaying) {
						log.info("switchToScreen screen_game");
						showHideToolBar(false);
						if (id == R.id.screen_game) {
							switchToScreen(R.id.screen_game);
						}else {
							activity.findViewById(id).setVisibility(View.GONE);
						}
					}else if (Constant.isBluetooth) {
						resetMain();
						if (id == R.id.bluetooth_layout) {
							activity.findViewById(id).setVisibility(View.VISIBLE);
						}else {
							activity.findViewById(id).setVisibility(View.GONE);
						}
					}else if (Constant.isInternet) {
						resetMain();
						if (id == R.id.internet_layout) {
							activity.findViewById(id).setVisibility(View.VISIBLE);
							switchToMainScreen();
						}else {
							activity.findViewById(id).setVisibility(View.GONE);
						}
					}else if (Constant.isHowPlay) {
						resetMain();
						if (id == R.id.screen_how_to_play) {
							activity.findViewById(id).setVisibility(View.VISIBLE);
						}else {
							activity.findViewById(id).setVisibility(View.GONE);					
						}
					}else {
						resetMain();
						if (id == R.id.playVia_layout) {
							activity.findViewById(id).setVisibility(View.VISIBLE);
						}else {
							activity.findViewById(id).setVisibility(View.GONE);	
						}						
					}
				}
			}
		});
	}
	
	/**
	 * Leaves the game, becomes internet host by default and shows the toolbar.
	 */
	private void resetMain() {
		Constant.isInternetHost = true;
		Constant.mPlaying = false;
		Constant.bWaitRoomDismissedFromCode = false;		
		showHideToolBar(true);		
	}
		
	/**
	 * Starts the table only on the host, and only once every player has changed its name. In an
	 * internet game another player without a name blocks silently; otherwise any player without
	 * one, the local one included, gets a wait dialog.
	 */
	public void startGame() {
		log.debug("start Game.");
		boolean flag = false;
		List<Player> list = PlayerService.findAllPlayers();
		if (list != null && list.size() > 0) {
			for (Player p : list) {
				log.debug("<<***=== startGame Player: " + p.get_name() +
						" PlayFlag: " + p.getPlayFlag() + 
						" IndexPosition: " + p.getIndexPosition() +
						" PlayActive: " + p.getPlayActive() +
						"===***>>");
				
				if (Constant.isInternet && p.getPlayFlag() == 0 && !p.get_address().equals(Constant.mMyId)) {
					flag = true;
					break;
				}

				// a player who has not changed the name yet blocks the start
				if (p.getPlayFlag() == 0) {
					flag = true;
					CustomAlertDialog alert = new CustomAlertDialog();
					alert.showDialog(activity, "Waiting", "Please wait " + p.get_name() + " change his/her name!", Constant.DIALOG_ALERT, null);
					break;
				}
			}
		}
		
		if (!flag && Constant.isHost()) {
			log.debug("startGameView.");
			switchToScreen(R.id.screen_game);
			Constant.monopolyTableScreen.startGameView();
		}
	}

	// Broadcast my data to every other joined participant
	private void broadcastData(String sendData) {
		// Sends the same bytes reliably to each joined participant except this one, with no send
		// callback.
		log.debug("broadcastData");
		synchronized (activity.getApplicationContext()) {
			// Send to everyone else
			byte[] msgBuf = sendData.getBytes();
			for (Participant p : Constant.mParticipants) {
				if (p.getParticipantId().equals(Constant.mMyId)) {
					continue;
				}
				
				if (p.getStatus() != Participant.STATUS_JOINED) {
					continue;
				}

				log.debug("send to: " + p.getParticipantId() + " p.getStatus() " + p.getStatus());
				Games.RealTimeMultiplayer.sendReliableMessage(Constant.mGoogleApiClient, null,
						msgBuf, Constant.mRoomId, p.getParticipantId());
			}
		}
	}

	// Broadcast my data to every other participant, whatever its status
	private void broadcastDataAll(String sendData) {
		// Sends to every participant except this one, whatever its status.
		log.debug("broadcastDataAll");
		synchronized (activity.getApplicationContext()) {
			// Send to everyone else
			byte[] msgBuf = sendData.getBytes();
			for (Participant p : Constant.mParticipants) {
				if (p.getParticipantId().equals(Constant.mMyId)) {
					continue;
				}

				log.debug("send to: " + p.getParticipantId() + " p.getStatus() " + p.getStatus());
				Games.RealTimeMultiplayer.sendReliableMessage(Constant.mGoogleApiClient, null,
						msgBuf, Constant.mRoomId, p.getParticipantId());
			}
		}
	}
	
	// Leave the room.
	public void leaveRoom() {
		// Only acts inside a room: stops alerts and the reminder, resets the mode flags, leaves
		// the room and returns to the menu.
		log.debug("Leaving room.");		
		
		if (Constant.mRoomId != null) {
			log.debug("Constant.mRoomId != null");
			
			if (Constant.vibrator != null) {
				Constant.vibrator.cancel();
			}
			
			if (Constant.alertMusic != null) {
				if (Constant.alertMusic.isPlaying()) {
					Constant.alertMusic.stop();
				}
			}
			
			Constant.gameMethod.cancelTimer();
			
			Constant.isInternetHost = true;
			Constant.isInternet = false;
			Constant.isBluetooth = false;
			Games.RealTimeMultiplayer.leave(Constant.mGoogleApiClient,
					new InternetRoomUpdateListener(), Constant.mRoomId);

			Constant.mRoomId = null;
			mainScreen();
		}
	}

	// Show the waiting room UI to track the progress of other players as they
	// enter the
	// room and get connected.
	public void showWaitingRoom(Room room) {
		// minimum number of players required for our game
		final int MIN_PLAYERS = 2;
		// The waiting room needs at least two players. Its result comes back to the activity with
		// RC_WAITING_ROOM.
		log.debug("MIN_PLAYERS " + MIN_PLAYERS);
		Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(
				Constant.mGoogleApiClient, room, MIN_PLAYERS);

		// show waiting room UI
		activity.startActivityForResult(i, Constant.RC_WAITING_ROOM);
	}










	/**
	 * Stores the invitation and its id, sets the invite text, and runs switchToScreen again on the
	 * current screen so the popup appears if that is the main screen.
	 */
	public void invitationToPlay(Invitation invitation){
		log.debug("invitationToPlay");

		Constant.invitation = invitation;

		Toast.makeText(context, "invitationToPlay by " + invitation.getInviter().getDisplayName(), Toast.LENGTH_SHORT).show();

		Constant.mIncomingInvitationId = invitation.getInvitationId();
		((TextView) activity.findViewById(R.id.incoming_invitation_text))
				.setText(invitation.getInviter().getDisplayName() + " " + context.getString(R.string.is_inviting_you));
		switchToScreen(Constant.mCurScreen);
	}

	public void showGameError(){
		BaseGameUtils.makeSimpleDialog(activity, activity.getString(R.string.game_problem));
		switchToMainScreen();
	}

	/**
	 * Refreshes participants from the room, rebuilds and stores the players, and, for a client not
	 * yet playing, switches to internet mode and the client waiting screen.
	 */
	public void updateRoom(Room room, boolean isSetIndexPosition){
		if(room != null){
			Constant.mParticipants = room.getParticipants();
		}
		if(Constant.mParticipants != null){
			List<Player> playerList = setInternetPlayerList(room);

			SetPlayer(playerList, isSetIndexPosition);

			log.debug("Constant.mPlaying " + Constant.mPlaying + " Constant.isInternet " + Constant.isInternet + " Constant.isInternetHost " + Constant.isInternetHost);

			if(!Constant.mPlaying && !Constant.isInternetHost){

				Constant.isInternet = true;
				Constant.isBluetooth = false;

				showHideToolBar(true);

				// show only the layout of the current connection type
				for(int i = 0; i < MAIN_SCREENS.length; ++i){
					int id = MAIN_SCREENS[i];
					if(Constant.isBluetooth){
						if(id == R.id.bluetooth_layout){
							activity.findViewById(id).setVisibility(View.VISIBLE);
						}else{
							activity.findViewById(id).setVisibility(View.GONE);
						}
					}else if(Constant.isInternet){
						if(id == R.id.internet_layout){
							activity.findViewById(id).setVisibility(View.VISIBLE);

							switchToMainScreen();
						}else{
							activity.findViewById(id).setVisibility(View.GONE);
						}
					}else{
						if(id == R.id.playVia_layout){
							activity.findViewById(id).setVisibility(View.VISIBLE);
						}else{
							activity.findViewById(id).setVisibility(View.GONE);
						}
					}
				}

				displayClientScreen();
			}
		}
	}

	/**
	 * The local player is the active player at seat 1 (see setPlayerIndexPositions). Returns null
	 * when there is none, and many callers compare against this value directly.
	 */
	public String getLocalAddress(){
		Player player = PlayerService.findActivePlayer(1);
		if(player != null){
			return player.get_address();
		}
		return null;
	}

	public String getLocalName(){
		Player player = PlayerService.findActivePlayer(1);
		if(player != null){
			return player.get_name();
		}
		return null;
	}

	/**
	 * Sends jsonArray as the next ordered message or, with responseSequence, acknowledges sequence
	 * responseSeqId. Both paths hold the shared lock.
	 */
	public void sync(JSONArray jsonArray, boolean responseSequence, int responseSeqId){

		synchronized(activity.getApplicationContext()){
			if(!responseSequence){
				// The next id is one past the larger of the last stored id and the counter: stored
				// 7 with counter 5 gives 8, stored 7 with counter 9 gives 10, and nothing stored
				// gives 1.
				SequenceBean lastSeqBean = SequenceService.findLastSequence();
				if(lastSeqBean != null){
					int lastSeq = lastSeqBean.getSeqId();
					if(lastSeq >= Constant.LAST_SEQ_ID){
						Constant.LAST_SEQ_ID = lastSeq + 1;
					}else{
						++Constant.LAST_SEQ_ID;
					}
				}else{
					Constant.LAST_SEQ_ID = 1;
				}

				log.info("<<<***Constant.LAST_SEQ_ID***>>>: " + Constant.LAST_SEQ_ID);

				// One pending row per other active player records who still has to acknowledge
				// this id.
				List<Player> activePlayer = PlayerService.findAllActivePlayers();
				if(activePlayer != null){
					for(Player p : activePlayer){
						if(!p.get_address().equals(getLocalAddress())){
							PendingSequenceBean pendingBean = new PendingSequenceBean();
							pendingBean.setSeqId(Constant.LAST_SEQ_ID);
							pendingBean.setPlayerAddress(p.get_address());
							PendingSequenceService.insertPendingSequence((PendingSequenceBean) pendingBean.clone());
						}
					}
				}

				SequenceBean sequenceBean = new SequenceBean();
				sequenceBean.setSeqId(Constant.LAST_SEQ_ID);
				sequenceBean.setMessage(jsonArray.toString());

				SequenceService.insertSequence((SequenceBean) sequenceBean.clone());

				SequenceBean bean = SequenceService.findSequence(Constant.LAST_SEQ_ID);
				if(bean != null){
					// Wire form: [{seq_id: n}, {seq_cont: the original array as a string}].
					JSONArray jsonArrayFinal = new JSONArray();
					try{
						jsonArrayFinal.put(new JSONObject().put("seq_id", Constant.LAST_SEQ_ID));
						jsonArrayFinal.put(new JSONObject().put("seq_cont", jsonArray.toString()));
					}catch(JSONException e){
						e.printStackTrace();
					}

					String toSend = jsonArrayFinal.toString();

					log.info("toSend: " + toSend);
					log.info("toSend length: " + toSend.length());

					// The transport follows the local player's playVia: 1 for Bluetooth, 2 for the
					// real-time room.
					Player player = PlayerService.findActivePlayer(1);
					if(player != null){
						if(player.getPlayVia() == 1){
							Constant.bluetoothChatService.sendMessage(toSend);
						}else if(player.getPlayVia() == 2){
							broadcastData(toSend);
						}
					}
				}
			}else{
				// A response is only sent for a sequence stored locally. It names the sequence and
				// this device's address.
				SequenceBean bean = SequenceService.findSequence(responseSeqId);
				if(bean != null){
					JSONArray jsonArrayFinal = new JSONArray();
					try{
						jsonArrayFinal.put(new JSONObject().put("resp_seq_id", responseSeqId));
						jsonArrayFinal.put(new JSONObject().put("resp_seq_add", getLocalAddress()));
					}catch(JSONException e){
						e.printStackTrace();
					}

					String toSend = jsonArrayFinal.toString();

					log.info("toSend: " + toSend);
					log.info("toSend length: " + toSend.length());

					Player player = PlayerService.findActivePlayer(1);
					if(player != null){
						if(player.getPlayVia() == 1){
							Constant.bluetoothChatService.sendMessage(toSend);
						}else if(player.getPlayVia() == 2){
							broadcastData(toSend);
						}
					}
				}
			}
		}
	}

	/**
	 * Same as sync but keyed by a string code and without ordering, so these messages can be
	 * applied in any order. sendAll also reaches participants not yet joined. The local address
	 * must exist, since it is trimmed.
	 */
	void sync2(JSONArray jsonArray, boolean responseSequenceCode, String responseSeqCode, boolean sendAll){

		synchronized(activity.getApplicationContext()){
			if(!responseSequenceCode){
				log.info("<<<***responseSeqCode***>>>: " + responseSeqCode);

				List<Player> activePlayer = PlayerService.findAllActivePlayers();
				if(activePlayer != null){
					String localAddress = getLocalAddress();
					for(Player p : activePlayer){
						log.info("<<<***responseBeforeSeqCode p.get_address()***>>>: " + p.get_address() + " locatAddress: " + localAddress);
						if(!p.get_address().trim().equals(localAddress.trim())){
							log.info("<<<***responseBeforeSeqCode p.get_address()***>>>: " + p.get_address() + " locatAddress: " + localAddress);
							PendingSequenceCodeBean pendingBean = new PendingSequenceCodeBean();
							pendingBean.setSeqCode(responseSeqCode);
							pendingBean.setPlayerAddress(p.get_address());
							PendingSequenceCodeService.insertPendingSequence((PendingSequenceCodeBean) pendingBean.clone());
						}
					}
				}

				SequenceCodeBean sequenceBean = new SequenceCodeBean();
				sequenceBean.setSeqCode(responseSeqCode);
				sequenceBean.setMessage(jsonArray.toString());

				SequenceCodeService.insertSequence((SequenceCodeBean) sequenceBean.clone());

				SequenceCodeBean bean = SequenceCodeService.findSequence(responseSeqCode);
				if(bean != null){
					JSONArray jsonArrayFinal = new JSONArray();
					try{
						jsonArrayFinal.put(new JSONObject().put("seq_cod", responseSeqCode));
						jsonArrayFinal.put(new JSONObject().put("seq_cod_cont", jsonArray.toString()));
					}catch(JSONException e){
						e.printStackTrace();
					}

					String toSend = jsonArrayFinal.toString();

					log.info("toSend: " + toSend);
					log.info("toSend length: " + toSend.length());

					Player player = PlayerService.findPlayer(getLocalAddress());
					if(player != null){
						if(player.getPlayVia() == 1){
							Constant.bluetoothChatService.sendMessage(toSend);
						}else if(player.getPlayVia() == 2){
							if(sendAll){
								broadcastDataAll(toSend);
							}else{
								broadcastData(toSend);
							}
						}
					}else{
						log.error("player == null");
					}
				}
			}else{
				log.info("<<<***responseSeqCode***>>>: " + responseSeqCode);

				SequenceCodeBean bean = SequenceCodeService.findSequence(responseSeqCode);
				if(bean != null){
					JSONArray jsonArrayFinal = new JSONArray();
					try{
						jsonArrayFinal.put(new JSONObject().put("resp_seq_cod_id", responseSeqCode));
						jsonArrayFinal.put(new JSONObject().put("resp_seq_cod_add", getLocalAddress()));
					}catch(JSONException e){
						e.printStackTrace();
					}

					String toSend = jsonArrayFinal.toString();

					log.info("toSend: " + toSend);
					log.info("toSend length: " + toSend.length());

					Player player = PlayerService.findPlayer(getLocalAddress());
					if(player != null){
						if(player.getPlayVia() == 1){
							Constant.bluetoothChatService.sendMessage(toSend);
						}else if(player.getPlayVia() == 2){
							if(sendAll){
								broadcastDataAll(toSend);
							}else{
								broadcastData(toSend);
							}
						}
					}else{
						log.error("player == null");
					}
				}
			}
		}
	}

	/**
	 * Sends an ordered message again with its content under req_seq_id.
	 */
	public void syncRequestSeq(int seqId, String content){

		synchronized(activity.getApplicationContext()){
			JSONArray jsonArrayFinal = new JSONArray();
			try{
				jsonArrayFinal.put(new JSONObject().put("req_seq_id", seqId));
				jsonArrayFinal.put(new JSONObject().put("req_seq_cont", content));
			}catch(JSONException e){
				e.printStackTrace();
			}

			String toSend = jsonArrayFinal.toString();

			log.info("toSend syncRequestSeq: " + toSend);
			log.info("toSend syncRequestSeq length: " + toSend.length());

			Player player = PlayerService.findActivePlayer(1);
			if(player != null){
				if(player.getPlayVia() == 1){
					Constant.bluetoothChatService.sendMessage(toSend);
				}else if(player.getPlayVia() == 2){
					broadcastData(toSend);
				}
			}
		}
	}

	/**
	 * Sends a coded message again. req_seq_cod_add names the only receiver that acts on it.
	 */
	public void syncRequestBeforeSeq(String seqCode, String content, String pendingAddress, boolean sendAll){

		synchronized(activity.getApplicationContext()){
			JSONArray jsonArrayFinal = new JSONArray();
			try{
				jsonArrayFinal.put(new JSONObject().put("req_seq_cod", seqCode));
				jsonArrayFinal.put(new JSONObject().put("req_seq_cod_cont", content));
				jsonArrayFinal.put(new JSONObject().put("req_seq_cod_add", pendingAddress));
			}catch(JSONException e){
				e.printStackTrace();
			}

			String toSend = jsonArrayFinal.toString();

			log.info("toSend syncRequestBeforeSeq: " + toSend);
			log.info("toSend syncRequestBeforeSeq length: " + toSend.length());

			Player player = PlayerService.findActivePlayer(1);
			if(player != null){
				if(player.getPlayVia() == 1){
					Constant.bluetoothChatService.sendMessage(toSend);
				}else if(player.getPlayVia() == 2){
					if(sendAll){
						broadcastDataAll(toSend);
					}else{
						broadcastData(toSend);
					}
				}
			}
		}
	}

	/**
	 * Entry point for every received message. The first object's key selects seq_cod, req_seq_cod,
	 * resp_seq_cod_id, seq_id, req_seq_id or resp_seq_id handling. Parse errors are only printed.
	 */
	public void syncMessageCommunication(String message, String mSenderName){

		synchronized(activity.getApplicationContext()){
			try{
				JSONArray jsonArray = new JSONArray(message);

				log.debug("jsonArray " + jsonArray);

				JSONObject jObj = jsonArray.getJSONObject(0);

				log.debug("jObj " + jObj);

				int latestSeqId = 0;
				SequenceBean latestSeq = SequenceService.findLastSequence();
				if(latestSeq != null){
					latestSeqId = latestSeq.getSeqId();

					log.debug("latestSqeContent: " + latestSeq.getMessage());
				}

				// A recorded winner means a new game: all sequence tables are wiped and the latest
				// id drops to 0, so the next game's id 1 is accepted.
				if(Constant.monopolyTableScreen.getWhoWin() > 0){ // RESET
					latestSeqId = 0;

					Constant.monopolyTableScreen.setWhoWin(0);

					SequenceService.deleteAllSequences();
					PendingSequenceService.deleteAllPendingSequences();
					SequenceCodeService.deleteAllSequences();
					PendingSequenceCodeService.deleteAllPendingSequences();
				}

				log.debug("latestSqeId: " + latestSeqId);

				if(jObj.has("seq_cod")){
					String seqCode = jObj.getString("seq_cod");

					String content = jsonArray.getJSONObject(1).getString("seq_cod_cont");

					boolean isValid = true;

					// A code not seen before is applied. A known code is only recorded and
					// acknowledged again, so a message sent twice is never applied twice.
					SequenceCodeBean sequenceBean = SequenceCodeService.findSequence(seqCode);
					if(null == sequenceBean){
						isValid = Constant.gameMethod.handleMessageBroadcast(seqCode, content, mSenderName);
					}else{
						log.debug("<<<===*** Exist SqeCode: " + sequenceBean.getSeqCode() + " content: " + sequenceBean.getMessage() + " ***===>>>");
					}

					if(isValid){
						SequenceCodeBean insertBean = new SequenceCodeBean();
						insertBean.setSeqCode(seqCode);
						insertBean.setMessage(content);

						SequenceCodeService.insertSequence((SequenceCodeBean) insertBean.clone());

						if(Constant.mPlaying){
							Constant.gameMethod.sync2(null, true, seqCode, false);
						}else{
							Constant.gameMethod.sync2(null, true, seqCode, true);
						}
					}
				}else if(jObj.has("req_seq_cod")){
					String seqCode = jObj.getString("req_seq_cod");

					String content = jsonArray.getJSONObject(1).getString("req_seq_cod_cont");

					String address = jsonArray.getJSONObject(2).getString("req_seq_cod_add");

					String localAddress = getLocalAddress();

					// Requests addressed to other devices are ignored.
					if(address.trim().equals(localAddress.trim())){
						log.debug("<<<===***REQUEST_BEFORE_SEQUENCE FROM: " + address + " seqCode: " + seqCode + " ***===>>>");

						// "syncChangeName" is answered by sending the local name under the code
						// NAME_ followed by the local address.
						if(seqCode.equals("syncChangeName")){
							Player localPlayer = PlayerService.findPlayer(localAddress.trim());
							if(localPlayer != null){
								JSONArray changeNameArray;
								try{
									changeNameArray = new JSONArray();
									changeNameArray.put(new JSONObject().put(String.valueOf(Constant.ASYNC_CHANGE_PLAYER_NAME), String.valueOf(Constant.ASYNC_CHANGE_PLAYER_NAME)));
									changeNameArray.put(new JSONObject().put("sync_who", localAddress.trim()));
									changeNameArray.put(new JSONObject().put("sync_name", localPlayer.get_name().trim()));

									log.info("send changeName " + localPlayer.get_name().trim());

									StringBuilder sb = new StringBuilder();
									sb.append("NAME_").append(localPlayer.get_address());

									Constant.gameMethod.sync2(changeNameArray, false, sb.toString(), true);

									sb.delete(0, sb.length());
								}catch(JSONException e){
									e.printStackTrace();
								}
							}

						}else{
							boolean isValid = true;

							SequenceCodeBean sequenceBean = SequenceCodeService.findSequence(seqCode);
							if(null == sequenceBean){
								isValid = Constant.gameMethod.handleMessageBroadcast(seqCode, content, mSenderName);
							}else{
								log.debug("<<<===*** Exist SqeCode: " + sequenceBean.getSeqCode() + " content: " + sequenceBean.getMessage() + " ***===>>>");
							}

							if(isValid){
								SequenceCodeBean insertBean = new SequenceCodeBean();
								insertBean.setSeqCode(seqCode);
								insertBean.setMessage(content);

								SequenceCodeService.insertSequence((SequenceCodeBean) insertBean.clone());

								if(Constant.mPlaying){
									Constant.gameMethod.sync2(null, true, seqCode, false);
								}else{
									Constant.gameMethod.sync2(null, true, seqCode, true);
								}
							}
						}
					}
				}else if(jObj.has("resp_seq_cod_id")){
					String seqCode = jObj.getString("resp_seq_cod_id");

					String address = jsonArray.getJSONObject(1).getString("resp_seq_cod_add");

					// An acknowledgement removes the pending row for that code and sender.
					PendingSequenceCodeBean pendingSequenceBean = PendingSequenceCodeService.findPendingSequence(seqCode, address);
					if(null != pendingSequenceBean){
						PendingSequenceCodeService.deleteSequence((PendingSequenceCodeBean) pendingSequenceBean.clone());
					}
				}else if(jObj.has("seq_id")){
					int seqId = jObj.getInt("seq_id");
					String content = jsonArray.getJSONObject(1).getString("seq_cont");

					log.debug("latestSqeId: " + latestSeqId + " seqId: " + seqId + " content: " + content);

					// Ordered messages are applied only in sequence: with latest 7, id 8 is taken
					// while 9 and 7 are ignored. An applied id becomes the counter and is
					// acknowledged.
					if(latestSeqId == seqId - 1){
						boolean isValid = true;

						SequenceBean sequenceBean = SequenceService.findSequence(seqId);
						if(null == sequenceBean){
							isValid = Constant.gameMethod.handleMessageBroadcast(null, content, mSenderName);
						}else{
							log.debug("<<<===*** Exist SqeId: " + sequenceBean.getSeqId() + " content: " + sequenceBean.getMessage() + " ***===>>>");
						}

						if(isValid){
							Constant.LAST_SEQ_ID = seqId;

							SequenceBean insertBean = new SequenceBean();
							insertBean.setSeqId(seqId);
							insertBean.setMessage(content);

							SequenceService.insertSequence((SequenceBean) insertBean.clone());

							Constant.gameMethod.sync(null, true, seqId);
						}
					}
				}else if(jObj.has("req_seq_id")){
					int seqId = jObj.getInt("req_seq_id");
					String content = jsonArray.getJSONObject(1).getString("req_seq_cont");

					log.debug("latestSqeId: " + latestSeqId + " seqId: " + seqId + " content: " + content);

					boolean isValid = false;

					// A requested id is taken if it is the next one, and also if it was already
					// seen; in that case it is stored and acknowledged again without being
					// applied.
					if(latestSeqId == seqId - 1){
						isValid = true;

						SequenceBean sequenceBean = SequenceService.findSequence(seqId);
						if(null == sequenceBean){
							isValid = Constant.gameMethod.handleMessageBroadcast(null, content, mSenderName);
						}else{
							log.debug("<<<===*** Exist SqeId: " + sequenceBean.getSeqId() + " content: " + sequenceBean.getMessage() + " ***===>>>");
						}

					}else if(seqId <= latestSeqId){
						isValid = true;
					}

					log.debug("<<<===***isValid: " + isValid + " ***===>>>");

					if(isValid){
						SequenceBean insertBean = new SequenceBean();
						insertBean.setSeqId(seqId);
						insertBean.setMessage(content);

						SequenceService.insertSequence((SequenceBean) insertBean.clone());

						Constant.gameMethod.sync(null, true, seqId);
					}
				}else if(jObj.has("resp_seq_id")){
					int seqId = jObj.getInt("resp_seq_id");
					String address = jsonArray.getJSONObject(1).getString("resp_seq_add");

					// The remaining pending rows are then only logged.
					PendingSequenceBean pendingSequenceBean = PendingSequenceService.findPendingSequence(seqId, address);
					if(null != pendingSequenceBean){
						PendingSequenceService.deleteSequence((PendingSequenceBean) pendingSequenceBean.clone());
					}

					List<PendingSequenceBean> list = PendingSequenceService.findPendingSequences();
					if((list != null) && (list.size() > 0)){
						for(PendingSequenceBean p : list){

							log.debug("SeqId: " + p.getSeqId() + " PlayerAddress: " + p.getPlayerAddress());

							Player player = PlayerService.findPlayer(p.getPlayerAddress());

							SequenceBean sb = SequenceService.findSequence(p.getSeqId());
							if(sb != null){
								log.debug("SeqId: " + sb.getSeqId() + " Message: " + sb.getMessage());
							}

							if(player != null){
								log.debug("name: " + player.get_name() + " PlayActive: " + player.getPlayActive() + " PlayerPointView: " + player.getPlayerPointView() + " IndexPosition: " + player.getIndexPosition());
							}
						}
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
	}




















    /**
     * Applies one message and returns whether the caller should record and acknowledge it. The
     * keys are checked one after another, so if several are present the last match decides the
     * result.
     */
    private boolean handleMessageBroadcast(String seqCode, String content, String mSenderName) {

        synchronized (activity.getApplicationContext()) {
            boolean isValid = false;

            GsonBuilder gbuilder = new GsonBuilder().setLenient();
            gbuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss'T'Z");
            Gson gson = gbuilder.create();

            try {
                final JSONArray jsonArray = new JSONArray(content);
                JSONObject jObj = jsonArray.getJSONObject(0);

                // "play" first syncs names. Only a non-host device then reads the deck as an int
                // array and opens the table.
                if (jObj.has("play")) {
                    log.debug("jObj.has(Constant.PLAY)");
                    Constant.gameMethod.processSyncNames(jsonArray);
                    String message = jObj.getString("play");
                    JsonReader reader = new JsonReader(new StringReader(message));
                    reader.setLenient(true);
                    if (((Constant.isBluetooth && Constant.bluetoothChatService != null && !Constant.bluetoothChatService.isHost()) || (Constant.isInternet && !Constant.isInternetHost))) {
                        Constant.monopolyTableScreen.setCardDeck(gson.fromJson(reader, int[].class));
                        log.debug("**** GameMethod.cardDeck **** " + Constant.monopolyTableScreen.getCardDeck().length);
                        log.debug("start Game.");

                        Constant.gameMethod.switchToScreen(R.id.screen_game);
                        Constant.monopolyTableScreen.startGameView();
                        isValid = true;
                    }
                } else if (jObj.has("chat")) {

                    log.debug("jObj.has(Constant.CHAT)");
                    // Chat lines read "sender:  text". Beyond 10 lines the oldest is dropped.
                    String message = jObj.getString("chat");
                    Constant.mConversationArrayAdapter.add(mSenderName + ":  " + message);
                    if (Constant.mConversationArrayAdapter.getCount() > 10) {
                        String m = Constant.mConversationArrayAdapter.getItem(0);
                        Constant.mConversationArrayAdapter.remove(m);
                    }
                    isValid = true;

                } else {

                    if (jObj.has("sync_finish")) {
                        log.debug("jObj.has(Constant.SYNC_FINISH)");
                        Constant.gameMethod.exit();
                        isValid = true;
                    }

                    if (jObj.has(String.valueOf(Constant.ASYNC_CHANGE_PLAYER_NAME))) {
                        log.debug("jObj.has(String.valueOf(Constant.ASYNC_CHANGE_PLAYER_NAME))");
                        Constant.gameMethod.processChangeName(jsonArray);
                        isValid = true;
                    }

                    if (activity != null) {

                        if (jObj.has(String.valueOf(Constant.ASYNC_WAIT_DEAL_OUT))) {
                            log.debug("jObj.has(String.valueOf(Constant.ASYNC_WAIT_DEAL_OUT))");
                            isValid = Constant.gameMethod.processWaitDealOut(jsonArray);
                        }

                        if (jObj.has(String.valueOf(Constant.ASYNC_DECK2_CARD))) {

                            log.debug("jObj.has(String.valueOf(Constant.ASYNC_DECK2_CARD))");
                            DeckRules deckRules = new DeckRules(activity);
                            isValid = deckRules.processHandDeck2(jsonArray);

                        }

                        //ADD TO BANK (MONEYCARD)
                        if (jObj.has(String.valueOf(Constant.ASYNC_MONEY_CARD))) {
                            log.debug("jObj.has(String.valueOf(Constant.ASYNC_MONEY_CARD))");
                            BankRules bankRules = new BankRules(activity);
                            isValid = bankRules.processBank(jsonArray);
                        }

                        if (jObj.has(String.valueOf(Constant.ASYNC_PROP_CARD))) {
                            PropertyRules propertyRules = new PropertyRules(activity);
                            isValid = propertyRules.processProperty(jsonArray);
                        }

                        if (jObj.has(String.valueOf(Constant.ASYNC_PROP_CARD_LOOP))) {
                            log.debug("jObj.has(String.valueOf(Constant.ASYNC_PROP_CARD_LOOP))");
                            PropertyRules propertyRules = new PropertyRules(activity);
                            isValid = propertyRules.processPropertyLoop(jsonArray);
                        }

                        if (jObj.has(String.valueOf(Constant.ASYNC_MULTI_CARD))) {
                            log.debug("jObj.has(String.valueOf(Constant.ASYNC_MULTI_CARD))");
                            PropertyRules propertyRules = new PropertyRules(Constant.gameMethod.getActivity());
                            isValid = propertyRules.processPropertyMultiColor(jsonArray);
                        }

                        if (jObj.has(String.valueOf(Constant.ASYNC_PAYMENT))) {
                            log.debug("jObj.has(String.valueOf(Constant.ASYNC_PAYMENT))");
                            // A payment records and acknowledges itself before it is processed and
                            // returns false, so the caller does not record or acknowledge it a
                            // second time.
                            SequenceCodeBean insertBean = new SequenceCodeBean();
                            insertBean.setSeqCode(seqCode);
                            insertBean.setMessage(content);
                            SequenceCodeService.insertSequence((SequenceCodeBean) insertBean.clone());
                            if (Constant.mPlaying){
                                Constant.gameMethod.sync2(null, true, seqCode, false);
                            }else{
                                Constant.gameMethod.sync2(null, true, seqCode, true);
                            }
                            PaymentRules paymentRules = new PaymentRules(activity);
                            paymentRules.processPayment(jsonArray);
                            isValid = false;
                        }

                        if (jObj.has(String.valueOf(Constant.ASYNC_DEAL_DECK1_TO_HAND))) {
                            log.debug("jObj.has(String.valueOf(Constant.ASYNC_DEAL_DECK1_TO_HAND))");
                            DeckRules deckRules = new DeckRules(activity);
                            isValid = deckRules.processDeck1ToHand(jsonArray);
                        }

                        if (jObj.has(String.valueOf(Constant.ASYNC_SWITCH_PLAYER))) {
                            log.debug("jObj.has(String.valueOf(Constant.ASYNC_SWITCH_PLAYER))");
                            isValid = Constant.gameMethod.processSwitchTurn(jsonArray);
                        }

                        if (jObj.has(String.valueOf(Constant.ASYNC_SLY_DEAL))) {
                            log.debug("jObj.has(String.valueOf(Constant.ASYNC_SLY_DEAL))");
                            SlyDealRules slyDealRules = new SlyDealRules(activity);
                            isValid = slyDealRules.processSlyDeal(jsonArray);
                        }

                        if (jObj.has(String.valueOf(Constant.ASYNC_SAY_NO_RESPONSE))) {
                            log.debug("jObj.has(String.valueOf(Constant.ASYNC_SAY_NO_RESPONSE))");
                            // The say-no reply carries the responder's address and the chosen
                            // value.
                            String updateAddress = null;
                            String sayNoValue = null;
                            for (int i = 1; i < jsonArray.length(); i++) {
                                JSONObject jobj = jsonArray.getJSONObject(i);
                                if (jobj.has("sync_who")) {
                                    updateAddress = jobj.getString("sync_who");
                                }
                                if (jobj.has("sync_no_val")) {
                                    sayNoValue = jobj.getString("sync_no_val");
                                }
                            }
                            JustSayNoRules justSayNoRules = new JustSayNoRules(activity);
                            justSayNoRules.processSayNoResponse(null, sayNoValue, updateAddress, null, null);
                            isValid = true;
                        }

                        if (jObj.has(String.valueOf(Constant.ASYNC_FORCED_DEAL))) {

                            log.debug("jObj.has(String.valueOf(Constant.ASYNC_FORCED_DEAL))");
                            ForcedDealRules forcedDealRules = new ForcedDealRules(activity);
                            isValid = forcedDealRules.processForcedDeal(jsonArray);
                        }

                        if (jObj.has(String.valueOf(Constant.ASYNC_DEAL_BREAKER))) {
                            log.debug("jObj.has(String.valueOf(Constant.ASYNC_DEAL_BREAKER))");
                            DealBreakerRules dealBreakerRules = new DealBreakerRules(Constant.gameMethod.getActivity());
                            isValid = dealBreakerRules.processDealBreaker(jsonArray);

                        }

                        if (jObj.has(String.valueOf(Constant.ASYNC_FULL_PROP))) {
                            log.debug("jObj.has(String.valueOf(Constant.ASYNC_FULL_PROP))");
                            PropertyRules propertyRules = new PropertyRules(activity);
                            isValid = propertyRules.processAddFullProperty(jsonArray);

                        }

                        if (jObj.has(String.valueOf(Constant.ASYNC_RESET_DECK2))) {
                            log.debug("jObj.has(String.valueOf(Constant.ASYNC_RESET_DECK2))");
                            DeckRules deckRules = new DeckRules(activity);
                            isValid = deckRules.processResetDeck2(jsonArray);
                        }
                    }

                }
            } catch (JSONException ex) {
                isValid = false;
                ex.printStackTrace();
                log.error(ex.getMessage());
            }

            log.debug("isValid: " + isValid);
            return isValid;
        }

    }

    /**
     * Shows an alert of the given kind. DIALOG_ALERT is kept in the table screen's alert-response
     * slot, and kinds 3, 4, idle and win in the alert slot. Id 1 is a loading dialog, 5 shows the
     * stored chat dialog, and any other id returns null.
     */
    public Dialog onCreateDialog(final AppCompatActivity context, int id, final Class<?> className) {

        Dialog dialog = null;
        CustomAlertDialog alert = new CustomAlertDialog();
        switch (id) {
            case 1:
                dialog = DialogDisplayer.dialogLoading(context);
                break;
            case Constant.DIALOG_ALERT:
                Constant.monopolyTableScreen.setAlertResponseDialog(alert.showDialog(context, Constant.monopolyTableScreen.getDialogTitle(), Constant.monopolyTableScreen.getDialogMessage(), Constant.DIALOG_ALERT, null));
                dialog = Constant.monopolyTableScreen.getAlertResponseDialog();
                break;
            case 3:
                Constant.monopolyTableScreen.setAlertDialog(alert.showDialog(context, Constant.monopolyTableScreen.getDialogTitle(), Constant.monopolyTableScreen.getDialogMessage(), 3, className));
                dialog = Constant.monopolyTableScreen.getAlertDialog();
                break;
            case 4:
                Constant.monopolyTableScreen.setAlertDialog(alert.showDialog(context, Constant.monopolyTableScreen.getDialogTitle(), Constant.monopolyTableScreen.getDialogMessage(), 4, null));
                dialog = Constant.monopolyTableScreen.getAlertDialog();
                break;
            case 5:
                Constant.monopolyTableScreen.getChatDialog().show();
                dialog = Constant.monopolyTableScreen.getChatDialog();
                break;
            case Constant.DIALOG_IDLE:
                Constant.monopolyTableScreen.setAlertDialog(alert.showDialog(context, Constant.monopolyTableScreen.getDialogTitle(), Constant.monopolyTableScreen.getDialogMessage(), Constant.DIALOG_IDLE, null));
                Constant.monopolyTableScreen.getAlertDialog().show();
                dialog = Constant.monopolyTableScreen.getAlertDialog();
                break;
            case Constant.DIALOG_WIN:
                Constant.monopolyTableScreen.setAlertDialog(alert.showDialog(context, Constant.monopolyTableScreen.getDialogTitle(), Constant.monopolyTableScreen.getDialogMessage(), Constant.DIALOG_WIN, null));
                dialog = Constant.monopolyTableScreen.getAlertDialog();
                break;
        }
        return dialog;
    }

    public void setPrefInProgress(boolean b) {
        SaveSharedPreference.setPrefInProgress(context, b);
    }

    /**
     * Stores the tooltip message of a seat and sets its ball green or red for seats 1 to 5.
     */
    public void setBtnSign(int position, boolean isGreen, String msg) {
        // A red sign without a message, while a double rent is pending, reuses the seat's previous
        // message without its double-rent part, so "X and double the rent to Y" becomes "X".
        if (!isGreen && msg == null) {
            if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT) != null) {
                log.info("<<<===Previous===>>>: " + Constant.monopolyTableScreen.getToolTipMessage().get(position));
                if (Constant.monopolyTableScreen.getToolTipMessage().get(position) != null && Constant.monopolyTableScreen.getToolTipMessage().get(position).contains(" and double the rent to ")) {
                    msg = Constant.monopolyTableScreen.getToolTipMessage().get(position).split(" and double the rent to ")[0];
                    log.info("<<<===Previous msg===>>>: " + msg);
                } else if (Constant.monopolyTableScreen.getToolTipMessage().get(position) != null) {
                    msg = Constant.monopolyTableScreen.getToolTipMessage().get(position);
                }
            }
        }

        Constant.monopolyTableScreen.addToolTipMessage(position, msg);
        switch (position) {
            case 1:
                if (isGreen) {
                    Constant.monopolyTableScreen.getBtnSign1().setImageResource(R.drawable.green_ball);
                } else {
                    Constant.monopolyTableScreen.getBtnSign1().setImageResource(R.drawable.red_ball);
                }
                break;
            case 2:
                if (isGreen) {
                    Constant.monopolyTableScreen.getBtnSign2().setImageResource(R.drawable.green_ball);
                } else {
                    Constant.monopolyTableScreen.getBtnSign2().setImageResource(R.drawable.red_ball);
                }
                break;
            case 3:
                if (isGreen) {
                    Constant.monopolyTableScreen.getBtnSign3().setImageResource(R.drawable.green_ball);
                } else {
                    Constant.monopolyTableScreen.getBtnSign3().setImageResource(R.drawable.red_ball);
                }
                break;
            case 4:
                if (isGreen) {
                    Constant.monopolyTableScreen.getBtnSign4().setImageResource(R.drawable.green_ball);
                } else {
                    Constant.monopolyTableScreen.getBtnSign4().setImageResource(R.drawable.red_ball);
                }
                break;
            case 5:
                if (isGreen) {
                    Constant.monopolyTableScreen.getBtnSign5().setImageResource(R.drawable.green_ball);
                } else {
                    Constant.monopolyTableScreen.getBtnSign5().setImageResource(R.drawable.red_ball);
                }
                break;

        }
    }

    /**
     * Turns the sign green with no message first, then shows or hides it and attaches a new
     * tooltip listener.
     */
    private void setBtnSignVisible(int position, boolean isVisible) {

        setBtnSign(position, true, null);

        switch (position) {
            case 1:
                if (isVisible) {
                    Constant.monopolyTableScreen.getBtnSign1().setVisibility(View.VISIBLE);
                } else {
                    Constant.monopolyTableScreen.getBtnSign1().setVisibility(View.GONE);
                }
                Constant.monopolyTableScreen.getBtnSign1().setOnClickListener(new ToolTipBtnOnClickListener(activity));
                break;
            case 2:
                if (isVisible) {
                    Constant.monopolyTableScreen.getBtnSign2().setVisibility(View.VISIBLE);
                } else {
                    Constant.monopolyTableScreen.getBtnSign2().setVisibility(View.GONE);
                }
                Constant.monopolyTableScreen.getBtnSign2().setOnClickListener(new ToolTipBtnOnClickListener(activity));
                break;
            case 3:
                if (isVisible) {
                    Constant.monopolyTableScreen.getBtnSign3().setVisibility(View.VISIBLE);
                } else {
                    Constant.monopolyTableScreen.getBtnSign3().setVisibility(View.GONE);
                }
                Constant.monopolyTableScreen.getBtnSign3().setOnClickListener(new ToolTipBtnOnClickListener(activity));
                break;
            case 4:
                if (isVisible) {
                    Constant.monopolyTableScreen.getBtnSign4().setVisibility(View.VISIBLE);
                } else {
                    Constant.monopolyTableScreen.getBtnSign4().setVisibility(View.GONE);
                }
                Constant.monopolyTableScreen.getBtnSign4().setOnClickListener(new ToolTipBtnOnClickListener(activity));
                break;
            case 5:
                if (isVisible) {
                    Constant.monopolyTableScreen.getBtnSign5().setVisibility(View.VISIBLE);
                } else {
                    Constant.monopolyTableScreen.getBtnSign5().setVisibility(View.GONE);
                }
                Constant.monopolyTableScreen.getBtnSign5().setOnClickListener(new ToolTipBtnOnClickListener(activity));
                break;
        }
    }

    /**
     * The popup's bitmaps are recycled once it is closed.
     */
    public void dismissPopupWindow() {
        if (Constant.monopolyTableScreen.getPopupWindow() != null && Constant.monopolyTableScreen.getPopupWindow().isShowing()) {
            log.info("MonopolyTableScreen.popupWindowPayment != null isShowing" + (Constant.monopolyTableScreen.getPopupWindow().isShowing()));
            Constant.monopolyTableScreen.getPopupWindow().dismiss();
            Constant.monopolyTableScreen.setPopupWindow(null);
            Constant.recycleBitmap(Constant.monopolyTableScreen.getPopupView());
            Constant.monopolyTableScreen.setPopupView(null);
        }
    }

    /**
     * Closing the chat also hides the soft keyboard of the focused view.
     */
    public void dismisChatDialog() {
        if (Constant.monopolyTableScreen.getChatDialog() != null && Constant.monopolyTableScreen.getChatDialog().isShowing()) {
            Constant.monopolyTableScreen.getChatDialog().dismiss();
            Constant.monopolyTableScreen.setChatDialog(null);
            View v = activity.getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Each dismiss helper makes the dialog cancelable, closes it and clears its slot, and does
     * nothing when the dialog is not showing.
     */
    public void dismissAlertDialog() {
        if (Constant.monopolyTableScreen.getAlertDialog() != null && Constant.monopolyTableScreen.getAlertDialog().isShowing()) {
            Constant.monopolyTableScreen.getAlertDialog().setCancelable(true);
            Constant.monopolyTableScreen.getAlertDialog().dismiss();
            Constant.monopolyTableScreen.setAlertDialog(null);
        }
    }

    public void dismissPopUpDialog() {
        if (Constant.monopolyTableScreen.getPopupDialog() != null && Constant.monopolyTableScreen.getPopupDialog().isShowing()) {
            Constant.monopolyTableScreen.getPopupDialog().setCancelable(true);
            Constant.monopolyTableScreen.getPopupDialog().dismiss();
            Constant.monopolyTableScreen.setPopupDialog(null);
        }
    }

    public void dismissAlertResponseDialog() {
        if (Constant.monopolyTableScreen.getAlertResponseDialog() != null && Constant.monopolyTableScreen.getAlertResponseDialog().isShowing()) {
            Constant.monopolyTableScreen.getAlertResponseDialog().setCancelable(true);
            Constant.monopolyTableScreen.getAlertResponseDialog().dismiss();
            Constant.monopolyTableScreen.setAlertResponseDialog(null);
        }
    }

    public void dismissAlertWinDialog() {
        if (Constant.alertWin != null && Constant.alertWin.isShowing()) {
            Constant.alertWin.setCancelable(true);
            Constant.alertWin.dismiss();
            Constant.alertWin = null;

        }
    }

    /**
     * The reference is cleared even when the dialog was not showing, so setChangeLocalUserName can
     * open a new one.
     */
    void dismissChangeNameDialog() {
        log.info("dismissChangeNameDialog");
        if (Constant.changeNameDialog != null && Constant.changeNameDialog.isShowing()) {
            log.info("Constant.changeNameDialog.isShowing() " + Constant.changeNameDialog.isShowing());
            Constant.changeNameDialog.setCancelable(true);
            Constant.changeNameDialog.dismiss();
        }
        Constant.changeNameDialog = null;
    }

    public InterstitialAd getmInterstitialAd() {
        return mInterstitialAd;
    }

    public void setmInterstitialAd(InterstitialAd mInterstitialAd) {
        this.mInterstitialAd = mInterstitialAd;
    }

    public CircleButton getInvite() {
        return invite;
    }

    public void setInvite(CircleButton invite) {
        this.invite = invite;
    }

    public CircleButton getPlay() {
        return play;
    }

    public void setPlay(CircleButton play) {
        this.play = play;
    }

    public CircleButton getDiscoverable() {
        return discoverable;
    }

    public void setDiscoverable(CircleButton discoverable) {
        this.discoverable = discoverable;
    }

    public void setActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

    public void setAdRequest(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    public ListView getmInternetPlayerListView() {
        return mInternetPlayerListView;
    }

    public void setmInternetPlayerListView(ListView mInternetPlayerListView) {
        this.mInternetPlayerListView = mInternetPlayerListView;
    }

    public ArrayAdapter<String> getmInternetPlayerListArrayAdapter() {
        return mInternetPlayerListArrayAdapter;
    }

    public void setmInternetPlayerListArrayAdapter(ArrayAdapter<String> mInternetPlayerListArrayAdapter) {
        this.mInternetPlayerListArrayAdapter = mInternetPlayerListArrayAdapter;
    }

    /**
     * Both helpers use the adapter directly, so it must have been set.
     */
    private void addmInternetPlayerListArrayAdapter(String s) {
        this.mInternetPlayerListArrayAdapter.add(s);
    }

    private void clearmInternetPlayerListArrayAdapter() {
        this.mInternetPlayerListArrayAdapter.clear();
    }

    public ShowcaseView getShowcaseView() {
        return showcaseView;
    }

    public void setShowcaseView(ShowcaseView showcaseView) {
        this.showcaseView = showcaseView;
    }

    public int[] getINTERNET_CLICKABLES() {
        return INTERNET_CLICKABLES;
    }

    public AppCompatActivity getActivity() {
        return activity;
    }

}
