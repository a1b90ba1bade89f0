/*
 * Runs the home screen activity. onCreate loads the stored items through LauncherModel, turns
 * folders and shortcuts into icon views and Zhiwei rows into widget views, and hands them all to
 * the Workspace. Clicks are routed by view id for the three buttons and by the view's tag for
 * items, so a ShortcutInfo tag launches an app and a FolderInfo tag opens a dialog. The menu key
 * shows a dialog on a short press and the options menu on a long one. The static sInst and
 * LockApp.sLauncherRunning track the live instance, and Zhiwei objects follow onResume and onStop.
 */
package com.android.launcher3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.zchd.HomeSetting3Activity;
import com.brimerex.home.R;
import com.brimerex.lock.SPUtils;
import com.brimerex.ui.list.AbstractAdapter;
import com.brimerex.utils.BaseUtils;
import com.brimerex.utils.LogUtils;

import java.util.Iterator;

/**
 * The home screen: the workspace with the desktop's shortcuts, folders and Zhiwei widgets, the
 * overview panel for editing, the menu dialog on the menu key and the options menu of ZhiweiTest.
 */
public class Launcher extends Activity implements View.OnLongClickListener, View.OnClickListener {
    public static Launcher sInst;
    public LayoutInflater mInflater;
    private Workspace mWorkspace;
    private Dialog mFolderDialog;
    private boolean mMenuLongPressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sInst lets other code reach the running launcher; onDestroy clears it only if it still
        // points here.
        sInst = this;
        LockApp.sLauncherRunning = true;
        mInflater = getLayoutInflater();
        // requestWindowFeature must come before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.launcher);
        mWorkspace = (Workspace) findViewById(R.id.workspace);
        // The workspace is set up before loading so its grid size can be passed on; the first load
        // uses that size to place newly added apps.
        mWorkspace.setup(this);
        findViewById(R.id.wallpaper_button).setOnClickListener(this);
        findViewById(R.id.widget_button).setOnClickListener(this);
        findViewById(R.id.settings_button).setOnClickListener(this);
        // loadWorkspace returns only FolderInfo and ShortcutInfo items, which is what makes the
        // ShortcutInfo casts below hold.
        for (ItemInfo info : LauncherModel.loadWorkspace(this, mWorkspace.getCountX(), mWorkspace.getCountY())) {
            View v;
            if (info instanceof FolderInfo) {
                v = createItemView(info, getResources().getDrawable(R.drawable.zhiwei_bg_folder));
            } else if (ZhiweiUtils.isZhiweiView((ShortcutInfo) info)) {
                v = createZhiweiView(info);
            } else {
                v = createItemView(info, new BitmapDrawable(getResources(), ((ShortcutInfo) info).icon));
            }
            // A widget that fails to build yields null and is left off the desktop.
            if (v != null) {
                mWorkspace.addItem(v);
            }
        }
    }

    /** The widget's view, or null when it cannot be made. */
    private View createZhiweiView(ItemInfo info) {
        try {
            // Rows read from the database arrive as ShortcutInfo, while a widget just picked from
            // the list arrives as a ZhiweiObjectInfo.
            if (info instanceof ShortcutInfo) {
                return ZhiweiUtils.createZhiweiView((ShortcutInfo) info, this);
            }
            return ZhiweiUtils.createZhiweiView((ZhiweiUtils.ZhiweiObjectInfo) info, this);
        } catch (RuntimeException e) {
            LogUtils.LOGE(e);
            return null;
        }
    }

    /** An icon with its title below, for a shortcut or a folder. */
    private View createItemView(ItemInfo info, Drawable icon) {
        TextView tv = new TextView(this);
        int size = BaseUtils.dip2px(48);
        icon.setBounds(0, 0, size, size);
        tv.setCompoundDrawables(null, icon, null, null);
        tv.setCompoundDrawablePadding(BaseUtils.dip2px(4));
        tv.setPadding(0, BaseUtils.dip2px(8), 0, 0);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextColor(Color.WHITE);
        tv.setShadowLayer(3, 0, 1, 0xCC000000);
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setText(info.title);
        // The tag carries the item, so onClick and onLongClick can tell shortcuts from folders.
        tv.setTag(info);
        tv.setOnClickListener(this);
        return tv;
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status bar is hidden unless the setting is turned off. It is read on every resume,
        // so a change made in settings applies on return.
        if (SPUtils.get().getBool(SPUtils.SPKey.hide_top_statusbar.name(), true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Each Zhiwei object is resumed with the activity and stopped again in onStop.
        for (Iterator<ZhiweiUtils.ZhiweiObject> it = ZhiweiUtils.getZhiweiObject(); it.hasNext();) {
            it.next().onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (Iterator<ZhiweiUtils.ZhiweiObject> it = ZhiweiUtils.getZhiweiObject(); it.hasNext();) {
            it.next().onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every workspace child is handed to removeZhiweiView, whatever its kind, before the
        // activity goes.
        for (int i = 0; i < mWorkspace.getChildCount(); i++) {
            ZhiweiUtils.removeZhiweiView(mWorkspace.getChildAt(i));
        }
        // A newer Launcher may already have replaced sInst, and in that case its state is left
        // alone.
        if (sInst == this) {
            sInst = null;
            LockApp.sLauncherRunning = false;
        }
    }

    /** A home press: back to the plain desktop. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Overview mode, the folder dialog and the slide drawer are all closed here.
        mWorkspace.exitOverviewMode();
        if (mFolderDialog != null) {
            mFolderDialog.dismiss();
        }
        ZhiweiSlideDrawer.closeDrawer();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the home activity; it only leaves overview mode and does nothing
        // otherwise.
        if (mWorkspace.isInOverviewMode()) {
            mWorkspace.exitOverviewMode();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // startTracking is what lets the system deliver onKeyLongPress for this key.
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** A long press of the menu key opens the options menu. */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The mark stops the key's release from also showing the menu dialog.
            mMenuLongPressed = true;
            openOptionsMenu();
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // A short press shows the menu dialog; after a long press, only the mark is reset for
            // the next press.
            if (!mMenuLongPressed) {
                new ZhiweiMenuDialog(this).show();
            }
            mMenuLongPressed = false;
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both the options menu content and its handling are delegated to ZhiweiTest.
        return ZhiweiTest.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return ZhiweiTest.onOptionsItemSelected(this, item);
    }

    /** The workspace enters overview mode; an item on it starts a drag. */
    @Override
    public boolean onLongClick(View v) {
        if (v == mWorkspace) {
            mWorkspace.enterOverviewMode();
            return true;
        }
        // Only item views whose parent is the workspace start a drag; any other view returns
        // false.
        if (v.getParent() == mWorkspace && v.getTag() instanceof ItemInfo) {
            mWorkspace.startDrag(v);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Object tag = v.getTag();
        if (id == R.id.wallpaper_button) {
            onClickWallpaperPicker(v);
        } else if (id == R.id.widget_button) {
            onClickAddWidget();
        } else if (id == R.id.settings_button) {
            startActivity(new Intent(this, HomeSetting3Activity.class));
        } else if (tag instanceof ShortcutInfo) {
            // Shortcuts in the folder dialog share this listener, so the dialog is closed before
            // the app starts.
            if (mFolderDialog != null) {
                mFolderDialog.dismiss();
            }
            startActivitySafely(((ShortcutInfo) tag).getIntent());
        } else if (tag instanceof FolderInfo) {
            openFolder((FolderInfo) tag);
        }
    }

    private void startActivitySafely(Intent intent) {
        // A copy is launched so that the flag is not added to the intent stored in the
        // ShortcutInfo.
        Intent i = new Intent(intent);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(i);
            // ZhiweiCircleObject hears of the launch only when startActivity did not throw.
            ZhiweiCircleObject.get().onStartApp(i);
        } catch (Exception e) {
            LogUtils.LOGE(e);
        }
    }

    private void openFolder(FolderInfo folder) {
        View v = mInflater.inflate(R.layout.user_folder, null);
        ((TextView) v.findViewById(R.id.folder_name)).setText(folder.title);
        // Each row builds a fresh icon view with createItemView, so folder items get the same tag
        // and click handling as desktop icons.
        AbstractAdapter<ShortcutInfo> adapter = new AbstractAdapter<ShortcutInfo>() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ShortcutInfo si = getItem(position);
                return createItemView(si, new BitmapDrawable(getResources(), si.icon));
            }
        };
        adapter.setData(folder.contents);
        ((GridView) v.findViewById(R.id.folder_content)).setAdapter(adapter);
        // mFolderDialog keeps the latest dialog so that clicks and onNewIntent can dismiss it.
        mFolderDialog = new Dialog(this);
        mFolderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mFolderDialog.setContentView(v);
        mFolderDialog.show();
    }

    /** The wallpaper setter of this package handles ACTION_SET_WALLPAPER. */
    public void onClickWallpaperPicker(View v) {
        Intent i = new Intent(Intent.ACTION_SET_WALLPAPER);
        // Restricting the intent to this package means only its own wallpaper activity is
        // resolved; if there is none, the exception is logged.
        i.setPackage(getPackageName());
        try {
            startActivity(i);
        } catch (Exception e) {
            LogUtils.LOGE(e);
        }
    }

    /** The list of Zhiwei widgets; the picked one is added at a free cell. */
    private void onClickAddWidget() {
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return ZhiweiUtils.zhiweiInfos.length;
            }

            @Override
            public Object getItem(int position) {
                return ZhiweiUtils.zhiweiInfos[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ZhiweiUtils.ZhiweiObjectMeta meta = ZhiweiUtils.zhiweiInfos[position];
                TextView tv = new TextView(Launcher.this);
                // A new drawable from the constant state keeps setBounds off the shared icon held
                // in zhiweiInfos.
                Drawable d = meta.icon.getConstantState().newDrawable();
                d.setBounds(0, 0, BaseUtils.dip2px(40), BaseUtils.dip2px(40));
                tv.setCompoundDrawables(d, null, null, null);
                tv.setCompoundDrawablePadding(BaseUtils.dip2px(12));
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setPadding(BaseUtils.dip2px(16), BaseUtils.dip2px(8), BaseUtils.dip2px(16), BaseUtils.dip2px(8));
                tv.setText(meta.name);
                // the dialog is white under the dark theme's light text
                tv.setTextColor(0xFF212121);
                return tv;
            }
        };
        new AlertDialog.Builder(this).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addZhiweiWidget(ZhiweiUtils.zhiweiInfos[which]);
            }
        }).show();
    }

    private void addZhiweiWidget(ZhiweiUtils.ZhiweiObjectMeta meta) {
        ZhiweiUtils.ZhiweiObjectInfo info = new ZhiweiUtils.ZhiweiObjectInfo(meta);
        // cell holds {screen, cellX, cellY}, taken from findFreeCell over the workspace's current
        // items.
        int[] cell = LauncherModel.findFreeCell(mWorkspace.getItems(), info.spanX, info.spanY,
                mWorkspace.getCountX(), mWorkspace.getCountY());
        // The row is written first so the info has its database id before its view is made.
        LauncherModel.addItemToDatabase(this, info, Favorites.CONTAINER_DESKTOP, cell[0], cell[1], cell[2], false);
        View v = createZhiweiView(info);
        if (v != null) {
            mWorkspace.addItem(v);
        }
        // The workspace then shows the page the widget went to.
        mWorkspace.snapToPage(cell[0]);
    }
}
