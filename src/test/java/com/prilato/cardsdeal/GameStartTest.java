/*
 * Starts a game in three ways and checks what each side holds. As host, Play sends Bob a 106-card
 * deck under "play", deals five cards to each seat with Alice's faces shown and Bob's backs, and
 * after Bob's "116" sync in WAIT_DEAL_OUT2 takes the first turn, whose two drawn cards are
 * reported in "106". As client, Alice takes the given deck position by position and draws the next
 * two cards on her turn. A third, inactive seat gets no cards.
 */
package com.prilato.cardsdeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.bean.PlayerCardBean;
import com.prilato.cardsdeal.util.service.CardFileNameService;
import com.prilato.cardsdeal.util.service.PlayerCardService;
import com.prilato.cardsdeal.util.service.PlayerService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 21 and 22: the deal, the first turn and its draw, as host and as client. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Test
    public void theHostSendsItsDeckDealsFiveEachAndTakesTheFirstTurn() throws Exception {
        BluetoothGame game = BluetoothGame.lobby();
        game.activity.findViewById(R.id.button_play).performClick();
        // Dealing runs in the background, so the test waits up to 60000 ms for both hands to reach
        // five.
        AppHost.runUntil(() -> BluetoothGame.hand(1) == 5 && BluetoothGame.hand(2) == 5, 60000);
        TreeSet<Integer> keys = new TreeSet<>();
        for (JSONArray content : game.bob.contents()) {
            // Only contents whose first object has "play" carry the deck, and every such deck must
            // hold 106 keys.
            if (content.getJSONObject(0).has("play")) {
                JSONArray deck = new JSONArray(content.getJSONObject(0).getString("play"));
                assertEquals(106, deck.length());
                for (int i = 0; i < deck.length(); i++) {
                    keys.add(deck.getInt(i));
                }
            }
        }
        // With a first key of 1, a last key of 106 and 106 distinct keys, the deck holds each of
        // the keys 1 to 106 exactly once.
        assertEquals(Arrays.asList(1, 106, 106), Arrays.asList(keys.first(), keys.last(), keys.size()));
        // Faces are indexed by card number 0 to 4, so the expected names follow hand order and can
        // be compared with the frame's faces in the same order.
        String[] faces = new String[5];
        for (PlayerCardBean card : PlayerCardService.findPlayerCard(1, 3)) {
            faces[card.getNumber()] = CardFileNameService.findCardFileName(card.getCardKey(), 2);
        }
        assertEquals(Arrays.asList(faces), BluetoothGame.faces(game.activity.findViewById(R.id.position1_hand_frame)));
        assertEquals(Collections.nCopies(5, "t_back"), BluetoothGame.faces(game.activity.findViewById(R.id.position2_hand_frame)));

        // Bob's "116" sync in state WAIT_DEAL_OUT2 lets the host go on to the first turn, which
        // the next wait checks.
        game.bob.sync2("WAIT_DEAL_OUT2", "[{\"116\":\"116\"},{\"sync_who\":\"" + BluetoothGame.BOB + "\"}]");
        AppHost.runUntil(() -> Constant.monopolyTableScreen.isYourTurn() && BluetoothGame.hand(1) == 7, 30000);
        JSONObject turn = game.bob.last("100");
        assertEquals(Arrays.asList(AppHost.LOCAL_ADDRESS, 1), Arrays.asList(turn.get("sync_who"), turn.get("sync_turn")));
        JSONArray drawn = new JSONArray(game.bob.last("106").getString("sync_hand"));
        List<Integer> hand = PlayerCardService.findKeyOfPlayerCard(1, 3);
        // "sync_hand" is a list of pairs whose first element is the card key; both drawn keys must
        // now be in Alice's hand.
        assertTrue(hand.contains(drawn.getJSONArray(0).getInt(0)) && hand.contains(drawn.getJSONArray(1).getInt(0)));
        List<String> shown = AppHost.texts(game.activity);
        assertTrue(shown.toString(), shown.contains("It's your turn now") && shown.contains("Action: 3"));
    }

    @Test
    public void aClientTakesTheHostsDeckAndDrawsTwoOnItsTurn() throws Exception {
        int[] deck = BluetoothGame.deck(new int[] {20, 68, 33, 96, 55, 21, 1}, new int[] {2, 70});
        BluetoothGame game = BluetoothGame.joined(deck);
        // Each of the 96 numbered positions of type 1 must hold the key at the same index of the
        // deck, so the client keeps the host's order.
        for (int number = 0; number < 96; number++) {
            assertEquals(deck[number], PlayerCardService.findPlayerCardByNumberAndType(number, 1).getCardKey());
        }
        // Alice's hand holds 20, 68, 33, 96 and 55; 21 and 1 are still in the deck, to be drawn on
        // her turn.
        assertEquals(new TreeSet<>(Arrays.asList(20, 68, 33, 96, 55)), new TreeSet<>(PlayerCardService.findKeyOfPlayerCard(1, 3)));
        assertEquals(Collections.nCopies(5, "t_back"), BluetoothGame.faces(game.activity.findViewById(R.id.position2_hand_frame)));

        game.aliceTurn();
        AppHost.runUntil(() -> BluetoothGame.hand(1) == 7, 10000);
        assertTrue(PlayerCardService.findKeyOfPlayerCard(1, 3).containsAll(Arrays.asList(21, 1)));
        // Each pair is a key and its number; 95 and 94 are the two highest of the 96 positions
        // checked above, so the draw takes them from the top down.
        assertEquals("[[21,95],[1,94]]", new JSONArray(game.bob.last("106").getString("sync_hand")).toString());
    }

    @Test
    public void anInactiveSeatGetsNoCardsAndTheActiveOnesFiveEach() throws Exception {
        BluetoothGame game = BluetoothGame.lobby();
        PlayerService.insertPlayer(new Player("00:11:22:33:44:03", "Carol", 3, 3, 1, 1, 0)); // a seat that has dropped out
        game.activity.findViewById(R.id.button_play).performClick();
        // The wait ends once Alice has at least five cards and the table timer is gone.
        AppHost.runUntil(() -> BluetoothGame.hand(1) >= 5 && Constant.monopolyTableScreen.getTimer() == null, 60000);
        // The rest is 96, that is 106 − 5 − 5, because only the two active seats were dealt.
        assertEquals(Arrays.asList(5, 5, 0, 96), Arrays.asList(BluetoothGame.hand(1), BluetoothGame.hand(2), BluetoothGame.hand(3),
                PlayerCardService.findPlayerCard(1).size()));
    }
}
