package com.prilato.cardsdeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothGameTest {

    @Test
    public void joined() throws Exception {
        BluetoothGame game = BluetoothGame.joined(new int[] {1, 2, 3, 4, 5, 6, 7}, new int[] {8, 9});
        System.out.println("HAND1 " + com.prilato.cardsdeal.util.service.PlayerCardService.findKeyOfPlayerCard(1, 3));
        System.out.println("HAND2 " + com.prilato.cardsdeal.util.service.PlayerCardService.findKeyOfPlayerCard(2, 3));
        game.aliceTurn();
        System.out.println("HAND1b " + com.prilato.cardsdeal.util.service.PlayerCardService.findKeyOfPlayerCard(1, 3));
    }

    @Test
    public void theHostDealsFiveEachAndTakesTheFirstTurn() throws Exception {
        long t = System.currentTimeMillis();
        BluetoothGame game = BluetoothGame.started();
        System.out.println("TOOK " + (System.currentTimeMillis() - t));
        System.out.println("SCREEN " + AppHost.texts(game.activity));
        System.out.println("CONTENTS " + game.bob.contents());
    }
}
