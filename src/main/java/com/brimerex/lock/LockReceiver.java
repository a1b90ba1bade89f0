/*
 * Abstract BroadcastReceiver base with no members of its own; subclasses supply onReceive.
 */
package com.brimerex.lock;

import android.content.BroadcastReceiver;

public abstract class LockReceiver extends BroadcastReceiver {
}
