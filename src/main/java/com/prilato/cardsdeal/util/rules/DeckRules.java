/*
 * Moves cards between the two table piles (deck 1 and deck 2) and player hands, for both local
 * plays and incoming sync messages. Table, game and layout state is held in statics on Constant
 * (monopolyTableScreen, gameMethod, gameLayout, bgMusic), and cards and players are looked up
 * through the service classes; the class itself keeps only the activity. The process* methods scan
 * a JSONArray from index 1, pick out keyed entries, apply them while holding a lock on the
 * application context, and report false when a required entry is missing. Outgoing changes go
 * through AsyncTaskRunner with an ASYNC_* code and a JSON payload.
 */
package com.prilato.cardsdeal.util.rules;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.media.MediaPlayer;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.util.AsyncTaskRunner;
import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.SaveSharedPreference;
import com.prilato.cardsdeal.util.bean.CardBean;
import com.prilato.cardsdeal.util.bean.PlayerCardBean;
import com.prilato.cardsdeal.util.card.CardView;
import com.prilato.cardsdeal.util.listener.MyAnimationListener;
import com.prilato.cardsdeal.util.service.CardService;
import com.prilato.cardsdeal.util.service.PlayerCardService;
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

public class DeckRules {

	private static Logger log = LoggerFactory.getLogger(DeckRules.class);
	
	/**
	 * Supplies the application context, findViewById and the activity handed to HandRules,
	 * JustSayNoRules, PaymentRules and AsyncTaskRunner.
	 */
	private AppCompatActivity activity;
	public DeckRules(AppCompatActivity a){
		this.activity=a;
	}
	
	
	
	
	/**
	 * Does nothing and returns null when the table screen has no card list. Otherwise it stores a
	 * clone of the CardBean under count, builds a deck 1 CardView tagged with count, stacks it and
	 * adds it to the deck 1 layout.
	 */
	public CardView addNewCard(int card, int count){
		log.info("addNewCard key: "+card+" count "+count);
		CardView cardView=null;
 		if(Constant.monopolyTableScreen.getCardList()!=null){
				CardBean cb=CardService.findCard(card);
				Constant.monopolyTableScreen.addCardList(count, (CardBean)cb.clone());
				cardView=new CardView(activity.getApplicationContext(), card, 1);
				// Runs before addmStackCardsDeck1, so the offset is the stack size without this
				// card: with 2 cards already stacked, the new one gets 2.
				cardView.updateTranslation(Constant.monopolyTableScreen.getmStackCardsDeck1().size());
				
				cardView.setTag(count);
				cardView.setPadding(Constant.monopolyTableScreen.getmHorizontalPadding(),
						Constant.monopolyTableScreen.getmVerticalPadding(),
						Constant.monopolyTableScreen.getmHorizontalPadding(),
						Constant.monopolyTableScreen.getmVerticalPadding());

				// The view is twice the size of the deck 1 layout and is pinned at its top-left
				// corner by the zero margins.
				final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Constant.monopolyTableScreen.getmLayout1().getWidth() * 2, Constant.monopolyTableScreen.getmLayout1().getHeight() * 2);
				params.topMargin = 0;
				params.leftMargin = 0;
                Constant.monopolyTableScreen.addmStackCardsDeck1(card, cardView);
                Constant.monopolyTableScreen.addmLayout1(cardView, params);
				ObjectAnimator oa=ObjectAnimator.ofFloat(cardView, "alpha", 25, 10);
				oa.setDuration(100);
				AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.play(oa);
				animatorSet.start();
				log.info("addNewCard End");
			}
	 	return cardView;
	}

	/**
	 * Places a card on deck 2 without registering a CardBean or setting a tag. The card is
	 * stacked, recorded for the player bean at slot 0, animated, and then gameLayout.updateDeck2
	 * is asked to refresh the pile.
	 */
	public void addNewDeck2Card(int cardKey){
		log.info("addNewDeck2Card");
		
		CardView cardView=new CardView(activity.getApplicationContext(), cardKey, 2);
		// As in addNewCard, the offset uses the size before this card is pushed.
		cardView.updateTranslation(Constant.monopolyTableScreen.getmStackCardsDeck2().size());

        cardView.setPadding(Constant.monopolyTableScreen.getmHorizontalPadding(), Constant.monopolyTableScreen.getmVerticalPadding(),
                Constant.monopolyTableScreen.getmHorizontalPadding(), Constant.monopolyTableScreen.getmVerticalPadding());

		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Constant.monopolyTableScreen.getmLayout2().getWidth() * 2, Constant.monopolyTableScreen.getmLayout2().getHeight() * 2);
		params.topMargin = 0;
		params.leftMargin = 0;
        Constant.monopolyTableScreen.addmStackCardsDeck2(cardKey, cardView);
        
        PlayerCardBean pcb=PlayerCardService.findPlayerCardByKey(cardKey);
        // The stack push above must come first, because size()-1 is then the new card's own index.
        // With 3 cards already on deck 2, the stack grows to 4 and the bean is stored at index 3.
        Constant.gameMethod.updatePlayerCardBean(0,
                Constant.PLAYER_CARD_TYPE_DECK2, 
                 Constant.monopolyTableScreen.getmStackCardsDeck2().size()-1, pcb);
        
		// The x delta stays at 0 while y starts and ends at 50, so the card is shown shifted 50 px
		// down for 300 ms. fillAfter keeps it there afterwards.
		TranslateAnimation animation = new TranslateAnimation(
                0.0f, 0.0f, 50, 50);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setAnimationListener(new MyAnimationListener(cardView));
        cardView.startAnimation(animation);
        
 		Constant.gameLayout.updateDeck2();
        log.info("addNewCard End");
    }
	
	
	
	
	
	/**
	 * Rebuilds the draw deck: the keys of deck2List are shuffled first, then deck 1's current
	 * cards, sorted, are added one by one through Constant.addElement. The resulting length
	 * becomes the starting card count, and the whole int[] is sent as JSON under
	 * ASYNC_RESET_DECK2.
	 */
	public void resetDeck2ToDeck1(List<PlayerCardBean> deck2List){
		List<PlayerCardBean> deck1List=PlayerCardService.findPlayerCard(Constant.PLAYER_CARD_TYPE_DECK1);
		List<Integer> keyList=new ArrayList<Integer>();
		if(deck2List!=null && deck2List.size()>0){
			for(PlayerCardBean b :deck2List){
				keyList.add(b.getCardKey());
			}
			log.info("keyList2.size() "+keyList.size());
		}
		// An empty or null deck2List gives an empty array here, so the new deck holds only deck
		// 1's cards.
		Constant.monopolyTableScreen.setCardDeck(Constant.convertIntegers(keyList));
		Constant.monopolyTableScreen.setCardDeck(Constant.ShuffleArray(Constant.monopolyTableScreen.getCardDeck()));

		// The key list is reused for deck 1's keys, so it must be emptied first or the deck 2 keys
		// would be added twice.
		keyList.clear();
		if(deck1List!=null && deck1List.size()>0){
			Constant.sortListPlayerCardBean(deck1List, 1, false);
			for(PlayerCardBean b :deck1List){
				keyList.add(b.getCardKey());
			}
			log.info("keyList1.size() "+keyList.size());
			int[] arr=Constant.convertIntegers(keyList);
			for(int cardKey:arr){
				Constant.monopolyTableScreen.setCardDeck(Constant.addElement(Constant.monopolyTableScreen.getCardDeck(), cardKey));
			}
			keyList.clear();
		}
		
		log.info("cardDeck "+Constant.monopolyTableScreen.getCardDeck().length);
		Constant.monopolyTableScreen.setSTARTING_NUMBER_CARDS(Constant.monopolyTableScreen.getCardDeck().length);
        AsyncTaskRunner runner = new AsyncTaskRunner(activity);
        runner.execute(String.valueOf(Constant.ASYNC_RESET_DECK2), Constant.monopolyTableScreen.getGson().toJson(Constant.monopolyTableScreen.getCardDeck(), int[].class)); 
	}
	
	
	/**
	 * Empties both pile layouts, rebinds the deck 2 layout to the deck_frame2 view, clears the
	 * deck 2 stack and restarts the table timer.
	 */
	public void resetDeck2(){
		Constant.monopolyTableScreen.removeAllmLayout1();
		Constant.monopolyTableScreen.removeAllmLayout2();
 		Constant.monopolyTableScreen.setmLayout2((RelativeLayout)activity.findViewById(R.id.deck_frame2));
		Constant.monopolyTableScreen.removeAllmStackCardsDeck2();
	    Constant.monopolyTableScreen.startTimer(1, false);
	}
	 
	/**
	 * Applies a server-sent deck: the last "reset_deck2" entry found is read leniently as an
	 * int[], its length becomes the starting card count, and resetDeck2 clears the piles. It
	 * returns false when no entry is found. A JSONException caught after an entry was found still
	 * applies that deck but returns false.
	 */
	public boolean processResetDeck2(JSONArray jsonArray){
		// Every process* method here locks the same application context, so incoming sync messages
		// are applied one at a time.
		synchronized(activity.getApplicationContext()){
			boolean isValid=true;
			String jsonStr=null;
			// The alert dialog is dismissed before parsing, even when the message turns out to be
			// invalid.
			Constant.gameMethod.dismissAlertDialog();
			try{
				for(int i=1; i < jsonArray.length(); i++){
					JSONObject jobj=jsonArray.getJSONObject(i);
					if(jobj.has("reset_deck2")){
						jsonStr = jobj.getString("reset_deck2");
			        }   
				}
			}catch(JSONException e){
				e.printStackTrace();
				isValid=false;
			}
			if(jsonStr!=null){
				JsonReader reader = new JsonReader(new StringReader(jsonStr));
				reader.setLenient(true); 
				Constant.monopolyTableScreen.setCardDeck(Constant.monopolyTableScreen.getGson().fromJson(reader, int[].class));
				Constant.monopolyTableScreen.setSTARTING_NUMBER_CARDS(Constant.monopolyTableScreen.getCardDeck().length);
				resetDeck2();
			}else{
				isValid=false;
			}
			return isValid;	
		}
		
	}
	
	/**
	 * Returns null when "sync_hand" is absent or cannot be read as a string. Otherwise it returns
	 * a list of int arrays, each read by processDeck1ToHand as [cardKey, indexNo].
	 */
	private List<int[]> handleDeck1ToHand(JSONObject jo){
		GsonBuilder gbuilder = new GsonBuilder().setLenient();
		gbuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss'T'Z"); 
		Gson gson = gbuilder.create(); 
		String jsonStr=null;
		List<int[]> arrayList=null;
		if(jo.has("sync_hand")){
			try{
				jsonStr = jo.getString("sync_hand");
			}catch(JSONException e){
				e.printStackTrace();
			}
			if(jsonStr!=null){
				JsonReader reader = new JsonReader(new StringReader(jsonStr));
				reader.setLenient(true); 
				Type listType = new TypeToken<List<int[]>>() {}.getType();
				arrayList  = gson.fromJson(reader, listType);
			}
			
		}
		return arrayList;
	}
	
	
	/**
	 * Deals cards from deck 1 into a player's hand. It needs a "sync_who" entry that resolves to a
	 * player with index 0 or more, and a non-empty "sync_hand" list; otherwise it returns false.
	 * Pairs whose card is not in that player's deck 1 are logged and skipped without changing the
	 * result.
	 */
	public boolean processDeck1ToHand(JSONArray jsonArray){
		synchronized(activity.getApplicationContext()){
			boolean isValid=true;
			List<int[]> arrayList=null;
			String updateAddress=null;
			try{
				for(int i=1; i < jsonArray.length(); i++){
					JSONObject jobj=jsonArray.getJSONObject(i);
					if(jobj.has("sync_who")){
						updateAddress = Constant.gameMethod.handleUpdateAddress(jobj);
			        }   
					if(jobj.has("sync_hand")){
						arrayList = handleDeck1ToHand(jobj);
			        }   
 				}
				if(updateAddress!=null){
					int position=-1;
					Player player=PlayerService.findPlayer(updateAddress);
					if(player!=null)
						position=player.getIndexPosition();  
					
					if(position>-1){
						log.debug("last topDeck: "+Constant.monopolyTableScreen.getTopDeck1());
						if(arrayList!=null && arrayList.size()>0){
							for(int[] array:arrayList){
								int cardKey = array[0];
								int indexNo = array[1];
								PlayerCardBean pcb=PlayerCardService.findPlayerCard(cardKey, position, Constant.PLAYER_CARD_TYPE_DECK1);
								if(pcb!=null){
									// indexNo from the message becomes the new deck 1 top before
									// the card view is removed.
									Constant.monopolyTableScreen.setTopDeck1(indexNo);
 									Constant.gameLayout.removeDeck1Card(cardKey);

 									HandRules handRules=new HandRules(activity);
 									// The hand is counted again for each card, so every
 									// setHandCard call sees the cards already added in this loop.
 									int totalHand=handRules.totalCardInHand(position);
									log.debug("totalHand: "+totalHand);
 									Constant.bgMusic = MediaPlayer.create(activity.getApplicationContext(), R.raw.slide_click);
									Constant.bgMusic.start();
									handRules.setHandCard((PlayerCardBean)pcb.clone(), position, totalHand, true);
  								}else{
 									log.debug("pcb == null");
 								}
							}
						}else{
							isValid=false;
						}
					}else{
						isValid=false;
					}
				}else{
					isValid=false;
				}
			}catch(JSONException e){
				e.printStackTrace();
				isValid=false;
			}
			return isValid;	
		}
		
	}
	
	/**
	 * Same parsing as handleDeck1ToHand, but for "sync_deck2". processHandDeck2 uses only element
	 * 0 of each array.
	 */
	private List<int[]> handleDeck2(JSONObject jo){
		GsonBuilder gbuilder = new GsonBuilder().setLenient();
		gbuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss'T'Z"); 
		Gson gson = gbuilder.create(); 
		String jsonStr=null;
		List<int[]> arrayList=null;
		if(jo.has("sync_deck2")){
			try{
				jsonStr = jo.getString("sync_deck2");
			}catch(JSONException e){
				e.printStackTrace();
			}
			if(jsonStr!=null){
				JsonReader reader = new JsonReader(new StringReader(jsonStr));
				reader.setLenient(true); 
				Type listType = new TypeToken<List<int[]>>() {}.getType();
				arrayList  = gson.fromJson(reader, listType);
			}
			
		}
		return arrayList;
	}
	
	/**
	 * Applies another player's play from hand to deck 2. It collects the sender, the deck 2
	 * entries and the optional target card lists. A null address or unknown player leaves
	 * everything unchanged and returns true. For a known player, the targets replace the
	 * ACTION_CARD_TO1/TO2 options, each listed card is moved from hand to deck 2, and then the
	 * Just Say No and payment rules decide the result.
	 */
	public boolean processHandDeck2(JSONArray jsonArray){
		synchronized(activity.getApplicationContext()){
			boolean isValid=true;
			String updateAddress=null;
			List<int[]> arrayList=null;
			List<Integer> to1=null;
			List<Integer> to2=null;
 			try{
				for(int i=1; i < jsonArray.length(); i++){
					JSONObject jobj=jsonArray.getJSONObject(i);
					if(jobj.has("sync_who")){
						updateAddress = Constant.gameMethod.handleUpdateAddress(jobj);
			        }  
					 
					if(jobj.has("sync_deck2")){
						arrayList = handleDeck2(jobj);
			        }
					if(jobj.has("sync_c_to1")){
						to1=Constant.gameMethod.handleActionCardTo(jobj, 1);
			        }
					
					if(jobj.has("sync_c_to2")){
						to2=Constant.gameMethod.handleActionCardTo(jobj, 2);
			        }
 				}
				
 				// Computed before the null check on updateAddress, so findPlayer is also called
 				// with null.
 				Player player=PlayerService.findPlayer(updateAddress);
 				if(updateAddress!=null && player!=null){
					int position=player.getIndexPosition();
					if(position>-1){
						List<PlayerCardBean> beanList1=null;
						List<PlayerCardBean> beanList2=null;
						
						if(to1!=null && to1.size()>0){
							beanList1=new ArrayList<PlayerCardBean>();
							PlayerCardBean b=null;
							for(Integer integer:to1){
								b=PlayerCardService.findPlayerCardByKey(integer);
								beanList1.add((PlayerCardBean)b.clone());
							}
							// Removing before adding replaces any target list left from an earlier
							// play.
							Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_CARD_TO1);
							Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_CARD_TO1, to1);
						}
						if(to2!=null && to2.size()>0){
							beanList2=new ArrayList<PlayerCardBean>();
							PlayerCardBean b=null;
							for(Integer integer:to2){
								b=PlayerCardService.findPlayerCardByKey(integer);
								beanList2.add((PlayerCardBean)b.clone());
							}
							Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_CARD_TO2);
							Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_CARD_TO2, to2);
						}
 						PlayerCardBean pcb=null;
 						if(arrayList!=null && arrayList.size()>0){
 							HandRules handRules=new HandRules(activity);
	 							// Entries are removed as they are handled, so the parsed list is
	 							// empty afterwards.
	 							while(!arrayList.isEmpty()){
									int[] array = arrayList.remove(0);
									int cardKey = array[0];
									pcb=handRules.moveHandCard(position, cardKey);
									if(pcb==null){
										log.debug("Key :"+cardKey+" position: "+position+" PLAYER_CARD_TYPE_HAND is not found!");
										log.debug("isValid : "+isValid);
									}
									//check deck2 double rent
									if(pcb!=null){
										log.debug("pcb.getCardTypeKey(): "+pcb.getCardTypeKey());
										// An action card with type key 2 sets ACTION_DOUBLE_RENT
										// to 2. Any later card whose type key is not 8 clears a
										// pending double rent, unless ACTION_WAITING_PAYMENT is
										// set.
										if(pcb.getCardType()==Constant.CARD_TYPE_ACTION && pcb.getCardTypeKey()==2){
											Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_DOUBLE_RENT, 2);
										}else if(pcb.getCardTypeKey()!=8 && Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WAITING_PAYMENT)==null && 
					 						Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT)!=null){
					 						log.debug("removeChooseOption: ACTION_DOUBLE_RENT");
											Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_DOUBLE_RENT);
										}
										Constant.bgMusic = MediaPlayer.create(activity.getApplicationContext(), R.raw.slide_click);
										Constant.bgMusic.start();
										addNewDeck2Card(cardKey);
										handRules.refreshHandLayout(position);
									}
								}
 							
						}
 						// pcb holds only the result for the last entry. If that last card was not
 						// found in hand, both rule checks are skipped even when earlier cards were
 						// moved.
 						if(pcb!=null){
							//check JUST_SAY_NO
							JustSayNoRules justSayNoRules=new JustSayNoRules(activity);
 							isValid=justSayNoRules.processResponseJustSayNo(jsonArray, updateAddress, (PlayerCardBean)pcb.clone(), 
 									beanList1, beanList2);	 
 							log.info("isValid : "+isValid);
 							// Payments are handled only when the Just Say No check returns true.
 							// Each rule gets its own clone of the card.
 							if(isValid){
 								//handle pending payments
 								PaymentRules paymentRules=new PaymentRules(activity);
 								isValid=paymentRules.handlePayment(updateAddress, (PlayerCardBean)pcb.clone(), 
 										beanList1, beanList2, jsonArray);
 								log.info("isValid : "+isValid);
 							}
 						}
 						
						if(beanList1!=null){
							beanList1.clear();
						}
						if(beanList2!=null){
							beanList2.clear();
						}
					}
				}
 			}catch(JSONException e){
				e.printStackTrace();
				isValid=false;
			}
 			return isValid;
 		}
	}
	
	
	/**
	 * to server action 
	 */
	public void processHandToDeck2(){
		// Turns the local choice options into an outgoing play. A pending double rent is always
		// cleared. An asked action card becomes the only deck 2 target. A selected rent property
		// is expanded into its property card keys through findPropertyByPropertyPosition, and
		// those keys become the deck 1 targets. A message is sent only when a hand card was
		// chosen; without one, the target options are still rewritten.
		log.info("processHandToDeck2 start");
		PlayerCardBean pCard=null;
		if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DOUBLE_RENT)!=null){
			//reset the double rent action to null
			Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_DOUBLE_RENT);
		}
		
		
		if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_HAND_CARD)!=null){
			log.info("ACTION_HAND_CARD");
			pCard=(PlayerCardBean)Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_HAND_CARD);
			// Removed right after reading, so the chosen hand card is sent at most once.
			Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_HAND_CARD);
		}
		
		if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_ACTION_CARD)!=null){
			List<Integer> toL2=new ArrayList<Integer>();
			toL2.add(((PlayerCardBean)Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_ACTION_CARD)).getCardKey());
			Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_CARD_TO2);
			Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_CARD_TO2, toL2);
		}
		
		
		if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_RENT_SELECTED_PROP)!=null){
			List<PlayerCardBean> beanList1=PlayerCardService.findPropertyByPropertyPosition(1, (Integer)Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_RENT_SELECTED_PROP));
			List<Integer> toL1=new ArrayList<Integer>();
			if(beanList1!=null){
				for(PlayerCardBean b:beanList1){
					toL1.add(b.getCardKey());
				}
				Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_CARD_TO1);
				Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_CARD_TO1, toL1);
			}
		}
		
		if(pCard!=null){
			log.info("ACTION_HAND_CARD");
			List<int[]> arrayList=new ArrayList<int[]>();
			// Each entry is [cardKey, number], the pair shape that the deck 2 sync handler reads.
			int[] array={pCard.getCardKey(), pCard.getNumber()};
			arrayList.add(array);
			if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_ACTION_CARD)!=null){
				PlayerCardBean b=(PlayerCardBean)Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_ASK_ACTION_CARD);
				array = new int[]{b.getCardKey(), b.getNumber()};
				arrayList.add(array);
				// The asked action card is cleared only on this send path, so it stays set when no
				// hand card was chosen.
				Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_ASK_ACTION_CARD);
			}
			// The in-progress flag is saved and the play-card turn action is updated before the
			// request goes out.
			SaveSharedPreference.setPrefInProgress(activity.getApplicationContext(), true);
			Constant.gameMethod.setTurnAction(Constant.ACTION_PLAY_CARD, Constant.gameMethod.getTurnAction(Constant.ACTION_PLAY_CARD), -1);
	 	    AsyncTaskRunner runner = new AsyncTaskRunner(activity);
	        runner.execute(String.valueOf(Constant.ASYNC_DECK2_CARD), Constant.monopolyTableScreen.getGson().toJson(arrayList));		    
		}
		log.info("processHandToDeck2 end");
	}
	
	
	/**
	 * Deals a deck 1 card into the local player's hand without a server message. Nothing happens
	 * when the local player is not found or already holds the card as a hand card, which stops it
	 * being placed twice. Unlike processDeck1ToHand, it plays no sound and leaves the deck 1 top
	 * unchanged.
	 */
	public void autoDealoutDeck1(PlayerCardBean pcb){
		log.info("autoDealoutDeck1 Start");
		int position=-1;
		Player player=PlayerService.findPlayer(Constant.gameMethod.getLocalAddress());
		if(player!=null)
			position=player.getIndexPosition();  
		if(position>-1){
			 PlayerCardBean pBean=PlayerCardService.findPlayerCard(pcb.getCardKey(), position, Constant.PLAYER_CARD_TYPE_HAND);
			 if(pBean==null){
				log.info("topDeck1: "+pcb.getNumber());
				Constant.gameLayout.removeDeck1Card(pcb.getCardKey());
 				HandRules handRules=new HandRules(activity);
				int totalHand=handRules.totalCardInHand(position);
				log.info("totalHand: "+totalHand);
				// The hand size is taken before the card is added, so with 5 cards in hand the new
				// one is passed 5 as its slot count.
				handRules.setHandCard((PlayerCardBean)pcb.clone(), position, totalHand, true);
				log.info("totalHand: "+totalHand);
			 }
		}
		log.info("autoDealoutDeck1 end");
	}
	
}
