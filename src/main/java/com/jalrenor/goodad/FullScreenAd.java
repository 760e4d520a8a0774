/*
 * Tells whether the activity's full-screen ad frame is added and visible, and closes the ad by
 * hiding that frame; each call looks the frame up by its tag.
 */
package com.jalrenor.goodad;

import android.app.Activity;
import android.app.Fragment;

// 全画面広告
class FullScreenAd {

    // 広告表示枠が追加され、表示されているかどうか
    static boolean isAdShowing(Activity activity) {
        Fragment fragment = activity.getFragmentManager()
                .findFragmentByTag(FullScreenAdFragment.getFragmentTag(activity));
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }

    // 広告表示枠を隠して広告を閉じる
    static void closeFullScreenAd(Activity activity) {
        FullScreenAdFragment.hide(activity);
    }
}
