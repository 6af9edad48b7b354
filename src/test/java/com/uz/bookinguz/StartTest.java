/*
 * Robolectric test of the app's start. It waits for the search screen and checks the station rows
 * loaded into the content provider. It then prints the on-screen texts and saves the window as
 * target/start.png. NATIVE graphics mode makes decor.draw produce real pixels for that image.
 */
package com.uz.bookinguz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.uz.bookinguz.Fragments.SearchTrainFragment;
import com.uz.bookinguz.Sqlite.UzContract;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start: launcher -> stations and server state loaded -> main screen with the search screen.
 * Also the README's start command: prints the texts on screen and saves target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void startsOnTheSearchScreenWithTheServersStations() throws Exception {
        final MainActivity_ main = startApp();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(main) instanceof SearchTrainFragment;
            }
        });
        Cursor stations = main.getContentResolver().query(UzContract.StationsColumns.CONTENT_URI,
                null, null, null, null);
        // Exactly 8 station rows are expected in the provider, and the cursor is closed after
        // counting.
        assertEquals(8, stations.getCount());
        stations.close();

        String text = screenText(main);
        System.out.println("Screen: " + text);
        assertTrue(text, text.contains(main.getString(com.uz.bookinguz.res.R.string.setupFromStationString)));
        View decor = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        FileOutputStream png = new FileOutputStream(new File("target", "start.png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
    }
}
