/*
 * Checks the ad frame's life cycle, with one new Robolectric activity per test. The cases are:
 * adding the frame hidden with a WebView, showing and hiding with the orientation lock, and
 * removing it. Also covered are closing an ad left open across a trip to the background, and
 * storing a JavaScript alert's text as dfpUuid. Finally, hide and remove must stop early when
 * there is nothing to act on. Each test reads the frame back from the fragment manager by its tag.
 * Side effects are checked through lines logged under "goodAd" or through the preferences.
 */
package com.jalrenor.goodad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.webkit.JsResult;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdFragmentTest {
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        FullScreenAdFragment.removeInstance();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    private FullScreenAdFragment frame() {
        return (FullScreenAdFragment) activity.getFragmentManager()
                .findFragmentByTag(FullScreenAdFragment.getFragmentTag(activity));
    }

    /**
     * Matches whole messages only, against every line logged under "goodAd" so far in the test.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("goodAd").stream().anyMatch(item -> item.msg.equals(message));
    }

    @Test
    public void frameIsAddedShownHiddenAndRemoved() {
        FullScreenAdFragment.addFragment(activity);
        FullScreenAdFragment frame = frame();
        assertTrue(frame.isHidden());
        assertTrue(frame.getView() instanceof WebView);
        // The frame's view is expected to sit directly in the activity's content view.
        assertSame(activity.findViewById(android.R.id.content), frame.getView().getParent());
        // A second add must not create a second fragment.
        FullScreenAdFragment.addFragment(activity);
        assertEquals(1, activity.getFragmentManager().getFragments().size());

        FullScreenAdFragment.show(activity);
        assertTrue(FullScreenAd.isAdShowing(activity));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());

        FullScreenAdFragment.hide(activity);
        assertTrue(frame.isHidden());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        FullScreenAdFragment.removeFragment(activity);
        assertEquals(null, frame());
        // Removing is expected to also run the result check, which shows up as its debug line.
        assertTrue(logged("checkResultActivity:" + activity));
    }

    @Test
    public void adOpenInTheBackgroundIsClosedOnResume() {
        FullScreenAdFragment.addFragment(activity);
        FullScreenAdFragment.show(activity);
        // A full background round trip while the ad is shown. On resume, the ad is expected to be
        // closed, closeFlg set and the conversion check logged.
        controller.pause().stop().restart().start().resume();
        assertFalse(FullScreenAd.isAdShowing(activity));
        assertTrue(frame().isHidden());
        assertTrue(FullScreenAdFragment.isCloseFlg());
        assertTrue(logged("コンバージョン確認(復帰時):" + activity));
    }

    @Test
    public void jsAlertMessageIsKeptAsDfpUuidAndConfirmed() {
        FullScreenAdFragment.addFragment(activity);
        WebView webView = (WebView) frame().getView();
        boolean[] confirmed = {false};
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        // Returning true means the client handled the alert, so WebView shows no dialog of its
        // own; the result is also expected to be confirmed.
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, "about:blank", "uuid-42", result));
        assertTrue(confirmed[0]);
        assertEquals("uuid-42", activity.getSharedPreferences("goodAd", Context.MODE_PRIVATE)
                .getString("dfpUuid", null));
    }

    @Test
    public void hideWithNoAdShowingAndRemoveOfAFrameNotAddedStopEarly() {
        // With no frame added, hide and remove should each log a line and return instead of
        // failing.
        FullScreenAdFragment.hide(activity);
        assertTrue(logged("広告表示が既に終了しているため、処理を中断しました。"));
        FullScreenAdFragment.removeFragment(activity);
        assertTrue(logged("広告表示枠がaddされていないため、対象のremoveを中断しました。"));
    }
}
