/*
 * Starts MainActivity under Robolectric with native graphics on a 640x360dp landscape screen, lets
 * the looper run for 3 seconds, draws the decor view into a bitmap and saves it as
 * target/launch.png. The visible texts and the picture's path are printed; nothing is asserted.
 */
package com.prilato.cardsdeal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.prilato.cardsdeal.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: `mvn -q test -Dtest=Launch` starts the app under Robolectric and shows its first screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class Launch {

    @Test
    public void launch() throws Exception {
        MainActivity activity = AppHost.start().get();
        // Idling first lets layout finish, so the decor view has a non-zero width and height for
        // the bitmap below.
        AppHost.idle(3000);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen texts: " + AppHost.texts(activity));
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
