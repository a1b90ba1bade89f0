/*
 * Shows a combined, newest-first list of recent calls and text messages, capped at 20 rows, and
 * lets the user call, text or swipe a row away. Each local broadcast for either of two actions
 * starts a worker thread that reads the app's cached call log and message list and merges them. It
 * hands the finished list to the adapter on the main handler. Swiped rows are removed from the
 * adapter at once and deleted from storage on another thread. Their ids also go into two static
 * sets that later reloads check, so deleted entries stay hidden.
 */
package com.android.launcher3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.provider.CallLog;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimerex.TheApp;
import com.brimerex.beans.CallLogBean;
import com.brimerex.beans.SimpleContactBean;
import com.brimerex.home.R;
import com.brimerex.sms.SMSBean;
import com.brimerex.sms.SMSDataManager;
import com.brimerex.ui.list.AbstractAdapter;
import com.brimerex.utils.BaseUtils;
import com.brimerex.utils.LogUtils;
import com.brimerex.utils.StringUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 通话记录和短信通知列表
 */
public class ZhiweiNotiObject implements View.OnClickListener, ZhiweiUtils.ZhiweiObject {
    private static final String TAG = ZhiweiNotiObject.class.getSimpleName();
    static private void log(String log) {
    }
    /**
     * List view that hosts the adapter rows; the static cleanLongClick reaches into it to reset
     * its long-click state.
     */
    private ZhiweiNotiListView lv;
    final Launcher mLauncher;
    private BroadcastReceiver mReceiver;
    private View mMainView;

    @Override
    public View getMainView() {
        return mMainView;
    }
    /**
     * Ids the user has deleted, shared by every instance and every worker thread. Each access
     * locks the set itself, and the reload loops skip any id found here.
     */
    private static Set<Long> sRemovedCalls = new TreeSet<Long>();
    private static Set<Long> sRemovedSMSs = new TreeSet<Long>();
    /**
     * Records a deleted call (call == true) or SMS id. The set is capped: once it holds 71 ids, it
     * skips the 61 highest and drops the 10 lowest, the oldest, leaving 61.
     */
    private static void addRemoved(long id, boolean call) {
        Set<Long> s = call ? sRemovedCalls : sRemovedSMSs;
        Iterator<Long> iter;
        int count;
        synchronized (s) {
            s.add(id);
            log("Remove calllog/sms : " + id);
            if (s.size() > 70) {
                count = s.size() - 10;
                iter = ((TreeSet<Long>) s).descendingIterator();
                while (count-- > 0 && iter.hasNext()) {
                    iter.next();
                }
                while (iter.hasNext()) {
                    iter.remove();
                }
            }
        }
    }
    /**
     * One row of the merged list, holding either a call-log entry or a message, told apart by
     * isSMS.
     */
    private static class MyNotiInfo implements Comparable<MyNotiInfo> {
        public boolean isSMS;
        public long id;
        public long time;
        public SimpleContactBean cb;
        public String phone, text, input;
        /**
         * For calls this is the call-log type constant. For messages it is the ordinal of the
         * message type, or -1 when that type is null.
         */
        public int type;
        @Override
        public int compareTo(MyNotiInfo other) {
            // Sorts in descending time order, so newer rows come first. It never returns 0, so two
            // rows with equal times simply keep one arbitrary order after sorting.
            return time > other.time ? -1 : 1;
        }
    }
    /**
     * Binds MyNotiInfo rows. Each row's icon, message and call views get this object as click
     * listener and the ViewHolder as tag, which lets onClick find the row's data.
     */
    private AbstractAdapter<MyNotiInfo> adapter = new AbstractAdapter<MyNotiInfo>() {
        @Override
        public View getView(final int position, View contentView, ViewGroup parent) {
            ViewHolder vh = null;
            if (contentView == null) {
                contentView = LayoutInflater.from(mLauncher).inflate(R.layout.zhiwei_noti_item, null);
                final ViewHolder vh2 = new ViewHolder();
                vh2.dragView = contentView.findViewById(R.id.drag_layer);
                vh2.iv_del = contentView.findViewById(R.id.iv_del);
                vh2.content = (TextView) vh2.dragView.findViewById(R.id.tv_content);
                vh2.title = (TextView) vh2.dragView.findViewById(R.id.tv_title);
                vh2.time = (TextView) vh2.dragView.findViewById(R.id.tv_time);
                vh2.icon = (ImageView) vh2.dragView.findViewById(R.id.iv_icon);
                vh2.iv_sms = (ImageView) vh2.dragView.findViewById(R.id.iv_sms);
                vh2.iv_call = (ImageView) vh2.dragView.findViewById(R.id.iv_call);
                vh2.iv_sms.setOnClickListener(ZhiweiNotiObject.this);
                vh2.iv_call.setOnClickListener(ZhiweiNotiObject.this);
                contentView.setTag(vh2);
                vh2.icon.setOnClickListener(ZhiweiNotiObject.this);
            } else {
                // A recycled row may come from any earlier row, so these two views are made
                // visible again before rebinding.
                vh = (ViewHolder) contentView.getTag();
                vh.iv_sms.setVisibility(View.VISIBLE);
                vh.content.setVisibility(View.VISIBLE);
            }
            vh = (ViewHolder) contentView.getTag();
            final MyNotiInfo info = getItem(position);
            vh.mainView = contentView;
            vh.idx = position;
            vh.info = info;
            // Uses the contact's name when the address matched a contact, and otherwise the raw
            // number.
            String showText = info.cb != null ? info.cb.name : info.phone;
            if (info.isSMS) {
                // Type 1 is labelled as a received message. Every other value, including -1 for a
                // missing type, is labelled as a sent one.
                if (info.type == 1) {
                    vh.title.setText("接收短信: " + showText);
                } else {
                    vh.title.setText("发送短信: " + showText);
                }
                vh.content.setText(info.text);
                vh.icon.setImageResource(com.brimerex.R.drawable.ic_popup_mms);
            } else {
                if (info.type == CallLog.Calls.INCOMING_TYPE) {
                    vh.title.setText("来电");
                } else if (info.type == CallLog.Calls.OUTGOING_TYPE) {
                    vh.title.setText("去电");
                } else if (info.type == CallLog.Calls.MISSED_TYPE) {
                    vh.title.setText("未接");
                } else {
                    vh.title.setText(null);
                }
                vh.content.setText(showText);
                vh.icon.setImageResource(R.drawable.icon_com_android_phone_aaa);
            }
            // The tag is refreshed on every bind, so a click always reads the info for the
            // position the row shows now.
            vh.icon.setTag(vh);
            vh.iv_sms.setTag(vh);
            vh.iv_call.setTag(vh);
            vh.time.setText(BaseUtils.getDisplayTime(info.time));
            return contentView;
        }
    };
    /**
     * Cached child views of one list row, plus the row's current position and data, which change
     * each time the row is rebound.
     */
    static class ViewHolder {
        View mainView;
        View dragView;
        TextView title, time, content;
        ImageView icon, iv_sms, iv_call;
        View iv_del;
        MyNotiInfo info;
        int idx;
    }
    /**
     * Slides the row out, then removes it. The list update runs on the UI thread in the animation
     * callback, while the storage delete runs on a new thread.
     */
    public void onSwipeToDelete(final ViewHolder vh) {
        final Animation anim = AnimationUtils.loadAnimation(mLauncher, R.anim.push_out_left);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Puts the swiped view back to a normal, unshifted state, because the list reuses
                // this same view for another row.
                vh.iv_del.setAlpha(0F);
                vh.dragView.setAlpha(1f);
                vh.mainView.setLeft(0);
                vh.dragView.clearAnimation();
                // Taken before the list changes: the relayout rebinds vh to another row.
                final MyNotiInfo info = vh.info;
                // Removes the row by its bound position, then tells the list to redraw.
                adapter.getData().remove(vh.idx);
                adapter.notifyDataSetChanged();
                new Thread() {
                    @Override
                    public void run() {
                        if (info != null) {
                            if (info.isSMS) {
                                SMSBean b = new SMSBean();
                                b._id = info.id;
                                List<SMSBean> list = new LinkedList<SMSBean>();
                                list.add(b);
                                // The id is recorded before the delete is issued. A reload that
                                // still reads the old entry from the cached list will then skip
                                // it.
                                addRemoved(b._id, false);
                                SMSDataManager.get().delSMS(list);
                            } else {
                                CallLogBean b = new CallLogBean();
                                b._id = info.id;
                                addRemoved(b._id, true);
                                b.delete();
                            }
                        }
                    }
                }.start();
            }
        });
        vh.dragView.startAnimation(anim);
    }
    /**
     * Walks every registered ZhiweiObject and clears the long-click state in the list of each one
     * that is a ZhiweiNotiObject.
     */
    public static void cleanLongClick() {
        Iterator<ZhiweiUtils.ZhiweiObject> iter = ZhiweiUtils.getZhiweiObject();
        while (iter.hasNext()) {
            ZhiweiUtils.ZhiweiObject obj = iter.next();
            if (obj instanceof ZhiweiNotiObject) {
                ZhiweiNotiObject noti = (ZhiweiNotiObject) obj;
                noti.lv.cleanLongClick();
            }
        }
    }
    public ZhiweiNotiObject(Launcher launcher) {
        mLauncher = launcher;
        // The whole list panel is inflated here, and a long press on it goes to the launcher.
        mMainView = launcher.mInflater.inflate(R.layout.zhiwei_noti_list, null);
        mMainView.setOnLongClickListener(launcher);
        lv = (ZhiweiNotiListView) mMainView.findViewById(R.id.listview);
        lv.setAdapter(adapter);
        lv.setItemsCanFocus(false);
        lv.attchNoti(this);
        lv.setSelector(new ColorDrawable(0));
        // Every broadcast starts its own loader thread. Loads that overlap each post their own
        // result, so the list shows whichever post runs last.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                new Thread() {
                    public void run() {
                        try {
                            // Waits 500 ms before reading the cached lists; an interrupt just ends
                            // the wait early.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                        long startTime = System.currentTimeMillis();
                        final List<MyNotiInfo> data = new LinkedList<MyNotiInfo>();
                        List<List<CallLogBean>> orignalList = TheApp.sInst.getCallLogList();
                        if (orignalList != null) {
                            int idx = 0;
                            MyNotiInfo prevInfo = null;
                            Set<String> phones = new HashSet<String>();
                            // Walks the outer call-log lists from last to first and adds at most
                            // one row per phone number. Entries that were deleted or have no
                            // number are skipped.
                            loop: for (int i = orignalList.size() - 1; i >= 0; i--) {
                                List<CallLogBean> list = orignalList.get(i);
                                for (CallLogBean call : list) {
                                    synchronized (sRemovedCalls) {
                                        if (sRemovedCalls.contains(call._id)) {
                                            continue;
                                        }
                                    }
                                    if (call.phone == null || phones.contains(call.phone)) {
                                        continue;
                                    }
                                    if (prevInfo == null || !StringUtils.sameString(prevInfo.phone, call.phone) || prevInfo.type != call.type) {
                                        phones.add(call.phone);
                                        MyNotiInfo info = new MyNotiInfo();
                                        info.isSMS = false;
                                        info.id = call._id;
                                        info.phone = call.phone;
                                        info.cb = SimpleContactBean.getContactByAddr(call.phone);
                                        info.time = call.date;
                                        info.type = call.type;
                                        data.add(info);
                                        prevInfo = info;
                                        log("add calllog: " + info.id + " , " + info.phone);
                                        // The post-increment test is only true once idx was
                                        // already 21, so at most 22 call rows are taken. For
                                        // example, the 22nd row sees 21 > 20 and stops both loops.
                                        if (idx++ > 20) {
                                            break loop;
                                        }
                                    }
                                }
                            }
                        }
                        List<SMSBean> smsList = TheApp.sInst.getSMSList();
                        if (smsList != null) {
                            LogUtils.LOGD("get sms size: " + smsList.size());
                            int idx = 0;
                            for (SMSBean sms : smsList) {
                                synchronized (sRemovedSMSs) {
                                    if (sRemovedSMSs.contains(sms._id)) {
                                        continue;
                                    }
                                }
                                MyNotiInfo info = new MyNotiInfo();
                                info.isSMS = true;
                                info.id = sms._id;
                                info.phone = sms.address;
                                info.cb = SimpleContactBean.getContactByAddr(sms.address);
                                info.type = sms.type == null ? -1 : sms.type.ordinal();
                                info.time = sms.date;
                                info.text = sms.body;
                                data.add(info);
                                // Same cap as for calls: at most 22 message rows are taken before
                                // the merge.
                                if (idx++ > 20) {
                                    break;
                                }
                            }
                        }
                        // Up to 44 rows are merged newest first, and only the 20 newest are kept.
                        Collections.sort(data);
                        while (data.size() > 20) {
                            data.remove(data.size() - 1);
                        }
                        // The adapter is only touched on the main handler, because it backs a
                        // view.
                        TheApp.sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setData(data);
                            }
                        });
                    }
                }.start();
            }
        };
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(launcher);
        IntentFilter ifi = new IntentFilter();
        // Both the missed-call action and the unread-message action trigger the same full reload.
        ifi.addAction("sActMissCall");
        ifi.addAction("sActUnreadSMS");
        lbm.registerReceiver(mReceiver, ifi);
        // Calling onReceive directly fills the list at creation without waiting for a broadcast.
        // Since the intent is not read, the two calls start two identical loads.
        Intent i = new Intent("sActMissCall");
        mReceiver.onReceive(launcher, i);
        i.setAction("sActUnreadSMS");
        mReceiver.onReceive(launcher, i);
    }
    @Override
    public void onResume() {
    }
    @Override
    public void onStop() {
    }
    @Override
    public void onRemove() {
        // Unregisters the receiver so removed panels stop reloading. Any exception from
        // unregistering is ignored.
        try {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mLauncher);
            lbm.unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        try {
            // The tag is the ViewHolder set during binding. A click on the icon matches neither
            // branch and does nothing, and any exception here is swallowed.
            ViewHolder vh = (ViewHolder) v.getTag();
            if (R.id.iv_sms == id) {
                BaseUtils.sms(vh.info.phone);
            } else if (R.id.iv_call == id) {
                BaseUtils.call(vh.info.phone);
            }
        } catch (Exception e) {
        }
    }
}
