/*
 * Pins down RouteRules' static helpers with fixed inputs. It covers how a request path becomes a
 * cache key and a site id, which method and path pairs are allowed, how ISO stamps become epoch
 * milliseconds, and how store-file paths are picked out of text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteRulesTest {
    static final String ID = "0123456789abcdef01234567";
    static final String STORE = "/api/store/" + ID;

    @Test
    public void parseRouteKeysPathWithSortedDecodedQueryWithoutIgnoredParams() {
        // The expected key has the query sorted by name and percent-decoded (%20 becomes a space),
        // gives the bare flag an empty value, and drops the _ parameter.
        ParsedPath parsed = RouteRules.parseRoute(STORE + "/products?q=a%20b&_=123&page=z&flag");
        assertEquals(ID, parsed.siteId);
        assertEquals(STORE + "/products", parsed.path);
        assertEquals(STORE + "/products?flag=&page=z&q=a b", parsed.key);
        // only ignored parameters: the key is the bare path
        assertEquals(STORE + "/orders", RouteRules.parseRoute(STORE + "/orders?%5F=1&ts=2").key);
        // A path outside /api/store/ still parses, with an empty site id, while a live stream path
        // and an unknown /api path give null.
        assertEquals("", RouteRules.parseRoute("/api/me").siteId);
        assertNull(RouteRules.parseRoute(STORE + "/live/feed"));
        assertNull(RouteRules.parseRoute("/api/other"));
    }

    @Test
    public void isRequestAllowedByMethodAndPath() {
        // GET and DELETE on the whole product collection are refused, but deleting one item passes
        // even with a lower-case method.
        assertFalse(RouteRules.isRequestAllowed("GET", STORE + "/products?page=1"));
        assertFalse(RouteRules.isRequestAllowed("DELETE", STORE + "/products"));
        assertTrue(RouteRules.isRequestAllowed("delete", STORE + "/products/p1"));
        assertTrue(RouteRules.isRequestAllowed("POST", STORE + "/payment/settings"));
        assertTrue(RouteRules.isRequestAllowed("POST", STORE + "/orders/o1/refund"));
        assertTrue(RouteRules.isRequestAllowed("GET", "/api/me"));
        assertTrue(RouteRules.isRequestAllowed("GET", STORE));
        assertEquals(ID, RouteRules.extractStoreId(STORE + "/pos-shift?x=1"));
        assertEquals("", RouteRules.extractStoreId("/api/my-shops"));
    }

    @Test
    public void parseIsoTimestampAppliesFractionAndOffset() {
        // The +05:30 offset is subtracted, so 10:20:30.5 local is 04:50:30.500 UTC; on the next
        // line digits past the millisecond are cut, .123456 giving .123.
        assertEquals(Instant.parse("2024-03-05T04:50:30.500Z").toEpochMilli(), RouteRules.parseIsoTimestamp("2024-03-05T10:20:30.5+05:30"));
        assertEquals(Instant.parse("2024-03-05T10:20:30.123Z").toEpochMilli(), RouteRules.parseIsoTimestamp("2024-03-05T10:20:30.123456Z"));
        assertEquals(0, RouteRules.parseIsoTimestamp("1999-12-31T23:59:59Z"));
        assertEquals(0, RouteRules.parseIsoTimestamp("2024-03-05 10:20:30"));
        assertEquals(0, RouteRules.parseIsoTimestamp(null));
    }

    @Test
    public void extractStoreFileUrlsKeepsFirstAppearanceOrder() {
        // Escaped slashes read as plain ones and the host is dropped; b.png, seen twice, is listed
        // once at its first place, and the .pdf is left out.
        assertEquals(Arrays.asList("/store-files/a/b.png", "/store-files/c.jpg"),
                RouteRules.extractStoreFileUrls(Arrays.asList(
                        "{\"img\":\"https:\\/\\/x\\/store-files\\/a\\/b.png\"} /store-files/c.jpg",
                        "<img src=\"/store-files/a/b.png\"> /store-files/doc.pdf")));
    }
}
