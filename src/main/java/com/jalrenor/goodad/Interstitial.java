/*
 * Locks or releases the activity's screen orientation for the ad, and logs a debug line for the
 * result check.
 */
package com.jalrenor.goodad;

import android.app.Activity;
import android.content.pm.ActivityInfo;

class Interstitial {

    // 広告表示中は画面の向きを現在の向きに固定し、falseで解除する
    static void controlOrientationFix(Activity activity, boolean fix) {
        // LOCKED keeps whatever orientation is current; UNSPECIFIED hands the choice back to the
        // system.
        activity.setRequestedOrientation(fix ? ActivityInfo.SCREEN_ORIENTATION_LOCKED
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    // 広告表示枠がActivityから外れたときの結果確認（結果を受ける広告ネットワークはここにない）
    static void checkResultActivity(Activity activity) {
        Util.log("checkResultActivity:" + activity, LogType.DEBUG);
    }
}
