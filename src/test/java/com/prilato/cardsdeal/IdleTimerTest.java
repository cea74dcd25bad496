/*
 * Checks the reminder that appears when a player stays idle on their turn, and that it stays off
 * once the game is won. The first test times the gap from aliceTurn to the dialog, reads the
 * countdown and then presses OK. The second runs MyTimerTask directly for three actions after
 * setWhoWin(1) and expects no idle-check timer afterwards.
 */
package com.prilato.cardsdeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.timer.MyTimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 38, stage 1: 30 s idle on one's turn bring the reminder and its countdown; OK stops them. */
@RunWith(RobolectricTestRunner.class)
public class IdleTimerTest {

    @Test
    public void thirtySecondsIdleOnYourTurnShowTheReminderWithACountdown() throws Exception {
        BluetoothGame game = BluetoothGame.joined(new int[] {1, 2, 3, 4, 5}, new int[0]);
        long start = System.nanoTime();
        game.aliceTurn();
        AppHost.runUntil(() -> BluetoothGame.dialog() != null, 60000);
        // The nanoTime difference divided by 1000000 gives milliseconds, and it must be at least
        // 29000.
        assertTrue((System.nanoTime() - start) / 1000000 >= 29000);
        assertEquals("Warning It's your turn now! All players waiting for your action OK", BluetoothGame.dialogText());
        TextView counter = game.activity.findViewById(R.id.tvCounter);
        // The counter must show text such as "remaining: 12s": digits followed by "s".
        AppHost.runUntil(() -> counter.getText().toString().matches("remaining: \\d+s"), 5000);

        BluetoothGame.press(R.id.positiveButton);
        // OK must clear the counter text and close the dialog.
        assertEquals("", counter.getText().toString());
        assertNull(BluetoothGame.dialog());
    }

    @Test
    public void onceTheGameIsWonAnAutoActionWithNothingStoredStartsNoIdleCheck() throws Exception {
        BluetoothGame game = BluetoothGame.joined(new int[] {1, 2, 3, 4, 5}, new int[0]);
        game.aliceTurn();
        Constant.monopolyTableScreen.setWhoWin(1);
        for (int action : new int[] {118, 121, 122}) { // the last stage of the multi rent, house/hotel and multi wildcard reminders
            new MyTimerTask(game.activity, action, "Warning", "", true, null, null).run();
            // Idling 100 ms lets any work the task posted run before the idle-check timer is read.
            AppHost.idle(100);
            assertNull(String.valueOf(action), Constant.monopolyTableScreen.getCheckIdleTimer());
        }
    }
}
