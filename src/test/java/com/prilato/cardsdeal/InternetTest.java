/*
 * Drives the main activity's internet menu through Games classes whose state the tests read and
 * set directly: the current room and the invitation listener. Each test opens the menu with
 * internet(); the helpers check whether views are shown, read text, check an invited player's
 * waiting screen and the return to the menu. The tests cover signing out and in, inviting through
 * the select-opponents and waiting-room intents, accepting from the inbox and from the popup, seat
 * order, and a failing sign-in during play.
 */
package com.prilato.cardsdeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.prilato.cardsdeal.ui.MainActivity;
import com.prilato.cardsdeal.ui.TutorialActivity;
import com.prilato.cardsdeal.util.Constant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Internet play through the Play Games stand-in: sign in and out, invite, inbox, invitation popup, leaving. */
@RunWith(RobolectricTestRunner.class)
public class InternetTest {

    /**
     * Starts the app through AppHost, clicks the internet entry and idles 100 ms so that posted UI
     * work has run before a test looks at any screen.
     */
    private static MainActivity internet() throws Exception {
        MainActivity activity = AppHost.start().get();
        activity.findViewById(R.id.internet).performClick();
        AppHost.idle(100);
        return activity;
    }

    /**
     * isShown is true only when the view and all of its ancestors are visible, so a hidden parent
     * layout also counts as not shown.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * An invited player waits on the client screen with the inviter named and seated as Player 1,
     * is not the host, and holds a room.
     */
    private static void assertWaitingFor(MainActivity activity, String inviter) {
        assertTrue(shown(activity, R.id.screen_client));
        assertEquals("Waiting " + inviter + " to start the game!", text(activity, R.id.waiting_host));
        assertTrue(AppHost.texts(activity).contains("Player 1: " + inviter));
        assertFalse(Constant.isInternetHost);
        assertNotNull(Games.RealTimeMultiplayer.room);
    }

    /**
     * Leaving clears the room and brings back the play-via layout with the internet layout hidden.
     */
    private static void assertLeftToMenu(MainActivity activity) {
        assertNull(Games.RealTimeMultiplayer.room);
        assertTrue(shown(activity, R.id.playVia_layout));
        assertFalse(shown(activity, R.id.internet_layout));
    }

    @Test
    public void signOutAndIn() throws Exception {
        MainActivity activity = internet();
        // The first visit to the internet menu also starts TutorialActivity.
        assertEquals(TutorialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown(activity, R.id.screen_main));
        assertEquals("Local Player", text(activity, R.id.player_name));
        activity.findViewById(R.id.button_sign_out).performClick();
        AppHost.idle(100);
        assertTrue(shown(activity, R.id.screen_sign_in));
        assertFalse(shown(activity, R.id.screen_main));
        assertFalse(Constant.mGoogleApiClient.isConnected());
        activity.findViewById(R.id.button_sign_in).performClick();
        AppHost.idle(100);
        assertTrue(shown(activity, R.id.screen_main));
        assertFalse(shown(activity, R.id.screen_sign_in));
        assertEquals("Local Player", text(activity, R.id.player_name));
    }

    @Test
    public void invitePlayersCreatesRoomAndWaitingRoom() throws Exception {
        MainActivity activity = internet();
        activity.findViewById(R.id.button_invite_players).performClick();
        // Inviting starts the select-opponents intent for a result, and the wait screen shows
        // while that screen is open.
        ShadowActivity.IntentForResult select = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.SHOW_SELECT_OPPONENTS", select.intent.getAction());
        assertTrue(shown(activity, R.id.screen_wait));
        // Returning the player id "bob" must add a participant "p_bob" to the new room and then
        // open the waiting room.
        shadowOf(activity).receiveResult(select.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<>(Arrays.asList("bob"))));
        AppHost.idle(100);
        assertNotNull(Games.RealTimeMultiplayer.room.getParticipant("p_bob"));
        ShadowActivity.IntentForResult waiting = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM", waiting.intent.getAction());
        // Cancelling the waiting room must leave the room and return to the menu.
        shadowOf(activity).receiveResult(waiting.intent, Activity.RESULT_CANCELED, null);
        AppHost.idle(100);
        assertLeftToMenu(activity);
    }

    @Test
    public void inboxInvitationJoinsAndWaits() throws Exception {
        MainActivity activity = internet();
        activity.findViewById(R.id.button_see_invitations).performClick();
        ShadowActivity.IntentForResult inbox = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.SHOW_INVITATIONS", inbox.intent.getAction());
        Invitation invitation = new Invitation("inv_bob", new Participant("p_bob", "bob", "Bob", Participant.STATUS_JOINED, true));
        // An invitation returned from the inbox is joined at once, without the popup.
        shadowOf(activity).receiveResult(inbox.intent, Activity.RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_INVITATION, invitation));
        AppHost.idle(100);
        assertWaitingFor(activity, "Bob");
    }

    @Test
    public void invitationPopupAcceptThenLeave() throws Exception {
        MainActivity activity = internet();
        Games.Invitations.listener.onInvitationReceived(new Invitation("inv_ann", new Participant("p_ann", "ann", "Ann", Participant.STATUS_JOINED, true)));
        assertTrue(shown(activity, R.id.invitation_popup));
        // Removing the invitation by its id hides the popup again.
        Games.Invitations.listener.onInvitationRemoved("inv_ann");
        assertFalse(shown(activity, R.id.invitation_popup));

        Games.Invitations.listener.onInvitationReceived(new Invitation("inv_bob", new Participant("p_bob", "bob", "Bob", Participant.STATUS_JOINED, true)));
        assertTrue(shown(activity, R.id.invitation_popup));
        // The popup names the inviter's display name, not the player id.
        assertEquals("Bob is inviting you to play", text(activity, R.id.incoming_invitation_text));
        activity.findViewById(R.id.button_accept_popup_invitation).performClick();
        AppHost.idle(100);
        assertWaitingFor(activity, "Bob");
        assertFalse(shown(activity, R.id.invitation_popup));

        // The back button on the waiting screen leaves the room.
        activity.findViewById(R.id.button_iback2).performClick();
        AppHost.idle(100);
        assertLeftToMenu(activity);
    }

    @Test
    public void theInviterTakesView1AndTheOthersFollowInIdOrder() throws Exception {
        MainActivity activity = internet();
        Games.Invitations.listener.onInvitationReceived(new Invitation("inv_bob", new Participant("p_bob", "bob", "Bob", Participant.STATUS_JOINED, true)));
        activity.findViewById(R.id.button_accept_popup_invitation).performClick();
        // Amy is added to the room before the idle, so the seat list is built with all three
        // players.
        Games.RealTimeMultiplayer.room.put(new Participant("p_amy", "Amy")); // Amy has joined Bob's room already
        AppHost.idle(100);
        List<String> shown = AppHost.texts(activity);
        // The inviter is Player 1, the local player Player 2 and Amy Player 3.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Player 1: Bob", "Player 2: Local Player", "Player 3: Amy")));
    }

    @Test
    public void aSignInThatKeepsFailingDuringAGameIsRetriedOnce() throws Exception {
        MainActivity activity = internet();
        // The counter is kept in an array so the anonymous class can increment it while the
        // variable itself stays effectively final.
        int[] tries = {0};
        // Each connect counts one try and posts a new SIGN_IN_REQUIRED failure 100 ms later, so
        // every retry fails again.
        Constant.mGoogleApiClient = new GoogleApiClient() {
            @Override
            public void connect() {
                tries[0]++;
                new Handler(Looper.getMainLooper()).postDelayed(() -> activity.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null)), 100);
            }
        };
        // With mPlaying set, the first failure leads to one connect, and that connect's own
        // failure must not start another; after 1000 ms exactly one try is counted.
        Constant.mPlaying = true;
        activity.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null));
        AppHost.idle(1000);
        assertEquals(1, tries[0]);
    }
}
