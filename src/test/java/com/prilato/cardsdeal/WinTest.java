/*
 * Lays three two-card sets over two turns and checks that completing the third one brings up the
 * winner's dialog, while two full sets do not.
 */
package com.prilato.cardsdeal;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prilato.cardsdeal.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 39: the third full set wins. */
@RunWith(RobolectricTestRunner.class)
public class WinTest {

    @Test
    public void theThirdFullSetShowsTheWinner() throws Exception {
        // brown, dark blue and utility are sets of two
        BluetoothGame game = BluetoothGame.joined(new int[] {68, 69, 94, 95, 83, 84, 1}, new int[0]);
        game.aliceTurn();
        // Three laid cards use Alice's three actions: they fill brown and start dark blue, and the
        // turn passes.
        for (int key : new int[] {68, 69, 94}) {
            BluetoothGame.lay(key);
        }
        AppHost.runUntil(() -> !Constant.monopolyTableScreen.isYourTurn(), 10000);
        game.aliceTurn();
        // 95 fills dark blue, the second full set, and 83 starts the utility set.
        BluetoothGame.lay(95);
        BluetoothGame.lay(83);
        // With two full sets, no dialog opens yet.
        assertNull(BluetoothGame.dialog());
        // Card 84 fills the utility set, the third full set.
        BluetoothGame.swipeUp(84);
        AppHost.runUntil(() -> BluetoothGame.dialog() != null, 10000);
        // The check uses startsWith because more text follows the congratulation.
        assertTrue(BluetoothGame.dialogText().startsWith("Congratulations ALICE is a winner!!!"));
    }
}
