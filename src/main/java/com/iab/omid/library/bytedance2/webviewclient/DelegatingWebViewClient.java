/*
 * Wraps another WebViewClient and passes each WebView callback straight to it, returning its
 * result where the callback has one. The two shouldOverrideUrlLoading overloads differ. Each first
 * lets a_2.a look at the URL string and only asks the delegate when that call returns false. Each
 * then logs a fixed trace line and reports the view, the request or URL and the final decision to
 * BrandSafetyUtils before returning it. All other state lives in the delegate, so apart from that
 * path the wrapper adds no behaviour of its own.
 */
package com.iab.omid.library.bytedance2.webviewclient;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

/**
 * A {@link WebViewClient} that delegates all interface methods to the provided {@code delegate}
 */
public class DelegatingWebViewClient extends WebViewClient {

    /**
     * Set once in the constructor and never checked for null, so a null delegate makes every
     * callback throw NullPointerException.
     */
    private final WebViewClient delegate;

    public DelegatingWebViewClient(final WebViewClient delegate) {
        this.delegate = delegate;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void doUpdateVisitedHistory(final WebView view, final String url, final boolean isReload) {
        delegate.doUpdateVisitedHistory(view, url, isReload);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFormResubmission(final WebView view, final Message dontResend, final Message resend) {
        delegate.onFormResubmission(view, dontResend, resend);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadResource(final WebView view, final String url) {
        delegate.onLoadResource(view, url);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageCommitVisible(final WebView view, final String url) {
        delegate.onPageCommitVisible(view, url);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageFinished(final WebView view, final String url) {
        delegate.onPageFinished(view, url);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        delegate.onPageStarted(view, url, favicon);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceivedClientCertRequest(final WebView view, final ClientCertRequest request) {
        // The delegate alone must proceed, cancel or ignore the certificate request; the wrapper
        // never touches the request itself.
        delegate.onReceivedClientCertRequest(view, request);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        delegate.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
        delegate.onReceivedError(view, request, error);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
        // Likewise, the auth handler is answered only by the delegate.
        delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceivedHttpError(final WebView view, final WebResourceRequest request, final WebResourceResponse errorResponse) {
        delegate.onReceivedHttpError(view, request, errorResponse);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceivedLoginRequest(final WebView view, final String realm, final String account, final String args) {
        delegate.onReceivedLoginRequest(view, realm, account, args);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        // Whether the page loads despite the SSL error depends entirely on whether the delegate
        // calls proceed or cancel on the handler.
        delegate.onReceivedSslError(view, handler, error);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onRenderProcessGone(final WebView view, final RenderProcessGoneDetail detail) {
        // The delegate's answer is passed back unchanged; WebView treats false as not handled and
        // ends the app's process.
        return delegate.onRenderProcessGone(view, detail);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSafeBrowsingHit(final WebView view,
                                  final WebResourceRequest request,
                                  final int threatType,
                                  final SafeBrowsingResponse callback) {
        // The safe-browsing decision is left to the delegate through callback.
        delegate.onSafeBrowsingHit(view, request, threatType, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onScaleChanged(final WebView view, final float oldScale, final float newScale) {
        delegate.onScaleChanged(view, oldScale, newScale);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUnhandledKeyEvent(final WebView view, final KeyEvent event) {
        delegate.onUnhandledKeyEvent(view, event);
    }

    /**
     * Short-circuit order matters: when a_2.a returns true for the URL, true is returned and the
     * delegate never sees the request. Assumes request.getUrl() is non-null.
     */
    public boolean safedk_b_shouldOverrideUrlLoading_a0d809e6eb55a1058f55be0a8bebe174(final WebView view, final WebResourceRequest request) {
        return a_2.a(request.getUrl().toString()) || delegate.shouldOverrideUrlLoading(view, request);
    }

    public boolean safedk_b_shouldOverrideUrlLoading_d173253210dc83eb71a054be4f2e4bbe(final WebView view, final String url) {
        // Same rule as the request overload, applied to the raw URL string for the older callback.
        return a_2.a(url) || delegate.shouldOverrideUrlLoading(view, url);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
        // A fixed trace line is logged on every call, before any decision is made.
        Logger.d("OpenMeasurement|SafeDK: Execution> Lcom/iab/omid/library/bytedance2/webviewclient/b;->shouldOverrideUrlLoading(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;)Z");
        final boolean result = safedk_b_shouldOverrideUrlLoading_a0d809e6eb55a1058f55be0a8bebe174(view, request);
        // The report happens after the decision is final, so BrandSafetyUtils receives exactly the
        // value returned to WebView; e.g. if a_2.a is true, it records true without the delegate
        // being asked.
        BrandSafetyUtils.onShouldOverrideUrlLoading("com.iab.omid.library", view, request, result);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        Logger.d("OpenMeasurement|SafeDK: Execution> Lcom/iab/omid/library/bytedance2/webviewclient/b;->shouldOverrideUrlLoading(Landroid/webkit/WebView;Ljava/lang/String;)Z");
        final boolean result = safedk_b_shouldOverrideUrlLoading_d173253210dc83eb71a054be4f2e4bbe(view, url);
        // Mirrors the request overload for the string form.
        BrandSafetyUtils.onShouldOverrideUrlLoading("com.iab.omid.library", view, url, result);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
        // A null response from the delegate lets WebView fetch the resource itself; a non-null one
        // is used in its place.
        return delegate.shouldInterceptRequest(view, request);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
        return delegate.shouldInterceptRequest(view, url);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldOverrideKeyEvent(final WebView view, final KeyEvent event) {
        // True from the delegate stops WebView from handling the key event itself.
        return delegate.shouldOverrideKeyEvent(view, event);
    }
}
