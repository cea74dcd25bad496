/*
 * Checks that refused moves and out-of-order messages leave the game unchanged. Alice first tries
 * to bank a card during Bob's turn. Then, on her own turn, she swipes card 20 the wrong way and
 * tries to bank the multicolour wildcard. The database, the action count and Bob's inbox are
 * checked for any change. Last, two bank messages arrive from Bob, and only the one whose sequence
 * id follows the last stored id is applied.
 */
package com.prilato.cardsdeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.prilato.cardsdeal.util.service.PlayerCardService;
import com.prilato.cardsdeal.util.service.SequenceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under jobs 22 to 25: moves out of turn or against the card's kind, and numbered messages out of order. */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {

    @Test
    public void refusedMovesAndMessagesOutOfSequenceChangeNothing() throws Exception {
        BluetoothGame game = BluetoothGame.joined(new int[] {20, 105, 68, 1, 2}, new int[] {7, 12});
        game.bobGivesTurn(BluetoothGame.BOB, 1);
        // The test waits until the screen shows Bob's turn, so the swipe below is refused for
        // being out of turn and not for anything else.
        AppHost.runUntil(() -> AppHost.texts(game.activity).contains("It's BOB turn now"), 10000);
        BluetoothGame.swipeLeft(20);
        assertEquals("Warning Please wait until your turn. It's BOB turn now OK", BluetoothGame.dialogText());
        BluetoothGame.press(R.id.positiveButton);

        game.aliceTurn();
        BluetoothGame.swipeUp(20);
        assertEquals("Warning Swipe left to put your money to bank OK", BluetoothGame.dialogText());
        BluetoothGame.press(R.id.positiveButton);
        BluetoothGame.swipeLeft(105);
        assertEquals("Warning Property Wildcard Multi-Color is not allowed to put into bank OK", BluetoothGame.dialogText());
        BluetoothGame.press(R.id.positiveButton);
        AppHost.run(1000);
        // Nothing reached Alice's bank (type 4) or her table (type 5).
        assertTrue(PlayerCardService.findPlayerCard(1, 4).isEmpty() && PlayerCardService.findPlayerCard(1, 5).isEmpty());
        // Both cards stay in her hand (type 3).
        assertTrue(PlayerCardService.findKeyOfPlayerCard(1, 3).containsAll(java.util.Arrays.asList(20, 105)));
        assertTrue(AppHost.texts(game.activity).contains("Action: 3"));
        // No bank message (104) went to Bob.
        assertNull(game.bob.last("104"));

        // a numbered message that skips an id is dropped; the next in sequence is applied
        String bank = "[{\"104\":\"104\"},{\"sync_who\":\"" + BluetoothGame.BOB + "\"},{\"sync_key\":%d},{\"sync_idx\":0}]";
        // Its id is the last stored sequence plus 2, so one id is skipped and this message for
        // card 7 is dropped.
        game.bob.sync(SequenceService.findLastSequence().getSeqId() + 2, String.format(bank, 7));
        game.bobSyncs(String.format(bank, 12));
        TextView bobsMoney = game.activity.findViewById(R.id.position2_money_value);
        // Only card 12 is banked, so Bob's money shows 3M.
        AppHost.runUntil(() -> bobsMoney.getText().toString().equals("3M"), 10000);
        // The extra second and the repeated check make sure the dropped message is not applied
        // late.
        AppHost.run(1000);
        assertEquals("3M", bobsMoney.getText().toString());
        // Card 7 is still in Bob's hand.
        assertEquals(7, PlayerCardService.findKeyOfPlayerCard(2, 3).get(0).intValue());
    }
}
