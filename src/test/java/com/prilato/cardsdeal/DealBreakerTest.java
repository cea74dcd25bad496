package com.prilato.cardsdeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.rules.DealBreakerRules;
import com.prilato.cardsdeal.util.service.PlayerCardService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 33: Alice takes Bob's full brown set; his single light blue card is not offered. */
@RunWith(RobolectricTestRunner.class)
public class DealBreakerTest {
    private static final String BOB = BluetoothGame.BOB;

    @Test
    public void dealBreakerTakesBobsFullSet() throws Exception {
        BluetoothGame game = choosingBobsFullSet();
        int brown = PlayerCardService.findPlayerCard(68, 2, 5).getPropertyPosition();
        GridView sets = BluetoothGame.dialog().findViewById(R.id.gridview);
        for (int i = 0; i < sets.getAdapter().getCount(); i++) {
            assertEquals(brown, sets.getAdapter().getItem(i));
        }
        BluetoothGame.pick(0);
        BluetoothGame.press(R.id.positiveButton);
        AppHost.runUntil(() -> game.bob.last("111") != null, 30000);
        JSONObject breaker = game.bob.last("111");
        assertEquals(BOB, breaker.getString("sync_who_pay"));
        assertEquals(brown, breaker.getInt("sync_key"));
        game.bobSyncs("[{\"109\":\"109\"},{\"sync_who\":\"" + BOB + "\"},{\"sync_no_val\":\"NO\"}]");
        AppHost.runUntil(() -> game.bob.last("112") != null, 30000);
        assertNotNull(PlayerCardService.findPlayerCard(68, 1, 5));
        assertNotNull(PlayerCardService.findPlayerCard(69, 1, 5));
        assertNotNull(PlayerCardService.findPlayerCard(70, 2, 5));
    }

    /** The turn timer picks the target itself when none is stored, and asks Bob for it. */
    @Test
    public void theTimerPicksBobsFullSetWhenNoTargetIsStored() throws Exception {
        BluetoothGame game = choosingBobsFullSet();
        int brown = PlayerCardService.findPlayerCard(68, 2, 5).getPropertyPosition();
        Constant.monopolyTableScreen.removeChooseOption(152);
        new DealBreakerRules(game.activity).autoSelectionForDealBreaker(); // as the turn timer does
        AppHost.runUntil(() -> game.bob.last("111") != null, 30000);
        assertEquals(BOB, game.bob.last("111").getString("sync_who_pay"));
        assertEquals(brown, game.bob.last("111").getInt("sync_key"));
    }

    /** Bob leaves while Alice chooses his set; the confirmation still opens and says so. */
    @Test
    public void bobLeavingBeforeTheConfirmationIsToldOnYes() throws Exception {
        choosingBobsFullSet();
        BluetoothGame.leaves(BOB);
        BluetoothGame.pick(0);
        BluetoothGame.press(R.id.positiveButton);
        assertTrue(BluetoothGame.toasts().contains("Your selected player has leave the game. Please choose again!"));
    }

    /** Bob lays a full brown set and a light blue card; Alice plays her deal breaker up to the choice of his set. */
    private static BluetoothGame choosingBobsFullSet() throws Exception {
        BluetoothGame game = BluetoothGame.joined(new int[] {53, 1, 2, 3, 4, 5, 6}, new int[] {68, 69, 70, 12, 13});
        game.bobLays(68, 1); // a full brown set and one light blue card
        game.bobLays(69, 1);
        game.bobLays(70, 2);
        game.aliceTurn();
        BluetoothGame.swipeUp(53);
        AppHost.runUntil(() -> BluetoothGame.dialog() != null
                && BluetoothGame.dialogText().contains("Choose BOB's Full Property Set"), 30000);
        return game;
    }
}
