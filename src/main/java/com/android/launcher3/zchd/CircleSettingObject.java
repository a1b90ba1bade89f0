/*
 * Binds a circle settings panel inside a ScrollView to CircleConfig and the stored circle_cnt
 * preference. The constructor finds the views, paints the three color tabs from the config, sets
 * the checkbox from circle_cnt and the seek bar from alpha, then selects the first color tab.
 * Toggling the checkbox or tapping circle option 1 or 2 writes circle_cnt and calls setup() on the
 * circle object. Alpha and color edits only change the in-memory config and call colorChanged();
 * they reach storage only through save().
 */
package com.android.launcher3.zchd;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.dalralor.view.colorpicker.ColorPickerView;
import com.dalralor.view.colorpicker.OnColorChangedListener;
import com.android.launcher3.ZhiweiCircleObject;
import com.brimerex.home.R;
import com.brimerex.lock.SPUtils;

class CircleSettingObject implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, OnColorChangedListener {

    /**
     * One color slot: its clickable container, its swatch view and the shared picker; selection is
     * shown by background color.
     */
    private static class ColorTab {

	private static final int selectColor = 0xffd8d8d8;
	final View container;
	final ColorPickerView cpv;
	final View color_view;

	ColorTab(View tab, ColorPickerView cpv) {
	    container = tab;
	    this.cpv = cpv;
	    color_view = container.findViewById(R.id.color_view);
	}

	void select() {
	    container.setBackgroundColor(selectColor);
	}

	void unselect() {
	    container.setBackgroundColor(0);
	}
    }

    private final ScrollView root;
    private final CircleConfig cc;

    ColorTab[] colorTabs;
    /**
     * -1 means no tab is selected yet, so the first updateColorTab call has nothing to unselect.
     */
    private int colorTabIdx = -1;
    CompoundButton cb_circle;
    SeekBar sk_alpha;

    View circle_container;
    View circle_container1;// 圈圈选项

    View circle_container2;
    SettingIndicatorView v_indicator1;

    SettingIndicatorView v_indicator2;

    private void updateCheck() {
	if (!cb_circle.isChecked()) {
	    circle_container.setVisibility(View.GONE);
	} else {
	    circle_container.setVisibility(View.VISIBLE);
	}

	updateIndicator();
    }

    private void updateIndicator() {
	// Reads circle_cnt (1 when never stored) and clamps it to 0..2, e.g. stored 5 becomes 2 and -3
	// becomes 0; 0 hides both indicators, 1 shows the first and 2 the second.
	int cnt = SPUtils.get().getInt(CircleConfig.key_circle_cnt, 1);

	if (cnt >= 3)
	    cnt = 2;
	else if (cnt < 0)
	    cnt = 0;

	if (cnt == 0) {
	    v_indicator1.setVisibility(View.INVISIBLE);
	    v_indicator2.setVisibility(View.INVISIBLE);
	} else if (1 == cnt) {
	    v_indicator1.setVisibility(View.VISIBLE);
	    v_indicator2.setVisibility(View.INVISIBLE);
	} else if (2 == cnt) {
	    v_indicator1.setVisibility(View.INVISIBLE);
	    v_indicator2.setVisibility(View.VISIBLE);
	}
    }

    public CircleSettingObject(View main_view) {
	root = (ScrollView) main_view;
	cc = CircleConfig.get();

	v_indicator1 = (SettingIndicatorView) root.findViewById(R.id.indicator1);
	v_indicator2 = (SettingIndicatorView) root.findViewById(R.id.indicator2);

	circle_container = root.findViewById(R.id.circle_container);
	circle_container1 = root.findViewById(R.id.circle1_container);
	circle_container2 = root.findViewById(R.id.circle2_container);

	circle_container1.setOnClickListener(this);
	circle_container2.setOnClickListener(this);

	ColorPickerView cpv = (ColorPickerView) root.findViewById(R.id.cpv);
	cpv.setParent(root);
	cpv.setOnColorChangedListener(this);

	colorTabs = new ColorTab[] { new ColorTab(root.findViewById(R.id.c1_container), cpv),//
		new ColorTab(root.findViewById(R.id.c2_container), cpv),//
		new ColorTab(root.findViewById(R.id.c3_container), cpv),//
	};
	// idx walks alongside the loop so tab i shows cc.colors[i]; colors must hold at least three
	// entries.
	int idx = 0;
	for (ColorTab ct : colorTabs) {
	    colorTabs[idx].color_view.setBackgroundColor(cc.colors[idx]);
	    ct.container.setOnClickListener(this);

	    idx += 1;
	}

	cb_circle = (CompoundButton) root.findViewById(R.id.cb_circle);
	// The circle counts as on unless circle_cnt is 0, so a value that was never stored shows as
	// checked.
	int cnt = SPUtils.get().getInt(CircleConfig.key_circle_cnt, 1);
	cb_circle.setChecked(cnt > 0);
	// The listener is attached after setChecked, so setting the initial state writes nothing and
	// does not call setup().
	cb_circle.setOnCheckedChangeListener(this);

	// 透明度
	sk_alpha = (SeekBar) root.findViewById(R.id.sk_alpha);
	// The listener is attached before setProgress, so a stored alpha that changes the bar runs
	// onProgressChanged and is clamped there.
	sk_alpha.setOnSeekBarChangeListener(this);
	sk_alpha.setProgress(cc.alpha);

	updateCheck();

	// Selecting tab 0 also loads its stored color into the picker.
	updateColorTab(0);
    }

    private void updateColorTab(int idx) {
	// Passing the current index does nothing; otherwise the old tab is unselected, the new one
	// selected, and its stored color pushed into the picker. CircleConfig.get() returns the same
	// instance held in cc.
	if (colorTabIdx != idx) {
	    // unselect
	    if (colorTabIdx >= 0) {
		colorTabs[colorTabIdx].unselect();
	    }

	    colorTabIdx = idx;

	    // select
	    if (colorTabIdx >= 0) {
		CircleConfig cc = CircleConfig.get();
		colorTabs[colorTabIdx].select();
		colorTabs[colorTabIdx].cpv.setColor(cc.colors[colorTabIdx]);
	    }
	}
    }

    @Override
    public void onClick(View v) {
	int cnt = SPUtils.get().getInt(CircleConfig.key_circle_cnt, 1);
	

	// Tapping the option that is already active does nothing; otherwise the new value is stored
	// first, so updateIndicator and setup() read it.
	if (circle_container1 == v && 1 != cnt) {
	    SPUtils.get().setInt(CircleConfig.key_circle_cnt, 1);
	    updateIndicator();
	    ZhiweiCircleObject.get().setup();
	} else if (circle_container2 == v && 2 != cnt) {
	    SPUtils.get().setInt(CircleConfig.key_circle_cnt, 2);
	    updateIndicator();
	    ZhiweiCircleObject.get().setup();
	} else if (colorTabs[0].container == v) {
	    updateColorTab(0);
	} else if (colorTabs[1].container == v) {
	    updateColorTab(1);
	} else if (colorTabs[2].container == v) {
	    updateColorTab(2);
	} else {
	    int id = v.getId();
	    switch (id) {
	    default:
		break;
	    }
	}
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	int cnt = SPUtils.get().getInt(CircleConfig.key_circle_cnt, 1);

	// Only real transitions are written: turning on from 0 stores 1 (the first option), turning
	// off stores 0; any other pairing returns without calling setup().
	if (isChecked && cnt == 0) {
	    // 显示圈圈
	    SPUtils.get().setInt(CircleConfig.key_circle_cnt, 1);
	    updateCheck();
	} else if (!isChecked && cnt != 0) {
	    // 隐藏圈圈
	    SPUtils.get().setInt(CircleConfig.key_circle_cnt, 0);
	    updateCheck();
	} else
	    return;

	ZhiweiCircleObject.get().setup();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	// Clamps to 10..250, e.g. progress 5 is kept as 10 and 255 as 250; fromUser is ignored, so
	// changes made in code are written too.
	if (progress < 10) {
	    progress = 10;
	}
	if (progress >= 250) {
	    progress = 250;
	}

	cc.alpha = progress;
	ZhiweiCircleObject.get().colorChanged();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The only place this panel persists its config; the owner decides when to call it.
     */
    void save() {
	cc.save();
    }

    @Override
    public void onColorChanged(int color) {
	// colorTabIdx is 0..2 here, since the constructor selects tab 0 before any color event.
	cc.colors[colorTabIdx] = color;
	colorTabs[colorTabIdx].color_view.setBackgroundColor(color);

	ZhiweiCircleObject.get().colorChanged();
    }

}
