/*
 * Robolectric tests that drive the app's Bluetooth lobby through MainActivity. Every test starts
 * with lobby(), which opens Bluetooth mode and clears the record of started activities, so later
 * intent checks see only what the test itself triggers. Remote phones are BluetoothPeer objects
 * wired through Robolectric's Bluetooth shadows, and the tests check what the app writes to them
 * along with its dialogs, toasts, player records and chat service. Results that arrive on the
 * app's own threads are awaited with AppHost.runUntil or settle() before anything is asserted.
 */
package com.prilato.cardsdeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.EditText;

import com.prilato.cardsdeal.ui.MainActivity;
import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.service.PlayerService;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Bluetooth lobby: entering and leaving, discoverable, invite, join, change name, play and the host-only tips. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLobbyTest {
    /**
     * Fixed remote addresses; BOB matches the address BluetoothGame uses for Bob.
     */
    private static final String BOB = "00:11:22:33:44:02";
    private static final String CAROL = "00:11:22:33:44:03";
    private static final String DAVE = "00:11:22:33:44:04";

    private static MainActivity lobby() throws Exception {
        MainActivity activity = AppHost.start().get();
        activity.findViewById(R.id.bluetooth).performClick();
        AppHost.idle(500);
        // Without this, the intent started on entering Bluetooth mode could be returned by a later
        // getNextStartedActivity call, and the assertNull after a client's Invite tap would be
        // checking the wrong intent.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /** The socket the app opens to this device next (Robolectric hands every device one socket until reset). */
    private static BluetoothSocket nextSocket(String address) throws Exception {
        // Resetting first gives a fresh socket rather than one a previous invite in the same test
        // left behind, such as Bob's in the failed-invite test; the random UUID does not matter,
        // because the socket is shared per device.
        ShadowBluetoothDevice.reset();
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    private static List<String> dialogTexts() {
        // The latest dialog may already be dismissed, so these texts can come from a closed one.
        return AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static void waitForTexts(MainActivity activity, String... texts) throws InterruptedException {
        // Polls for up to 10 seconds, and every text must be on screen at the same time.
        AppHost.runUntil(() -> AppHost.texts(activity).containsAll(Arrays.asList(texts)), 10000);
    }

    @Test
    public void entersAndLeavesTheLobby() throws Exception {
        MainActivity activity = lobby();
        assertTrue(activity.findViewById(R.id.bluetooth_layout).isShown());
        assertFalse(activity.findViewById(R.id.playVia_layout).isShown());
        assertTrue(AppHost.texts(activity).containsAll(Arrays.asList("Invite", "Play", "Discoverable")));
        assertEquals(1, Constant.bluetoothChatService.getmChatService().getState()); // listening
        activity.findViewById(R.id.button_bback).performClick();
        AppHost.idle(100);
        assertTrue(activity.findViewById(R.id.playVia_layout).isShown());
        assertFalse(activity.findViewById(R.id.bluetooth_layout).isShown());
        // Leaving the lobby also drops the chat service, not just the view.
        assertNull(Constant.bluetoothChatService.getmChatService());
    }

    @Test
    public void discoverableAsksTheSystem() throws Exception {
        MainActivity activity = lobby();
        activity.findViewById(R.id.button_discoverable).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, asked.getAction());
        // The app asks to be discoverable for 300 seconds.
        assertEquals(300, asked.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
    }

    @Test
    public void hostInvitesAPlayer() throws Exception {
        MainActivity activity = lobby();
        BluetoothPeer bob = BluetoothPeer.invite(activity, BOB, "Bob");
        waitForTexts(activity, "Player 1: Local", "Player 2: Bob");
        AppHost.runUntil(() -> bob.received().contains("clientJoinDevice-"), 10000);
        // Only the prefix is fixed: the host's own slot is written as null, then Bob's address,
        // and more may follow.
        assertTrue(bob.received().startsWith("clientIndex-[null, " + BOB + ","));
        assertTrue(bob.received().contains("clientJoinDevice-[{\"indexPosition\":1,\"_name\":\"Bob\",\"_address\":\"" + BOB
                + "\",\"playerPointView\":2"));
        // After an invite the host is asked for a name, and the dialog still shows the default
        // "Local".
        assertTrue(dialogTexts().containsAll(Arrays.asList("Your name (3 to 10 characters)", "Local")));
    }

    @Test
    public void changeNameTakesThreeToTenCharacters() throws Exception {
        MainActivity activity = lobby();
        BluetoothPeer bob = BluetoothPeer.invite(activity, BOB, "Bob");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.etName);
        // " Al " is four characters counting the blanks, yet it is expected to be refused, so the
        // length rule is applied to less than the raw text.
        name.setText(" Al ");
        dialog.findViewById(R.id.positiveButton).performClick();
        bob.settle();
        // A refused name keeps the dialog open and sends nothing to Bob.
        assertTrue(dialog.isShowing());
        assertFalse(bob.received().contains("NAME_"));

        name.setText("Alice");
        dialog.findViewById(R.id.positiveButton).performClick();
        // An accepted name goes out as a coded message whose code is NAME_ followed by this
        // device's address.
        AppHost.runUntil(() -> bob.received().contains("{\"seq_cod\":\"NAME_" + AppHost.LOCAL_ADDRESS + "\"}"), 10000);
        assertFalse(dialog.isShowing());
        assertTrue(bob.contents().toString().contains(
                "[{\"115\":\"115\"},{\"sync_who\":\"" + AppHost.LOCAL_ADDRESS + "\"},{\"sync_name\":\"Alice\"}]"));
        // The lobby list shows the name upper-cased.
        waitForTexts(activity, "Player 1: ALICE");
    }

    @Test
    public void hostLeavesTheLobbyWithAPlayer() throws Exception {
        MainActivity activity = lobby();
        BluetoothPeer bob = BluetoothPeer.invite(activity, BOB, "Bob");
        activity.findViewById(R.id.button_bback).performClick();
        bob.settle();
        assertTrue(activity.findViewById(R.id.playVia_layout).isShown());
        // Leaving with a player connected clears the player records, the list adapter and the chat
        // service.
        assertTrue(PlayerService.findAllPlayers().isEmpty());
        assertEquals(0, Constant.bluetoothChatService.getmPlayerListArrayAdapter().getCount());
        assertNull(Constant.bluetoothChatService.getmChatService());
    }

    @Test
    public void leavingTheLobbyCancelsAPendingInvite() throws Exception {
        MainActivity activity = lobby();
        BluetoothSocket bob = nextSocket(BOB);
        // The socket stays mid-connect; runUntil below waits until the shadow reports it
        // connected.
        shadowOf(bob).blockConnect(); // Bob's phone does not answer yet
        BluetoothPeer.pick(activity, BOB, "Bob");
        AppHost.runUntil(bob::isConnected, 10000); // connecting
        activity.findViewById(R.id.button_bback).performClick();
        // Leaving must close the pending socket at once, with no idling first.
        assertFalse(bob.isConnected());
    }

    @Test
    public void aFailedInviteLeavesTheInvitedPlayersConnected() throws Exception {
        MainActivity activity = lobby();
        BluetoothPeer bob = BluetoothPeer.invite(activity, BOB, "Bob");
        // Closing the socket in advance makes the app's connect to Carol fail.
        nextSocket(CAROL).close(); // Carol's phone is out of reach
        BluetoothPeer.pick(activity, CAROL, "Carol");
        bob.settle();
        assertEquals("Unable to connect device Carol - " + CAROL, ShadowToast.getTextOfLatestToast());

        // The same name flow then shows that Bob's link survived Carol's failure.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText("Alice");
        dialog.findViewById(R.id.positiveButton).performClick();
        bob.settle();
        assertTrue(bob.received().contains("{\"seq_cod\":\"NAME_" + AppHost.LOCAL_ADDRESS + "\"}"));
    }

    @Test
    public void aPlayerLeavingIsToldToTheOthers() throws Exception {
        MainActivity activity = lobby();
        BluetoothPeer.invite(activity, BOB, "Bob");
        BluetoothPeer carol = BluetoothPeer.invite(activity, CAROL, "Carol");
        BluetoothPeer dave = BluetoothPeer.invite(activity, DAVE, "Dave");
        // The notice about Dave must still reach Carol when a linked player has no record; the
        // test waits for a clientJoinDevice- message that begins with Dave's address and directly
        // follows the end of an earlier message.
        PlayerService.deletePlayer(BOB); // Bob still linked, his record gone
        dave.drop();
        AppHost.runUntil(() -> carol.received().contains("]clientJoinDevice-" + DAVE), 10000);
    }

    @Test
    public void playWithNoPlayerWarns() throws Exception {
        // Pressing Play with nobody invited.
        lobby().findViewById(R.id.button_play).performClick();
        assertTrue(dialogTexts().containsAll(Arrays.asList("Warning", "Please invite your friend to play the game")));
    }

    @Test
    public void joinedClientListsPlayersAndGetsTipsOnInviteAndPlay() throws Exception {
        MainActivity activity = lobby();
        BluetoothPeer bob = BluetoothPeer.connect(BOB, "Bob");
        // Bob acts as host here: his index list puts him first and this device second, and his
        // join record gives him point of view 1, which makes this device a client.
        bob.sendRaw("clientIndex-[" + BOB + ", " + AppHost.LOCAL_ADDRESS + "]");
        bob.sendRaw("clientJoinDevice-[{\"indexPosition\":1,\"_name\":\"Bob\",\"_address\":\"" + BOB
                + "\",\"playerPointView\":1,\"playVia\":0,\"playFlag\":0,\"playActive\":1}]");
        assertFalse(Constant.isHost());
        waitForTexts(activity, "Player 1: Bob", "Player 2: Local");
        assertTrue(dialogTexts().contains("Your name (3 to 10 characters)"));

        activity.findViewById(R.id.button_invite).performClick();
        assertTrue(dialogTexts().contains("Only the host can invite players."));
        // A client's Invite must not open the device list; this relies on the queue cleared in
        // lobby().
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.button_play).performClick();
        assertTrue(dialogTexts().contains("Only the host can start the game."));
        // A client's Play must not open the game screen.
        assertFalse(activity.findViewById(R.id.screen_game).isShown());
    }
}
