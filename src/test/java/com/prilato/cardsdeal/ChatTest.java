/*
 * Drives a joined two-player game through its chat dialog: Alice's typed line goes out to Bob, two
 * coded lines from Bob come back, and the dialog is closed and reopened twice. The chat button is
 * clicked before BluetoothGame.dialog() is read, so the dialog that is held is the one the button
 * opened. The lines helper reads the adapter behind R.id.chat_list, so the last check shows that
 * all three lines are still there after the dialog is reopened.
 */
package com.prilato.cardsdeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 40: chat lines sent to Bob and received from him; the chat opens again after it was closed. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void linesGoBothWaysAndTheChatOpensAgainAfterClosing() throws Exception {
        BluetoothGame game = BluetoothGame.joined(new int[] {1, 2, 3, 4, 5}, new int[0]);
        game.activity.findViewById(R.id.chat_button).performClick();
        Dialog chat = BluetoothGame.dialog();
        ((EditText) chat.findViewById(R.id.txtMsg)).setText("hello");
        chat.findViewById(R.id.btnSend).performClick();
        // Sending is asynchronous, so the test waits up to 10000 ms for Bob's raw received text to
        // hold a sequence code that starts with "chat_".
        AppHost.runUntil(() -> game.bob.received().contains("\"seq_cod\":\"chat_"), 10000);
        List<String> sent = new ArrayList<>();
        // Each content is turned into its JSON text, so the sent line can be found with contains
        // whatever else Bob received and in whatever order.
        for (JSONArray content : game.bob.contents()) {
            sent.add(content.toString());
        }
        assertTrue(sent.contains("[{\"chat\":\"hello\"}]"));

        // Bob's second line is read before the first is shown: each keeps its own words
        game.bob.write(game.bob.coded("chat_12:00:00_1", "[{\"chat\":\"hi Alice\"}]"));
        game.bob.write(game.bob.coded("chat_12:00:01_1", "[{\"chat\":\"ok\"}]"));
        // Bob's two writes must be handled before the list is read; otherwise the adapter could
        // hold fewer than three lines.
        game.bob.settle();
        // The local line is labelled with the upper-case name and Bob's lines with "Bob", each
        // followed by a colon and two spaces, in the order the lines were written.
        assertEquals(Arrays.asList("ALICE:  hello", "Bob:  hi Alice", "Bob:  ok"), lines(game));

        // closed by the chat button or by a touch on the table, it opens again
        game.activity.findViewById(R.id.chat_button).performClick();
        assertFalse(chat.isShowing());
        game.activity.findViewById(R.id.chat_button).performClick();
        assertTrue(chat.isShowing());
        // An ACTION_DOWN at (10, 10) delivered to the activity itself is the touch on the table.
        game.activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(chat.isShowing());
        game.activity.findViewById(R.id.chat_button).performClick();
        assertTrue(chat.isShowing());
        // Reopening does not clear the list: the same three lines remain.
        assertEquals(3, lines(game).size());
    }

    /**
     * Copies every adapter item, cast to String, in adapter order; with no items it returns an
     * empty list.
     */
    private static List<String> lines(BluetoothGame game) {
        ListAdapter adapter = ((ListView) game.activity.findViewById(R.id.chat_list)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add((String) adapter.getItem(i));
        }
        return out;
    }
}
