/*
 * Pulls one shop of an account outside the cycle, if it has changes that no pull has covered.
 * Kind 0 is requestPull's background pull and frees pullRunning when it ends; kind 1 is the pull
 * a caller waits on, and kind 2 the pull that follows a push.
 */
package unnamed;

public final class ShopTask implements Runnable {
    public final Account account;
    public final String shop;
    public final byte kind;

    public ShopTask(Account account, String shop, byte kind) {
        this.account = account;
        this.shop = shop;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                try {
                    SyncManager.syncShop(account, shop, true);
                } finally {
                    SyncManager.pullRunning.set(false);
                }
                return;
            default:
                SyncManager.syncShop(account, shop, true);
                return;
        }
    }
}
