/*
 * Checks the rent charge Alice sends when she plays rent card 63 after laying one dark blue
 * property. rentReady deals her 94, 63 and a chosen third card, starts her turn and lays 94; each
 * test then swipes 63 up and reads the 103 message sent to Bob. With card 1 as the third card the
 * rent goes out plainly; with 31 the app first asks whether to double it.
 */
package com.prilato.cardsdeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prilato.cardsdeal.util.service.PlayerCardService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 28: a two-colour rent card charges every other player the rent of Alice's set. */
@RunWith(RobolectricTestRunner.class)
public class RentTest {
    /** Alice, holding the green/dark blue rent card (63) and this card, lays a dark blue property (94). */
    private static BluetoothGame rentReady(int card) throws Exception {
        // The chosen card is dealt third in Alice's hand, beside the rent card 63 and the property
        // 94.
        BluetoothGame game = BluetoothGame.joined(new int[] {94, 63, card, 2, 3, 4, 5}, new int[] {9, 10, 11, 12, 13});
        game.aliceTurn();
        // Laying 94 before playing rent gives Alice a one-card dark blue set to charge for.
        BluetoothGame.lay(94);
        return game;
    }

    @Test
    public void rentChargesEveryPlayerTheRentOfTheSet() throws Exception {
        BluetoothGame game = rentReady(1);
        BluetoothGame.swipeUp(63);
        AppHost.runUntil(() -> game.bob.last("103") != null, 30000);
        JSONObject rent = game.bob.last("103");
        // The played card is listed first in sync_deck2.
        assertEquals(63, new JSONArray(rent.getString("sync_deck2")).getJSONArray(0).getInt(0));
        assertEquals(3, rent.getInt("sync_amt")); // one dark blue card: 3M (rentPropertySet 10,1,3)
        // Event 11 is the rent event, and ALL charges every other player rather than one named
        // payer.
        assertEquals(11, rent.getInt("sync_act_event"));
        assertEquals("ALL", rent.getString("sync_who_pay"));
        assertEquals(AppHost.LOCAL_ADDRESS, rent.getString("sync_pay_to"));
        // After the play, card 63 is no longer found where the lookup with (1, 3) searches.
        assertNull(PlayerCardService.findPlayerCard(63, 1, 3));
    }

    @Test
    public void doubleTheRentDoublesTheAmount() throws Exception {
        BluetoothGame game = rentReady(31);
        BluetoothGame.swipeUp(63);
        // Holding card 31 makes swiping 63 up open a prompt instead of sending the charge at once.
        String prompt = BluetoothGame.dialogText();
        assertTrue(prompt, prompt.contains("Do you want to double the rent?"));
        BluetoothGame.press(R.id.positiveButton);
        AppHost.runUntil(() -> game.bob.last("103") != null, 30000);
        JSONObject rent = game.bob.last("103");
        JSONArray played = new JSONArray(rent.getString("sync_deck2"));
        // Accepting sends both cards, with the doubling card 31 second after 63.
        assertEquals(2, played.length());
        assertEquals(31, played.getJSONArray(1).getInt(0));
        // The amount in the message stays 3M even when doubled; the toast reports the doubling
        // from 3M to 6M.
        assertEquals(3, rent.getInt("sync_amt"));
        assertTrue(BluetoothGame.toasts().contains("You double the rent from 3M to 6M"));
    }
}
