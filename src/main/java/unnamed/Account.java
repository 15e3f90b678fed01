/*
 * A logged-in panel account: mobile number (its key), display name, auth token, the sites
 * (shops) it has opened as KeyValue(id, name) and the last site used. The other field names
 * are the names that callers read the same values under.
 */
package unnamed;

import java.util.List;

public final class Account {
    public final String mobile;
    public final String name;
    public final String token;
    public final List<KeyValue> sites;
    public final String lastSite;

    public final String key;
    public final String fullName;
    public final List<KeyValue> items;
    public final List<KeyValue> shops;
    public final List<KeyValue> stores;
    public final String shopId;
    public final String defaultStore;
    public final String activeShop;

    public Account(String mobile, String name, String token, List sites, String lastSite) {
        this.mobile = mobile;
        this.name = name;
        this.token = token;
        this.sites = sites;
        this.lastSite = lastSite;
        this.key = mobile;
        this.fullName = name;
        this.items = sites;
        this.shops = sites;
        this.stores = sites;
        this.shopId = lastSite;
        this.defaultStore = lastSite;
        this.activeShop = lastSite;
    }

    // a copy where each bit of mask keeps the current value: 1 mobile, 2 name, 4 token, 8 sites, 16 lastSite
    public static Account copyWithDefaults(Account account, String name, String token, List sites, String lastSite, int mask) {
        return new Account(account.mobile,
                (mask & 2) != 0 ? account.name : name,
                (mask & 4) != 0 ? account.token : token,
                (mask & 8) != 0 ? account.sites : sites,
                (mask & 16) != 0 ? account.lastSite : lastSite);
    }
}
