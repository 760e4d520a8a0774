/*
 * Stores a string setting sent from Unity in the app's private preferences file named after the
 * plugin package, writing on the UI thread of Unity's current activity.
 */
package com.talsavia.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NativeConfig
{
    private static final String TAG="com.talsavia.unityplugin.setConfig";

    public void setConfig(final String key, final String value)
    {
        Log.v(TAG, "setConfig key=" + key + "/value=" + value);
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                SharedPreferences pref = activity.getApplicationContext().getSharedPreferences("com.talsavia.unityplugin", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(key, value);
                // commit writes synchronously; a later call with the same key overwrites the
                // value.
                editor.commit();
            }
        });
    }
}
