package com.prilato.cardsdeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.prilato.cardsdeal.util.service.PlayerCardService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 31: Alice steals a card of Bob's that is not part of a full set. */
@RunWith(RobolectricTestRunner.class)
public class SlyDealTest {
    private static final String BOB = BluetoothGame.BOB;

    @Test
    public void slyDealTakesBobsPropertyWhenHeLetsIt() throws Exception {
        BluetoothGame game = BluetoothGame.joined(new int[] {36, 1, 2, 3, 4, 5, 6}, new int[] {68, 69, 70, 12, 13});
        game.bobLays(68, 1); // a full brown set and one light blue card
        game.bobLays(69, 1);
        game.bobLays(70, 2);
        game.aliceTurn();
        BluetoothGame.swipeUp(36);
        AppHost.runUntil(() -> BluetoothGame.dialog() != null && BluetoothGame.dialogText().contains("Choose BOB's Property"), 30000);
        // the full brown set is not offered
        GridView sets = BluetoothGame.dialog().findViewById(R.id.gridview);
        assertEquals(1, sets.getAdapter().getCount());
        BluetoothGame.pick(0);
        BluetoothGame.press(R.id.positiveButton);
        AppHost.runUntil(() -> game.bob.last("108") != null, 30000);
        JSONObject steal = game.bob.last("108");
        assertEquals(BOB, steal.getString("sync_who_pay"));
        assertEquals(70, steal.getInt("sync_key"));
        game.bobSyncs("[{\"109\":\"109\"},{\"sync_who\":\"" + BOB + "\"},{\"sync_no_val\":\"NO\"}]");
        AppHost.runUntil(() -> game.bob.last("102") != null, 30000); // Alice places the card with her
        assertEquals(70, game.bob.last("102").getInt("sync_key"));
        assertNotNull(PlayerCardService.findPlayerCard(70, 1, 5));
        assertNull(PlayerCardService.findPlayerCard(70, 2, 5));
    }

    /** Bob leaves while Alice chooses his card; the confirmation still opens and says so. */
    @Test
    public void bobLeavingBeforeTheConfirmationIsToldOnYes() throws Exception {
        BluetoothGame game = BluetoothGame.joined(new int[] {36, 1, 2, 3, 4, 5, 6}, new int[] {70, 71, 10, 11, 12});
        game.bobLays(70, 2); // two light blue cards: Alice picks the set, then the card
        game.bobLays(71, 2);
        game.aliceTurn();
        BluetoothGame.swipeUp(36);
        AppHost.runUntil(() -> BluetoothGame.dialog() != null && BluetoothGame.dialogText().contains("Choose BOB's Property"), 30000);
        BluetoothGame.pick(0);
        AppHost.runUntil(() -> BluetoothGame.dialogText().contains("Choose BOB's Property Card"), 30000);
        BluetoothGame.leaves(BOB);
        BluetoothGame.pick(0);
        BluetoothGame.press(R.id.positiveButton);
        assertTrue(BluetoothGame.toasts().contains("Your selected player has leave the game. Please choose again!"));
    }
}
