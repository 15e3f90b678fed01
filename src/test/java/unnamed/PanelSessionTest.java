/*
 * Tests the static side of PanelSession against Robolectric's preferences, cookies, connectivity
 * and alarm services, and against a local PanelBackend for HTTP. It covers the account store,
 * token lookup from cookies, failure counting with a back-off window, the online check, and the
 * alarm that sends the station check broadcast. onlineOverride, failureCount and backoffUntil are
 * static, so reset() puts them back after every test; otherwise one test's failures would make the
 * next one read as offline.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.webkit.CookieManager;

import backend.PanelBackend;
import ir.obrario.panel.PrintStationBoot;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class PanelSessionTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        PanelSession.onlineOverride = null;
        PanelSession.failureCount = 0;
        PanelSession.backoffUntil = 0L;
    }

    @Test
    public void accountsAreStoredMergedAndReread() {
        PanelSession.ACCOUNTS.upsertAccount(context, "0912", "Sara", "t1");
        PanelSession.ACCOUNTS.upsertAccount(context, "0935", "", "t2");
        // Upserting 0912 again with an empty name keeps the stored name but replaces the token, so
        // there are still two accounts and the token is t3.
        PanelSession.ACCOUNTS.upsertAccount(context, "0912", "", "t3");
        PanelSession.ACCOUNTS.setActiveAccount(context, "0912");
        PanelSession.ACCOUNTS.updateAccountSites(context, "0912",
                Arrays.asList(new KeyValue("s1", "Shop one"), new KeyValue("s2", "")), "s2");
        // This second update, with an empty label for s1 and a null last site, leaves the label
        // Shop one, the site s2 and the last site s2 in place: empty or null values do not
        // overwrite stored ones.
        PanelSession.ACCOUNTS.updateAccountSites(context, "0912", Arrays.asList(new KeyValue("s1", "")), null);

        // a fresh session reads everything back from the preferences
        List accounts = new PanelSession().loadAccounts(context);
        assertEquals(2, accounts.size());
        Account active = PanelSession.activeAccount(context);
        assertEquals("0912", PanelSession.activeAccountKey(context));
        assertEquals("Sara", active.name);
        assertEquals("t3", active.token);
        assertEquals("s2", active.lastSite);
        assertEquals(2, active.sites.size());
        assertEquals("Shop one", active.sites.get(0).value);
        assertEquals("s2", active.sites.get(1).key);
    }

    @Test
    public void requestsCarryTheTokenAndFailuresBackOff() throws Exception {
        PanelBackend backend = PanelBackend.start();
        String token = backend.addAccount("0912", "Sara");
        CookieManager.getInstance().setCookie("https://panel.example", "fs_lang=fa");
        CookieManager.getInstance().setCookie("https://panel.example", "obrario_token=" + token);
        // The token is found among the cookies even with another cookie set beside it.
        assertEquals(token, PanelSession.getAuthToken());
        // No token argument is given here, so the request is authenticated by the cookie alone.
        HttpResponse me = PanelSession.sendRequestDefault("GET", "/api/me", null, null, 8000, 32);
        assertEquals(200, me.code);
        assertEquals("Sara", me.json().optString("fullName"));
        CookieManager.getInstance().removeAllCookies(null);
        // With the cookies cleared and no token passed, the backend answers 401.
        assertEquals(401, PanelSession.sendRequestDefault("GET", "/api/my-shops", null, null, 8000, 32).code);
        String shop = backend.addStore("0912", "Shop");
        // An explicit token works without any cookie.
        HttpResponse shops = PanelSession.sendRequestDefault("GET", "/api/my-shops", null, token, 8000, 32);
        assertEquals(shop, shops.json().optJSONArray("shops").optJSONObject(0).optString("id"));

        backend.stop();
        // With the backend stopped each call throws IOException and failureCount rises by one per
        // failure.
        for (int i = 1; i <= 2; i++) {
            try {
                PanelSession.sendRequestDefault("GET", "/api/me", null, token, 8000, 32);
                fail();
            } catch (Exception e) {
                assertTrue(e instanceof IOException);
            }
            assertEquals(i, PanelSession.failureCount);
        }
        // Two failures are enough to push backoffUntil into the future, and during back-off
        // isOnline reports offline without any override.
        assertTrue(PanelSession.backoffUntil > System.currentTimeMillis());
        assertFalse(PanelSession.isOnline(context));

        backend = PanelBackend.start();
        token = backend.addAccount("0912", "Sara");
        // One successful request resets both the count and the back-off to zero.
        assertEquals(200, PanelSession.sendRequestDefault("GET", "/api/me", null, token, 8000, 32).code);
        assertEquals(0, PanelSession.failureCount);
        assertEquals(0L, PanelSession.backoffUntil);
        backend.stop();
    }

    @Test
    public void onlineFollowsTheValidatedNetworkOrTheOverride() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // Capabilities without VALIDATED are attached to the active network first, so the check
        // reads as offline until that capability is added.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        assertFalse(PanelSession.isOnline(context));
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        assertTrue(PanelSession.isOnline(context));
        // A non-null onlineOverride wins over the network state in either direction.
        PanelSession.onlineOverride = false;
        assertFalse(PanelSession.isOnline(context));
        PanelSession.onlineOverride = true;
        assertTrue(PanelSession.isOnline(context));
    }

    @Test
    public void scheduleCheckSetsTheStationAlarm() {
        PanelSession.scheduleCheck(context, 300_000L);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm is due 300000 ms after scheduling; the 10 s of slack covers the time between
        // scheduling and reading the clock here.
        assertTrue(alarm.getTriggerAtMs() >= System.currentTimeMillis() + 290_000L);
        PendingIntent operation = alarm.operation;
        // checkStationIntent returns a PendingIntent equal to the one the alarm holds.
        assertEquals(PanelSession.checkStationIntent(context), operation);
        Intent intent = shadowOf(operation).getSavedIntent();
        // The intent is a broadcast to PrintStationBoot carrying the CHECK_STATION action.
        assertEquals(PrintStationBoot.class.getName(), intent.getComponent().getClassName());
        assertEquals("ir.obrario.panel.CHECK_STATION", intent.getAction());
        assertTrue(shadowOf(operation).isBroadcastIntent());
    }
}
