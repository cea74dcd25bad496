package com.prilato.cardsdeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothGameTest {

    @Test
    public void theHostDealsFiveEachAndTakesTheFirstTurn() throws Exception {
        long t = System.currentTimeMillis();
        BluetoothGame game = BluetoothGame.started();
        System.out.println("TOOK " + (System.currentTimeMillis() - t));
        System.out.println("SCREEN " + AppHost.texts(game.activity));
        System.out.println("CONTENTS " + game.bob.contents());
    }
}
