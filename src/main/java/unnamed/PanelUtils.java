package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.util.Log;

import com.common.apiutil.printer.UsbThermalPrinter;

import ir.obrario.panel.MainActivity;
import ir.obrario.panel.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PanelUtils {
    /**
     * Declared volatile so a value written by one thread is seen by reads on other threads without
     * extra locking.
     */
    public static volatile Boolean cachedFlag;
    /**
     * Monitor held for the whole of printWithBuiltinPrinter, so only one print job can open, use
     * and stop the built-in printer at a time.
     */
    public static final Object printerLock = new Object();
    public static final Decision UNDEFINED = new Decision("UNDEFINED", (byte) 6);
    public static final Decision REUSABLE_CLAIMED = new Decision("REUSABLE_CLAIMED", (byte) 6);
    public static final Decision NO_OWNER = new Decision("NO_OWNER", (byte) 6);

    /**
     * Creates or truncates the file and writes the whole string as UTF-8 through writeText. On
     * success the stream is closed normally; on any failure DbUtils.closeQuietly receives the
     * original throwable so it is rethrown with the stream closed.
     */
    public static void writeTextFile(File file, String string) throws IOException {
        Charset charset = Charsets.UTF_8;
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        try {
            writeText(fileOutputStream, string, charset);
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                DbUtils.closeQuietly(fileOutputStream, th);
            }
        }
        fileOutputStream.close();
    }

    /**
     * Strings under 16384 chars are encoded in one getBytes call. Longer strings go through a
     * reusable encoder that replaces malformed or unmappable input instead of failing.
     */
    public static final void writeText(FileOutputStream fileOutputStream, String string, Charset charset) throws IOException {
        if (string.length() < 16384) {
            byte[] bytes = string.getBytes(charset);
            fileOutputStream.write(bytes);
            return;
        }
        // Long text is encoded in chunks so that no full byte copy is held in memory
        CharsetEncoder charsetEncoderNewEncoder = charset.newEncoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
        CharBuffer charBufferAllocate = CharBuffer.allocate(8192);
        // Byte buffer is sized for the worst case of a full char buffer, 8192 times the encoder's
        // rounded-up max bytes per char, so one encode call never runs out of output room.
        ByteBuffer byteBufferAllocate = ByteBuffer.allocate(8192 * ((int) ((float) Math.ceil(charsetEncoderNewEncoder.maxBytesPerChar()))));
        int i = 0;
        int i2;
        for (int start = 0; start < string.length(); start = i2) {
            // Room left in the char buffer is 8192 minus the carried-over chars in i. With a
            // 20000-char string and nothing carried, the first chunk covers chars 0 to 8191.
            int iMin = Math.min(8192 - i, string.length() - start);
            i2 = start + iMin;
            char[] cArrArray = charBufferAllocate.array();
            string.getChars(start, i2, cArrArray, i);
            ((Buffer) charBufferAllocate).limit(iMin + i);
            int length = string.length();
            // From here i counts one carried char. It is reset to 0 below when the encoder
            // consumed the whole chunk.
            i = 1;
            // The end-of-input flag is true only on the last chunk, so the encoder can hold back a
            // trailing high surrogate until its partner arrives.
            if (!charsetEncoderNewEncoder.encode(charBufferAllocate, byteBufferAllocate, i2 == length).isUnderflow()) {
                Preconditions.throwIllegalState("Check failed.");
                break;
            }
            fileOutputStream.write(byteBufferAllocate.array(), 0, byteBufferAllocate.position());
            if (charBufferAllocate.position() != charBufferAllocate.limit()) {
                // Keep a leftover char (e.g. half of a surrogate pair) for the next chunk
                charBufferAllocate.put(0, charBufferAllocate.get());
            } else {
                i = 0;
            }
            ((Buffer) charBufferAllocate).clear();
            ((Buffer) byteBufferAllocate).clear();
        }
    }

    /**
     * Values equal to plus or minus 4611686018427387903 are treated as special end values and are
     * kept rather than added to. Example: addSaturated(4611686018427387903, -5) returns
     * 4611686018427387903, because the second value lies strictly between the bounds.
     */
    public static final long addSaturated(long j, long j2) {
        if (j != 4611686018427387903L && j != -4611686018427387903L) {
            if (j2 != 4611686018427387903L && j2 != -4611686018427387903L) {
                // Neither value is an end value, so the plain sum is handed to
                // DbUtils.coerceInRange with the two bounds.
                return DbUtils.coerceInRange(j + j2, -4611686018427387903L, 4611686018427387903L);
            }
            return j2;
        }
        if (-4611686018427387903L < j2 && j2 < 4611686018427387903L) {
            return j;
        }
        // Both are end values; the XOR of two longs is non-negative only when their signs match,
        // and then the first is returned.
        if ((j2 ^ j) >= 0L) {
            return j;
        }
        // Both values are infinite with opposite signs
        return 9223372036854759646L;
    }

    /**
     * With a pending throwable, closing goes through ExceptionMessageMatcher.closeStatement, and
     * any error from it is attached to the original as suppressed instead of replacing it. Without
     * one, the object is closed by its runtime type. Errors from that close are rethrown
     * unchecked.
     */
    public static final void closeSafely(SqlStatement sqlStatement, Throwable th) {
        try {
            if (sqlStatement == null)
                return;
            if (th != null) {
                try {
                    ExceptionMessageMatcher.closeStatement(sqlStatement);
                    return;
                } catch (Throwable th2) {
                    ReportHelpers.addSuppressedSafely(th, th2);
                    return;
                }
            }
            if (sqlStatement instanceof AutoCloseable) {
                sqlStatement.close();
                return;
            }
            // Executors are shut down and waited for, except the common ForkJoinPool, which must
            // never be shut down, and executors already terminated.
            if (sqlStatement instanceof ExecutorService) {
                ExecutorService executorService = (ExecutorService) sqlStatement;
                if (executorService == ForkJoinPool.commonPool() || executorService.isTerminated())
                    return;
                executorService.shutdown();
                boolean terminated = false;
                boolean interrupted = false;
                while (!terminated) {
                    try {
                        // Waits in one-day steps until termination. The first interrupt triggers
                        // shutdownNow; later interrupts just keep the loop waiting.
                        terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                    } catch (InterruptedException e) {
                        if (!interrupted) {
                            executorService.shutdownNow();
                            interrupted = true;
                        }
                    }
                }
                // The interrupt status was cleared by the caught InterruptedException, so it is
                // restored for the caller.
                if (interrupted) {
                    Thread.currentThread().interrupt();
                    return;
                }
                return;
            }
            if (sqlStatement instanceof TypedArray) {
                ((TypedArray) sqlStatement).recycle();
            } else if (sqlStatement instanceof MediaMetadataRetriever) {
                ((MediaMetadataRetriever) sqlStatement).release();
            } else {
                // Any type not handled above is rejected with IllegalArgumentException, which the
                // outer catch rethrows.
                if (!((Object) sqlStatement instanceof MediaDrm))
                    throw new IllegalArgumentException();
                ((MediaDrm) (Object) sqlStatement).release();
            }
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Orders null before any non-null value, and two nulls or the same reference compare equal
     * without calling compareTo.
     */
    public static int compareNullable(Comparable comparable, Comparable comparable2) {
        if (comparable == comparable2)
            return 0;
        if (comparable == null)
            return -1;
        if (comparable2 == null)
            return 1;
        return comparable.compareTo(comparable2);
    }

    /**
     * Uses the connection guard's lockPath as the SQL text and lockChannel as the argument array,
     * then binds each argument by runtime type. The statement comes from the shared pool when one
     * fits, else a new one is made.
     */
    public static SqliteStatement prepareStatement(ConnectionGuard connectionGuard) {
        String sql = (String) connectionGuard.lockPath;
        Object[] args = (Object[]) connectionGuard.lockChannel;
        int length = args != null ? args.length : 0;
        TreeMap pool = SqliteStatement.POOL;
        SqliteStatement statement;
        acquire: {
            synchronized (pool) {
                // Reuse the smallest pooled statement that has room for all arguments
                Map.Entry entry = pool.ceilingEntry(length);
                if (entry != null) {
                    pool.remove(entry.getKey());
                    statement = (SqliteStatement) entry.getValue();
                    statement.query = sql;
                    statement.argCount = length;
                    break acquire;
                }
            }
            // Built outside the synchronized block once the pool had no large enough entry.
            statement = new SqliteStatement(length);
            statement.query = sql;
            statement.argCount = length;
        }
        ArgumentBinder statementBinder = new StatementBinder(statement, (byte) 1);
        Object[] boundArgs = (Object[]) connectionGuard.lockChannel;
        if (boundArgs != null) {
            int i = 0;
            for (Object obj : boundArgs) {
                // Bind positions are 1-based. Arguments {null, 5, "x"} become bindNull(1),
                // bindLong(2, 5) and bindString(3, "x").
                i++;
                if (obj == null) {
                    statementBinder.bindNull(i);
                } else if (obj instanceof byte[]) {
                    statementBinder.bindBlob(i, (byte[]) obj);
                } else if (obj instanceof Float) {
                    // Floats are widened and stored as doubles; all integral types and Boolean are
                    // stored as longs.
                    statementBinder.bindDouble(i, ((Number) obj).floatValue());
                } else if (obj instanceof Double) {
                    statementBinder.bindDouble(i, ((Number) obj).doubleValue());
                } else if (obj instanceof Long) {
                    statementBinder.bindLong(i, ((Number) obj).longValue());
                } else if (obj instanceof Integer) {
                    statementBinder.bindLong(i, ((Number) obj).intValue());
                } else if (obj instanceof Short) {
                    statementBinder.bindLong(i, ((Number) obj).shortValue());
                } else if (obj instanceof Byte) {
                    statementBinder.bindLong(i, ((Number) obj).byteValue());
                } else if (obj instanceof String) {
                    statementBinder.bindString(i, (String) obj);
                } else if (obj instanceof Boolean) {
                    // Boolean is stored as 1 or 0.
                    statementBinder.bindLong(i, ((Boolean) obj).booleanValue() ? 1L : 0L);
                } else {
                    throw new IllegalArgumentException("Cannot bind " + obj + " at index " + i + " Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String");
                }
            }
        }
        return statement;
    }

    /**
     * Example: 5 becomes 11. The shifted value doubles the input, so inputs must stay within the
     * plus or minus 4611686018427387903 range that convertDuration clamps to.
     */
    public static final long boxLong(long j) {
        // Millisecond values are stored shifted with the low bit set
        return (j << 1) + 1L;
    }

    /**
     * Each chain is first reduced with ReduceOp.BOOLEAN, starting from false. When both results
     * are false the chains are linked directly. Otherwise the first chain is reduced again with a
     * new ReduceOp, and the second goes through ReduceOp.CALL only if its own flag was true.
     */
    public static final Chain combineAnd(Chain chain, Chain chain2, boolean z) {
        ReduceOp reduceOp = ReduceOp.BOOLEAN;
        Boolean boolValueOf = Boolean.FALSE;
        boolean zBooleanValue = ((Boolean) chain.await(boolValueOf, reduceOp)).booleanValue();
        boolean zBooleanValue2 = ((Boolean) chain2.await(boolValueOf, reduceOp)).booleanValue();
        if (!zBooleanValue && !zBooleanValue2) {
            return chain.withParent(chain2);
        }
        ReduceOp reduceOp2 = new ReduceOp((byte) 5, 2);
        EmptyEntry emptyEntry = EmptyEntry.INSTANCE;
        Chain chain3 = (Chain) chain.await(emptyEntry, reduceOp2);
        return chain3.withParent((Chain) (zBooleanValue2 ? chain2.await(emptyEntry, ReduceOp.CALL) : chain2));
    }

    /**
     * Uses the identity hash, so the result does not depend on, or call, any overridden hashCode.
     */
    public static final String identityHex(Object obj) {
        return Integer.toHexString(System.identityHashCode(obj));
    }

    /**
     * Reference types are returned as they are; each primitive class, void included, maps to its
     * boxed counterpart.
     */
    public static final Class wrapperClassOf(ClassBoundDescriptor key) {
        Class cls = key.type;
        if (!cls.isPrimitive())
            return cls;
        switch (cls.getName()) {
            case "boolean":
                return Boolean.class;
            case "byte":
                return Byte.class;
            case "char":
                return Character.class;
            case "short":
                return Short.class;
            case "int":
                return Integer.class;
            case "long":
                return Long.class;
            case "float":
                return Float.class;
            case "double":
                return Double.class;
            case "void":
                return Void.class;
            default:
                return cls;
        }
    }

    /**
     * Null is treated as empty, and empty never matches. Lowercasing with Locale.ROOT keeps the
     * result independent of the device locale. find() accepts a match of MainActivity.HOST_PATTERN
     * anywhere in the host, not only the whole string.
     */
    public static boolean isBlockedHost(String str) {
        if (str == null) {
            str = "";
        }
        String lowerCase = str.toLowerCase(Locale.ROOT);
        if (lowerCase.length() > 0) {
            RegexWrapper regexWrapper = MainActivity.HOST_PATTERN;
            if (regexWrapper.nativePattern.matcher(lowerCase).find())
                return true;
        }
        return false;
    }

    /**
     * Returns an unconnected socket bound to the Wi-Fi or Ethernet network from findActiveNetwork,
     * so traffic uses that network rather than the system default. Any missing step or exception
     * falls back to a plain new Socket.
     */
    public static Socket createWifiSocket(Context context) {
        try {
            Network activeNetwork = findActiveNetwork(context);
            if (activeNetwork != null) {
                SocketFactory socketFactory = activeNetwork.getSocketFactory();
                if (socketFactory != null) {
                    Socket socket = socketFactory.createSocket();
                    if (socket != null) {
                        return socket;
                    }
                }
            }
            return new Socket();
        } catch (Exception e) {
            Log.w("FsNet", "wifi socket: " + e.getMessage());
            return new Socket();
        }
    }

    /**
     * Type 2 and direction 0 are Android's bulk transfer type and OUT direction. Interface class 7
     * is the USB printer class and returns at once; the first class 255, vendor-specific, match is
     * kept as the fallback. Returns null when no bulk OUT endpoint qualifies.
     */
    public static KeyValue findPrinterEndpoint(UsbDevice usbDevice) {
        KeyValue keyValue = null;
        for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
            UsbInterface usbInterface = usbDevice.getInterface(i);
            for (int i2 = 0; i2 < usbInterface.getEndpointCount(); i2++) {
                UsbEndpoint usbEndpoint = usbInterface.getEndpoint(i2);
                // Bulk OUT endpoint; printer class interfaces win over vendor-specific ones
                if (usbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                        return new KeyValue(usbInterface, usbEndpoint);
                    }
                    if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_VENDOR_SPEC && keyValue == null) {
                        keyValue = new KeyValue(usbInterface, usbEndpoint);
                    }
                }
            }
        }
        return keyValue;
    }


    /**
     * Totals item quantities per product_id over the pending ops whose kind is "sale". Example:
     * two sales holding p1 with qty 2 and qty 3 give {p1=5}.
     */
    public static HashMap sumSoldQuantities(ArrayList list) {
        HashMap map = new HashMap();

        for(Object o : list) {
            PendingOp pendingOp = (PendingOp)o;
            if (Checks.areEqual(pendingOp.kind, "sale")) {
                JSONArray jSONArrayOptJSONArray = pendingOp.data.optJSONArray("items");
                if (jSONArrayOptJSONArray == null) {
                    continue;
                }

                for(int i = 0; i < jSONArrayOptJSONArray.length(); ++i) {
                    JSONObject jSONObjectOptJSONObject = jSONArrayOptJSONArray.optJSONObject(i);
                    if (jSONObjectOptJSONObject != null) {
                        String productId = jSONObjectOptJSONObject.optString("product_id");
                        long qty = jSONObjectOptJSONObject.optLong("qty");
                        // optString and optLong give an empty string and 0 for missing fields, so
                        // items without an id or with a non-positive qty are skipped.
                        if (productId.length() > 0 && qty > 0L) {
                            Long oldQty = (Long)map.get(productId);
                            map.put(productId, (oldQty != null ? oldQty : 0L) + qty);
                        }
                    }
                }
            }
        }

        return map;
    }


    /**
     * Scales the image to at most 384 pixels wide, keeping the aspect ratio, onto a white
     * background, then prints it through printWithBuiltinPrinter.
     */
    public static void printBitmap(Context context, Bitmap bitmap) {
        int iMin = Math.min(bitmap.getWidth(), 384);
        if (iMin < 1) {
            iMin = 1;
        }
        // The product is computed in long so large images cannot overflow int. Example: 600x900
        // gives width 384 and height 900*384/600 = 576.
        int height = (int) ((((long) bitmap.getHeight()) * ((long) iMin)) / ((long) bitmap.getWidth()));
        if (height < 1) {
            height = 1;
        }
        Bitmap bitmapCreateBitmap = Bitmap.createBitmap(iMin, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapCreateBitmap);
        // Opaque white, so transparent areas print as blank paper.
        canvas.drawColor(Color.WHITE);
        // Anti-aliasing and bitmap filtering give a smoother downscale.
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, iMin, height), new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        try {
            printWithBuiltinPrinter(context, new ActionDispatcher(bitmapCreateBitmap, (byte) 1));
        } finally {
            // The scaled copy is recycled even when printing throws, freeing its pixel memory at
            // once.
            if (bitmapCreateBitmap != bitmap) {
                bitmapCreateBitmap.recycle();
            }
        }
    }

    /**
     * Lists attached USB devices that have a printer endpoint according to findPrinterEndpoint,
     * sorted with DeviceNameComparator. Without a UsbManager, or on any exception, the shared
     * empty list is returned.
     */
    public static List listPrinterDevices(Context context) {
        EmptyLists list = EmptyLists.INSTANCE;
        try {
            Object systemService = context.getSystemService(Context.USB_SERVICE);
            UsbManager usbManager = systemService instanceof UsbManager ? (UsbManager) systemService : null;
            Iterable devices = null;
            if (usbManager != null) {
                HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
                if (deviceList != null) {
                    devices = deviceList.values();
                }
            }
            if (devices == null) {
                devices = list;
            }
            ArrayList arrayList = new ArrayList();

            for (Object device : devices) {
                UsbDevice usbDevice = (UsbDevice) device;
                if (findPrinterEndpoint(usbDevice) != null) {
                    arrayList.add(usbDevice);
                }
            }

            return CollectionUtilsKt.sortedWith(arrayList, new DeviceNameComparator((byte) 6));
        } catch (Exception e) {
            Log.w("FsUsb", "list: " + e.getMessage());
            return list;
        }
    }

    /**
     * Reads the id, seq, from and to columns of every row into ForeignKeyMapping objects and
     * returns them in natural sort order. The caller owns the statement and must close it.
     */
    public static final List readRelationRows(SqlStatement sqlStatement) {
        int idColumn = ReportHelpers.getColumnIndex(sqlStatement, "id");
        int seqColumn = ReportHelpers.getColumnIndex(sqlStatement, "seq");
        int fromColumn = ReportHelpers.getColumnIndex(sqlStatement, "from");
        int toColumn = ReportHelpers.getColumnIndex(sqlStatement, "to");
        RowBuffer rowBuffer = new RowBuffer(10);
        while (sqlStatement.step()) {
            rowBuffer.add(new ForeignKeyMapping((int) sqlStatement.getLong(idColumn), (int) sqlStatement.getLong(seqColumn), sqlStatement.getString(fromColumn), sqlStatement.getString(toColumn)));
        }
        return CollectionUtilsKt.sortedNatural(ReportHelpers.build(rowBuffer));
    }

    public static final IndexInfo readIndexInfo(DatabaseConnection database, String name, boolean unique) {
        SqlStatement statement = database.query("PRAGMA index_xinfo(`" + name + "`)");
        IndexInfo indexInfo;
        try {
            int seqnoColumn = ReportHelpers.getColumnIndex(statement, "seqno");
            int cidColumn = ReportHelpers.getColumnIndex(statement, "cid");
            int nameColumn = ReportHelpers.getColumnIndex(statement, "name");
            int descColumn = ReportHelpers.getColumnIndex(statement, "desc");
            if (seqnoColumn != -1 && cidColumn != -1 && nameColumn != -1 && descColumn != -1) {
                LinkedHashMap columnsBySeqno = new LinkedHashMap();
                LinkedHashMap ordersBySeqno = new LinkedHashMap();
                // Both maps are keyed by seqno, so after sorting, the column names and their ASC
                // or DESC orders line up position by position.
                while (statement.step()) {
                    // Negative cid marks the row id key, which is not a real column
                    if (((int) statement.getLong(cidColumn)) >= 0) {
                        int seqno = (int) statement.getLong(seqnoColumn);
                        String column = statement.getString(nameColumn);
                        // A desc value above 0 marks a descending key column.
                        String order = statement.getLong(descColumn) > 0 ? "DESC" : "ASC";
                        columnsBySeqno.put(seqno, column);
                        ordersBySeqno.put(seqno, order);
                    }
                }
                Iterable sortedColumns = CollectionUtilsKt.sortedWith(columnsBySeqno.entrySet(), new DeviceNameComparator((byte) 2));
                ArrayList columns = new ArrayList(CollectionUtilsKt.sizeOrDefault(sortedColumns, 10));
                for (Object entry : sortedColumns) {
                    columns.add((String)((Map.Entry)entry).getValue());
                }
                List columnList = CollectionUtilsKt.toList(columns);
                Iterable sortedOrders = CollectionUtilsKt.sortedWith(ordersBySeqno.entrySet(), new DeviceNameComparator((byte) 3));
                ArrayList orders = new ArrayList(CollectionUtilsKt.sizeOrDefault(sortedOrders, 10));
                for (Object entry : sortedOrders) {
                    orders.add((String)((Map.Entry)entry).getValue());
                }
                indexInfo = new IndexInfo(name, unique, columnList, CollectionUtilsKt.toList(orders));
            } else {
                indexInfo = null;
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                closeSafely(statement, th);
            }
        }
        closeSafely(statement, null);
        return indexInfo;
    }

    /**
     * Reads the whole file as UTF-8 in 8192-char blocks. The reader is closed on both paths, and
     * IO errors escape unchecked through rethrowUnchecked.
     */
    public static String readTextFile(File file) {
        try {
            Charset charset = Charsets.UTF_8;
            InputStreamReader reader = new InputStreamReader(new FileInputStream(file), charset);
            String text;
            try {
                StringWriter stringWriter = new StringWriter();
                char[] buffer = new char[8192];
                for (int read = reader.read(buffer); read >= 0; read = reader.read(buffer)) {
                    stringWriter.write(buffer, 0, read);
                }
                text = stringWriter.toString();
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    DbUtils.closeQuietly(reader, th);
                }
            }
            reader.close();
            return text;
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * For a ResumableNode the result is either dispatched through its dispatcher or run inline on
     * the current thread's task queue. Any other sink is resumed directly.
     */
    public static final void resumeWith(Sink sink, Object obj) {
        if (sink instanceof ResumableNode) {
            ResumableNode resumableNode = (ResumableNode) sink;
            BaseLibrary baseLibrary = resumableNode.dispatcher;
            ContinuationImpl continuation = resumableNode.continuation;
            Chain contextElement = continuation.context;
            Throwable failure = ThrowableUnwrapper.unwrapThrowable(obj);
            Object obj2;
            // A throwable carried in obj is wrapped in Failure, and that wrapped form is what gets
            // stored for a later dispatch.
            if (failure == null)
                obj2 = obj;
            else
                obj2 = new Failure(failure, false);
            // Releases the intercepted continuation before the node is handed on, so it is not
            // left attached once the result is delivered.
            continuation.releaseIntercepted();
            if (baseLibrary.isDispatchNeeded()) {
                // State and mode are set before dispatch, because the dispatched node reads them
                // when it runs.
                resumableNode.state = obj2;
                resumableNode.resumeMode = 1;
                baseLibrary.dispatch(contextElement, resumableNode);
                return;
            }
            TaskQueue taskQueueGetOrCreate = CurrentThreadRegistry.getOrCreate();
            // An unconfined loop is already running on this thread: queue instead of nesting
            if (taskQueueGetOrCreate.count >= 4294967296L) {
                resumableNode.state = obj2;
                resumableNode.resumeMode = 1;
                TaskDeque taskDeque = taskQueueGetOrCreate.queue;
                if (taskDeque == null) {
                    taskDeque = new TaskDeque();
                    taskQueueGetOrCreate.queue = taskDeque;
                }
                taskDeque.addLast(resumableNode);
                return;
            }
            // From here to exitUnconfined this thread counts as running the unconfined loop, so
            // nested resumes take the queueing branch above.
            taskQueueGetOrCreate.enterUnconfined(true);
            try {
                CancellableTask job = (CancellableTask) contextElement.createHandle(NetworkSupport.JOB_KEY);
                // A job in the context that is no longer active turns the resume into a
                // cancellation, so the continuation sees a CancellationException instead of the
                // value.
                if (job != null && !job.isActive()) {
                    CancellationException cancellationException = job.getCancellationException();
                    resumableNode.cancelWith(obj2, cancellationException);
                    resumableNode.resumeWith(new FailureResult(cancellationException));
                } else {
                    Object obj3 = resumableNode.countOrElement;
                    Object objUpdateThreadContext = PrintSetup.updateThreadContext(contextElement, obj3);
                    ContextSubscriber contextSubscriberFindDispatchedParent = objUpdateThreadContext != PrintSetup.UNDEFINED ? findDispatchedParent(continuation, contextElement, objUpdateThreadContext) : null;
                    try {
                        continuation.resumeWith(obj);
                    } finally {
                        // The thread context is restored only when no dispatched parent took it
                        // over, or when that parent agrees to release it.
                        if (contextSubscriberFindDispatchedParent == null || contextSubscriberFindDispatchedParent.tryRelease())
                            PrintSetup.restoreThreadContext(contextElement, objUpdateThreadContext);
                    }
                }
                // Drains work queued by nested resumes before leaving the loop.
                while (taskQueueGetOrCreate.processNextEvent()) {
                }
            } catch (Throwable th) {
                try {
                    // Errors from the continuation or the queue go to the node; the queue still
                    // leaves unconfined mode if that handler itself throws.
                    resumableNode.handleException(th, null);
                } catch (Throwable th2) {
                    taskQueueGetOrCreate.exitUnconfined(true);
                    throw th2;
                }
            }
            taskQueueGetOrCreate.exitUnconfined(true);
            return;
        }
        sink.resumeWith(obj);
    }

    /**
     * Builds the continuation from block, intercepts it and starts it with Unit. When creating
     * or starting it throws, the failure is first reported to abstractCoroutine2 and then
     * rethrown.
     */
    public static void startCoroutine(TwoArgFunction block, AbstractCoroutine abstractCoroutine, AbstractCoroutine abstractCoroutine2) {
        try {
            resumeWith(DbUtils.intercepted(((ContinuationImpl)block).create(abstractCoroutine2, abstractCoroutine)), Unit.INSTANCE);
        } catch (Throwable th) {
            abstractCoroutine2.resumeWith(new FailureResult(th));
            throw th;
        }
    }

    /**
     * Gives class@hex for ordinary sinks. When string concatenation throws, for example from an
     * overridden toString, the class name is used instead of the object's own text.
     */
    public static final String toStringSafe(Sink sink) {
        if (sink instanceof ResumableNode)
            return sink.toString();
        Object obj;
        try {
            obj = sink + "@" + identityHex(sink);
        } catch (Throwable th) {
            obj = new FailureResult(th);
        }
        // The Throwable path stores a FailureResult, which unwrapThrowable detects, switching to
        // the fallback text.
        if (ThrowableUnwrapper.unwrapThrowable(obj) != null) {
            obj = new StringBuilder(sink.getClass().getName()).append('@').append(identityHex(sink)).toString();
        }
        return (String) obj;
    }


    /**
     * Values whose nanosecond form fits within 4611686018426999999 are stored in nanoseconds;
     * larger ones fall back to milliseconds through boxLong. Example: 5 SECONDS is 5000000000 ns,
     * stored as 10000000000.
     */
    public static final long convertDuration(long value, DurationUnit sourceUnit) {
        TimeUnit sourceUnit2 = sourceUnit.timeUnit;
        TimeUnit destinationUnit = TimeUnit.NANOSECONDS;
        // Largest magnitude, in the source unit, that still converts to an in-range nanosecond
        // count.
        long maxValueInSourceUnit = sourceUnit2.convert(4611686018426999999L, destinationUnit);
        if (-maxValueInSourceUnit <= value && value <= maxValueInSourceUnit) {
            long l2 = destinationUnit.convert(value, sourceUnit2);
            // Nanosecond values are stored shifted with the low bit clear
            return l2 << 1;
        }
        // Units from MILLISECONDS upward are multiplied into milliseconds by hand so that overflow
        // saturates at 4611686018427387903 and never wraps.
        if (sourceUnit.compareTo(DurationUnit.MILLISECONDS) >= 0) {
            long signum = Long.signum(value);
            // Long.MIN_VALUE is raised to -Long.MAX_VALUE before abs, since its absolute value
            // does not fit in a long. The sign is reapplied after scaling.
            long clampedValue = Math.abs(value < -Long.MAX_VALUE ? -Long.MAX_VALUE : value);
            long msPerUnit;
            // Ordinals 2 to 6 are taken as milliseconds, seconds, minutes, hours and days; any
            // other unit fails through Checks.
            switch (sourceUnit.ordinal()) {
                case 2:
                    msPerUnit = 1L;
                    break;
                case 3:
                    msPerUnit = 1000L;
                    break;
                case 4:
                    msPerUnit = 60000L;
                    break;
                case 5:
                    msPerUnit = 3600000L;
                    break;
                case 6:
                    msPerUnit = 86400000L;
                    break;
                default:
                    Preconditions.throwIllegalStateWithObject("Wrong unit for millisMultiplier: ", sourceUnit);
                    return 0L;
            }
            long res = 0L;
            if (clampedValue != 0L) {
                res = 4611686018427387903L;
                if (clampedValue == 1L) {
                    if (msPerUnit <= 4611686018427387903L) {
                        clampedValue = msPerUnit;
                    } else {
                        clampedValue = res;
                    }
                } else if (msPerUnit == 1L) {
                    if (clampedValue > 4611686018427387903L) {
                        clampedValue = res;
                    }
                } else {
                    // Number of significant bits the product can need
                    int bits = 128 - Long.numberOfLeadingZeros(clampedValue) - Long.numberOfLeadingZeros(msPerUnit);
                    if (bits < 63) {
                        clampedValue *= msPerUnit;
                    } else if (bits <= 63) {
                        clampedValue *= msPerUnit;
                        if (clampedValue > 4611686018427387903L) {
                            clampedValue = res;
                        }
                    } else {
                        clampedValue = res;
                    }
                }
            } else {
                clampedValue = res;
            }
            return boxLong(signum * clampedValue);
        } else {
            // Finer units are converted by TimeUnit, which saturates at the long limits, and then
            // clamped to the boxable range.
            long millis = TimeUnit.MILLISECONDS.convert(value, sourceUnit2);
            return boxLong(DbUtils.coerceInRange(millis, -4611686018427387903L, 4611686018427387903L));
        }
    }

    /**
     * Null or unparsable input gives false. True is returned only when the scheme is exactly https
     * and isBlockedHost finds a match in the host.
     */
    public static boolean isSafeHttpsUrl(String str) {
        if (str == null)
            return false;
        Uri uri;
        try {
            uri = Uri.parse(str);
        } catch (Exception e) {
            return false;
        }
        if (Checks.areEqual(uri.getScheme(), "https") && isBlockedHost(uri.getHost())) {
            return true;
        }
        return false;
    }

    /**
     * Only acts when the sink is a StackFrame and the context holds a DispatchMarker.KEY element.
     * It walks caller frames until a ScopeBoundary or the end of the chain, and the first
     * ContextSubscriber found gets the context and value so it can restore them later.
     */
    public static final ContextSubscriber findDispatchedParent(Sink sink, Chain chain, Object obj) {
        ContextSubscriber contextSubscriber = null;
        if ((sink instanceof StackFrame) && chain.createHandle(DispatchMarker.KEY) != null) {
            StackFrame stackFrame = (StackFrame) sink;
            while (true) {
                if (stackFrame instanceof ScopeBoundary) {
                    break;
                }
                stackFrame = stackFrame.getCallerFrame();
                if (stackFrame == null) {
                    break;
                }
                if (stackFrame instanceof ContextSubscriber) {
                    contextSubscriber = (ContextSubscriber) stackFrame;
                    break;
                }
            }
            if (contextSubscriber != null) {
                contextSubscriber.setContext(chain, obj);
            }
            return contextSubscriber;
        }
        return null;
    }

    /**
     * Generic erasure lets a checked throwable leave without a throws clause. Callers write throw
     * rethrowUnchecked(...) so the compiler sees the path end, though the method always throws and
     * never returns.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T)throwable;
    }


    /**
     * Returns the first network in getAllNetworks order with a Wi-Fi or Ethernet transport, not
     * necessarily the system default. It gives null when none is found or on any error.
     */
    public static Network findActiveNetwork(Context context) {
        try {
            Object systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
            ConnectivityManager connectivityManager = (ConnectivityManager) systemService;
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkCapabilities networkCapabilities = connectivityManager
                        .getNetworkCapabilities(network);
                if (networkCapabilities != null
                        && (networkCapabilities
                        .hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || networkCapabilities
                        .hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)))
                    return network;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Takes the first IPv4 address of the network from findActiveNetwork and drops its last dotted
     * part, so a.b.c.d becomes a.b.c. An address without a dot is returned whole, and any miss or
     * exception gives an empty string.
     */
    public static String getLocalIpPrefix(Context context) {
        try {
            Object systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
            ConnectivityManager connectivityManager = (ConnectivityManager) systemService;
            Network activeNetwork = findActiveNetwork(context);
            LinkProperties linkProperties =
                    activeNetwork != null
                            ? connectivityManager.getLinkProperties(activeNetwork)
                            : null;
            LinkAddress linkAddress = null;
            if (linkProperties != null) {
                List<LinkAddress> linkAddresses = linkProperties.getLinkAddresses();
                if (linkAddresses != null) {
                    for (LinkAddress candidate : linkAddresses) {
                        if (candidate.getAddress() instanceof Inet4Address) {
                            linkAddress = candidate;
                            break;
                        }
                    }
                }
            }
            if (linkAddress != null) {
                InetAddress address = linkAddress.getAddress();
                if (address != null) {
                    String string = address.getHostAddress();
                    if (string != null) {
                        int last = StringUtils.lastIndexOf(string, '.');
                        return last == -1 ? string : string.substring(0, last);
                    }
                }
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Holding printerLock for the whole job keeps one opened printer in use at a time. The printer
     * is started, reset, set to gray level 3 and checked before transform.apply writes to it, and
     * stop is always attempted afterwards. Every failure reaches the caller as a BridgeException
     * built from the err_builtin string.
     */
    public static void printWithBuiltinPrinter(Context context, Transform transform) {
        try {
            synchronized (printerLock) {
                UsbThermalPrinter printer;
                try {
                    printer = new UsbThermalPrinter(context.getApplicationContext());
                } catch (Throwable sdkError) {
                    // A printer that cannot even be constructed is reported with the tag SDK.
                    throw new BridgeException(Objects.requireNonNull(context.getString(R.string.err_builtin, "SDK")));
                }

                try {
                    try {
                        printer.start(0);
                        printer.reset();
                        printer.setGray(3);

                        String tag;
                        // Status codes 241, 242 and 243 are mapped to paper, cover and heat
                        // messages; any other code lets printing go ahead.
                        switch (printer.checkStatus()) {
                            case 241:
                                tag = "no paper";
                                break;

                            case 242:
                                tag = "cover open";
                                break;

                            case 243:
                                tag = "overheat";
                                break;

                            default:
                                tag = null;
                        }

                        if (tag != null) {
                            throw new BridgeException(Objects.requireNonNull(context.getString(R.string.err_builtin, tag)));
                        }

                        transform.apply(printer);
                    } catch (BridgeException bridgeException2) {
                        // BridgeExceptions thrown above are passed on as they are, so their status
                        // text is not replaced by the generic mapping below.
                        throw bridgeException2;
                    } catch (Throwable throwable) {
                        Log.e("FsBuiltin", "print: " + throwable
                                .getClass().getSimpleName() + " " + throwable
                                .getMessage());

                        String  tag2;
                        // Printer exceptions are recognised by simple class name; unknown ones use
                        // their simple class name as the tag.
                        switch (throwable.getClass().getSimpleName()) {
                            case "NoPaperException":
                                tag2 = "no paper";
                                break;

                            case "GateOpenException":
                                tag2 = "cover open";
                                break;

                            case "OverHeatException":
                                tag2 = "overheat";
                                break;

                            default:
                                tag2 = throwable.getClass().getSimpleName();
                        }

                        throw new BridgeException(Objects.requireNonNull(context.getString(R.string.err_builtin, tag2)));
                    }
                } finally {
                    try {
                        // Errors from stop are ignored so they cannot hide the print result or the
                        // exception already in flight.
                        printer.stop();
                    } catch (Throwable stopError) {
                    }

                }
            }
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }
}
