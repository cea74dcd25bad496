/*
 * Feeds four of Bob's sync messages in turn and checks Alice's table after each: a 104 banks his
 * money card 7, a 102 lays property 70 from his hand, and two 103 messages discard 36 and 37. Each
 * step waits up to 10 seconds for the table or the card records to change before the next message
 * goes in, so the messages are handled in order. At the end only card 8 of his five is left in his
 * hand.
 */
package com.prilato.cardsdeal;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.prilato.cardsdeal.util.service.PlayerCardService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 24, 25 and 37 as received: Bob's bank, property and discards show at his seat and on the pile. */
@RunWith(RobolectricTestRunner.class)
public class RemoteMovesTest {

    @Test
    public void bobsBankPropertyAndDiscardsShowOnTheTable() throws Exception {
        // The second array is Bob's hand; its five cards are used up one per message, leaving only
        // 8.
        BluetoothGame game = BluetoothGame.joined(new int[] {1, 2, 3, 4, 5}, new int[] {7, 70, 36, 37, 8});
        String bob = "{\"sync_who\":\"" + BluetoothGame.BOB + "\"}";
        TextView money = game.activity.findViewById(R.id.position2_money_value);
        game.bobSyncs("[{\"104\":\"104\"}," + bob + ",{\"sync_key\":7},{\"sync_idx\":0}]");
        // Card 7 is worth 2M, so Bob's money counter reads 2M once the bank message is handled.
        AppHost.runUntil(() -> money.getText().toString().equals("2M"), 10000);
        ViewGroup properties = game.activity.findViewById(R.id.position2_prop_frame);
        // sync_is_hand true makes 70 come from Bob's hand, and sync_slct_key 2 goes with it.
        game.bobSyncs("[{\"102\":\"102\"}," + bob + ",{\"sync_idx\":0},{\"sync_key\":70},{\"sync_slct_key\":2},{\"sync_is_hand\":true}]");
        AppHost.runUntil(() -> properties.getChildCount() == 1, 10000);
        // The laid card must show the light blue property face at Bob's seat.
        assertEquals(Arrays.asList("t_prop_light_blue"), BluetoothGame.faces(properties.getChildAt(0)));
        game.bobSyncs("[{\"103\":\"103\"}," + bob + ",{\"sync_deck2\":\"[[36,0]]\"}]");
        // The discard pile is read from the card records with findKeyOfPlayerCard(0, 2); one key
        // after the first discard, two after the second.
        AppHost.runUntil(() -> PlayerCardService.findKeyOfPlayerCard(0, 2).size() == 1, 10000);
        game.bobSyncs("[{\"103\":\"103\"}," + bob + ",{\"sync_deck2\":\"[[37,1]]\"}]");
        AppHost.runUntil(() -> PlayerCardService.findKeyOfPlayerCard(0, 2).size() == 2, 10000);

        // Discards keep their arrival order, 36 before 37, and both are drawn on the pile frame.
        assertEquals(Arrays.asList(36, 37), PlayerCardService.findKeyOfPlayerCard(0, 2));
        assertEquals(2, ((ViewGroup) game.activity.findViewById(R.id.deck_frame2)).getChildCount());
        // The lookup with (2, 3) returns only 8, and one card stays drawn in Bob's hand frame: 5
        // dealt minus the banked, laid and two discarded.
        assertEquals(Arrays.asList(8), PlayerCardService.findKeyOfPlayerCard(2, 3));
        assertEquals(1, ((ViewGroup) game.activity.findViewById(R.id.position2_hand_frame)).getChildCount());
    }
}
