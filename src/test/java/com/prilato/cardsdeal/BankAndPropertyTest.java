/*
 * Robolectric tests that start a two-player Bluetooth game through BluetoothGame, play the local
 * player's turn with the card keys of the first array, and then check three things: the sync
 * message the peer receives, the cards stored by PlayerCardService, and the views on the table.
 * Each test polls on real time with AppHost.runUntil, because the app's timers run outside the
 * main looper.
 */
package com.prilato.cardsdeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.ViewGroup;

import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.service.PlayerCardService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs 23 to 25: a card in the bank, properties laid in sets, and looking at them. */
@RunWith(RobolectricTestRunner.class)
public class BankAndPropertyTest {

    @Test
    public void moneySwipedLeftGoesToTheBankAndATapShowsIt() throws Exception {
        BluetoothGame game = BluetoothGame.joined(new int[] {20, 68, 69, 70, 71}, new int[0]);
        game.aliceTurn();
        BluetoothGame.swipeLeft(20);
        // Waits up to 10 seconds of real time for the peer to get a "104" message.
        AppHost.runUntil(() -> game.bob.last("104") != null, 10000);
        JSONObject banked = game.bob.last("104");
        // The message carries card key 20 at index 0.
        assertEquals(Arrays.asList(20, 0), Arrays.asList(banked.get("sync_key"), banked.get("sync_idx")));
        // Player 1's stored cards of type 4 now hold only key 20.
        assertEquals(Arrays.asList(20), PlayerCardService.findKeyOfPlayerCard(1, 4));
        List<String> shown = AppHost.texts(game.activity);
        // The list itself is the failure message, so a failing run prints every text on screen.
        assertTrue(shown.toString(), shown.contains("10M") && shown.contains("Action: 2"));
        ViewGroup bank = game.activity.findViewById(R.id.position1_money_frame);
        assertEquals(Arrays.asList("m_money_10m"), BluetoothGame.faces(bank));

        // GameLayout.updatePlayer1MoneyCard attaches the listener that makes this tap open the
        // money dialog.
        bank.getChildAt(0).performClick();
        assertTrue(BluetoothGame.dialogText().startsWith("Your Money: 10M"));
    }

    @Test
    public void propertiesSwipedUpAreLaidBySetAndATapShowsThem() throws Exception {
        BluetoothGame game = BluetoothGame.joined(new int[] {68, 70, 69, 1, 2}, new int[0]);
        game.aliceTurn();
        // Tapping a hand card opens the popup with its large face.
        BluetoothGame.tap(68);
        assertTrue(Constant.monopolyTableScreen.getPopupWindow().isShowing());
        assertEquals(Arrays.asList("prop_brown"), BluetoothGame.faces(Constant.monopolyTableScreen.getPopupView()));

        BluetoothGame.lay(68);
        BluetoothGame.lay(70);
        // Keys 68 and 70 share the brown set and 69 starts a light blue one; the asserts below
        // check this.
        BluetoothGame.lay(69);
        ViewGroup sets = game.activity.findViewById(R.id.position1_prop_frame);
        // layoutProperties makes each set one child of this frame, so two sets give two children.
        assertEquals(2, sets.getChildCount());
        assertEquals(Arrays.asList("m_prop_brown", "m_prop_brown"), BluetoothGame.faces(sets.getChildAt(0)));
        assertEquals(Arrays.asList("m_prop_light_blue"), BluetoothGame.faces(sets.getChildAt(1)));
        // Each laid card sends a "102" message, so the wait is for the one about key 69, the last
        // card laid.
        AppHost.runUntil(() -> game.bob.last("102").optInt("sync_key") == 69, 10000);
        JSONObject laid = game.bob.last("102");
        assertEquals(Arrays.asList(1, true), Arrays.asList(laid.get("sync_slct_key"), laid.get("sync_is_hand")));

        List<MediaPlayer> sounds = new ArrayList<>();
        // Records only the players created from here on, so the count below sees just the tap's
        // sound.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        ((ViewGroup) sets.getChildAt(0)).getChildAt(1).performClick();
        assertTrue(Constant.monopolyTableScreen.getPopupWindow().isShowing());
        assertEquals(Arrays.asList("prop_brown", "prop_brown"), BluetoothGame.faces(Constant.monopolyTableScreen.getPopupView()));
        assertEquals(1, sounds.size()); // the click sound, let go of once it has played
        // Finishing playback makes the app release the player, which leaves it in the END state.
        shadowOf(sounds.get(0)).invokeCompletionListener();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sounds.get(0)).getState());
    }
}
