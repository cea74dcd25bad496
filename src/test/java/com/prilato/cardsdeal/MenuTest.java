/*
 * Robolectric tests of the app around a game: the play-via menu shown at launch with the card
 * database filled, the How to play screen, TutorialActivity closing on touch or by timeout, the
 * showcase tour that precedes the tutorial on the first Bluetooth entry, About us, the
 * achievements and leaderboard menu items that depend on sign-in, and the exit dialog on Back.
 * Most tests start MainActivity through AppHost.start and run posted work with AppHost.idle,
 * reading shared game state through the static Constant fields.
 */
package com.prilato.cardsdeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.prilato.cardsdeal.ui.AboutUs;
import com.prilato.cardsdeal.ui.MainActivity;
import com.prilato.cardsdeal.ui.TutorialActivity;
import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.service.CardService;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app shell: the play-via menu, how to play, the tutorial, the Bluetooth tour, the overflow menu and exit. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * isShown is true only when the view and every ancestor are visible, so a view inside a hidden
     * layout counts as hidden.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    @Test
    public void launchShowsPlayViaMenu() throws Exception {
        MainActivity activity = AppHost.start().get();
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.contains("Bluetooth") && texts.contains("Internet") && texts.contains("How to play"));
        assertTrue(shown(activity, R.id.playVia_layout));
        // Of the other screens none may be showing, so the launch state is the play-via menu
        // alone.
        assertFalse(shown(activity, R.id.bluetooth_layout) || shown(activity, R.id.internet_layout)
                || shown(activity, R.id.screen_how_to_play) || shown(activity, R.id.screen_game));
        // The full deck of 106 cards must already be in the database right after launch, before
        // any game starts.
        assertEquals("the card database is seeded with the whole deck", 106, CardService.findAllCards().size());
    }

    @Test
    public void howToPlayOpensAndGoesBack() throws Exception {
        MainActivity activity = AppHost.start().get();
        activity.findViewById(R.id.btn_how_to_play).performClick();
        // The idle lets work posted by the click run; the back click below is checked without
        // idling, so its switch must happen within the click itself.
        AppHost.idle(100);
        assertTrue(shown(activity, R.id.screen_how_to_play));
        assertFalse(shown(activity, R.id.playVia_layout));
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(shown(activity, R.id.playVia_layout));
        assertFalse(shown(activity, R.id.screen_how_to_play));
    }

    @Test
    public void tutorialFinishesOnTouchOrAfterTenSeconds() throws Exception {
        TutorialActivity touched = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        View gif = touched.findViewById(R.id.GifImageView);
        assertTrue(gif.isShown());
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_DOWN on the animation is enough to finish the tutorial; no ACTION_UP is
        // sent.
        gif.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(touched.isFinishing());

        TutorialActivity waited = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // Together with the next check this brackets the timeout: not finished after 9000 ms,
        // finished by 10500 ms.
        AppHost.idle(9000);
        assertFalse(waited.isFinishing());
        AppHost.idle(1500);
        assertTrue(waited.isFinishing());
    }

    @Test
    public void firstBluetoothEntryShowsTourThenTutorial() throws Exception {
        MainActivity activity = AppHost.start().get();
        activity.findViewById(R.id.bluetooth).performClick();
        AppHost.idle(500);
        // The first Bluetooth entry opens the showcase tour instead of starting the tutorial right
        // away.
        assertTrue(Constant.gameMethod.getShowcaseView().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        View next = Constant.gameMethod.getShowcaseView().findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button);
        next.performClick();
        next.performClick();
        // After two taps on the tour's button it is still open, so the tour has three steps before
        // it closes.
        assertTrue(Constant.gameMethod.getShowcaseView().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        next.performClick();
        // The third tap clears the shared showcase reference and only then is TutorialActivity
        // started.
        assertNull(Constant.gameMethod.getShowcaseView());
        assertEquals(TutorialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Going back and entering Bluetooth again checks the second visit: no tour this time, but
        // the tutorial still starts.
        activity.findViewById(R.id.button_bback).performClick();
        activity.findViewById(R.id.bluetooth).performClick();
        AppHost.idle(500);
        assertNull(Constant.gameMethod.getShowcaseView());
        assertEquals(TutorialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutUsShowsTheTexts() throws Exception {
        MainActivity activity = AppHost.start().get();
        // The shadow only records the started intent, so AboutUs is built separately from that
        // intent to read its texts.
        shadowOf(activity).clickMenuItem(R.id.menu_about_us);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutUs.class.getName(), intent.getComponent().getClassName());
        AboutUs about = Robolectric.buildActivity(AboutUs.class, intent).setup().get();
        List<String> texts = AppHost.texts(about);
        assertTrue(texts.contains("Cards Deal"));
        assertTrue(texts.contains("Developer: the Cards Deal team"));
        assertTrue(texts.contains("Visit our website"));
    }

    @Test
    public void achievementsAndLeaderboardOpenOnlyWhenSignedIn() throws Exception {
        MainActivity activity = AppHost.start().get();
        // The achievement and leaderboard items are expected to work here only because the API
        // client already reports connected at launch.
        assertTrue(Constant.mGoogleApiClient.isConnected());
        shadowOf(activity).clickMenuItem(R.id.menu_achievement);
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity).clickMenuItem(R.id.menu_leaderboard);
        Intent board = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES", board.getAction());
        assertEquals("CgkI0000000000EAIQAA", board.getStringExtra("leaderboard_id"));

        activity.findViewById(R.id.internet).performClick();
        activity.findViewById(R.id.button_sign_out).performClick();
        // Clearing the recorded intents makes the null below mean that neither menu item started
        // anything after signing out.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).clickMenuItem(R.id.menu_achievement);
        shadowOf(activity).clickMenuItem(R.id.menu_leaderboard);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void closingAchievementsOrLeaderboardLeavesTheBluetoothLobbyAlone() throws Exception {
        MainActivity activity = AppHost.start().get();
        activity.findViewById(R.id.bluetooth).performClick();
        AppHost.idle(500);
        shadowOf(activity).clickMenuItem(R.id.menu_leaderboard);
        // The leaderboard and achievements screens are started for a result, and each is answered
        // here, one cancelled and one OK.
        Intent board = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(board, Activity.RESULT_CANCELED, null);
        shadowOf(activity).clickMenuItem(R.id.menu_achievement);
        Intent achievements = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(achievements, Activity.RESULT_OK, null);
        AppHost.idle(100);
        // Neither result may show a toast or pull the activity out of Bluetooth mode; the lobby
        // must stay visible.
        assertNull(ShadowToast.getLatestToast());
        assertTrue(Constant.isBluetooth);
        assertTrue(shown(activity, R.id.bluetooth_layout));
    }

    @Test
    public void backKeyAsksNoStaysYesFinishes() throws Exception {
        MainActivity activity = AppHost.start().get();
        pressBack(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The exit prompt is found through the latest dialog and its texts rather than by id.
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList("Exit", "Do you want to leave the game?")));
        dialog.findViewById(R.id.negativeButton).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        pressBack(activity);
        // The second Back shows the same dialog object again rather than a new one.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.positiveButton).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends a full key press, down then up, and idles so any posted handling runs.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.idle(100);
        // Back alone never finishes the activity; only the dialog's positive button does.
        assertFalse(activity.isFinishing());
    }
}
