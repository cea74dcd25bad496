/*
 * Alice lays a full brown set from cards 68 and 69. A hotel (51) is refused while the set has no
 * house. She then plays a house (42) and, on her next turn, the hotel; each goes to Bob as a "101"
 * message carrying the set's property position. The rent charge for the set is then checked
 * against 2 + 3 + 4.
 */
package com.prilato.cardsdeal;

import static org.junit.Assert.assertEquals;

import com.prilato.cardsdeal.util.service.PlayerCardService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 35: a house, then a hotel, go on Alice's full brown set and raise its rent. */
@RunWith(RobolectricTestRunner.class)
public class HouseHotelTest {

    @Test
    public void houseThenHotelGoOnAFullSet() throws Exception {
        BluetoothGame game = BluetoothGame.joined(new int[] {68, 69, 51, 42, 1, 2, 3, 4, 5}, new int[] {9, 10, 11, 12, 13});
        game.aliceTurn();
        BluetoothGame.lay(68);
        BluetoothGame.lay(69);
        // The property position of card 68 names the brown set in the messages and in the rent
        // lookup.
        int brown = PlayerCardService.findPlayerCard(68, 1, 5).getPropertyPosition();
        BluetoothGame.swipeUp(51); // no house yet: the hotel is refused
        assertEquals("Warning Hotel action card can only be used if the is full set of property with house! OK",
                BluetoothGame.dialogText());
        BluetoothGame.press(R.id.positiveButton);
        BluetoothGame.swipeUp(42);
        // The house travels as a "101" message with its key and the set's position.
        AppHost.runUntil(() -> game.bob.last("101") != null, 30000);
        JSONObject house = game.bob.last("101");
        assertEquals(42, house.getInt("sync_key"));
        assertEquals(brown, house.getInt("sync_prop_pos"));
        AppHost.runUntil(() -> game.bob.last("100") != null, 30000); // three actions: the turn ends
        game.aliceTurn();
        BluetoothGame.swipeUp(51);
        // last("101") still returns the house message until the hotel's arrives, so the wait
        // checks for key 51 itself.
        AppHost.runUntil(() -> game.bob.last("101").optInt("sync_key") == 51, 30000);
        assertEquals(brown, game.bob.last("101").getInt("sync_prop_pos"));
        assertEquals(2 + 3 + 4, PlayerCardService.findPropertyRentCharge(1, brown));
    }
}
