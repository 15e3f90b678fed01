/*
 * Classifies store API URLs by their path with the query stripped: parseRoute builds a normalized
 * key, isRequestAllowed decides by method and path, and extractStoreId pulls the 24-hex store id.
 * Two helpers parse ISO-8601 timestamps and collect store file image URLs from text. Every regex
 * is compiled once in a static field.
 */
package unnamed;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public abstract class RouteRules {
    /**
     * Full match on the path; /api/me and /api/my-shops match too but carry no store id.
     */
    public static final RegexWrapper storeRoutePattern = new RegexWrapper("^/api/(store/[0-9a-f]{24}(/[A-Za-z0-9/_.:%+-]*)?|me|my-shops)$");
    /**
     * Searched with find, so a path beginning with any of these store subroutes makes parseRoute
     * return null.
     */
    public static final RegexWrapper liveRoutePattern = new RegexWrapper("^/api/store/[0-9a-f]{24}/(live|sync/|download/|upload/|backup/file|export|sales-report/export|staff(-requests)?/[^/]+/doc/|orders/[^/]+/postex/label|proformas/[^/]+/print|ai-photo|reveal-key)");
    /**
     * Group 1 is the store id, group 2 the rest of the path from its slash.
     */
    public static final RegexWrapper storeIdPattern = new RegexWrapper("^/api/store/([0-9a-f]{24})(/.*)?$");
    /**
     * Searched with find against the rest after the store id; a hit makes isRequestAllowed return
     * true.
     */
    public static final RegexWrapper sensitivePathPattern = new RegexWrapper("token|^/reveal-key|^/confirm-settings|^/trash|^/waitlist/notify|^/mcp|^/whatsapp|courier|postex|^/payment|^/custom-domain|^/verification|^/printer/test|^/backup|^/import/|^/ai-photo|^/upload/|/image$|cheque-image|^/brand-image|^/categories/icon|/doc$|^/print-jobs|^/print-station|^/print-server|^/pos-seller/login|^/sync/|^/admins|^/orders/[^/]+/refund|^/license/set");
    /**
     * A single item of one of five collections; only this shape lets DELETE through.
     */
    public static final RegexWrapper resourceItemPattern = new RegexWrapper("^/(products|categories|warehouses|suppliers|orders)/[^/]+$");
    /**
     * Query keys compared after URL-decoding and left out of the normalized key.
     */
    public static final Set ignoredQueryParams = DbUtils.setOf(new String[]{"_", "t", "ts", "nocache", "fsnet"});
    public static final RegexWrapper storeFilePattern = new RegexWrapper("/store-files/[A-Za-z0-9_./%-]+\\.(?:jpe?g|png|webp|gif|avif|svg)");
    public static final RegexWrapper objectIdPattern = new RegexWrapper("^[0-9a-f]{24}$");
    /**
     * A data model name the page reports as changed, such as products or pos-shift.
     */
    public static final RegexWrapper modelPattern = new RegexWrapper("^[a-z][a-z0-9_-]{0,39}$");
    public static final List dashboardPaths = ObjectLists.asList(new String[]{"/overview", "/analytics", "/orders", "/customers", "/club", "/coupons", "/offers", "/reviews", "/consults", "/reports", "/waitlist", "/staff", "/staff-requests", "/my-access", "/admins", "/suppliers", "/purchases", "/accounting/overview", "/accounting/entries", "/accounting/statement", "/accounting/pnl", "/accounting/supplier-items", "/proformas", "/allocation-requests", "/warehouses", "/warehouse/overview", "/warehouse/alerts", "/warehouse/inventory", "/warehouse/receipts", "/units", "/trash", "/sales-report", "/sales-report/sellers", "/pos-shift/reasons", "/pos-held", "/pos-sellers", "/pos-shift/sellers", "/print-stations", "/print-cards", "/contact", "/hero", "/pages", "/badges", "/shipping", "/location", "/payment", "/redirects", "/indexnow", "/custom-domain", "/verification", "/courier", "/sms", "/whatsapp", "/mcp", "/accent", "/settings/business-type", "/card-image", "/fx-rates", "/ads", "/audit", "/label-data", "/backup/info", "/not-found", "/license"});
    /**
     * Groups 1 to 6 hold date and time, 7 the optional fraction with its dot, 8 the zone as Z or a
     * signed hh:mm offset.
     */
    public static final RegexWrapper isoTimestampPattern = new RegexWrapper("^(\\d{4})-(\\d\\d)-(\\d\\d)T(\\d\\d):(\\d\\d):(\\d\\d)(\\.\\d+)?(Z|[+-]\\d\\d:\\d\\d)$");

    /**
     * Returns null unless the path is a store route outside the live set; the ParsedPath carries
     * the store id, the path and a key of path plus filtered, decoded, sorted query.
     */
    public static ParsedPath parseRoute(String rawUrl) {
        String path = StringUtils.substringBefore(rawUrl, '?');
        String query;
        if (StringUtils.indexOf(rawUrl, '?', 0, 2) >= 0) {
            query = StringUtils.substringAfter(rawUrl, '?');
        } else {
            query = "";
        }
        boolean isStoreRoute = storeRoutePattern.matches(path);
        String storeId = null;
        if (isStoreRoute) {
            RegexWrapper livePattern = liveRoutePattern;
            if (!livePattern.nativePattern.matcher(path).find()) {
                MatcherResults storeMatch = storeIdPattern.match(path);
                if (storeMatch != null) {
                    storeId = (String) storeMatch.getMatches().get(1);
                }
                // /api/me and /api/my-shops have no id group, so storeId becomes the empty string.
                if (storeId == null) {
                    storeId = "";
                }
                ArrayList params = new ArrayList<>();
                if (query.length() > 0) {
                    for (String pair : (List<String>) StringUtils.split(query, new char[]{'&'})) {
                        if (pair.length() == 0) {
                            continue;
                        }
                        int eq = StringUtils.indexOf(pair, '=', 0, 6);
                        String key;
                        // A pair with no '=' keeps its whole text as key and gets an empty value,
                        // so 'flag' becomes flag=.
                        if (eq < 0) {
                            key = pair;
                        } else {
                            key = pair.substring(0, eq);
                        }
                        // A malformed percent escape makes URLDecoder throw; the raw text is then
                        // kept instead of failing the whole parse.
                        try {
                            key = URLDecoder.decode(key, "UTF-8");
                        } catch (Exception e) {}
                        String value;
                        if (eq < 0) {
                            value = "";
                        } else {
                            eq++;
                            value = pair.substring(eq);
                            try {
                                value = URLDecoder.decode(value, "UTF-8");
                            } catch (Exception e) {}
                        }
                        // Checked after decoding, so '%5F=1' is dropped just like '_=1'.
                        if (!ignoredQueryParams.contains(key)) {
                            params.add(new KeyValue(key, value));
                        }
                    }
                }
                // order parameters so equivalent queries produce the same key
                OneArgFunction[] selectors = {new ParamSelector((byte) 1), new ParamSelector((byte) 2)};
                SelectorComparator comparator = new SelectorComparator(selectors);
                if (params.size() > 1) {
                    Collections.sort(params, comparator);
                }
                String joined = CollectionUtilsKt.joinToString(params, "&", null, null, new ParamSelector((byte) 3), 30);
                // If every parameter was ignored, as with ?_=123, the key is the bare path and
                // equals that of the same request without a query.
                return new ParsedPath(storeId, path, joined.length() == 0 ? path : new StringBuilder(path).append("?").append(joined).toString());
            }
        }
        return null;
    }

    /**
     * Collects distinct store file image URLs from the texts in order of first appearance and
     * stops as soon as 600 are found.
     */
    public static List extractStoreFileUrls(List markdown) {
        LinkedHashSet urls = new LinkedHashSet<>();
        for (String text : (List<String>) markdown) {
            // JSON-escaped slashes are undone first, so \/store-files\/a.png matches as
            // /store-files/a.png.
            String unescaped = StringUtils.replace(text, "\\/", "/");
            RegexWrapper filePattern = storeFilePattern;
            if (unescaped.length() < 0) {
                throw new IndexOutOfBoundsException("Start index out of bounds: 0, input length: " + unescaped.length());
            }
            MatchLambda firstMatch = new MatchLambda(filePattern, unescaped, (byte) 1);
            MatchNext nextMatch = MatchNext.next;
            MatchSequence matches = new MatchSequence(firstMatch, nextMatch);
            MatchIterator it = new MatchIterator(matches);
            while (it.hasNext()) {
                String value = ((MatcherResults) it.next()).matcher.group();
                // Only a new URL grows the set, so the 600 cap is checked just when add returns
                // true.
                if (urls.add(value) && urls.size() >= 600) {
                    return CollectionUtilsKt.toList(urls);
                }
            }
        }
        return CollectionUtilsKt.toList(urls);
    }

    /**
     * True when the first non-whitespace character is '{' or '['; an empty or all-whitespace body
     * gives false.
     */
    public static boolean isJsonLike(String body) {
        int length = body.length();
        int i = 0;
        CharSequence trimmed;
        // skip leading whitespace
        while (true) {
            if (i >= length) {
                trimmed = "";
                break;
            }
            if (!StringUtils.isWhitespace(body.charAt(i))) {
                trimmed = body.subSequence(i, body.length());
                break;
            }
            i++;
        }
        String start = trimmed.toString();
        return StringUtils.hasPrefix(start, "{") || start.startsWith("[");
    }

    /**
     * Converts an ISO-8601 timestamp with Z or a signed offset into UTC epoch milliseconds; null,
     * non-matching text and results below 946684800000 all give 0.
     */
    public static long parseIsoTimestamp(String iso) {
        if (iso == null) {
            return 0;
        }
        MatcherResults match = isoTimestampPattern.match(iso);
        if (match == null) {
            return 0;
        }
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Clearing first zeroes the millisecond field, which set leaves untouched and would
        // otherwise carry the current time.
        cal.clear();
        GroupList groups = match.getMatches();
        // The text month is 1-based but Calendar's is 0-based, so 03 becomes 2.
        cal.set(Integer.parseInt((String) groups.get(1)), Integer.parseInt((String) groups.get(2)) - 1, Integer.parseInt((String) groups.get(3)), Integer.parseInt((String) groups.get(4)), Integer.parseInt((String) groups.get(5)), Integer.parseInt((String) groups.get(6)));
        long times = cal.getTimeInMillis();
        String fraction = (String) groups.get(7);
        int fractionLength = fraction.length();
        // Takes the first three fraction digits, padded with zeros: '.5' gives 500 and '.123456'
        // gives 123 milliseconds.
        String padRight = StringUtils.take(3, fraction.substring(1 <= fractionLength ? 1 : fractionLength).concat("000"));
        long times2 = times + (((CharSequence) groups.get(7)).length() == 0 ? 0 : Integer.parseInt(padRight));
        // The offset is subtracted to reach UTC: +05:30 gives sign 1 and 300 plus 30 minutes, so
        // 330 * 60000 ms are removed.
        if (!Checks.areEqual(groups.get(8), "Z")) {
            int sign = ((String) groups.get(8)).charAt(0) == '-' ? -1 : 1;
            int hourMinutes = Integer.parseInt(((String) groups.get(8)).substring(1, 3)) * 60;
            times2 -= (Integer.parseInt(((String) groups.get(8)).substring(4, 6)) + hourMinutes) * sign * 60000L;
        }
        if (times2 >= 946684800000L) {
            return times2;
        }
        return 0;
    }

    /**
     * Non-store URLs and the bare store path pass; otherwise the rest passes on a
     * sensitive-pattern hit, or for DELETE of one resource item.
     */
    public static boolean isRequestAllowed(String method, String url) {
        String storePart = StringUtils.substringBefore(url, '?');
        MatcherResults storeMatch = storeIdPattern.match(storePart);
        if (storeMatch == null) {
            return true;
        }
        String rest = (String) storeMatch.getMatches().get(2);
        if (rest.length() == 0) {
            return true;
        }
        RegexWrapper sensitive = sensitivePathPattern;
        if (sensitive.nativePattern.matcher(rest).find()) {
            return true;
        }
        String upperCase = method.toUpperCase(Locale.ROOT);
        // The method is upper-cased first, so 'delete' works too: DELETE /products/abc gives true,
        // while GET /products/abc or DELETE /products gives false.
        if (!upperCase.equals("DELETE") || !resourceItemPattern.matches(rest)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the store id from the path before any '?', or the empty string when the URL has
     * none.
     */
    public static String extractStoreId(String url) {
        String storePart = StringUtils.substringBefore(url, '?');
        MatcherResults storeMatch = storeIdPattern.match(storePart);
        String storeId = null;
        if (storeMatch != null) {
            storeId = (String) storeMatch.getMatches().get(1);
        }
        return storeId != null ? storeId : "";
    }
}
