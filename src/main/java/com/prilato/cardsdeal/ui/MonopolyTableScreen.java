/*
 * Runs the table screen of a multi-player card game: it binds the table's views, builds a shuffled
 * deck of card keys on the host and syncs it to the other players, animates laying that deck out,
 * and then deals five cards to each active player. A java.util.Timer fires every 100 ms, but each
 * tick only posts a Runnable to a Handler, so all deck and hand changes run on the Handler's
 * thread. The deck-building task hands over to the dealing task when distribute is true. When
 * dealing ends, the host gathers deal-out confirmations in the shared chooseOption map before it
 * starts switching players. Almost all state is read and written through
 * Constant.monopolyTableScreen, and the many accessors let other game classes share the same
 * views, lists and timers.
 */
package com.prilato.cardsdeal.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.util.AsyncTaskRunner;
import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.CustomChatDialog;
import com.prilato.cardsdeal.util.SaveSharedPreference;
import com.prilato.cardsdeal.util.bean.CardBean;
import com.prilato.cardsdeal.util.bean.PlayerCardBean;
import com.prilato.cardsdeal.util.card.CardView;
import com.prilato.cardsdeal.util.rules.DeckRules;
import com.prilato.cardsdeal.util.rules.HandRules;
import com.prilato.cardsdeal.util.service.CardService;
import com.prilato.cardsdeal.util.service.PendingSequenceCodeService;
import com.prilato.cardsdeal.util.service.PendingSequenceService;
import com.prilato.cardsdeal.util.service.PlayerCardService;
import com.prilato.cardsdeal.util.service.PlayerService;
import com.prilato.cardsdeal.util.service.SequenceCodeService;
import com.prilato.cardsdeal.util.service.SequenceService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Most methods read and write state through Constant.monopolyTableScreen rather than through this,
 * so they only act on this object's fields when that shared reference points at this instance;
 * onTouch and the timer Runnables also use this object's own handler and alertDialog directly.
 */
public class MonopolyTableScreen {
	private static Logger log = LoggerFactory.getLogger(MonopolyTableScreen.class);
	private AppCompatActivity activity;
	private Context context;
	
	private RelativeLayout mLayout1;
	private RelativeLayout mLayout2;

	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Cards picked for a payment, keyed by card key; addPaymentList stores clones, so later
	 * changes to the caller's bean do not reach this map.
	 */
	private SparseArray<PlayerCardBean> paymentList;
	/**
	 * Created when the object is constructed, so it posts to the Looper of the constructing
	 * thread; both timer tasks post their work here instead of touching views on the Timer thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Reset to 0 when the deck starts building, then raised by one for each card added after the
	 * first twenty; for example, a 25-card deck leaves it at 5.
	 */
	private int countDeck1Back;
	/**
	 * Set by init to the length of cardDeck; the deck-building task stops when its running count
	 * reaches this value.
	 */
	private int STARTING_NUMBER_CARDS = 0; 
	/**
	 * Card keys in deal order: the host shuffles them in init, and a non-host device must already
	 * hold them before init runs.
	 */
	private int[] cardDeck;
	/**
	 * Counts all players, active or not, because initSetPlayers sets it from findAllPlayers; the
	 * deal-out task wraps its point of view back to 1 once it passes this value.
	 */
	private int TOTAL_PLAYERS; 
	/**
	 * Number of the deck card the next action takes: equal to the deck size after building, and
	 * moved down card by card while dealing.
	 */
	private int topDeck1;
	/**
	 * A value above 0 makes startGameView also delete all sequence and pending-sequence records
	 * before the next game.
	 */
	private int whoWin;
	/**
	 * Pending game actions keyed by Constant.ACTION_* codes; for example, ACTION_WAIT_DEAL_OUT
	 * holds a List<String> of the addresses that have finished dealing.
	 */
	private SparseArray<Object> chooseOption;
	private boolean isYourTurn = false;
	private boolean isSwitchPlayer = false;
	private Gson gson;
	private Dialog alertDialog;
	private Dialog alertResponseDialog;
	private String dialogTitle;
	private String dialogMessage;
	/**
	 * Payment messages held as JSON arrays; startGameView replaces it with an empty list, and
	 * callers add and remove entries by index.
	 */
	private List<JSONArray> queuePaymentList;
	private int mWidthP1Ly1;
	private int tSetHeightP2Ly1;
	private int tSetHeightP2Ly2;
	private int tSetHeightP3Ly1;
	private int tSetHeightP3Ly2;
	private int tSetHeightP4Ly1;
	private int tSetHeightP4Ly2;
	private int tSetHeightP5Ly1;
	private int tSetHeightP5Ly2;
	private List<CardBean> cardList;
	private Dialog chatDialog;
	/**
	 * The idle-check and pending timers are only stored here; other game classes create and run
	 * them.
	 */
	private Timer checkIdleTimer;
	private TimerTask checkIdleTimerTask;
	private Handler checkIdleHandler = new Handler();
	private Timer pendingTimer;
	private TimerTask pendingTimerTask;

	/**
	 * Card views of the two deck stacks, keyed by an int key that callers choose; putting a key
	 * that is already present replaces its view.
	 */
	private SparseArray<CardView> mStackCardsDeck1;
	private SparseArray<CardView> mStackCardsDeck2;
	private int mVerticalPadding;
	private int mHorizontalPadding;

	private LinearLayout layout;
	private LinearLayout p1Frame;
	private LinearLayout p2Frame;
	private LinearLayout p3Frame;
	private LinearLayout p4Frame;
	private LinearLayout p5Frame;
	private LinearLayout lyProperty;
	
	private TextView tvTimer;
	
	private TextView tvPlayer1;
	private TextView tvPlayer2;
	private TextView tvPlayer3;
	private TextView tvPlayer4;
	private TextView tvPlayer5;
	private TextView tvMoneyPlayer1;
	private TextView tvMoneyPlayer2;
	private TextView tvMoneyPlayer3;
	private TextView tvMoneyPlayer4;
	private TextView tvMoneyPlayer5;
	private TextView tvPlayer1CountAction;
	private TextView tvWhoseTurn;
	private LinearLayout p1MoneyLayout;
	private LinearLayout p1HandLayout;
	private LinearLayout p2HandLayout;
	private LinearLayout p3HandLayout;
	private LinearLayout p4HandLayout;
	private LinearLayout p5HandLayout;
	private LinearLayout p1Property1Layout;
	private LinearLayout p2Property1Layout;
	private LinearLayout p2Property2Layout;
	private LinearLayout p3Property1Layout;
	private LinearLayout p3Property2Layout;
	private LinearLayout p4Property1Layout;
	private LinearLayout p4Property2Layout;
	private LinearLayout p5Property1Layout;
	private LinearLayout p5Property2Layout;

	private View popupView;
	private PopupWindow popupWindow;
	private int mHeight;
	private int mWidth;
	private int tHeight;

	private CircleButton btnSign1;
	private CircleButton btnSign2;
	private CircleButton btnSign3;
	private CircleButton btnSign4;
	private CircleButton btnSign5;
	private SparseArray<String> toolTipMessage;
	
	/**
	 * Reset to 0 for each new game by startGameView.
	 */
	private int confirmationCode;

	/**
	 * Held payment cards keyed by card key, one map for money and one for original properties; the
	 * add methods store clones and replace any earlier entry with the same key.
	 */
	private SparseArray<PlayerCardBean> tampungPaymentMoneyList;
	private SparseArray<PlayerCardBean> tampungPaymentPropOriList;
	private Dialog popupDialog;
	private CountDownTimer countDownTimer;

	/**
	 * Binds no views: every layout accessor returns null until startGameView has run. The
	 * application context is kept for creating sounds and the adapter.
	 */
	public MonopolyTableScreen(AppCompatActivity activity){
		this.activity = activity;
		this.context = activity.getApplicationContext();
	}
	
	/**
	 * task 1 installs the deck-building task and task 2 the deal-out task; each call makes a fresh
	 * Timer on the shared instance, so the caller must stop any earlier timer first.
	 */
	public void startTimer(int task, boolean distribute) {
		Constant.monopolyTableScreen.setTimer(new Timer());
		
		switch (task) {
		case 1:
			initializeTimerTaskForDeck1(distribute);
			break;
		case 2:
			initializeTimerTaskForDealOut();
			break;
		}
		// The first tick fires after 1 ms and then every 100 ms, so one card is added or dealt
		// roughly every tenth of a second.
		Constant.monopolyTableScreen.getTimer().schedule(getTimerTask(), 1, 100);
	}

	/**
	 * Timer.cancel drops later ticks but not Runnables already posted to the handler; each task's
	 * count guard turns those late Runnables into no-ops. A null timer is ignored, so calling this
	 * twice does nothing the second time.
	 */
	public void stoptimertask() {
		if (Constant.monopolyTableScreen.getTimer() != null) {
			Constant.monopolyTableScreen.getTimer().cancel();
			Constant.monopolyTableScreen.setTimer(null);
		}
	}
	
	/**
	 * Each tick adds the card whose key is at cardDeck[count] to the deck view. After the last
	 * card it stores every entry of cardList as a deck card record numbered by its list index, and
	 * then either starts dealing or continues the game that is in progress.
	 */
	private void initializeTimerTaskForDeck1(final boolean distribute) {
		Constant.monopolyTableScreen.setCountDeck1Back(0);
		log.info("getSTARTING_NUMBER_CARDS(): " + Constant.monopolyTableScreen.getSTARTING_NUMBER_CARDS());
		// The argument only sets the initial capacity; the list starts empty and is filled while
		// the deck is built.
		List<CardBean> l = new ArrayList<>(Constant.monopolyTableScreen.getSTARTING_NUMBER_CARDS());
		Constant.monopolyTableScreen.setCardList(l);
		// The shuffle sound loops until the last card is placed, and it is stopped in the
		// completion branch below.
		Constant.bgMusic = MediaPlayer.create(context, R.raw.shuffling_cards);
		Constant.bgMusic.setLooping(true);
		Constant.bgMusic.start();
		Constant.monopolyTableScreen.setTimerTask(new TimerTask() {
		    // Lives inside this TimerTask, so a new task created by startTimer always starts again
		    // at card 0.
		    private int count = 0;
			
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						if(Constant.monopolyTableScreen.getCardDeck() != null) {
							// Guards against ticks posted after the timer was cancelled: once
							// count reaches the deck length these Runnables do nothing.
							if(count < Constant.monopolyTableScreen.getCardDeck().length) {
								log.info("count: " + (count+1)  + " countDeck1Back " + getCountDeck1Back() + " getCardDeck().length " + Constant.monopolyTableScreen.getCardDeck().length);
									DeckRules deckRules = new DeckRules(activity);
									deckRules.addNewCard(Constant.monopolyTableScreen.getCardDeck()[count], count);
									// Only cards from the 21st onward count toward countDeck1Back,
									// since count is still the 0-based index of the card just
									// added.
									if(count > 19) {
										Constant.monopolyTableScreen.setCountDeck1Back(getCountDeck1Back() + 1);
									}
									Constant.gameLayout.updateDeck1(false);
									count++;
									// This equality is true only once, on the tick that places the
									// final card, because count only goes up.
									if(count == Constant.monopolyTableScreen.getSTARTING_NUMBER_CARDS()) {
										Constant.bgMusic.stop();
										Constant.monopolyTableScreen.stoptimertask();
										// The deck now has count cards, so topDeck1 is the deck
										// size; dealing and drawing count down from it.
										Constant.monopolyTableScreen.setTopDeck1(count);

										// Each record takes its number from its list index, so
										// record i matches cardList.get(i). A wildcard property
										// gets its default key as the selected key, a plain
										// property gets its own key, and any other card type gets
										// no selected key.
										List<PlayerCardBean> pList = new ArrayList<>();
										for(int i = 0; i < getCardList().size(); i++) {
											PlayerCardBean pcb = new PlayerCardBean();
											pcb.setNumber(i);
											pcb.setPlayerType(Constant.PLAYER_CARD_TYPE_DECK1);
											pcb.setCardKey(Constant.monopolyTableScreen.getCardList().get(i).getKey());
											pcb.setCardType(Constant.monopolyTableScreen.getCardList().get(i).getType());
											pcb.setCardTypeKey(Constant.monopolyTableScreen.getCardList().get(i).getTypeCardKey());
											if(Constant.monopolyTableScreen.getCardList().get(i).getType() == Constant.CARD_TYPE_PROPERTY_WILDCARD) {
												pcb.setCardSelectedKey(Constant.monopolyTableScreen.getCardList().get(i).getCardTypeBean().getDefaultKey());
											} else if(Constant.monopolyTableScreen.getCardList().get(i).getType() == Constant.CARD_TYPE_PROPERTY) {
												pcb.setCardSelectedKey(Constant.monopolyTableScreen.getCardList().get(i).getCardTypeBean().getKey());
											}
											// A clone goes into the list so the loop can reuse
											// nothing from pcb after insertion.
											pList.add((PlayerCardBean) pcb.clone());
										}
										PlayerCardService.insertPlayerCard(pList);
										// Both lists are cleared after the insert, so cardList is
										// empty again and the deck is known only through the
										// stored player card records.
										Constant.monopolyTableScreen.clearCardList();
										pList.clear();
										
										// When distribute is true the deal-out task follows at
										// once; it replaces this task on a new Timer.
										if(distribute) {
											Constant.monopolyTableScreen.startTimer(2, false);
										} else {
											// A pending ACTION_PASS_TO_GO draws the top two deck
											// cards. For example, topDeck1 = 5 takes cards 4 and
											// 3; topDeck1 = 1 takes only card 0, because deck goes
											// to -1 and is skipped.
											if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_PASS_TO_GO) != null) {
												List<PlayerCardBean> list = new ArrayList<>();
												int deck = Constant.monopolyTableScreen.getTopDeck1();
												for (int i = 0; i < 2; i++) {
													--deck;
													log.info("topDeck1 " + deck);
													if (deck > -1) {
														list.add((PlayerCardBean) PlayerCardService.findPlayerCardByNumberAndType(deck, Constant.PLAYER_CARD_TYPE_DECK1).clone());
													}
												}
												
												Constant.gameMethod.startTimer(list, true);
											} else if (Constant.monopolyTableScreen.isYourTurn()) {
												HandRules handRules = new HandRules(activity);
												handRules.autoDealOutCard();
											}
										}
									}
								}
							}
					}
				});
			}
		});
	}
    
    /**
     * Deals from the top of the deck, moving round the seats by point of view, one card per tick,
     * until TOTAL_DISTRIBUTE_TO cards have gone out. The host then waits for every active player
     * to report the end of dealing.
     */
    private void initializeTimerTaskForDealOut() {
		Constant.bgMusic = MediaPlayer.create(context, R.raw.slide_click);
		Constant.monopolyTableScreen.setTimerTask(new TimerTask() {
			// Deals 5 cards per active player. For example, 3 active players means 15 dealt cards.
			// Only active players receive cards, so an inactive seat adds none to the total.
			private int TOTAL_DISTRIBUTE_TO = PlayerService.findAllActivePlayers().size() * 5;
			// count starts at the highest card number, so dealing goes from the top down; for a
			// 10-card deck the first card dealt is 9, then 8. ARRAY_POSITION is the hand slot
			// being filled, and dealNumber is 1-based.
			private int POINT_OF_VIEW = 1, ARRAY_POSITION = 0, CHILD_COUNT = Constant.monopolyTableScreen.getCardDeck().length - 1, count = CHILD_COUNT, dealNumber = 1;
			public void run() {
				handler.post(new Runnable() {
				public void run() {
						// Ticks posted after the final deal fail this check, because dealNumber is
						// already past TOTAL_DISTRIBUTE_TO by then.
						if(dealNumber <= TOTAL_DISTRIBUTE_TO) {
							Constant.bgMusic.start();

							// topDeck1 is set before the seat lookup, so a skipped seat leaves it
							// on the same card for the next tick.
							Constant.monopolyTableScreen.setTopDeck1(count);
							log.info("count: " + count + " total list: " + CHILD_COUNT);
								// While nothing has been dealt yet the wrap check is skipped, so
								// the first card always goes to the starting point of view.
								if(CHILD_COUNT == count) {
									log.info("DONE count: " + count + " total list: " + CHILD_COUNT);
								} else {
									// The point of view wraps after the last seat and moves on to
									// the next hand slot. With 3 players, seats 1, 2 and 3 fill
									// slot 0; on the next tick POINT_OF_VIEW is 4, so it becomes 1
									// and ARRAY_POSITION becomes 1.
									if(POINT_OF_VIEW > Constant.monopolyTableScreen.getTOTAL_PLAYERS()) {
										POINT_OF_VIEW = 1;
										ARRAY_POSITION++;
									}
								}
							
							log.info("dealNumber: " + dealNumber + " TOTAL_DISTRIBUTE_TO: " + TOTAL_DISTRIBUTE_TO);
							log.info("POINT_OF_VIEW: " + POINT_OF_VIEW + " ARRAY_POSITION " + ARRAY_POSITION);
							log.info("topDeck1: " + Constant.monopolyTableScreen.getTopDeck1());
							// If no active player sits at this point of view, the tick deals
							// nothing. count and dealNumber stay put, but POINT_OF_VIEW still advances, so
							// the card goes to the next seat on the following tick.
							Player p = PlayerService.findActivePlayerByPointView(POINT_OF_VIEW);
							
							if(p != null) {
								
								int position = p.getIndexPosition();
								log.info("position: " + position);
								 
								log.info("mStackCards RIGHT_STACK: " + getmStackCardsDeck1().size());
								
								// Looks up the stored deck record whose number is topDeck1; the
								// code assumes one exists for every card number that is dealt.
								PlayerCardBean pcb = PlayerCardService.findPlayerCardByNumberAndType(Constant.monopolyTableScreen.getTopDeck1(), Constant.PLAYER_CARD_TYPE_DECK1);
								
								// The card view is taken off the deck stack before the hand gets
								// the card, so the card is shown in only one place.
								Constant.gameLayout.removeDeck1Card(pcb.getCardKey());

								HandRules handRules = new HandRules(activity);
								// The hand receives a clone placed at the player's screen index
								// and at the current hand slot.
								handRules.setHandCard((PlayerCardBean) pcb.clone(), position, ARRAY_POSITION, true);
								
								// Reached on the tick of the last card. The timer is cancelled
								// here, but count and dealNumber still move below, so any tick
								// already posted finds dealNumber past the total and stops.
								if(dealNumber == TOTAL_DISTRIBUTE_TO) {
									Constant.bgMusic.stop();
										log.info("stoptimertask");
										Constant.monopolyTableScreen.stoptimertask();

										// Only the host tracks who has finished dealing. It
										// records its own address in the same ACTION_WAIT_DEAL_OUT
										// list, which other code also fills.
										if (Constant.isHost()) {
											List<String> list = null;
											// The list is created on first use, so the host's
											// entry may be the first or the last one added.
											if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WAIT_DEAL_OUT) != null) {
												list = (List<String>) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WAIT_DEAL_OUT);								
											}
											
											if (list == null) {
			            	            		list = new ArrayList<>();
			            	            	} 
	            	            		
	            	            			// The host adds its address each time it finishes
	            	            			// dealing; the check below compares the number of
	            	            			// entries with the number of active players.
	            	            			list.add(Constant.gameMethod.getLocalAddress());
	            	            			Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_WAIT_DEAL_OUT, list);
	            	            			
	            	            			final List<Player> activePlayers = PlayerService.findAllActivePlayers();
											
											log.info("WaitDealOut TOTAL_PLAYERS " + activePlayers.size() + " list.size() " + list.size());
											
	            	            			// every active player has finished the deal-out
	            	            			if(list.size() == activePlayers.size()) {
	            	            				Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_WAIT_DEAL_OUT);
	            	            				log.info("ASYNC_SWITCH_PLAYER");
		            	            			// Parameters: the switch-player code, the value 1
		            	            			// and true, all passed as strings, as
		            	            			// AsyncTaskRunner expects.
		            	            			AsyncTaskRunner runner = new AsyncTaskRunner(activity);
		            	            			runner.execute(String.valueOf(Constant.ASYNC_SWITCH_PLAYER), String.valueOf(1), String.valueOf(true));
	            	            			}
	            	            			
            	            		} else {
										// Non-host devices send the wait-deal-out code and leave
										// the switch decision to the host.
										AsyncTaskRunner runner = new AsyncTaskRunner(activity);
										runner.execute(String.valueOf(Constant.ASYNC_WAIT_DEAL_OUT));
            	            			
            	            		}
								}
								
								// count and dealNumber move only when a card was actually dealt. This keeps
								// topDeck1 on the next undealt card and stops after exactly
								// TOTAL_DISTRIBUTE_TO cards.
								count--;
								dealNumber++;
							}
							
                            // Moves on every tick, including ticks that dealt nothing, so empty
                            // seats are passed over one tick at a time.
                            POINT_OF_VIEW++;
						}
				}
				});
			}
		});
	}
	
    /**
     * Binds the chat ListView to a new adapter stored in Constant, so other code can add messages
     * to it. It also builds the chat dialog, whose Send button only closes the dialog.
     */
    private void initChat() {
    	Constant.mConversationArrayAdapter = new ArrayAdapter<String>(context, R.layout.message);
		Constant.mConversationView = (ListView) activity.findViewById(R.id.chat_list);
		Constant.mConversationView.setAdapter(Constant.mConversationArrayAdapter);
    	
		final CustomChatDialog.Builder customBuilder = new CustomChatDialog.Builder(activity);
		customBuilder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		Constant.monopolyTableScreen.setChatDialog(customBuilder.create());
    }
    
	/**
	 * Resets the per-game payment lists, turn flags and chooseOption, and builds the Gson used
	 * across the game. On the host it also builds, shuffles and syncs the deck. On every device it
	 * finally sets STARTING_NUMBER_CARDS from the deck length.
	 */
	private void init() {
		Constant.monopolyTableScreen.setPaymentList(new SparseArray<PlayerCardBean>());
		Constant.monopolyTableScreen.setTampungPaymentMoneyList(new SparseArray<PlayerCardBean>());
		Constant.monopolyTableScreen.setTampungPaymentPropOriList(new SparseArray<PlayerCardBean>());
		Constant.monopolyTableScreen.setYourTurn(false);
		Constant.monopolyTableScreen.setSwitchPlayer(false);
		// Lenient parsing accepts loosely formed JSON, and HTML escaping is off, so strings keep
		// characters such as < and = as they are.
		GsonBuilder gbuilder = new GsonBuilder().setLenient();
		gbuilder.setPrettyPrinting().disableHtmlEscaping();
		gbuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss'T'Z");
		gson = gbuilder.create();
		Constant.monopolyTableScreen.setWhoWin(0);
		
		// A fresh map, so pending actions from the previous game are dropped.
		Constant.monopolyTableScreen.setChooseOption(new SparseArray<>());
    	if(Constant.isHost()) {
        	log.info("Hei! this host deck");
    		Constant.monopolyTableScreen.setCardList(CardService.findAllCards());         	
        	
            // Only the card keys go into the deck; all cards are loaded from the service just to
            // read those keys.
            List<Integer> keyList = new ArrayList<>();
             
        	for(CardBean card : getCardList()) {
        	    keyList.add(card.getKey());
        	}
        	
        	Constant.monopolyTableScreen.setCardDeck(Constant.convertIntegers(keyList));
            // The shuffle is applied to the int[] of keys, so the order in which the cards are
            // stored does not matter.
            Constant.monopolyTableScreen.setCardDeck(Constant.ShuffleArray(Constant.monopolyTableScreen.getCardDeck()));
            
        	Constant.monopolyTableScreen.clearCardList();
        	keyList.clear();

        	log.info("**** cardDeck total **** " + Constant.monopolyTableScreen.getCardDeck().length);        	
        	
        	// The message carries the deck as JSON under "play" and, when online with at least one
        	// named player, the player names under "sync_players".
        	JSONArray jsonArray = new JSONArray();
        	try {
        		jsonArray.put(new JSONObject().put("play", gson.toJson(Constant.monopolyTableScreen.getCardDeck(), int[].class)));
        		if(Constant.isInternet) {
        			final SparseArray<String> nameList = PlayerService.findAllPlayersName();
            		if(nameList != null && nameList.size() > 0) {
            			jsonArray.put(new JSONObject().put("sync_players", gson.toJson(nameList)));
            		}
        		}
    		} catch (JSONException ex) {
    			ex.printStackTrace();
    			log.error(ex.getMessage());
    		}
        	Constant.gameMethod.sync(jsonArray, false, 0);
    	}
		// Precondition: on a non-host device cardDeck must already be set, for example from the
		// host's "play" message, because its length is read here without a null check.
		log.info("cardDeck " + Constant.monopolyTableScreen.getCardDeck().length);
		Constant.monopolyTableScreen.setSTARTING_NUMBER_CARDS(Constant.monopolyTableScreen.getCardDeck().length);
    }
    
    /**
     * Every player's screen index is placed relative to the local player's point of view: the
     * players are sorted by point of view and the local player is found by matching the local
     * address.
     */
    private void initSetPlayers() {
    	final List<Player> players = PlayerService.findAllPlayers();
    	// This counts all players, including inactive ones, so the deal-out wrap goes through
    	// every seat.
    	Constant.monopolyTableScreen.setTOTAL_PLAYERS(players.size());
    	// Subtracting the two point-of-view values orders them from lowest to highest; this is
    	// safe for the small seat numbers used here.
    	Collections.sort(players, new Comparator<Player>() {
            @Override
            public int compare(Player s1, Player s2) {
                return (s1.getPlayerPointView() - s2.getPlayerPointView());
            }
        });
    	
    	// Stays -1 when no player's address matches the local address; that value is passed on
    	// unchanged.
    	int pointView = -1;
    	
    	for(int i = 0; i < players.size(); i++) {
			if(players.get(i).get_address().equals(Constant.gameMethod.getLocalAddress())) {
				pointView = players.get(i).getPlayerPointView();
				break;
			}
		}
    	
    	Constant.gameMethod.setPlayerIndexPositions(pointView, players, false); 
    	Constant.gameMethod.refreshPlayerInfo();
    }
    
	/**
	 * Starts or restarts a game. It tears down dialogs, sounds, the timer and stored cards, resets
	 * counters, binds every view, runs init, initChat and initSetPlayers in that order, and then
	 * waits for the deck frame's layout before building the deck.
	 */
	@SuppressLint("InflateParams")
	public void startGameView() {
		// Locks on the application context, so two calls to start a game cannot overlap.
		synchronized (activity.getApplicationContext()) {
			if (Constant.gameMethod.getShowcaseView() != null && Constant.gameMethod.getShowcaseView().isShowing()) {
				log.info("showcaseView.isShowing() " + Constant.gameMethod.getShowcaseView().isShowing());
				Constant.gameMethod.getShowcaseView().hide();
			}
		
			Constant.gameMethod.dismissAlertDialog();
			Constant.gameMethod.dismissPopUpDialog();
			Constant.gameMethod.dismissAlertResponseDialog();
			Constant.gameMethod.dismissAlertWinDialog();
			Constant.gameMethod.dismisChatDialog();
			
	    	// Each sound is stopped only if it exists and is playing, so a first game with no
	    	// sounds yet runs through safely.
	    	if(Constant.bgMusic != null) {
		    	if(Constant.bgMusic.isPlaying()) {
					Constant.bgMusic.stop();
		    	}
	    	}

	    	if(Constant.turnMusic != null) {
		    	if(Constant.turnMusic.isPlaying()) {
		    		Constant.turnMusic.stop();
		    	}
	    	}
	    	
	    	if(Constant.alertMusic != null) {
		    	if(Constant.alertMusic.isPlaying()) {
		    		Constant.alertMusic.stop();
		    	}
	    	}
	    	
			// The deck or deal timer of an earlier game is cancelled, so its ticks cannot add to
			// the new deck.
			if(Constant.monopolyTableScreen.getTimer() != null) {
				Constant.monopolyTableScreen.stoptimertask();
			}
			
	        Constant.gameLayout.resetLayout();

			// The stored cards are always deleted, but sequence records are deleted only after a
			// game that had a winner.
			PlayerCardService.deleteAllPlayerCard();
	        
	        log.info("Constant.monopolyTableScreen.getWhoWin() " + Constant.monopolyTableScreen.getWhoWin());
        if(Constant.monopolyTableScreen.getWhoWin() > 0) {
				SequenceService.deleteAllSequences();
				PendingSequenceService.deleteAllPendingSequences();
				SequenceCodeService.deleteAllSequences();
				PendingSequenceCodeService.deleteAllPendingSequences();
        }
			// cardList becomes null here; the deck-building task later assigns a new list to it.
			Constant.monopolyTableScreen.setCountDeck1Back(0);
			Constant.monopolyTableScreen.setTOTAL_PLAYERS(0);
			Constant.monopolyTableScreen.setTopDeck1(0);
			Constant.monopolyTableScreen.setWhoWin(0);
			Constant.monopolyTableScreen.setCardList(null);
			Constant.monopolyTableScreen.setConfirmationCode(0);
			Constant.LAST_SEQ_ID = 0;

			// Only a label bound in an earlier game is cleared; on the first call it is still null
			// and is bound a few lines below.
			if(Constant.monopolyTableScreen.getTvWhoseTurn() != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Constant.monopolyTableScreen.getTvWhoseTurn().setText("");
					}
				});
			}

			Constant.mPlaying = true;

			Constant.monopolyTableScreen.setQueuePaymentList(new ArrayList<JSONArray>());

			// The in-progress preference is cleared at the start; other code sets it again.
			SaveSharedPreference.setPrefInProgress(context, false);
			Constant.gameMethod.showHideToolBar(false);
			Constant.monopolyTableScreen.setTvWhoseTurn((TextView) activity.findViewById(R.id.whose_turn));
			Constant.monopolyTableScreen.getTvWhoseTurn().bringToFront();

			Constant.monopolyTableScreen.setP1Frame((LinearLayout)activity.findViewById(R.id.ll_position1));
			Constant.monopolyTableScreen.setP2Frame((LinearLayout)activity.findViewById(R.id.ll_position2));
			Constant.monopolyTableScreen.setP3Frame((LinearLayout)activity.findViewById(R.id.ll_position3));
			Constant.monopolyTableScreen.setP4Frame((LinearLayout)activity.findViewById(R.id.ll_position4));
			Constant.monopolyTableScreen.setP5Frame((LinearLayout)activity.findViewById(R.id.ll_position5));
			
			Constant.monopolyTableScreen.setP1MoneyLayout((LinearLayout) activity.findViewById(R.id.position1_money_frame));

			Constant.monopolyTableScreen.setP1HandLayout((LinearLayout) activity.findViewById(R.id.position1_hand_frame));
			Constant.monopolyTableScreen.setP2HandLayout((LinearLayout) activity.findViewById(R.id.position2_hand_frame));
			Constant.monopolyTableScreen.setP3HandLayout((LinearLayout) activity.findViewById(R.id.position3_hand_frame));
			Constant.monopolyTableScreen.setP4HandLayout((LinearLayout) activity.findViewById(R.id.position4_hand_frame));
			Constant.monopolyTableScreen.setP5HandLayout((LinearLayout) activity.findViewById(R.id.position5_hand_frame));

			Constant.monopolyTableScreen.setP1Property1Layout((LinearLayout) activity.findViewById(R.id.position1_prop_frame));
			// A 5-pixel left padding on the local player's property frame; the view must be bound
			// first, as it is on the line above.
			Constant.monopolyTableScreen.setPaddingP1Property1Layout(5, 0, 0, 0);
			
			Constant.monopolyTableScreen.setP2Property1Layout((LinearLayout) activity.findViewById(R.id.position2_prop_frame));
			Constant.monopolyTableScreen.setP2Property2Layout((LinearLayout) activity.findViewById(R.id.position2_prop_frame2));

			Constant.monopolyTableScreen.setP3Property1Layout((LinearLayout) activity.findViewById(R.id.position3_prop_frame));
			Constant.monopolyTableScreen.setP3Property2Layout((LinearLayout) activity.findViewById(R.id.position3_prop_frame2));

			Constant.monopolyTableScreen.setP4Property1Layout((LinearLayout) activity.findViewById(R.id.position4_prop_frame));
			Constant.monopolyTableScreen.setP4Property2Layout((LinearLayout) activity.findViewById(R.id.position4_prop_frame2));

			Constant.monopolyTableScreen.setP5Property1Layout((LinearLayout) activity.findViewById(R.id.position5_prop_frame));
			Constant.monopolyTableScreen.setP5Property2Layout((LinearLayout) activity.findViewById(R.id.position5_prop_frame2));

			// The popup view is inflated without a parent and wrapped in a PopupWindow sized to
			// its content; onTouch later drops both.
			final LayoutInflater layoutInflater = (LayoutInflater) activity.getBaseContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Constant.monopolyTableScreen.setPopupView(layoutInflater.inflate(R.layout.popup_image, null));
			Constant.monopolyTableScreen.setPopupWindow(new PopupWindow(Constant.monopolyTableScreen.getPopupView(),
					LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT));

			Constant.monopolyTableScreen.setTvTimer((TextView) activity.findViewById(R.id.tvCounter));
			
			Constant.monopolyTableScreen.setTvPlayer1((TextView) activity.findViewById(R.id.position1_name));
			Constant.monopolyTableScreen.setTvPlayer2((TextView) activity.findViewById(R.id.position2_name));
			Constant.monopolyTableScreen.setTvPlayer3((TextView) activity.findViewById(R.id.position3_name));
			Constant.monopolyTableScreen.setTvPlayer4((TextView) activity.findViewById(R.id.position4_name));
			Constant.monopolyTableScreen.setTvPlayer5((TextView) activity.findViewById(R.id.position5_name));

			Constant.monopolyTableScreen.setTvMoneyPlayer1((TextView) activity.findViewById(R.id.position1_money_value));
			Constant.monopolyTableScreen.setTvMoneyPlayer2((TextView) activity.findViewById(R.id.position2_money_value));
			Constant.monopolyTableScreen.setTvMoneyPlayer3((TextView) activity.findViewById(R.id.position3_money_value));
			Constant.monopolyTableScreen.setTvMoneyPlayer4((TextView) activity.findViewById(R.id.position4_money_value));
			Constant.monopolyTableScreen.setTvMoneyPlayer5((TextView) activity.findViewById(R.id.position5_money_value));
			
			Constant.monopolyTableScreen.setBtnSign1((CircleButton) activity.findViewById(R.id.position1_btn_sign));
			Constant.monopolyTableScreen.setBtnSign2((CircleButton) activity.findViewById(R.id.position2_btn_sign));
			Constant.monopolyTableScreen.setBtnSign3((CircleButton) activity.findViewById(R.id.position3_btn_sign));
			Constant.monopolyTableScreen.setBtnSign4((CircleButton) activity.findViewById(R.id.position4_btn_sign));
			Constant.monopolyTableScreen.setBtnSign5((CircleButton) activity.findViewById(R.id.position5_btn_sign));
			Constant.monopolyTableScreen.setToolTipMessage(new SparseArray<String>());
			// The local player's action counter starts at "Action: 0"; the builder is emptied
			// after its text is set.
			StringBuilder sb = new StringBuilder();
			sb.append("Action: ").append(0);
			Constant.monopolyTableScreen.setTvPlayer1CountAction((TextView) activity.findViewById(R.id.position1_count_action));
			Constant.monopolyTableScreen.getTvPlayer1CountAction().setText(sb.toString());
			sb.delete(0, sb.length());
			
			// init must run before the deck is built, because it sets the deck and
			// STARTING_NUMBER_CARDS that the building task reads. initChat must run before the
			// chat button can be tapped.
			init();
			
			initChat();
			
			initSetPlayers();
			Constant.monopolyTableScreen.setmStackCardsDeck1(new SparseArray<CardView>());
			Constant.monopolyTableScreen.setmStackCardsDeck2(new SparseArray<CardView>());
			Constant.monopolyTableScreen.setmVerticalPadding(activity.getResources().getInteger(R.integer.vertical_card_magin));
			Constant.monopolyTableScreen.setmHorizontalPadding(activity.getResources().getInteger(R.integer.horizontal_card_magin));
			
			Constant.monopolyTableScreen.setmLayout1((RelativeLayout) activity.findViewById(R.id.deck_frame1));
			// mLayout1 must be bound before the observer is taken from it.
			final ViewTreeObserver observer = Constant.monopolyTableScreen.getmLayout1().getViewTreeObserver();
			// start building the deck once the deck frame has been laid out
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {

					// On API 16 and above the listener removes itself, so the deck is built once.
					// Below that level it stays registered and runs again on each later layout
					// pass.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						Constant.monopolyTableScreen.getmLayout1().getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}

					// distribute is true, so building the deck leads straight into dealing.
					Constant.monopolyTableScreen.startTimer(1, true);
				}
			});
			
			Constant.monopolyTableScreen.setmLayout2((RelativeLayout) activity.findViewById(R.id.deck_frame2));
			
			FloatingActionButton chat = (FloatingActionButton) activity.findViewById(R.id.chat_button);
	        // Toggles the chat: if it is showing, it is dismissed and the soft keyboard is hidden
	        // from the focused view; if not, the chat dialog is opened. This relies on initChat
	        // having created the dialog.
	        chat.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					log.info("Button chat chatDialog.isShowing() " + Constant.monopolyTableScreen.getChatDialog().isShowing());	
		        	if(Constant.monopolyTableScreen.getChatDialog().isShowing()) {
		        		Constant.monopolyTableScreen.getChatDialog().dismiss();

		        		View v = activity.getCurrentFocus();

		                if(v != null) {
		                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		                }  
		        	} else {
		        		Constant.gameMethod.onCreateDialog(activity, Constant.DIALOG_CHAT, null);      	
		        	}
	        	}
			});
			
			FloatingActionButton pass = (FloatingActionButton) activity.findViewById(R.id.pass_button);
			pass.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// The lock is this listener object, so it only stops two passes made through
					// this button from running at the same time.
					synchronized (this) {
					HandRules handRules = new HandRules(activity);
						// Ends the current action and checks the hand with the values 1 and false.
						handRules.checkHandCards(Constant.gameMethod.endAction(), 1, false);
					}
				}
			});
			
			// Started after all views and the deck set-up are in place.
			Constant.gameMethod.startPendingTimer();
		}
	}
	
	// dismiss the popup and chat dialog on touch, then run the idle check
	void onTouch() {
		// A touch dismisses the card popup and sets both the window and its view to null after
		// recycling the view's bitmap, so the popup cannot be shown again until both are set once
		// more.
		if(Constant.monopolyTableScreen.getPopupWindow() != null) {
			if(Constant.monopolyTableScreen.getPopupWindow().isShowing()) {
				Constant.monopolyTableScreen.getPopupWindow().dismiss();
				Constant.monopolyTableScreen.setPopupWindow(null);
				Constant.recycleBitmap(Constant.monopolyTableScreen.getPopupView());
				Constant.monopolyTableScreen.setPopupView(null);
			}
		}
		
		if(Constant.monopolyTableScreen.getChatDialog() != null) {
			if(Constant.monopolyTableScreen.getChatDialog().isShowing()) {
				Constant.monopolyTableScreen.getChatDialog().dismiss();
				// The keyboard is hidden through the focused view's window token; if nothing has
				// focus, the keyboard is left as it is.
				View v = activity.getCurrentFocus();

				if(v != null) {
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		}

		// Uses this object's own alertDialog field, not the one on Constant.monopolyTableScreen.
		Constant.gameMethod.checkIdle(null, alertDialog);
	}

	public LinearLayout getLayout() {
		return layout;
	}

	public RelativeLayout getmLayout1() {
		return mLayout1;
	}
	
	/**
	 * Each add or remove on the deck frame is followed by invalidate, so the frame is redrawn at
	 * once; mLayout1 must already be bound.
	 */
	public void addmLayout1(View v) {
		mLayout1.addView(v);
		mLayout1.invalidate();
	}
	
	public void addmLayout1(View v, RelativeLayout.LayoutParams param) {
		mLayout1.addView(v, param);
		mLayout1.invalidate();
	}
	
	public void removeViewmLayout1(View v) {
		mLayout1.removeView(v);
		mLayout1.invalidate();
	}
	
	/**
	 * Null-safe: before startGameView binds the frame this does nothing.
	 */
	public void removeAllmLayout1() {
		if(mLayout1 != null) {
			Constant.unbindDrawables(mLayout1);
		}
	}

	public RelativeLayout getmLayout2() {
		return mLayout2;
	}
	
	/**
	 * Unlike deck 1, views added to the second deck frame also get a listener through
	 * applyListener with the values 0, 0 and 6.
	 */
	public void addmLayout2(View v, RelativeLayout.LayoutParams param) {
		mLayout2.addView(v, param);
		Constant.gameMethod.applyListener(v, 0, 0, 6);
		mLayout2.invalidate();
	}

	public void removeAllmLayout2() {
		if(mLayout2 != null) {
			Constant.unbindDrawables(mLayout2);
		}
	}
	
	public LinearLayout getP1Frame() {
		return p1Frame;
	}
	
	public LinearLayout getP2Frame() {
		return p2Frame;
	}
	
	public LinearLayout getP3Frame() {
		return p3Frame;
	}
	
	public LinearLayout getP4Frame() {
		return p4Frame;
	}
	
	public LinearLayout getP5Frame() {
		return p5Frame;
	}
	
	public TextView getTvPlayer1() {
		return tvPlayer1;
	}

	public TextView getTvPlayer2() {
		return tvPlayer2;
	}
	
	public TextView getTvPlayer3() {
		return tvPlayer3;
	}
	
	public TextView getTvPlayer4() {
		return tvPlayer4;
	}
	
	public TextView getTvPlayer5() {
		return tvPlayer5;
	}
	
	public TextView getTvMoneyPlayer1() {
		return tvMoneyPlayer1;
	}

	public TextView getTvMoneyPlayer2() {
		return tvMoneyPlayer2;
	}
	
	public TextView getTvMoneyPlayer3() {
		return tvMoneyPlayer3;
	}
	
	public TextView getTvMoneyPlayer4() {
		return tvMoneyPlayer4;
	}
	
	public TextView getTvMoneyPlayer5() {
		return tvMoneyPlayer5;
	}
	
	public TextView getTvPlayer1CountAction() {
		return tvPlayer1CountAction;
	}
	
	public TextView getTvWhoseTurn() {
		return tvWhoseTurn;
	}
	
    public LinearLayout getP1MoneyLayout() {
		return p1MoneyLayout;
	}
	
	/**
	 * p1MoneyLayout must be bound by startGameView before this is called.
	 */
	public void addViewP1MoneyLayout(View v, LinearLayout.LayoutParams params) {
    	p1MoneyLayout.addView(v, params);
		p1MoneyLayout.invalidate();
	}

	public void removeAllP1MoneyLayout() {
    	if(p1MoneyLayout != null) {
			Constant.unbindDrawables(p1MoneyLayout);
		}
	}

	public LinearLayout getP1HandLayout() {
		return p1HandLayout;
	}

	public void addViewP1HandLayout(View v, LinearLayout.LayoutParams params) {
		p1HandLayout.addView(v, params);
		p1HandLayout.invalidate();
	}

	/**
	 * An index with no child is ignored, because getChildAt returns null when the index is out of
	 * range; the layout itself must be bound. The same rule holds for the other seats'
	 * remove-at-index methods.
	 */
	public void removeP1HandLayout(int i) {
		if(p1HandLayout.getChildAt(i) != null) {
			p1HandLayout.removeViewAt(i);
		}

		p1HandLayout.invalidate();
	}

	/**
	 * Constant.unbindDrawables handles the teardown; a layout that was never bound is skipped.
	 */
	public void removeAllP1HandLayout() {
		if(p1HandLayout != null) {
			Constant.unbindDrawables(p1HandLayout);
		}
	}

	public LinearLayout getP2HandLayout() {
		return p2HandLayout;
	}

	public void addViewP2HandLayout(View v, LinearLayout.LayoutParams params) {
		p2HandLayout.addView(v, params);
		p2HandLayout.invalidate();
	}

	public void removeP2HandLayout(int i) {
		if(p2HandLayout.getChildAt(i) != null) {
			p2HandLayout.removeViewAt(i);
		}

		p2HandLayout.invalidate();
	}
	
	public void removeAllP2HandLayout() {
		if(p2HandLayout != null) {
			Constant.unbindDrawables(p2HandLayout);
		}
	}
	
	public LinearLayout getP3HandLayout() {
		return p3HandLayout;
	}
	
	public void addViewP3HandLayout(View v, LinearLayout.LayoutParams params) {
		p3HandLayout.addView(v, params);
		p3HandLayout.invalidate();
	}

	public void removeP3HandLayout(int i) {
		if(p3HandLayout.getChildAt(i) != null) {
			p3HandLayout.removeViewAt(i);
		}

		p3HandLayout.invalidate();
	}
	
	public void removeAllP3HandLayout() {
		if(p3HandLayout != null) {
			Constant.unbindDrawables(p3HandLayout);
		}
	}
	
	public LinearLayout getP4HandLayout() {
		return p4HandLayout;
	}

	public void addViewP4HandLayout(View v, LinearLayout.LayoutParams params) {
		p4HandLayout.addView(v, params);
		p4HandLayout.invalidate();
	}

	public void removeP4HandLayout(int i) {
		if(p4HandLayout.getChildAt(i) != null) {
			p4HandLayout.removeViewAt(i);
		}

		p4HandLayout.invalidate();
	}
	
	public void removeAllP4HandLayout() {
		if(p4HandLayout != null) {
			Constant.unbindDrawables(p4HandLayout);
		}
	}
	
	public LinearLayout getP5HandLayout() {
		return p5HandLayout;
	}
	
	public void addViewP5HandLayout(View v, LinearLayout.LayoutParams params) {
		p5HandLayout.addView(v, params);
		p5HandLayout.invalidate();
	}

	public void removeP5HandLayout(int i) {
		if(p5HandLayout.getChildAt(i) != null) {
			p5HandLayout.removeViewAt(i);
		}

		p5HandLayout.invalidate();
	}
	
	public void removeAllP5HandLayout() {
		if(p5HandLayout != null) {
			Constant.unbindDrawables(p5HandLayout);
		}
	}
	
	public LinearLayout getLyProperty() {
		return lyProperty;
	}
	
	public LinearLayout getP1Property1Layout() {
		return p1Property1Layout;
	}

    /**
     * Private, since only startGameView sets this padding, right after the layout is bound.
     */
    private void setPaddingP1Property1Layout(int left, int top, int right, int bottom) {
		p1Property1Layout.setPadding(left, top, right, bottom);
		p1Property1Layout.invalidate();
	}
	
	public void removeAllP1Property1Layout() {
		if(p1Property1Layout != null) {
			Constant.unbindDrawables(p1Property1Layout);
		}
	}
	
	public LinearLayout getP2Property1Layout() {
		return p2Property1Layout;
	}
	
	public void removeAllP2Property1Layout() {
		if(p2Property1Layout != null) {
			Constant.unbindDrawables(p2Property1Layout);
		}
	}

	
	public LinearLayout getP2Property2Layout() {
		return p2Property2Layout;
	}
	
	public void removeAllP2Property2Layout() {
		if(p2Property2Layout != null) {
			Constant.unbindDrawables(p2Property2Layout);
		}
	}

	
	public LinearLayout getP3Property1Layout() {
		return p3Property1Layout;
	}
	
	public void removeAllP3Property1Layout() {
		if(p3Property1Layout != null) {
			Constant.unbindDrawables(p3Property1Layout);
		}
	}
	
	public LinearLayout getP3Property2Layout() {
		return p3Property2Layout;
	}
	
	public void removeAllP3Property2Layout() {
		if(p3Property2Layout != null) {
			Constant.unbindDrawables(p3Property2Layout);
		}
	}
	
	public LinearLayout getP4Property1Layout() {
		return p4Property1Layout;
	}
	
	public void removeAllP4Property1Layout() {
		if(p4Property1Layout != null) {
			Constant.unbindDrawables(p4Property1Layout);
		}
	}
	
	public LinearLayout getP4Property2Layout() {
		return p4Property2Layout;
	}
	
	public void removeAllP4Property2Layout() {
		if(p4Property2Layout != null) {
			Constant.unbindDrawables(p4Property2Layout);
		}
	}

	public LinearLayout getP5Property1Layout() {
		return p5Property1Layout;
	}
	
	public void removeAllP5Property1Layout() {
		if(p5Property1Layout != null) {
			Constant.unbindDrawables(p5Property1Layout);
		}
	}

	public LinearLayout getP5Property2Layout() {
		return p5Property2Layout;
	}
	
	public void removeAllP5Property2Layout() {
		if(p5Property2Layout != null) {
			Constant.unbindDrawables(p5Property2Layout);
		}
	}
	
	public PopupWindow getPopupWindow() {
		return popupWindow;
	}
	
	public View getPopupView() {
		return popupView;
	}
	
	public SparseArray<PlayerCardBean> getPaymentList() {
		return paymentList;
	}
	
	/**
	 * A null bean is ignored. The entry for the bean's card key is replaced by a clone, so at most
	 * one entry exists per card.
	 */
	public void addPaymentList(PlayerCardBean pcb) {
		if(pcb != null) {
			if(paymentList.get(pcb.getCardKey()) != null) {
				paymentList.remove(pcb.getCardKey());
			}

			paymentList.put(pcb.getCardKey(), (PlayerCardBean) pcb.clone());
		}
    }

    /**
     * Takes a position, not a card key: SparseArray keeps its entries in ascending key order, so
     * with keys {3, 8} index 1 removes card 8.
     */
    public void removePaymentList(int index) {
	    paymentList.removeAt(index);
    }

	public void setLayout(LinearLayout layout) {
		this.layout = layout;
	}

	private void setmLayout1(RelativeLayout mLayout1) {
		this.mLayout1 = mLayout1;
	}
	
	public void setmLayout2(RelativeLayout mLayout2) {
		this.mLayout2 = mLayout2;
	}
	
	private void setP1Frame(LinearLayout p1Frame) {
		this.p1Frame = p1Frame;
	}
	
	private void setP2Frame(LinearLayout p2Frame) {
		this.p2Frame = p2Frame;
	}
	
	private void setP3Frame(LinearLayout p3Frame) {
		this.p3Frame = p3Frame;
	}
	
	private void setP4Frame(LinearLayout p4Frame) {
		this.p4Frame = p4Frame;
	}
	
	private void setP5Frame(LinearLayout p5Frame) {
		this.p5Frame = p5Frame;
	}
	
	private void setTvPlayer1(TextView tvPlayer1) {
		this.tvPlayer1 = tvPlayer1;
	}

	private void setTvPlayer2(TextView tvPlayer2) {
		this.tvPlayer2 = tvPlayer2;
	}
	
	private void setTvPlayer3(TextView tvPlayer3) {
		this.tvPlayer3 = tvPlayer3;
	}
	
	private void setTvPlayer4(TextView tvPlayer4) {
		this.tvPlayer4 = tvPlayer4;
	}
	
	private void setTvPlayer5(TextView tvPlayer5) {
		this.tvPlayer5 = tvPlayer5;
	}
	
	private void setTvMoneyPlayer1(TextView tvMoneyPlayer1) {
		this.tvMoneyPlayer1 = tvMoneyPlayer1;
	}

	private void setTvMoneyPlayer2(TextView tvMoneyPlayer2) {
		this.tvMoneyPlayer2 = tvMoneyPlayer2;
	}
	
	private void setTvMoneyPlayer3(TextView tvMoneyPlayer3) {
		this.tvMoneyPlayer3 = tvMoneyPlayer3;
	}
	
	private void setTvMoneyPlayer4(TextView tvMoneyPlayer4) {
		this.tvMoneyPlayer4 = tvMoneyPlayer4;
	}
	
	private void setTvMoneyPlayer5(TextView tvMoneyPlayer5) {
		this.tvMoneyPlayer5 = tvMoneyPlayer5;
	}
	
	private void setTvPlayer1CountAction(TextView tvPlayer1CountAction) {
		this.tvPlayer1CountAction = tvPlayer1CountAction;
	}

	private void setP1MoneyLayout(LinearLayout p1MoneyLayout) {
		this.p1MoneyLayout =  p1MoneyLayout;
	}

	private void setP1HandLayout(LinearLayout p1HandLayout) {
		this.p1HandLayout =  p1HandLayout;
	}
	
	private void setP2HandLayout(LinearLayout p2HandLayout) {
		this.p2HandLayout =  p2HandLayout;
	}
	
	private void setP3HandLayout(LinearLayout p3HandLayout) {
		this.p3HandLayout =  p3HandLayout;
	}
	
	private void setP4HandLayout(LinearLayout p4HandLayout) {
		this.p4HandLayout =  p4HandLayout;
	}
	
	private void setP5HandLayout(LinearLayout p5HandLayout) {
		this.p5HandLayout =  p5HandLayout;
	}

	public void setLyProperty(LinearLayout lyProperty) {
		this.lyProperty = lyProperty;
	}
	
	private void setP1Property1Layout(LinearLayout p1Property1Layout) {
		this.p1Property1Layout = p1Property1Layout;
	}
	
	private void setP2Property1Layout(LinearLayout p2Property1Layout) {
		this.p2Property1Layout = p2Property1Layout;
	}
	
	private void setP2Property2Layout(LinearLayout p2Property2Layout) {
		this.p2Property2Layout = p2Property2Layout;
	}

	private void setP3Property1Layout(LinearLayout p3Property1Layout) {
		this.p3Property1Layout = p3Property1Layout;
	}
	
	private void setP3Property2Layout(LinearLayout p3Property2Layout) {
		this.p3Property2Layout = p3Property2Layout;
	}
	
	private void setP4Property1Layout(LinearLayout p4Property1Layout) {
		this.p4Property1Layout = p4Property1Layout;
	}
	
	private void setP4Property2Layout(LinearLayout p4Property2Layout) {
		this.p4Property2Layout = p4Property2Layout;
	}

	private void setP5Property1Layout(LinearLayout p5Property1Layout) {
		this.p5Property1Layout = p5Property1Layout;
	}
	
	private void setP5Property2Layout(LinearLayout p5Property2Layout) {
		this.p5Property2Layout = p5Property2Layout;
	}
	
	public void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

	public void setPopupView(View popupView) {
		this.popupView = popupView;
	}

	private void setTvWhoseTurn(TextView tvWhoseTurn) {
		this.tvWhoseTurn = tvWhoseTurn;
	}
	
	private void setPaymentList(SparseArray<PlayerCardBean> paymentList) {
		this.paymentList = paymentList;
	}
	
	/**
	 * Throws if the list was never created, which happens in init.
	 */
	public void clearPaymentList() {
		this.paymentList.clear();
	}

	public Timer getTimer() {
		return timer;
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}

	public TimerTask getTimerTask() {
		return timerTask;
	}
	
	public void setTimerTask(TimerTask timerTask) {
		this.timerTask = timerTask;
	}

	public Timer getCheckIdleTimer() {
		return checkIdleTimer;
	}

	public void setCheckIdleTimer(Timer checkIdleTimer) {
		this.checkIdleTimer = checkIdleTimer;
	}

	public void setCheckIdleTimerTask(TimerTask checkIdleTimerTask) {
		this.checkIdleTimerTask = checkIdleTimerTask;
	}
	
	public TimerTask getCheckIdleTimerTask() {
		return checkIdleTimerTask;
	}
	
	public Handler getHandler() {
		return handler;
	}

	public Handler getCheckIdleHandler() {
		return checkIdleHandler;
	}

	public SparseArray<CardView> getmStackCardsDeck1() {
		return mStackCardsDeck1;
	}

	/**
	 * Returns null when no view is stored under the key.
	 */
	public CardView getmStackCardsDeck1(int key) {
		return mStackCardsDeck1.get(key);
	}

	public void removeAllmStackCardsDeck1() {
		mStackCardsDeck1.clear();
	}
	
	/**
	 * An absent key is ignored.
	 */
	public void removemStackCardsDeck1(int key) {
		if(mStackCardsDeck1.get(key) != null) {
			mStackCardsDeck1.remove(key);
		}
	}

	private void setmStackCardsDeck1(SparseArray<CardView> mStackCardsDeck1) {
		this.mStackCardsDeck1 = mStackCardsDeck1;
	}

	public void addmStackCardsDeck1(int key, CardView cv) {
		mStackCardsDeck1.put(key, cv);
	}

	public SparseArray<CardView> getmStackCardsDeck2() {
		return mStackCardsDeck2;
	}

	public void removeAllmStackCardsDeck2() {
		mStackCardsDeck2.clear();
	}
	
	private void setmStackCardsDeck2(SparseArray<CardView> mStackCardsDeck2) {
		this.mStackCardsDeck2 = mStackCardsDeck2;
	}

	public void addmStackCardsDeck2(int key, CardView cv) {
		mStackCardsDeck2.put(key, cv);
	}

	/**
	 * Private read, public write: other classes may set the starting count, but only this class's
	 * building task reads it.
	 */
	private int getSTARTING_NUMBER_CARDS() {
		return STARTING_NUMBER_CARDS;
	}

	public void setSTARTING_NUMBER_CARDS(int STARTING_NUMBER_CARDS) {
		this.STARTING_NUMBER_CARDS = STARTING_NUMBER_CARDS;
	}

	public int getmVerticalPadding() {
		return mVerticalPadding;
	}

	private void setmVerticalPadding(int mVerticalPadding) {
		this.mVerticalPadding = mVerticalPadding;
	}

	public int getmHorizontalPadding() {
		return mHorizontalPadding;
	}

	private void setmHorizontalPadding(int mHorizontalPadding) {
		this.mHorizontalPadding = mHorizontalPadding;
	}

	public Dialog getChatDialog() {
		return chatDialog;
	}

	public void setChatDialog(Dialog chatDialog) {
		this.chatDialog = chatDialog;
	}
	
	public Dialog getAlertDialog() {
		return alertDialog;
	}

	public void setAlertDialog(Dialog alertDialog) {
		this.alertDialog = alertDialog;
	}
	
	public List<CardBean> getCardList() {
		return cardList;
	}

	public void setCardList(final List<CardBean> cardList) {
		this.cardList = cardList;
	}

	/**
	 * A null card is ignored; otherwise a clone is inserted at index, which must be between 0 and
	 * the list size.
	 */
	public void addCardList(int index, CardBean card) {
		if(card != null) {
			cardList.add(index, (CardBean) card.clone());
		}
	}
	
	/**
	 * Throws if cardList is null, as startGameView leaves it; callers rely on a list having been
	 * set first.
	 */
	private void clearCardList() {
		cardList.clear();
	}
	
	public int getCountDeck1Back() {
		return countDeck1Back;
	}

	public void setCountDeck1Back(int countDeck1Back) {
		this.countDeck1Back = countDeck1Back;
	}

	public Gson getGson() {
		return gson;
	}

	public String getDialogTitle() {
		return dialogTitle;
	}

	public void setDialogTitle(String dialogTitle) {
		this.dialogTitle = dialogTitle;
	}

	public String getDialogMessage() {
		return dialogMessage;
	}

	public void setDialogMessage(String dialogMessage) {
		this.dialogMessage = dialogMessage;
	}

	public int getTOTAL_PLAYERS() {
		return TOTAL_PLAYERS;
	}

	public void setTOTAL_PLAYERS(int TOTAL_PLAYERS) {
		this.TOTAL_PLAYERS = TOTAL_PLAYERS;
	}

	public int getTopDeck1() {
		return topDeck1;
	}

	public void setTopDeck1(int topDeck1) {
		this.topDeck1 = topDeck1;
	}

	public int getWhoWin() {
		return whoWin;
	}

	public void setWhoWin(int whoWin) {
		this.whoWin = whoWin;
	}

	public int[] getCardDeck() {
		return cardDeck;
	}

	public void setCardDeck(final int[] cardDeck) {
		this.cardDeck = cardDeck;
	}
	
	public SparseArray<Object> getChooseOption() {
		return chooseOption;
	}

	public void setChooseOption(SparseArray<Object> chooseOption) {
		this.chooseOption = chooseOption;
	}
	
	/**
	 * The map must already exist, which setChooseOption in init ensures.
	 */
	public void clearChooseOption() {
		this.chooseOption.clear();
	}

	/**
	 * A later value for the same key replaces the earlier one.
	 */
	public void addChooseOption(Integer key, Object obj) {
		this.chooseOption.put(key, obj);
	}
	
	public void removeChooseOption(Integer key) {
		this.chooseOption.remove(key);
	}

	public boolean isYourTurn() {
		return isYourTurn;
	}

	public void setYourTurn(boolean yourTurn) {
		isYourTurn = yourTurn;
	}

	public boolean isSwitchPlayer() {
		return isSwitchPlayer;
	}

	public void setSwitchPlayer(boolean switchPlayer) {
		isSwitchPlayer = switchPlayer;
	}

	public List<JSONArray> getQueuePaymentList() {
		return queuePaymentList;
	}

	private void setQueuePaymentList(List<JSONArray> queuePaymentList) {
		this.queuePaymentList = queuePaymentList;
	}

	/**
	 * Returns the removed payment so the caller can process it; the index must be within the queue
	 * size.
	 */
	public JSONArray removeQueuePaymentList(int index) {
		return queuePaymentList.remove(index);
	}

	public void addQueuePaymentList(JSONArray queuePayment) {
		queuePaymentList.add(queuePayment);
	}

	public int getmWidth() {
		return mWidth;
	}

	public void setmWidth(int mWidth) {
		this.mWidth = mWidth;
	}

	public int getmHeight() {
		return mHeight;
	}

	public void setmHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	public int gettHeight() {
		return tHeight;
	}

	public void settHeight(int tHeight) {
		this.tHeight = tHeight;
	}

	public int getmWidthP1Ly1() {
		return mWidthP1Ly1;
	}

	public void setmWidthP1Ly1(int mWidthP1Ly1) {
		this.mWidthP1Ly1 = mWidthP1Ly1;
	}

	public int gettSetHeightP2Ly1() {
		return tSetHeightP2Ly1;
	}

	public void settSetHeightP2Ly1(int tSetHeightP2Ly1) {
		this.tSetHeightP2Ly1 = tSetHeightP2Ly1;
	}

	public int gettSetHeightP2Ly2() {
		return tSetHeightP2Ly2;
	}

	public void settSetHeightP2Ly2(int tSetHeightP2Ly2) {
		this.tSetHeightP2Ly2 = tSetHeightP2Ly2;
	}

	public int gettSetHeightP3Ly1() {
		return tSetHeightP3Ly1;
	}

	public void settSetHeightP3Ly1(int tSetHeightP3Ly1) {
		this.tSetHeightP3Ly1 = tSetHeightP3Ly1;
	}

	public int gettSetHeightP3Ly2() {
		return tSetHeightP3Ly2;
	}

	public void settSetHeightP3Ly2(int tSetHeightP3Ly2) {
		this.tSetHeightP3Ly2 = tSetHeightP3Ly2;
	}

	public int gettSetHeightP4Ly1() {
		return tSetHeightP4Ly1;
	}

	public void settSetHeightP4Ly1(int tSetHeightP4Ly1) {
		this.tSetHeightP4Ly1 = tSetHeightP4Ly1;
	}

	public int gettSetHeightP4Ly2() {
		return tSetHeightP4Ly2;
	}

	public void settSetHeightP4Ly2(int tSetHeightP4Ly2) {
		this.tSetHeightP4Ly2 = tSetHeightP4Ly2;
	}

	public int gettSetHeightP5Ly1() {
		return tSetHeightP5Ly1;
	}

	public void settSetHeightP5Ly1(int tSetHeightP5Ly1) {
		this.tSetHeightP5Ly1 = tSetHeightP5Ly1;
	}

	public int gettSetHeightP5Ly2() {
		return tSetHeightP5Ly2;
	}

	public void settSetHeightP5Ly2(int tSetHeightP5Ly2) {
		this.tSetHeightP5Ly2 = tSetHeightP5Ly2;
	}
	
	public CircleButton getBtnSign1() {
		return btnSign1;
	}

	private void setBtnSign1(CircleButton btnSign1) {
		this.btnSign1 = btnSign1;
	}
	
	public CircleButton getBtnSign2() {
		return btnSign2;
	}

	private void setBtnSign2(CircleButton btnSign2) {
		this.btnSign2 = btnSign2;
	}
	
	public CircleButton getBtnSign3() {
		return btnSign3;
	}

	private void setBtnSign3(CircleButton btnSign3) {
		this.btnSign3 = btnSign3;
	}
	
	public CircleButton getBtnSign4() {
		return btnSign4;
	}

	private void setBtnSign4(CircleButton btnSign4) {
		this.btnSign4 = btnSign4;
	}
	
	public CircleButton getBtnSign5() {
		return btnSign5;
	}

	private void setBtnSign5(CircleButton btnSign5) {
		this.btnSign5 = btnSign5;
	}

	public SparseArray<String> getToolTipMessage() {
		return toolTipMessage;
	}

	private void setToolTipMessage(SparseArray<String> toolTipMessage) {
		this.toolTipMessage = toolTipMessage;
	}
	
	/**
	 * One message per position: a new message for a position replaces the earlier one.
	 */
	public void addToolTipMessage(int position, String msg) {
		if(toolTipMessage.get(position) != null) {
			toolTipMessage.remove(position);
		}
        toolTipMessage.put(position, msg);
	}

	public Dialog getAlertResponseDialog() {
		return alertResponseDialog;
	}

	public void setAlertResponseDialog(Dialog alertResponseDialog) {
		this.alertResponseDialog = alertResponseDialog;
	}

	public int getConfirmationCode() {
		return confirmationCode;
	}

	public void setConfirmationCode(int confirmationCode) {
		this.confirmationCode = confirmationCode;
	}

	public SparseArray<PlayerCardBean> getTampungPaymentMoneyList() {
		return tampungPaymentMoneyList;
	}

	private void setTampungPaymentMoneyList(SparseArray<PlayerCardBean> tampungPaymentMoneyList) {
		this.tampungPaymentMoneyList = tampungPaymentMoneyList;
	}
	
	public void clearTampungPaymentMoneyList() {
		this.tampungPaymentMoneyList.clear();
	}

	/**
	 * A null bean is ignored; otherwise the bean is stored as a clone under its card key,
	 * replacing any earlier entry.
	 */
	public void addTampungPaymentMoneyList(PlayerCardBean tampungPaymentMoney) {
		if(tampungPaymentMoney != null) {
			if(this.tampungPaymentMoneyList.get(tampungPaymentMoney.getCardKey()) != null) {
				this.tampungPaymentMoneyList.remove(tampungPaymentMoney.getCardKey());
			}

			this.tampungPaymentMoneyList.put(tampungPaymentMoney.getCardKey(), (PlayerCardBean) tampungPaymentMoney.clone());
		}
	}

	/**
	 * Removes by card key; an absent key is ignored.
	 */
	public void removeTampungPaymentMoneyList(int key) {
		if(this.tampungPaymentMoneyList.get(key) != null) {
			this.tampungPaymentMoneyList.remove(key);
		}
	}

	public SparseArray<PlayerCardBean> getTampungPaymentPropOriList() {
		return tampungPaymentPropOriList;
	}

	private void setTampungPaymentPropOriList(SparseArray<PlayerCardBean> tampungPaymentPropOriList) {
		this.tampungPaymentPropOriList = tampungPaymentPropOriList;
	}
	
	public void clearTampungPaymentPropOriList() {
		this.tampungPaymentPropOriList.clear();
	}

	/**
	 * The check only skips the call when the list has not been created yet; the bean itself must
	 * be non-null, because its card key is read. The entry for that key is replaced by a clone.
	 */
	public void addTampungPaymentPropOriList(PlayerCardBean tampungPaymentPropOri) {
		if(tampungPaymentPropOriList != null) {
			if (tampungPaymentPropOriList.get(tampungPaymentPropOri.getCardKey()) != null) {
				tampungPaymentPropOriList.remove(tampungPaymentPropOri.getCardKey());
			}

			this.tampungPaymentPropOriList.put(tampungPaymentPropOri.getCardKey(), (PlayerCardBean) tampungPaymentPropOri.clone());
		}
	}

	public Dialog getPopupDialog() {
		return popupDialog;
	}

	public void setPopupDialog(Dialog popupDialog) {
		this.popupDialog = popupDialog;
	}

	public Timer getPendingTimer() {
		return pendingTimer;
	}

	public void setPendingTimer(Timer pendingTimer) {
		this.pendingTimer = pendingTimer;
	}

	public TimerTask getPendingTimerTask() {
		return pendingTimerTask;
	}

	public void setPendingTimerTask(TimerTask pendingTimerTask) {
		this.pendingTimerTask = pendingTimerTask;
	}

	public TextView getTvTimer() {
		return tvTimer;
	}

	private void setTvTimer(TextView tvTimer) {
		this.tvTimer = tvTimer;
	}

	public CountDownTimer getCountDownTimer() {
		return countDownTimer;
	}

	/**
	 * Only stored here; other code creates, starts and cancels the countdown.
	 */
	public void setCountDownTimer(CountDownTimer countDownTimer) {
		this.countDownTimer = countDownTimer;
	}
}
