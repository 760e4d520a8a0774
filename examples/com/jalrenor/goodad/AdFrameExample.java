/*
 * Drives one activity through the ad frame's whole life under Robolectric and prints a state line
 * after each step: add, show, a JavaScript alert from the ad page, a trip to the background and
 * back, show again, hide and remove. Every step calls the static FullScreenAdFragment methods with
 * the activity alone. Between steps, print reads the frame back from the activity's fragment
 * manager by its tag. The alert step uses the frame's view, so it must come after addFragment.
 */
package com.jalrenor.goodad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.webkit.JsResult;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// Plays the SDK's caller, an app's activity, through the ad frame's steps.
@RunWith(RobolectricTestRunner.class)
public class AdFrameExample {
    private Activity activity;

    private Fragment frame() {
        return activity.getFragmentManager().findFragmentByTag(FullScreenAdFragment.getFragmentTag(activity));
    }

    private void print(String step) {
        Fragment frame = frame();
        // Each frame part is null-guarded because no frame is found before addFragment or after
        // removeFragment. dfpUuid is read from the "goodAd" preferences, which is where
        // Metadata.setDfpUuid writes.
        System.out.println(step + ": added=" + (frame != null && frame.isAdded())
                + " hidden=" + (frame != null && frame.isHidden())
                + " adShowing=" + FullScreenAd.isAdShowing(activity)
                + " orientation=" + activity.getRequestedOrientation()
                + " closeFlg=" + FullScreenAdFragment.isCloseFlg()
                + " dfpUuid=" + activity.getSharedPreferences("goodAd", Context.MODE_PRIVATE).getString("dfpUuid", null));
    }

    @Test
    public void run() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        print("start");
        FullScreenAdFragment.addFragment(activity);
        print("addFragment");
        FullScreenAdFragment.show(activity);
        print("show");

        // The frame's root view is cast to WebView, which FullScreenAdFragmentTest expects it to
        // be.
        WebView webView = (WebView) frame().getView();
        // A one-element array lets the lambda record the confirmation, since a captured local must
        // be effectively final.
        boolean[] confirmed = {false};
        // Calls the chrome client directly, as an alert() on the ad page would; its message is
        // expected to be stored as dfpUuid.
        shadowOf(webView).getWebChromeClient().onJsAlert(webView, "about:blank",
                "3f2c9a10-uuid-from-ad-page", new JsResult(result -> confirmed[0] = result.getResult()));
        print("JavaScript alert (confirmed=" + confirmed[0] + ")");

        // Goes to the background while the ad is shown; on resume the ad is expected to be hidden
        // and closeFlg set.
        controller.pause().stop();
        print("background");
        controller.restart().start().resume();
        print("foreground");

        FullScreenAdFragment.show(activity);
        print("show");
        FullScreenAdFragment.hide(activity);
        print("hide");
        FullScreenAdFragment.removeFragment(activity);
        print("removeFragment");
    }
}
