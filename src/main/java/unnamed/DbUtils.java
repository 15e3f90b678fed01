package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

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
     * Freezes the BuilderMap behind set by calling checkIsMutable and then setting isReadOnly. A
     * non-empty set is returned as itself; an empty one is swapped for the shared
     * MapKeySet.EMPTY.
     */
    public static MapKeySet markComplete(MapKeySet set) {
        BuilderMap map = set.map;
        map.checkIsMutable();
        map.isReadOnly = true;

        if (map.size <= 0)
            BuilderMap.EMPTY.getClass();

        return map.size > 0 ? set : MapKeySet.EMPTY;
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
     * Clamps value into the closed range [min, max]. Example: with min=0 and max=10, 15 gives 10,
     * -3 gives 0 and 7 gives 7. When the minimum is above the maximum it throws instead of picking
     * a side.
     */
    public static long coerceInRange(long value, long min, long max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        }

        return value < min ? min : value > max ? max : value;
    }

    /**
     * Passes sql, an OutboxFunction built with tag 13, and the continuation to fetch. If that
     * call suspends, COROUTINE_SUSPENDED is handed back so the caller suspends too; otherwise the
     * result is dropped and Unit returned.
     */
    public static Object runWithDefault(Sourced connection, String sql, ContinuationImpl continuation) {
        Object result = connection.fetch(sql, new OutboxFunction((byte) 13), continuation);

        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }

    // Collects 8-byte-header raster blocks (GS v 0) and draws them one under another
    public static Bitmap decodeIndexedBitmap(byte[] data) {
        // Fails fast on a null array.
        data.getClass();
        List<Object> blocks = new ArrayList<>();
        int i = 0;

        // The header needs 8 bytes from i. Bytes i+4..i+5 hold the width in bytes and i+6..i+7 the
        // height in rows, both little-endian; byte i+3 is not read. Example: width bytes 0x30 0x00
        // give x=48, which is 384 pixels.
        while (i + 8 <= data.length) {
            if (data[i] == 29 && data[i + 1] == 118 && data[i + 2] == 48) {
                int x = (data[i + 4] & 0xFF) | ((data[i + 5] & 0xFF) << 8);
                int y = (data[i + 6] & 0xFF) | ((data[i + 7] & 0xFF) << 8);

                // A block counts only when both sizes are positive and its x*y data bytes lie
                // inside the array. The scan then jumps past the data, so data bytes that look
                // like a header are not parsed. Otherwise it moves on by one byte, so a truncated
                // block is skipped rather than failing.
                if (x > 0 && y > 0 && 8 + i + (x * y) <= data.length) {
                    // Stores the data offset, the width in bytes and the height.
                    blocks.add(new ValueTriple(i + 8, x, y));
                    i += 8 + (x * y);
                    continue;
                }
            }

            i++;
        }

        // Null means no usable block was found, and callers must handle it.
        if (blocks.isEmpty())
            return null;

        int sum = 0;
        Iterator it = blocks.iterator();
        if (!it.hasNext()) {
            throw new NoSuchElementException();
        }

        // The widest block sets the bitmap width (byte width times 8), and the heights are summed
        // so blocks stack top to bottom. Example: blocks of 48x100 and 32x50 give a 384x150
        // bitmap.
        int maxByteWidth = (int) ((ValueTriple) it.next()).second;
        while (it.hasNext()) {
            int byteWidth = (int) ((ValueTriple) it.next()).second;
            if (maxByteWidth < byteWidth) {
                maxByteWidth = byteWidth;
            }
        }

        int w = maxByteWidth * 8;

        for (Object entry : blocks) {
            sum += (int) ((ValueTriple) entry).third;
        }

        Bitmap bitmap = Bitmap.createBitmap(w, sum, Bitmap.Config.ARGB_8888);
        bitmap.getClass();
        int[] pixels = new int[w];
        int row = 0;

        Iterator blockIterator = blocks.iterator();
        blockIterator.getClass();
        while (blockIterator.hasNext()) {
            Object entry = blockIterator.next();
            entry.getClass();
            ValueTriple block = (ValueTriple) entry;
            int dataOffset = (int) block.first;
            int byteWidth = (int) block.second;
            int height = (int) block.third;

            for (int y = 0; y < height; y++) {
                // Each row starts opaque white, so a block narrower than w leaves white on its
                // right.
                Arrays.fill(pixels, Color.WHITE);
                int pixelWidth = byteWidth * 8;

                for (int x = 0; x < pixelWidth; x++) {
                    // Bit 7 of each byte is the leftmost pixel. Pixel x reads byte x>>3 of the row
                    // with mask 0x80>>>(x&7); x=10 reads byte 1 with mask 0x20. A set bit paints
                    // opaque black.
                    boolean isBlack = (data[(dataOffset + (y * byteWidth)) + (x >> 3)] & (0x80 >>> (x & 7))) != 0;
                    if (isBlack) {
                        pixels[x] = Color.BLACK;
                    }
                }

                // Writes one full-width row. row keeps counting across blocks, so each block
                // starts where the last ended.
                bitmap.setPixels(pixels, 0, w, 0, row, w, 1);
                row += 1;
            }
        }

        return bitmap;
    }


    /**
     * Moves forward from start to the first segment whose id is at least id and that is not
     * removed. A missing successor is built with createSegment(id+1, current) and linked by
     * compare-and-swap on the next field, so concurrent walkers all follow one successor.
     */
    public static final Object findOrCreateSegment(StartSegment start, long id, TwoArgFunction createSegment) {
        Segment current = start;

        l1:
        while (true) {
            while (current.id < id || current.isRemoved()) {
                Object next = UnsafeAccess.unsafe.getObjectVolatile(current, NextField.nextOffset);
                Decision closed = closedToken;
                if (next == closed) {
                    return closed;
                }

                // A non-null successor is taken by restarting the outer label, which tests the
                // loop condition again on it.
                Segment nextSegment = (Segment) next;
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
    public static final int getColumnIndexOrThrow(SqlStatement statement, String name) {
        statement.getClass();
        int index = ReportHelpers.getColumnIndex(statement, name);

        if (index >= 0)
            return index;

        int columnCount = statement.getColumnCount();

        List names = new ArrayList(columnCount);
        for (int i = 0; i < columnCount; i++) {
            names.add(statement.getColumnName(i));
        }

        String joined = CollectionUtilsKt.joinToString(names, null, null, null, null, 63);
        throw new IllegalArgumentException("Column '" + name + "' does not exist. Available columns: [" + joined + "]");
    }


    /**
     * Only a ContinuationImpl is wrapped; any other sink is returned as is. The result is cached
     * in impl.intercepted, so the interceptor lookup runs once. With no interceptor under
     * InterceptorKey.primary, impl itself is cached.
     */
    public static Sink intercepted(Sink sink) {
        sink.getClass();
        ContinuationImpl impl = sink instanceof ContinuationImpl ? (ContinuationImpl) sink : null;

        if (impl != null) {
            sink = impl.intercepted;
            if (sink == null) {
                Chain context = impl.context;
                context.getClass();
                ContextInterceptor interceptor = (ContextInterceptor) context.createHandle(InterceptorKey.primary);

                sink = interceptor != null ? new ResumableNode(interceptor, impl) : impl;
                impl.intercepted = sink;
            }
        }

        return sink;
    }

    /**
     * Non-ContentSource objects are never of any kind. CountedItem reports its own count, the
     * fixed interfaces map to 0 through 4, and anything else gets -1, which matches no arity of 0
     * or more. The checks run in order, so an object that is also a CountedItem is judged by
     * count(). Example: a plain TwoArgFunction matches only arity 2.
     */
    public static boolean isOfKind(int arity, Object obj) {
        if (!(obj instanceof ContentSource)) {
            return false;
        }

        int kind = -1;
        if (obj instanceof CountedItem) {
            kind = ((CountedItem) obj).count();
        } else if (obj instanceof ClickAction) {
            kind = 0;
        } else if (obj instanceof Transform) {
            kind = 1;
        } else if (obj instanceof TwoArgFunction) {
            kind = 2;
        } else if (obj instanceof ThreeArgFunction) {
            kind = 3;
        } else if (obj instanceof FourArgFunction) {
            kind = 4;
        }

        return kind == arity;
    }

    /**
     * Blocks the calling thread on a TransactionRunner that runs body, after assertNotMainThread. In
     * compatibility mode with no open transaction, a TransactionElement left in this thread's
     * stored context means a suspending transaction's context was inherited, and the call fails.
     * The stored context, or EmptyEntry when none is set, becomes the runner's context.
     */
    public static final Object performTransaction(Database database, boolean readOnly, boolean inTransaction, Transform body) {
        database.getClass();
        ThreadLocal<Chain> threadLocal = database.suspendingTransactionContext;
        database.assertNotMainThread();
        if (database.inCompatibilityMode() && !database.inTransaction()) {
            Chain stored = (Chain) threadLocal.get();

            if ((stored != null ? (TransactionElement) stored.createHandle(TransactionElement.KEY) : null) != null) {
                Preconditions.throwIllegalState("Cannot access database on a different coroutine context inherited from a suspending transaction.");
                return null;
            }
        }
        Chain context = (Chain) threadLocal.get();
        if (context == null) {
            context = EmptyEntry.INSTANCE;
        }

        return KotlinIntrinsics.runBlocking(new TransactionRunner(context, database, inTransaction, readOnly, body, null));
    }

    /**
     * Folds other's elements onto context with a ContextLambda. An empty other skips the fold and
     * returns context unchanged.
     */
    public static Chain mergeContext(Chain context, Chain other) {
        other.getClass();
        return other == EmptyEntry.INSTANCE ?
                context : (Chain) other.await(context, new ContextLambda((byte) 1));
    }


    /**
     * Builds a TableInfo for tableName from table_info (columns), foreign_key_list (foreign keys)
     * and index_list (indexes), run in that order. Each statement is closed before the next is
     * prepared. On a failure the pending throwable is passed to closeSafely and then rethrown.
     */
    public static TableInfo readTableInfo(DatabaseConnection connection, String tableName) {
        Map columns;
        SqlStatement statement = connection.prepare("PRAGMA table_info(`" + tableName + "`)");

        BuilderMap indexedMap;
        try {
            // No rows, as for a missing table, gives EmptyMaps.INSTANCE instead of a frozen
            // BuilderMap.
            if (statement.step()) {
                // Column positions are looked up once and reused for every row.
                int nameColumn = ReportHelpers.getColumnIndex(statement, "name");
                int typeColumn = ReportHelpers.getColumnIndex(statement, "type");
                int notNullColumn = ReportHelpers.getColumnIndex(statement, "notnull");
                int pkColumn = ReportHelpers.getColumnIndex(statement, "pk");
                int defaultColumn = ReportHelpers.getColumnIndex(statement, "dflt_value");
                indexedMap = new BuilderMap();

                do {
                    String name = statement.getString(nameColumn);
                    String type = statement.getString(typeColumn);
                    // Any nonzero notnull means true; pk is the column's position in the primary
                    // key, and 0 when it is not part of it.
                    boolean notNull = statement.getLong(notNullColumn) != 0;
                    int primaryKeyPosition = (int) statement.getLong(pkColumn);
                    String defaultValue = statement.isNull(defaultColumn) ? null : statement.getString(defaultColumn);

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
        SqlStatement keyStatement = connection.prepare("PRAGMA foreign_key_list(`" + tableName + "`)");
        MapKeySet foreignKeys;

        try {
            int idColumn = ReportHelpers.getColumnIndex(keyStatement, "id");
            int seqColumn = ReportHelpers.getColumnIndex(keyStatement, "seq");
            int tableColumn = ReportHelpers.getColumnIndex(keyStatement, "table");
            int onDeleteColumn = ReportHelpers.getColumnIndex(keyStatement, "on_delete");
            int onUpdateColumn = ReportHelpers.getColumnIndex(keyStatement, "on_update");
            // readRelationRows collects the ForeignKeyMapping rows from this statement, and reset
            // rewinds it before the loop below steps it again.
            Iterable<ForeignKeyMapping> readRelationRows = PanelUtils.readRelationRows(keyStatement);
            keyStatement.reset();
            MapKeySet set = new MapKeySet();
            while (keyStatement.step()) {
                // A key over several columns has one row per column. Only its seq-0 row adds a
                // ForeignKeyInfo, and the columns come from the mappings that share its id, so
                // each key is added once.
                if (keyStatement.getLong(seqColumn) != 0) {
                    continue;
                } else {
                    int id = (int) keyStatement.getLong(idColumn);
                    List columnNames = new ArrayList();
                    List referenceColumnNames = new ArrayList();
                    ArrayList mappings = new ArrayList();
                    for (Object obj : readRelationRows) {
                        if (((ForeignKeyMapping) obj).id == id) {
                            mappings.add(obj);
                        }
                    }

                    // Keeps both lists parallel: entry k of each comes from the same mapping, in
                    // readRelationRows order.
                    for (Iterator it = mappings.iterator(); it.hasNext(); ) {
                        ForeignKeyMapping mapping = (ForeignKeyMapping) it.next();

                        columnNames.add(mapping.from);
                        referenceColumnNames.add(mapping.to);
                    }
                    set.add(new ForeignKeyInfo(keyStatement.getString(tableColumn), keyStatement.getString(onDeleteColumn), keyStatement.getString(onUpdateColumn), columnNames, referenceColumnNames));
                }
            }
            foreignKeys = markComplete(set);
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                PanelUtils.closeSafely(keyStatement, th);
            }
        }
        PanelUtils.closeSafely(keyStatement, null);
        SqlStatement indexStatement = connection.prepare("PRAGMA index_list(`" + tableName + "`)");
        // we get the index list


        MapKeySet indices;
        try {
            int indexNameColumn = ReportHelpers.getColumnIndex(indexStatement, "name");
            int originColumn = ReportHelpers.getColumnIndex(indexStatement, "origin");
            int uniqueColumn = ReportHelpers.getColumnIndex(indexStatement, "unique");
            // If any of the three columns is missing, indexes are reported as null rather than as
            // an empty set.
            if (indexNameColumn != -1 && originColumn != -1 && uniqueColumn != -1) {
                indices = new MapKeySet();
                while (true) {
                    // we fill the index set
                    if (!indexStatement.step()) {
                        // its then filled
                        indices = markComplete(indices);
                        break;
                    } else {
                        // the filling process
                        if (!"c".equals(indexStatement.getString(originColumn))) {
                            continue;
                        } else {
                            IndexInfo index = PanelUtils.readIndexInfo(connection, indexStatement.getString(indexNameColumn), indexStatement.getLong(uniqueColumn) == 1);
                            // If one index can't be read, the whole index set becomes null rather
                            // than partial.
                            if (index == null) {
                                indices = null;
                                break;
                            }
                            indices.add(index);
                        }
                    }
                }

            } else {
                indices = null;
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                PanelUtils.closeSafely(indexStatement, th);
            }
        }
        PanelUtils.closeSafely(indexStatement, null);
        // Both the foreign-key set and the index set come frozen by markComplete; the index set
        // may be null.
        return new TableInfo(tableName, (Map) columns, foreignKeys, indices);
    }

    /**
     * Reads to end of stream in 8192-byte chunks. available() only sizes the first buffer when it
     * is larger, and never limits how much is read. The stream is not closed here.
     */
    public static final byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(8192, inputStream.available()));
        byte[] bytes = new byte[8192];
        int read = inputStream.read(bytes);
        while (read >= 0) {
            out.write(bytes, 0, read);
            read = inputStream.read(bytes);
        }
        byte[] byteArray = out.toByteArray();
        byteArray.getClass();
        return byteArray;
    }


    /**
     * Nulls positions from from inclusive up to to exclusive; from >= to changes nothing.
     */
    public static final void fillNulls(Object[] array, int from, int to) {
        array.getClass();

        while (from < to) {
            array[from] = null;
            from += 1;
        }
    }

    /**
     * Scales by 100, rounds with Math.round and scales back. Example: 3.14159 becomes 314.159,
     * then 314, then 3.14. Ties round up, so -0.5 becomes 0. NaN is rejected, and infinities come
     * back as Long's limits divided by 100.
     */
    public static double roundTo2Decimals(double value) {
        double scaled = value * 100.0;

        if (!Double.isNaN(scaled)) {
            return ((double) Math.round(scaled)) / 100.0;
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
    public static Set setOf(Object... elements) {
        int count = elements.length;
        int length;
        Set set;

        if (count != 0) {
            if (count == 1) {
                set = Collections.singleton(elements[0]);
                set.getClass();
            } else {
                length = elements.length;
                set = new LinkedHashSet(CollectionUtilsKt.mapCapacity(length));

                for (int i = 0; i < length; i += 1) {
                    Object element = elements[i];

                    set.add(element);
                }
            }
        } else {
            set = EmptyIterable.INSTANCE;
        }

        return set;
    }

    /**
     * Formats the size elements that start at offset as [a, b, c]. An element that is self prints
     * as (this Collection), so a collection holding itself does not recurse. The capacity size*3+2
     * is only a starting size.
     */
    public static final String arrayToString(Object[] array, int offset, int size, BackingList self) {
        StringBuilder sb = new StringBuilder((size * 3) + 2);

        sb.append("[");

        for (int i = 0; i < size; i++) {
            if (i > 0)
                sb.append(", ");

            Object obj = array[offset + i];

            if (obj == self)
                sb.append("(this Collection)");
            else
                sb.append(obj);
        }

        sb.append("]");

        return sb.toString();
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
