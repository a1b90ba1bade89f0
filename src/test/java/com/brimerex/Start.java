package com.brimerex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (see README): the manifest's application, then the activity
 * named by -Dstart.activity (the home screen by default); it runs the posted work, saves a
 * screenshot to target/start.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        StandIns.start();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> clz = (Class<? extends Activity>) Class.forName(System.getProperty("start.activity"));
        Activity act = Robolectric.buildActivity(clz).setup().get();
        for (int i = 0; i < 5; i++) {
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
        }
        View root = act.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(Global.sWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Global.sHeight, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, Global.sWidth, Global.sHeight);
        Bitmap bmp = Bitmap.createBitmap(Global.sWidth, Global.sHeight, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/start.png");
        FileOutputStream fout = new FileOutputStream(out);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, fout);
        fout.close();
        System.out.println("screen " + clz.getName() + " saved to " + out.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("text: " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printTexts(g.getChildAt(i));
            }
        }
    }
}
