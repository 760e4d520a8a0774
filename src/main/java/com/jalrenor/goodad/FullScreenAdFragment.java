/*
 * Keeps one shared full-screen ad fragment whose view is a transparent, full-size WebView laid
 * over the activity's content area. addFragment attaches that instance hidden, under a tag built
 * from the activity's hash code. show and hide switch its visibility, and removeFragment takes it
 * out again, each through fragment transactions posted to the UI thread. The static _self
 * reference and closeFlg are shared by these static methods and the lifecycle callbacks:
 * onCreateView and onResume set _self, while onDestroyView and removeInstance clear it.
 * addFragment clears closeFlg, and onStop or any failed transaction sets it, so the next onResume
 * closes the ad.
 */
package com.jalrenor.goodad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

// 全画面広告用のWebViewを保持するFragment
public class FullScreenAdFragment extends Fragment {


    /**
     * Built in onCreateView and returned as the fragment's view; null until the fragment's view
     * has been created.
     */
    WebView _WebView = null;

    // 広告表示枠Fragmentがクローズされたかどうか
    static boolean closeFlg = true;

    /**
     * True from class load until addFragment commits, and true again after onStop or any failed
     * transaction.
     */
    public static boolean isCloseFlg() {
        return closeFlg;
    }

    // 生成されたFragmentは１つだけ存在保証
    private static FullScreenAdFragment _self = null;

    static final String BLANK_PAGE = "about:blank";
    // 固定のタグコード
    private static final String TAG_PREFIX = "goodAdFullScreenAdFragment";


    // 当FullScreenFragmentを取得する
    // ただし、再度addが必要
    static FullScreenAdFragment getInstance(Activity goodCheckActivity,
            boolean createIfMissing) {
        // With createIfMissing false, a missing instance stays missing; hide relies on this so it
        // never builds a fragment just to hide it.
        if (!createIfMissing && _self == null) {
            return null;
        }
        // The same instance is handed out for every activity, which is why a caller still has to
        // add it to the activity it wants to use.
        if (_self == null) {
            _self = new FullScreenAdFragment();
            Util.log("FullScreenAdFragmentの生成", LogType.FRAGMENT);
        } else {
            Util.log("FullScreenAdFragment、Fragmentを使いまわす",
                    LogType.FRAGMENT);
        }
        return _self;
    }

    // 当FullScreenFragmentを取得する
    // ただし、再度addが必要
    static FullScreenAdFragment getInstance(Activity goodCheckActivity) {
        // Creation is enabled here, so this overload never returns null.
        return getInstance(goodCheckActivity, true);
    }


    // Activity内で一意、かつ、識別要する場所は共通なキーを取得
    static String getFragmentTag(Activity goodCheckActivity) {
        // A null activity logs an error and yields the empty tag; otherwise, for example, a hash
        // code of 12345 gives "goodAdFullScreenAdFragment12345".
        String tag = "";
        if (goodCheckActivity == null) {
            Util.log("", LogType.ERROR);
        } else {
            tag = TAG_PREFIX
                    + goodCheckActivity.hashCode();
        }
        return tag;
    }


    // 指定Activityのcontentへ管理フラグメントを追加します。
    // 既に同一タグのFragmentが存在していた場合は追加を行いません。
    static void addFragment(Activity activity) {
        if (activity == null) {
            Util.log("", LogType.ERROR);
            return;
        }
        final String tag = getFragmentTag(activity);
        final FragmentManager fm = activity.getFragmentManager();
        // Looks for a fragment already added under this activity's tag; the cast assumes nothing
        // else uses the tag.
        final FullScreenAdFragment fragment =
                (FullScreenAdFragment) fm.findFragmentByTag(tag);
        Util.log("addFragmentの実行:" + (fragment == null),
        		LogType.FRAGMENT);
        if (fragment == null) {
        	// Fragmentをcontentに追加する
        	activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Util.log("FullScreenAdFragmentのcontentへの追加:Start.", LogType.DEBUG);
					try {
		                FragmentTransaction ft = fm.beginTransaction();
		                // The shared instance may already be added, so the isAdded check keeps it
		                // from being added twice.
		                FullScreenAdFragment fragment = getInstance(activity);
		                // 既に追加されている場合、再処理を行わない。
		                if (!fragment.isAdded()) {
		                    ft.add(android.R.id.content, fragment,
		                            tag);
		                }
		                // Added hidden, so the ad only appears once show is called.
		                ft.hide(fragment);
		                ft.commit();
		                // Cleared after commit; if executePendingTransactions then throws, the
		                // catch sets it back to true.
		                FullScreenAdFragment.closeFlg = false;
		                // Runs the commit at once, so onCreateView builds the WebView now rather
		                // than on a later frame.
		                fm.executePendingTransactions();
		            } catch (Exception e) {
		                // 失敗時はクローズ扱いにする
		                FullScreenAdFragment.closeFlg = true;
		                Util.log("" + e.getMessage(), LogType.WARN, e);
		            }
                    Util.log("FullScreenAdFragmentの追加:End.", LogType.DEBUG);
				}
			});
        } else {
            // A fragment found by tag, for example after the activity was recreated, becomes the
            // shared instance so show and hide act on the one that is actually attached.
            _self = fragment;
            Util.log("fragment.isAdded = " + fragment.isAdded(), LogType.FRAGMENT);
        }
    }


    // このFragmentが Activity に関連づけられたとき
    @Override
    public void onAttach(Activity activity) {
        Util.log("onAttach", LogType.FRAGMENT);
        super.onAttach(activity);
    }

    // Fragment生成時
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Util.log("onCreate", LogType.FRAGMENT);
        super.onCreate(savedInstanceState);
    }


    // Activity の onCreate() メソッド完了時にコールされる。
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Util.log("onActivityCreated", LogType.FRAGMENT);
        super.onActivityCreated(savedInstanceState);
    }

    // このFragmentが表示されるとき
    // そのUIを描画する前にコールされる
    @Override
    public void onStart() {
        Util.log("onStart", LogType.FRAGMENT);
        super.onStart();
    }

    // このFragmentが表示されているとき
    // UIの描画後にコールされる
    @Override
    public void onResume() {
        super.onResume();
        // _self is null after onDestroyView; a fragment that resumes again takes the slot back.
        if (FullScreenAdFragment._self == null) {
            Util.log("Fragmentの付け直しを行いました。", LogType.FRAGMENT);
            FullScreenAdFragment._self = this;
        }
        Util.log("onResume", LogType.FRAGMENT);
        // True here means onStop ran or a transaction failed since the last add, so the ad is
        // closed and the conversion checks are started again.
        if (closeFlg) {
            Util.log("広告がバックグラウンドに回っていたため、広告を閉じます。", LogType.INFO);
            FullScreenAd.closeFullScreenAd(getActivity());
            Conversion.checkConversionOnResume(getActivity());
    		Conversion.checkConversionPeriodically(getActivity());
        }
    }

    // アプリケーションをバックグラウンドに回す場合
    @Override
    public void onPause() {
        Util.log("onPause", LogType.FRAGMENT);
        super.onPause();
    }

    // このFragmentが非表示になったとき
    @Override
    public void onStop() {
        Util.log("onStop", LogType.FRAGMENT);
        super.onStop();
        // Set on every stop, so any return to the foreground closes the ad in onResume.
        closeFlg = true;
    }

    // このFragmentと関連付いたViewのリソースを開放する
    @Override
    public void onDestroyView() {
        Util.log("onDestroyView", LogType.FRAGMENT);
        super.onDestroyView();
        // Clears the shared reference so the next getInstance builds a new fragment, unless
        // onCreateView or onResume sets it first.
        FullScreenAdFragment._self = null;
    }


    // このFragmentを破棄していく
    @Override
    public void onDestroy() {
        Util.log("onDestroy", LogType.FRAGMENT);
        super.onDestroy();
    }

    // このFragmentがActivityから切り離される
    @Override
    public void onDetach() {
        Util.log("onDetach", LogType.FRAGMENT);
        super.onDetach();
        // Lets Interstitial check the activity the fragment is leaving.
        Interstitial.checkResultActivity(getActivity());
    }

    // 画面に描画してほしい画面を呼び出す
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Util.log("onCreateView", LogType.FRAGMENT);
        // Fragmentの実行画面コンテナにより表示UIを先に生成
        final Activity activity = getActivity();
        // A fragment recreated by the system becomes the shared instance here, before its WebView
        // exists.
        FullScreenAdFragment._self = this;
        _WebView = createWebView(activity);
        _WebView.bringToFront();
        return _WebView;
    }


    // 広告表示用の処理
    @SuppressLint("SetJavaScriptEnabled")
    static WebView createWebView(final Activity activity) {
        WebView webView = new WebView(activity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        webView.setBackgroundColor(Color.TRANSPARENT); // 背景色は透明
        // 強制フィット
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // No cache mode plus the clearCache call make each ad load fetch its content fresh.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.clearCache(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus(View.FOCUS_DOWN | View.FOCUS_UP);
        webView.setPadding(0, 0, 0, 0);

        // A JavaScript alert is not shown; its message is stored, confirm releases the waiting
        // script, and returning true suppresses the default dialog.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    JsResult result) {
                // アラートのメッセージをDFP UUIDとして保存
                Metadata.setDfpUuid(activity, message);
                result.confirm();
                return true;
            }
        });
        webView.setWebViewClient(new InterstitialWebViewClient());
        return webView;
    }




    // この画面を表示する
    static void show(final Activity activity) {
        if (activity == null) {
            Util.log("", LogType.ERROR);
        } else {
            // Fetched with creation enabled, so the instance exists even if addFragment was never
            // called for this activity.
            final FullScreenAdFragment fragment = getInstance(activity);
            activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (fragment == null) {
						return;
					}
					FragmentManager fm = activity.getFragmentManager();
	                if (fm == null) {
	                    return;
	                }
	                // Orientation is locked while the ad is visible; hide releases it.
	                Interstitial.controlOrientationFix(activity, true);
	                try {
	                    FragmentTransaction ft = fm.beginTransaction();
	                    Util.log("",LogType.FRAGMENT);
	                    // Recorded as the current fragment before the transaction makes it
	                    // visible.
	                    Metadata.setCurrentFragment(fragment);
	                    ft.show(fragment);
	                    ft.commit();
	                    fm.executePendingTransactions();
	                } catch (Exception e) {
	                    // 失敗時はクローズ扱いにする
	                    FullScreenAdFragment.closeFlg = true;
	                    Util.log("" + e.getMessage(), LogType.WARN, e);
	                }
				}
			});
        }
    }

    // 広告を隠す
    static void hide(final Activity activity) {
    	Util.log("広告の非表示：Start.", LogType.DEBUG);
        if (activity == null) {
            Util.log("", LogType.ERROR);
        } else {
            // Null when no fragment was ever created; the runnable then does nothing.
            final FullScreenAdFragment fragment = getInstance(activity, false);
            // The lock is released before the showing check, so it is freed even when hide returns
            // early.
            Interstitial.controlOrientationFix(activity, false);
            if (!FullScreenAd.isAdShowing(activity)) {
                Util.log("広告表示が既に終了しているため、処理を中断しました。", LogType.WARN);
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skips fragments that are not attached to any activity.
                    if (fragment == null || fragment.getActivity() == null) {
                        return;
                    }
                    FragmentManager fm = activity.getFragmentManager();
                    if (fm == null) {
                        return;
                    }
                    try {
                        FragmentTransaction ft = fm.beginTransaction();
                        Util.log("",LogType.FRAGMENT);
                        ft.hide(fragment);
                        ft.commit();
                        // The key and focus listeners are removed from the fragment's view; if the
                        // view is null the call throws and the catch marks the ad closed.
                        View view = fragment.getView();
                        view.setOnKeyListener(null);
                        view.setOnFocusChangeListener(null);
                        
                        fm.executePendingTransactions();
                    } catch (Exception e) {
                        // 失敗時はクローズ扱いにする
                        FullScreenAdFragment.closeFlg = true;
                        Util.log("" + e.getMessage(), LogType.WARN, e);
                    }
                }
            });
        }
    }


    // 指定Activityのcontentから管理フラグメントを除外します。
    // 広告表示のクローズ（業務処理的）ではありません。
    static void removeFragment(final Activity activity) {
        if (activity == null) {
            Util.log("", LogType.ERROR);
        } else {
            activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
		            Util.log("FullScreenAdFragmentの削除:Start.", LogType.DEBUG);
		            try {
		                FragmentManager fm = activity.getFragmentManager();
		                // getInstance may create a new, unadded fragment here, which the isAdded
		                // check then stops at.
		                FullScreenAdFragment fragment = getInstance(activity);

		                // addされていない場合は中断
		                if (!fragment.isAdded()) {
		                    Util.log("広告表示枠がaddされていないため、対象のremoveを中断しました。",
		                        LogType.WARN);
		                    return;
		                }
		                FragmentTransaction ft = fm.beginTransaction();
		                ft.remove(fragment);
		                ft.commit();
		                // Completes the removal at once, which runs onDestroyView and clears
		                // _self.
		                fm.executePendingTransactions();
		            } catch (Exception e) {
		                // 失敗時はクローズ扱いにする
		                closeFlg = true;
		                Util.log("Fragment処理中に問題発生(removeFragment)."
		                        + "Fragment処理回避.Exception#getMessage="
		                        + e.getMessage(), LogType.WARN, e);
		            }
		            Util.log("FullScreenAdFragmentの削除:End.", LogType.DEBUG);
				}
			});
        }
    }


    // インスタンスの参照を破棄
    static void removeInstance() {
        // Drops the shared reference only; no transaction is run, and the next getInstance creates
        // a new fragment.
        FullScreenAdFragment._self = null;
    }


}
