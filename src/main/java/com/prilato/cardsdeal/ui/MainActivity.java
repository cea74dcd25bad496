/*
 * Runs the app's one screen. On first creation it fills the local database from string-array
 * resources, builds the shared game, Bluetooth and Google Play Games objects held statically on
 * Constant, and wires click listeners for the menu, Bluetooth and internet screens. Button presses
 * switch screens through Constant.gameMethod, launch system or Games activities with request
 * codes, or start a game. onActivityResult routes each returned code to room creation, invitation
 * acceptance, a sign-in retry or a Bluetooth connection. Three sign-in flags, shared by the
 * listeners, onActivityResult and onConnectionFailed, keep more than one resolution from running
 * at a time.
 */
package com.prilato.cardsdeal.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.michael.easydialog.EasyDialog;
import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.comm.bluetooth.BluetoothChatService;
import com.prilato.cardsdeal.comm.bluetooth.DeviceListActivity;
import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.CustomAlertDialog;
import com.prilato.cardsdeal.util.DialogDisplayer;
import com.prilato.cardsdeal.util.GameLayout;
import com.prilato.cardsdeal.util.GameMethod;
import com.prilato.cardsdeal.util.SaveSharedPreference;
import com.prilato.cardsdeal.util.bean.CardBean;
import com.prilato.cardsdeal.util.bean.CardFileNameBean;
import com.prilato.cardsdeal.util.bean.CardTypeBean;
import com.prilato.cardsdeal.util.bean.PlayerInfoBean;
import com.prilato.cardsdeal.util.bean.RentLinkBean;
import com.prilato.cardsdeal.util.bean.RentPropertySetBean;
import com.prilato.cardsdeal.util.database.Database;
import com.prilato.cardsdeal.util.listener.InternetOnInvitationReceivedListener;
import com.prilato.cardsdeal.util.listener.InternetRealTimeMessageReceivedListener;
import com.prilato.cardsdeal.util.listener.InternetRoomStatusUpdateListener;
import com.prilato.cardsdeal.util.listener.InternetRoomUpdateListener;
import com.prilato.cardsdeal.util.service.CardFileNameService;
import com.prilato.cardsdeal.util.service.CardService;
import com.prilato.cardsdeal.util.service.CardTypeService;
import com.prilato.cardsdeal.util.service.PlayerInfoService;
import com.prilato.cardsdeal.util.service.PlayerService;
import com.prilato.cardsdeal.util.service.RentColorService;
import com.prilato.cardsdeal.util.service.RentPropertySetService;
import com.prilato.cardsdeal.util.service.WildcardRentTypeService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainActivity extends AppCompatActivity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	private static Logger log = LoggerFactory.getLogger(MainActivity.class);
	private Context context;
	private AppCompatActivity activity;
	/**
	 * Set when the host presses Invite. If Bluetooth has to be enabled first, the
	 * REQUEST_ENABLE_BT result reads this flag to continue straight to the device picker, and
	 * clears it there.
	 */
	private boolean isBInvite;
	/**
	 * Title and message read by onCreateDialog. They must be set before showDialog is called, as
	 * onKeyDown does for the exit dialog.
	 */
	private String dialogTitle;
	private String dialogMessage;
	/**
	 * Text style for the body of the showcase tour. It is built in onCreate and passed to every
	 * ShowcaseView.Builder in this activity.
	 */
	private TextPaint paint;
	/**
	 * True while a resolution activity started by onConnectionFailed is open. Further failures are
	 * ignored until the RC_SIGN_IN result clears it.
	 */
	private boolean mResolvingConnectionFailure = false;
	/**
	 * Set by the sign-in button, so that the next connection failure launches the resolution flow
	 * even after the one automatic attempt has been used.
	 */
	private boolean mSignInClicked = false;
	/**
	 * Lets the first connection failure after launch start sign-in without a button press.
	 * onConnectionFailed clears it the first time it acts on it.
	 */
	private boolean mAutoStartSignInFlow = true;
	/**
	 * True once a failure during a game has reconnected. onConnected clears it.
	 */
	private boolean mReconnectedOnFailure = false;
	/**
	 * Current step of the Bluetooth showcase tour: 0 moves to Play, 1 moves to Discoverable and 2
	 * closes the tour. The demo menu item resets it to 0.
	 */
	private int counter = 0;
	/**
	 * Advances the Bluetooth showcase each time its Next button is pressed. The switch reads
	 * counter before the increment below. So the first press (counter 0) highlights Play, the
	 * second highlights Discoverable and the third hides the tour and opens TutorialActivity.
	 */
	private OnClickListener bluetoothOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only a showcase that exists and is showing advances; any other click does nothing.
			if (Constant.gameMethod.getShowcaseView() != null && Constant.gameMethod.getShowcaseView().isShowing()) {
				switch (counter) {
				case 0:
					Constant.gameMethod.getShowcaseView().setShowcase(new ViewTarget(Constant.gameMethod.getPlay()), true);
					Constant.gameMethod.getShowcaseView().setContentTitle("Play");
					Constant.gameMethod.getShowcaseView().setContentText("Start to play if you done with invitation. (If you are act as host, if not wait host to play)");
					break;
				case 1:
					Constant.gameMethod.getShowcaseView().setShowcase(new ViewTarget(Constant.gameMethod.getDiscoverable()), true);
					Constant.gameMethod.getShowcaseView().setContentTitle("Discoverable");
					Constant.gameMethod.getShowcaseView().setContentText("Note that you don’t need to make a device discoverable if you’ll be connecting from it. You only need to make a device discoverable if you’re connecting to it");
					break;
				case 2:
					Constant.gameMethod.getShowcaseView().hide();
					counter = 0;
					// Restores the Invite, Play and Discoverable buttons to full opacity before
					// the tour view is thrown away.
					Constant.setAlpha(1.0f, Constant.gameMethod.getInvite(), Constant.gameMethod.getPlay(), Constant.gameMethod.getDiscoverable());
					Constant.gameMethod.getShowcaseView().destroyDrawingCache();
					// Clearing the shared reference tells the demo menu item and onStart that no
					// tour is active, so the next demo press builds a fresh one.
					Constant.gameMethod.setShowcaseView(null);
					Intent intent = new Intent(MainActivity.this, TutorialActivity.class);
					startActivity(intent);
				}
				counter++;

			} 
		}
	};
	/**
	 * Handles the Bluetooth screen's buttons. Invite and Play act only on the host; any other
	 * device gets a floating EasyDialog tip anchored to the pressed button. Clicks lock the
	 * application context, the same lock used by the other listeners and by onActivityResult, so
	 * they never run alongside a result being handled.
	 */
	private OnClickListener bluetoothMenuOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			synchronized (activity.getApplicationContext()) {
				switch (v.getId()) {
					case R.id.button_invite:
						// Launch the DeviceListActivity to see devices and do scan
						log.info("addPlayer pressed");

						if (Constant.isHost()) {
							// Remembered so that, if Bluetooth must be enabled first, the enable
							// result goes on to the device picker without a second press.
							isBInvite = true;

							// A null adapter fails this test, so a device without Bluetooth goes
							// straight to DeviceListActivity.
							if (Constant.bluetoothChatService.getmLocalBluetoothAdapter() != null && !Constant.bluetoothChatService.getmLocalBluetoothAdapter().isEnabled()) {
								Intent enableIntent = new Intent(
										BluetoothAdapter.ACTION_REQUEST_ENABLE);
								startActivityForResult(enableIntent,
										Constant.REQUEST_ENABLE_BT);
							} else {
								// The chosen device's address comes back in onActivityResult under
								// REQUEST_CONNECT_DEVICE.
								Intent serverIntent = new Intent(MainActivity.this, DeviceListActivity.class);
								startActivityForResult(serverIntent,
										Constant.REQUEST_CONNECT_DEVICE);
							}

						} else {

							// A non-host device cannot invite, so a tip with the host_invite text
							// is shown next to the Invite button instead.
							LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View layout = inflater.inflate(R.layout.layout_tip_text, (ViewGroup) activity.findViewById(R.id.layout_root));
							TextView title = (TextView)layout.findViewById(R.id.tvTitle);
							title.setText(getResources().getString(R.string.host_invite));
							EasyDialog easyDialog = new EasyDialog(activity)
									.setLayout(layout)
									.setBackgroundColor(activity.getResources().getColor(R.color.colorRedLight));
							easyDialog.setLocationByAttachedView(Constant.gameMethod.getInvite());
							easyDialog.setAnimationTranslationShow(0, 1000, -600f, 100f, -50f, 50f, 0f);
							easyDialog.setAnimationAlphaShow(1000, 0.3f, 1.0f);
							easyDialog.setAnimationTranslationDismiss(0, 500, -50f, 800f);
							easyDialog.setAnimationAlphaDismiss(500, 1.0f, 0.0f);
							easyDialog.setGravity(1);
							easyDialog.setTouchOutsideDismiss(true);
							easyDialog.setMatchParent(false);
							easyDialog.setMarginLeftAndRight(24, 24);
							easyDialog.setTouchOutsideDismiss(true);
							easyDialog.setOutsideColor(activity.getResources().getColor(R.color.transparent));
							easyDialog.show();
						}
						break;
					case R.id.button_play:
						// Start the game if this device hosts and has connected players
						log.info("play pressed");
						if (Constant.isHost()) {

							// Bluetooth must be on and the chat service must exist before the
							// connected-device count can be read. Enabling runs asynchronously, so
							// on that path the service may still be null when the check below
							// runs.
							if (Constant.bluetoothChatService.getmLocalBluetoothAdapter() != null && !Constant.bluetoothChatService.getmLocalBluetoothAdapter().isEnabled()) {
								Intent enableIntent = new Intent(
										BluetoothAdapter.ACTION_REQUEST_ENABLE);
								startActivityForResult(enableIntent,
										Constant.REQUEST_ENABLE_BT);

							} else if (Constant.bluetoothChatService.getmChatService() == null) {
								setupBluetooth();
							}

							// A game starts only when at least one device is connected. No
							// service, or zero connections, shows a warning dialog instead.
							if (Constant.bluetoothChatService.getmChatService() != null && Constant.bluetoothChatService.getmChatService().countConnectedDevices() > 0) {
								Constant.gameMethod.startGame();
							} else {
								CustomAlertDialog alert = new CustomAlertDialog();
								alert.showDialog(activity, "Warning", "Please invite your friend to play the game", 2, null);
							}

						} else {

							// Same tip as for Invite, with the host_play text, anchored to the
							// Play button.
							LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View layout = inflater.inflate(R.layout.layout_tip_text, (ViewGroup) activity.findViewById(R.id.layout_root));
							TextView title = (TextView)layout.findViewById(R.id.tvTitle);
							title.setText(getResources().getString(R.string.host_play));
							EasyDialog easyDialog = new EasyDialog(activity)
									.setLayout(layout)
									.setBackgroundColor(activity.getResources().getColor(R.color.colorRedLight));
							easyDialog.setLocationByAttachedView(Constant.gameMethod.getPlay());
							easyDialog.setAnimationTranslationShow(0, 1000, -600f, 100f, -50f, 50f, 0f);
							easyDialog.setAnimationAlphaShow(1000, 0.3f, 1.0f);
							easyDialog.setAnimationTranslationDismiss(0, 500, -50f, 800f);
							easyDialog.setAnimationAlphaDismiss(500, 1.0f, 0.0f);
							easyDialog.setGravity(1);
							easyDialog.setTouchOutsideDismiss(true);
							easyDialog.setMatchParent(false);
							easyDialog.setMarginLeftAndRight(24, 24);
							easyDialog.setTouchOutsideDismiss(true);
							easyDialog.setOutsideColor(activity.getResources().getColor(R.color.transparent));
							easyDialog.show();
						}
						break;
					case R.id.button_discoverable:
						// Ensure this device is discoverable by others
						log.info("settings pressed");
						// Asks for discoverability only when the device is not already
						// discoverable. The check is inside ensureDiscoverable.
						ensureDiscoverable();
						break;
					case R.id.button_bback:
						log.info("bBackToMenu pressed");
						// The same resetAll(false) used by the other back buttons; only onDestroy
						// passes true.
						Constant.gameMethod.resetAll(false);
						Constant.gameMethod.mainScreen();
						break;
				}
			}
		}
	};
	/**
	 * Handles the three main-menu buttons. Each one picks a play mode by setting exactly one of
	 * isBluetooth, isInternet and isHowPlay to true before mainScreen redraws. The inner
	 * synchronized(this) locks the listener object, nested inside the application-context lock.
	 */
	private OnClickListener menuOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			synchronized (activity.getApplicationContext()) {
				switch (v.getId()) {
					case R.id.bluetooth:
						synchronized (this) {
							log.info("bluetooth pressed");

							// With no adapter only a toast is shown, and the mode flags keep their
							// previous values.
							if (Constant.bluetoothChatService.getmLocalBluetoothAdapter() == null) {
								Toast.makeText(context, "Bluetooth is not available", Toast.LENGTH_LONG).show();
							}
							else {
								Constant.gameMethod.resetAll(false);
								Constant.gameMethod.startPendingTimer();
								Constant.gameMethod.getPlay().setEnabled(true);
								Constant.gameMethod.getInvite().setEnabled(true);
								Constant.IS_CHANGE_NAME = true;
								Constant.isBluetooth = true;
								Constant.isInternet = false;
								Constant.isHowPlay = false;
								Constant.gameMethod.mainScreen();
								// Same enable-or-setup check as the Play button. When enabling is
								// requested, setupBluetooth runs later from the REQUEST_ENABLE_BT
								// result.
								if (Constant.bluetoothChatService.getmLocalBluetoothAdapter() != null && !Constant.bluetoothChatService.getmLocalBluetoothAdapter().isEnabled()) {
									Intent enableIntent = new Intent(
											BluetoothAdapter.ACTION_REQUEST_ENABLE);
									startActivityForResult(enableIntent,
											Constant.REQUEST_ENABLE_BT);

								} else if (Constant.bluetoothChatService.getmChatService() == null) {
									setupBluetooth();
								}

								// display intro screen
								if(SaveSharedPreference.getIsFirstBluetooth(context)) {
                                    Constant.gameMethod.setShowcaseView(new ShowcaseView.Builder(activity)
                                            .setTarget(new ViewTarget(findViewById(R.id.button_invite)))
                                            .setStyle(R.style.CustomShowcaseTheme)
                                            .setContentTitle("Invite")
                                            .setContentText("Choose one player to act as host to invite other players. The other players only need to wait invitation from your host")
                                            .setContentTextPaint(paint)
                                            .setOnClickListener(bluetoothOnClickListener)
                                            .build());

                                    Constant.gameMethod.getShowcaseView().setButtonText(getString(R.string.next));
                                    SaveSharedPreference.setFirstBluetooth(context, false);
                                } else {
									Intent intent = new Intent(MainActivity.this, TutorialActivity.class);
									startActivity(intent);
								}
							}
						}
						break;
					case R.id.internet:
						synchronized (this) {
							log.info("internet pressed");
							// startActivity returns at once, so the reset, mode flags and screen
							// switch below still run in this activity while the tutorial is
							// opening.
							Intent intent = new Intent(MainActivity.this, TutorialActivity.class);
							startActivity(intent);
							Constant.gameMethod.resetAll(false);
							Constant.gameMethod.startPendingTimer();
							Constant.IS_CHANGE_NAME = true;
							Constant.isInternet = true;
							Constant.isBluetooth = false;
							Constant.isHowPlay = false;
							Constant.gameMethod.mainScreen();
						}
						break;
					case R.id.btn_how_to_play:
						synchronized (this) {
							// Unlike the other two modes, how-to-play neither starts the pending
							// timer nor sets IS_CHANGE_NAME.
							log.info("howToPlay pressed");
							Constant.gameMethod.resetAll(false);
							Constant.isInternet = false;
							Constant.isBluetooth = false;
							Constant.isHowPlay = true;
							Constant.gameMethod.mainScreen();
						}
						break;
				}
			}
		}
	};

	/**
	 * Handles the buttons on the Google Play Games screens. onCreate attaches it to every id
	 * returned by getINTERNET_CLICKABLES.
	 */
	private OnClickListener internetOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			synchronized (activity.getApplicationContext()) {
				switch (v.getId()) {
					case R.id.button_sign_in:
						// Check to see the developer has checked to make sure the app is setup correctly
						if (!BaseGameUtils.verifySampleSetup(activity, R.string.app_id)) {
							log.warn("*** Warning: setup problems detected. Sign in may not work!");
						}
						// start the sign-in flow
						log.debug("Sign-in button clicked");
						// Marks this as an explicit sign-in, so a connection failure caused by
						// this connect() launches the resolution flow.
						mSignInClicked = true;
						Constant.mGoogleApiClient.connect();
						break;
					case R.id.button_invite_players:
						// show list of invitable players
						log.debug("invitable players pressed");
						// The picker allows 1 to 4 opponents. The wait screen stays up until
						// RC_SELECT_PLAYERS returns.
						Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(Constant.mGoogleApiClient, 1, 4);
						Constant.gameMethod.switchToScreen(R.id.screen_wait);
						startActivityForResult(intent, Constant.RC_SELECT_PLAYERS);
						break;
					case R.id.button_see_invitations:
						// show list of pending invitations
						log.debug("pending invitations pressed");
						seeInvitationInbox();
						break;
					case R.id.button_sign_out:
						// user wants to sign out
						// sign out.
						log.debug("Sign-out button clicked");
						// Cleared so that a later connection failure is not treated as a sign-in
						// request.
						mSignInClicked = false;
						Games.signOut(Constant.mGoogleApiClient);
						Constant.mGoogleApiClient.disconnect();
						Constant.gameMethod.switchToScreen(R.id.screen_sign_in);
						break;
					case R.id.button_iback:
						log.debug("iBackToMenu pressed");
						// This back button also calls stopViaService before the reset;
						// button_iback2 only resets and returns to the menu.
						Constant.stopViaService();
						Constant.gameMethod.resetAll(false);
						Constant.gameMethod.mainScreen();
						break;
					case R.id.button_iback2:
						Constant.gameMethod.resetAll(false);
						Constant.gameMethod.mainScreen();
						break;
					case R.id.button_accept_popup_invitation:
						log.debug("accept_popup_invitation pressed");
						// Accepts the invitation id stored in Constant, then clears that field.
						acceptInviteToRoom(Constant.mIncomingInvitationId);
						Constant.mIncomingInvitationId = null;
						break;
				}
			}
		}
	};

	/**
	 * Creates the database and then runs its setup, in that order, while holding the activity's
	 * lock. startInsert reads the tables, so onCreate calls this first.
	 */
	private void setupDatabase() {
		synchronized (this) {
			Database.createDatabase(this);

			Database.setupDatabase(this);

		}
	}

	/**
	 * Only an activity destroyed during play tears the game down. It clears mPlaying first, stops
	 * vibration and any playing alert music, cancels the game timer, then runs resetAll(true).
	 * Outside play nothing is reset here.
	 */
	@Override
	public void onDestroy() {
		log.info("*** onDestroy ***" + Constant.mPlaying);
		if (Constant.mPlaying) {
			Constant.mPlaying = false;
			if (Constant.vibrator != null) {
				Constant.vibrator.cancel();
			}
			if (Constant.alertMusic != null && Constant.alertMusic.isPlaying()) {
				Constant.alertMusic.stop();
			}
			Constant.gameMethod.cancelTimer();
			Constant.gameMethod.resetAll(true);
		}
		super.onDestroy();
	}

	@Override
    public void onPause () {
        log.info("*** onPause ***");
        super.onPause();
    }

	/**
	 * When mPlaying is already true, only the content view is set and all the rest is skipped, so
	 * the static objects built by an earlier instance stay in use. Otherwise the database is
	 * created and seeded first. Then MonopolyTableScreen, BluetoothChatService, GameMethod and
	 * GameLayout are stored in Constant before any code below reads them.
	 */
	@Override
	@SuppressLint("PrivateResource") protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		log.info("Constant.mPlaying " + Constant.mPlaying);
		if (!Constant.mPlaying) {
			log.info("*** onCreate ***");

			context = this;
			activity = this;

			// Seeding reads the tables to decide whether to insert, so the database must exist
			// before startInsert runs.
			setupDatabase();
			startInsert();
			Constant.vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

			//set table game UI
			Constant.monopolyTableScreen = new MonopolyTableScreen(activity);
			Constant.bluetoothChatService = new BluetoothChatService(activity);
			Constant.gameMethod = new GameMethod(activity);
			Constant.gameLayout = new GameLayout(activity);
			Constant.gameMethod.setActionBar(getSupportActionBar());

			Constant.mPlaying = false;

			// Anti-aliased text at the medium material size in the showcase text colour.
			paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			paint.setTextSize(getResources().getDimension(R.dimen.abc_text_size_medium_material));
			paint.setColor(getResources().getColor(R.color.showcaseText));
			//set internet UI

			Constant.mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(Games.API).addScope(Games.SCOPE_GAMES)
					.build();

			Constant.gameMethod.setAdRequest(new AdRequest.Builder().build());

			// Prepare an InterstitialAd
			Constant.gameMethod.setmInterstitialAd(new InterstitialAd(this));

			// Specify the ad unit ID.
			Constant.gameMethod.getmInterstitialAd().setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

			// Set the AdListener.
			Constant.gameMethod.getmInterstitialAd().setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
				}
			});

			// Start loading the ad.
			Constant.gameMethod.getmInterstitialAd().loadAd(Constant.gameMethod.getAdRequest());

			// pre-initialize the player list array & view
			Constant.gameMethod.setmInternetPlayerListArrayAdapter(new ArrayAdapter<String>(this, R.layout.player_list));
			Constant.gameMethod.setmInternetPlayerListView((ListView) findViewById(R.id.client_player_list));
			Constant.gameMethod.getmInternetPlayerListView().setAdapter(Constant.gameMethod.getmInternetPlayerListArrayAdapter());

			// open the start screen
			Constant.gameMethod.mainScreen();
			// set up the click handlers of the internet screens
			for (int id : Constant.gameMethod.getINTERNET_CLICKABLES()) {
				findViewById(id).setOnClickListener(internetOnClickListener);
			}

			//set bluetooth UI
			// Get local Bluetooth adapter
			Constant.bluetoothChatService.setmLocalBluetoothAdapter(BluetoothAdapter.getDefaultAdapter());

			// If the adapter is null, then Bluetooth is not supported
			if (Constant.bluetoothChatService.getmLocalBluetoothAdapter() == null) {
				Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
			}

			CircleButton bluetooth = (CircleButton) findViewById(R.id.bluetooth);
			bluetooth.setOnClickListener(menuOnClickListener);
			CircleButton internet = (CircleButton) findViewById(R.id.internet);
			internet.setOnClickListener(menuOnClickListener);
			FloatingActionButton howToPlay = (FloatingActionButton) findViewById(R.id.btn_how_to_play);
			howToPlay.setOnClickListener(menuOnClickListener);

			// Every device starts out as Bluetooth host at index 0.
			Constant.IS_CHANGE_NAME = true;
			Constant.bluetoothChatService.setHost(true);
			Constant.bluetoothChatService.setMyIndex(0);

			// Clears any players left in the database from an earlier session.
			PlayerService.deleteAllPlayer();

			// Invite, Play and Discoverable are kept on GameMethod so that the showcase listener,
			// the tip dialogs and the opacity resets can reach them.
			Constant.gameMethod.setInvite((CircleButton) findViewById(R.id.button_invite));
			Constant.gameMethod.getInvite().setOnClickListener(bluetoothMenuOnClickListener);
			Constant.gameMethod.setPlay((CircleButton) findViewById(R.id.button_play));
			Constant.gameMethod.getPlay().setOnClickListener(bluetoothMenuOnClickListener);
			Constant.gameMethod.setDiscoverable((CircleButton) findViewById(R.id.button_discoverable));
			Constant.gameMethod.getDiscoverable().setOnClickListener(bluetoothMenuOnClickListener);
			FloatingActionButton bBackToMenu = (FloatingActionButton) findViewById(R.id.button_bback);
			bBackToMenu.setOnClickListener(bluetoothMenuOnClickListener);

			FloatingActionButton hBackToMenu = (FloatingActionButton) findViewById(R.id.btn_back);
			// Leaves how-to-play by switching the two layouts' visibility directly, without
			// calling mainScreen.
			hBackToMenu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					log.info("howToPlay pressed");
					findViewById(R.id.playVia_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.screen_how_to_play).setVisibility(View.GONE);
				}
			});

			// A final reset once all views and listeners are wired.
			Constant.gameMethod.resetAll(false);
		}
	}

	/**
	 * Runs on every start, not only the first. It marks the activity active, keeps the screen on,
	 * connects the Games client unless it is already connected, and in Bluetooth mode asks again
	 * for Bluetooth or sets up the chat service.
	 */
	@Override
	protected void onStart() {
		log.info("*** onStart ***");
		super.onStart();
		Constant.active = true;
		Constant.gameMethod.keepScreenOn();

		// connect to Google Play Game Services
		if (Constant.mGoogleApiClient != null && (Constant.mGoogleApiClient.isConnected())) {
			log.warn("GameHelper: client was already connected on onStart()");
		} else {
			log.debug("Connecting client.");
			Constant.mGoogleApiClient.connect();
		}

		//set bluetooth UI

		// If Bluetooth is not on, request that it be enabled.
		if (Constant.isBluetooth) {
			if (Constant.bluetoothChatService.getmLocalBluetoothAdapter() != null && !Constant.bluetoothChatService.getmLocalBluetoothAdapter().isEnabled()) {
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent,
						Constant.REQUEST_ENABLE_BT);

			} else if (Constant.bluetoothChatService.getmChatService() == null) {
				setupBluetooth();
			}
		}
		log.info("Constant.isBluetooth " + Constant.isBluetooth);
		// A tour still showing after the mode moved away from Bluetooth is closed the same way as
		// its final step, but without opening the tutorial.
		if (!Constant.isBluetooth && Constant.gameMethod.getShowcaseView() != null && Constant.gameMethod.getShowcaseView().isShowing()) {
			log.info("showcaseView.isShowing() " + Constant.gameMethod.getShowcaseView().isShowing());
			Constant.gameMethod.getShowcaseView().hide();
			Constant.setAlpha(1.0f, Constant.gameMethod.getInvite(), Constant.gameMethod.getPlay(), Constant.gameMethod.getDiscoverable());
			Constant.gameMethod.getShowcaseView().destroyDrawingCache();
			Constant.gameMethod.setShowcaseView(null);

		}
	}

	/**
	 * Restarts the Bluetooth chat service only when it exists and reports STATE_NONE, so resuming
	 * while it is listening or connected leaves it alone.
	 */
	@Override
	public synchronized void onResume() {
		super.onResume();
		log.debug("**** onResume");
		if (Constant.bluetoothChatService.getmChatService() != null) {
			// Only if the state is STATE_NONE, do we know that we haven't started already
			if (Constant.bluetoothChatService.getmChatService().getState() == Constant.bluetoothChatService.getSTATE_NONE()) {
				// Start the Bluetooth chat services
				Constant.bluetoothChatService.getmChatService().start();
			}
		}
	}

	/**
	 * Reverses onStart's active flag and screen-on setting. The Games client stays connected.
	 */
	@Override
	public void onStop() {
		log.debug("**** got onStop");

		// stop trying to keep the screen on
		Constant.active = false;
		Constant.gameMethod.stopKeepingScreenOn();
		super.onStop();
	}

	/**
	 * Asks the system to make the device discoverable for 300 seconds unless it is already
	 * connectable and discoverable. It uses startActivity, so no result reaches onActivityResult.
	 */
	private void ensureDiscoverable() {
		log.debug("ensure discoverable");
		if (Constant.bluetoothChatService.getmLocalBluetoothAdapter().getScanMode() !=
				BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			startActivity(discoverableIntent);
		}
	}

	/**
	 * Fills the card table only when findAllCards returns null or an empty list. Each allCards
	 * entry is split on commas into key, type and type-card key; for example "3,1,7" gives key 3,
	 * type 1 and typeCardKey 7. A non-numeric field throws NumberFormatException, which onCreate
	 * does not catch.
	 */
	private void insertAllCards() {
		List<CardBean> cards = CardService.findAllCards();
		if (cards == null || cards.size() == 0) {
			log.info("insertAllCards");
			ArrayList<CardBean> insertCards = new ArrayList<>();

			String[] moneys = getResources().getStringArray(R.array.allCards);
			for (String money : moneys) {
				String[] kartu = money.split(",");

				CardBean card = new CardBean();
				card.setKey(Integer.parseInt(kartu[0]));
				card.setType(Integer.parseInt(kartu[1]));
				card.setTypeCardKey(Integer.parseInt(kartu[2]));

				// The list keeps the clone returned here, and the working bean is cleared before
				// the next row.
				insertCards.add((CardBean)card.clone());

				card.clear();
			}

			CardService.insertCard(insertCards);
			insertCards.clear();
		}
	}

	/**
	 * Fills five groups of card types, and each group is inserted only when its own lookup is
	 * empty. A partly filled table therefore gains the missing groups without duplicating the
	 * others. Money, action and rent rows use key,money,name.
	 */
	private void insertAllCardTypes() {

		// money cards
		List cardTypes = CardTypeService.findAllCardType(Constant.CARD_TYPE_MONEY);
		if (cardTypes == null || cardTypes.size() == 0) {
			log.info("insertAllCardTypes Money");

			List<CardTypeBean> inserted = new ArrayList<>();

			String[] moneys = getResources().getStringArray(R.array.moneyCard);
			for (String money : moneys) {
				String[] kartu = money.split(",");

				CardTypeBean cardType = new CardTypeBean();
				cardType.setKey(Integer.parseInt(kartu[0]));
				cardType.setMoneyValue(Integer.parseInt(kartu[1]));
				cardType.setCardName(kartu[2]);

				inserted.add((CardTypeBean)cardType.clone());

				cardType.clear();
			}

			CardTypeService.insertCardTypes(inserted, Constant.CARD_TYPE_MONEY);
			inserted.clear();
		}

		// Empties the lookup result before the same variable is reused for the next group.
		if (cardTypes != null) {
			cardTypes.clear();
		}
		// action cards
		cardTypes = CardTypeService.findAllCardType(Constant.CARD_TYPE_ACTION);
		if (cardTypes == null || cardTypes.size() == 0) {
			log.info("insertAllCardTypes Action");

			List<CardTypeBean> inserted = new ArrayList<>();

			String[] moneys = getResources().getStringArray(R.array.actionCard);
			for (String money : moneys) {
				String[] kartu = money.split(",");

				CardTypeBean cardType = new CardTypeBean();
				cardType.setKey(Integer.parseInt(kartu[0]));
				cardType.setMoneyValue(Integer.parseInt(kartu[1]));
				cardType.setCardName(kartu[2]);

				inserted.add((CardTypeBean)cardType.clone());

				cardType.clear();
			}

			CardTypeService.insertCardTypes(inserted, Constant.CARD_TYPE_ACTION);
			inserted.clear();
		}

		if (cardTypes != null) {
			cardTypes.clear();
		}
		// rent cards
		cardTypes = CardTypeService.findAllCardType(Constant.CARD_TYPE_RENT);
		if (cardTypes == null || cardTypes.size() == 0) {
			log.info("insertAllCardTypes Rent");

			List<CardTypeBean> inserted = new ArrayList<>();

			String[] moneys = getResources().getStringArray(R.array.rentCard);
			for (String money : moneys) {
				String[] kartu = money.split(",");

				CardTypeBean cardType = new CardTypeBean();
				cardType.setKey(Integer.parseInt(kartu[0]));
				cardType.setMoneyValue(Integer.parseInt(kartu[1]));
				cardType.setCardName(kartu[2]);

				inserted.add((CardTypeBean)cardType.clone());

				cardType.clear();
			}

			CardTypeService.insertCardTypes(inserted, Constant.CARD_TYPE_RENT);
			inserted.clear();
		}

		if (cardTypes != null) {
			cardTypes.clear();
		}
		// property cards
		cardTypes = CardTypeService.findAllCardType(Constant.CARD_TYPE_PROPERTY);
		// Property rows carry a rent type key before the name: "10,2,4,Name" gives key 10, money
		// 2, rentTypeKey 4 and card name "Name".
		if (cardTypes == null || cardTypes.size() == 0) {
			log.info("insertAllCardTypes Property");

			List<CardTypeBean> inserted = new ArrayList<>();

			String[] moneys = getResources().getStringArray(R.array.propertyCard);
			for (String money : moneys) {
				String[] kartu = money.split(",");

				CardTypeBean cardType = new CardTypeBean();
				cardType.setKey(Integer.parseInt(kartu[0]));
				cardType.setMoneyValue(Integer.parseInt(kartu[1]));
				cardType.setRentTypeKey(Integer.parseInt(kartu[2]));
				cardType.setCardName(kartu[3]);

				inserted.add((CardTypeBean)cardType.clone());

				cardType.clear();
			}

			CardTypeService.insertCardTypes(inserted, Constant.CARD_TYPE_PROPERTY);
			inserted.clear();
		}

		if (cardTypes != null) {
			cardTypes.clear();
		}
		// property wildcard cards
		cardTypes = CardTypeService.findAllCardType(Constant.CARD_TYPE_PROPERTY_WILDCARD);
		// Wildcard rows carry a default key in the third field, where property rows carry the rent
		// type key.
		if (cardTypes == null || cardTypes.size() == 0) {
			log.info("insertAllCardTypes Prpoerty Wildcard");

			List<CardTypeBean> inserted = new ArrayList<>();

			String[] moneys = getResources().getStringArray(R.array.propertyWildCard);
			for (String money : moneys) {
				String[] kartu = money.split(",");

				CardTypeBean cardType = new CardTypeBean();
				cardType.setKey(Integer.parseInt(kartu[0]));
				cardType.setMoneyValue(Integer.parseInt(kartu[1]));
				cardType.setDefaultKey(Integer.parseInt(kartu[2]));
				cardType.setCardName(kartu[3]);

				inserted.add((CardTypeBean)cardType.clone());

				cardType.clear();
			}

			CardTypeService.insertCardTypes(inserted, Constant.CARD_TYPE_PROPERTY_WILDCARD);
			inserted.clear();
		}

		if (cardTypes != null) {
			cardTypes.clear();
		}
	}

	/**
	 * Fills the rent-colour links from rentCardColor when that table is empty. Each row is
	 * key,propertyKey, both parsed as ints.
	 */
	private void insertRentColors() {
		List<RentLinkBean> rentColors = RentColorService.findAllRentColor();
		if (rentColors == null || rentColors.size() == 0) {
			log.info("insertRentColors");
			ArrayList<RentLinkBean> insertCards = new ArrayList<>();

			String[] moneys = getResources().getStringArray(R.array.rentCardColor);
			for (String money : moneys) {
				String[] kartu = money.split(",");

				RentLinkBean rTypes = new RentLinkBean();
				rTypes.setKey(Integer.parseInt(kartu[0]));
				rTypes.setPropertyKey(Integer.parseInt(kartu[1]));

				insertCards.add((RentLinkBean)rTypes.clone());

				rTypes.clear();
			}

			RentColorService.insertRentColors(insertCards);
			insertCards.clear();
		}
	}

	/**
	 * Fills the rent-per-set table when it is empty. Each row is
	 * rentTypeKey,totalPropSet,moneyValue; for example "2,3,5" gives rent type 2, a set of 3 and
	 * value 5.
	 */
	private void insertRentPropertySet() {
		List<RentPropertySetBean> rentProrpetySet = RentPropertySetService.findAllRentPropertySet();
		if (rentProrpetySet == null || rentProrpetySet.size() == 0) {
			log.info("insertRentPropertySet");
			ArrayList<RentPropertySetBean> insertCards = new ArrayList<>();

			String[] moneys = getResources().getStringArray(R.array.rentPropertySet);
			for (String money : moneys) {
				String[] kartu = money.split(",");

				RentPropertySetBean rTypes = new RentPropertySetBean();
				rTypes.setRentTypeKey(Integer.parseInt(kartu[0]));
				rTypes.setTotalPropSet(Integer.parseInt(kartu[1]));
				rTypes.setMoneyValue(Integer.parseInt(kartu[2]));

				insertCards.add((RentPropertySetBean)rTypes.clone());

				rTypes.clear();
			}

			RentPropertySetService.insertRentPropertySets(insertCards);
			insertCards.clear();
		}
	}

	/**
	 * Same two-field key,propertyKey layout as the rent colours, read from wildCardRentType into
	 * its own table.
	 */
	private void insertRentWildcardType() {
		List<RentLinkBean> rentWildcardTypes = WildcardRentTypeService.findAllRentWildcardTypeBean();
		if (rentWildcardTypes == null || rentWildcardTypes.size() == 0) {
			log.info("insertRentWildcardType");
			ArrayList<RentLinkBean> insertCards = new ArrayList<>();

			String[] moneys = getResources().getStringArray(R.array.wildCardRentType);
			for (String money : moneys) {
				String[] kartu = money.split(",");

				RentLinkBean rTypes = new RentLinkBean();
				rTypes.setKey(Integer.parseInt(kartu[0]));
				rTypes.setPropertyKey(Integer.parseInt(kartu[1]));

				insertCards.add((RentLinkBean)rTypes.clone());

				rTypes.clear();
			}

			WildcardRentTypeService.insertRentWildcardTypes(insertCards);
			insertCards.clear();
		}
	}

	/**
	 * Each row holds a key and three file names, stored in order as fileName, mFileName and
	 * tFileName; a row with fewer than four fields throws ArrayIndexOutOfBoundsException.
	 */
	private void insertCardFileNames() {
		List<CardFileNameBean> cardFilenames = CardFileNameService.findAllCardFileNames();
		if (cardFilenames == null || cardFilenames.size() == 0) {
			log.info("insertCardFileNames");
			ArrayList<CardFileNameBean> insertCards = new ArrayList<>();

			String[] moneys = getResources().getStringArray(R.array.cardName);
			for (String money : moneys) {
				String[] kartu = money.split(",");

				CardFileNameBean fNames = new CardFileNameBean();
				fNames.setKey(Integer.parseInt(kartu[0]));
				fNames.setFileName(kartu[1]);
				fNames.setmFileName(kartu[2]);
				fNames.settFileName(kartu[3]);

				insertCards.add((CardFileNameBean)fNames.clone());

				fNames.clear();
			}

			CardFileNameService.insertCardFileNames(insertCards);
			insertCards.clear();
		}
	}

	/**
	 * Records the signed-in Games player once, with lastPlayed set to now. It is called from
	 * onConnected, because getCurrentPlayerId needs a connected client. A player already stored is
	 * left as is, so its lastPlayed is not updated here.
	 */
	private void insertPlayerInfo() {
		String playerId = Games.Players.getCurrentPlayerId(Constant.mGoogleApiClient);
		PlayerInfoBean player = PlayerInfoService.findPlayer(playerId);
		if (player == null) {
			log.info("insertPlayerInfo " + playerId);

			PlayerInfoBean tPlayer = new PlayerInfoBean();
			tPlayer.setPlayerId(playerId);
			tPlayer.setLastPlayed(new Date());

			PlayerInfoService.insertPlayer((PlayerInfoBean)tPlayer.clone());
		}
	}

	/**
	 * Fills every lookup table while holding the activity's lock, card types first and cards
	 * after; each step skips itself when its table already has rows.
	 */
	private void startInsert() {
		synchronized (this) {
			insertAllCardTypes();
			insertRentColors();
			insertRentPropertySet();
			insertRentWildcardType();
			insertAllCards();
			insertCardFileNames();
		}
	}

	/**
	 * Shows the wait screen before opening the inbox; the chosen invitation comes back under
	 * RC_INVITATION_INBOX.
	 */
	private void seeInvitationInbox() {
		Intent intent = Games.Invitations.getInvitationInboxIntent(Constant.mGoogleApiClient);
		Constant.gameMethod.switchToScreen(R.id.screen_wait);
		startActivityForResult(intent, Constant.RC_INVITATION_INBOX);
	}

	/**
	 * Binds a fresh player-list adapter to the player list view, then creates a new chat service
	 * and starts it if it reports STATE_NONE. Each call replaces any chat service already stored.
	 * Most callers first check that none exists; the REQUEST_ENABLE_BT result calls it without
	 * that check.
	 */
	private void setupBluetooth() {
		log.debug("setupBluetooth()");

		// pre-initialize the player list array & view
		Constant.bluetoothChatService.setmPlayerListArrayAdapter(new ArrayAdapter<String>(this, R.layout.player_list));
		Constant.bluetoothChatService.setmPlayerListView((ListView) findViewById(R.id.player_list));
		Constant.bluetoothChatService.getmPlayerListView().setAdapter(Constant.bluetoothChatService.getmPlayerListArrayAdapter());

		// Initialize the BluetoothChatService to perform bluetooth connections
		Constant.bluetoothChatService.setmChatService(new BluetoothChatService(this));
		if (Constant.bluetoothChatService.getmChatService() != null) {
			log.info("Constant.bluetoothChatService.getmChatService() != null");
			// Only if the state is STATE_NONE, do we know that we haven't started already
			if (Constant.bluetoothChatService.getmChatService().getState() == Constant.bluetoothChatService.getSTATE_NONE()) {
				// Start the Bluetooth chat services
				Constant.bluetoothChatService.getmChatService().start();
			}
		}
	}

	/**
	 * Routes the result of each activity launched with a request code from this class. Every
	 * branch holds the application-context lock shared with the click listeners.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		synchronized (activity.getApplicationContext()) {
			log.debug("onActivityResult requestCode " + requestCode);
			switch (requestCode) {
				case Constant.RC_SELECT_PLAYERS:
					// we got the result from the "select players" UI -- ready to create the room
					handleSelectPlayersResult(resultCode, intent);
					break;
				case Constant.RC_INVITATION_INBOX:
					// we got the result from the "select invitation" UI (invitation inbox). We're
					// ready to accept the selected invitation:
					handleInvitationInboxResult(resultCode, intent);
					break;
				case Constant.RC_WAITING_ROOM:
					Toast.makeText(context, "RC_WAITING_ROOM " + resultCode, Toast.LENGTH_SHORT).show();
					// we got the result from the "waiting room" UI.
					if (Constant.bWaitRoomDismissedFromCode) {
						break;
					}
					log.debug("RC_WAITING_ROOM " + resultCode);
					if (resultCode == Activity.RESULT_OK) {
						// ready to start playing
						log.debug("Starting game (waiting room returned OK).");
						// Only the room's creator starts the game; a joiner has isInternetHost set
						// to false in acceptInviteToRoom.
						if (Constant.isInternetHost) {
							Constant.gameMethod.startGame();
						}
					} else if (resultCode == 10005) {
						// player indicated that they want to leave the room
						Constant.gameMethod.leaveRoom();
					} else if (resultCode == Activity.RESULT_CANCELED) {
						// Dialog was cancelled (user pressed back key, for instance). In our game,
						// this means leaving the room too. In more elaborate games, this could mean
						// something else (like minimizing the waiting room UI).
						Constant.gameMethod.leaveRoom();
					}
					break;
				case Constant.RC_SIGN_IN:
					log.debug("onActivityResult with requestCode == RC_SIGN_IN, responseCode="
							+ resultCode + ", intent=" + intent);
					// Both flags are cleared so that a later failure can start a new resolution.
					// On RESULT_OK the connection is retried; otherwise an error dialog is shown.
					mSignInClicked = false;
					mResolvingConnectionFailure = false;
					if (resultCode == Activity.RESULT_OK) {
						Constant.mGoogleApiClient.connect();
					} else {
						BaseGameUtils.showActivityResultError(this, requestCode, resultCode, R.string.signin_other_error);
					}
					break;
				case Constant.REQUEST_CONNECT_DEVICE:
					// When DeviceListActivity returns with a device to connect
					if (resultCode == Activity.RESULT_OK) {
						// Get the device MAC address
						String address = intent.getExtras()
								.getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
						// Get the BluetoothDevice object
						BluetoothDevice device = Constant.bluetoothChatService.getmLocalBluetoothAdapter().getRemoteDevice(address);
						// Attempt to connect to the device
						if (Constant.bluetoothChatService.getmChatService() != null && Constant.bluetoothChatService.getmChatService().countConnectedDevices() < 4) {
							log.debug("countDevice " + Constant.bluetoothChatService.getmChatService().countConnectedDevices());
							Constant.bluetoothChatService.getmChatService().connect(device, Constant.bluetoothChatService.getmChatService().countConnectedDevices() + 1);
						} else if (Constant.bluetoothChatService.getmChatService() != null) {
							Toast.makeText(getApplicationContext(), "Connected devices: " + Constant.bluetoothChatService.getmChatService().countConnectedDevices() + "! Max players are 5", Toast.LENGTH_SHORT).show();
						} else {
							setupBluetooth();
						}
					}
					break;
				case Constant.REQUEST_ENABLE_BT:
					// When the request to enable Bluetooth returns
					if (resultCode == Activity.RESULT_OK) {
						// Bluetooth is now enabled, so set up the chat session
						setupBluetooth();
						// Continues an Invite press that had to wait for Bluetooth. The flag is
						// cleared first, so the picker opens only once.
						if (isBInvite) {
							isBInvite = false;
							Intent serverIntent = new Intent(MainActivity.this, DeviceListActivity.class);
							startActivityForResult(serverIntent, Constant.REQUEST_CONNECT_DEVICE);
						}
					} else {
						// User did not enable Bluetooth or an error occured
						log.debug("BT not enabled");
						Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
						// Leaving Bluetooth mode stops onStart from asking again on the next
						// start.
						Constant.isBluetooth = false;
					}
					break;
			}
		}
	}

	// Handle the result of the "Select players UI" we launched when the user clicked the
	// "Invite friends" button. We react by creating a room with those players.
	private void handleSelectPlayersResult(int response, Intent data) {
		if (response != Activity.RESULT_OK) {
			log.warn("*** select players UI cancelled, " + response);
			Constant.gameMethod.switchToMainScreen();
			return;
		}

		log.debug("Select players UI succeeded.");

		// get the invitee list
		ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
		log.debug("Invitee count: " + invitees.size());

		// get the automatch criteria
		Bundle autoMatchCriteria = null;
		// Missing extras default to 0, and with both at 0 only the named invitees are asked to
		// join. The third argument of createAutoMatchCriteria is the exclusive bit mask, here 0.
		int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
		int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
		if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
			autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
					minAutoMatchPlayers, maxAutoMatchPlayers, 0);
			log.debug("Automatch criteria: " + autoMatchCriteria);
		}

		// create the room
		log.debug("Creating room...");
		RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(new InternetRoomUpdateListener());
		rtmConfigBuilder.addPlayersToInvite(invitees);
		rtmConfigBuilder.setMessageReceivedListener(new InternetRealTimeMessageReceivedListener());
		rtmConfigBuilder.setRoomStatusUpdateListener(new InternetRoomStatusUpdateListener());
		if (autoMatchCriteria != null) {
			rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
		}
		Constant.gameMethod.switchToScreen(R.id.screen_wait);

		Games.RealTimeMultiplayer.create(Constant.mGoogleApiClient, rtmConfigBuilder.build());
		log.debug("Room created, waiting for it to be ready...");
	}

	// Handle the result of the invitation inbox UI by accepting the selected invitation.
	private void handleInvitationInboxResult(int response, Intent data) {
		if (response != Activity.RESULT_OK) {
			log.warn("*** invitation inbox UI cancelled, " + response);
			Constant.gameMethod.switchToMainScreen();
			return;
		}

		log.debug("Invitation inbox UI succeeded.");
		Invitation inv = data.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);

		// accept invitation
		Constant.invitation = inv;
		if (inv != null) {
			acceptInviteToRoom(inv.getInvitationId());
		}
	}

	// Accept the given invitation.
	private void acceptInviteToRoom(String invId) {
		// accept the invitation
		log.debug("Accepting invitation: " + invId);
		Constant.isInternetHost = false;
		Constant.isInternet = true;
		Constant.isBluetooth = false;
		RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(new InternetRoomUpdateListener());
		roomConfigBuilder.setInvitationIdToAccept(invId)
				.setMessageReceivedListener(new InternetRealTimeMessageReceivedListener())
				.setRoomStatusUpdateListener(new InternetRoomStatusUpdateListener());
		Constant.gameMethod.switchToScreen(R.id.screen_wait);
		Games.RealTimeMultiplayer.join(Constant.mGoogleApiClient, roomConfigBuilder.build());

		Constant.gameMethod.startPendingTimer();
	}

	/**
	 * Back never closes the screen directly. It fills the dialog fields and shows DIALOG_EXIT,
	 * style 4 of CustomAlertDialog; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// handle back button for exit
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//Show an alert dialog to get a confirmation before exiting
			dialogTitle = getResources().getString(R.string.exit);
			dialogMessage = getResources().getString(R.string.confirm_exit);
			showDialog(Constant.DIALOG_EXIT);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	/**
	 * The demo item toggles the Bluetooth tour: it hides and discards a tour that is showing, or
	 * builds a new one only if none exists. Outside Bluetooth mode it only resets counter.
	 * Achievements and leaderboard open only with a connected client and otherwise do nothing.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
			case R.id.menu_demo_screen :
				counter = 0;
				if (Constant.isBluetooth) {
					if (Constant.gameMethod.getShowcaseView() != null && Constant.gameMethod.getShowcaseView().isShowing()) {
						log.info("showcaseView.isShowing() " + Constant.gameMethod.getShowcaseView().isShowing());
						Constant.gameMethod.getShowcaseView().hide();
						Constant.setAlpha(1.0f, Constant.gameMethod.getInvite(), Constant.gameMethod.getPlay(), Constant.gameMethod.getDiscoverable());
						Constant.gameMethod.getShowcaseView().destroyDrawingCache();
						Constant.gameMethod.setShowcaseView(null);

					} else {
						if (Constant.gameMethod.getShowcaseView() == null) {

							Constant.gameMethod.setShowcaseView(new ShowcaseView.Builder(this)
								.setTarget(new ViewTarget(findViewById(R.id.button_invite)))
								.setStyle(R.style.CustomShowcaseTheme)
								.setContentTitle("Invite")
								.setContentText("Choose one player to act as host to invite other players. The other players only need to wait invitation from your host")
								.setContentTextPaint(paint)
								.setOnClickListener(bluetoothOnClickListener)
								.build());

							Constant.gameMethod.getShowcaseView().setButtonText(getString(R.string.next));
						}
					}
				}
				break;
			case R.id.menu_achievement :
				if (Constant.mGoogleApiClient != null && Constant.mGoogleApiClient.isConnected()) {
					startActivityForResult(Games.Achievements.getAchievementsIntent(Constant.mGoogleApiClient),
						Constant.REQUEST_ACHIEVEMENTS);
				}
				break;
			case R.id.menu_leaderboard :
				// show the leaderboard
				if (Constant.mGoogleApiClient != null && Constant.mGoogleApiClient.isConnected()) {
					startActivityForResult(Games.Leaderboards.getLeaderboardIntent(Constant.mGoogleApiClient, context.getResources().getString(R.string.leaderboard_cards_deal)),
						Constant.REQUEST_LEADERBOARD);
				}
				break;
			case R.id.menu_about_us :
				Intent aboutUsIntent = new Intent(getApplicationContext(), AboutUs.class);
				startActivity(aboutUsIntent);
				break;
			default :
				retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}

	/**
	 * Every touch that reaches the activity is passed to the table screen and reported as
	 * consumed.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		Constant.monopolyTableScreen.onTouch();
		return true;
    }

	/**
	 * Builds the managed dialog for each id, and the number passed to CustomAlertDialog picks its
	 * style. An unknown id returns null. Managed dialogs are cached by id, so dialogTitle and
	 * dialogMessage are read only when a given id is first created. Only DIALOG_IDLE calls show()
	 * itself.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		CustomAlertDialog alert = new CustomAlertDialog();
		Dialog dialog = null;
		switch (id) {
			case Constant.DIALOG_LOADING :
				// loading dialog
				dialog = DialogDisplayer.dialogLoading(activity);
				break;
			case Constant.DIALOG_ALERT :
				dialog = alert.showDialog(activity, dialogTitle, dialogMessage, 2, null);
				break;
			case Constant.DIALOG_INFO :
				dialog = alert.showDialog(activity, dialogTitle, dialogMessage, 3, null);
				break;
			case Constant.DIALOG_EXIT :
				// exit confirmation
				dialog = alert.showDialog(activity, dialogTitle, dialogMessage, 4, null);
				break;
			case Constant.DIALOG_IDLE :
				dialog = alert.showDialog(activity, dialogTitle, dialogMessage, 6, null);
				dialog.show();
				break;
		}
		return dialog;
	}

	// Called when we are connected to Google Play services and the users account has been picked
	// At this point, it's ok to start making Google Play Service calls
	@Override
	public void onConnected(Bundle connectionHint) {
		log.debug("onConnected() called. Sign in successful!");

		log.debug("Sign-in succeeded.");
		// The reconnect guard is reset on each success, so the next failure during a game may
		// reconnect once again.
		mReconnectedOnFailure = false;

		// register listener so we are notified if we receive an invitation to play
		// while we are in the game
		Games.Invitations.registerInvitationListener(Constant.mGoogleApiClient, new InternetOnInvitationReceivedListener());

		insertPlayerInfo();

		// An invitation carried in the connection hint is stored and accepted at once, and the
		// return skips the screen choice below.
		if (connectionHint != null) {
			log.debug("onConnected: connection hint provided. Checking for invite.");
			Invitation inv = connectionHint.getParcelable(Multiplayer.EXTRA_INVITATION);
			if (inv != null && inv.getInvitationId() != null) {
				// retrieve and cache the invitation ID
				log.debug("onConnected: connection hint has a room invite!");
				Constant.invitation = inv;
				acceptInviteToRoom(inv.getInvitationId());
				return;
			}
		}

		// With no invitation, the screen depends on mPlaying: the game screen during play,
		// otherwise the main screen.
		if (!Constant.mPlaying) {
			Constant.gameMethod.switchToMainScreen();
		} else {
			Constant.gameMethod.switchToScreen(R.id.screen_game);
		}
	}

	// Called when we are disconnected from Google Play Services.
	@Override
	public void onConnectionSuspended(int cause) {
		// attempt to reconnect
		log.debug("onConnectionSuspended() called. Trying to reconnect.");
		// Reconnects on every suspension, whatever the cause.
		Constant.mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
	    /*
         * Google Play Services reported an error.
         *
         * If the error has a resolution, try sending an Intent to start a Google
         * Play Services activity that can resolve error.
         */
		log.debug("onConnectionFailed() called, result: " + connectionResult);

		if (mResolvingConnectionFailure) {
			// already resolving
			log.debug("onConnectionFailed() ignoring connection failure; already resolving.");
			return;
		}
		// if the sign-in button was clicked or if auto sign-in is enabled,
		// launch the sign-in flow
		if (mSignInClicked || mAutoStartSignInFlow) {
			log.debug("onConnectionFailed() mSignInClicked || mAutoStartSignInFlow");
			mAutoStartSignInFlow = false;
			mSignInClicked = false;

			mResolvingConnectionFailure = BaseGameUtils
					.resolveConnectionFailure(this, Constant.mGoogleApiClient, connectionResult,
							Constant.RC_SIGN_IN, getString(R.string.signin_other_error));
		}

		// During a game the client reconnects at once, but only once until onConnected and not while
		// a resolution activity runs. Otherwise game state is reset and the main screen shown.
		if (Constant.mPlaying) {
			if (!mResolvingConnectionFailure && !mReconnectedOnFailure) {
				mReconnectedOnFailure = true;
				Constant.mGoogleApiClient.connect();
			}
		} else {
			// Outside a game this runs even when a resolution was just started. An auto sign-in
			// failure at launch may therefore open the resolution activity and also reset to the
			// main menu behind it.
			Constant.gameMethod.resetAll(false);
			Constant.gameMethod.mainScreen();
		}
	}
}
