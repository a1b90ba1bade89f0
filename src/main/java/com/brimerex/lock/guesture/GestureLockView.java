/*
 * Draws a 3x3 grid of circles centred in the view and records the cells one finger passes through,
 * in the order touched. A down resets the pattern and starts tracing. Up or cancel ends tracing
 * and, if any cell was hit, builds the result, compares it with mKey when one is set, and passes
 * it to the finish listener. onTouchEvent shares mPath, mWrong and the finger position with
 * onDraw, and asks for a redraw after each event while tracing.
 */
package com.brimerex.lock.guesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pattern view. A finger traces cells, each taken once; on finger up the traced cells are
 * reported as their digits in order ("1" top left to "9" bottom right). With a key set, a result
 * that differs from it stays drawn in red until reset.
 */
public class GestureLockView extends View {
    public interface CycleTouchedListener {
        void onCycleTouched(MotionEvent evt);
    }

    public interface OnGestureFinishListener {
        void OnGestureFinish(String result);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> mPath = new ArrayList<Integer>();
    private String mKey;
    private boolean mWrong;
    private boolean mTracing;
    private float mX, mY;
    private CycleTouchedListener mCycleListener;
    private OnGestureFinishListener mFinishListener;

    public GestureLockView(Context context) {
        super(context);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKey(String key) {
        mKey = key;
    }

    public void reset() {
        mPath.clear();
        mWrong = false;
        mTracing = false;
        invalidate();
    }

    public void setCycleTouchedListener(CycleTouchedListener l) {
        mCycleListener = l;
    }

    public void setOnGestureFinishListener(OnGestureFinishListener l) {
        mFinishListener = l;
    }

    private float cellSize() {
        // Cells are square, a third of the shorter side, so the grid stays square.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float cellX(int cell) {
        // The grid is centred in the leftover space. In a 900x1200 view, cells are 300 and the
        // rows start 150 down, so cell 5 (column 2, row 1) centres at 750, 600.
        return (getWidth() - cellSize() * 3) / 2 + cellSize() * (cell % 3 + 0.5f);
    }

    private float cellY(int cell) {
        return (getHeight() - cellSize() * 3) / 2 + cellSize() * (cell / 3 + 0.5f);
    }

    /** The cell whose circle holds the point, or -1. */
    private int cellAt(float x, float y) {
        // A hit needs the point inside a circle of a third of a cell, 100 pixels in that example.
        // Gaps between circles select nothing, so a line can pass by a cell without taking it.
        float r = cellSize() / 3;
        for (int i = 0; i < 9; i++) {
            float dx = x - cellX(i), dy = y - cellY(i);
            if (dx * dx + dy * dy <= r * r) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // The cycle listener hears only downs and ups, before any pattern handling.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            if (mCycleListener != null) {
                mCycleListener.onCycleTouched(event);
            }
        }
        if (action == MotionEvent.ACTION_DOWN) {
            // Each down clears the last result, including a red wrong pattern.
            reset();
            mTracing = true;
        }
        // Moves after an up or cancel are ignored until the next down.
        if (!mTracing) {
            return true;
        }
        mX = event.getX();
        mY = event.getY();
        int cell = cellAt(mX, mY);
        // A cell already in the path is skipped, so revisiting one adds nothing.
        if (cell >= 0 && !mPath.contains(cell)) {
            mPath.add(cell);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTracing = false;
            if (!mPath.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (int c : mPath) {
                    // Cells are 0 to 8 and written as 1 to 9: a path of 0, 4, 8 gives "159".
                    sb.append(c + 1);
                }
                String result = sb.toString();
                // With no key set, nothing is ever shown wrong. A lift with no cell touched
                // reports nothing and leaves mWrong false from the reset.
                mWrong = mKey != null && !mKey.equals(result);
                if (mFinishListener != null) {
                    mFinishListener.OnGestureFinish(result);
                }
            }
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = cellSize() / 3;
        // Touched cells are filled at full radius in the path colour, which is red when wrong; the
        // rest are white outlines at 0.8 of the radius.
        int color = mWrong ? 0xffff4040 : 0xff40c0ff;
        mPaint.setStrokeWidth(r / 4);
        for (int i = 0; i < 9; i++) {
            boolean on = mPath.contains(i);
            mPaint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            mPaint.setColor(on ? color : 0xffffffff);
            canvas.drawCircle(cellX(i), cellY(i), on ? r : r * 0.8f, mPaint);
        }
        mPaint.setColor(color);
        for (int i = 1; i < mPath.size(); i++) {
            canvas.drawLine(cellX(mPath.get(i - 1)), cellY(mPath.get(i - 1)),
                    cellX(mPath.get(i)), cellY(mPath.get(i)), mPaint);
        }
        // While tracing, a loose line runs from the last cell to the finger.
        if (mTracing && !mPath.isEmpty()) {
            int last = mPath.get(mPath.size() - 1);
            canvas.drawLine(cellX(last), cellY(last), mX, mY, mPaint);
        }
    }
}
