/*
 * Shows a horizontal list of app components passed in through the "list" intent extra, each with
 * its icon and label. Tapping an entry launches that app and closes the screen, and touching the
 * background also closes it. When the list view reports a cling-up on an item, the item fades out,
 * its package is killed and the entry is dropped. The screen closes once no entries remain.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimerex.TheApp;
import com.brimerex.UmengBaseActivity;
import com.brimerex.home.R;
import com.brimerex.ui.list.AbstractAdapter;
import com.brimerex.utils.LogUtils;
import com.brimerex.utils.SystemUtils;

import java.util.LinkedList;
import java.util.List;

public class ZhiweiRecentAppsActivity extends UmengBaseActivity implements AdapterView.OnItemClickListener,
        ZhiweiCleanUpHorListView.ClingUpListener {
    private PackageManager pm;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pm = getPackageManager();
        setContentView(R.layout.zhiwei_recent_app);
        View root = findViewById(R.id.root);
        // Any touch on the root view that reaches this listener closes the activity right away.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return true;
            }
        });
        lv = (ZhiweiCleanUpHorListView) findViewById(R.id.listview);
        lv.setAdapter(adapter);
        lv.setClingUpListener(this);
        lv.setOnItemClickListener(this);
        // A missing extra leaves the list empty. An extra of the wrong type closes the activity.
        try {
            @SuppressWarnings("unchecked")
            List<ComponentName> list = (List<ComponentName>) getIntent().getSerializableExtra("list");
            if (list != null) {
                adapter.setData(list);
            }
        } catch (Exception e) {
            finish();
        }
    }
    private ZhiweiCleanUpHorListView lv;
    /**
     * Adapter over the ComponentName entries; each view looks up the icon and label from the
     * package manager by package name.
     */
    private AbstractAdapter<ComponentName> adapter = new AbstractAdapter<ComponentName>() {
        @Override
        public View getView(final int position, View contentView, ViewGroup parent) {
            if (contentView == null) {
                contentView = LayoutInflater.from(ZhiweiRecentAppsActivity.this).inflate(R.layout.zhiwei_cleanup_item,
                        null);
            }
            contentView.setTag(position);
            ImageView iv = (ImageView) contentView.findViewById(R.id.iv_app);
            TextView tv = (TextView) contentView.findViewById(R.id.tv_name);
            ComponentName cn = getItem(position);
            // Icon and label are looked up separately. If a package is gone, that part is shown
            // empty.
            try {
                PackageInfo pi = pm.getPackageInfo(cn.getPackageName(), 0);
                iv.setImageDrawable(pi.applicationInfo.loadIcon(pm));
            } catch (PackageManager.NameNotFoundException e) {
                iv.setImageDrawable(null);
            }
            try {
                ApplicationInfo ai = pm.getApplicationInfo(cn.getPackageName(), 0);
                tv.setText(pm.getApplicationLabel(ai).toString());
            } catch (Exception e) {
                tv.setText(null);
            }
            return contentView;
        }
    };
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ComponentName cn = adapter.getItem(position);
        // Builds a launcher-style main intent for the exact component, with NEW_TASK because it is
        // started from the application context.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClassName(cn.getPackageName(), cn.getClassName());
        try {
            // The activity only closes if the launch succeeds; if it fails, the error is logged
            // and the list stays open.
            TheApp.sInst.startActivity(i);
            finish();
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }
    @Override
    public void onClingUp(final int idx) {
        try {
            View v = lv.getChildAt(idx);
            Animation anim = AnimationUtils.loadAnimation(ZhiweiRecentAppsActivity.this, R.anim.fade_out_fast);
            v.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        // The entry is removed and its package killed only after the fade ends, so
                        // the view is not redrawn in the middle of the animation.
                        ComponentName cn = adapter.getData().remove(idx);
                        List<String> list = new LinkedList<String>();
                        list.add(cn.getPackageName());
                        SystemUtils.killAppsByPkg(list);
                        adapter.notifyDataSetChanged();
                        // The screen closes after the last entry is removed, so it never stays
                        // open empty.
                        if (adapter.isEmpty()) {
                            finish();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }
}
