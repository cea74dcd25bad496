/*
 * Two tests drive a Just Say No exchange between Alice, the local device, and Bob, whose messages
 * are injected as JSON sync arrays while the messages the app writes back to him are read with
 * bob.last. In the first, Bob's debt collector charge reaches Alice, she accepts the prompt, and
 * her reply and the cleared payment are checked. In the second the roles swap: Alice charges Bob,
 * he answers with his own Just Say No, and Alice must be freed to carry on and bank a card.
 */
package com.prilato.cardsdeal;

import static org.junit.Assert.assertEquals;

import com.prilato.cardsdeal.util.Constant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 34: a Just Say No card cancels an action played against its holder. */
@RunWith(RobolectricTestRunner.class)
public class JustSayNoTest {
    /**
     * BOB is the address the simulated remote player signs his messages with.
     */
    private static final String BOB = BluetoothGame.BOB;
    /**
     * Alice is whoever sits at the local address, so her moves are the ones made through the
     * activity.
     */
    private static final String ALICE = AppHost.LOCAL_ADDRESS;

    @Test
    public void aliceSaysNoToBobsDebtCollector() throws Exception {
        // The first array is Alice's hand, holding 48 (the card she answers with), and the second
        // is Bob's, holding 39 (the debt collector).
        BluetoothGame game = BluetoothGame.joined(new int[] {48, 1, 2, 3, 4}, new int[] {39, 9, 10, 11, 12});
        // Each sync message is an array of one-key objects whose first names the header code; this
        // 103 charges Alice 5M for event 5 with Bob as payee.
        game.bobSyncs("[{\"103\":\"103\"},{\"sync_who\":\"" + BOB + "\"},{\"sync_deck2\":\"[[39,0]]\"},{\"sync_pay_to\":\""
                + BOB + "\"},{\"sync_amt\":5},{\"sync_act_event\":5},{\"sync_who_pay\":\"" + ALICE + "\"}]");
        AppHost.runUntil(() -> BluetoothGame.dialog() != null
                && BluetoothGame.dialogText().contains("Do you want to use just say no against it?"), 30000);
        BluetoothGame.press(R.id.positiveButton);
        // Alice's answer leaves as another 103 message; last returns the newest one of that code
        // written to Bob.
        AppHost.runUntil(() -> game.bob.last("103") != null, 30000);
        JSONObject no = game.bob.last("103");
        assertEquals(48, new JSONArray(no.getString("sync_deck2")).getJSONArray(0).getInt(0));
        assertEquals(ALICE, no.getString("sync_no_from"));
        assertEquals("YES", no.getString("sync_no_val"));
        assertEquals(5, no.getInt("sync_act_event"));
        // checkAction(105) returns 105 while Alice still owes a payment, so 0 shows the Just Say
        // No removed the debt.
        AppHost.runUntil(() -> Constant.gameMethod.checkAction(105) == 0, 30000); // nothing left to pay
    }

    @Test
    public void bobsJustSayNoCancelsAlicesDebtCollector() throws Exception {
        BluetoothGame game = BluetoothGame.joined(new int[] {39, 1, 2, 3, 4, 5, 6}, new int[] {48, 9, 10, 11, 12});
        game.aliceTurn();
        BluetoothGame.swipeUp(39);
        // Waiting for Alice's 103 ensures Bob's reply below answers a charge that was really sent.
        AppHost.runUntil(() -> game.bob.last("103") != null, 30000);
        game.bobSyncs("[{\"103\":\"103\"},{\"sync_who\":\"" + BOB + "\"},{\"sync_deck2\":\"[[48,0]]\"},{\"sync_no_from\":\""
                + BOB + "\"},{\"sync_no_val\":\"YES\"},{\"sync_act_event\":5}]");
        AppHost.runUntil(() -> BluetoothGame.toasts().contains("BOB use Just Say No action card against your Debt Collector"), 30000);
        // Alice no longer waits for a payment: she can go on with her turn
        AppHost.runUntil(() -> !BluetoothGame.busy(), 30000);
        // Banking a card only works if the action lock was released, and the 104 message proves
        // the move went out.
        BluetoothGame.swipeLeft(1);
        AppHost.runUntil(() -> game.bob.last("104") != null, 30000);
    }
}
