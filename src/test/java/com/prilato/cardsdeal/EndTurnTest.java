/*
 * Ends Alice's turn with the pass button in two rounds. In the first round, in a game joined with
 * nine cards, the pass hands the turn to Bob and leaves seven in her hand. In the second round,
 * her next turn brings the hand to nine, and the pass asks for a discard first. Each discard is a
 * swipe up followed by a wait for that key to appear among player 0's type-2 cards. After two
 * discards the turn passes, and the last stored sequence is the "100" message for Bob's turn 1.
 */
package com.prilato.cardsdeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.service.PlayerCardService;
import com.prilato.cardsdeal.util.service.SequenceService;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 37: the pass button gives the turn on, after a discard down to seven when the hand holds more. */
@RunWith(RobolectricTestRunner.class)
public class EndTurnTest {

    @Test
    public void passGivesTheTurnToBobAfterDiscardingDownToSeven() throws Exception {
        BluetoothGame game = BluetoothGame.joined(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9}, new int[0]);
        game.aliceTurn();
        game.activity.findViewById(R.id.pass_button).performClick();
        AppHost.runUntil(() -> game.bob.last("100") != null, 10000);
        JSONObject turn = game.bob.last("100");
        // Who and the turn number are compared as one list, so a failure shows both values.
        assertEquals(Arrays.asList(BluetoothGame.BOB, 1), Arrays.asList(turn.get("sync_who"), turn.get("sync_turn")));
        assertEquals(7, BluetoothGame.hand(1));

        game.aliceTurn();
        assertEquals(9, BluetoothGame.hand(1));
        game.activity.findViewById(R.id.pass_button).performClick();
        assertTrue(BluetoothGame.dialogText().contains("You cannot have more than 7 cards in your hand"));
        BluetoothGame.press(R.id.positiveButton);
        // Keys 1 and 2 are discarded one at a time; each wait lets the card reach player 0's pile
        // before the next swipe, so the hand goes from 9 to 8 to 7.
        for (int key : new int[] {1, 2}) {
            BluetoothGame.swipeUp(key);
            AppHost.runUntil(() -> PlayerCardService.findKeyOfPlayerCard(0, 2).contains(key), 10000);
        }
        AppHost.runUntil(() -> !Constant.monopolyTableScreen.isYourTurn(), 10000);
        assertEquals(7, BluetoothGame.hand(1));
        // The stored message is parsed and compared as JSON text; here "100" carries the number
        // 100 rather than a string.
        JSONArray last = new JSONArray(SequenceService.findLastSequence().getMessage());
        assertEquals(("[{\"100\":100},{\"sync_who\":\"" + BluetoothGame.BOB + "\"},{\"sync_turn\":1}]"), last.toString());
    }
}
