/*
 * Exercises the sync pill that MainActivity shows: its text and colour for each SyncStatus, the
 * panel a tap opens, and how the WebView page hears of pulls and of the sync state. show() writes
 * a status straight into SyncManager.state and refreshes the pill. find() searches the panel's
 * view tree by exact text. Tests that need data seed accounts through PanelSession and, where a
 * server is needed, start and stop a PanelBackend of their own.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import backend.PanelBackend;
import ir.obrario.panel.MainActivity;
import ir.obrario.panel.R;
import ir.obrario.panel.offline.FsDb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncStatusPillTest {
    private MainActivity activity;
    private SyncStatusPill pill;

    @Before
    public void start() {
        // Pinned online before the activity is built; stop() puts null back.
        PanelSession.onlineOverride = true;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pill = activity.syncUi;
    }

    @After
    public void stop() {
        PanelSession.onlineOverride = null;
    }

    private String show(SyncStatus status) {
        // Writing the shared state and refreshing by hand drives the pill without any sync work.
        SyncManager.state = status;
        pill.refreshPill();
        return pill.pillView.getText().toString();
    }

    private int color() {
        // Reads the solid colour of the pill's background, which is compared with the colorWarn,
        // colorError and colorOk constants.
        return ((GradientDrawable) pill.pillView.getBackground()).getColor().getDefaultColor();
    }

    private static TextView find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(text)) return (TextView) child;
            // Depth-first, in child order, it returns the first TextView whose whole text matches,
            // or null when none does.
            if (child instanceof ViewGroup && find((ViewGroup) child, text) != null) return find((ViewGroup) child, text);
        }
        return null;
    }

    @Test
    public void pillShowsTheStateAndItsPanelSyncsClosesAndMovesThePill() {
        assertEquals("Offline \u00b7 2", show(new SyncStatus("0912", 2, 0, false, true, false, 0L, 0, false, 0L)));
        assertEquals(SyncStatusPill.colorWarn, color());
        assertEquals("Pending: 3", show(new SyncStatus("0912", 3, 0, false, false, false, 0L, 0, false, 0L)));
        // One conflict outranks three pending rows, and the next line shows the login-needed flag
        // outranking a conflict.
        assertEquals("Conflicts: 1", show(new SyncStatus("0912", 3, 1, false, false, false, 0L, 0, false, 0L)));
        assertEquals(SyncStatusPill.colorError, color());
        assertEquals("Login needed", show(new SyncStatus("0912", 0, 1, false, false, true, 0L, 0, false, 0L)));
        assertEquals("\u2713", show(new SyncStatus("0912", 0, 0, false, false, false, 1L, 0, false, 0L)));
        assertEquals(SyncStatusPill.colorOk, color());
        assertEquals(View.VISIBLE, pill.pillView.getVisibility());

        // a tap opens the panel over the pill; "sync now" queues a tick and the scrim closes it
        pill.pillView.performClick();
        assertNotNull(pill.overlay);
        assertNotNull(find(pill.overlay, activity.getString(R.string.sync_title)));
        // Cleared first, so the tap shows up as a fresh nonzero schedule time.
        SyncManager.lastScheduleAt = 0L;
        find(pill.overlay, activity.getString(R.string.sync_now)).performClick();
        assertTrue(SyncManager.lastScheduleAt > 0L);
        // A tap on the overlay itself, the scrim, closes the panel and nulls the field.
        pill.overlay.performClick();
        assertNull(pill.overlay);

        // a long press moves the pill to the right and back
        pill.pillView.performLongClick();
        // The chosen side is kept in preferences under pill_right and carried by the layout
        // gravity.
        assertTrue(pill.prefs.getBoolean("pill_right", false));
        assertEquals(Gravity.RIGHT, ((FrameLayout.LayoutParams) pill.pillView.getLayoutParams()).gravity & Gravity.RIGHT);
    }

    @Test
    public void pageIsToldOfPulledChangesAndTheSyncState() throws Exception {
        PanelBackend backend = PanelBackend.start();
        try {
            String mobile = "0999" + System.nanoTime() % 100000;
            String token = backend.addAccount(mobile, "Sara");
            String shop = backend.addStore(mobile, "Shop");
            backend.addProduct(shop, new JSONObject().put("name", "Tea"));
            PanelSession.ACCOUNTS.upsertAccount(activity, mobile, "Sara", token);
            PanelSession.ACCOUNTS.updateAccountSites(activity, mobile, Arrays.asList(new KeyValue(shop, "Shop")), shop);
            Account sara = (Account) PanelSession.ACCOUNTS.loadAccounts(activity).get(0);
            List<String> scripts = new ArrayList<>();
            // Replaces the WebView with one that records each script instead of running it.
            activity.webView = new WebView(activity) {
                @Override
                public void evaluateJavascript(String script, ValueCallback<String> callback) {
                    scripts.add(script);
                }
            };

            SyncManagerTest.onWorker(() -> SyncManager.pullDelta(sara, shop));
            // Runs the main-thread tasks posted during the pull, where the scripts are sent.
            shadowOf(Looper.getMainLooper()).idle();

            // One product came down on the full pull and none was deleted; the call names the shop
            // first.
            assertTrue(scripts.contains("window.__fsLocalChanged&&window.__fsLocalChanged(\"" + shop
                    + "\",{\"products\":1,\"deleted\":0,\"cats\":false})"));
            String last = scripts.get(scripts.size() - 1);
            assertTrue(last.startsWith("window.__fsSync&&window.__fsSync({"));
            // Cuts off the leading call and the trailing parenthesis so the status object parses
            // as JSON.
            assertTrue(new JSONObject(last.substring(last.indexOf('{'), last.length() - 1)).getLong("last_ok_at") > 0L);
        } finally {
            backend.stop();
        }
    }

    @Test
    public void panelListsConflictsMarksThemSeenAndSwitchesShopAndAccount() throws Exception {
        String one = "aaaaaaaaaaaaaaaaaaaaaaaa", two = "bbbbbbbbbbbbbbbbbbbbbbbb";
        String sara = "0911" + System.nanoTime() % 100000;
        PanelSession.ACCOUNTS.upsertAccount(activity, sara, "Sara", "t1");
        PanelSession.ACCOUNTS.upsertAccount(activity, "0922", "Ali", "t2");
        PanelSession.ACCOUNTS.updateAccountSites(activity, sara, Arrays.asList(new KeyValue(one, "One"), new KeyValue(two, "Two")), one);
        PanelSession.ACCOUNTS.setActiveAccount(activity, sara);
        FsDb db = PanelSession.DATABASES.getSiteDatabase(activity, sara);
        long now = System.currentTimeMillis();
        // Seeds one sale already in conflict, with #7 and empty cart as the values the panel
        // lists.
        SyncManagerTest.onWorker(() -> DbUtils.performTransaction(db.outboxDao().database, false, true, new OutboxInsert(db.outboxDao(),
                new OutboxRow("c1", one, "sale", "{}", "", now, "u", now, "conflict", 1, 0L, "#7", "", "empty cart", now, 1L, 0L), (byte) 0)));

        pill.pillView.performClick();
        assertNotNull(find(pill.overlay, "\u2022 Sale #7: empty cart"));
        find(pill.overlay, activity.getString(R.string.sync_seen)).performClick();
        // The sleep and the main-looper idle give the seen action time to finish before the count
        // is read.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, SyncManager.state.conflicts);
        find(pill.overlay, "Two").performClick();
        assertNull(pill.overlay);
        // Choosing another shop closes the panel and loads the store page for that site id.
        assertEquals("https://panel.example/store?site=" + two, shadowOf(activity.webView).getLastLoadedUrl());
        pill.pillView.performClick();
        // Account rows read name, two spaces, then mobile; tapping one makes that account active.
        find(pill.overlay, "Ali  0922").performClick();
        assertEquals("0922", PanelSession.activeAccountKey(activity));
    }

    @Test
    public void aPageLoadMergesTheAccountsShopsByNameIntoTheSheet() throws Exception {
        PanelBackend backend = PanelBackend.start();
        String token = backend.addAccount("09120000071", "Omid");
        String hardware = backend.addStore("09120000071", "Omid Hardware");
        backend.addStore("09120000071", "Omid Paint");
        // The server finds the account from the obrario_token cookie that the page requests carry.
        CookieManager.getInstance().setCookie("https://panel.example", "obrario_token=" + token);
        WebView web = activity.webView;
        // A finished page load is expected to fetch the account and its shops from the backend in
        // the background.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://panel.example/store?site=" + hardware);
        // Polls at most 100 times at 50 ms, about five seconds, until the active account has both
        // shops.
        for (int i = 0; i < 100 && (PanelSession.activeAccount(activity) == null || PanelSession.activeAccount(activity).shops.size() < 2); i++) {
            Thread.sleep(50);
        }
        pill.showOverlay();
        assertNotNull(find(pill.overlay, "Omid Hardware  \u25cf"));
        assertNotNull(find(pill.overlay, "Omid Paint"));
        backend.stop();
    }
}
