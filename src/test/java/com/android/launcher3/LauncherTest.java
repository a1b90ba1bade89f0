/*
 * Robolectric tests of the launcher's desktop. They cover the first-run layout of widgets, folders
 * and shortcuts, taps on apps and folders, overview mode and its panel, drag-and-drop of items,
 * and the menu key's dialog. Start.installApps runs before each test. start builds and resumes a
 * Launcher and keeps its controller, so recreate can tear that activity down and start a new one
 * to check what was saved. actions reads the ZHIWEI rows of the favorites provider directly, and
 * touch and widget are also used by HomeWidgetsTest.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.zchd.HomeSetting3Activity;
import com.brimerex.Start;
import com.brimerex.home.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * Set by start and used by recreate and by tests that deliver new intents; it is null until
     * start is called.
     */
    private ActivityController<Launcher> controller;

    @Before
    public void installApps() {
        Start.installApps();
    }

    /**
     * setup takes the activity through create, start and resume, so views are laid out before the
     * test reads their sizes.
     */
    private Launcher start() {
        controller = Robolectric.buildActivity(Launcher.class).setup();
        return controller.get();
    }

    /**
     * Must follow start. The new Launcher loads from the provider, so assertions made after it see
     * only what was saved.
     */
    private Launcher recreate() {
        controller.pause().stop().destroy();
        return start();
    }

    /**
     * Returns the first Workspace child that is a TextView showing exactly this title, or null.
     * Only direct children are searched, so items inside folders are not found.
     */
    private static View find(Launcher l, String title) {
        Workspace ws = l.getWorkspace();
        for (int i = 0; i < ws.getChildCount(); i++) {
            View v = ws.getChildAt(i);
            if (v instanceof TextView && title.equals(((TextView) v).getText().toString())) {
                return v;
            }
        }
        return null;
    }

    /** The view of the desktop's widget with this action. */
    static View widget(Launcher l, String action) {
        // Matches by a ZhiweiObjectInfo tag whose meta.action equals the given action, and returns
        // null when no such widget is placed.
        Workspace ws = l.getWorkspace();
        for (int i = 0; i < ws.getChildCount(); i++) {
            Object tag = ws.getChildAt(i).getTag();
            if (tag instanceof ZhiweiUtils.ZhiweiObjectInfo && action.equals(((ZhiweiUtils.ZhiweiObjectInfo) tag).meta.action)) {
                return ws.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Intent strings of every ZHIWEI-type favorite, ordered by _ID, so the list follows the order
     * in which the widgets were added.
     */
    private static List<String> actions() {
        List<String> ret = new ArrayList<String>();
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Favorites.CONTENT_URI,
                new String[] {Favorites.INTENT}, Favorites.ITEM_TYPE + "=?",
                new String[] {String.valueOf(Favorites.ITEM_TYPE_ZHIWEI)}, Favorites._ID);
        while (c.moveToNext()) {
            ret.add(c.getString(0));
        }
        c.close();
        return ret;
    }

    /**
     * Titles in the order of FolderInfo.contents, so indexOf gives a position in the folder's
     * grid.
     */
    private static List<String> titles(FolderInfo f) {
        List<String> ret = new ArrayList<String>();
        for (ShortcutInfo si : f.contents) {
            ret.add(si.title.toString());
        }
        return ret;
    }

    @Test
    public void firstRunFillsTheDesktop() {
        Launcher l = start();
        assertFalse(LockApp.sInst.startRealLauncher(l));
        // Two widgets on first run, with weather the lower _ID.
        assertEquals(2, actions().size());
        assertTrue(actions().get(0).contains(ZhiweiUtils.sZhiweiWeather));
        // both widgets are views at the top of the first page: weather in row 0, calls/SMS in rows 1-2
        Workspace ws = l.getWorkspace();
        // Cell height, e.g. a 600 px workspace with 5 rows gives ch 120: weather then spans y 0 to
        // 120 and the list 120 to 360, both full width.
        int ch = ws.getHeight() / ws.getCountY();
        View weather = widget(l, ZhiweiUtils.sZhiweiWeather);
        View noti = widget(l, ZhiweiUtils.sZhiweiNoti);
        assertEquals(0, ws.getCurrentPage());
        assertEquals(java.util.Arrays.asList(0, 0, ch, ws.getWidth()), java.util.Arrays.asList(weather.getLeft(), weather.getTop(), weather.getHeight(), weather.getWidth()));
        assertEquals(java.util.Arrays.asList(0, ch, 2 * ch, ws.getWidth()), java.util.Arrays.asList(noti.getLeft(), noti.getTop(), noti.getHeight(), noti.getWidth()));
        assertTrue(ch > 0 && weather.findViewById(R.id.tv_city) != null && noti.findViewById(R.id.listview) != null);
        FolderInfo base = (FolderInfo) find(l, "基础应用").getTag();
        FolderInfo pre = (FolderInfo) find(l, "预装应用").getTag();
        // The folder and the notes shortcut sit in row 3, below the three rows the widgets take.
        assertEquals(3, base.cellY);
        assertTrue(titles(base).containsAll(java.util.Arrays.asList("电话", "联系人", "图库", "清理")));
        assertEquals(java.util.Arrays.asList("浏览器"), titles(pre));
        ShortcutInfo notes = (ShortcutInfo) find(l, "便签").getTag();
        assertEquals(0, notes.screenId);
        assertEquals(3, notes.cellY);
        // the phone's icon is the preloaded placeholder (green)
        ShortcutInfo phone = base.contents.get(titles(base).indexOf("电话"));
        // The colour at the icon's centre tells the preloaded placeholder apart from the app's own
        // icon.
        assertEquals(0xFF2E9E44, phone.icon.getPixel(phone.icon.getWidth() / 2, phone.icon.getHeight() / 2));
        // the app's own entries have the app's icon (orange)
        ShortcutInfo cleanup = base.contents.get(titles(base).indexOf("清理"));
        assertEquals(0xFFF4511E, cleanup.icon.getPixel(cleanup.icon.getWidth() / 2, cleanup.icon.getHeight() / 2));

        // loaded again, the folders keep their apps and the apps are not added twice
        l = recreate();
        // After reloading, the folder sizes and the single notes shortcut show that first-run
        // filling did not run again.
        assertEquals(base.contents.size(), titles((FolderInfo) find(l, "基础应用").getTag()).size());
        int n = 0;
        // Counts by title over every desktop item, not only direct Workspace children.
        for (ItemInfo i : l.getWorkspace().getItems()) {
            n += "便签".equals(String.valueOf(i.title)) ? 1 : 0;
        }
        assertEquals(1, n);
    }

    @Test
    public void tapsStartAppsAndOpenFolders() {
        Launcher l = start();
        // A tap starts the app and also records its component in ZhiweiCircleObject's start list.
        find(l, "便签").performClick();
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.NotesActivity");
        assertEquals(notes, shadowOf(l).getNextStartedActivity().getComponent());
        assertTrue(ZhiweiCircleObject.get().getStartApps().contains(notes));

        find(l, "预装应用").performClick();
        Dialog folder = ShadowDialog.getLatestDialog();
        assertEquals("预装应用", ((TextView) folder.findViewById(R.id.folder_name)).getText().toString());
        GridView gv = (GridView) folder.findViewById(R.id.folder_content);
        assertEquals(1, gv.getAdapter().getCount());
        // Clicking a grid cell starts that app and dismisses the folder dialog.
        gv.getAdapter().getView(0, null, gv).performClick();
        assertEquals("com.android.browser", shadowOf(l).getNextStartedActivity().getComponent().getPackageName());
        assertFalse(folder.isShowing());

        // the cleanup screen is opened from 基础应用
        View base = find(l, "基础应用");
        base.performClick();
        gv = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.folder_content);
        // The grid follows FolderInfo.contents, so the title's index is the cell to click.
        gv.getAdapter().getView(titles((FolderInfo) base.getTag()).indexOf("清理"), null, gv).performClick();
        assertEquals(ZhiweiCleanUpActivity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void overviewModeAndItsPanel() {
        Launcher l = start();
        Workspace ws = l.getWorkspace();
        // A long click on the workspace enters overview mode, and Back leaves it and hides the
        // panel again.
        ws.performLongClick();
        assertTrue(ws.isInOverviewMode());
        assertEquals(View.VISIBLE, l.findViewById(R.id.overview_panel).getVisibility());
        l.onBackPressed();
        assertFalse(ws.isInOverviewMode());
        assertEquals(View.GONE, l.findViewById(R.id.overview_panel).getVisibility());

        // menu item 100, then a home press leaves it
        shadowOf(l).clickMenuItem(100);
        assertTrue(ws.isInOverviewMode());
        // A MAIN intent delivered to the running Launcher leaves overview mode.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertFalse(ws.isInOverviewMode());

        ws.enterOverviewMode();
        l.findViewById(R.id.wallpaper_button).performClick();
        Intent i = shadowOf(l).getNextStartedActivity();
        assertEquals(Intent.ACTION_SET_WALLPAPER, i.getAction());
        // The wallpaper intent is limited to this app's own package.
        assertEquals(l.getPackageName(), i.getPackage());
        l.findViewById(R.id.settings_button).performClick();
        assertEquals(HomeSetting3Activity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());

        // the widget list adds a second weather widget, kept after recreation
        l.findViewById(R.id.widget_button).performClick();
        ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // One entry per ZhiweiUtils.zhiweiInfos item; entry 0 adds a weather widget.
        assertEquals(ZhiweiUtils.zhiweiInfos.length, list.getAdapter().getCount());
        // dark text on the dialog's white
        TextView entry = (TextView) list.getAdapter().getView(0, null, null);
        assertTrue(Color.luminance(entry.getCurrentTextColor()) < 0.2f);
        list.clickOnItem(0);
        // Drains the looper so the new favorite is written before the provider is queried.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, actions().size());
        recreate();
        List<String> acts = actions();
        assertEquals(3, acts.size());
        // The newest widget has the highest _ID, so it is last in actions.
        assertTrue(acts.get(2).contains(ZhiweiUtils.sZhiweiWeather));
    }

    /**
     * Builds one event with down time, event time and meta state all 0 and sends it straight to
     * the Workspace, so x and y are in Workspace coordinates; the event is recycled after
     * dispatch.
     */
    static void touch(Workspace ws, int action, float x, float y) {
        MotionEvent ev = MotionEvent.obtain(0, 0, action, x, y, 0);
        ws.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /** Presses the item in the middle of its cell, long-presses it and lets go at (x, y). */
    private static void drag(Workspace ws, View v, float x, float y) {
        // The press starts at the item's centre so it lands on the item. performLongClick must
        // return true before the move and release are sent.
        float cx = v.getLeft() + v.getWidth() / 2f;
        float cy = v.getTop() + v.getHeight() / 2f;
        touch(ws, MotionEvent.ACTION_DOWN, cx, cy);
        assertTrue(v.performLongClick());
        touch(ws, MotionEvent.ACTION_MOVE, x, y);
        touch(ws, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void draggingMovesOrRemovesItems() {
        // Switches to a grid with 5 rows before the Launcher starts; cells are then width/4 by
        // height/5.
        LauncherProvider.setGrid45(true, RuntimeEnvironment.getApplication());
        Launcher l = start();
        Workspace ws = l.getWorkspace();
        assertEquals(5, ws.getCountY());
        View notes = find(l, "便签");
        int cw = ws.getWidth() / 4;
        int ch = ws.getHeight() / 5;
        // onto the occupied cell of 阅读: it stays
        drag(ws, notes, 3.5f * cw, 3.5f * ch);
        // The point 3.5 cw, 3.5 ch is the centre of cell (3, 3), which is taken, so the item keeps
        // cellX 2.
        assertEquals(2, ((ItemInfo) notes.getTag()).cellX);
        // to the free cell below
        drag(ws, notes, 2.5f * cw, 4.5f * ch);
        // Recreating checks that the move to cell (2, 4) was saved.
        l = recreate();
        ws = l.getWorkspace();
        ItemInfo info = (ItemInfo) find(l, "便签").getTag();
        assertEquals(2, info.cellX);
        assertEquals(4, info.cellY);
        // onto the remove target at the top
        drag(ws, find(l, "便签"), ws.getWidth() / 2f, 5);
        // A drop 5 px from the top removes the item and hides the delete target, and the removal
        // survives recreation.
        assertNull(find(l, "便签"));
        assertEquals(View.INVISIBLE, l.findViewById(R.id.delete_target_text).getVisibility());
        l = recreate();
        assertNull(find(l, "便签"));
        assertTrue(find(l, "阅读") != null);
    }

    @Test
    public void menuKeyOpensTheMenuDialog() {
        Launcher l = start();
        // Each item is tried on a freshly opened dialog, since any click closes it.
        int[] ids = {R.id.tv_menu1, R.id.tv_menu2, R.id.tv_menu3, R.id.tv_menu4, R.id.tv_menu5};
        List<Intent> started = new ArrayList<Intent>();
        for (int id : ids) {
            // A full down and up pair of the menu key is sent each time.
            l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d instanceof ZhiweiMenuDialog);
            assertTrue(d.isShowing());
            d.findViewById(id).performClick();
            assertFalse(d.isShowing());
            // A null entry means the item started no activity.
            started.add(shadowOf(l).getNextStartedActivity());
        }
        // After the five items the workspace is in overview mode, and items 1 and 3 started
        // nothing.
        assertTrue(l.getWorkspace().isInOverviewMode());
        assertNull(started.get(0));
        assertEquals(Intent.ACTION_SET_WALLPAPER, started.get(1).getAction());
        assertNull(started.get(2));
        assertEquals(Settings.ACTION_SETTINGS, started.get(3).getAction());
        assertEquals(HomeSetting3Activity.class.getName(), started.get(4).getComponent().getClassName());

        // Options menu item 102 opens the system Settings activity by its class name.
        shadowOf(l).clickMenuItem(102);
        assertEquals("com.android.settings.Settings", shadowOf(l).getNextStartedActivity().getComponent().getClassName());
    }
}
