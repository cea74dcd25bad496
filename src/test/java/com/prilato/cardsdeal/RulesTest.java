/*
 * Checks rent, which sets may take a house or a hotel, refusals of action cards with no target,
 * and how rent links are stored and read back. The first two tests use set() to write property
 * rows straight into the database and then query PlayerCardService, so no moves have to be played.
 * The third test drives a joined BluetoothGame and swipes cards from Alice's hand. Calls to set()
 * on the same position stack up, because each new row is numbered after the rows already stored
 * there.
 */
package com.prilato.cardsdeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.bean.CardBean;
import com.prilato.cardsdeal.util.bean.PlayerCardBean;
import com.prilato.cardsdeal.util.bean.RentLinkBean;
import com.prilato.cardsdeal.util.bean.RentPropertySetBean;
import com.prilato.cardsdeal.util.database.Database;
import com.prilato.cardsdeal.util.service.CardService;
import com.prilato.cardsdeal.util.service.PlayerCardService;
import com.prilato.cardsdeal.util.service.RentColorService;
import com.prilato.cardsdeal.util.service.RentPropertySetService;
import com.prilato.cardsdeal.util.service.WildcardRentTypeService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that rent, house, hotel and the action cards rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** Puts these cards on Alice's table (index 1) as the set at pos, turned to this colour. */
    private static void set(int pos, int colour, int... keys) {
        List<PlayerCardBean> rows = new ArrayList<>();
        for (int key : keys) {
            // The card's type and type-card key are copied from the card table, so the row looks
            // like a card that was really laid.
            CardBean card = CardService.findCard(key);
            PlayerCardBean row = new PlayerCardBean();
            row.setCardKey(key);
            row.setCardType(card.getType());
            row.setCardTypeKey(card.getTypeCardKey());
            // The selected key is the colour the card counts as; for a two-colour wildcard this
            // decides which set it completes, as the brown case below shows.
            row.setCardSelectedKey(colour);
            row.setPlayerPosition(1);
            row.setPlayerType(5);
            row.setPropertyPosition(pos);
            // Rows go into the database only after the loop, so the stored count leaves out this
            // call's own rows and rows.size() adds them: with two cards already at pos, a call
            // with two keys numbers them 2 and 3.
            row.setNumber(PlayerCardService.findPropertyByPropertyPosition(1, pos).size() + rows.size());
            rows.add(row);
        }
        PlayerCardService.insertPlayerCard(rows);
    }

    @Test
    public void theRentOfASetIsTheArraysRentForItsSize() throws Exception {
        AppHost.start();
        String[] all = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.allCards);
        for (String row : RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.rentPropertySet)) {
            // The row's own text is kept as the assertion message, so a failure names the array
            // entry that broke.
            int[] f = Arrays.stream(row.split(",")).mapToInt(Integer::parseInt).toArray(); // colour, cards, rent
            // Only the first f[1] cards whose second field is 4 and whose third field is this
            // colour are laid, which gives exactly the card count the array row expects.
            int[] keys = Arrays.stream(all).map(c -> c.split(",")).filter(c -> c[1].equals("4") && c[2].equals(String.valueOf(f[0])))
                    .mapToInt(c -> Integer.parseInt(c[0])).limit(f[1]).toArray();
            // The table is cleared for each row, so only this one set sits at position 0 when its
            // rent is read.
            PlayerCardService.deleteAllPlayerCard();
            set(0, f[0], keys);
            assertEquals(row, f[2], PlayerCardService.findPropertyRentCharge(1, 0));
        }
        PlayerCardService.deleteAllPlayerCard();
        set(0, 1, 68, 96); // a brown/light blue wildcard turned to brown completes the brown set
        assertEquals(2, PlayerCardService.findPropertyRentCharge(1, 0));
        set(0, 1, 42);
        // Card 42, which the refusal test shows to be the house card, adds 3 to the full brown
        // set's rent of 2.
        assertEquals(2 + 3, PlayerCardService.findPropertyRentCharge(1, 0));
        set(0, 1, 51);
        // Card 51 adds 4 more on top of the house, giving 9 in all.
        assertEquals(2 + 3 + 4, PlayerCardService.findPropertyRentCharge(1, 0));
        set(1, 2, 70, 43); // a house on a set that is not full adds nothing
        // Set 1 holds one card turned to colour 2 plus card 43, and its rent stays 1.
        assertEquals(1, PlayerCardService.findPropertyRentCharge(1, 1));
    }

    @Test
    public void housesGoOnFullSetsButNotRailroadOrUtilityAndHotelsOnHouses() throws Exception {
        AppHost.start();
        set(0, 6, 83, 84); // the full utility set
        set(1, 1, 68); // one brown card
        // Neither set qualifies yet: the utility set is full but may not take a house, and brown
        // holds only one card.
        assertTrue(PlayerCardService.findFullPropertyPositionWithoutHouse(1).isEmpty());
        set(1, 1, 69);
        // A second brown card fills set 1, so it is listed; the list holds Integers, hence the
        // cast.
        assertEquals(1, (int) PlayerCardService.findFullPropertyPositionWithoutHouse(1).get(0));
        // No set has a house yet, so no set may take a hotel.
        assertTrue(PlayerCardService.findFullPropertyPositionWithoutHotel(1).isEmpty());
        set(1, 1, 42);
        assertTrue(PlayerCardService.findFullPropertyPositionWithoutHouse(1).isEmpty());
        // Once the house is on it, set 1 leaves the house list and moves to the hotel list.
        assertTrue(PlayerCardService.findFullPropertyPositionWithoutHotel(1).contains(1));
    }

    @Test
    public void actionCardsWithoutATargetAreRefused() throws Exception {
        // Each pair is a card key and its warning. The text must match word for word, because the
        // whole dialog text is compared.
        String[][] refusals = {
            {"31", "Double the rent needs to be played with a rent card!"},
            {"57", "Properties you own are not in one of these colours!"},
            {"36", "This action card can not be used there is no non-full set of property available in other players!"},
            {"53", "This action card can not be used there is no full set of property available in other players!"},
            {"45", "This action card can not be used. There is no non-full set of property available!"},
            {"42", "House action card can only be used if the is full set of property (Not for Railroad and Utility)!"},
            {"48", "Just say no is use any time when an action card is played againt you!"},
        };
        // Alice holds only these seven cards, and Bob's cards stay in his hand, so no table offers
        // a target for any action.
        BluetoothGame game = BluetoothGame.joined(new int[] {31, 57, 36, 53, 45, 42, 48}, new int[] {9, 10, 11, 12, 13});
        game.aliceTurn();
        for (String[] refusal : refusals) {
            BluetoothGame.swipeUp(Integer.parseInt(refusal[0]));
            // The dialog text joins the title, the message and the button label with spaces.
            assertEquals("Warning " + refusal[1] + " OK", BluetoothGame.dialogText());
            BluetoothGame.press(R.id.positiveButton);
        }
        // An extra second lets any message the refusals might send go out before the checks below.
        AppHost.run(1000);
        assertEquals(7, BluetoothGame.hand(1));
        // Turn action 103 still shows 3, the count that TurnTest sees drop to 2 after one card is
        // played.
        assertEquals("3", Constant.gameMethod.getTurnAction(103)[1]);
        // No message 103 reached Bob. In TurnTest a played action card sends one, so none of these
        // cards was played.
        assertNull(game.bob.last("103"));
    }

    @Test
    public void rentLinksWhoseDigitsJoinAlikeStayApartAndLoadedRowsKeepTheirKey() throws Exception {
        AppHost.start();
        // Joining key and property key without a separator gives 112 for both pairs, so the two
        // links stay apart only if storage keeps the two fields separate.
        List<RentLinkBean> links = Arrays.asList(new RentLinkBean(1, 12), new RentLinkBean(11, 2));
        RentColorService.insertRentColors(links);
        WildcardRentTypeService.insertRentWildcardTypes(links);
        for (List<RentLinkBean> loaded : Arrays.asList(RentColorService.findAllRentColor(), WildcardRentTypeService.findAllRentWildcardTypeBean())) {
            List<String> pairs = new ArrayList<>();
            // The comma between the fields keeps 1,12 and 11,2 distinct in this check.
            loaded.forEach(link -> pairs.add(link.getKey() + "," + link.getPropertyKey()));
            assertTrue(pairs.toString(), pairs.containsAll(Arrays.asList("1,12", "11,2")));
        }
        // get(0) throws if no rent property set has been stored.
        RentPropertySetBean set = RentPropertySetService.findAllRentPropertySet().get(0);
        assertTrue(Database.getRentPropertySetDao().detach(set)); // it is cached under the key it was read with
    }
}
