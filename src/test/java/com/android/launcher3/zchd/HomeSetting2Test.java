/*
 * Checks of the second settings screen: the grid switch with its confirm dialog, the side-drawer
 * choice and the status-bar box. Choosing OK on the grid ends in a process exit. A temporary
 * SecurityManager turns that exit into a SecurityException, which the check catches before
 * restoring the previous manager.
 */
package com.android.launcher3.zchd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.launcher3.LauncherProvider;
import com.android.launcher3.ZhiweiCircleTest;
import com.android.launcher3.ZhiweiDrawerView;
import com.android.launcher3.ZhiweiSlideDrawer;
import com.brimerex.home.R;
import com.brimerex.lock.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class HomeSetting2Test {
    @Test
    public void gridSwitchAsksAndStores() {
        HomeSetting2Activity act = Robolectric.buildActivity(HomeSetting2Activity.class).setup().get();
        RadioButton sw44 = (RadioButton) act.findViewById(R.id.sw_44);
        RadioButton sw45 = (RadioButton) act.findViewById(R.id.sw_45);
        // 4x4 is checked by default.
        assertTrue(sw44.isChecked());

        sw45.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // A click does not check the button at once. Cancel keeps 4x4 both in storage and on
        // screen.
        assertFalse(sw45.isChecked());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LauncherProvider.isGrid45(act));
        assertTrue(sw44.isChecked());

        // OK stores the new grid, then the app exits to restart with it
        sw45.performClick();
        // The current manager is kept so the finally block can put it back.
        SecurityManager sm = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // Throwing here keeps the exit from ending the test JVM; the exception unwinds out
                // of performClick or idle.
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        boolean exited = false;
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException e) {
            exited = true;
        } finally {
            System.setSecurityManager(sm);
        }
        assertTrue(exited);
        // The new grid was stored before the exit was attempted.
        assertTrue(LauncherProvider.isGrid45(act));
    }

    @Test
    public void sideDrawerRowShowsTheChoiceAndAPickSetsTheDrawersUp() {
        HomeSetting2Activity act = Robolectric.buildActivity(HomeSetting2Activity.class).setup().get();
        TextView row = (TextView) act.findViewById(R.id.tv_slide_drawer);
        // With nothing stored, the row reads "不显示", the default label.
        assertEquals("侧拉栏: 不显示", row.getText().toString());
        // 3 adds drawers on both sides, so two windows. 0 then removes them, leaving none for
        // later checks.
        for (int pick : new int[] { 3, 0 }) {
            row.performClick();
            ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(ZhiweiSlideDrawer.sTxtDrawer.length, list.getItems().length);
            list.clickOnItem(pick);
            assertEquals(pick, SPUtils.get().getInt(SPUtils.SPKey.slide_drawer.name(), 0));
            assertEquals("侧拉栏: " + ZhiweiSlideDrawer.sTxtDrawer[pick], row.getText().toString());
            assertEquals(pick == 0 ? 0 : 2, ZhiweiCircleTest.windowViews(ZhiweiDrawerView.class).size());
        }
    }

    @Test
    public void statusBarBoxStoresAndApplies() {
        HomeSetting2Activity act = Robolectric.buildActivity(HomeSetting2Activity.class).setup().get();
        CheckBox cb = (CheckBox) act.findViewById(R.id.cb_top_statusbar);
        // By default the box is checked and the window has FLAG_FULLSCREEN. One click stores false
        // under hide_top_statusbar and clears the flag.
        assertTrue(cb.isChecked());
        assertTrue((act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        cb.performClick();
        assertFalse(SPUtils.get().getBool(SPUtils.SPKey.hide_top_statusbar.name(), true));
        assertEquals(0, act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
