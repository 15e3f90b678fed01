package unnamed;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import sun.misc.Unsafe;

public abstract class DbUtils {

    /**
     * Sentinel compared by reference only: findOrCreateSegment returns this exact object when a
     * next link holds it instead of a Segment, so callers must test with ==.
     */
    public static final Decision closedToken = new Decision("CLOSED", (byte) 6);
    public static final Decision conditionFalseToken = new Decision("CONDITION_FALSE", (byte) 6);

    /**
     * Null always passes. Any other object must be classed by isOfKind as arity 2, or a
     * ClassCastException is built, handed to KotlinIntrinsics.sanitizeStackTrace with this class's
     * name, and thrown.
     */
    public static void checkFunction2Cast(Object obj) {
        if (obj != null && !isOfKind(2, obj)) {
            ClassCastException e = new ClassCastException(obj.getClass().getName().concat(" cannot be cast to kotlin.jvm.functions.Function2"));
            KotlinIntrinsics.sanitizeStackTrace(e, DbUtils.class.getName());
            throw e;
        }
    }

    /**
     * Freezes the BuilderMap behind s by calling checkIsMutable and then setting isReadOnly. A
     * non-empty set is returned as itself; an empty one is swapped for the shared
     * MapKeySet.EMPTY.
     */
    public static MapKeySet markComplete(MapKeySet s) {
        BuilderMap m = s.map;
        m.checkIsMutable();
        m.isReadOnly = true;

        if (m.size <= 0)
            BuilderMap.EMPTY.getClass();

        return m.size > 0 ? s : MapKeySet.EMPTY;
    }

    /**
     * The bounds test runs first, so to may equal size but not exceed it. An inverted pair passes
     * that test and then reaches throwIllegalArgument. Example: from 3, to 2, size 5 passes the
     * bounds test and fails the order test; from 0, to 5, size 5 and from 2, to 2 are both
     * accepted.
     */
    public static void checkRange(int from, int to, int size) {
        if (from < 0 || to > size)
            throw new IndexOutOfBoundsException("fromIndex: " + from + ", toIndex: " + to + ", size: " + size);

        if (from <= to)
            return;

        Preconditions.throwIllegalArgument(ExceptionMessageMatcher.buildMessage(from, to, "fromIndex: ", " > toIndex: "));
    }

    /**
     * Mirrors try-with-resources. With no pending throwable, a failure in close propagates. With a
     * pending th, the close failure is attached to th through addSuppressedSafely, so th stays the
     * primary error. A null closeable is ignored.
     */
    public static final void closeQuietly(Closeable closeable, Throwable th) {
        try {
            if (closeable != null) {
                if (th == null) {
                    closeable.close();
                    return;
                }

                try {
                    closeable.close();
                } catch (Throwable suppressed) {
                    ReportHelpers.addSuppressedSafely(th, suppressed);
                }

            }
        } catch (Throwable undeclared) {
            // Rethrows anything unchanged, checked IOException included, so callers need no throws
            // clause.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Clamps j into the closed range [j2, j3]. Example: with j2=0 and j3=10, j=15 gives 10, j=-3
     * gives 0 and j=7 gives 7. When the minimum is above the maximum it throws instead of picking
     * a side.
     */
    public static long coerceInRange(long j, long j2, long j3) {
        if (j2 > j3) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + j3 + " is less than minimum " + j2 + ".");
        }

        return j < j2 ? j2 : j > j3 ? j3 : j;
    }

    /**
     * Passes str, an OutboxFunction built with tag 13, and continuation q to fetch. If that
     * call suspends, COROUTINE_SUSPENDED is handed back so the caller suspends too; otherwise the
     * result is dropped and Unit returned.
     */
    public static Object runWithDefault(Sourced connection, String str, ContinuationImpl q) {
        Object d = connection.fetch(str, new OutboxFunction((byte) 13), q);

        return d == CoroutineSingletons.COROUTINE_SUSPENDED ? d : Unit.INSTANCE;
    }

    // Collects 8-byte-header raster blocks (GS v 0) and draws them one under another
    public static Bitmap decodeIndexedBitmap(byte[] bArr) {
        // Fails fast on a null array.
        bArr.getClass();
        List<Object> bs = new ArrayList<>();
        int i = 0;

        // The header needs 8 bytes from i. Bytes i+4..i+5 hold the width in bytes and i+6..i+7 the
        // height in rows, both little-endian; byte i+3 is not read. Example: width bytes 0x30 0x00
        // give x=48, which is 384 pixels.
        while (i + 8 <= bArr.length) {
            if (bArr[i] == 29 && bArr[i + 1] == 118 && bArr[i + 2] == 48) {
                int x = (bArr[i + 4] & 0xFF) | ((bArr[i + 5] & 0xFF) << 8);
                int y = (bArr[i + 6] & 0xFF) | ((bArr[i + 7] & 0xFF) << 8);

                // A block counts only when both sizes are positive and its x*y data bytes lie
                // inside the array. The scan then jumps past the data, so data bytes that look
                // like a header are not parsed. Otherwise it moves on by one byte, so a truncated
                // block is skipped rather than failing.
                if (x > 0 && y > 0 && 8 + i + (x * y) <= bArr.length) {
                    // Stores the data offset, the width in bytes and the height.
                    bs.add(new ValueTriple(i + 8, x, y));
                    i += 8 + (x * y);
                    continue;
                }
            }

            i++;
        }

        // Null means no usable block was found, and callers must handle it.
        if (bs.isEmpty())
            return null;

        int sum = 0;
        Iterator it = bs.iterator();
        if (!it.hasNext()) {
            throw new NoSuchElementException();
        }

        // The widest block sets the bitmap width (byte width times 8), and the heights are summed
        // so blocks stack top to bottom. Example: blocks of 48x100 and 32x50 give a 384x150
        // bitmap.
        int c = (int) ((ValueTriple) it.next()).second;
        while (it.hasNext()) {
            int e = (int) ((ValueTriple) it.next()).second;
            if (c < e) {
                c = e;
            }
        }

        int w = c * 8;

        for (Object o1 : bs) {
            sum += (int) ((ValueTriple) o1).third;
        }

        Bitmap bitmap = Bitmap.createBitmap(w, sum, Bitmap.Config.ARGB_8888);
        bitmap.getClass();
        int[] pix = new int[w];
        int row = 0;

        Iterator it2 = bs.iterator();
        it2.getClass();
        while (it2.hasNext()) {
            Object o2 = it2.next();
            o2.getClass();
            ValueTriple block = (ValueTriple) o2;
            int dataOffset = (int) block.first;
            int byteWidth = (int) block.second;
            int height = (int) block.third;

            for (int y = 0; y < height; y++) {
                // Each row starts opaque white (-1 in ARGB), so a block narrower than w leaves
                // white on its right.
                Arrays.fill(pix, -1);
                int pixelWidth = byteWidth * 8;

                for (int x = 0; x < pixelWidth; x++) {
                    // Bit 7 of each byte is the leftmost pixel. Pixel x reads byte x>>3 of the row
                    // with mask 0x80>>>(x&7); x=10 reads byte 1 with mask 0x20. A set bit paints
                    // opaque black.
                    boolean isBlack = (bArr[(dataOffset + (y * byteWidth)) + (x >> 3)] & (0x80 >>> (x & 7))) != 0;
                    if (isBlack) {
                        pix[x] = -16777216;
                    }
                }

                // Writes one full-width row. row keeps counting across blocks, so each block
                // starts where the last ended.
                bitmap.setPixels(pix, 0, w, 0, row, w, 1);
                row += 1;
            }
        }

        return bitmap;
    }


    /**
     * Moves forward from start to the first segment whose id is at least l and that is not
     * removed. A missing successor is built with createSegment(id+1, current) and linked by
     * compare-and-swap on the next field, so concurrent walkers all follow one successor.
     */
    public static final Object findOrCreateSegment(StartSegment start, long l, TwoArgFunction createSegment) {
        Segment current = start;

        l1:
        while (true) {
            while (current.id < l || current.isRemoved()) {
                Object next = UnsafeAccess.unsafe.getObjectVolatile(current, NextField.nextOffset);
                Decision closed = closedToken;
                if (next == closed) {
                    return closed;
                }

                // A non-null successor is taken by restarting the outer label, which tests the
                // loop condition again on it.
                Segment nextSegment = (Segment) (NextField) next;
                if (nextSegment != null) {
                    current = nextSegment;
                    continue l1;
                }

                // The new segment is built before it is known to win. If the CAS fails because
                // another thread linked a segment first, the next field reads non-null, the
                // do-loop ends, and the walk follows the winner while created is dropped.
                Segment created = (Segment) createSegment.invoke(current.id + 1, current);
                Unsafe unsafe;
                long offset;
                do {
                    unsafe = UnsafeAccess.unsafe;
                    offset = NextField.nextOffset;
                    if (unsafe.compareAndSwapObject(current, offset, null, created)) {
                        // A current already marked removed gets remove() only after its successor
                        // is linked.
                        if (current.isRemoved()) {
                            current.remove();
                        }

                        current = created;
                        break;
                    }
                } while (unsafe.getObjectVolatile(current, offset) == null);
            }

            return current;
        }
    }

    /**
     * getColumnIndex returns a negative index for a missing name. The thrown message then lists
     * every column name in order, to show the mismatch.
     */
    public static final int getColumnIndexOrThrow(SqlStatement statement, String str) {
        statement.getClass();
        int index = ReportHelpers.getColumnIndex(statement, str);

        if (index >= 0)
            return index;

        int columnCount = statement.getColumnCount();

        List names = new ArrayList(columnCount);
        for (int i = 0; i < columnCount; i++) {
            names.add(statement.getColumnName(i));
        }

        String joined = CollectionUtilsKt.joinToString(names, null, null, null, null, 63);
        throw new IllegalArgumentException("Column '" + str + "' does not exist. Available columns: [" + joined + "]");
    }


    /**
     * Only a ContinuationImpl is wrapped; any other sink is returned as is. The result is cached
     * in impl.intercepted, so the interceptor lookup runs once. With no interceptor under
     * InterceptorKey.primary, impl itself is cached.
     */
    public static Sink intercepted(Sink p) {
        p.getClass();
        ContinuationImpl impl = p instanceof ContinuationImpl ? (ContinuationImpl) p : null;

        if (impl != null) {
            p = impl.intercepted;
            if (p == null) {
                Chain context = impl.context;
                context.getClass();
                ContextInterceptor x = (ContextInterceptor) context.createHandle(InterceptorKey.primary);

                p = x != null ? new ResumableNode(x, impl) : impl;
                impl.intercepted = p;
            }
        }

        return p;
    }

    /**
     * Non-ContentSource objects are never of any kind. CountedItem reports its own count, the
     * fixed interfaces map to 0 through 4, and anything else gets -1, which matches no arity of 0
     * or more. The checks run in order, so an object that is also a CountedItem is judged by
     * count(). Example: a plain TwoArgFunction matches only i == 2.
     */
    public static boolean isOfKind(int i, Object obj) {
        if (!(obj instanceof ContentSource)) {
            return false;
        }

        int i2 = -1;
        if (obj instanceof CountedItem) {
            i2 = ((CountedItem) obj).count();
        } else if (obj instanceof ClickAction) {
            i2 = 0;
        } else if (obj instanceof Transform) {
            i2 = 1;
        } else if (obj instanceof TwoArgFunction) {
            i2 = 2;
        } else if (obj instanceof ThreeArgFunction) {
            i2 = 3;
        } else if (obj instanceof FourArgFunction) {
            i2 = 4;
        }

        return i2 == i;
    }

    /**
     * Blocks the calling thread on a TransactionRunner that runs n, after assertNotMainThread. In
     * compatibility mode with no open transaction, a TransactionElement left in this thread's
     * stored context means a suspending transaction's context was inherited, and the call fails.
     * The stored context, or EmptyEntry when none is set, becomes the runner's context.
     */
    public static final Object performTransaction(Database database, boolean z, boolean z2, Transform n) {
        database.getClass();
        ThreadLocal<Chain> threadLocal = database.suspendingTransactionContext;
        database.assertNotMainThread();
        if (database.inCompatibilityMode() && !database.inTransaction()) {
            Chain v = (Chain) threadLocal.get();

            if ((v != null ? (TransactionElement) v.createHandle(TransactionElement.KEY) : null) != null) {
                Preconditions.throwIllegalState("Cannot access database on a different coroutine context inherited from a suspending transaction.");
                return null;
            }
        }
        Chain v2 = (Chain) threadLocal.get();
        if (v2 == null) {
            v2 = EmptyEntry.INSTANCE;
        }

        return KotlinIntrinsics.runBlocking(new TransactionRunner(v2, database, z2, z, n, null));
    }

    /**
     * Folds t2's elements onto t with a ContextLambda. An empty t2 skips the fold and returns t
     * unchanged.
     */
    public static Chain mergeContext(Chain t, Chain t2) {
        t2.getClass();
        return t2 == EmptyEntry.INSTANCE ?
                t : (Chain) t2.await(t, new ContextLambda((byte) 1));
    }


    /**
     * Builds a TableInfo for table str from table_info (columns), foreign_key_list (foreign keys)
     * and index_list (indexes), run in that order. Each statement is closed before the next is
     * prepared. On a failure the pending throwable is passed to closeSafely and then rethrown.
     */
    public static TableInfo readTableInfo(DatabaseConnection connection, String str) {
        Map columns;
        SqlStatement statement = connection.prepare("PRAGMA table_info(`" + str + "`)");

        BuilderMap indexedMap;
        try {
            // No rows, as for a missing table, gives EmptyMaps.INSTANCE instead of a frozen
            // BuilderMap.
            if (statement.step()) {
                // Column positions are looked up once and reused for every row.
                int columnIndex = ReportHelpers.getColumnIndex(statement, "name");
                int columnIndex2 = ReportHelpers.getColumnIndex(statement, "type");
                int columnIndex3 = ReportHelpers.getColumnIndex(statement, "notnull");
                int columnIndex4 = ReportHelpers.getColumnIndex(statement, "pk");
                int columnIndex5 = ReportHelpers.getColumnIndex(statement, "dflt_value");
                indexedMap = new BuilderMap();

                do {
                    String name = statement.getString(columnIndex);
                    String type = statement.getString(columnIndex2);
                    // Any nonzero notnull means true; pk is the column's position in the primary
                    // key, and 0 when it is not part of it.
                    boolean notNull = statement.getLong(columnIndex3) != 0;
                    int primaryKeyPosition = (int) statement.getLong(columnIndex4);
                    String defaultValue = statement.isNull(columnIndex5) ? null : statement.getString(columnIndex5);

                    indexedMap.put(name, new ColumnInfo(name, type, notNull, primaryKeyPosition, defaultValue, 2));
                } while (statement.step());

                indexedMap.checkIsMutable();
                indexedMap.isReadOnly = true;
                if (indexedMap.size > 0) {
                    columns = indexedMap;
                } else {
                    columns = BuilderMap.EMPTY;
                    columns.getClass();
                }

            } else {
                columns = EmptyMaps.INSTANCE;
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                PanelUtils.closeSafely(statement, th);
            }
        }
        PanelUtils.closeSafely(statement, null);
        SqlStatement statement2 = connection.prepare("PRAGMA foreign_key_list(`" + str + "`)");
        MapKeySet set2;

        try {
            int columnIndex6 = ReportHelpers.getColumnIndex(statement2, "id");
            int columnIndex7 = ReportHelpers.getColumnIndex(statement2, "seq");
            int columnIndex8 = ReportHelpers.getColumnIndex(statement2, "table");
            int columnIndex9 = ReportHelpers.getColumnIndex(statement2, "on_delete");
            int columnIndex10 = ReportHelpers.getColumnIndex(statement2, "on_update");
            // readRelationRows collects the ForeignKeyMapping rows from this statement, and reset
            // rewinds it before the loop below steps it again.
            Iterable<ForeignKeyMapping> readRelationRows = PanelUtils.readRelationRows(statement2);
            statement2.reset();
            MapKeySet set = new MapKeySet();
            while (statement2.step()) {
                // A key over several columns has one row per column. Only its seq-0 row adds a
                // ForeignKeyInfo, and the columns come from the mappings that share its id, so
                // each key is added once.
                if (statement2.getLong(columnIndex7) != 0) {
                    continue;
                } else {
                    int id = (int) statement2.getLong(columnIndex6);
                    List columnNames = new ArrayList();
                    List referenceColumnNames = new ArrayList();
                    ArrayList p = new ArrayList();
                    for (Object obj : readRelationRows) {
                        if (((ForeignKeyMapping) obj).id == id) {
                            p.add(obj);
                        }
                    }

                    // Keeps both lists parallel: entry k of each comes from the same mapping, in
                    // readRelationRows order.
                    for (Iterator it = p.iterator(); it.hasNext(); it = it) {
                        Object next = it.next();
                        ForeignKeyMapping mapping = (ForeignKeyMapping) next;

                        columnNames.add(mapping.from);
                        referenceColumnNames.add(mapping.to);
                    }
                    set.add(new ForeignKeyInfo(statement2.getString(columnIndex8), statement2.getString(columnIndex9), statement2.getString(columnIndex10), columnNames, referenceColumnNames));
                }
            }
            set2 = markComplete(set);
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                PanelUtils.closeSafely(statement2, th);
            }
        }
        PanelUtils.closeSafely(statement2, null);
        SqlStatement statement3 = connection.prepare("PRAGMA index_list(`" + str + "`)");
        // we get the index list


        MapKeySet set3;
        try {
            int columnIndex16 = ReportHelpers.getColumnIndex(statement3, "name");
            int columnIndex17 = ReportHelpers.getColumnIndex(statement3, "origin");
            int columnIndex18 = ReportHelpers.getColumnIndex(statement3, "unique");
            // If any of the three columns is missing, indexes are reported as null rather than as
            // an empty set.
            if (columnIndex16 != -1 && columnIndex17 != -1 && columnIndex18 != -1) {
                set3 = new MapKeySet();
                while (true) {
                    // we fill the index set
                    if (!statement3.step()) {
                        // its then filled
                        set3 = markComplete(set3);
                        break;
                    } else {
                        // the filling process
                        if (!"c".equals(statement3.getString(columnIndex17))) {
                            continue;
                        } else {
                            IndexInfo index = PanelUtils.readIndexInfo(connection, statement3.getString(columnIndex16), statement3.getLong(columnIndex18) == 1);
                            // If one index can't be read, the whole index set becomes null rather
                            // than partial.
                            if (index == null) {
                                set3 = null;
                                break;
                            }
                            set3.add(index);
                        }
                    }
                }

            } else {
                set3 = null;
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                PanelUtils.closeSafely(statement3, th);
            }
        }
        PanelUtils.closeSafely(statement3, null);
        // Both the foreign-key set and the index set come frozen by markComplete; the index set
        // may be null.
        return new TableInfo(str, (Map) columns, set2, set3);
    }

    /**
     * Reads to end of stream in 8192-byte chunks. available() only sizes the first buffer when it
     * is larger, and never limits how much is read. The stream is not closed here.
     */
    public static final byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream ou2 = new ByteArrayOutputStream(Math.max(8192, inputStream.available()));
        byte[] bytes = new byte[8192];
        int read = inputStream.read(bytes);
        while (read >= 0) {
            ou2.write(bytes, 0, read);
            read = inputStream.read(bytes);
        }
        byte[] byteArray = ou2.toByteArray();
        byteArray.getClass();
        return byteArray;
    }


    /**
     * Nulls positions from i inclusive up to i2 exclusive; i >= i2 changes nothing.
     */
    public static final void fillNulls(Object[] objArr, int i, int i2) {
        objArr.getClass();

        while (i < i2) {
            objArr[i] = null;
            i += 1;
        }
    }

    /**
     * Scales by 100, rounds with Math.round and scales back. Example: 3.14159 becomes 314.159,
     * then 314, then 3.14. Ties round up, so -0.5 becomes 0. NaN is rejected, and infinities come
     * back as Long's limits divided by 100.
     */
    public static double roundTo2Decimals(double value) {
        double d2 = value * 100.0;

        if (!Double.isNaN(d2)) {
            return ((double) Math.round(d2)) / 100.0;
        } else {
            Preconditions.throwIllegalArgument("Cannot round NaN value.");
            return 0.0;
        }
    }

    /**
     * No arguments give EmptyIterable.INSTANCE and one gives a singleton. More give a
     * LinkedHashSet sized by capacityFor, which keeps first-seen order and drops duplicates.
     * Example: setOf(a, b, a) is [a, b].
     */
    public static Set setOf(Object... objArr) {
        int a = objArr.length;
        int length;
        Set set;

        if (a != 0) {
            if (a == 1) {
                set = Collections.singleton(objArr[0]);
                set.getClass();
            } else {
                length = objArr.length;
                set = new LinkedHashSet(CollectionUtilsKt.mapCapacity(length));

                for (int i = 0; i < length; i += 1) {
                    Object element = objArr[i];

                    set.add(element);
                }
            }
        } else {
            set = EmptyIterable.INSTANCE;
        }

        return set;
    }

    /**
     * Formats the i4 elements that start at offset i as [a, b, c]. An element that is self prints
     * as (this Collection), so a collection holding itself does not recurse. The capacity i4*3+2
     * is only a starting size.
     */
    public static final String arrayToString(Object[] objArr, int i, int i4, BackingList self) {
        StringBuilder sb = new StringBuilder((i4 * 3) + 2);

        sb.append("[");

        for (int i5 = 0; i5 < i4; i5++) {
            if (i5 > 0)
                sb.append(", ");

            Object obj = objArr[i + i5];

            if (obj == self)
                sb.append("(this Collection)");
            else
                sb.append(obj);
        }

        sb.append("]");

        String ret = sb.toString();

        return ret;
    }

    /**
     * Step-1 range from through to-1. At Integer.MIN_VALUE, to-1 would wrap to MAX_VALUE, so EMPTY
     * is returned instead. Example: untilRange(2, 5) covers 2, 3 and 4.
     */
    public static IntProgression untilRange(int from, int to) {
        IntProgression range;

        if (to <= Integer.MIN_VALUE) {
            range = IntProgression.EMPTY;
        } else {
            range = new IntProgression(from, to - 1, 1);
        }

        return range;
    }

    /**
     * The unchecked cast lets a checked exception leave a method with no throws clause. The return
     * type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
