/*
 * Wraps a UserHandle; instances come only from myUserHandle, which wraps the calling process's own
 * user.
 */
package com.android.launcher3.compat;

import android.os.UserHandle;

/**
 * The user an activity belongs to.
 */
public class UserHandleCompat {
    private final UserHandle mUser;

    private UserHandleCompat(UserHandle user) {
        mUser = user;
    }

    public static UserHandleCompat myUserHandle() {
        return new UserHandleCompat(android.os.Process.myUserHandle());
    }
}
