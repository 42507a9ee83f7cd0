// Stand-in for the com.umeng.analytics usage-statistics SDK, which is not served: the app reports
// screen resumes and pauses, and this stand-in records and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
