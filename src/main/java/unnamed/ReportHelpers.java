package unnamed;

import android.content.Intent;
import android.os.Build;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sun.misc.Unsafe;

public abstract class ReportHelpers {
    public static ValueTriple currentTriple;
    public static final Decision noDecision = new Decision("NO_DECISION", (byte) 6);
    public static final int[] EMPTY_INTS = new int[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];
    public static final ValueTriple EMPTY_TRIPLE = new ValueTriple(null, null, null);

    // Adds the amount to "expected", rounded to two decimals, on the report and its totals.
    public static void addExpected(JSONObject report, double amount) throws JSONException {
        double scaled = (report.optDouble("expected", 0.0) + amount) * 100.0;
        if (!Double.isNaN(scaled)) {
            double rounded = Math.round(scaled) / 100.0;
            report.put("expected", rounded);
            getOrCreateTotals(report).put("expected", rounded);
            return;
        }
        Preconditions.throwIllegalArgument("Cannot round NaN value.");
    }

    public static void addSuppressedSafely(Throwable exception, Throwable suppressed) {
        try {
            if (exception != suppressed) {
                Integer javaVersion = PlatformInfo.javaVersion;
                if (javaVersion != null && javaVersion.intValue() < 19) {
                    Method method = SuppressedMethods.addSuppressedMethod;
                    if (method != null) {
                        method.invoke(exception, suppressed);
                        return;
                    }
                } else {
                    exception.addSuppressed(suppressed);
                }
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    // Returns the index of the value, or the bitwise complement of its insertion point.
    public static final int binarySearch(int[] array, int size, int value) {
        int high = size - 1;
        int low = 0;
        while (low <= high) {
            int mid = low + high >>> 1;
            int midValue = array[mid];
            if (midValue < value) {
                low = mid + 1;
                continue;
            }
            if (midValue <= value) {
                return mid;
            }
            high = mid - 1;
        }
        return ~low;
    }

    public static RowBuffer build(RowBuffer builder) {
        builder.checkMutable();
        builder.readOnly = true;
        if (builder.size > 0) {
            return builder;
        }
        return RowBuffer.EMPTY;
    }

    public static Object createProxy(Class cls, InvocationHandler invocationHandler) {
        if (invocationHandler == null) {
            return null;
        }
        return cls.cast(Proxy.newProxyInstance(ReportHelpers.class.getClassLoader(), new Class[]{cls}, invocationHandler));
    }

    // Looks the column up by plain name, then quoted, then by a table-prefixed name on older platforms.
    public static final int getColumnIndex(SqlStatement statement, String name) {
        int columnCount = statement.getColumnCount();
        int i = 0;
        while (true) {
            if (i >= columnCount) {
                i = -1;
                break;
            }
            if (name.equals(statement.getColumnName(i))) {
                break;
            }
            i++;
        }
        if (i >= 0) {
            return i;
        }
        String quotedName = "`" + name + "`";
        int columnCount1 = statement.getColumnCount();
        int i1 = 0;
        while (true) {
            if (i1 >= columnCount1) {
                i1 = -1;
                break;
            }
            if (quotedName.equals(statement.getColumnName(i1))) {
                break;
            }
            i1++;
        }
        if (i1 >= 0) {
            return i1;
        }
        if (Build.VERSION.SDK_INT <= 25 && name.length() != 0) {
            int columnCount2 = statement.getColumnCount();
            String suffix = ".".concat(name);
            String quotedSuffix = "." + name + "`";
            for (int i2 = 0; i2 < columnCount2; i2++) {
                String columnName = statement.getColumnName(i2);
                if (columnName.length() >= name.length() + 2
                        && (StringUtils.endsWith(columnName, suffix, false) || columnName.charAt(0) == '`' && StringUtils.endsWith(columnName, quotedSuffix, false))) {
                    return i2;
                }
            }
        }
        return -1;
    }

    public static final void checkRange(int toIndex, int size) {
        if (toIndex > size) {
            throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
        }
    }

    // Compares the values, also when the first one is wrapped in one pair of outer parentheses.
    public static final boolean equalsIgnoringParentheses(String current, String other) {
        if (current.equals(other)) {
            return true;
        }
        if (current.length() != 0) {
            int i = 0;
            int depth = 0;
            int index = 0;
            while (i < current.length()) {
                char charAt = current.charAt(i);
                int nextIndex = index + 1;
                if (index == 0 && charAt != '(') {
                    return false;
                }
                if (charAt != '(') {
                    if (charAt == ')' && --depth == 0 && index != current.length() - 1) {
                        return false;
                    }
                } else {
                    depth++;
                }
                i++;
                index = nextIndex;
            }
            if (depth == 0) {
                return Checks.areEqual(StringUtils.trim(current.substring(1, current.length() - 1)).toString(), other);
            }
            return false;
        }
        return false;
    }

    public static JSONObject newTotalsJson() throws JSONException {
        return new JSONObject().put("sales", 0).put("items_total", 0).put("discounts", 0).put("total", 0).put("cash", 0).put("card", 0).put("voids", 0).put("void_amount", 0).put("refunds", 0).put("refund_cash", 0).put("refund_card", 0).put("net", 0).put("vat", 0.0d).put("pay_in", 0.0d).put("pay_out", 0.0d).put("expected", 0.0d);
    }

    public static final String joinIndented(Collection collection) {
        if (!collection.isEmpty()) {
            return StringUtils.prependIndent(CollectionUtilsKt.joinToString(collection, ",\n", "\n", "\n", null, 56)).concat("},");
        }
        return " }";
    }

    public static CoroutineContextElement getForKey(CoroutineContextElement coroutineContextElement, ContextKey contextKey) {
        if (Checks.areEqual(coroutineContextElement.getKey(), contextKey)) {
            return coroutineContextElement;
        }
        return null;
    }

    // Claims the reusable continuation of a dispatched sink, or creates a new one.
    public static final ResultSinkBase claimOrCreate(Sink sink) {
        if (!(sink instanceof ResumableNode)) {
            return new ResultSinkBase(1, sink);
        }
        ResumableNode resumableNode = (ResumableNode) sink;
        Decision claimed = DispatchUtils.CLAIMED;
        long offset = ResumableNode.reusableOffset;
        Unsafe unsafe;
        ResultSinkBase resultSinkBase;
        ResultSinkBase claimedSink;
        outer:
        while (true) {
            unsafe = UnsafeAccess.unsafe;
            Object state = unsafe.getObjectVolatile(resumableNode, offset);
            resultSinkBase = null;
            if (state == null) {
                unsafe.putObjectVolatile(resumableNode, offset, claimed);
                claimedSink = null;
                break;
            }
            if (state instanceof ResultSinkBase) {
                do {
                    unsafe = UnsafeAccess.unsafe;
                    if (unsafe.compareAndSwapObject(resumableNode, ResumableNode.reusableOffset, state, claimed)) {
                        claimedSink = (ResultSinkBase) state;
                        break outer;
                    }
                } while (unsafe.getObjectVolatile(resumableNode, offset) == state);
                continue;
            }
            if (state != claimed && !(state instanceof Throwable)) {
                Preconditions.throwIllegalStateWithObject("Inconsistent state ", state);
                return null;
            }
        }
        if (claimedSink != null) {
            long stateOffset = ResultSinkBase.stateOffset;
            Object state = unsafe.getObjectVolatile(claimedSink, stateOffset);
            if (state instanceof CompletedState && ((CompletedState) state).token != null) {
                claimedSink.detach();
            } else {
                unsafe.putIntVolatile(claimedSink, ResultSinkBase.decisionOffset, 536870911);
                unsafe.putObjectVolatile(claimedSink, stateOffset, ActiveState.INSTANCE);
                resultSinkBase = claimedSink;
            }
            if (resultSinkBase != null) {
                return resultSinkBase;
            }
        }
        return new ResultSinkBase(2, sink);
    }

    public static CompletionRegistration invokeOnCompletion(CompletionSource source, CompletionHandler completionHandler, int mask) {
        boolean invokeImmediately = true;
        boolean onCancelling;
        if ((mask & 1) != 0) {
            onCancelling = false;
        } else {
            onCancelling = true;
        }
        if ((mask & 2) == 0) {
            invokeImmediately = false;
        }
        if (source instanceof CompletionSource) {
            return source.invokeOnCompletion(onCancelling, invokeImmediately, completionHandler);
        }
        FunctionReference reference = new FunctionReference(1, completionHandler, ThrowableHandler.class, "invoke", "invoke(Ljava/lang/Throwable;)V", 0, (byte) 0);
        return source.invokeOnCompletion(onCancelling, invokeImmediately, new UserCompletionHandler(reference));
    }

    // Merges the items by product, size and color, summing quantities and resolving missing prices and names.
    public static ArrayList parseCartItems(JSONObject cart, Transform transform) {
        JSONArray items = cart.optJSONArray("items");
        if (items == null) {
            items = new JSONArray();
        }
        ArrayList keys = new ArrayList();
        HashMap quantities = new HashMap();
        HashMap prices = new HashMap();
        HashMap names = new HashMap();
        HashMap lines = new HashMap();
        int length = items.length();
        for (int i = 0; i < length; i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null) {
                String productId = StringUtils.trim(item.optString("product_id")).toString();
                long qty = item.optLong("qty");
                if (productId.length() != 0 && qty > 0) {
                    String size = StringUtils.trim(item.optString("size")).toString();
                    String color = StringUtils.trim(item.optString("color")).toString();
                    String trimmedSize = StringUtils.trim(size).toString();
                    Locale locale = Locale.ROOT;
                    String sizeKey = trimmedSize.toLowerCase(locale);
                    String colorKey = StringUtils.trim(color).toString().toLowerCase(locale);
                    String key = productId + "\u0000" + sizeKey + "\u0000" + colorKey;
                    if (!quantities.containsKey(key)) {
                        keys.add(key);
                        lines.put(key, new CartLine(productId, "", 0L, 0L, size, color));
                    }
                    Long sum = (Long) quantities.get(key);
                    quantities.put(key, Long.valueOf((sum != null ? sum.longValue() : 0L) + qty));
                    ValuePair resolved = (item.has("price") && item.has("name")) ? null : (ValuePair) transform.apply(productId);
                    if (!prices.containsKey(key)) {
                        prices.put(key, Long.valueOf(item.has("price") ? item.optLong("price") : resolved != null ? ((Number) resolved.second).longValue() : 0L));
                    }
                    if (!names.containsKey(key)) {
                        String name = item.optString("name");
                        if (name.length() == 0) {
                            name = resolved != null ? (String) resolved.first : null;
                            if (name == null) {
                                name = "";
                            }
                        }
                        names.put(key, name);
                    }
                }
            }
        }
        ArrayList result = new ArrayList(CollectionUtilsKt.sizeOrDefault(keys, 10));
        int count = keys.size();
        for (int i = 0; i < count; i++) {
            String key = (String) keys.get(i);
            CartLine line = (CartLine) CollectionUtilsKt.getValue(lines, key);
            String name = (String) names.get(key);
            if (name == null) {
                name = "";
            }
            Long price = (Long) prices.get(key);
            long priceValue = price != null ? price.longValue() : 0L;
            Long quantity = (Long) quantities.get(key);
            result.add(new CartLine(line.productId, name, priceValue, quantity != null ? quantity.longValue() : 0L, line.size, line.color));
        }
        return result;
    }

    public static List singletonListOf(Object element) {
        return Collections.singletonList(element);
    }

    public static Chain entryForKeyOrEmpty(CoroutineContextElement coroutineContextElement, ContextKey contextKey) {
        return Checks.areEqual(coroutineContextElement.getKey(), contextKey) ? EmptyEntry.INSTANCE : coroutineContextElement;
    }

    public static Chain combineWith(CoroutineContextElement coroutineContextElement, Chain coroutineContext) {
        return DbUtils.mergeContext(coroutineContextElement, coroutineContext);
    }

    // Resumes the sink with the result; when undispatched, within the delegate's thread context.
    public static final void resumeWith(ResultSinkBase resultSinkBase, Sink sink, boolean z) {
        Object state = resultSinkBase.getState();
        Throwable failure = resultSinkBase.getFailure(state);
        Object obj;
        if (failure != null) {
            obj = new FailureResult(failure);
        } else {
            obj = resultSinkBase.getResult(state);
        }
        if (z) {
            ResumableNode resumableNode = (ResumableNode) sink;
            ContinuationImpl continuation = resumableNode.continuation;
            Object value = resumableNode.countOrElement;
            Chain context = continuation.context;
            Object objUpdateThreadContext = PrintSetup.updateThreadContext(context, value);
            ContextSubscriber undispatched;
            if (objUpdateThreadContext != PrintSetup.UNDEFINED) {
                undispatched = PanelUtils.findDispatchedParent(continuation, context, objUpdateThreadContext);
            } else {
                undispatched = null;
            }
            try {
                continuation.resumeWith(obj);
            } catch (Throwable th) {
                if (undispatched == null || undispatched.tryRelease()) {
                    PrintSetup.restoreThreadContext(context, objUpdateThreadContext);
                }
                throw th;
            }
            if (undispatched != null && !undispatched.tryRelease()) {
                return;
            }
            PrintSetup.restoreThreadContext(context, objUpdateThreadContext);
            return;
        }
        sink.resumeWith(obj);
    }

    public static final Object invokeSuspending(SubscriberAdapter subscriberAdapter, SubscriberAdapter receiver, TwoArgFunction block) throws Throwable {
        Object objAfterResume;
        try {
            DbUtils.checkFunction2Cast(block);
            objAfterResume = block.invoke(receiver, subscriberAdapter);
        } catch (Throwable th) {
            objAfterResume = new Failure(th, false);
        }
        Object obj = CoroutineSingletons.COROUTINE_SUSPENDED;
        if (objAfterResume != obj) {
            Object state = subscriberAdapter.makeCompletingOnce(objAfterResume);
            if (state != PrintSetup.WAITING_CHILDREN) {
                if (state instanceof Failure) {
                    throw ((Failure) state).cause;
                }
                obj = PrintSetup.unboxState(state);
            }
        }
        return obj;
    }

    public static final void throwIfFailure(Object obj) {
        try {
            if (obj instanceof FailureResult) {
                throw ((FailureResult) obj).cause;
            }
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    public static JSONObject getOrCreateTotals(JSONObject report) throws JSONException {
        JSONObject totals = report.optJSONObject("totals");
        if (totals == null) {
            totals = newTotalsJson();
            report.put("totals", totals);
        }
        return totals;
    }

    public abstract void onReceive(Intent intent);

    public abstract void onRefresh();

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
