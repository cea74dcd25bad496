package com.prilato.cardsdeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.service.PlayerCardService;
import com.prilato.cardsdeal.util.service.SequenceService;
import com.prilato.cardsdeal.util.timer.MyTimerTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job 36: Alice pays Bob's charge from her bank and properties, or the app does when her time runs out; or Bob pays her. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private static final String BOB = BluetoothGame.BOB;
    private static final String ALICE = AppHost.LOCAL_ADDRESS;

    /** Bob plays these cards of his hand (e.g. "[[39,0]]") to charge Alice this amount for this event (5 debt, 11 rent). */
    private static void bobCharges(BluetoothGame game, String cards, int amount, int event) throws Exception {
        game.bobSyncs("[{\"103\":\"103\"},{\"sync_who\":\"" + BOB + "\"},{\"sync_deck2\":\"" + cards + "\"},{\"sync_pay_to\":\""
                + BOB + "\"},{\"sync_amt\":" + amount + "},{\"sync_act_event\":" + event + "},{\"sync_who_pay\":\"" + ALICE + "\"}]");
    }

    /** Bob's debt collector (39) asks Alice for 5M. */
    private static void bobAsksAliceForFive(BluetoothGame game) throws Exception {
        bobCharges(game, "[[39,0]]", 5, 5);
    }

    /** Alice taps her bank, closes the hint over it and ticks the money card at this row, on the row or on its box. */
    private static void tickInBank(int row, boolean onTheBox) {
        Constant.monopolyTableScreen.getP1MoneyLayout().getChildAt(0).performClick();
        AppHost.idle(100);
        assertEquals("Info Please tap to do payment OK", BluetoothGame.dialogText());
        BluetoothGame.press(R.id.positiveButton);
        if (onTheBox) {
            GridView grid = BluetoothGame.dialog().findViewById(R.id.gridview);
            grid.getAdapter().getView(row, null, grid).findViewById(R.id.chkBox).performClick();
            AppHost.idle(100);
        } else {
            BluetoothGame.pick(row);
        }
        BluetoothGame.press(R.id.positiveButton);
    }

    /** How many messages with this header code (e.g. "107") the app has written to Bob. */
    private static long sent(BluetoothGame game, String code) {
        try {
            return game.bob.contents().stream().filter(c -> c.optJSONObject(0).has(code)).count();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** In her next turn Alice banks these money cards and lays these properties; her third move ends it, else she passes. */
    private static void aliceBanksAndLays(BluetoothGame game, int[] banked, int... laid) throws Exception {
        game.aliceTurn();
        long passes = sent(game, "100");
        for (int key : banked) {
            BluetoothGame.swipeLeft(key);
            AppHost.runUntil(() -> PlayerCardService.findPlayerCard(key, 1, 4) != null && !BluetoothGame.busy(), 30000);
        }
        for (int key : laid) {
            BluetoothGame.lay(key);
        }
        if (banked.length + laid.length < 3) {
            game.activity.findViewById(R.id.pass_button).performClick();
        }
        AppHost.runUntil(() -> sent(game, "100") > passes, 30000);
    }

    /** Alice's pay timer runs out (MyTimerTask's last stage, action 105): the app pays for her, Bob takes the properties; the keys paid. */
    private static List<Integer> timerPays(BluetoothGame game) throws Exception {
        AppHost.runUntil(() -> Constant.gameMethod.checkAction(105) == 105, 30000); // Alice has to pay
        long payments = sent(game, "107");
        new MyTimerTask(game.activity, 105, "Warning", "Other user waiting your action for payment!", true, null, null).run();
        AppHost.runUntil(() -> sent(game, "107") > payments, 30000);
        JSONArray cards = new JSONArray(game.bob.last("107").getString("sync_pay_money"));
        List<Integer> keys = new ArrayList<>();
        List<Integer> properties = new ArrayList<>();
        for (int i = 0; i < cards.length(); i++) {
            keys.add(cards.getJSONArray(i).getInt(0));
            if (cards.getJSONArray(i).getInt(2) == 1) {
                properties.add(cards.getJSONArray(i).getInt(0));
            }
        }
        if (!properties.isEmpty()) { // Bob lays them at his seat, as the payee does
            game.bobSyncs("[{\"113\":\"113\"},{\"sync_who\":\"" + BOB + "\"},{\"sync_prop_loop\":\"" + properties + "\"}]");
            AppHost.runUntil(() -> properties.stream().allMatch(key -> PlayerCardService.findPlayerCard(key, 2, 5) != null), 30000);
        }
        return keys;
    }

    /** Alice taps the set of her property with this key and then the card it shows; the click sound's player is returned. */
    private static MediaPlayer tapProperty(BluetoothGame game, int key) throws InterruptedException {
        AppHost.runUntil(() -> Constant.gameMethod.checkAction(105) == 105, 30000);
        ViewGroup sets = game.activity.findViewById(R.id.position1_prop_frame);
        ((ViewGroup) sets.getChildAt(PlayerCardService.findPlayerCard(key, 1, 5).getPropertyPosition())).getChildAt(0).performClick();
        AppHost.idle(100);
        View card = ((ViewGroup) Constant.monopolyTableScreen.getPopupView()).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        AppHost.idle(500);
        return Constant.bgMusic;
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
        tickInBank(0, false); // the 3M card
        assertEquals("Warning You give 3M. Not enough! Total is 5. Tap more money or property to pay OK", BluetoothGame.dialogText());
        BluetoothGame.press(R.id.positiveButton);
        tickInBank(0, true); // the 5M card, the only one left to choose, ticked on its box
        assertTrue(BluetoothGame.dialogText(), BluetoothGame.dialogText().contains("Total Payment: 5M. Are you sure want to pay: 8M?"));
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

    @Test
    public void timerPaysFromTheBankUpToTheDoubledRent() throws Exception {
        BluetoothGame game = BluetoothGame.joined(new int[] {1, 2, 7, 12, 13, 21, 22, 23, 24}, new int[] {56, 55, 31, 9, 10});
        aliceBanksAndLays(game, new int[] {1, 2, 7}); // 1M, 1M, 2M
        bobCharges(game, "[[56,0]]", 3, 11);
        assertEquals(Arrays.asList(1, 7), timerPays(game)); // 3M: the 2M and a 1M, not the 1M that crossed 3M alone

        aliceBanksAndLays(game, new int[] {12, 13}); // 3M, 3M
        bobCharges(game, "[[55,0],[31,0]]", 3, 11); // a rent of 3M, doubled
        assertEquals(Arrays.asList(12, 13), timerPays(game)); // 6M, not a single 3M
    }

    @Test
    public void timerPaysWithPropertiesWhatIsOwed() throws Exception {
        BluetoothGame game = BluetoothGame.joined(new int[] {7, 68, 73, 1, 94, 95, 2, 69, 74, 21, 22}, new int[] {39, 40, 41, 9, 10});
        aliceBanksAndLays(game, new int[] {7}, 68, 73); // 2M; brown 1M and pink 2M apart
        bobAsksAliceForFive(game);
        assertEquals(Arrays.asList(7, 68, 73), timerPays(game));

        aliceBanksAndLays(game, new int[] {1}, 94, 95); // 1M; the full dark blue set, 4M a card
        bobCharges(game, "[[40,0]]", 5, 5);
        assertEquals(Arrays.asList(1, 94), timerPays(game)); // the bank card and one of the set

        aliceBanksAndLays(game, new int[] {2}, 69, 74); // 1M; brown, pink and the dark blue left: 1M, 2M, 4M
        bobCharges(game, "[[41,0]]", 3, 5);
        // Alice starts picking: each card she taps plays the click, and the previous tap's player is let go
        MediaPlayer first = tapProperty(game, 69);
        BluetoothGame.press(R.id.positiveButton); // 1M is not enough
        tapProperty(game, 74);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(Arrays.asList(2, 69, 74), timerPays(game)); // 4M, not all 8M
    }
}
