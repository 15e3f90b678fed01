package ir.obrario.panel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;

import backend.PanelBackend;
import unnamed.Account;
import unnamed.Downloader;
import unnamed.PanelSession;

/*
 * The program's start, not a test: starts the backend stand-in with one signed-in account and
 * store, starts MainActivity through its lifecycle in Robolectric, the app's host here, and prints
 * what the screen holds. Robolectric's WebView fetches no page and runs no script, so the page
 * loads are reported to the app as successful ones.
 * Run: mvn -B test -Dtest=PanelStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PanelStart {
    @Test
    public void start() throws Exception {
        PanelBackend backend = PanelBackend.start();
        String token = backend.addAccount("09120000000", "Sample User");
        String store = backend.addStore("09120000000", "Main shop");
        CookieManager.getInstance().setCookie("https://panel.example", "obrario_token=" + token);

        // The device's network is up and validated, as on a phone with a working connection.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        System.out.println("URL loaded:       " + web.getLastLoadedUrl());
        web.performSuccessfulPageLoadClientCallbacks();
        activity.openStore(store);
        shadowOf(Looper.getMainLooper()).idle();
        boolean injected = Downloader.BRIDGE_SCRIPT.equals(web.getLastEvaluatedJavascript());
        // The page load asks the backend who is signed in and their shops, on its own thread;
        // the opened store is stored first with an empty name, and the synced names follow.
        Account account = PanelSession.activeAccount(activity);
        for (int i = 0; i < 50 && (account == null || account.shops.isEmpty() || String.valueOf(account.shops.get(0).value).isEmpty()); i++) {
            Thread.sleep(100);
            account = PanelSession.activeAccount(activity);
        }
        shadowOf(Looper.getMainLooper()).idle();
        account = PanelSession.activeAccount(activity);
        System.out.println("store opened:     " + web.getLastLoadedUrl());
        System.out.println("current site:     " + activity.currentSite);
        System.out.println("bridge injected:  " + injected);
        System.out.println("bridge object:    " + web.getJavascriptInterface("ObraRioNative"));
        System.out.println("signed in as:     " + (account != null ? account.mobile : "nobody"));
        for (int i = 0; account != null && i < account.shops.size(); i++) {
            System.out.println("shop:             " + account.shops.get(i).value + " (" + account.shops.get(i).key + ")");
        }
        System.out.println("offline view:     " + (activity.offline.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        System.out.println("sync pill:        " + (activity.syncUi.pillView.getVisibility() == View.VISIBLE
                ? "shown, " + activity.syncUi.pillView.getText() : "hidden"));
        System.out.println("status pill:      " + (activity.statusText != null ? activity.statusText.getText() : "none"));
        System.out.println("title:            " + activity.getTitle());
        backend.stop();
    }
}
