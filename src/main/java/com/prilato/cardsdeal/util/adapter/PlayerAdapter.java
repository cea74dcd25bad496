/*
 * Lists candidate players as radio rows in a popup and turns a tap into the next step of a rent,
 * payment or property-taking action, picked by actionType 1 to 5. Before any tap, the constructor
 * stores a default choice in the table screen's shared choose options. That default is the first
 * entry of the array Constant.ShuffleArray returns for the player keys and, where needed, for
 * property positions. getView labels each row from PlayerService, and a tap on the row or its
 * radio button calls startProcess. startProcess overwrites the defaults with the tapped player and
 * opens the following dialog or starts the rent.
 */
package com.prilato.cardsdeal.util.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.bean.PlayerCardBean;
import com.prilato.cardsdeal.util.service.PlayerService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Player Adapter
 *
 */
public class PlayerAdapter extends BaseAdapter  {
    private static Logger log = LoggerFactory.getLogger(PlayerAdapter.class);
    /**
     * Player keys, each passed to PlayerService.findActivePlayerByPointView; a row's position
     * indexes this list.
     */
    private List<Integer> elements;
    private AppCompatActivity activity;
    /**
     * The played card; it is cloned whenever handed on, so receivers get clones instead of this
     * instance.
     */
    private PlayerCardBean pCard;
    /**
     * Property positions for rent; only action type 1 reads them.
     */
    private List<Integer> propPositions;
    /**
     * 1 rent (ACTION_RENT_MULTI_* keys), 2 who pays (ACTION_WHO_PAY), 3 sly deal, 4 forced deal, 5
     * deal breaker, named after the option keys each type writes.
     */
    private int actionType;
    /**
     * Maps a player key to that player's property positions. Only types 3 to 5 fill it, from the
     * map the caller stored in the choose options, and startProcess reads it again.
     */
    private SparseArray<List<Integer>> playerPropPositionMap;
    /**
     * elements must hold at least one key, since index 0 of its array is read for every type; type
     * 1 also reads propPositions at index 0 and needs a non-null pCard.
     */
    public PlayerAdapter(AppCompatActivity activity, List<Integer> elements, PlayerCardBean pCard, List<Integer> propPositions, int actionType){
        this.elements = elements;
        this.activity = activity;
        this.pCard = pCard;
        this.propPositions = propPositions;
        this.actionType = actionType;
        int[] array = Constant.convertIntegers(elements);
        array = Constant.ShuffleArray(array);
        switch (actionType){
            // Type 1 keeps three defaults: a player key, a property position and a clone of the
            // card. startProcess removes all three when a player is tapped.
            case 1:
                Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_RENT_MULTI_PLAYER, array[0]);
                int[] arrayProp = Constant.convertIntegers(propPositions);
                arrayProp = Constant.ShuffleArray(arrayProp);
                Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_RENT_MULTI_PROP,arrayProp[0]);
                Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_RENT_MULTI_CARD,pCard.clone());
                break;
            case 2:
                // Type 2 stores the default player's address rather than its key; if no active
                // player matches, ACTION_WHO_PAY is not written.
                Player player = PlayerService.findActivePlayerByPointView(array[0]);
                if(player != null) {
                    String playerAddress = player.get_address();
                    Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_WHO_PAY, playerAddress);
                }
                break;
            case 3:
                Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER, array[0]);
                // Types 3 to 5 expect their property map in the choose options before
                // construction, because the lookup below goes through playerPropPositionMap.
                if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_MAP) != null){
                    playerPropPositionMap = (SparseArray) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_MAP);
                }
                // Reads back the player key stored just above, for example 5, and takes that
                // player's positions from the map. A player with no positions gets no property
                // default written.
                int index = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER);
                List<Integer> propPositionSelected = playerPropPositionMap.get(index);
                if(propPositionSelected != null && propPositionSelected.size() > 0){
                    array = Constant.convertIntegers(propPositionSelected);
                    array = Constant.ShuffleArray(array);
                    Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_SLY_DEAL_SELECTED_PROP, array[0]);

                }


                break;
            // Same steps as type 3, using the forced-deal keys for the other player and that
            // player's property.
            case 4:
                Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER, array[0]);
                if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_MAP) != null){
                    playerPropPositionMap = (SparseArray) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_MAP);
                }
                index = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER);
                List<Integer> propPositionOther = playerPropPositionMap.get(index);
                if(propPositionOther != null && propPositionOther.size() > 0){
                    array = Constant.convertIntegers(propPositionOther);
                    array = Constant.ShuffleArray(array);
                    Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PROP, array[0]);
                }
                break;
            // Same steps again, using the deal-breaker keys.
            case 5:
                Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER, array[0]);
                if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_MAP) != null){
                    playerPropPositionMap = (SparseArray) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_MAP);
                }
                index = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER);
                List<Integer> fullPropPosition = playerPropPositionMap.get(index);
                if(fullPropPosition != null && fullPropPosition.size() > 0){
                    array = Constant.convertIntegers(fullPropPosition);
                    array = Constant.ShuffleArray(array);
                    Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_DEAL_BREAKER_SELECTED_PROP, array[0]);
                }
                break;
        }
        // Runs after the defaults are stored, with the table screen's current popup dialog.
        Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getPopupDialog());

    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Object getItem(int position) {
        return elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not the player key.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.popup_radio_content, null);
            holder = new ViewHolder();
            holder.radio = (RadioButton) convertView.findViewById(R.id.radioSelect);
            holder.playerName = (TextView) convertView.findViewById(R.id.categoryText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        log.info("Position " + position + " player size " + elements.size() + " elements.get(position) " + String.valueOf(elements.get(position)));
        // Looks up the row's player key among active players; for example, elements [3, 5, 7] at
        // position 1 gives key 5.
        Player oPlayer = PlayerService.findActivePlayerByPointView(elements.get(position));
        // When no active player matches, the view is returned without setting text or listeners,
        // so a recycled row keeps what it showed before.
        if(oPlayer != null) {
            log.info("address " + oPlayer.get_address());
            log.info("name " + oPlayer.get_name());
            StringBuilder builder = new StringBuilder();
            // The label reads "Player : " followed by the player's name.
            builder.append("Player ")
                    .append(": ")
                    .append(oPlayer.get_name());
            String player = builder.toString();
            builder.delete(0, builder.length());
            log.info("Position " + position + " player size " + elements.size() + " player " + player);
            holder.playerName.setText(player);
            // Both the radio and the whole row call startProcess with the same position. Listeners
            // are set again on every bind, so a recycled row acts on its current position.
            holder.radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startProcess(position);
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startProcess(position);
                }
            });

            // Sets 10 px of bottom padding and zero elsewhere, replacing any padding from the
            // layout.
            convertView.setPadding(0, 0, 0, 10);
        }
        return convertView;
    }

    /**
     * Handles a tap on row i. It plays a click sound with a new MediaPlayer, closes the player
     * popup, then completes the step for actionType with elements.get(i) as the chosen player.
     * Each type needs the tapped key to resolve to an active player or to have an entry in
     * playerPropPositionMap; otherwise the tap only closes the popup.
     */
    private void startProcess(int i){
        MediaPlayer bgMusic = MediaPlayer.create(activity.getApplicationContext(), R.raw.tiny_button_click);
        bgMusic.start();
        Constant.gameMethod.dismissPopUpDialog();
        switch(actionType){
            // Removes the three constructor defaults. If the tapped player is found, stores their
            // address under ACTION_WHO_PAY and starts the rent on propPositions with a card clone.
            case 1:
                Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_RENT_MULTI_PLAYER);
                Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_RENT_MULTI_PROP);
                Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_RENT_MULTI_CARD);
                Player oPlayer = PlayerService.findActivePlayerByPointView(elements.get(i));
                if(oPlayer != null) {
                    String playerAddress = oPlayer.get_address();
                    Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_WHO_PAY, playerAddress);
                    Constant.gameMethod.processRent(propPositions, (PlayerCardBean) pCard.clone());
                }
                break;
            // Replaces any stored payer, including the constructor default, with the tapped
            // player's address, then opens the deal confirmation dialog.
            case 2:
                if(Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_WHO_PAY) != null){
                    Constant.monopolyTableScreen.removeChooseOption(Constant.ACTION_WHO_PAY);
                }
                oPlayer = PlayerService.findActivePlayerByPointView(elements.get(i));
                if(oPlayer != null) {
                    String playerAddress = oPlayer.get_address();
                    Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_WHO_PAY, playerAddress);
                    Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_DEAL_CONFIRMATION, null, (PlayerCardBean) pCard.clone(), null, false);
                }
                break;
            case 3:
                // Only players present in the map proceed. The tapped key overwrites the
                // constructor default and is read back to fetch that player's positions for the
                // sly deal property dialog, which also receives a card clone.
                if(playerPropPositionMap.get(elements.get(i)) != null){
                    Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER, elements.get(i));
                    int index = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_SLY_DEAL_SELECTED_PLAYER);
                    List<Integer> propPositionSelected = playerPropPositionMap.get(index);
                    if(propPositionSelected  != null && propPositionSelected.size() > 0){
                        Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_PROP_SLY_DEAL, propPositionSelected, (PlayerCardBean)pCard.clone(), null, false);
                    }
                }
                break;
            // Forced deal opens the other player's property dialog without passing a card.
            case 4:
                if(playerPropPositionMap.get(elements.get(i)) != null) {
                    Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER, elements.get(i));
                    int index = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER);
                    List<Integer> propPositionSelected = playerPropPositionMap.get(index);
                    if (propPositionSelected != null && propPositionSelected.size() > 0) {
                        Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_OTHER_PROP_FORCED_DEAL, propPositionSelected, null, null, false);
                    }
                }
                break;
            // Deal breaker follows type 3, with its own keys and dialog, and passes a card clone.
            case 5:
                if(playerPropPositionMap.get(elements.get(i)) != null) {
                    Constant.monopolyTableScreen.addChooseOption(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER, elements.get(i));
                    int index = (int) Constant.monopolyTableScreen.getChooseOption().get(Constant.ACTION_DEAL_BREAKER_SELECTED_PLAYER);
                    List<Integer> propPositionSelected = playerPropPositionMap.get(index);
                    if (propPositionSelected != null && propPositionSelected.size() > 0) {
                        Constant.gameMethod.onCreateDialog(Constant.POP_DIALOG_PROP_DEAL_BREAKER, propPositionSelected, (PlayerCardBean) pCard.clone(), null, false);
                    }
                }
                break;
        }

    }

    /**
     * Holds the two child views found once per inflated row.
     */
    private class ViewHolder  {
        TextView playerName;
        RadioButton radio;
    }
}
