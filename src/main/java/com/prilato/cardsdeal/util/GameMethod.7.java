package com.prilato.cardsdeal.util;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.util.listener.InternetRoomUpdateListener;
import com.prilato.cardsdeal.util.service.PlayerService;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameMethod {
	private static Logger log = LoggerFactory.getLogger(GameMethod.class);
	private AppCompatActivity activity = null;
	private InterstitialAd mInterstitialAd = null;
	private ActionBar actionBar = null;

	public void resetAll(boolean isShowAd) {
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
		
		Constant.isBluetooth = false;
		Constant.isInternet = false;
		Constant.isHowPlay = false;
		Constant.mPlaying = false;
		Constant.IS_CHANGE_NAME = true;
		Constant.LAST_SEQ_ID = 0;		
		// Resets the device to host with index 0 for the next Bluetooth session.
		Constant.bluetoothChatService.setHost(true);
		Constant.bluetoothChatService.setMyIndex(0);
				
		if (Constant.monopolyTableScreen.getTvWhoseTurn() != null) {
			// View text changes are posted to the UI thread because resetAll may be called from a
			// background thread.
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
		Constant.monopolyTableScreen.setChooseOption(new SparseArray<>());
		
		if (Constant.monopolyTableScreen.getCountDownTimer() != null) {
			Constant.monopolyTableScreen.getCountDownTimer().cancel();
			Constant.monopolyTableScreen.setCountDownTimer(null);
			// The timer is nulled after cancel so later resets skip this block.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Constant.monopolyTableScreen.getTvTimer().setText("");
				}
			});
		}						

		// The ad comes last, after every timer, dialog and sound is stopped.
		if (isShowAd) {
			showInterstitial();
		}
	}
			
	private void processChangeName(JSONArray jarray) {
		synchronized (activity.getApplicationContext()) {
			log.debug("processChangeName");
			try {
				String playerAddress = handleUpdateAddress(jarray.getJSONObject(1));
				String changeName = null;
				// The new name is read only when the array has exactly three elements. Otherwise
				// null is passed on with the address from element 1.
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
	 * Only the last "sync_turn" entry counts. Returns false when parsing fails or no turn is found
	 * (-1). A parse failure after a valid turn still applies that turn but reports false.
	 */
	private boolean processSwitchTurn(JSONArray jsonArray)	{
		synchronized (activity.getApplicationContext()) {
			log.debug("setInitTurnAction");
			JSONObject jobj = null;
			boolean isValid = true;
			int activeViewPlayer = -1;
			try {
				for (int i = 1; i < jsonArray.length(); i++) {
					jobj = (JSONObject) jsonArray.getJSONObject(i);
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
				// Element 0 is skipped. If several entries carry "sync_who", only the last address
				// is used.
				for (int i = 1; i < jsonArray.length(); i++) {
					jobj = (JSONObject) jsonArray.getJSONObject(i);
					if (jobj.has("sync_who")) {
						updateAddress = handleUpdateAddress(jobj);
					}
				}
				
				if (updateAddress != null) {
					if (Constant.isHost()) {
						List<String> list = null;
						if (Constant.monopolyTableScreen.getChooseOption() != null
								&& Constant.monopolyTableScreen.getChooseOption().get(158) != null) {
							list = (List<String>) Constant.monopolyTableScreen.getChooseOption().get(158);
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
							Constant.monopolyTableScreen.removeChooseOption(158);
							log.info("ASYNC_SWITCH_PLAYER");
							AsyncTaskRunner runner = new AsyncTaskRunner(activity);
							runner.execute(String.valueOf(100),
									String.valueOf(1), String.valueOf(true));
						} else {
							if (Constant.monopolyTableScreen.getChooseOption() != null
									&& Constant.monopolyTableScreen.getChooseOption().get(158) != null) {
								Constant.monopolyTableScreen.removeChooseOption(158);
							}
							Constant.monopolyTableScreen.addChooseOption(158, list);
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
	
	private void processSyncNames(JSONArray jsonArray)	{
		synchronized (activity.getApplicationContext()) {
			JSONObject jobj = null;
			SparseArray<String> updateAddress = null;
			try {
				for (int i = 1; i < jsonArray.length(); i++) {
					jobj = (JSONObject) jsonArray.getJSONObject(i);
					if (jobj.has("sync_players")) {
						updateAddress = handleSyncNames(jobj);
						// Only the first "sync_players" entry is applied.
						break;
					}
				}
				
				if (updateAddress != null) {
					for (int i = 0; i < updateAddress.size(); i++) {
						Player p = PlayerService.findPlayerByPointView(updateAddress.keyAt(i));
						if (p != null) {
							log.info("Sync old name: " + p.get_name() + " to new name: " + updateAddress.valueAt(i) + " for Player view point: " + updateAddress.keyAt(i) + "active status: " + p.getPlayActive());
							// Sets the play flag to 1, which startGame needs before it lets the
							// game start.
							p.setPlayFlag(1);
							// Names are stored trimmed and upper-cased, so " bob " becomes "BOB".
							p.set_name(updateAddress.valueAt(i).trim().toUpperCase());
							PlayerService.updatePlayer((Player) p.clone());
						}else {
							log.error("Sync name: " + updateAddress.valueAt(i) + " for Player view point: " + updateAddress.keyAt(i) + " not found!!!");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns null when "sync_who" is missing or unreadable, so callers must check before use.
	 */
	public String handleUpdateAddress(JSONObject jo) {
		String updateAddress = null;
		if (jo.has("sync_who")) {
			try {
				updateAddress = jo.getString("sync_who").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return updateAddress;
	}

	/**
	 * The int helpers below return 0 when the key is missing or unreadable, which looks the same
	 * as a real 0.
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
	 * -1 means no turn; processSwitchTurn relies on this to reject the message.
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
	 * -1 when the key is missing or unreadable.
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
			// Lenient parsing also accepts loosely formed JSON text inside the string value.
			reader.setLenient(true);
			Type listType = new TypeToken<List<Integer>>() {}.getType();
			arrayList = gson.fromJson(reader, listType);
		}

		return arrayList;
	}
	
	@SuppressWarnings("unchecked")
	private SparseArray<String> handleSyncNames(JSONObject jo) {
		GsonBuilder gbuilder = new GsonBuilder().setLenient();
		gbuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss'T'Z");
		Gson gson = gbuilder.create();
		SparseArray<String> arrayList = null;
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
				arrayList = gson.fromJson(reader, listType);
			}
		}

		return arrayList;
	}

	private void showInterstitial() {
		// The ad is shown on the main thread, because resetAll may run on another thread.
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
		// An ad that is not loaded yet is skipped, not queued for later.
		if (!mInterstitialAd.isLoaded()) {
			log.debug("Interstitial ad is not loaded yet");
		} else {
			mInterstitialAd.show();
		}
	}
	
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
				// Going to the game hides every main-menu layout except the game itself.
				for (int sid : MAIN_SCREENS) {
					if (sid != R.id.screen_game) {
						activity.findViewById(sid).setVisibility(View.GONE);
					}
				}
			}
			
			// Wait and client screens sit over the main screen, so it stays visible.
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

		// Set before the popup check below, which reads it.
		Constant.mCurScreen = screenId;

		// should we show the invitation popup?
		boolean showInvPopup;
		// The invitation popup shows only on the main screen with a pending invitation.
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
	 * screen_game is in both arrays; switchToScreen and mainScreen each handle it in their own
	 * loop.
	 */
	private int[] MAIN_SCREENS = { R.id.playVia_layout, R.id.bluetooth_layout, R.id.internet_layout, R.id.screen_how_to_play, R.id.screen_game };
	private int[] INTERNET_SCREENS = { R.id.screen_game, R.id.screen_main, R.id.screen_sign_in, 
			R.id.screen_wait, R.id.screen_client };
		
	public void switchToMainScreen() {
		Constant.mPlaying = false;
		Constant.bWaitRoomDismissedFromCode = false;

		// A connected client shows the player's name and the main screen; otherwise the sign-in
		// screen.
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

	public void displayClientScreen() {
		log.debug("displayClientScreen Participants size "
				+ Constant.mParticipants.size());
		log.debug("Inviter " + Constant.invitation.getInviter().getDisplayName());
		
		((TextView) activity.findViewById(R.id.waiting_host)).setText("Waiting "
				+ Constant.invitation.getInviter().getDisplayName() + " to start the game!");
		
		// The list is rebuilt from scratch each time so departed players drop out.
		Constant.gameMethod.clearmInternetPlayerListArrayAdapter();
		for (Participant p : Constant.mParticipants) {
			// Only joined participants are listed, and this device appears as "Me".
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
		
		// Precedence is playing, then Bluetooth, internet, how-to-play, then the play-via menu;
		// exactly one layout stays visible.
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
							// Inside the internet layout this picks the main or the sign-in screen
							// by connection state.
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
	 * Brings back the toolbar and clears the playing and host state left by a finished game.
	 */
	private void resetMain() {
		Constant.isInternetHost = true;
		Constant.mPlaying = false;
		Constant.bWaitRoomDismissedFromCode = false;		
		showHideToolBar(true);		
	}
		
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
				
				// In internet mode another player's unsynced name blocks the start without a
				// dialog.
				if (Constant.isInternet && p.getPlayFlag() == 0 && !p.get_address().equals(Constant.mMyId)) {
					flag = true;
					break;
				}

				// a player who has not changed the name yet blocks the start
				if (p.getPlayFlag() == 0) {
					flag = true;
					CustomAlertDialog alert = new CustomAlertDialog();
					alert.showDialog(activity, "Waiting", "Please wait " + p.get_name() + " change his/her name!", 2, null);
					break;
				}
			}
		}
		
		// Only the host goes on to the game view; other devices return after the checks.
		if (!flag && Constant.isHost()) {
			log.debug("startGameView.");
			switchToScreen(R.id.screen_game);
			Constant.monopolyTableScreen.startGameView();
		}
	}

	// Broadcast my data to every other joined participant
	private void broadcastData(String sendData) {
		log.debug("broadcastData");
		synchronized (activity.getApplicationContext()) {
			// Send to everyone else
			byte[] mMsgBuf = sendData.getBytes();
			// Skips this device and anyone not joined. Each peer gets its own reliable send with
			// the same bytes.
			for (Participant p : Constant.mParticipants) {
				if (p.getParticipantId().equals(Constant.mMyId)) {
					continue;
				}
				
				if (p.getStatus() != Participant.STATUS_JOINED) {
					continue;
				}

				log.debug("send to: " + p.getParticipantId() + " p.getStatus() " + p.getStatus());
				Games.RealTimeMultiplayer.sendReliableMessage(Constant.mGoogleApiClient, null,
						mMsgBuf, Constant.mRoomId, p.getParticipantId());
			}
		}
	}

	// Broadcast my data to every other participant, whatever its status
	private void broadcastDataAll(String sendData) {
		log.debug("broadcastDataAll");
		synchronized (activity.getApplicationContext()) {
			// Send to everyone else
			byte[] mMsgBuf = sendData.getBytes();
			// Unlike broadcastData, participants of any status are sent to; only this device is
			// skipped.
			for (Participant p : Constant.mParticipants) {
				if (p.getParticipantId().equals(Constant.mMyId)) {
					continue;
				}

				log.debug("send to: " + p.getParticipantId() + " p.getStatus() " + p.getStatus());
				Games.RealTimeMultiplayer.sendReliableMessage(Constant.mGoogleApiClient, null,
						mMsgBuf, Constant.mRoomId, p.getParticipantId());
			}
		}
	}
	
	// Leave the room.
	public void leaveRoom() {
		log.debug("Leaving room.");		
		
		// Does nothing without a room id, so a second call is a no-op.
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
			
			// Mode flags are cleared before mainScreen, which chooses the layout from them.
			// mPlaying is not cleared here, so if it is still set the game screen stays.
			Constant.isInternetHost = true;
			Constant.isInternet = false;
			Constant.isBluetooth = false;
			Games.RealTimeMultiplayer.leave(Constant.mGoogleApiClient,
					new InternetRoomUpdateListener(), Constant.mRoomId);

			// Cleared after leave so the room id is still valid for that call.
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
		log.debug("MIN_PLAYERS " + MIN_PLAYERS);
		Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(
				Constant.mGoogleApiClient, room, MIN_PLAYERS);

		// show waiting room UI
		activity.startActivityForResult(i, 10002);
	}
}
