/*
 * Drives the app's main WebView. Page lifecycle callbacks keep MainActivity.currentSite on the
 * latest http URL, run the page script, refresh the sync pill and start a background PageTask for
 * each finished load. Main-frame load errors either back off and retry, when a cached copy exists
 * for the active account, or raise the offline screen through pendingFlag; onPageStarted clears
 * that flag and onPageFinished checks it. GET requests to https panel.example are answered from
 * OfflineCache or OfflineImageCache where possible. A crashed renderer is replaced with a new
 * WebView, and the scheme decides whether a navigation stays in the WebView or goes to outside
 * apps.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import ir.obrario.panel.MainActivity;

import java.io.File;
import java.util.Locale;

public final class MainWebViewClient extends WebViewClient {
    /**
     * Every callback reads and writes this activity's shared fields. syncUi, pageCache and
     * rootLayout must be set before callbacks arrive, because a null one always ends in an
     * exception, through throwUninitialized or the throw null after it.
     */
    public final MainActivity activity;

    public MainWebViewClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.webkit.WebViewClient
    public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        // URLs that fail isHttpUrl leave currentSite unchanged, so it keeps pointing at the last
        // real site.
        if (MainActivity.isHttpUrl(url)) {
            this.activity.currentSite = url;
        }
    }

    @Override // android.webkit.WebViewClient
    public void onPageCommitVisible(WebView webView, String url) {
        if (MainActivity.isHttpUrl(url)) {
            this.activity.currentSite = url;
        }
        // injectPageScript runs here, again in onPageFinished, and in onPageStarted for http URLs,
        // so a single load can inject it more than once.
        this.activity.injectPageScript(webView, url);
    }

    @Override // android.webkit.WebViewClient
    public void onPageFinished(WebView webView, String url) {
        if (MainActivity.isHttpUrl(url)) {
            this.activity.currentSite = url;
        }
        this.activity.injectPageScript(webView, url);
        SyncStatusPill syncStatusPill = this.activity.syncUi;
        if (syncStatusPill == null) {
            Checks.throwUninitialized("syncUi");
            throw null;
        }
        // pillDismissed follows a search for "/login" in the URL, and a null URL is searched as an
        // empty string.
        syncStatusPill.pillDismissed = StringUtils.indexOf(0, url == null ? "" : url, "/login", false) >= 0;
        SyncStatusPill syncStatusPill2 = this.activity.syncUi;
        if (syncStatusPill2 == null) {
            Checks.throwUninitialized("syncUi");
            throw null;
        }
        syncStatusPill2.refreshPill();
        // While an error from onReceivedError is pending, or for non-http URLs, the offline view
        // and the background task are skipped. Only the next onPageStarted for an http URL clears
        // pendingFlag.
        if (this.activity.pendingFlag || !MainActivity.isHttpUrl(url)) {
            return;
        }
        this.activity.setOfflineVisible(false);
        MainActivity mainActivity = this.activity;
        // setOfflineVisible(false) has already run for any http URL; only URLs that pass
        // isSafeHttpsUrl go on to the PageTask.
        if (!PanelUtils.isSafeHttpsUrl(url)) {
            return;
        }
        String site = MainActivity.extractSiteFromUrl(url);
        // Connectivity is sampled here, on the callback thread, and handed to PageTask together
        // with the site.
        boolean isOnline = PanelSession.isOnline(mainActivity);
        Thread thread = new Thread(new PageTask(mainActivity, isOnline, site, (byte) 0));
        thread.start();
    }

    @Override // android.webkit.WebViewClient
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        if (MainActivity.isHttpUrl(url)) {
            this.activity.currentSite = url;
            MainActivity mainActivity = this.activity;
            SyncStatusPill syncStatusPill = mainActivity.syncUi;
            if (syncStatusPill == null) {
                Checks.throwUninitialized("syncUi");
                throw null;
            }
            // A new http load resets panelOpen and clears pendingFlag, which re-enables the
            // onPageFinished path after an earlier error.
            syncStatusPill.panelOpen = false;
            mainActivity.pendingFlag = false;
            mainActivity.injectPageScript(webView, url);
        }
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        MainActivity mainActivity = this.activity;
        // Only main-frame errors whose code is in ignoredErrorCodes are handled; sub-resource
        // failures and other codes are left to the WebView.
        if (webResourceRequest.isForMainFrame() && MainActivity.ignoredErrorCodes.contains(webResourceError.getErrorCode())) {
            String uri = webResourceRequest.getUrl().toString();
            String site = MainActivity.extractSiteFromUrl(uri);
            // An empty site, no connectivity or no cached copy for the active account all fall
            // through to the offline screen below.
            if (site.length() > 0) {
                PanelSession session = PanelSession.ACCOUNTS;
                if (PanelSession.isOnline(mainActivity)) {
                    OfflineCache offlineCache = mainActivity.pageCache;
                    if (offlineCache == null) {
                        Checks.throwUninitialized("pageCache");
                        throw null;
                    }
                    // The active account id is read from the "active" key of the fs_accounts
                    // preferences, and a null value is treated as the empty string.
                    SharedPreferences sharedPreferences = mainActivity.getApplicationContext().getSharedPreferences("fs_accounts", Context.MODE_PRIVATE);
                    String activeAccount = sharedPreferences.getString("active", "");
                    if (offlineCache.isCached(activeAccount != null ? activeAccount : "", site)) {
                        // A cached copy exists: back off from the network and load the page again
                        synchronized (session) {
                            // Example: an error at time T sets backoffUntil to T + 20000 ms, that
                            // is 20 s later, with failureCount 2. Both writes happen under the
                            // lock on PanelSession.ACCOUNTS.
                            PanelSession.failureCount = 2;
                            PanelSession.backoffUntil = System.currentTimeMillis() + 20000L;
                        }
                        String uri2 = webResourceRequest.getUrl().toString();
                        // The task is posted to mainHandler rather than run inline, so it runs
                        // after this error callback has returned.
                        mainActivity.mainHandler.post(new ActionTask(webView, uri2, (byte) 1));
                        return;
                    }
                }
            }
            // pendingFlag keeps onPageFinished from hiding the offline screen, and lastErrorCode
            // and pendingUrl keep the failing code and URL.
            mainActivity.pendingFlag = true;
            mainActivity.lastErrorCode = webResourceError.getErrorCode();
            mainActivity.pendingUrl = webResourceRequest.getUrl().toString();
            mainActivity.setOfflineVisible(true);
        }
    }

    @Override // android.webkit.WebViewClient
    public boolean onRenderProcessGone(WebView oldView, RenderProcessGoneDetail detail) {
        Log.e("PanelApp", "renderer gone, crash=" + detail.didCrash());
        // The URL is read before destroy(), because the old view can't be used after that.
        String url = oldView.getUrl();
        ViewParent parent = oldView.getParent();
        ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        if (viewGroup != null) {
            viewGroup.removeView(oldView);
        }
        oldView.destroy();
        // Replace the dead WebView with a fresh one at the bottom of the root layout
        MainActivity mainActivity = this.activity;
        WebView webView = new WebView(mainActivity);
        mainActivity.webView = webView;
        ViewGroup viewGroup2 = mainActivity.rootLayout;
        if (viewGroup2 == null) {
            Checks.throwUninitialized("root");
            throw null;
        }
        // Index 0 places the new view below any children already in the root, and it fills the
        // root.
        viewGroup2.addView(webView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Settings are applied before the first loadUrl on the new view.
        mainActivity.configureWebView(webView);
        if (!PanelUtils.isSafeHttpsUrl(url)) {
            // If the old URL fails isSafeHttpsUrl, the home URL is loaded instead.
            url = mainActivity.getHomeUrl();
        }
        webView.loadUrl(url);
        // Returning true reports the crash as handled, so the system doesn't kill the app process
        // along with the renderer.
        return true;
    }

    @Override // android.webkit.WebViewClient
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        Uri url = webResourceRequest.getUrl();
        // Only GET requests over https to panel.example are considered; all others return null and
        // load from the network as usual.
        if (Checks.areEqual(webResourceRequest.getMethod(), "GET") && Checks.areEqual(url.getScheme(), "https") && Checks.areEqual(url.getHost(), "panel.example")) {
            try {
                String path = url.getPath();
                if (path == null) {
                    path = "";
                }
                MainActivity mainActivity = this.activity;
                if (webResourceRequest.isForMainFrame()) {
                    // Only the store page is served from the cache, and only while offline
                    if (!path.equals("/store") || PanelSession.isOnline(mainActivity)) {
                        return null;
                    }
                    OfflineCache offlineCache = mainActivity.pageCache;
                    if (offlineCache == null) {
                        Checks.throwUninitialized("pageCache");
                        throw null;
                    }
                    SharedPreferences sharedPreferences = mainActivity.getApplicationContext().getSharedPreferences("fs_accounts", Context.MODE_PRIVATE);
                    String activeAccount = sharedPreferences.getString("active", "");
                    if (activeAccount == null) {
                        activeAccount = "";
                    }
                    String queryParameter = url.getQueryParameter("site");
                    // A missing site parameter becomes "", so storePageResponse always receives
                    // non-null strings.
                    String site = queryParameter != null ? queryParameter : "";
                    return offlineCache.storePageResponse(activeAccount, site);
                }
                // Sub-resource paths accepted by isCachedPagePath go to OfflineCache, together
                // with the current online state.
                if (OfflineCache.isCachedPagePath(path)) {
                    OfflineCache offlineCache2 = mainActivity.pageCache;
                    if (offlineCache2 != null) {
                        return offlineCache2.shouldInterceptRequest(url, PanelSession.isOnline(mainActivity));
                    }
                    Checks.throwUninitialized("pageCache");
                    throw null;
                }
                // Paths that contain ".." never reach the image cache, and paths matching
                // IMAGE_URL_PATTERN are mapped to a file through fileFor.
                if (StringUtils.indexOf(0, path, "..", false) < 0 && OfflineImageCache.IMAGE_URL_PATTERN.matches(path)) {
                    OfflineImageCache offlineImageCache = mainActivity.syncStore;
                    if (offlineImageCache == null) {
                        Checks.throwUninitialized("imageCache");
                        throw null;
                    }
                    boolean isOnline = PanelSession.isOnline(mainActivity);
                    File fileFor = offlineImageCache.fileFor(path);
                    // An existing non-empty file is served straight away; a zero-length file
                    // counts as missing and is downloaded again when online.
                    if (fileFor.isFile() && fileFor.length() > 0L) {
                        return OfflineImageCache.responseFor(fileFor, path);
                    }
                    // With no usable file, being offline or failing the download returns null, and
                    // the WebView then loads the image itself. The download runs inline on the
                    // WebView's request thread, not the UI thread.
                    if (!isOnline || !offlineImageCache.downloadTo(fileFor, path)) {
                        return null;
                    }
                    return OfflineImageCache.responseFor(fileFor, path);
                }
                return null;
            } catch (Exception e) {
                Log.w("PanelApp", "intercept: " + e.getMessage());
            }
        }
        return null;
    }

    @Override // android.webkit.WebViewClient
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        if (!webResourceRequest.isForMainFrame()) {
            // Sub-frame navigations are always left to the WebView.
            return false;
        }
        Uri url = webResourceRequest.getUrl();
        String scheme = url.getScheme();
        // The scheme is lowercased with Locale.ROOT, so matching doesn't depend on the device
        // language; a URL without a scheme lands in default.
        String lowerScheme = scheme != null ? scheme.toLowerCase(Locale.ROOT) : null;
        if (lowerScheme == null) {
            lowerScheme = "";
        }
        MainActivity mainActivity = this.activity;
        switch (lowerScheme) {
            case "intent":
                try {
                    // URI_INTENT_SCHEME parses an intent: URI. Adding BROWSABLE and clearing
                    // component and selector leave only implicit resolution to activities that
                    // accept browsable intents.
                    Intent parseUri = Intent.parseUri(url.toString(), Intent.URI_INTENT_SCHEME);
                    parseUri.addCategory("android.intent.category.BROWSABLE");
                    parseUri.setComponent(null);
                    parseUri.setSelector(null);
                    try {
                        mainActivity.startActivity(parseUri);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        // When no activity handles the intent, browser_fallback_url is tried. A
                        // value passing isSafeHttpsUrl loads in this app's WebView, any other
                        // non-empty value goes to openExternalIntent, and a missing one does nothing;
                        // every case consumes the navigation.
                        String stringExtra = parseUri.getStringExtra("browser_fallback_url");
                        if (stringExtra != null && stringExtra.length() != 0) {
                            if (PanelUtils.isSafeHttpsUrl(stringExtra)) {
                                WebView webView2 = mainActivity.webView;
                                if (webView2 != null) {
                                    webView2.loadUrl(stringExtra);
                                }
                                return true;
                            }
                            mainActivity.openExternalIntent(new Intent("android.intent.action.VIEW", Uri.parse(stringExtra)));
                        }
                        return true;
                    }
                } catch (Exception e3) {
                    Log.w("PanelApp", "intent: " + e3.getMessage());
                }
                // A URI that can't be parsed is logged and still consumed, so the WebView never
                // tries to load an intent: URL.
                return true;
            case "blob":
            case "data":
            case "about":
            case "javascript":
                // These schemes stay inside the WebView.
                return false;
            case "http":
            case "https":
                // An http URL whose host passes isBlockedHost loads in this WebView; every other
                // host is handed to openExternalIntent as a VIEW intent.
                if (PanelUtils.isBlockedHost(url.getHost())) {
                    return false;
                }
                mainActivity.openExternalIntent(new Intent("android.intent.action.VIEW", url));
                return true;
            default:
                // Any other scheme, such as tel: or mailto:, goes to openExternalIntent.
                mainActivity.openExternalIntent(new Intent("android.intent.action.VIEW", url));
                return true;
        }
    }
}
