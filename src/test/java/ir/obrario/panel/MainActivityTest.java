/*
 * Robolectric tests of the panel's main activity and its WebView wiring: the start page it loads,
 * when the WebViewClient answers requests from kept page copies and synced files, how main-frame
 * errors show the offline view, retry or back off, how a crashed renderer is replaced, and how
 * outside links, camera requests, the camera file provider and downloads are handled.
 * PanelSession's static online override and backoff deadline are pinned before each test and
 * cleared after, since statics outlive one test. launch() builds a fresh activity and takes its
 * WebView and client; tests launch again to see saved settings apply.
 */
package ir.obrario.panel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import backend.PanelBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.DownloadHandler;
import unnamed.Downloader;
import unnamed.PanelSession;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by launch; after a renderer crash activity.webView points at a replacement, while these
     * fields keep the old view and client.
     */
    MainActivity activity;
    WebView web;
    WebViewClient client;

    @Before
    public void start() {
        // Forces the session online, so interception leaves requests to the network until a test
        // sets false; the backoff deadline is cleared so one set by an earlier test is not carried
        // in.
        PanelSession.onlineOverride = true;
        PanelSession.backoffUntil = 0L;
    }

    @After
    public void reset() {
        // Clears both statics again so later tests start without a forced state or a pending
        // deadline.
        PanelSession.onlineOverride = null;
        PanelSession.backoffUntil = 0L;
    }

    void launch() {
        // setup() takes the activity through create, start and resume, so the WebView exists and
        // has already loaded its home URL.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = activity.webView;
        client = shadowOf(web).getWebViewClient();
    }

    static WebResourceRequest request(String url, boolean mainFrame) {
        // A minimal GET request with no headers, no redirect and no gesture; only the URL and
        // whether it is the main frame vary.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    static WebResourceError error(int code) {
        // Only the error code matters to the tests; the description is fixed.
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return "failed"; }
        };
    }

    void setActiveAccount(String key) {
        // commit writes synchronously, so the next interception already sees this key as the
        // active account, the same key the tests pass to pageFile.
        RuntimeEnvironment.getApplication().getSharedPreferences("fs_accounts", 0).edit().putString("active", key).commit();
    }

    @Test
    public void opensTheSavedHomeAndInjectsTheBridgeOnPanelPages() {
        launch();
        // With nothing saved the home is the panel dashboard, and the JavaScript bridge registered
        // on the view is a Downloader.
        assertEquals("https://panel.example/dashboard", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("ObraRioNative") instanceof Downloader);

        client.onPageStarted(web, "https://panel.example/store?site=s1", null);
        assertEquals("https://panel.example/store?site=s1", activity.currentSite);
        // Starting a panel page records it as currentSite and evaluates the bridge script; the
        // about:blank commit after it leaves currentSite unchanged.
        assertEquals(Downloader.BRIDGE_SCRIPT, shadowOf(web).getLastEvaluatedJavascript());
        client.onPageCommitVisible(web, "about:blank");
        assertEquals("https://panel.example/store?site=s1", activity.currentSite);

        activity.saveHomeUrl("https://panel.example/store?site=s2");
        // The save for another host is not kept, so the next launch opens the s2 store page.
        activity.saveHomeUrl("https://elsewhere.example/");
        launch();
        assertEquals("https://panel.example/store?site=s2", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void panelRequestsAreAnsweredFromTheOfflineCopy() throws Exception {
        launch();
        setActiveAccount("acc1");
        File page = activity.pageCache.pageFile("acc1", "s1");
        page.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(page)) {
            out.write("<html>kept</html>".getBytes(StandardCharsets.UTF_8));
        }
        WebResourceRequest store = request("https://panel.example/store?site=s1", true);
        // While forced online a main-frame request gets null and goes to the network, even though
        // a kept copy exists.
        assertNull(client.shouldInterceptRequest(web, store));

        PanelSession.onlineOverride = false;
        // Offline, the kept page for site s1 of the active account is returned as the response
        // body.
        WebResourceResponse response = client.shouldInterceptRequest(web, store);
        assertEquals("<html>kept</html>", new String(response.getData().readAllBytes(), StandardCharsets.UTF_8));
        // A site with no kept copy, or the same path on another host, gets null and is left to the
        // WebView.
        assertNull(client.shouldInterceptRequest(web, request("https://panel.example/store?site=s9", true)));
        assertNull(client.shouldInterceptRequest(web, request("https://other.example/store?site=s1", true)));

        File image = activity.syncStore.fileFor("/store-files/a.png");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[] {1, 2, 3});
        }
        // Still offline, a sub-resource under /store-files/ is answered from the file syncStore
        // maps its path to.
        WebResourceResponse img = client.shouldInterceptRequest(web, request("https://panel.example/store-files/a.png", false));
        assertEquals(3, img.getData().readAllBytes().length);
    }

    @Test
    public void aStorePageSeenOnlineIsKeptAndItsStaticFilesComeBackByteForByte() throws Exception {
        PanelBackend backend = PanelBackend.start();
        String token = backend.addAccount("09120000072", "Omid");
        String shop = backend.addStore("09120000072", "Omid Paint");
        byte[] font = new byte[256];
        // Filling the font with each byte value from 0 to 255 makes any text conversion on the way
        // show up as a mismatch.
        for (int i = 0; i < font.length; i++) font[i] = (byte) i;
        backend.addFile("/_next/static/media/font.woff2", font);
        CookieManager.getInstance().setCookie("https://panel.example", "obrario_token=" + token);
        launch();
        String url = "https://panel.example/store?site=" + shop;
        // Finishing the page online starts saving a copy; the loop waits up to 100 × 50 ms, 5
        // seconds, for the file to gain content.
        client.onPageFinished(web, url);
        File page = activity.pageCache.pageFile("09120000072", shop);
        for (int i = 0; i < 100 && page.length() == 0; i++) Thread.sleep(50);

        WebResourceRequest fontRequest = request("https://panel.example/_next/static/media/font.woff2", false);
        // The font is served through interception even while online, its 256 bytes unchanged.
        assertArrayEquals(font, client.shouldInterceptRequest(web, fontRequest).getData().readAllBytes());
        PanelSession.onlineOverride = false;
        // Once forced offline the kept copy is served, holding the store name the backend
        // returned.
        String kept = new String(client.shouldInterceptRequest(web, request(url, true)).getData().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(kept, kept.contains("Omid Paint"));
        backend.stop();
    }

    @Test
    public void mainFrameErrorShowsOfflineViewThenReloadsWhenTheNetworkIsBack() {
        launch();
        String url = "https://panel.example/store?site=s1";
        // An error on a sub-resource leaves the offline view hidden.
        client.onReceivedError(web, request("https://panel.example/x.png", false), error(WebViewClient.ERROR_HOST_LOOKUP));
        assertEquals(View.GONE, activity.offline.getVisibility());

        client.onReceivedError(web, request(url, true), error(WebViewClient.ERROR_HOST_LOOKUP));
        // A main-frame lookup error shows the offline view and raises pendingFlag; advancing the
        // main looper 7 seconds lets the scheduled retry load the failed URL again.
        assertEquals(View.VISIBLE, activity.offline.getVisibility());
        assertTrue(activity.pendingFlag);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        client.onPageStarted(web, url, null);
        // A full start and finish of the page hides the offline view again.
        client.onPageFinished(web, url);
        assertEquals(View.GONE, activity.offline.getVisibility());
    }

    @Test
    public void mainFrameErrorWithAKeptCopyBacksOffAndRetries() throws Exception {
        launch();
        setActiveAccount("acc1");
        File page = activity.pageCache.pageFile("acc1", "s1");
        page.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(page)) {
            out.write("<html/>".getBytes(StandardCharsets.UTF_8));
        }
        // With a kept copy for the failed site, a timeout does not show the offline view but moves
        // the backoff deadline into the future.
        client.onReceivedError(web, request("https://panel.example/store?site=s1", true), error(WebViewClient.ERROR_TIMEOUT));
        assertEquals(View.GONE, activity.offline.getVisibility());
        assertTrue(PanelSession.backoffUntil > System.currentTimeMillis());
    }

    @Test
    public void crashedRendererIsReplacedAndOtherSchemesOpenOutside() {
        launch();
        boolean handled = client.onRenderProcessGone(web, new RenderProcessGoneDetail() {
            public boolean didCrash() { return true; }
            public int rendererPriorityAtExit() { return 0; }
        });
        // Returning true tells the WebView the renderer loss was handled; the activity builds a
        // new WebView, puts it first in rootLayout and loads the home page in it.
        assertTrue(handled);
        assertNotSame(web, activity.webView);
        assertSame(activity.webView, activity.rootLayout.getChildAt(0));
        assertEquals("https://panel.example/dashboard", shadowOf(activity.webView).getLastLoadedUrl());

        // A panel link returns false and loads inside the WebView; a tel: link returns true and
        // goes out as an ACTION_VIEW intent with the same URI.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("https://panel.example/store", true)));
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("tel:123", true)));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("tel:123", outside.getDataString());
    }

    @Test
    public void cameraIsGrantedToThePanelOnceCameraPermissionIsHeld() {
        launch();
        String[] granted = new String[1];
        PermissionRequest camera = new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://panel.example/"); }
            public String[] getResources() { return new String[] {PermissionRequest.RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { granted[0] = resources[0]; }
            public void deny() { granted[0] = "denied"; }
        };
        shadowOf(web).getWebChromeClient().onPermissionRequest(camera);
        // The chrome client parks the request in pendingPermissionRequest and asks the system for
        // CAMERA before answering it.
        assertSame(camera, activity.pendingPermissionRequest);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A result of 0 means granted; the activity then grants the request's video-capture
        // resource and clears the pending field.
        activity.onRequestPermissionsResult(21, new String[] {Manifest.permission.CAMERA}, new int[] {0});
        assertEquals(PermissionRequest.RESOURCE_VIDEO_CAPTURE, granted[0]);
        assertNull(activity.pendingPermissionRequest);
    }

    @Test
    public void cameraFileProviderServesOnlyFilesInCacheCam() throws Exception {
        // Registering the provider under its authority lets the resolver calls below reach it.
        Robolectric.setupContentProvider(CameraFileProvider.class, "ir.obrario.panel.camera");
        Context context = RuntimeEnvironment.getApplication();
        File cam = new File(context.getCacheDir(), "cam");
        cam.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cam, "shot.jpg"))) {
            out.write(new byte[] {9, 8, 7, 6});
        }
        Uri uri = Uri.parse("content://ir.obrario.panel.camera/shot.jpg");
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            // Column 0 is the display name and column 1 the size, here 4 bytes.
            assertEquals("shot.jpg", cursor.getString(0));
            assertEquals(4, cursor.getLong(1));
        }
        // Opening the descriptor read-only gives the file's 4 bytes.
        try (FileInputStream in = new FileInputStream(context.getContentResolver().openFileDescriptor(uri, "r").getFileDescriptor())) {
            assertEquals(4, in.readAllBytes().length);
        }
        // A name starting with a dot yields an empty cursor rather than a row.
        try (Cursor cursor = context.getContentResolver().query(Uri.parse("content://ir.obrario.panel.camera/.hidden"), null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void downloadsAreSavedFetchedOrOpenedByTheirKind() throws Exception {
        launch();
        // The WebView's download listener is the activity's DownloadHandler, called directly below
        // with each kind of URL.
        DownloadHandler downloads = (DownloadHandler) shadowOf(web).getDownloadListener();

        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Robolectric's media provider numbers the first download 1.
        shadowOf(activity.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), saved);
        // A plain data URL is percent-decoded and written to download 1; the message is posted to
        // the main thread, so the loop keeps idling the looper, up to 100 × 20 ms, until a toast
        // appears.
        downloads.onDownloadStart("data:text/plain,hi%20there", "ua", null, null, 0);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { }
            shadowOf(Looper.getMainLooper()).idle();
        }
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast names a generated file with digits and an extension, and the stream holds the
        // decoded "hi there".
        assertTrue(toast, toast.matches("Saved acme_\\d+\\.\\w+"));
        assertEquals("hi there", saved.toString());
        ByteArrayOutputStream decoded = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 2), decoded);
        // A base64 data URL is decoded to "Hello" into download 2; the loop waits up to 2 seconds
        // for bytes to arrive.
        downloads.onDownloadStart("data:;base64,SGVsbG8=", "ua", null, null, 0);
        for (int i = 0; i < 100 && decoded.size() == 0; i++) Thread.sleep(20);
        assertEquals("Hello", decoded.toString());

        downloads.onDownloadStart("blob:https://panel.example/1", "ua", null, "image/png", 0);
        // A blob URL is handed to page JavaScript that calls the bridge's saveBase64.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("ObraRioNative.saveBase64"));

        CookieManager.getInstance().setCookie("https://panel.example", "sid=abc");
        // A web file is queued with DownloadManager, and the queued request carries the panel's
        // cookies in its headers.
        downloads.onDownloadStart("https://panel.example/report.pdf", "ua", null, "application/pdf", 0);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertTrue(shadowOf(shadowOf(manager).getRequest(0)).getRequestHeaders().toString().contains("sid=abc"));

        // An .apk URL, query string included, is opened through a started activity carrying that
        // URL.
        downloads.onDownloadStart("https://panel.example/app.apk?v=2", "ua", null, null, 0);
        Intent apk = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://panel.example/app.apk?v=2", apk.getDataString());
    }
}
