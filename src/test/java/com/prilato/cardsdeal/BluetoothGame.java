package com.prilato.cardsdeal;

import android.app.Dialog;
import android.widget.EditText;

import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.ui.MainActivity;
import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.bean.SequenceBean;
import com.prilato.cardsdeal.util.service.PlayerCardService;
import com.prilato.cardsdeal.util.service.PlayerService;
import com.prilato.cardsdeal.util.service.SequenceService;

import org.robolectric.shadows.ShadowDialog;

/** A two-player Bluetooth game: this device (Alice) and a BluetoothPeer (Bob) at the other seat; either hosts. */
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
        nameBoth(bob);
        return new BluetoothGame(activity, bob);
    }

    /** Alice saves her name in the dialog the app shows, and Bob sends his. */
    private static void nameBoth(BluetoothPeer bob) throws Exception {
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.etName)).setText("Alice");
        nameDialog.findViewById(R.id.positiveButton).performClick();
        bob.settle();
        bob.sync2("NAME_" + BOB, "[{\"115\":\"115\"},{\"sync_who\":\"" + BOB + "\"},{\"sync_name\":\"Bob\"}]");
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
        nameBoth(bob);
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

    /** The view of Alice's hand card with this key: its child index in the hand is its number. */
    private static android.view.View handCard(int key) {
        return Constant.monopolyTableScreen.getP1HandLayout().getChildAt(PlayerCardService.findPlayerCard(key, 1, 3).getNumber());
    }

    /** Alice's finger flings her hand card with this key by dx, dy (up: dy < 0, left: dx < 0). */
    public static void swipe(int key, float dx, float dy) {
        android.view.View card = handCard(key);
        long t = android.os.SystemClock.uptimeMillis();
        card.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, 300, 0));
        card.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 50 + dx / 2, 300 + dy / 2, 0));
        card.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 50 + dx, 300 + dy, 0));
        AppHost.idle(100);
    }

    public static void swipeUp(int key) {
        swipe(key, 0, -300);
    }

    public static void swipeLeft(int key) {
        swipe(key, -300, 0);
    }

    /** Alice lays her hand card with this key on the table and waits until the move is done. */
    public static void lay(int key) throws InterruptedException {
        swipeUp(key);
        AppHost.runUntil(() -> PlayerCardService.findPlayerCard(key, 1, 5) != null && !busy(), 30000);
    }

    /** True while Alice's last move is still running (the app then ignores her gestures). */
    public static boolean busy() {
        return com.prilato.cardsdeal.util.SaveSharedPreference.getPrefInProgress(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /** The player at this address becomes inactive, as when he leaves the game. */
    public static void leaves(String address) {
        Player player = PlayerService.findPlayer(address);
        player.setPlayActive(0);
        PlayerService.updatePlayer(player);
    }

    /** The dialog shown last that is still open, or null. */
    public static Dialog dialog() {
        java.util.List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).isShowing()) {
                return all.get(i);
            }
        }
        return null;
    }

    /** The texts shown in the open dialog, joined by blanks. */
    public static String dialogText() {
        return String.join(" ", AppHost.texts(dialog().getWindow().getDecorView()));
    }

    /** Taps this button (e.g. R.id.positiveButton) of the open dialog. */
    public static void press(int button) {
        dialog().findViewById(button).performClick();
        AppHost.idle(100);
    }

    /** Taps the row at this position of the grid in the open dialog (a chooser, the bank). */
    public static void pick(int position) {
        android.widget.GridView grid = dialog().findViewById(R.id.gridview);
        grid.getAdapter().getView(position, null, grid).performClick();
        AppHost.idle(100);
    }

    /** The texts of every custom toast (the cloud with cards) shown so far. */
    public static java.util.List<String> toasts() {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (android.widget.Toast toast : org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() != null) {
                out.addAll(AppHost.texts(toast.getView()));
            }
        }
        return out;
    }

    /** Alice taps her hand card with this key. */
    public static void tap(int key) {
        android.view.View card = handCard(key);
        long t = android.os.SystemClock.uptimeMillis();
        card.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, 300, 0));
        card.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 50, 300, 0));
        AppHost.idle(500); // a touch sooner would be a double tap
    }

    /** Two fingers side by side on the view; the second then turns about the first by these degrees. */
    public static void rotate(android.view.View view, double degrees) {
        double angle = Math.toRadians(degrees);
        float[] first = {100, 100};
        float[] turned = {(float) (100 + 100 * Math.cos(angle)), (float) (100 + 100 * Math.sin(angle))};
        int second = 1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_DOWN, first));
        view.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_POINTER_DOWN | second, first, new float[] {200, 100}));
        view.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_MOVE, first, turned));
        view.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_POINTER_UP | second, first, turned));
        view.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_UP, first));
        AppHost.idle(100);
    }

    private static android.view.MotionEvent touch(int action, float[]... fingers) {
        android.view.MotionEvent.PointerProperties[] ids = new android.view.MotionEvent.PointerProperties[fingers.length];
        android.view.MotionEvent.PointerCoords[] at = new android.view.MotionEvent.PointerCoords[fingers.length];
        for (int i = 0; i < fingers.length; i++) {
            ids[i] = new android.view.MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new android.view.MotionEvent.PointerCoords();
            at[i].x = fingers[i][0];
            at[i].y = fingers[i][1];
        }
        long t = android.os.SystemClock.uptimeMillis();
        return android.view.MotionEvent.obtain(t, t, action, fingers.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The drawable each image view right under the group was decoded from, e.g. t_back for a face-down card. */
    public static java.util.List<String> faces(android.view.View group) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < ((android.view.ViewGroup) group).getChildCount(); i++) {
            android.view.View view = ((android.view.ViewGroup) group).getChildAt(i);
            if (view instanceof android.widget.ImageView) {
                android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) view).getDrawable()).getBitmap();
                out.add(org.robolectric.Shadows.shadowOf(bitmap).getDescription().replaceAll("(?s).*drawable/(\\w+).*", "$1"));
            }
        }
        return out;
    }

    /** Bob (index 2 here) lays his hand card with this key on the table as a property of this colour (his 102). */
    public void bobLays(int key, int colour) throws Exception {
        bobSyncs("[{\"102\":\"102\"},{\"sync_who\":\"" + BOB + "\"},{\"sync_idx\":0},{\"sync_key\":" + key
                + "},{\"sync_slct_key\":" + colour + "},{\"sync_is_hand\":true}]");
        AppHost.runUntil(() -> PlayerCardService.findPlayerCard(key, 2, 5) != null, 30000);
    }

    /** Bob sends the inner content as the next numbered message. */
    public void bobSyncs(String content) throws Exception {
        SequenceBean last = SequenceService.findLastSequence();
        bob.sync(last == null ? 1 : last.getSeqId() + 1, content);
    }
}
