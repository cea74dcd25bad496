package com.prilato.cardsdeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.service.PlayerCardService;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 25 and 26: a two-colour wildcard turned in the large view, then laid by the colour it shows. */
@RunWith(RobolectricTestRunner.class)
public class WildcardTest {
    private static final int BROWN = 1;
    private static final int LIGHT_BLUE = 2;
    private static final int WILD_BROWN_LIGHT_BLUE = 96;

    @Test
    public void aWildcardTurnedPast35DegreesChangesColourAndJoinsThatSet() throws Exception {
        BluetoothGame game = BluetoothGame.joined(new int[] {WILD_BROWN_LIGHT_BLUE, 70, 1, 2, 3}, new int[0]);
        game.aliceTurn();
        BluetoothGame.lay(70);
        assertEquals(BROWN, PlayerCardService.findPlayerCard(WILD_BROWN_LIGHT_BLUE, 1, 3).getCardSelectedKey());

        BluetoothGame.tap(WILD_BROWN_LIGHT_BLUE);
        View large = ((ViewGroup) Constant.monopolyTableScreen.getPopupView()).getChildAt(0);
        BluetoothGame.rotate(large, 30);
        assertTrue(Constant.monopolyTableScreen.getPopupWindow().isShowing());
        assertEquals(BROWN, PlayerCardService.findPlayerCard(WILD_BROWN_LIGHT_BLUE, 1, 3).getCardSelectedKey());
        BluetoothGame.rotate(large, -40);
        assertNull(Constant.monopolyTableScreen.getPopupWindow());
        assertEquals(LIGHT_BLUE, PlayerCardService.findPlayerCard(WILD_BROWN_LIGHT_BLUE, 1, 3).getCardSelectedKey());

        BluetoothGame.lay(WILD_BROWN_LIGHT_BLUE);
        assertEquals(PlayerCardService.findPlayerCard(70, 1, 5).getPropertyPosition(),
                PlayerCardService.findPlayerCard(WILD_BROWN_LIGHT_BLUE, 1, 5).getPropertyPosition());
        AppHost.runUntil(() -> game.bob.last("102").optInt("sync_key") == WILD_BROWN_LIGHT_BLUE, 10000);
        assertEquals(LIGHT_BLUE, game.bob.last("102").get("sync_slct_key"));
    }
}
