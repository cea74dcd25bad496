/*
 * Checks the two-colour wildcard and the multicolour wildcard. In the first test, Alice lays a
 * light blue card, opens the wildcard in its large popup and turns it there. A 30-degree turn
 * changes nothing, but a 40-degree turn switches it to light blue and closes the popup, and it
 * then joins the light blue set when laid. In the second test, a forced deal takes Alice's only
 * other card out of the set that holds her multicolour wildcard, and the game asks her where to
 * put the wildcard. Both tests wait for the messages Alice sends Bob and feed in his replies.
 */
package com.prilato.cardsdeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.service.PlayerCardService;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 25 and 26: a two-colour wildcard turned in the large view, then laid by the colour it shows. */
@RunWith(RobolectricTestRunner.class)
public class WildcardTest {
    /**
     * These colour values are what getCardSelectedKey returns, the same numbering that set() in
     * RulesTest uses.
     */
    private static final int BROWN = 1;
    private static final int LIGHT_BLUE = 2;
    private static final int WILD_BROWN_LIGHT_BLUE = 96;
    private static final int MULTICOLOUR = 105;

    @Test
    public void aWildcardTurnedPast35DegreesChangesColourAndJoinsThatSet() throws Exception {
        BluetoothGame game = BluetoothGame.joined(new int[] {WILD_BROWN_LIGHT_BLUE, 70, 1, 2, 3}, new int[0]);
        game.aliceTurn();
        // Card 70 is laid first, so a light blue set exists for the wildcard to join.
        BluetoothGame.lay(70);
        // In the hand, the wildcard starts turned to brown.
        assertEquals(BROWN, PlayerCardService.findPlayerCard(WILD_BROWN_LIGHT_BLUE, 1, 3).getCardSelectedKey());

        BluetoothGame.tap(WILD_BROWN_LIGHT_BLUE);
        View large = ((ViewGroup) Constant.monopolyTableScreen.getPopupView()).getChildAt(0);
        // 30 degrees is below the 35 in the test name, so the popup stays open and the colour is
        // unchanged.
        BluetoothGame.rotate(large, 30);
        assertTrue(Constant.monopolyTableScreen.getPopupWindow().isShowing());
        assertEquals(BROWN, PlayerCardService.findPlayerCard(WILD_BROWN_LIGHT_BLUE, 1, 3).getCardSelectedKey());
        // A turn of 40 degrees passes 35, which switches the colour and removes the popup.
        BluetoothGame.rotate(large, -40);
        assertNull(Constant.monopolyTableScreen.getPopupWindow());
        assertEquals(LIGHT_BLUE, PlayerCardService.findPlayerCard(WILD_BROWN_LIGHT_BLUE, 1, 3).getCardSelectedKey());

        BluetoothGame.lay(WILD_BROWN_LIGHT_BLUE);
        // Laid while showing light blue, the wildcard goes to the same property position as card
        // 70.
        assertEquals(PlayerCardService.findPlayerCard(70, 1, 5).getPropertyPosition(),
                PlayerCardService.findPlayerCard(WILD_BROWN_LIGHT_BLUE, 1, 5).getPropertyPosition());
        AppHost.runUntil(() -> game.bob.last("102").optInt("sync_key") == WILD_BROWN_LIGHT_BLUE, 10000);
        // The message to Bob carries the colour the card was turned to.
        assertEquals(LIGHT_BLUE, game.bob.last("102").get("sync_slct_key"));
    }

    /** A forced deal leaves the multicolour wildcard alone in Alice's last set; she is asked to move it. */
    @Test
    public void aMulticolourWildcardLeftAloneByAForcedDealIsOfferedAnotherSet() throws Exception {
        BluetoothGame game = BluetoothGame.joined(new int[] {73, MULTICOLOUR, 45, 1, 2, 3, 4}, new int[] {70, 9, 10, 11, 12});
        // Bob's light blue card gives Alice's forced deal something to swap with.
        game.bobLays(70, LIGHT_BLUE);
        game.aliceTurn();
        BluetoothGame.lay(73);
        BluetoothGame.swipeUp(MULTICOLOUR);
        AppHost.runUntil(() -> BluetoothGame.dialog() != null
                && BluetoothGame.dialogText().contains("Choose Property For Property Wildcard"), 30000);
        // Alice has only one set, the one with card 73, so the wildcard joins it.
        BluetoothGame.pick(0);
        // Before the next swipe, the test waits until the wildcard is on the table and the game is
        // no longer busy.
        AppHost.runUntil(() -> PlayerCardService.findPlayerCard(MULTICOLOUR, 1, 5) != null && !BluetoothGame.busy(), 30000);
        BluetoothGame.swipeUp(45); // a forced deal: Alice's pink card for Bob's light blue one
        AppHost.runUntil(() -> BluetoothGame.dialog() != null
                && BluetoothGame.dialogText().contains("Choose Your Property Card to Swap"), 30000);
        BluetoothGame.pick(0);
        AppHost.runUntil(() -> BluetoothGame.dialogText().contains("Choose BOB's Property to Swap with"), 30000);
        BluetoothGame.pick(0);
        BluetoothGame.press(R.id.positiveButton);
        AppHost.runUntil(() -> game.bob.last("110") != null, 30000);
        // The forced deal sends Alice's card 73 to Bob.
        assertEquals(73, game.bob.last("110").getInt("sync_key"));
        // Bob's reply places card 73 with him, which leaves the multicolour wildcard alone in
        // Alice's set and brings up the prompt below.
        game.bobSyncs("[{\"102\":\"102\"},{\"sync_who\":\"" + BluetoothGame.BOB + "\"},{\"sync_idx\":0},{\"sync_key\":73},"
                + "{\"sync_slct_key\":3},{\"sync_is_hand\":false},{\"sync_no_val\":\"NO\"}]");
        AppHost.runUntil(() -> BluetoothGame.dialog() != null && BluetoothGame.dialogText().contains(
                "Property Wildcard is not part of any property set. Please select your property set to put this card!"), 30000);
    }
}
