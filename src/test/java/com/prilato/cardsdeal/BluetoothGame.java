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

    /** The number of cards in the hand of the seat at this index position (1 is this device). */
    public static int hand(int position) {
        return PlayerCardService.findPlayerCard(position, 3).size();
    }

    /** Bob sends the inner content as the next numbered message. */
    public void bobSyncs(String content) throws Exception {
        SequenceService.findLastSequence();
        bob.sync(SequenceService.findLastSequence() == null ? 1 : SequenceService.findLastSequence().getSeqId() + 1, content);
    }
}
