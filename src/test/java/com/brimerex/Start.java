/*
 * Seeds the content providers through StandIns.start, registers six launchable apps and builds the
 * activity named by the start.activity system property, then drains main-looper work in timed
 * rounds. For a LockActivity subclass it instead builds Launcher, creates whichever started
 * service extends LockService, sends a screen-off broadcast and builds the lock activity that this
 * start produced, passing it the intent as given. The chosen activity's decor view is measured and
 * laid out at Global.sWidth by Global.sHeight, drawn into a PNG under target/ and walked so that
 * every visible non-empty TextView's text is printed, parents before children.
 */
package com.brimerex;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.brimerex.lock.LockActivity;
import com.brimerex.lock.LockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (see README): the manifest's application, then the activity
 * named by -Dstart.activity (the home screen by default); it runs the posted work, saves a
 * screenshot to target/start.png and prints the texts on screen. A lock activity comes up as it
 * does on the phone: over the home screen, for the system's screen off.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        StandIns.start();
        // asSubclass fails the test with a ClassCastException when the named class is not an
        // Activity.
        Class<? extends Activity> clz = Class.forName(System.getProperty("start.activity")).asSubclass(Activity.class);
        // Runs before any activity is built, so the package manager already holds the launcher
        // entries when the first activity's setup queries it.
        installApps();
        // isAssignableFrom makes every subclass of LockActivity take the lock path, not only
        // LockActivity itself.
        boolean lock = LockActivity.class.isAssignableFrom(clz);
        Class<? extends Activity> first = lock ? Launcher.class : clz;
        // setup() drives the activity through create, start and resume until it is visible.
        Activity act = Robolectric.buildActivity(first).setup().get();
        runPosted();
        if (lock) {
            // the lock shows for the intent that its service sends on the system's screen off
            ShadowApplication app = shadowOf(act.getApplication());
            Intent service = next(app::getNextStartedService, LockService.class);
            // Only create() is driven; the broadcast sent next reaches the service created from
            // the intent it was started with.
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create();
            act.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            runPosted();
            Intent shown = next(app::getNextStartedActivity, LockActivity.class);
            // Building with the shown intent hands its extras to the lock activity as the system
            // would.
            act = Robolectric.buildActivity(Class.forName(shown.getComponent().getClassName()).asSubclass(Activity.class), shown).setup().get();
            runPosted();
        }
        View root = act.getWindow().getDecorView();
        // EXACTLY specs force the full screen size whatever the views ask for; the layout call
        // then places the tree at the same size before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(Global.sWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Global.sHeight, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, Global.sWidth, Global.sHeight);
        Bitmap bmp = Bitmap.createBitmap(Global.sWidth, Global.sHeight, Bitmap.Config.ARGB_8888);
        // the home screen's window shows the wallpaper, which the host does not draw: black stands for it
        bmp.eraseColor(Color.BLACK);
        root.draw(new Canvas(bmp));
        File out = new File("target/start.png");
        FileOutputStream fout = new FileOutputStream(out);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, fout);
        fout.close();
        System.out.println("screen " + act.getClass().getName() + " saved to " + out.getAbsolutePath());
        printTexts(root);
    }

    /** The next started intent whose class is a base, as the system would start it. */
    private static Intent next(Supplier<Intent> started, Class<?> base) throws ClassNotFoundException {
        Intent i;
        do {
            i = started.get();
        } while (!base.isAssignableFrom(Class.forName(i.getComponent().getClassName())));
        return i;
    }

    /**
     * Five rounds of a 200 ms sleep followed by running the main looper's due tasks, about one
     * second in all, so results posted back from other threads are also run.
     */
    private static void runPosted() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
        }
    }

    /** A few launchable apps: base ones, a preinstalled one and two of the user's. */
    public static void installApps() {
        installApp("com.android.contacts", "com.android.contacts.activities.DialtactsActivity", "电话", true);
        installApp("com.android.contacts", "com.android.contacts.activities.PeopleActivity", "联系人", true);
        installApp("com.android.gallery3d", "com.android.gallery3d.app.Gallery", "图库", true);
        installApp("com.android.browser", "com.android.browser.BrowserActivity", "浏览器", true);
        installApp("com.example.notes", "com.example.notes.NotesActivity", "便签", false);
        installApp("com.example.reader", "com.example.reader.MainActivity", "阅读", false);
    }

    /**
     * Registers a package the first time it is seen, then adds one exported activity with a
     * MAIN/LAUNCHER filter; the two contacts calls thus share one package, which keeps the first
     * call's ApplicationInfo, while each ActivityInfo holds its own label.
     */
    private static void installApp(String pkg, String cls, String label, boolean system) {
        ShadowPackageManager spm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        app.nonLocalizedLabel = label;
        try {
            RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = pkg;
            pi.applicationInfo = app;
            spm.installPackage(pi);
        }
        ActivityInfo ai = new ActivityInfo();
        ai.packageName = pkg;
        ai.name = cls;
        ai.nonLocalizedLabel = label;
        ai.applicationInfo = app;
        ai.exported = true;
        spm.addOrUpdateActivity(ai);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(new ComponentName(pkg, cls), filter);
    }

    /**
     * A view that is INVISIBLE or GONE is skipped together with all its children; the rest is
     * visited depth first in child order.
     */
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
