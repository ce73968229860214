/*
 * Starts Backend, builds HomeActivity through its full lifecycle with Robolectric and waits until
 * HomeActivity.currFragTag is set. It then draws the window's decor view into a 480 by 800 bitmap,
 * writes it as a PNG to target/home.png, and checks that the file has content and that the first
 * button of bottom_lay carries the current fragment tag. Native graphics mode makes the drawing
 * produce real pixels.
 */
package com.mivitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mivitec.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: HomeActivity against the stand-in server, its screen written to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void homeShowsTheFirstTab() throws Exception {
        Backend.start();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Continues only once a fragment tag has been set, which shows the first tab has been
        // chosen.
        Backend.waitFor(() -> !HomeActivity.currFragTag.isEmpty());
        // A fixed two-second pause follows, then waitFor is called with a condition that is true
        // at once.
        Thread.sleep(2000);
        Backend.waitFor(() -> true);

        View root = home.getWindow().getDecorView();
        // Measuring and laying out at exactly 480 by 800 gives the view the same size as the
        // bitmap, so the whole screen lands in it.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
        // The casts require bottom_lay to be a ViewGroup whose first child is a Button; any other
        // layout throws ClassCastException here.
        android.widget.Button first = (android.widget.Button) ((android.view.ViewGroup) home.findViewById(R.id.bottom_lay)).getChildAt(0);
        assertEquals(first.getText(), HomeActivity.currFragTag);
    }
}
