/*
 * Builds a four-digit PIN keypad view and runs a small step machine over it. Each digit tap
 * appends to mCurInput, and the fourth digit triggers done(). done() either checks the input
 * against the stored PIN or moves through the old-PIN, new-PIN and confirm steps. The host
 * attaches getMainView to its layout and receives the accepted PIN through PassListener.onPassOk.
 * The stored PIN and lock type are read again from SPUtils on every completed entry.
 */
package com.brimerex.lock;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brimerex.R;

public class PassObject implements View.OnClickListener {

  /**
   * Digits typed in the current step. It is reset to empty after each four-digit attempt, and
   * updateTip reads it to decide whether to show the step prompt.
   */
  private String mCurInput = "";

  public static enum Steps {
    /**
     * check_pass verifies an existing PIN; the other three steps form the change flow, in the
     * order enter_old_pass, then enter_new_pass, then confirm_new_pass.
     */
    check_pass, enter_old_pass, enter_new_pass, confirm_new_pass
  }

  private Steps mStep = Steps.check_pass;
  private TextView mTVInput;
  private TextView mTVTip;
  /**
   * New PIN held between enter_new_pass and confirm_new_pass so the two entries can be compared.
   */
  private String mTmpPass;
  private PassListener mListener;
  private View mMainView;
  private View[] mTVNums;

  public static interface PassListener {
    public void onPassOk(String pass);
  }

  public PassObject(Context ctx, Steps step, PassListener listener) {
    mListener = listener;
    LayoutInflater inflater = LayoutInflater.from(ctx);
    // Inflated with no parent, so the caller must add getMainView to its own container.
    mMainView = inflater.inflate(R.layout.pass_activity, null);
    // Index i holds the key for digit i, but onClick identifies keys by view id, not by array
    // position.
    mTVNums = new View[]{mMainView.findViewById(R.id.tv_0), mMainView.findViewById(R.id.tv_1),
        mMainView.findViewById(R.id.tv_2), mMainView.findViewById(R.id.tv_3),
        mMainView.findViewById(R.id.tv_4), mMainView.findViewById(R.id.tv_5),
        mMainView.findViewById(R.id.tv_6), mMainView.findViewById(R.id.tv_7),
        mMainView.findViewById(R.id.tv_8), mMainView.findViewById(R.id.tv_9)};
    for (View v : mTVNums) {
      v.setOnClickListener(this);
    }
    mMainView.findViewById(R.id.iv_del).setOnClickListener(this);
    mMainView.findViewById(R.id.tv_back).setOnClickListener(this);
    mTVInput = (TextView) mMainView.findViewById(R.id.tv_pass_tip);
    mTVTip = (TextView) mMainView.findViewById(R.id.tv_tip);
    mStep = step;
    updateTip();
  }

  private void updateTip() {
    // The prompt is left alone while digits are pending, so it is never replaced in the middle of
    // an entry.
    if (!TextUtils.isEmpty(mCurInput)) {
      return;
    }
    if (mStep == Steps.check_pass) {
      mTVTip.setText(R.string.tip_pass_input);
    } else if (mStep == Steps.enter_old_pass) {
      mTVTip.setText(R.string.tip_modify_pass);
    } else if (mStep == Steps.enter_new_pass) {
      mTVTip.setText(R.string.tip_new_pass);
    } else if (mStep == Steps.confirm_new_pass) {
      mTVTip.setText(R.string.tip_new_pass2);
    }
  }

  public View getMainView() {
    return mMainView;
  }

  private void done() {
    mTVInput.setText(null);
    String oldPass = SPUtils.get().getString(SPUtils.SPKey.pass_string.name());
    // A stored PIN counts only when the lock type is sPassUnlock and the PIN is exactly four
    // characters. Otherwise oldPass becomes null and any input is accepted. Example: with type
    // sSlideUnlock and a saved "1234", the entry "0000" passes check_pass.
    if (SPUtils.get().getInt(SPUtils.SPKey.pass_type.name(), SPUtils.sSlideUnlock)
        != SPUtils.sPassUnlock
        || (oldPass != null && oldPass.length() != 4)) {
      oldPass = null;
    }
    if (Steps.check_pass == mStep) {
      if (oldPass != null && !mCurInput.equals(oldPass)) {
        mTVTip.setText(R.string.tip_pass_err);
      } else {
        if (mListener != null) {
          mListener.onPassOk(mCurInput);
        }
      }
      // Cleared whether the check passed or failed, so the next tap starts a fresh attempt.
      mCurInput = "";
    } else if (Steps.enter_old_pass == mStep) {
      if (oldPass != null && !mCurInput.equals(oldPass)) {
        mTVTip.setText(R.string.tip_pass_err);
        mCurInput = "";
      } else {
        mStep = Steps.enter_new_pass;
        mCurInput = "";
        updateTip();
      }
    } else if (Steps.enter_new_pass == mStep) {
      mTmpPass = mCurInput;
      mStep = Steps.confirm_new_pass;
      mCurInput = "";
      updateTip();
    } else if (Steps.confirm_new_pass == mStep) {
      // A mismatch returns to choosing a new PIN rather than to the old-PIN step. The mismatch tip
      // stays on screen because mCurInput is cleared without a call to updateTip.
      if (!mCurInput.equals(mTmpPass)) {
        mTVTip.setText(R.string.tip_pass_not_same);
        mStep = Steps.enter_new_pass;
        mTmpPass = null;
      } else {
        mListener.onPassOk(mCurInput);
      }
      mCurInput = "";
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.iv_del) {
      mCurInput = "";
      mTVInput.setText(null);
      updateTip();
      return;
    }
    int num = 0;
    if (id == R.id.tv_0) {
      num = 0;
    } else if (id == R.id.tv_1) {
      num = 1;
    } else if (id == R.id.tv_2) {
      num = 2;
    } else if (id == R.id.tv_3) {
      num = 3;
    } else if (id == R.id.tv_4) {
      num = 4;
    } else if (id == R.id.tv_5) {
      num = 5;
    } else if (id == R.id.tv_6) {
      num = 6;
    } else if (id == R.id.tv_7) {
      num = 7;
    } else if (id == R.id.tv_8) {
      num = 8;
    } else if (id == R.id.tv_9) {
      num = 9;
    } else if (id == R.id.tv_back) {
      // Removes the last digit, then returns before the length check, so backspace can never
      // trigger done().
      if (mCurInput != null && mCurInput.length() > 0) {
        mCurInput = mCurInput.substring(0, mCurInput.length() - 1);
      }
      return;
    }
    mCurInput = mCurInput + num;
    int len = mCurInput.length();
    // The masked field gains one asterisk per digit. The fourth digit goes straight to done(),
    // which clears the field instead of showing four asterisks.
    if (1 == len) {
      mTVInput.setText("*");
    } else if (2 == len) {
      mTVInput.setText("**");
    } else if (3 == len) {
      mTVInput.setText("***");
    } else if (len == 4) {
      done();
    }
  }
}
