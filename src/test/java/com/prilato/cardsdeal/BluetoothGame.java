package com.prilato.cardsdeal;

import android.app.Dialog;
import android.widget.EditText;

import com.prilato.cardsdeal.ui.MainActivity;
import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.service.PlayerCardService;
import com.prilato.cardsdeal.util.service.SequenceService;

import org.robolectric.shadows.ShadowDialog;

/** A two-player Bluetooth game: this device (Alice) hosts, a BluetoothPeer (Bob) plays the other seat. */
public class BluetoothGame {
    public static final String BOB = "00:11:22:33:44:02";
    public final MainActivity activity;
    public final BluetoothPeer bob;

    private BluetoothGame(MainActivity activity, BluetoothPeer bob) {
        this.activity = activity;
        this.bob = bob;
    }

    /** The lobby: Bluetooth mode, Bob invited, both names given. */
    public static BluetoothGame lobby() throws Exception {
        MainActivity activity = AppHost.start().get();
        activity.findViewById(R.id.bluetooth).performClick();
        AppHost.idle(500);
        BluetoothPeer bob = BluetoothPeer.invite(activity, BOB, "Bob");
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.etName)).setText("Alice");
        nameDialog.findViewById(R.id.positiveButton).performClick();
        bob.settle();
        bob.sync2("NAME_" + BOB, "[{\"115\":\"115\"},{\"sync_who\":\"" + BOB + "\"},{\"sync_name\":\"Bob\"}]");
        return new BluetoothGame(activity, bob);
    }

    /** Play pressed, the deck built and dealt, Bob done with the deal: Alice's first turn, after her draw. */
    public static BluetoothGame started() throws Exception {
        BluetoothGame game = lobby();
        game.activity.findViewById(R.id.button_play).performClick();
        AppHost.runUntil(() -> hand(1) == 5 && hand(2) == 5, 60000);
        game.bob.sync2("WAIT_DEAL_OUT2", "[{\"116\":\"116\"},{\"sync_who\":\"" + BOB + "\"}]");
        AppHost.runUntil(() -> Constant.monopolyTableScreen.isYourTurn() && hand(1) == 7, 30000);
        return game;
    }

    /**
     * The other way round: Bob hosts, this device joins him as a client and Bob deals a deck in
     * which Alice gets the first five of aliceCards and then draws the next ones in her turns, and
     * Bob is dealt bobCards (up to five). It ends when this device has reported the deal done.
     */
    public static BluetoothGame joined(int[] aliceCards, int[] bobCards) throws Exception {
        return joined(deck(aliceCards, bobCards));
    }

    /** A deck of all 106 card keys, dealt from the end, that gives Alice and Bob these cards. */
    public static int[] deck(int[] aliceCards, int[] bobCards) {
        int[] deck = new int[106];
        java.util.Set<Integer> placed = new java.util.HashSet<>();
        for (int i = 0; i < aliceCards.length; i++) {
            deck[i < 5 ? 104 - 2 * i : 100 - i] = aliceCards[i];
            placed.add(aliceCards[i]);
        }
        for (int i = 0; i < bobCards.length; i++) {
            deck[105 - 2 * i] = bobCards[i];
            placed.add(bobCards[i]);
        }
        int key = 1;
        for (int i = 0; i < deck.length; i++) {
            while (deck[i] == 0) {
                if (!placed.contains(key)) {
                    deck[i] = key;
                }
                key++;
            }
        }
        return deck;
    }

    /** Bob hosts and deals this deck; it ends when this device has reported the deal done. */
    public static BluetoothGame joined(int[] deck) throws Exception {
        MainActivity activity = AppHost.start().get();
        activity.findViewById(R.id.bluetooth).performClick();
        AppHost.idle(500);
        BluetoothPeer bob = BluetoothPeer.connect(BOB, "Bob");
        String alice = AppHost.LOCAL_ADDRESS;
        bob.sendRaw("clientIndex-[" + BOB + ", " + alice + "]");
        bob.sendRaw("clientJoinDevice-[{\"indexPosition\":1,\"_name\":\"Bob\",\"_address\":\"" + BOB
                + "\",\"playerPointView\":1,\"playVia\":0,\"playFlag\":0,\"playActive\":1}]");
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.etName)).setText("Alice");
        nameDialog.findViewById(R.id.positiveButton).performClick();
        bob.settle();
        bob.sync2("NAME_" + BOB, "[{\"115\":\"115\"},{\"sync_who\":\"" + BOB + "\"},{\"sync_name\":\"Bob\"}]");
        BluetoothGame game = new BluetoothGame(activity, bob);
        game.bobSyncs("[{\"play\":\"" + java.util.Arrays.toString(deck).replace(" ", "") + "\"}]");
        AppHost.runUntil(() -> bob.received().contains("WAIT_DEAL_OUT"), 60000);
        return game;
    }

    /** Bob ends his turn and gives it to Alice, who then draws two cards. */
    public void aliceTurn() throws Exception {
        int before = hand(1);
        bobGivesTurn(AppHost.LOCAL_ADDRESS, 2);
        AppHost.runUntil(() -> Constant.monopolyTableScreen.isYourTurn() && hand(1) >= before + 2, 30000);
    }

    /** Bob gives the turn to the player at this point of view (Alice is 2 in a joined game). */
    public void bobGivesTurn(String address, int pointOfView) throws Exception {
        bobSyncs("[{\"100\":100},{\"sync_who\":\"" + address + "\"},{\"sync_turn\":" + pointOfView + "}]");
    }

    /** The number of cards in the hand of the seat at this index position (1 is this device). */
    public static int hand(int position) {
        return PlayerCardService.findPlayerCard(position, 3).size();
    }

    /** Bob sends the inner content as the next numbered message. */
    public void bobSyncs(String content) throws Exception {
        bob.sync(SequenceService.findLastSequence() == null ? 1 : SequenceService.findLastSequence().getSeqId() + 1, content);
    }
}
