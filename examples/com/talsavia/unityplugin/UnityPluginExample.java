/*
 * Runs the Unity plug-in from plain Java under Robolectric. It sets UnityPlayer.currentActivity,
 * stores two settings through NativeConfig and prints the preferences. It then asks
 * NativeAlertPlugin for alerts served by a local AlertServer. For a known aid, it waits for the
 * dialog, prints its message, presses the positive button and prints the URL of the activity that
 * starts. For an unknown aid, it waits for the log lines and prints that no dialog came. The
 * server is stopped in finally, so port 80 is freed even when a step throws.
 */
package com.talsavia.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

import alerts.AlertServer;

// Plays Unity's part: sets the current activity and calls the plug-in as a game script would.
@RunWith(RobolectricTestRunner.class)
public class UnityPluginExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = activity;
        AlertServer server = new AlertServer(Map.of("campaign1",
                Map.of("alertmessage", "A new stage is out. Open the store?", "alerturl", "http://alerts.example/store")));
        try {
            new NativeConfig().setConfig("playerName", "Aki");
            new NativeConfig().setConfig("bgmVolume", "8");
            System.out.println("preferences: " + activity.getSharedPreferences(
                    "com.talsavia.unityplugin", Context.MODE_PRIVATE).getAll());

            new NativeAlertPlugin().showAlert("campaign1");
            // The dialog appears only after the HTTP reply, so the main looper is run until it
            // does, for ten seconds at most.
            UnityPluginTest.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("alert campaign1: " + shadowOf(dialog).getMessage());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The button's listener runs from a message posted to the main looper, so the looper
            // is idled before the started activity is read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Yes opened: " + shadowOf(activity).getNextStartedActivity().getDataString());

            // Clears the first dialog and its logs, so the wait and check below see only the
            // unknown aid's results.
            ShadowAlertDialog.reset();
            ShadowLog.clear();
            new NativeAlertPlugin().showAlert("unknown");
            // No dialog is expected here, so three log lines under the plug-in's tag mark the
            // request as finished.
            UnityPluginTest.await(() -> ShadowLog.getLogsForTag("com.talsavia.unityplugin").size() >= 3);
            System.out.println("alert unknown: " + (ShadowAlertDialog.getLatestAlertDialog() == null ? "no dialog" : "dialog shown"));
        } finally {
            server.stop();
        }
    }
}
