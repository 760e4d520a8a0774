/*
 * Tests the plug-in's two entry points under Robolectric against a local AlertServer. The server
 * holds one aid with a message and URL, and one with neither. setUp points
 * UnityPlayer.currentActivity at a fresh activity and starts the server. tearDown stops it, so the
 * next test can bind port 80 again. The alert tests call showAlert and then poll with await until
 * a dialog or enough log lines appear.
 */
package com.talsavia.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;
import java.util.function.BooleanSupplier;

import alerts.AlertServer;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginTest {
    private Activity activity;
    private AlertServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = activity;
        // "empty" has a row without alertmessage or alerturl, so the server answers 200 with a
        // JSON body lacking both fields; "missing" has no row and gets a 404 with no body.
        server = new AlertServer(Map.of(
                "a1", Map.of("alertmessage", "New stage!", "alerturl", "http://alerts.example/stage"),
                "empty", Map.of("other", "x")));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Runs the main looper until the condition holds, for ten seconds at most.
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give the ten-second cap. The condition is checked before each sleep,
        // so one that already holds returns without idling.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The final state is returned so callers can assert on it; a timeout gives false rather
        // than throwing.
        return condition.getAsBoolean();
    }

    @Test
    public void setConfigStoresAndOverwritesThePair() {
        new NativeConfig().setConfig("volume", "3");
        // The second write to the same key replaces the first, so "7" is read back.
        new NativeConfig().setConfig("volume", "7");
        SharedPreferences pref = activity.getSharedPreferences("com.talsavia.unityplugin", Context.MODE_PRIVATE);
        assertEquals("7", pref.getString("volume", null));
    }

    @Test
    public void showAlertShowsTheMessageAndYesOpensTheUrl() throws Exception {
        new NativeAlertPlugin().showAlert("a1");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New stage!", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://alerts.example/stage", intent.getDataString());
    }

    @Test
    public void showAlertShowsNoDialogForAReplyWithoutFieldsOrAMissingAid() throws Exception {
        // Both cases must end without a dialog: a 200 reply that lacks the fields, and a 404.
        for (String aid : new String[] {"empty", "missing"}) {
            ShadowLog.clear();
            new NativeAlertPlugin().showAlert(aid);
            // the plug-in's own log line, onStart, then onFailure or, after onSuccess, onFinish
            assertTrue(await(() -> ShadowLog.getLogsForTag("com.talsavia.unityplugin").size() >= 3));
            // The aid is the assertion message, so a failure names which case showed a dialog.
            assertNull(aid, ShadowAlertDialog.getLatestAlertDialog());
        }
    }
}
