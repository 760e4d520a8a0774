package com.jalrenor.goodad;

import android.webkit.WebViewClient;

// 全画面広告のWebView用クライアント
class InterstitialWebViewClient extends WebViewClient {
}
