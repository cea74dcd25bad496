package com.prilato.cardsdeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.service.PlayerCardService;
import com.prilato.cardsdeal.util.service.SequenceService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 36: Alice pays Bob's charge from her bank, or is paid by Bob. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private static final String BOB = BluetoothGame.BOB;
    private static final String ALICE = AppHost.LOCAL_ADDRESS;

    /** Bob's debt collector (39) asks Alice for 5M. */
    private static void bobAsksAliceForFive(BluetoothGame game) throws Exception {
        game.bobSyncs("[{\"103\":\"103\"},{\"sync_who\":\"" + BOB + "\"},{\"sync_deck2\":\"[[39,0]]\"},{\"sync_pay_to\":\""
                + BOB + "\"},{\"sync_amt\":5},{\"sync_act_event\":5},{\"sync_who_pay\":\"" + ALICE + "\"}]");
    }

    /** Alice taps her bank, closes the hint over it and ticks the money card at this row. */
    private static void tickInBank(int row) {
        Constant.monopolyTableScreen.getP1MoneyLayout().getChildAt(0).performClick();
        AppHost.idle(100);
        assertEquals("Info Please tap to do payment OK", BluetoothGame.dialogText());
        BluetoothGame.press(R.id.positiveButton);
        BluetoothGame.pick(row);
        BluetoothGame.press(R.id.positiveButton);
    }

    @Test
    public void aliceMustPayEnoughFromHerBank() throws Exception {
        BluetoothGame game = BluetoothGame.joined(new int[] {18, 12, 1, 2, 3, 4, 5}, new int[] {39, 9, 10, 11, 13});
        game.aliceTurn();
        for (int key : new int[] {18, 12}) { // 5M and 3M to the bank
            BluetoothGame.swipeLeft(key);
            AppHost.runUntil(() -> PlayerCardService.findPlayerCard(key, 1, 4) != null && !BluetoothGame.busy(), 30000);
        }
        game.activity.findViewById(R.id.pass_button).performClick();
        AppHost.runUntil(() -> game.bob.last("100") != null, 30000);
        bobAsksAliceForFive(game);
        AppHost.runUntil(() -> BluetoothGame.dialog() != null
                && BluetoothGame.dialogText().contains("You need to pay BOB for Debt Collector"), 30000);
        BluetoothGame.press(R.id.positiveButton);
        tickInBank(0); // the 3M card
        assertEquals("Warning You give 3M. Not enough! Total is 5. Tap more money or property to pay OK", BluetoothGame.dialogText());
        BluetoothGame.press(R.id.positiveButton);
        tickInBank(0); // the 5M card, the only one left to choose
        assertTrue(BluetoothGame.dialogText().contains("Total Payment: 5M. Are you sure want to pay: 8M?"));
        BluetoothGame.press(R.id.positiveButton);
        AppHost.runUntil(() -> game.bob.last("107") != null, 30000);
        JSONObject paid = game.bob.last("107");
        assertEquals(BOB, paid.getString("sync_pay_to"));
        JSONArray cards = new JSONArray(paid.getString("sync_pay_money"));
        assertEquals(2, cards.length());
        assertEquals(18 + 12, cards.getJSONArray(0).getInt(0) + cards.getJSONArray(1).getInt(0));
        assertEquals(0, cards.getJSONArray(0).getInt(2)); // from the bank
        assertNotNull(PlayerCardService.findPlayerCard(18, 2, 4));
    }

    @Test
    public void aliceWithNothingPassesThePayment() throws Exception {
        BluetoothGame game = BluetoothGame.joined(new int[] {1, 2, 3, 4, 5}, new int[] {39, 9, 10, 11, 13});
        bobAsksAliceForFive(game);
        AppHost.runUntil(() -> game.bob.last("107") != null, 30000);
        assertTrue(BluetoothGame.toasts().contains("Pass payment! No Money and Property available!"));
        JSONObject passed = game.bob.last("107");
        assertEquals(BOB, passed.getString("sync_pay_to"));
        assertFalse(passed.has("sync_pay_money"));
    }

    @Test
    public void bobsPaymentGoesToAlicesBankAndTable() throws Exception {
        BluetoothGame game = BluetoothGame.joined(new int[] {39, 1, 2, 3, 4, 5, 6}, new int[] {70, 9, 10, 11, 12});
        game.bobSyncs("[{\"104\":\"104\"},{\"sync_who\":\"" + BOB + "\"},{\"sync_key\":9},{\"sync_idx\":0}]");
        AppHost.runUntil(() -> PlayerCardService.findPlayerCard(9, 2, 4) != null, 30000); // in Bob's bank
        game.bobLays(70, 2);
        game.aliceTurn();
        BluetoothGame.swipeUp(39);
        AppHost.runUntil(() -> game.bob.last("103") != null, 30000);
        game.bob.sync2("pay_" + SequenceService.findLastSequence().getSeqId() + "_1", "[{\"107\":\"107\"},{\"sync_who\":\""
                + BOB + "\"},{\"sync_pay_money\":\"[[9,0,0],[70,0,1]]\"},{\"sync_pay_to\":\"" + ALICE + "\"}]");
        AppHost.runUntil(() -> game.bob.last("113") != null, 30000);
        assertEquals("[70]", game.bob.last("113").getString("sync_prop_loop").replaceAll("\\s", ""));
        assertNotNull(PlayerCardService.findPlayerCard(9, 1, 4));
        assertNotNull(PlayerCardService.findPlayerCard(70, 1, 5));
    }
}
