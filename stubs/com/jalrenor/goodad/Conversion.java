// Stand-in for the ad network's conversion tracking, whose server is not rebuilt here:
// each check is only logged.
package com.jalrenor.goodad;

import android.app.Activity;

class Conversion {

    static void checkConversionOnResume(Activity activity) {
        Util.log("コンバージョン確認(復帰時):" + activity, LogType.INFO);
    }

    static void checkConversionPeriodically(Activity activity) {
        Util.log("コンバージョン確認(定期):" + activity, LogType.INFO);
    }
}
