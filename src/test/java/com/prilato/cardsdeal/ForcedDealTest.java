package com.prilato.cardsdeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.service.PlayerCardService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 32: Alice swaps her pink property for Bob's light blue one. */
@RunWith(RobolectricTestRunner.class)
public class ForcedDealTest {
    private static final String BOB = BluetoothGame.BOB;

    @Test
    public void forcedDealSwapsThePropertiesWhenBobLetsIt() throws Exception {
        BluetoothGame game = BluetoothGame.joined(new int[] {73, 45, 1, 2, 3, 4, 5}, new int[] {70, 9, 10, 11, 12});
        game.bobLays(70, 2);
        game.aliceTurn();
        BluetoothGame.lay(73);
        BluetoothGame.swipeUp(45);
        AppHost.runUntil(() -> BluetoothGame.dialog() != null
                && BluetoothGame.dialogText().contains("Choose BOB's Property to Swap with"), 30000);
        BluetoothGame.pick(0);
        BluetoothGame.press(R.id.positiveButton);
        AppHost.runUntil(() -> game.bob.last("110") != null, 30000);
        JSONObject swap = game.bob.last("110");
        assertEquals(BOB, swap.getString("sync_who_pay"));
        assertEquals(73, swap.getInt("sync_key"));
        assertEquals(70, swap.getInt("sync_slct_key"));
        // Bob's device takes Alice's card and says it did not say no
        game.bobSyncs("[{\"102\":\"102\"},{\"sync_who\":\"" + BOB + "\"},{\"sync_idx\":0},{\"sync_key\":73},"
                + "{\"sync_slct_key\":3},{\"sync_is_hand\":false},{\"sync_no_val\":\"NO\"}]");
        AppHost.runUntil(() -> game.bob.last("102").optInt("sync_key") == 70, 30000); // Alice takes Bob's card
        assertNotNull(PlayerCardService.findPlayerCard(70, 1, 5));
        assertNotNull(PlayerCardService.findPlayerCard(73, 2, 5));
    }

    /** Bob leaves while Alice chooses his card; the confirmation still opens and says so. */
    @Test
    public void bobLeavingBeforeTheConfirmationIsToldOnYes() throws Exception {
        BluetoothGame game = BluetoothGame.joined(new int[] {73, 45, 1, 2, 3, 4, 5}, new int[] {70, 71, 10, 11, 12});
        game.bobLays(70, 2); // two light blue cards: Alice picks the set, then the card
        game.bobLays(71, 2);
        game.aliceTurn();
        BluetoothGame.lay(73);
        BluetoothGame.swipeUp(45);
        AppHost.runUntil(() -> BluetoothGame.dialog() != null
                && BluetoothGame.dialogText().contains("Choose BOB's Property to Swap with"), 30000);
        BluetoothGame.pick(0);
        AppHost.runUntil(() -> BluetoothGame.dialogText().contains("Choose BOB's Property card to Swap with"), 30000);
        BluetoothGame.leaves(BOB);
        BluetoothGame.pick(0);
        BluetoothGame.press(R.id.positiveButton);
        assertTrue(BluetoothGame.toasts().contains("Your selected player has leave the game. Please choose again!"));
    }

    /** Bob's "no Just Say No" comes while Alice still picks her own set; the forced deal is dropped. */
    @Test
    public void bobsNoBeforeAliceChoseHerSetDropsTheForcedDeal() throws Exception {
        BluetoothGame game = BluetoothGame.joined(new int[] {73, 68, 45, 1, 2, 3, 4}, new int[] {70, 9, 10, 11, 12});
        game.bobLays(70, 2);
        game.aliceTurn();
        BluetoothGame.lay(73); // two sets of Alice's: no card of hers is chosen yet
        BluetoothGame.lay(68);
        BluetoothGame.swipeUp(45);
        AppHost.runUntil(() -> BluetoothGame.dialog() != null
                && BluetoothGame.dialogText().contains("Choose Your Property to Swap"), 30000);
        game.bobSyncs("[{\"109\":\"109\"},{\"sync_who\":\"" + BOB + "\"},{\"sync_no_val\":\"NO\"}]");
        AppHost.runUntil(() -> Constant.monopolyTableScreen.getChooseOption().get(139) == null, 10000);
    }
}
