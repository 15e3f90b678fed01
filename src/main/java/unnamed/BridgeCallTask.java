/*
 * Runs one of three jobs chosen by kind. Kind 0 checks on the calling thread that the activity
 * shows a trusted page. If it does not, kind 0 answers 403 at once; if it does, it hands a kind 1
 * copy to the bridge's fixed pool. Kind 1 calls the offline API and posts the code and body back
 * through the activity's main handler as an ApiDoneTask. Any other kind writes a sync batch into
 * FsDb. Any throwable is rethrown unchanged through sneakyThrow, so checked exceptions escape
 * without being declared.
 */
package unnamed;

import android.util.Log;

import ir.obrario.panel.MainActivity;
import ir.obrario.panel.offline.FsDb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public final class BridgeCallTask implements Runnable {
    public final byte kind;
    public final Object target;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final String apiName;
    public final Serializable payload;


    /**
     * Sync batch constructor: kind is 2, and the site id travels in apiName for the delete and
     * category queries.
     */
    public BridgeCallTask(List products, List deletedIds, List categories, FsDb db, String siteId, ArrayList kvRows) {
        this.kind = 2;
        this.target = products;
        this.arg1 = deletedIds;
        this.arg2 = categories;
        this.arg3 = db;
        this.apiName = siteId;
        this.payload = kvRows;
    }

    /**
     * The fields take the arguments in order: name goes to apiName, path, body and query go to
     * arg1 through arg3, and callbackId goes to payload.
     */
    public BridgeCallTask(Downloader printBridge, String name, String path, String body, String query, String callbackId, byte kind) {
        this.kind = kind;
        this.target = printBridge;
        this.apiName = name;
        this.arg1 = path;
        this.arg2 = body;
        this.arg3 = query;
        this.payload = callbackId;
    }

    @Override
    public final void run() {
        try {
            String name = this.apiName;
            switch (kind) {
                case 0: {
                    // Kind 0 carries the callback id first; it is moved last for the worker task
                    Downloader printBridge = (Downloader) target;
                    String api = (String) arg1;
                    String path = (String) arg2;
                    String body = (String) arg3;
                    String query = (String) payload;

                    MainActivity activity = printBridge.activity;
                    boolean trusted = activity.isOnObrarioPage();
                    String callbackId = this.apiName;

                    if (!trusted) {
                        activity.mainHandler.post(new ApiDoneTask(activity, callbackId, 403, "{\"success\":false}"));
                    } else {
                        // Example: a kind 0 task built with name "cb7", path "products", body
                        // "/list", query "{}" and callbackId "q" is forwarded as kind 1 with
                        // apiName "products", arg1 "/list", arg2 "{}", arg3 "q" and payload "cb7".
                        // Case 1 then reads these as the api name, path, body, query and callback
                        // id.
                        printBridge.fixedPool.execute(new BridgeCallTask(printBridge, api, path, body, query, callbackId, (byte) 1));
                    }
                    return;
                }
                case 1: {
                    MainActivity activity = ((Downloader) target).activity;
                    String path = (String) arg1;
                    String body = (String) arg2;
                    String query = (String) arg3;
                    String callbackId = (String) payload;

                    HttpResponse response;
                    try {
                        // A null body or query is sent as an empty string; the query is the page's
                        // language, which handleRequest takes for its messages.
                        response = activity.getOfflineApi().handleRequest(name, path, body == null ? "" : body, query == null ? "" : query);
                    } catch (Throwable ex) {
                        Log.e("FsBridge", "api " + name + " " + path, ex);
                        String message;
                        response = new HttpResponse(500,
                                Objects.requireNonNull(new JSONObject().put("success", false)
                                .put("message", (message = ex.getMessage()) == null ? "error" : message).toString()));
                    }
                    activity.mainHandler.post(new ApiDoneTask(activity, callbackId, response.code, response.body));
                    return;
                }
                default: {
                    List products = (List) target;
                    List deletedIds = (List) arg1;
                    List categories = (List) arg2;
                    FsDb db = (FsDb) arg3;
                    ArrayList kvRows = (ArrayList) payload;

                    // Products are written chunk by chunk, each chunk in its own transaction.
                    for (Object list : CollectionUtilsKt.chunked(products)) {

                        List rows = (List) list;
                        ProductDao productDao = db.productDao();
                        // These getClass calls only force a NullPointerException on a null dao,
                        // list or site id.
                        productDao.getClass();
                        rows.getClass();
                        DbUtils.performTransaction(productDao.database, false, true, new DaoListOperation(productDao, rows, (byte) 5));
                    }

                    for (Object chunk : CollectionUtilsKt.chunked(deletedIds)) {

                        List ids = (List) chunk;
                        ProductDao productDao = db.productDao();

                        productDao.getClass();

                        name.getClass();
                        ids.getClass();

                        StringBuilder sb = new StringBuilder("DELETE FROM products WHERE siteId = ? AND id IN (");

                        int size = ids.size();

                        // One placeholder per id, comma separated: three ids give "DELETE FROM
                        // products WHERE siteId = ? AND id IN (?,?,?)", and the site id and ids
                        // are passed alongside to DeleteProductsQuery.
                        for (int i = 0; i < size; i++) {
                            sb.append("?");

                            if (i < size - 1) {
                                sb.append(",");
                            }
                        }

                        String sql = sb.append(")").toString();

                        DbUtils.performTransaction(productDao.database, false, true, new DeleteProductsQuery(sql, name, ids));
                    }

                    // A null category list skips both steps. Otherwise the site-keyed
                    // DatabaseQuery runs in its own transaction before the new list is written in
                    // another.
                    if (categories != null) {
                        ListLoader listLoader = db.categoryDao();
                        listLoader.getClass();
                        name.getClass();
                        DbUtils.performTransaction(listLoader.database, false, true, new DatabaseQuery(name, (byte) 1));
                        ListLoader saveLoader = db.categoryDao();
                        saveLoader.getClass();
                        DbUtils.performTransaction(saveLoader.database, false, true, new DaoListOperation(saveLoader, categories, (byte) 1));
                    }

                    // Key-value rows go through kvDao().runTransaction one at a time, after all product and
                    // category work is done.
                    for (Object row : kvRows) {
                        db.kvDao().runTransaction((KvRow) row);
                    }
                    return;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows the throwable as it is; the generic T lets callers write throw without declaring
     * checked exception types.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
