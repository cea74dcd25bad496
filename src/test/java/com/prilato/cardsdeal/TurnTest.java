/*
 * Plays whole turns as Alice to check the draws. The keys given to joined are dealt in order: the
 * first five form the opening hand, and each turn draws the next two. In the first test, five
 * turns of drawing two and banking three take the hand from 5 to 0, and the next turn then draws
 * five. The second test plays Pass Go and checks that it draws two cards and spends one action.
 */
package com.prilato.cardsdeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.service.PlayerCardService;

import java.util.Arrays;
import java.util.TreeSet;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 22's draw of five for an empty hand, and job 27: Pass Go. */
@RunWith(RobolectricTestRunner.class)
public class TurnTest {

    @Test
    public void anEmptyHandDrawsFiveAtTheStartOfTheTurn() throws Exception {
        int[] money = new int[20];
        for (int i = 0; i < money.length; i++) {
            money[i] = i + 1;
        }
        BluetoothGame game = BluetoothGame.joined(money, new int[0]);
        // five turns of two drawn and three banked empty the hand of five
        for (int turn = 0; turn < 5; turn++) {
            game.aliceTurn();
            for (int action = 0; action < 3; action++) {
                // The test banks whatever card comes first in the hand list; any money card will
                // do.
                int key = PlayerCardService.findKeyOfPlayerCard(1, 3).get(0);
                BluetoothGame.swipeLeft(key);
                // The test waits for each banked card to arrive, so the next swipe sees the
                // updated hand.
                AppHost.runUntil(() -> PlayerCardService.findKeyOfPlayerCard(1, 4).contains(key), 10000);
            }
            // The third banked card uses up the actions and passes the turn; the test waits for
            // that before starting Alice's next turn.
            AppHost.runUntil(() -> !Constant.monopolyTableScreen.isYourTurn(), 10000);
        }
        assertEquals(0, BluetoothGame.hand(1));
        game.aliceTurn();
        AppHost.runUntil(() -> BluetoothGame.hand(1) == 5, 10000);
        AppHost.run(1000);
        // Cards 1 to 15 were dealt or drawn on the first five turns, so the draw of five takes 16
        // to 20. A TreeSet makes the order of the list irrelevant.
        assertEquals(new TreeSet<>(Arrays.asList(16, 17, 18, 19, 20)), new TreeSet<>(PlayerCardService.findKeyOfPlayerCard(1, 3)));
    }

    @Test
    public void passGoDrawsTwoCards() throws Exception {
        // Alice is dealt 21 and 1 to 4 and draws 5 and 6 when her turn starts, so 7 and 8 are the
        // two cards Pass Go draws.
        BluetoothGame game = BluetoothGame.joined(new int[] {21, 1, 2, 3, 4, 5, 6, 7, 8}, new int[0]);
        game.aliceTurn();
        BluetoothGame.swipeUp(21);
        AppHost.runUntil(() -> PlayerCardService.findKeyOfPlayerCard(1, 3).containsAll(Arrays.asList(7, 8)), 10000);
        AppHost.run(1000);
        // 7 cards, less the played 21, plus 2 drawn, gives 8.
        assertEquals(8, BluetoothGame.hand(1));
        // The played card ends up at position 0 with type 2.
        assertEquals(Arrays.asList(21), PlayerCardService.findKeyOfPlayerCard(0, 2));
        assertEquals("[[21,0]]", new JSONArray(game.bob.last("103").getString("sync_deck2")).toString());
        // One of the three actions is spent.
        assertTrue(AppHost.texts(game.activity).contains("Action: 2"));
    }
}
