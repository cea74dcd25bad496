/*
 * Plays an action card from Alice's hand in a joined two-player game and reads the "103" request
 * message that Bob receives, checking the amount, the event number and who pays. Card 39 gives 5
 * owed by Bob with event 5; card 33 gives 2 owed by "ALL" with event 3. Each test swipes the card
 * up on Alice's turn and waits up to 30000 ms for the message.
 */
package com.prilato.cardsdeal;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 29 and 30: debt collector asks the one opponent for 5M, birthday asks everyone for 2M. */
@RunWith(RobolectricTestRunner.class)
public class DebtAndBirthdayTest {

    @Test
    public void debtCollectorAsksBobForFive() throws Exception {
        BluetoothGame game = BluetoothGame.joined(new int[] {39, 1, 2, 3, 4, 5, 6}, new int[] {9, 10, 11, 12, 13});
        game.aliceTurn();
        BluetoothGame.swipeUp(39);
        AppHost.runUntil(() -> game.bob.last("103") != null, 30000);
        JSONObject debt = game.bob.last("103");
        assertEquals(5, debt.getInt("sync_amt"));
        assertEquals(5, debt.getInt("sync_act_event"));
        assertEquals(BluetoothGame.BOB, debt.getString("sync_who_pay"));
        // until Bob pays, Alice can play nothing else
        BluetoothGame.swipeLeft(1);
        // A swipe left on card 1 while the payment is pending only opens this warning dialog.
        assertEquals("Warning Waiting payment from BOB OK", BluetoothGame.dialogText());
    }

    @Test
    public void birthdayAsksEveryoneForTwo() throws Exception {
        BluetoothGame game = BluetoothGame.joined(new int[] {33, 1, 2, 3, 4, 5, 6}, new int[] {9, 10, 11, 12, 13});
        game.aliceTurn();
        BluetoothGame.swipeUp(33);
        AppHost.runUntil(() -> game.bob.last("103") != null, 30000);
        JSONObject birthday = game.bob.last("103");
        assertEquals(2, birthday.getInt("sync_amt"));
        assertEquals(3, birthday.getInt("sync_act_event"));
        assertEquals("ALL", birthday.getString("sync_who_pay"));
    }
}
