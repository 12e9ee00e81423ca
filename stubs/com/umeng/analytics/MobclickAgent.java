package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's analytics agent (the registry does not serve it): only the member the app calls.
 * Nothing is collected or sent.
 */
public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
    }
}
