package com.brimerex;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

/**
 * Stand-in for the phone's SMS service behind SmsManager, a Robolectric shadow registered for
 * every run in robolectric.properties: Robolectric's ShadowSmsManager records what is sent but
 * lacks divideMessage, which here splits a text into parts of at most 70 characters.
 */
@Implements(SmsManager.class)
public class SmsService extends ShadowSmsManager {
    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        ArrayList<String> parts = new ArrayList<String>();
        for (int i = 0; i < text.length(); i += 70) {
            parts.add(text.substring(i, Math.min(text.length(), i + 70)));
        }
        return parts;
    }
}
