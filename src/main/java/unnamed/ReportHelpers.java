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
    public static void addExpected(JSONObject jSONObject, double d) throws JSONException {
        double scaled = (jSONObject.optDouble("expected", 0.0) + d) * 100.0;
        if (!Double.isNaN(scaled)) {
            double dRoundTwoDecimals = Math.round(scaled) / 100.0;
            jSONObject.put("expected", dRoundTwoDecimals);
            getOrCreateTotals(jSONObject).put("expected", dRoundTwoDecimals);
            return;
        }
        Preconditions.throwIllegalArgument("Cannot round NaN value.");
    }

    public static void addSuppressedSafely(Throwable th, Throwable th2) {
        try {
            if (th != th2) {
                Integer javaVersion = PlatformInfo.javaVersion;
                if (javaVersion != null && javaVersion.intValue() < 19) {
                    Method method = SuppressedMethods.addSuppressedMethod;
                    if (method != null) {
                        method.invoke(th, th2);
                        return;
                    }
                } else {
                    th.addSuppressed(th2);
                }
            }
        } catch (Throwable th3) {
            throw rethrowUnchecked(th3);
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
            unsafe = UnsafeAccess.UNSAFE;
            Object state = unsafe.getObjectVolatile(resumableNode, offset);
            resultSinkBase = null;
            if (state == null) {
                unsafe.putObjectVolatile(resumableNode, offset, claimed);
                claimedSink = null;
                break;
            }
            if (state instanceof ResultSinkBase) {
                do {
                    unsafe = UnsafeAccess.UNSAFE;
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

    public static CompletionRegistration invokeOnCompletion(CompletionSource source, CompletionHandler completionHandler, int i) {
        boolean z = true;
        boolean z1;
        if ((i & 1) != 0) {
            z1 = false;
        } else {
            z1 = true;
        }
        if ((i & 2) == 0) {
            z = false;
        }
        if (source instanceof CompletionSource) {
            return source.invokeOnCompletion(z1, z, completionHandler);
        }
        FunctionReference reference = new FunctionReference(1, completionHandler, ThrowableHandler.class, "invoke", "invoke(Ljava/lang/Throwable;)V", 0, (byte) 0);
        return source.invokeOnCompletion(z1, z, new UserCompletionHandler(reference));
    }

    // Merges the items by product, size and color, summing quantities and resolving missing prices and names.
    public static ArrayList parseCartItems(JSONObject jSONObject, Transform transform) {
        JSONArray jSONArrayOptJSONArray = jSONObject.optJSONArray("items");
        if (jSONArrayOptJSONArray == null) {
            jSONArrayOptJSONArray = new JSONArray();
        }
        ArrayList arrayList = new ArrayList();
        HashMap map = new HashMap();
        HashMap map2 = new HashMap();
        HashMap map3 = new HashMap();
        HashMap map4 = new HashMap();
        int length = jSONArrayOptJSONArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject jSONObjectOptJSONObject = jSONArrayOptJSONArray.optJSONObject(i);
            if (jSONObjectOptJSONObject != null) {
                String strOptString = jSONObjectOptJSONObject.optString("product_id");
                String string = StringUtils.trim(strOptString).toString();
                long jOptLong = jSONObjectOptJSONObject.optLong("qty");
                if (string.length() != 0 && jOptLong > 0) {
                    String strOptString2 = jSONObjectOptJSONObject.optString("size");
                    String string2 = StringUtils.trim(strOptString2).toString();
                    String strOptString3 = jSONObjectOptJSONObject.optString("color");
                    String string3 = StringUtils.trim(strOptString3).toString();
                    String string4 = StringUtils.trim(string2).toString();
                    Locale locale = Locale.ROOT;
                    String lowerCase = string4.toLowerCase(locale);
                    String lowerCase2 = StringUtils.trim(string3).toString().toLowerCase(locale);
                    String str = string + "\u0000" + lowerCase + "\u0000" + lowerCase2;
                    if (!map.containsKey(str)) {
                        arrayList.add(str);
                        map4.put(str, new CartLine(string, "", 0L, 0L, string2, string3));
                    }
                    Long l = (Long) map.get(str);
                    map.put(str, Long.valueOf((l != null ? l.longValue() : 0L) + jOptLong));
                    ValuePair resolved = (jSONObjectOptJSONObject.has("price") && jSONObjectOptJSONObject.has("name")) ? null : (ValuePair) transform.apply(string);
                    if (!map2.containsKey(str)) {
                        map2.put(str, Long.valueOf(jSONObjectOptJSONObject.has("price") ? jSONObjectOptJSONObject.optLong("price") : resolved != null ? ((Number) resolved.second).longValue() : 0L));
                    }
                    if (!map3.containsKey(str)) {
                        String strOptString4 = jSONObjectOptJSONObject.optString("name");
                        if (strOptString4.length() == 0) {
                            strOptString4 = resolved != null ? (String) resolved.first : null;
                            if (strOptString4 == null) {
                                strOptString4 = "";
                            }
                        }
                        map3.put(str, strOptString4);
                    }
                }
            }
        }
        ArrayList arrayList2 = new ArrayList(CollectionUtilsKt.sizeOrDefault(arrayList, 10));
        int size = arrayList.size();
        for (int i1 = 0; i1 < size; i1++) {
            String str2 = (String) arrayList.get(i1);
            CartLine cartLine = (CartLine) CollectionUtilsKt.getValue(map4, str2);
            String str3 = (String) map3.get(str2);
            if (str3 == null) {
                str3 = "";
            }
            Long l2 = (Long) map2.get(str2);
            long jLongValue = l2 != null ? l2.longValue() : 0L;
            Long l3 = (Long) map.get(str2);
            arrayList2.add(new CartLine(cartLine.productId, str3, jLongValue, l3 != null ? l3.longValue() : 0L, cartLine.size, cartLine.color));
        }
        return arrayList2;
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

    public static JSONObject getOrCreateTotals(JSONObject jSONObject) throws JSONException {
        JSONObject totals = jSONObject.optJSONObject("totals");
        if (totals == null) {
            totals = newTotalsJson();
            jSONObject.put("totals", totals);
        }
        return totals;
    }

    public abstract void onReceive(Intent intent);

    public abstract void onRefresh();

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
