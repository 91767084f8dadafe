/*
 * Hooks the PayPal WebView so every redirect and page start is passed to the fragment's
 * transaction parser, and closes the progress dialog once a page finishes.
 */
package com.pelvafen.app.ui.fragments;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvafen.app.utils.Logger;

class PaypalWebViewClient  extends WebViewClient {
    
    PaypalWebViewClient (PaypalFragment paypalFragment) {
        super();
        fragment = paypalFragment;
    }

    final PaypalFragment fragment;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.logDebug("appdebug", "WebView redirect: " + url);
        // Returning true, when a payer id is found and its token was not seen before, stops the
        // WebView from loading the redirect itself.
        return fragment.processTransactionResult(url, false);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        fragment.closeProgressDialog();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.logDebug("appdebug", "WebView pageStarted: " + url);
        // Passes true so the details call shows progress; the fragment's remembered last token
        // stops a URL seen both here and in the redirect hook from starting a second task.
        fragment.processTransactionResult(url, true);
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        /* do not load pages with certificate errors */
        handler.cancel();
    }

};
