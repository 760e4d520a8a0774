/*
 * Holds SDK state: the dfpUuid in the "goodAd" shared preferences, and the frame being shown in a
 * static field.
 */
package com.jalrenor.goodad;

import android.content.Context;

// SDKが保持する情報
class Metadata {
    // 表示中の広告表示枠
    private static FullScreenAdFragment currentFragment;

    static void setDfpUuid(Context context, String dfpUuid) {
        context.getSharedPreferences("goodAd", Context.MODE_PRIVATE)
                .edit().putString("dfpUuid", dfpUuid).apply();
    }

    static void setCurrentFragment(FullScreenAdFragment fragment) {
        currentFragment = fragment;
    }
}
