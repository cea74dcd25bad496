/*
 * Places property cards into numbered slots (property positions) in each player's area, keeps slot
 * numbers contiguous, and redraws each player's property layouts from the stored card records.
 * Received JSON arrays go through the process* handlers, which lock on the application context and
 * call setPlayerProperty, setPlayerPropertyMultiColor or addPlayerFullProperty. These save cards
 * through PlayerCardService, renumber slots, then call refreshPlayerProperty, which clears a
 * layout before re-adding one image per card. Constant.monopolyTableScreen holds the shared choose
 * options, popups and layouts, and SaveSharedPreference holds one-time showcase hints. Three or
 * more full sets mark a player as the winner.
 */
package com.prilato.cardsdeal.util.rules;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.util.AsyncTaskRunner;
import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.SaveSharedPreference;
import com.prilato.cardsdeal.util.adapter.PopupPropListAdapter;
import com.prilato.cardsdeal.util.bean.CardBean;
import com.prilato.cardsdeal.util.bean.PlayerCardBean;
import com.prilato.cardsdeal.util.listener.RotationListener;
import com.prilato.cardsdeal.util.service.CardFileNameService;
import com.prilato.cardsdeal.util.service.CardService;
import com.prilato.cardsdeal.util.service.PlayerCardService;
import com.prilato.cardsdeal.util.service.PlayerService;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only the activity and a text paint, so new instances are made freely wherever a call needs
 * one; all game state is read and written through the static services and Constant.
 */
public class PropertyRules{

	private static Logger log = LoggerFactory.getLogger(PropertyRules.class);
	/**
	 * Paint for the body text of every ShowcaseView hint built here; set up once in the
	 * constructor.
	 */
	private TextPaint paint;
	/**
	 * Source of the application context for services, sounds, inflaters and dialogs, and of the
	 * object the sync handlers lock on.
	 */
	private AppCompatActivity activity;

	/**
	 * The text size comes from a support-library dimension, which lint flags as a private
	 * resource; the annotation silences that warning. The colour comes from the showcaseText
	 * colour resource.
	 */
	@SuppressLint("PrivateResource")
	public PropertyRules(AppCompatActivity activity){
		this.activity = activity;
		this.paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		this.paint.setTextSize(activity.getResources().getDimension(R.dimen.abc_text_size_medium_material));
		this.paint.setColor(activity.getApplicationContext().getResources().getColor(R.color.showcaseText));
	}

	/**
	 * Puts pcb into the property area of player position. The card is parked as
	 * PLAYER_CARD_TYPE_TEMP, and both the old owner's and the new owner's slots are renumbered and
	 * redrawn. Then a slot is chosen: the first non-full slot of the card's colour, or a new slot
	 * after the last one. The card is saved with that slot and its order within it, and the win
	 * count, redraw and one-time hints follow.
	 */
	public void setPlayerProperty(PlayerCardBean pcb, int position) {
		// -1 marks that no slot has been chosen yet.
		int propPosition = -1;
		// Stays 0 for cards that are not matched by colour, and it is written into the card's
		// selected key below, so those cards are saved with selected key 0.
		int propColorKey = 0;
		int index = 0;
		List<Integer> propPositionByColor = null;
		// Read before pcb is changed, because the old owner's area must be redrawn after the card
		// leaves it.
		int playerPositionBefore = pcb.getPlayerPosition();
		// Saving the card as PLAYER_CARD_TYPE_TEMP first means the renumbering and redraws below
		// run while it is no longer stored as a property.
		pcb.setPlayerType(Constant.PLAYER_CARD_TYPE_TEMP);
		PlayerCardService.updatePlayerCard((PlayerCardBean)pcb.clone());
		// Runs only when the card had a positive position belonging to another player: that
		// player's slots are closed up and redrawn without the card.
		if(playerPositionBefore > 0 && position != playerPositionBefore){
			recyclePropPosition(PlayerCardService.findProperties(playerPositionBefore));
			SparseArray<PlayerCardBean> setMap = fillPropMap(playerPositionBefore);
			refreshPlayerProperty(playerPositionBefore, setMap);
			setMap.clear();
		}
		// The target's slots are closed up before a slot is chosen, so lastPropPosition and the
		// colour lookups see contiguous numbers.
		recyclePropPosition(PlayerCardService.findProperties(position));

		SparseArray<PlayerCardBean> setMap = fillPropMap(position);
		refreshPlayerProperty(position, setMap);
		setMap.clear();

		// Plain properties and wildcards whose type key is not 8 are matched by colour, using the
		// card's selected key. Every other card skips the colour search and starts a new slot.
		if(pcb.getCardType()==Constant.CARD_TYPE_PROPERTY|| (pcb.getCardType()==Constant.CARD_TYPE_PROPERTY_WILDCARD && pcb.getCardTypeKey() != 8)){
			propColorKey = pcb.getCardSelectedKey();
				propPositionByColor = PlayerCardService.findPropertyPosition(position, propColorKey);
		}

		log.info("propColorKey "+propColorKey);
		int lastPropPosition = PlayerCardService.findLastPropertyPosition(position);
		log.info("lastPropPosition "+lastPropPosition);
		// Example: colour slots [1, 3] with slot 1 full and slot 3 not picks slot 3. If both are
		// full and the last slot is 4, a new slot 5 is used.
		if(propPositionByColor!= null){
			for(int positionColor : propPositionByColor){
				log.info("positionColor "+positionColor);
				if(!PlayerCardService.findPropertyIsFullSet(position, positionColor)){
					propPosition = positionColor;
					break;
				}
			}

			if(propPosition == -1){
				propPosition = lastPropPosition + 1;
			}
		}else{
			// No slots yet (-1) means the card opens slot 0; otherwise it opens the slot after the
			// last one.
			if(lastPropPosition == -1){
				propPosition = 0;
			}else{
				propPosition = lastPropPosition + 1;
			}
		}
		log.info("propPosition "+propPosition);
		// The card's number is its order within the slot: a slot already holding two cards gives
		// index 2. A null result leaves index 0.
		List<PlayerCardBean> propSet = PlayerCardService.findPropertyByPropertyPosition(position, propPosition);
		if(propSet != null){
			index = propSet.size();
			propSet.clear();
		}
		pcb.setPlayerPosition(position);
		pcb.setNumber(index);
		pcb.setPlayerType(Constant.PLAYER_CARD_TYPE_PROPERTY);
		pcb.setPropertyPosition(propPosition);
		pcb.setCardSelectedKey(propColorKey);
		PlayerCardService.updatePlayerCard(pcb);

		// Three or more full sets mark this position as the winner; processWhoWin at the end acts
		// on that.
		int countFullProp = PlayerCardService.countFullSetProperties(position);
		log.info(" countFullProp "+countFullProp);
		if(countFullProp >=3){
			log.info("Congratulations, win!!!");
			Constant.monopolyTableScreen.setWhoWin(position);
		}

		// Redrawn again now that the card is stored in its slot, because the earlier redraw ran
		// while it was parked.
		setMap = fillPropMap(position);
		refreshPlayerProperty(position, setMap);

		// For position 1, the first non-full placement of a wildcard whose type key is not 8 is
		// remembered as a JSON pair of card key and slot. The first-time flag is then turned off,
		// so this is recorded once.
		boolean isFullSet = PlayerCardService.findPropertyIsFullSet(position, propPosition);
		if(position==1 && !isFullSet && SaveSharedPreference.getIsFirstWildPropProperty(activity.getApplicationContext()) && SaveSharedPreference.getWildPropProperty(activity.getApplicationContext()) == null){
			if(pcb.getCardType()==Constant.CARD_TYPE_PROPERTY_WILDCARD && pcb.getCardTypeKey() != 8){
				String[] s = new String[]{String.valueOf(pcb.getCardKey()),String.valueOf(propPosition)};
				String mySet = Constant.monopolyTableScreen.getGson().toJson(s);
				SaveSharedPreference.setWildPropProperty(activity.getApplicationContext(), mySet);
				SaveSharedPreference.setFirstWildPropProperty(activity.getApplicationContext(), false);
			}
		}

		// The wildcard colour hint is shown only on this position's turn, while a hint is stored
		// and the second element of the ACTION_PLAY_CARD option parses to a number above 0.
		// Integer.parseInt throws if that element is not numeric.
		if(position==1 && Constant.monopolyTableScreen.isYourTurn() && SaveSharedPreference.getWildPropProperty(activity.getApplicationContext()) != null
				&& Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_PLAY_CARD) != null
				&& Integer.parseInt(((String[]) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_PLAY_CARD))[1]) > 0){

			log.info("<<<===="+"Constant.monopolyTableScreen.getP1Property1Layout()===>"+Constant.monopolyTableScreen.getP1Property1Layout().getChildCount());

			String mySet = SaveSharedPreference.getWildPropProperty(activity.getApplicationContext());
			Type listType = new TypeToken<String[]>() {}.getType();
			String[] s = Constant.monopolyTableScreen.getGson().fromJson(mySet, listType);
			// The stored card must still be a property of position 1 and still a wildcard whose
			// type key is not 8; otherwise the hint stays stored.
			PlayerCardBean b = PlayerCardService.findPlayerCard(Integer.valueOf(s[0]), position, Constant.PLAYER_CARD_TYPE_PROPERTY);
			if(b!= null && (b.getCardType()==Constant.CARD_TYPE_PROPERTY_WILDCARD && b.getCardTypeKey() != 8)){
				// The stored slot number is used as the child index in the P1 property layout, so
				// the hint points at that slot's view. A missing view skips the hint, but the
				// stored value is still cleared.
				View view = Constant.monopolyTableScreen.getP1Property1Layout().getChildAt(Integer.valueOf(s[1]));
				if(view !=null){
					log.info("<<=== view "+view+" ===>>");
					new ShowcaseView.Builder(activity)
							.setTarget(new ViewTarget(view))
							.setStyle(R.style.CustomShowcaseTheme)
							.setContentTitle("Choose the colour of Wild Card Property")
							.setContentText("Tap wild card property and swing two fingers up and down to rotate")
							.setContentTextPaint(paint)
							.hideOnTouchOutside()
							.build();
				}
				SaveSharedPreference.setWildPropProperty(activity.getApplicationContext(), null);
			}
		}

		// The multicolour hint needs more than one non-full slot, so that there is another slot to
		// move the card to.
		List<Integer> notFull = PlayerCardService.findNotFullPropertyPosition(position);
		if(position==1 && Constant.monopolyTableScreen.isYourTurn() && SaveSharedPreference.getMultiProperty(activity.getApplicationContext()) != null
				&& Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_PLAY_CARD) != null
				&& Integer.parseInt(((String[]) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_PLAY_CARD))[1]) > 0 && notFull.size() > 1){

			String mySet = SaveSharedPreference.getMultiProperty(activity.getApplicationContext());
			Type listType = new TypeToken<String[]>() {}.getType();
			String[] s = Constant.monopolyTableScreen.getGson().fromJson(mySet, listType);
			PlayerCardBean b = PlayerCardService.findPlayerCard(Integer.valueOf(s[0]), position, Constant.PLAYER_CARD_TYPE_PROPERTY);
			if(b!= null && (b.getCardType()==Constant.CARD_TYPE_PROPERTY_WILDCARD && b.getCardTypeKey() == 8 )){
				View view = Constant.monopolyTableScreen.getP1Property1Layout().getChildAt(Integer.valueOf(s[1]));
				if(view !=null){
					new ShowcaseView.Builder(activity)
							.setTarget(new ViewTarget(view))
							.setStyle(R.style.CustomShowcaseTheme)
							.setContentTitle("Move Multicolor Property to another non-full set property")
							.setContentText("Tap position of property and tap Multicolor Property card to move to another non-full set property")
							.setContentTextPaint(paint)
							.hideOnTouchOutside()
							.build();
				}
			}
			// Cleared even when the stored card no longer qualifies, so this hint is attempted
			// only once per stored value.
			SaveSharedPreference.setMultiProperty(activity.getApplicationContext(), null);
		}

		// Runs after setWhoWin above, so a win from this placement is acted on.
		Constant.gameMethod.processWhoWin();
		setMap.clear();
	}

	/**
	 * Handles a received message that places several cards at once. sync_who names the player and
	 * sync_prop_loop gives the card keys. Each key found in PlayerCardService is placed through
	 * setPlayerProperty in array order, and keys with no record are skipped. Returns false on a
	 * JSON error, a missing address or an unknown player. A missing key list with a known player
	 * returns true and places nothing.
	 */
	public boolean processPropertyLoop(JSONArray jsonArray){
		// The application context is one object for the whole app, so locking on it keeps this
		// handler from interleaving with the other handlers and with the rotation listener here
		// that lock on it.
		synchronized (activity.getApplicationContext()) {

			boolean isValid = true;
			String updateAddress = null;
			int[] array = null;

			try {
				// Element 0 is not read. If a field appears more than once, the last one wins.
				for (int i = 1; i < jsonArray.length(); i++) {
					JSONObject jobj = jsonArray.getJSONObject(i);
					if(jobj.has("sync_who")){
						updateAddress = Constant.gameMethod.handleUpdateAddress(jobj);
					}

					if(jobj.has("sync_prop_loop")){
						array = handlePropLoop(jobj);
					}

				}

				if(updateAddress!= null){
					int position = -1;
					Player player = PlayerService.findPlayer(updateAddress);
					if(player!=null){
						position=player.getIndexPosition();
					}

					if(position>-1) {

						if(array != null){

							// One click sound plays for the whole batch. It is stored in
							// Constant.bgMusic, replacing the reference held there.
							Constant.bgMusic = MediaPlayer.create(activity.getApplicationContext(), R.raw.slide_click);
							Constant.bgMusic.start();

							for(Integer key : array ){
								PlayerCardBean b = PlayerCardService.findPlayerCardByKey(key);
								if(b!=null){
									// Cards are placed one at a time, so each later card sees the
									// slots the earlier ones created; two cards of one colour can
									// end up sharing a slot.
									setPlayerProperty((PlayerCardBean) b.clone(), position);
								}
							}

						}
					}else{
						isValid =  false;
					}

				}else{
					isValid =  false;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				isValid = false;
			}

			return isValid;
		}
	}

	/**
	 * Parses the sync_prop_loop string into an int array with a lenient reader; for example
	 * "[12,40]" gives {12, 40}. Returns null when the key is absent or getString throws. Gson may
	 * throw on text that is not an int array.
	 */
	private int[] handlePropLoop(JSONObject jo) {
		GsonBuilder gbuilder = new GsonBuilder().setLenient();
		gbuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss'T'Z");
		Gson gson = gbuilder.create();
		int cardKeys[] = null;

		String jsonStr = null;
		if (jo.has("sync_prop_loop")) {
			try {
				jsonStr = jo.getString("sync_prop_loop");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (jsonStr != null) {
				JsonReader reader = new JsonReader(new StringReader(jsonStr));
				reader.setLenient(true);
				Type listType = new TypeToken<int[]>() {
				}.getType();
				cardKeys = gson.fromJson(reader, listType);
			}
		}

		return cardKeys;
	}


	/**
	 * addImagePositionProperty must run first: besides building the image, it selects the target
	 * layout into monopolyTableScreen's lyProperty, which is read right after. A null layout is
	 * only logged, and the image is not added.
	 */
	private void addPositionProperty(PlayerCardBean pcb, int noProp, int position){
		ImageView iv = addImagePositionProperty(pcb, noProp, position);
		if(Constant.monopolyTableScreen.getLyProperty() == null){
			log.error("lyProperty is null");
		}else{
			Constant.gameLayout.layoutProperties(Constant.monopolyTableScreen.getLyProperty(), noProp, iv, position);
		}
	}

	/**
	 * Builds the card image and, as a side effect, points lyProperty at the layout for this
	 * position and slot. Wildcards with a card key below 105 are drawn upright when their selected
	 * key equals their type's default key, and turned 180 degrees otherwise. Other cards are drawn
	 * upright.
	 */
	private ImageView addImagePositionProperty(PlayerCardBean pcb, int noProp, int position){
		int degree = 0;
		if(pcb.getCardKey()<105 && pcb.getCardType() == Constant.CARD_TYPE_PROPERTY_WILDCARD){
			CardBean cb = CardService.findCard(pcb.getCardKey());
			if(cb!=null){
				if(pcb.getCardSelectedKey() == cb.getCardTypeBean().getDefaultKey()){
					degree =0;
				}else{
					degree =180;
				}
				cb.clear();
			}
		}

		ImageView iv = new ImageView(activity.getApplicationContext());
		int type =0;
		// Positions above 1 alternate slots between two layouts. Slot noProp 0 gives propPosition
		// 1 (odd, layout 1), slot 1 gives 2 (even, layout 2), and slot 2 goes back to layout 1.
		// Position 1 keeps type 0 and always uses its single layout.
		if(position>1){
			int propPosition = noProp +1;
			if(propPosition%2==0)
				type = 2;
			else
				type = 1;
		}

		// Position 1 gets the medium image and positions 2 to 5 the small one. Any other position
		// leaves the new image view without a bitmap and lyProperty unchanged.
		switch (position) {
			case 1:
				iv = Constant.gameMethod.setImageBitmap(iv, pcb.getCardKey(), degree, Constant.IMAGE_TYPE_MEDIUM);
				Constant.monopolyTableScreen.setLyProperty(Constant.monopolyTableScreen.getP1Property1Layout());
				break;

			case 2:
				iv = Constant.gameMethod.setImageBitmap(iv, pcb.getCardKey(), degree, Constant.IMAGE_TYPE_SMALL);
				switch (type) {
					case 1:
						Constant.monopolyTableScreen.setLyProperty(Constant.monopolyTableScreen.getP2Property1Layout());
						break;
					case 2:
						Constant.monopolyTableScreen.setLyProperty(Constant.monopolyTableScreen.getP2Property2Layout());
						break;
				}
				break;
			case 3:
				iv = Constant.gameMethod.setImageBitmap(iv, pcb.getCardKey(), degree, Constant.IMAGE_TYPE_SMALL);
				switch (type) {
					case 1:
						Constant.monopolyTableScreen.setLyProperty(Constant.monopolyTableScreen.getP3Property1Layout());
						break;

					case 2:
						Constant.monopolyTableScreen.setLyProperty(Constant.monopolyTableScreen.getP3Property2Layout());
						break;

				}
				break;

			case 4:
				iv = Constant.gameMethod.setImageBitmap(iv, pcb.getCardKey(), degree, Constant.IMAGE_TYPE_SMALL);
				switch (type) {
					case 1:
						Constant.monopolyTableScreen.setLyProperty(Constant.monopolyTableScreen.getP4Property1Layout());
						break;

					case 2:
						Constant.monopolyTableScreen.setLyProperty(Constant.monopolyTableScreen.getP4Property2Layout());
						break;

				}
				break;

			case 5:
				iv = Constant.gameMethod.setImageBitmap(iv, pcb.getCardKey(), degree, Constant.IMAGE_TYPE_SMALL);
				switch (type) {
					case 1:
						Constant.monopolyTableScreen.setLyProperty(Constant.monopolyTableScreen.getP5Property1Layout());
						break;

					case 2:
						Constant.monopolyTableScreen.setLyProperty(Constant.monopolyTableScreen.getP5Property2Layout());
						break;

				}

				break;

			default:
				break;
		}

		return iv;
	}

	/**
	 * Drops the card from the ACTION_MESS_PROP list, if that option is set, and reports whether
	 * its key was found. The option is removed and re-added only when entries remain, so an
	 * emptied list removes the option completely.
	 */
	private boolean refreshMessProp(PlayerCardBean pcb){
		boolean isMessProp = false;
		if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_MESS_PROP)!= null){
			List<PlayerCardBean> list =  (List<PlayerCardBean>) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_MESS_PROP);
			if(list!= null){
				for(int i=0; i<list.size();i++){
					if(pcb.getCardKey()==list.get(i).getCardKey()){
						list.remove(i);
						isMessProp = true;
					}
				}

				if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_MESS_PROP)!= null)
					Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_MESS_PROP);

				if(list.size()>0)
					Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_MESS_PROP, list);
			}
		}

		return isMessProp;
	}

	/**
	 * Moves pcb into the existing slot existPropP of position, taking the colour of that slot's
	 * first card. A wildcard with type key 8 is refused (false) when that slot is full. Otherwise
	 * the card is saved with the slot, its order in it and that colour, both players' areas are
	 * renumbered and redrawn, hints and the win check follow, any popup window is dismissed, and
	 * true is returned. isHand moves the card out of the hand before the save and refreshes the
	 * hand layout after it.
	 */
	public boolean setPlayerPropertyMultiColor(int position, PlayerCardBean pcb, int existPropP, boolean isHand){
        log.error("<<<===="+"setPlayerPropertyMultiColor"+"===>");
		boolean result;
		if(pcb.getCardType()==Constant.CARD_TYPE_PROPERTY_WILDCARD && pcb.getCardTypeKey()==8 && PlayerCardService.findPropertyIsFullSet(position, existPropP)){
            log.error("not allowed to add to full set property");
			result = false;
		}else {
			// The card is taken off the pending mess-property list because it is being placed now.
			refreshMessProp(pcb);

			List<PlayerCardBean> propSet = PlayerCardService.findPropertyByPropertyPosition(position, existPropP);
			int index = 0;
			int selectedKey = 0;
			// index is the slot's card count before adding, so the new card goes last; selectedKey
			// copies the slot's colour from its first card. A null slot leaves both at 0.
			if (propSet != null) {
				index = propSet.size();
                log.info("index " + index);
                log.info("existPropP " + existPropP);
				selectedKey = propSet.get(0).getCardSelectedKey();
                log.info("selectedKey " + selectedKey);
				propSet.clear();
			}

			// The hand move runs before the save below, and the hand layout is refreshed only
			// after it.
			if (isHand) {
				HandRules handRules = new HandRules(activity);
				handRules.moveHandCard(position, pcb.getCardKey());
			}

			// Read before the position is overwritten; it is used below to redraw the previous
			// owner's area.
			int playerPositionBefore = pcb.getPlayerPosition();
			pcb.setPlayerPosition(position);
			pcb.setNumber(index);
			pcb.setPlayerType(Constant.PLAYER_CARD_TYPE_PROPERTY);
			pcb.setPropertyPosition(existPropP);
			pcb.setCardSelectedKey(selectedKey);
			PlayerCardService.updatePlayerCard(pcb);

			if (isHand) {
				HandRules handRules = new HandRules(activity);
				handRules.refreshHandLayout(position);
			}

			// Only the target's slots are closed up here; the previous owner's area is only
			// redrawn.
			recyclePropPosition(PlayerCardService.findProperties(position));

			if (playerPositionBefore > 0 && position != playerPositionBefore) {
				SparseArray<PlayerCardBean> setMap = fillPropMap(playerPositionBefore);
				refreshPlayerProperty(playerPositionBefore, setMap);
				setMap.clear();
			}

			SparseArray<PlayerCardBean> setMap = fillPropMap(position);
			refreshPlayerProperty(position, setMap);
			setMap.clear();

			boolean isFullSet = PlayerCardService.findPropertyIsFullSet(position, existPropP);
			// When position 1 fills the slot recorded for the multicolour hint with that same
			// card, the hint is dropped and the first-time flag is set back to true, so a later
			// placement can record a new one.
			if (position == 1 && isFullSet && SaveSharedPreference.getMultiProperty(activity.getApplicationContext()) != null) {

				String mySet = SaveSharedPreference.getMultiProperty(activity.getApplicationContext());
				Type listType = new TypeToken<String[]>() {
				}.getType();
				String[] s = Constant.monopolyTableScreen.getGson().fromJson(mySet, listType);
				PlayerCardBean b = PlayerCardService.findPlayerCard(Integer.valueOf(s[0]), position, Constant.PLAYER_CARD_TYPE_PROPERTY);
				if (b != null && b.getCardType() == Constant.CARD_TYPE_PROPERTY_WILDCARD && b.getCardTypeKey() == 8
						&& existPropP == Integer.valueOf(s[1])) {
					SaveSharedPreference.setMultiProperty(activity.getApplicationContext(), null);
					SaveSharedPreference.setFirstMultiProperty(activity.getApplicationContext(), true);
				}
			}

			// Records the card and slot for the multicolour hint the first time position 1 leaves
			// a type-key-8 wildcard in a non-full slot.
			if (position == 1 && !isFullSet && SaveSharedPreference.getIsFirstMultiProperty(activity.getApplicationContext()) && SaveSharedPreference.getMultiProperty(activity.getApplicationContext()) == null) {
				if (pcb.getCardType() == Constant.CARD_TYPE_PROPERTY_WILDCARD && pcb.getCardTypeKey() == 8) {
					String[] s = new String[]{String.valueOf(pcb.getCardKey()), String.valueOf(existPropP)};
					String mySet = Constant.monopolyTableScreen.getGson().toJson(s);
					SaveSharedPreference.setMultiProperty(activity.getApplicationContext(), mySet);
					SaveSharedPreference.setFirstMultiProperty(activity.getApplicationContext(), false);
				}
			}

			// Same guard as in setPlayerProperty: this position's turn, a stored hint, a positive
			// ACTION_PLAY_CARD count and at least two non-full slots.
			List<Integer> notFull = PlayerCardService.findNotFullPropertyPosition(position);
			if (position == 1 && Constant.monopolyTableScreen.isYourTurn() && SaveSharedPreference.getMultiProperty(activity.getApplicationContext()) != null
					&& Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_PLAY_CARD) != null
					&& Integer.parseInt(((String[]) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_PLAY_CARD))[1]) > 0 && notFull.size() > 1) {

				String mySet = SaveSharedPreference.getMultiProperty(activity.getApplicationContext());
				Type listType = new TypeToken<String[]>() {
				}.getType();
				String[] s = Constant.monopolyTableScreen.getGson().fromJson(mySet, listType);
				PlayerCardBean b = PlayerCardService.findPlayerCard(Integer.valueOf(s[0]), position, Constant.PLAYER_CARD_TYPE_PROPERTY);
				if (b != null && (b.getCardType() == Constant.CARD_TYPE_PROPERTY_WILDCARD && b.getCardTypeKey() == 8)) {
					View view = Constant.monopolyTableScreen.getP1Property1Layout().getChildAt(Integer.valueOf(s[1]));
					if (view != null) {
						new ShowcaseView.Builder(activity)
								.setTarget(new ViewTarget(view))
								.setStyle(R.style.CustomShowcaseTheme)
								.setContentTitle("Multicolor Property")
								.setContentText("Tap multicolor property card to move to another non-full set property")
								.setContentTextPaint(paint)
								.hideOnTouchOutside()
								.build();
					}
				}
				SaveSharedPreference.setMultiProperty(activity.getApplicationContext(), null);
			}

			int countFullProp = PlayerCardService.countFullSetProperties(position);
			log.info(" countFullProp " + countFullProp);
			if (countFullProp >= 3) {
				log.info("Congratulations, win!!!");
				Constant.monopolyTableScreen.setWhoWin(position);
			}

			// The slot-choice popup is dismissed only on success; a refused move leaves it open.
			Constant.gameMethod.dismissPopupWindow();
			Constant.gameMethod.processWhoWin();

			result = true;
		}

		return result;
	}

	/**
	 * Renumbers a player's slots so they run 0, 1, 2 with no gaps, saving only the cards whose
	 * slot number changes. The list is sorted with sort mode 2, and cards of one slot must be
	 * adjacent after that sort. Example: slots {0, 2, 2, 5} become {0, 1, 1, 2}; the two cards in
	 * slot 2 and the one in slot 5 are saved. Null or empty lists do nothing.
	 */
	private void recyclePropPosition(List<PlayerCardBean> list) {

		if(list!=null && list.size()>0){
			Constant.sortListPlayerCardBean(list, 2, true);
			int propPosition = -1;
			int count = -1;
			for(int i=0;i<list.size();i++){
				if(propPosition!= list.get(i).getPropertyPosition()){
					propPosition = list.get(i).getPropertyPosition();
					count++;
				}

				// count is the new number and propPosition the old one for the current group; when
				// they are equal, no save is needed.
				if(count!=propPosition){
					list.get(i).setPropertyPosition(count);
					log.info("update CardKey "+list.get(i).getCardKey()+" PropertyPosition " + list.get(i).getPropertyPosition());
					PlayerCardService.updatePlayerCard(list.get(i));
				}
			}
		}
	}

	/**
	 * Before payment cards are taken from position 1, each of its property cards is copied into
	 * the TampungPaymentPropOriList store unless an entry for its card key exists, so
	 * restorePropertyLayoutForPayment can put them back. Payment cards with paymentBy 1 are then
	 * saved as PLAYER_CARD_TYPE_PAY_PROP_TEMP, the slots are closed up and the area is redrawn.
	 */
	void removePropertyLayoutForPayment() {
		List<PlayerCardBean> listProp = PlayerCardService.findPlayerCard(1, Constant.PLAYER_CARD_TYPE_PROPERTY);
		if(listProp!= null && listProp.size()>0){
			for (PlayerCardBean b : listProp) {

				// A card key already in the store keeps its first copy, so calling this twice does
				// not overwrite the original slot data.
				if(Constant.monopolyTableScreen.getTampungPaymentPropOriList().get(b.getCardKey())==null){
					Constant.monopolyTableScreen.addTampungPaymentPropOriList((PlayerCardBean)b.clone());
				}
			}
		}

        if(Constant.monopolyTableScreen.getPaymentList().size()>0){
            for (int i = 0; i < Constant.monopolyTableScreen.getPaymentList().size(); i++) {
                PlayerCardBean b = (PlayerCardBean) Constant.monopolyTableScreen.getPaymentList().valueAt(i).clone();
                if (b.getPaymentBy() ==1) {
                    b.setPlayerType(Constant.PLAYER_CARD_TYPE_PAY_PROP_TEMP);
                    PlayerCardService.updatePlayerCard((PlayerCardBean)b.clone());
                }
            }
        }
		recyclePropPosition(PlayerCardService.findProperties(1));

		PropertyRules propertyRules = new PropertyRules(activity);
		SparseArray<PlayerCardBean> tampung2 = propertyRules.fillPropMap(1);
		refreshPlayerProperty(1, tampung2);
		tampung2.clear();
	}

	/**
	 * Writes every stored original back, closes up the slots of position 1, redraws and empties
	 * the store. It must follow removePropertyLayoutForPayment, which fills the store; with an
	 * empty store it only renumbers and redraws.
	 */
	public void restorePropertyLayoutForPayment() {
		if(Constant.monopolyTableScreen.getTampungPaymentPropOriList().size()>0){
			for (int i = 0; i < Constant.monopolyTableScreen.getTampungPaymentPropOriList().size(); i++) {
				PlayerCardBean b = (PlayerCardBean) Constant.monopolyTableScreen.getTampungPaymentPropOriList().valueAt(i).clone();
				PlayerCardService.updatePlayerCard(b);
			}
		}

		recyclePropPosition(PlayerCardService.findProperties(1));
		SparseArray<PlayerCardBean> tampung2 = fillPropMap(1);
		refreshPlayerProperty(1, tampung2);
		tampung2.clear();
		Constant.monopolyTableScreen.clearTampungPaymentPropOriList();
	}

	/**
	 * Cards are copied into a list and sorted with mode 2 so that images are added in slot order.
	 * An empty map adds nothing, which leaves the cleared layouts empty.
	 */
	private void resetProperty(int playerPosition, SparseArray<PlayerCardBean> setMap){
		//re-add every property card to its position layout
		log.info("resetProperty setMap.size() " +setMap.size());
		if(setMap.size()>0){
			List<PlayerCardBean> list = new ArrayList<PlayerCardBean>();
			for ( int i = 0; i < setMap.size(); i++) {
	            list.add((PlayerCardBean)setMap.valueAt(i).clone());
	        }
			
			Constant.sortListPlayerCardBean(list, 2, true);
			for(PlayerCardBean b : list){
				addPositionProperty((PlayerCardBean)b.clone(), b.getPropertyPosition(), playerPosition);
			}
		}
	}


	/**
	 * Clearing must come first, because re-adding into a layout that still holds the old images
	 * would show each card twice.
	 */
	void refreshPlayerProperty(int playerPosition, SparseArray<PlayerCardBean> setMap){
		//clear the player's property layouts
		Constant.gameLayout.clearPropertyLayout(playerPosition);

		//re-add the property cards
		resetProperty(playerPosition, setMap);
	}

	/**
	 * Takes one card out of position's property area. Card index numbers for that position are
	 * recycled with mode 5, removePropMap removes the card and renumbers the rest, and the area is
	 * redrawn from the result.
	 */
	void refreshMovedPropByKey(int position, PlayerCardBean pcb){
		Constant.gameMethod.recyclePlayerCardIndexNo(position, 5, (PlayerCardBean)pcb.clone());
		SparseArray<PlayerCardBean> setMap = fillPropMap(position);
		setMap = removePropMap(setMap, position, pcb.getCardKey());
		refreshPlayerProperty(position, setMap);
		setMap.clear();
	}

	/**
	 * Returns the player's property cards without removeKey, renumbered into contiguous slots. The
	 * removed card is saved as PLAYER_CARD_TYPE_TEMP. Every other entry of setMap is replaced by
	 * the current stored record, and then each card is given its new slot and saved, so every
	 * remaining card is written even when its number does not change. setMap is emptied; an empty
	 * setMap gives an empty result.
	 */
	SparseArray<PlayerCardBean> removePropMap(SparseArray<PlayerCardBean> setMap, int playerPosition, int removeKey){
		SparseArray<PlayerCardBean> setMapResult = new SparseArray<PlayerCardBean>();
		log.info("setMap.size() " +setMap.size() + "removeKey "+removeKey+"playerPosition "+playerPosition);
		if(setMap.size()>0){
			List<PlayerCardBean> setList = PlayerCardService.findProperties(playerPosition);
			for(PlayerCardBean b : setList){
				if(b.getCardKey()==removeKey){
					log.info("removeKey "+removeKey+ " playerPosition "+playerPosition);
					b.setPlayerType(Constant.PLAYER_CARD_TYPE_TEMP);
					PlayerCardService.updatePlayerCard((PlayerCardBean)b.clone());
					setMap.remove(b.getCardKey());
				}

				// Removing and putting back the same key keeps the map size and the key's index,
				// so the loop carries on over the same entries.
				for ( int i = 0; i < setMap.size(); i++) {
					if(setMap.keyAt(i) == b.getCardKey()){
						setMap.remove(b.getCardKey());
						log.info("addKey "+b.getCardKey()+" PropertyPosition " + b.getPropertyPosition());
			            setMap.put(b.getCardKey(), (PlayerCardBean)b.clone());
					}
		        }
			}

			if(setMap.size()>0){
				List<PlayerCardBean> list = new ArrayList<PlayerCardBean>();

				for ( int i = 0; i < setMap.size(); i++) {
		            list.add((PlayerCardBean)setMap.valueAt(i).clone());
		        }
				
				// Example: remaining slots {1, 1, 3} become {0, 0, 1}. listMess gathers each
				// slot's cards so that a slot left with one card can be checked.
				Constant.sortListPlayerCardBean(list, 2, true);
				int propPosition = -1;
				int count = -1;
				List<PlayerCardBean> listMess = null;
				for(int i=0;i<=list.size();i++){
					// A new slot starts here. First, if listMess holds exactly one card, and that
					// card is card type 5 with type key 8 or card type 2 with type key 6 or 9, and
					// this is the local player's area, the card's selected key is reset to 0 and
					// it is queued in choose option 114 for checkMessProperty.
					// The extra pass at i == list.size() makes the same check for the last slot.
					if(i==list.size() || propPosition!= list.get(i).getPropertyPosition()){
						Player player = PlayerService.findPlayer(Constant.gameMethod.getLocalAddress());
						if(listMess!= null && listMess.size()==1 && player!=null && playerPosition==player.getIndexPosition() && (
								(listMess.get(0).getCardType() == Constant.CARD_TYPE_PROPERTY_WILDCARD && listMess.get(0).getCardTypeKey() == 8)
								|| (listMess.get(0).getCardType() == Constant.CARD_TYPE_ACTION && listMess.get(0).getCardTypeKey() == 6)
								|| (listMess.get(0).getCardType() == Constant.CARD_TYPE_ACTION && listMess.get(0).getCardTypeKey() == 9)
						)){
							List<PlayerCardBean> listTemp = null;

							if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_MESS_PROP)!= null){
								listTemp = (List<PlayerCardBean>) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_MESS_PROP);
								for(int t=0; t<listTemp.size();t++){
									if(listTemp.get(t).getCardKey()==listMess.get(0).getCardKey()){
										listTemp.remove(t);
									}
								}
							}

							if(listTemp == null){
								listTemp = new ArrayList<PlayerCardBean>();
							}
							listMess.get(0).setCardSelectedKey(0);
							listTemp.add((PlayerCardBean)listMess.get(0).clone());
							PlayerCardService.updatePlayerCard((PlayerCardBean)listMess.get(0).clone());
							
							if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_MESS_PROP)!= null)
								Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_MESS_PROP);

							if(listTemp.size()>0)
								Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_MESS_PROP, listTemp);
						}
						// On the extra pass, the check above has run for the last slot, and the
						// loop stops before list.get(i) would go past the end.
						if(i==list.size())
							break;
						propPosition = list.get(i).getPropertyPosition();
						count++;
						listMess = null;
					}

					if(listMess == null){
						listMess = new ArrayList<PlayerCardBean>();
					}
					// Every card is saved with its new slot, unlike in recyclePropPosition, which
					// saves only changed cards.
					list.get(i).setPropertyPosition(count);
					listMess.add((PlayerCardBean)list.get(i).clone());
					setMapResult.put(list.get(i).getCardKey(), (PlayerCardBean)list.get(i).clone());
					PlayerCardService.updatePlayerCard((PlayerCardBean)list.get(i).clone());

				}
				setMap.clear();
			}
		}
        log.info("setMapResult.size: "+setMapResult.size());
		return setMapResult;
	}

	/**
	 * Gives every PLAYER_CARD_TYPE_TEMP card of fromPlayerPosition to toPlayerPosition as one new
	 * slot after the target's last slot, or as slot 0 when it has none. Example: target slots 0 to
	 * 2 mean all the cards land in slot 3. Card numbers are left as they were. The target is then
	 * redrawn and its full sets are counted for the win check.
	 */
	public void addPlayerFullProperty(int fromPlayerPosition, int toPlayerPosition){
		List<PlayerCardBean> fullPropList = PlayerCardService.findPlayerCard(fromPlayerPosition, Constant.PLAYER_CARD_TYPE_TEMP);

		int propPosition;
		int lastPropPosition = PlayerCardService.findLastPropertyPosition(toPlayerPosition);
		if(lastPropPosition == -1){
			propPosition = 0;
		}else{
			propPosition = lastPropPosition + 1;
		}
		if(fullPropList!= null && fullPropList.size()>0){
			for(PlayerCardBean pcb : fullPropList){
				pcb.setPlayerPosition(toPlayerPosition);
				pcb.setPlayerType(Constant.PLAYER_CARD_TYPE_PROPERTY);
				pcb.setPropertyPosition(propPosition);
				PlayerCardService.updatePlayerCard(pcb);
			}
		}

		SparseArray<PlayerCardBean> setMap = fillPropMap(toPlayerPosition);
		refreshPlayerProperty(toPlayerPosition, setMap);

		int countFullProp = PlayerCardService.countFullSetProperties(toPlayerPosition);
		log.info(" countFullProp "+countFullProp);
		if(countFullProp >=3){
			log.info("Congratulations, win!!!");
			Constant.monopolyTableScreen.setWhoWin(toPlayerPosition);
		}

		setMap.clear();
		
		Constant.gameMethod.processWhoWin();

	}

	/**
	 * Reads sync_who and sync_who_pay and calls addPlayerFullProperty with the sync_who_pay
	 * player's position first, as the position whose TEMP cards move, and the sync_who player's
	 * position second, as the receiver. Returns false when either player is not found. After a
	 * JSON error it still tries the move with the fields read so far, but returns false.
	 */
	public boolean processAddFullProperty(JSONArray jsonArray){
			synchronized (activity.getApplicationContext()) {
				boolean isValid = true;
				String fromWhoAddress = null;
				String toWhoAddress = null;
				try {
					for (int i = 1; i < jsonArray.length(); i++) {
						JSONObject jobj = jsonArray.getJSONObject(i);
						if(jobj.has("sync_who")){
	
							fromWhoAddress = Constant.gameMethod.handleUpdateAddress(jobj);
						}
	
						if(jobj.has("sync_who_pay")){
							PaymentRules paymentRules = new PaymentRules(activity);
							toWhoAddress = paymentRules.handleActionWhoPay(jobj);
						}
	
					}
	
				} catch (JSONException e) {
					e.printStackTrace();
					isValid = false;
				}
	
				Player toPlayer = PlayerService.findPlayer(toWhoAddress);
				Player fromPlayer = PlayerService.findPlayer(fromWhoAddress);
				
				if(toPlayer!=null && fromPlayer!= null){
					addPlayerFullProperty(toPlayer.getIndexPosition(), fromPlayer.getIndexPosition());
				}else{
					isValid = false;
				}
	
				return isValid;
			}
	}

	/**
	 * Maps each card key of playerPosition's property cards to a clone of its record; the map is
	 * empty when the player has none.
	 */
	SparseArray<PlayerCardBean> fillPropMap(int playerPosition){
		SparseArray<PlayerCardBean> setMap = new SparseArray<PlayerCardBean>();
		List<PlayerCardBean> setList = PlayerCardService.findProperties(playerPosition);
		if(setList!= null && setList.size()>0){
			for(PlayerCardBean b : setList){
				setMap.put(b.getCardKey(), (PlayerCardBean)b.clone());	
			}
		}
		return setMap;
	}

	//<PropPosition, List<PlayerCardBean>>
	private SparseArray<List<PlayerCardBean>> fillPropPositionMap(int playerPosition){
		SparseArray<List<PlayerCardBean>> setMap = new SparseArray<List<PlayerCardBean>>();
		List<PlayerCardBean> setList = PlayerCardService.findProperties(playerPosition);
		List<PlayerCardBean> tampung = new ArrayList<PlayerCardBean>();
		int tmpPropPosition = -1;
		if(setList!= null && setList.size()>0){
			for(PlayerCardBean b : setList){
				if(tmpPropPosition!= b.getPropertyPosition()){
					tampung = new ArrayList<PlayerCardBean>();
					tmpPropPosition = b.getPropertyPosition();
				}

				tampung.add((PlayerCardBean)b.clone());
				setMap.put(b.getPropertyPosition(), tampung);

			}
		}

		log.info("setMap.size() "+setMap.size());
		return setMap;
	}

	/**
	 * Removes a whole slot from position's area. The keys of the slot's cards are collected first.
	 * Then the slots above it are shifted down by one in the store, so the removed slot number now
	 * also holds the cards that were one above it, and removePropPositionMap drops only the
	 * collected keys from that number. Example: with slots 0, 1, 2 and slot 1 removed, old slot 2
	 * moves to 1, slot 1's old cards are marked TEMP, and the area is redrawn with slots 0 and 1.
	 */
	public void refreshMovedPropByPropPosition(int position, int propPosition){
		List<PlayerCardBean> listOfRemoved = PlayerCardService.findPropertyByPropertyPosition(position, propPosition);
		List<Integer> listOfRemovedKeys = new ArrayList<Integer>();

		while(!listOfRemoved.isEmpty()){
			PlayerCardBean b = listOfRemoved.remove(0);
			listOfRemovedKeys.add(b.getCardKey());	
		}

		SparseArray<List<Integer>> removeMap = new SparseArray<List<Integer>>();
		removeMap.put(propPosition, listOfRemovedKeys);

		updateListPlayerPropSet(position, propPosition);

		SparseArray<List<PlayerCardBean>> setMap = fillPropPositionMap(position);
		SparseArray<PlayerCardBean> removedSetMap =  removePropPositionMap(setMap, removeMap);
		refreshPlayerProperty(position, removedSetMap);

		setMap.clear();
		
		removedSetMap.clear();
	}


	/**
	 * Moves every card from slot propPosition + 1 upward down by one, saving each. Cards are
	 * sorted with mode 1; once the first card of slot propPosition + 1 is met, every following
	 * card is shifted, so the sort must put slots in ascending order. If no card sits in slot
	 * propPosition + 1, nothing moves.
	 */
	public void updateListPlayerPropSet(int playerPosition, int propPosition){
		log.info("propPosition "+propPosition);
		boolean shifting = false;
		List<PlayerCardBean> cList;

		cList = PlayerCardService.findProperties(playerPosition);
		if(cList!= null){
			Constant.sortListPlayerCardBean(cList, 1, true);
			for(PlayerCardBean color : cList){
					if(color.getPropertyPosition()==propPosition+1){
						shifting = true;
						PlayerCardBean pcb = (PlayerCardBean)color.clone();
						pcb.setPropertyPosition(color.getPropertyPosition()-1);
						PlayerCardService.updatePlayerCard(pcb);
					}else if(shifting){
						PlayerCardBean pcb = (PlayerCardBean)color.clone();
						pcb.setPropertyPosition(color.getPropertyPosition()-1);
						PlayerCardService.updatePlayerCard(pcb);
					}
			}

		}

	}

	/**
	 * For each slot key in listOfRemoved, the listed card keys are marked PLAYER_CARD_TYPE_TEMP
	 * and saved, and the slot's list is replaced by the cards that remain, or removed when none
	 * remain. All slots are then flattened, sorted with mode 2 and renumbered contiguously, saving
	 * changed cards, and a key-to-card map of the result is returned. Both input maps are emptied.
	 * listTemp is shared across slot keys; refreshMovedPropByPropPosition passes one slot.
	 */
	private SparseArray<PlayerCardBean> removePropPositionMap(SparseArray<List<PlayerCardBean>> setMap, SparseArray<List<Integer>> listOfRemoved){
		SparseArray<PlayerCardBean> setMapResult = new SparseArray<PlayerCardBean>();
        List<PlayerCardBean> listTemp = new ArrayList<>() ;
		
		for(int k=0; k<listOfRemoved.size();k++){
			int removeProP = listOfRemoved.keyAt(k);
			List<PlayerCardBean> listP = setMap.get(removeProP);
			List<Integer> listKey = listOfRemoved.get(removeProP);
			SparseArray<PlayerCardBean> tempMap  = new SparseArray<PlayerCardBean>();
			for(PlayerCardBean b : listP){
				tempMap.put(b.getCardKey(), (PlayerCardBean)b.clone());
			}

			for(Integer key : listKey){

					PlayerCardBean tmp = tempMap.get(key);
					if(tmp!= null){
						tmp.setPlayerType(Constant.PLAYER_CARD_TYPE_TEMP);
						PlayerCardService.updatePlayerCard((PlayerCardBean)tmp.clone());
						tempMap.remove(key);
					}

			}

			if(tempMap.size()>0){
				for ( int i = 0; i < tempMap.size(); i++) {
					PlayerCardBean b = tempMap.valueAt(i);
					if(b!= null){
						listTemp.add((PlayerCardBean)b.clone());
					}
					
				}
			}
			
			log.info("removeProP "+removeProP);
			setMap.remove(removeProP);

			if(listTemp.size()>0)
				setMap.put(removeProP, listTemp);
		}
		
		if(setMap.size()>0){
			List<List<PlayerCardBean>> listBig = new ArrayList<List<PlayerCardBean>>();
			
			for ( int i = 0; i < setMap.size(); i++) {
				List<PlayerCardBean> l = setMap.get(setMap.keyAt(i));
				listBig.add(l);
	        }
			
			List<PlayerCardBean> list = new ArrayList<PlayerCardBean>();
			
			for(List l : listBig){
				for(Object o : l){
					PlayerCardBean b = (PlayerCardBean)o;
					list.add((PlayerCardBean)b.clone());
				}
			}
			
			Constant.sortListPlayerCardBean(list, 2, true);
			int propPosition = -1;
			int count = -1;

			for(int i=0;i<list.size();i++){
				if(propPosition!= list.get(i).getPropertyPosition()){
					propPosition = list.get(i).getPropertyPosition();
					count++;
				}

				if(count!=propPosition){
					list.get(i).setPropertyPosition(count);
					log.info("update CardKey "+list.get(i).getCardKey()+" PropertyPosition " + list.get(i).getPropertyPosition());
					PlayerCardService.updatePlayerCard(list.get(i));
				}

				setMapResult.put(list.get(i).getCardKey(), (PlayerCardBean)list.get(i).clone());

			}
		}

		listOfRemoved.clear();
		setMap.clear();

        log.info("setMapResult.size() " + setMapResult.size());

		return setMapResult;
	}

	/**
	 * Returns false and opens the POP_DIALOG_MESSY dialog when, on this player's turn, a queued
	 * ACTION_MESS_PROP card of the local player still needs a new slot; otherwise returns true.
	 * The list's first entry decides whose list it is. The first queued card with candidate slots
	 * decides the dialog: a type-key-8 wildcard is offered the owner's non-full slots, type-key-6
	 * action cards full slots without a house, and type-key-9 action cards full slots without a
	 * hotel, each minus the card's own slot.
	 */
	public boolean checkMessProperty(){
		log.info("checkMessProperty ");
		boolean isPass = true;
		if(Constant.monopolyTableScreen.isYourTurn() && Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_MESS_PROP)!= null){
			List<PlayerCardBean> list =  (List<PlayerCardBean>) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_MESS_PROP);
			Player player = PlayerService.findPlayer(Constant.gameMethod.getLocalAddress());

			if(list!= null && player!= null && list.get(0).getPlayerPosition()==player.getIndexPosition()){
				log.info("list.size() "+list.size());
				for(int i=0; i<list.size();i++){
					if(list.get(i).getCardType()==Constant.CARD_TYPE_PROPERTY_WILDCARD
							&& list.get(i).getCardTypeKey()==8){
						PlayerCardBean p = PlayerCardService.findPlayerCardByKey(list.get(i).getCardKey());
						List<Integer> listPropPosition = PlayerCardService.findNotFullPropertyPosition(p.getPlayerPosition());
						if(listPropPosition!= null && listPropPosition.size()>0){
							List<Integer> listProp = processMessy(listPropPosition, (PlayerCardBean)p.clone());
							log.info("listProp.size() "+listProp.size());
							isPass = false;
							// The dialog opens even when removing the card's own slot leaves
							// listProp empty, because the size check uses the list before
							// filtering.
							Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_MESSY, listProp, list.get(i), null, true);
							break;
						}
					}else if(list.get(i).getCardType()==Constant.CARD_TYPE_ACTION
							&& list.get(i).getCardTypeKey()==6){
						PlayerCardBean p = PlayerCardService.findPlayerCardByKey(list.get(i).getCardKey());
						List<Integer> listPropPosition = PlayerCardService.findFullPropertyPositionWithoutHouse(p.getPlayerPosition());
						if(listPropPosition!= null && listPropPosition.size()>0){
							List<Integer> listProp = processMessy(listPropPosition, (PlayerCardBean)p.clone());
							log.info("listProp.size() "+listProp.size());
							isPass = false;
							Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_MESSY, listProp, list.get(i), null, true);
							break;
						}
					}else if(list.get(i).getCardType()==Constant.CARD_TYPE_ACTION
							&& list.get(i).getCardTypeKey()==9){
						PlayerCardBean p = PlayerCardService.findPlayerCardByKey(list.get(i).getCardKey());
						List<Integer> listPropPosition = PlayerCardService.findFullPropertyPositionWithoutHotel(p.getPlayerPosition());
						if(listPropPosition!= null && listPropPosition.size()>0){
							List<Integer> listProp = processMessy(listPropPosition, (PlayerCardBean)p.clone());
							log.info("listProp.size() "+listProp.size());
							isPass = false;
							Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_MESSY, listProp, list.get(i), null, true);
							break;
						}
					}
				}
			}

		}

		log.info("checkMessProperty isPass "+isPass);
		return isPass;
	}

	/**
	 * Drops the card's own slot from the candidates: [0, 2, 3] with the card in slot 2 gives [0,
	 * 3]. Each Integer is unboxed for the comparison.
	 */
	private List<Integer> processMessy(List<Integer> listPropPosition, PlayerCardBean b){
		List<Integer> listProp = new ArrayList<Integer>();
		for(Integer pp : listPropPosition){
			if(pp!=b.getPropertyPosition()){
				listProp.add(pp);
			}
		}
		return listProp;
	}

	/**
	 * Offers position 1's non-full slots for a multicolour wildcard. With properties but no
	 * non-full slot, no dialog or warning is shown; with no properties at all, a warning alert is
	 * shown.
	 */
	public void dialogMultiColorWildcard(PlayerCardBean pCard) {

		if(PlayerCardService.findPlayerCard(1, Constant.PLAYER_CARD_TYPE_PROPERTY).size()>0){
            List<Integer> listPropPosition = PlayerCardService.findNotFullPropertyPosition(1);
            if(listPropPosition!= null && listPropPosition.size()>0){
                Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_MULTI_WILDCARD, listPropPosition, (PlayerCardBean)pCard.clone(), null, false);
            }
		}else{
			Constant.monopolyTableScreen.setDialogTitle("Warning");
			Constant.monopolyTableScreen.setDialogMessage("This action is not allowed. No any property available");
			Constant.gameMethod.onCreateDialog(activity, Constant.DIALOG_ALERT, null);

		}

	}

	/**
	 * Builds a grid dialog that lists elements through PopupPropListAdapter, which receives the
	 * card, action type and hand flag. The dialog is stored in monopolyTableScreen before it is
	 * shown, so other code can reach and dismiss it, and the same stored dialog is returned.
	 */
	public Dialog setPopupDialogPropList(String titleText, boolean isCancelable, List<Integer> elements, PlayerCardBean pCard, int actionType, boolean isHand){
		LayoutInflater inflater = (LayoutInflater)  activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_dialog, (ViewGroup)activity.findViewById(R.id.layout_root));

		TextView title = (TextView)layout.findViewById(R.id.text1);
		title.setText(titleText);

		GridView gridview = (GridView) layout.findViewById(R.id.gridview);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Translucent_NoTitleBar);
		builder.setView(layout);

		Dialog popupdialog = builder.create();
		Constant.monopolyTableScreen.setPopupDialog(popupdialog);

        PopupPropListAdapter adapter = new PopupPropListAdapter(activity, elements, pCard, actionType, isHand);

		gridview.setAdapter(adapter);

		Constant.monopolyTableScreen.getPopupDialog().show();
		Constant.monopolyTableScreen.getPopupDialog().setCancelable(isCancelable);

		return Constant.monopolyTableScreen.getPopupDialog();
	}

	/**
	 * Handles a received single-card placement. The fields read are the player address, index
	 * number, card key, selected key, hand flag and say-no value. The stored card takes the
	 * received selected key, which setPlayerProperty uses to find its colour slot. The index
	 * number set here is replaced by setPlayerProperty with the card's order in its slot. Returns
	 * false for a missing address, unknown player or unknown card. A JSON error is only printed,
	 * and the fields read so far are used.
	 */
	public boolean processProperty(JSONArray jsonArray){

			synchronized (activity.getApplicationContext()) {
				boolean isValid = true;
				String updateAddress = null;
				int indexNo = 0;
				int cardKey = 0;
				int selectedKey = 0;
				boolean ishand = false;
				String sayNo = null;

				try {
					for (int i = 1; i < jsonArray.length(); i++) {
						JSONObject jobj = jsonArray.getJSONObject(i);
						if(jobj.has("sync_who")){
							updateAddress = Constant.gameMethod.handleUpdateAddress(jobj);
						}

						if(jobj.has("sync_idx")){
							indexNo = Constant.gameMethod.handleIndexNumber(jobj);
						}

						if(jobj.has("sync_key")){
							cardKey = Constant.gameMethod.handleCardKey(jobj);
						}

						if(jobj.has("sync_slct_key")){
							selectedKey = Constant.gameMethod.handleSelectedKey(jobj);
						}

						if(jobj.has("sync_is_hand")){
							HandRules handRules = new HandRules(activity);
							ishand = handRules.handleIsHand(jobj);
						}

						if(jobj.has("sync_no_val")){
							JustSayNoRules justSayNoRules = new JustSayNoRules(activity);
							sayNo = justSayNoRules.handleActionSayNoValue(jobj);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				if(updateAddress!= null){
					int position = -1;
					Player player = PlayerService.findPlayer(updateAddress);
					if(player!=null){
						position=player.getIndexPosition();
					}

					if(position>-1) {

						// cardKey stays 0 when sync_key was absent, and the result of this lookup
						// decides validity.
						PlayerCardBean pcb = PlayerCardService.findPlayerCardByKey(cardKey);

						if(pcb!=null){
							pcb.setCardSelectedKey(selectedKey);
							pcb.setNumber(indexNo);
							if(ishand){
								HandRules handRules = new HandRules(activity);
								handRules.moveHandCard(position, cardKey);
							}

							Constant.bgMusic = MediaPlayer.create(activity.getApplicationContext(), R.raw.slide_click);
							Constant.bgMusic.start();

							setPlayerProperty((PlayerCardBean)pcb.clone(), position);

							if(ishand){
								HandRules handRules = new HandRules(activity);
								handRules.refreshHandLayout(position);
							}

							// The say-no response is processed only after the card is placed, and
							// only when a value was received.
							if(sayNo != null){
								log.debug("<<=== processProperty SYNC_SAY_NO_VALUE ===>> ");
								JustSayNoRules justSayNoRules = new JustSayNoRules(activity);
								justSayNoRules.processSayNoResponse(null, sayNo, updateAddress, null, null);
							}

						}else{
							isValid =  false;
						}

					}else{
						isValid =  false;
					}

				}else{
					isValid =  false;
				}

				return isValid;
			}

	}

	/**
	 * Returns 0 when sync_prop_pos is missing or not an integer, so a bad value means slot 0.
	 */
	private int handlePropPosition(JSONObject jo) {
		int propPosition = 0;
		if (jo.has("sync_prop_pos")) {
			try {
				propPosition = jo.getInt("sync_prop_pos");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return propPosition;
	}

	/**
	 * Adds a zoomed image of pcb to ly and returns pcb unchanged. Wildcards with a card key below
	 * 105 are turned 180 degrees unless their selected key is the default key. When rotate is set
	 * for a wildcard, a rotation gesture flips its colour: the stored record takes pcb's selected
	 * key, then moves to entry 1 of the rent wildcard map (drawn upright) if that key is not the
	 * default, or to entry 2 (drawn at 180) if it is. The updated card is then sent through
	 * AsyncTaskRunner with playerAddress.
	 */
	private PlayerCardBean getImageSingleViewPropDeal(PlayerCardBean pcb, LinearLayout ly, boolean rotate, String playerAddress){
		synchronized (activity.getApplicationContext()) {
			int degree =0;
			CardBean cardBean = CardService.findCard(pcb.getCardKey());
			if(pcb.getCardKey()<105 && pcb.getCardType() == Constant.CARD_TYPE_PROPERTY_WILDCARD){
				log.info("SelectedKey " + pcb.getCardSelectedKey() + " DefaultKey " + cardBean.getCardTypeBean().getDefaultKey());
				if(pcb.getCardSelectedKey() == cardBean.getCardTypeBean().getDefaultKey()){
					degree = 0;
				}else{
					degree =180;
				}

			}
			log.info("degree "+degree);
			ImageView iv = new ImageView(activity.getApplicationContext());
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			int resource = Constant.getResourceId(activity.getApplicationContext(), CardFileNameService.findCardFileName(pcb.getCardKey(), Constant.IMAGE_TYPE_ZOOM));

			Bitmap myImg = Constant.decodeSampledBitmapFromResource(activity.getApplicationContext().getResources(), resource, 189, 273);
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);

			Bitmap rotated = Bitmap.createBitmap(myImg, 0, 0, myImg.getWidth(), myImg.getHeight(), matrix, true);
			iv.setImageBitmap(rotated);

			if(rotate && pcb.getCardType() == Constant.CARD_TYPE_PROPERTY_WILDCARD){
				iv.setOnTouchListener(new RotationListener(){

					boolean canRotate=true;
					@Override
					public void onRotateView(){
						synchronized (activity.getApplicationContext()) {
							// canRotate lets the gesture act only once per image view, so later
							// rotations are ignored.
							if(canRotate){
								Constant.bgMusic = MediaPlayer.create(activity.getApplicationContext(), R.raw.slide_click);
								canRotate = false;

								PlayerCardBean b = PlayerCardService.findPlayerCardByKey(pcb.getCardKey());

								if(pcb.getCardSelectedKey()!= b.getCardSelectedKey()){
									b.setCardSelectedKey(pcb.getCardSelectedKey());
								}

								CardBean cb = CardService.findCard(b.getCardKey());
								// list comes from the card type bean looked up when the popup was
								// built, while the default key is read from cb, which is looked up
								// again here. A null map leaves the selected key as copied and the
								// image upright.
								HashMap<Integer, Integer> list = cardBean.getCardTypeBean().getRentWildcardTypeBeanList();
								int newDegree = 0;
								if(list != null){
									if(cb.getCardTypeBean().getDefaultKey()!=b.getCardSelectedKey()){
										b.setCardSelectedKey(list.get(1));
										newDegree =0;
										Constant.bgMusic.start();

										log.info("degree "+newDegree+" list.get(1) "+String.valueOf(list.get(1)));
									}else{
										b.setCardSelectedKey(list.get(2));
										newDegree = 180;
										Constant.bgMusic.start();
										log.info("else degree "+newDegree+" list.get(1) "+String.valueOf(list.get(2)));
									}

								}

								Matrix matrix = new Matrix();
    							matrix.postRotate(newDegree);
    							Bitmap rotated = Bitmap.createBitmap(myImg, 0, 0, myImg.getWidth(), myImg.getHeight(), matrix, true);
								iv.setImageBitmap(rotated);
								Constant.recycleBitmap(iv);
								
								Constant.gameMethod.dismissPopupWindow();

								//update player card
								AsyncTaskRunner runner = new AsyncTaskRunner(activity);
								runner.execute(new String[]{String.valueOf(Constant.ASYNC_PROP_CARD),Constant.monopolyTableScreen.getGson().toJson(b), playerAddress, String.valueOf(false)});
								
								Constant.bgMusic.stop();

							}
						}
					}
    			});
			}

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER; //center of PopupWindow

    		ly.addView(iv, lp);
    		ly.invalidate();

    		return pcb;
		}
	}

	/**
	 * Chooses what tapping a property card does, based on whether its slot is full (isValid),
	 * whether position is 1, and whether it is this player's turn. For position 1 on its turn, a
	 * wildcard whose type key is not 8 opens a rotatable enlarged image, a type-key-8 wildcard or
	 * a type-key-6 or 9 action card opens a slot-choice dialog or a warning, and a full slot gives
	 * a warning. Any other case with a non-full slot shows a plain enlarged image placed by
	 * position; a full slot then does nothing.
	 */
	public void changePropertyPlayer1(PlayerCardBean pcb, int position) {

		boolean isValid = PlayerCardService.findPropertyIsFullSet(pcb.getPlayerPosition(), pcb.getPropertyPosition());
		if(position==1 && !isValid && Constant.monopolyTableScreen.isYourTurn() && pcb.getCardType() == Constant.CARD_TYPE_PROPERTY_WILDCARD && pcb.getCardTypeKey()!= 8){
			try{
				LinearLayout ly  = new LinearLayout(activity);
				getImageSingleViewPropDeal((PlayerCardBean)pcb.clone(), ly, true, Constant.gameMethod.getLocalAddress());
				LayoutInflater layoutInflater  = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				Constant.monopolyTableScreen.setPopupView(layoutInflater.inflate(R.layout.popup_image, ly));
				Constant.monopolyTableScreen.setPopupWindow(new PopupWindow(Constant.monopolyTableScreen.getPopupView(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				Constant.monopolyTableScreen.getPopupView().setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View view) {
	                	Constant.gameMethod.dismissPopupWindow();
	                }
	            });

				Constant.monopolyTableScreen.getPopupWindow().showAtLocation(ly, Gravity.CENTER, 0, 0);

				Constant.gameMethod.checkIdle(Constant.monopolyTableScreen.getPopupWindow(), null);
			} catch (Exception e){
				log.error("Exception ", e.getMessage());
			}
		}else if((position==1 && !isValid && Constant.monopolyTableScreen.isYourTurn() && ((pcb.getCardType() == Constant.CARD_TYPE_PROPERTY_WILDCARD && pcb.getCardTypeKey() == 8)
				|| (pcb.getCardType() == Constant.CARD_TYPE_ACTION && pcb.getCardTypeKey() == 6)
				|| (pcb.getCardType() == Constant.CARD_TYPE_ACTION && pcb.getCardTypeKey() == 9))) ){

			if(pcb.getCardType() == Constant.CARD_TYPE_ACTION && pcb.getCardTypeKey() == 6){
				List<Integer> listPropPosition = PlayerCardService.findFullPropertyPositionWithoutHouse(position);
				if(listPropPosition!= null && listPropPosition.size()>0){
					Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_HOUSE_OR_HOTEL, listPropPosition, (PlayerCardBean)pcb.clone(), null, true);
				}else{
					Constant.monopolyTableScreen.setDialogTitle("Warning");
					Constant.monopolyTableScreen.setDialogMessage("House action card can only be used if the is full set of property (Not for Railroad and Utility)!");
					Constant.gameMethod.onCreateDialog(activity, Constant.DIALOG_ALERT, null);
				}
			}else if(pcb.getCardType() == Constant.CARD_TYPE_ACTION && pcb.getCardTypeKey() == 9){
				List<Integer> listPropPosition = PlayerCardService.findFullPropertyPositionWithoutHotel(position);
				if(listPropPosition!= null && listPropPosition.size()>0){
					Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_HOUSE_OR_HOTEL, listPropPosition, (PlayerCardBean)pcb.clone(), null, true);
				}else{
					Constant.monopolyTableScreen.setDialogTitle("Warning");
					Constant.monopolyTableScreen.setDialogMessage("Hotel action card can only be used if the is full set of property with house!");
					Constant.gameMethod.onCreateDialog(activity, Constant.DIALOG_ALERT, null);
				}
			}else{
				// findNotFullPropertyPositionExcept is given the card's own slot.
				if(PlayerCardService.findPlayerCard(1, Constant.PLAYER_CARD_TYPE_PROPERTY).size()>0){
					// The targets are position 1's non-full slots other than the card's own; if
					// none are left, a warning is shown.
					List<Integer> listPropPosition = PlayerCardService.findNotFullPropertyPositionExcept(1, pcb.getPropertyPosition());
					if(listPropPosition!= null && listPropPosition.size()>0){
						Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_MULTI_WILDCARD, listPropPosition, (PlayerCardBean)pcb.clone(), null, true);
					}else{
						Constant.monopolyTableScreen.setDialogTitle("Warning");
						Constant.monopolyTableScreen.setDialogMessage("This action is not allowed. No non full set property available");
						Constant.gameMethod.onCreateDialog(activity, Constant.DIALOG_ALERT, null);
					}
				}else{
					Constant.monopolyTableScreen.setDialogTitle("Warning");
					Constant.monopolyTableScreen.setDialogMessage("This action is not allowed. No any property available");
					Constant.gameMethod.onCreateDialog(activity, Constant.DIALOG_ALERT, null);
				}
			}
		}else if((position==1 && isValid && Constant.monopolyTableScreen.isYourTurn()) ){

			Constant.monopolyTableScreen.setDialogTitle("Warning");
			Constant.monopolyTableScreen.setDialogMessage("This is full set property! You are not allowed to move it");
			Constant.gameMethod.onCreateDialog(activity, Constant.DIALOG_ALERT, null);

		}else if(!isValid){

			Constant.gameMethod.dismissPopupWindow();
			LinearLayout ly  = new LinearLayout(activity);
			Constant.gameMethod.getImageView((PlayerCardBean)pcb.clone(), ly, position);
			LayoutInflater layoutInflater  = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Constant.monopolyTableScreen.setPopupView(layoutInflater.inflate(R.layout.popup_image, ly));
			Constant.monopolyTableScreen.setPopupWindow(new PopupWindow(Constant.monopolyTableScreen.getPopupView(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			Constant.monopolyTableScreen.getPopupView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	Constant.gameMethod.dismissPopupWindow();
                }
			});
			
			// Positions 2 to 5 anchor the popup beside their frame, offset by the frame width and
			// half its height. Position 6 uses mLayout2, and any other position leaves the popup
			// created but not shown.
			switch (position) {
			case 1:
				Constant.monopolyTableScreen.getPopupWindow().showAtLocation(ly, Gravity.CENTER, 0, 0);
				break;

			case 2:
				Constant.monopolyTableScreen.getPopupWindow().showAtLocation(ly, Gravity.START | Gravity.BOTTOM, Constant.monopolyTableScreen.getP2Frame().getWidth(), Constant.monopolyTableScreen.getP2Frame().getHeight()/2);
				break;
				
			case 3:
				Constant.monopolyTableScreen.getPopupWindow().showAtLocation(ly, Gravity.START | Gravity.TOP, Constant.monopolyTableScreen.getP3Frame().getWidth(), Constant.monopolyTableScreen.getP3Frame().getHeight()/2);
				
				break;

			case 4:
				Constant.monopolyTableScreen.getPopupWindow().showAtLocation(ly, Gravity.END | Gravity.TOP , Constant.monopolyTableScreen.getP4Frame().getWidth(), Constant.monopolyTableScreen.getP4Frame().getHeight()/2);
				
				break;
				
			case 5:
				Constant.monopolyTableScreen.getPopupWindow().showAtLocation(ly, Gravity.END | Gravity.BOTTOM, Constant.monopolyTableScreen.getP5Frame().getWidth(), Constant.monopolyTableScreen.getP5Frame().getHeight()/2);
				
				break;

			case 6:

				Constant.monopolyTableScreen.getPopupWindow().showAtLocation(ly, Gravity.TOP, Constant.monopolyTableScreen.getmLayout2().getWidth(), Constant.monopolyTableScreen.getmLayout2().getHeight()/2);

				break;
			}
		
		}

	}
	
	/**
	 * Handles a received move of a card into an existing slot. The fields read are the address,
	 * card key, slot, hand flag and say-no value. The card is then placed through
	 * setPlayerPropertyMultiColor, whose result does not affect the return value. The say-no
	 * response runs when the array has exactly 7 elements, whether or not a say-no value was read.
	 * Returns false for an unknown player or a JSON error.
	 */
	public boolean processPropertyMultiColor(JSONArray jsonArray){
		synchronized (activity.getApplicationContext()) {
		boolean isValid = true;
		String updateAddress = null;
		int cardKey = 0;
		int propPosition = 0;
		boolean ishand =false;
		String sayNo = null;

		try {
			PropertyRules propertyRules = new PropertyRules(activity);
			for (int i = 1; i < jsonArray.length(); i++) {
				JSONObject jobj = jsonArray.getJSONObject(i);

				if(jobj.has("sync_who")){
					updateAddress = Constant.gameMethod.handleUpdateAddress(jobj);
				}

				if(jobj.has("sync_key")){
					cardKey = Constant.gameMethod.handleCardKey(jobj);
				}

				if(jobj.has("sync_prop_pos")){
					propPosition = propertyRules.handlePropPosition(jobj);
				}

				if(jobj.has("sync_is_hand")){
					HandRules handRules = new HandRules(activity);
					ishand = handRules.handleIsHand(jobj);
				}

				if(jobj.has("sync_no_val")){
					JustSayNoRules justSayNoRules = new JustSayNoRules(activity);
					sayNo = justSayNoRules.handleActionSayNoValue(jobj);
				}
			}

			int position=-1;
			Player player = PlayerService.findPlayer(updateAddress);
			if(player!=null){
				position=player.getIndexPosition();
			}

			if(position>-1) {

				// The click sound plays before the card lookup, so it sounds even if the key is
				// unknown.
				Constant.bgMusic = MediaPlayer.create(activity.getApplicationContext(), R.raw.slide_click);
				Constant.bgMusic.start();

				PlayerCardBean pcb = PlayerCardService.findPlayerCardByKey(cardKey);
				if(pcb!=null){

					propertyRules.setPlayerPropertyMultiColor(position, (PlayerCardBean)pcb.clone(), propPosition, ishand);
				}

				if(jsonArray.length() == 7){

					log.debug("<<=== processPropertyMultiColor SYNC_SAY_NO_VALUE ===>> ");
					JustSayNoRules justSayNoRules = new JustSayNoRules(activity);
					justSayNoRules.processSayNoResponse(null, sayNo, updateAddress, null, null);

				}

			} else {
				isValid = false;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			isValid = false;
		}

		return isValid;
	}
	}
    /**
     * Builds a medium image for a popup, using the same upright-or-180-degree rule as the slot
     * images for wildcards below card key 105. The image view passed to setImageBitmap is the one
     * returned.
     */
    public ImageView addPopUpImageProperty(PlayerCardBean pcb){
        int degree = 0;
        if(pcb.getCardKey()<105 && pcb.getCardType() == Constant.CARD_TYPE_PROPERTY_WILDCARD){
            CardBean cb = CardService.findCard(pcb.getCardKey());
            if(cb!=null){
                if(pcb.getCardSelectedKey() == cb.getCardTypeBean().getDefaultKey()){
                    degree =0;
                }else{
                    degree =180;
                }
                cb.clear();
            }
        }

        ImageView iv = new ImageView(activity.getApplicationContext());
        Constant.gameMethod.setImageBitmap(iv, pcb.getCardKey(), degree, Constant.IMAGE_TYPE_MEDIUM);
        return iv;
    }

    public void addPopUpProp(PlayerCardBean pcb, LinearLayout ly){
        log.info("addPopUpProp");

        ImageView iv = addPopUpImageProperty(pcb);
        Constant.gameLayout.layoutPopUpProperties(ly, iv);

        log.info("addPopUpProp End");
    }


	/**
	 * Acts on a stored sly deal, reading and removing the three ACTION_SLY_DEAL options before
	 * anything else. The toast title names the OWN_PLAYER player as the one who stole. It says
	 * "your property" when SELECTED_PLAYER is the local address, and otherwise names that player;
	 * an unknown OWN_PLAYER shows as ?. The card is shown in the toast and taken out of the
	 * SELECTED_PLAYER player's area through refreshMovedPropByKey.
	 */
	void removeOtherPropertyForSlyDeal() {
		log.info("removeOtherPropertyForSlyDeal");
		if (Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_OWN_PLAYER) != null) {
			log.info("ACTION_SLY_DEAL_OWN_PLAYER");
			String fromWhoAddress = (String) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_OWN_PLAYER);
			String toWhoAddress = (String) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER);
			int cardKey = (Integer) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_PROP_CARD_KEY);
			Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_SLY_DEAL_OWN_PLAYER);
			Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER);
			Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_SLY_DEAL_PROP_CARD_KEY);
			String name = "?";

			Player playerTo = PlayerService.findPlayer(toWhoAddress);
			Player playerFrom = PlayerService.findPlayer(fromWhoAddress);
			if (playerFrom != null) {name = playerFrom.get_name();}
			StringBuilder sb = new StringBuilder();
			sb.append(name).append(" has stolen ");
			if (toWhoAddress.equals(Constant.gameMethod.getLocalAddress())) {
				sb.append("your property");
			} else {
				if (playerTo != null) {name = playerTo.get_name();}
				sb.append(name).append("'s property");
			}

			String title = sb.toString();
			sb.delete(0, sb.length());
			List<PlayerCardBean> beanList1 = null;
			PlayerCardBean existPcb = PlayerCardService.findPlayerCardByKey(cardKey);
			if (existPcb != null) {
				beanList1 = new ArrayList<>();
				beanList1.add((PlayerCardBean)existPcb.clone());
			}
			Constant.gameMethod.customToast(beanList1, null, null, title, true);

			// Nothing is moved unless both the selected player and the card record exist.
			if (playerTo != null && existPcb != null) {
				int positionFromAddress = playerTo.getIndexPosition();
				refreshMovedPropByKey(positionFromAddress, (PlayerCardBean)existPcb.clone());
			}
		}
	}

	/**
	 * Acts on a stored deal breaker. The title rules match the sly deal, but the whole slot
	 * ACTION_DEAL_BREAKER_SELECTED_PROP of the selected player is shown in the toast and removed
	 * through refreshMovedPropByPropPosition. The three options are removed only after the move,
	 * so they stay set while it runs.
	 */
	void removeOtherPropertyForDealBreaker(){
		log.info("removeOtherPropertyForDealBreaker");
		if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_OWN_PLAYER)!= null){
			log.info("ACTION_DEAL_BREAKER_OWN_PLAYER");
			String fromWhoAddress = (String) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_OWN_PLAYER);
			String toWhoAddress = (String) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER);
			int propPosition = (Integer) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PROP);

			String name = "?";
			Player playerTo = PlayerService.findPlayer(toWhoAddress);
			Player playerFrom = PlayerService.findPlayer(fromWhoAddress);
			if (playerFrom != null) {name = playerFrom.get_name();}
			StringBuilder sb = new StringBuilder();
			sb.append(name).append(" has stolen ");
			if (toWhoAddress.equals(Constant.gameMethod.getLocalAddress())) {
				sb.append("your full property");
			} else {
				if (playerTo != null) {name = playerTo.get_name();}
				sb.append(name).append("'s full property");
			}

			String title = sb.toString();
			sb.delete(0, sb.length());

			Constant.bgMusic = MediaPlayer.create(activity.getApplicationContext(), R.raw.slide_click);
			Constant.bgMusic.start();

			if (playerTo != null) {
				// The slot's cards are read for the toast before refreshMovedPropByPropPosition
				// removes them.
				List<PlayerCardBean> existPcb = PlayerCardService.findPropertyByPropertyPosition(playerTo.getIndexPosition(), propPosition);
				Constant.gameMethod.customToast(existPcb, null, null, title, true);
				int positionFromAddress = playerTo.getIndexPosition();
				refreshMovedPropByPropPosition(positionFromAddress, propPosition);
			}

			Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_DEAL_BREAKER_OWN_PLAYER);
			Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER);
			Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_DEAL_BREAKER_SELECTED_PROP);

		}
	}
}
