/*
 * Wraps a thermal printer behind one API that runs on one of two back ends, chosen once in the
 * constructor. When the service package is installed and the internal model is not "S104", the
 * printer class is loaded from that package and every call is forwarded by looking up the method
 * by name and parameter types. Otherwise each call goes straight to a local NewUsbThermalPrinter.
 * Most public methods first test newUsbThermalPrinter to pick their path. Failures raised inside
 * the reflected printer are turned back into this library's exception types by throwException, and
 * every public method is synchronized on the instance.
 */
package com.common.apiutil.printer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;

import com.common.apiutil.CommonException;
import com.common.apiutil.DeviceAlreadyOpenException;
import com.common.apiutil.DeviceNotFoundException;
import com.common.apiutil.DeviceNotOpenException;
import com.common.apiutil.InternalErrorException;
import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.NotSupportYetException;
import com.common.apiutil.util.SystemUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import unnamed.ExceptionMessageMatcher;

/**
 * Holds no printing state of its own: formatting, buffered text and device handles live in
 * whichever back end was chosen, so an instance only routes calls. The back-end fields are
 * assigned only in the constructor, so an object keeps the same path for its whole life. Because
 * every public method is synchronized, calls from different threads run one at a time, though a
 * sequence such as add then print from two threads can still interleave between calls.
 */
public class UsbThermalPrinter {

    /**
     * Alignment values for setAlgin. This class never inspects them; they are forwarded as plain
     * ints, so any value reaches the back end unchanged.
     */
    public static final int ALGIN_LEFT = 0;
    public static final int ALGIN_MIDDLE = 1;
    public static final int ALGIN_RIGHT = 2;
    /**
     * The printer codes below sit just above this base: 241 through 249 are the base plus 1
     * through 9. CODE_PRINTER_OK is 0, so it never collides with any of them.
     */
    private static final int CODE_PRINTER_BASECODE = 240;
    public static final int CODE_PRINTER_COVER_OPENED = 242;
    public static final int CODE_PRINTER_CUTPAPER_ERROR = 247;
    public static final int CODE_PRINTER_DATA_COMMUNICATION_ERROR = 249;
    public static final int CODE_PRINTER_ERR_UNKNOWN = 244;
    public static final int CODE_PRINTER_NOFOUND = 246;
    public static final int CODE_PRINTER_NOPAPER = 241;
    public static final int CODE_PRINTER_OFFLINE = 245;
    public static final int CODE_PRINTER_OK = 0;
    public static final int CODE_PRINTER_OVER_HOT = 243;
    public static final int CODE_PRINTER_PAPER_WILL_OVER = 248;
    /**
     * Direction and walk-unit values for the first two arguments of printStringAndWalk. Like the
     * alignment values, they pass through as plain ints with no check here.
     */
    public static final int DIRECTION_BACK = 1;
    public static final int DIRECTION_FORWORD = 0;
    public static final int WALK_DOTLINE = 0;
    public static final int WALK_LINE = 1;
    /**
     * Printer class loaded from the service package. It is null on the local path or when loading
     * failed; getMethod on a null clazz throws NullPointerException, which each method reports as
     * NoClassObjectsException.
     */
    private Class clazz;
    /**
     * Instance of clazz that every reflected call targets. It can be null even when clazz is set,
     * if the constructor call failed. Method.invoke on a null target for an instance method throws
     * NullPointerException, which also ends as NoClassObjectsException.
     */
    private Object owner;
    /**
     * Local back end. It is non-null exactly when the constructor took the else branch, and a
     * non-null value is what sends each checking method down the direct path instead of
     * reflection.
     */
    private NewUsbThermalPrinter newUsbThermalPrinter;

    /**
     * Chooses the back end once. Failures while loading or constructing the remote class are
     * printed and swallowed, so construction succeeds even with no working back end. The problem
     * surfaces only at the first printer call, usually as NoClassObjectsException.
     */
    public UsbThermalPrinter(Context context) {
        // Runs before the branch, so it also runs when the local back end is chosen.
        SystemUtil.releaseReflectionLimit();

        // The remote path needs both conditions: the service package reported as installed, and an
        // internal model other than "S104". If either fails, the local back end is built instead.
        if (SystemUtil.isInstallServiceApk() && !SystemUtil.getInternalModel().equals("S104")) {
            try {
                // CONTEXT_INCLUDE_CODE makes the package context's class loader able to load that
                // package's classes. CONTEXT_IGNORE_SECURITY lets the context be created without
                // the usual cross-package security restriction. If the package is absent,
                // NameNotFoundException leaves clazz null.
                clazz = context.createPackageContext("com.common.service",
                        Context.CONTEXT_INCLUDE_CODE |
                                Context.CONTEXT_IGNORE_SECURITY)
                        .getClassLoader()
                        .loadClass("com.telpo.tps550.api.printer.UsbThermalPrinter");
                // The loaded class is expected to take the Context as its only argument, so the
                // loop below looks for a constructor with exactly one parameter.
                Constructor<?>[] declaredConstructors = clazz.getDeclaredConstructors();
                Constructor<?> constructor = null;
                // The first one-parameter constructor wins. If none has one parameter, the loop
                // ends with the last constructor in the array still assigned. If the array is
                // empty, constructor stays null, and newInstance then throws NullPointerException,
                // handled below.
                for (int i = 0; i < declaredConstructors.length; i++) {
                    constructor = declaredConstructors[i];
                    if (constructor.getGenericParameterTypes().length == 1) {
                        break;
                    }
                }
                // The sole argument is the caller's Context. If the chosen constructor cannot
                // accept it, newInstance throws IllegalArgumentException, which none of the
                // catches below handle, so it escapes the constructor.
                owner = constructor.newInstance(new Object[]{context});
            } catch (PackageManager.NameNotFoundException e) {
                // Each of these failures is only printed. clazz may already be set while owner
                // stays null, a state that later calls report as NoClassObjectsException.
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                ExceptionMessageMatcher.reportMissing();
            }
        } else {
            // On the local path clazz and owner stay null. Methods that test newUsbThermalPrinter
            // return before touching them.
            newUsbThermalPrinter = new NewUsbThermalPrinter(context);
        }
    }

    /**
     * Turns a failure raised inside the reflected printer into this library's matching exception.
     * The checks run in a fixed order and the first matching name decides the type; if e matched
     * both "DeviceNotFound" and a later name, DeviceNotFoundException is thrown. If nothing
     * matches, the result is CommonException. The method never returns normally, which is why
     * callers that produce a value still need a return statement after calling it.
     */
    private void throwException(InvocationTargetException e) throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        // CommonException is not in the throws clause. Sending every throw through rethrow in the
        // catch below lets it leave anyway without being declared.
        try {
            // Each new exception is built with no arguments, so the message and stack trace of e
            // are not carried to the caller.
            if (ExceptionMessageMatcher.matches(e, "NoPaper")) {
                throw new NoPaperException();
            }
            if (ExceptionMessageMatcher.matches(e, "OverHeat")) {
                throw new OverHeatException();
            }
            if (ExceptionMessageMatcher.matches(e, "BlackBlock")) {
                throw new BlackBlockNotFoundException();
            }
            if (ExceptionMessageMatcher.matches(e, "LowPower")) {
                throw new LowPowerException();
            }
            if (ExceptionMessageMatcher.matches(e, "Timeout")) {
                throw new TimeoutException();
            }
            // An invalid-parameter failure becomes the standard unchecked IllegalArgumentException
            // rather than a library type, so it needs no throws entry.
            if (ExceptionMessageMatcher.matches(e, "InvalidParameter")) {
                throw new IllegalArgumentException();
            }
            if (ExceptionMessageMatcher.matches(e, "DeviceNotFound")) {
                throw new DeviceNotFoundException();
            }
            if (ExceptionMessageMatcher.matches(e, "DeviceNotOpen")) {
                throw new DeviceNotOpenException();
            }
            if (ExceptionMessageMatcher.matches(e, "DeviceAlreadyOpen")) {
                throw new DeviceAlreadyOpenException();
            }
            if (ExceptionMessageMatcher.matches(e, "NotSupportYet")) {
                throw new NotSupportYetException();
            }
            if (ExceptionMessageMatcher.matches(e, "InternalError")) {
                throw new InternalErrorException();
            }
            if (ExceptionMessageMatcher.matches(e, "DeviceTransmitData")) {
                throw new DeviceTransmitDataException();
            }
            if (ExceptionMessageMatcher.matches(e, "FontError")) {
                throw new FontErrorException();
            }
            // Fallback for any failure that none of the names above matched.
            throw new CommonException();
        } catch (Throwable thrown) {
            // Catches the exception thrown just above in the same try and passes it through
            // rethrow unchanged. The caller sees the type chosen above, not a wrapper.
            throw rethrow(thrown);
        }
    }

    /**
     * Sends a raw command buffer. Unlike most methods, it declares no checked exceptions: the
     * whole body sits in a catch-all that rethrows through rethrow, so the library exceptions
     * still reach the caller. The compiler rejects catching an undeclared checked exception by its
     * own type, so callers must catch Exception or Throwable to handle them.
     */
    public synchronized byte EscPosCommandExe(byte[] cmd) {
        try {
            // The local path returns the local printer's byte result directly.
            if (newUsbThermalPrinter != null) {
                return newUsbThermalPrinter.EscPosCommandExe(cmd);
            }

            try {
                // getMethod matches parameter types exactly, so the remote method must be declared
                // with a single byte[] parameter. cmd is wrapped as the one element of the
                // argument array so invoke sees it as one argument.
                java.lang.reflect.Method EscPosExe = clazz.getMethod("EscPosCommandExe",
                        new Class[]{byte[].class});
                return (Byte) EscPosExe.invoke(owner, new Object[]{cmd});
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                // Reached when clazz or owner is null. A NullPointerException thrown inside the
                // remote method itself arrives wrapped in InvocationTargetException, so
                // throwException maps it instead of this catch.
                throw new NoClassObjectsException();
            }
            return 0;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * style is forwarded unchanged. On the remote path it is boxed with Integer.valueOf, and
     * invoke unboxes it again to match the primitive int parameter named by int.class.
     */
    public synchronized void addBox(int style) throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.addBox(style);
            return;
        }
        try {
            // The lookup happens on every call. A service package that lacks this method still
            // constructs without error, and the call fails here with InternalErrorException.
            java.lang.reflect.Method addBox = clazz.getMethod("addBox", new Class[]{int.class});
            addBox.invoke(owner, new Object[]{Integer.valueOf(style)});
        } catch (IllegalAccessException e) {
            // IllegalAccessException and NoSuchMethodException are printed and replaced by
            // InternalErrorException, and the original exception is not attached. Every forwarding
            // method below handles them the same way.
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * The three arrays and size pass through unchanged on both paths. Their lengths are not
     * compared here, so any mismatch is left for the back end to handle.
     */
    public synchronized void addColumnsString(String[] columnText, int[] widthPercent, int[] align, int size) throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.addColumnsString(columnText, widthPercent, align, size);
            return;
        }
        try {
            java.lang.reflect.Method addColumnsString = clazz.getMethod("addColumnsString",
                    new Class[]{String[].class, int[].class, int[].class, int.class});
            addColumnsString.invoke(owner,
                    new Object[]{columnText, widthPercent, align, Integer.valueOf(size)});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Has no local branch and always goes through reflection. When the local back end is in use,
     * clazz is null, getMethod throws NullPointerException, and the call fails with
     * NoClassObjectsException.
     */
    @Deprecated
    public synchronized void addSringOneLine(String bText) throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        try {
            java.lang.reflect.Method addSring = clazz.getMethod("addSringOneLine",
                    new Class[]{String.class});
            addSring.invoke(owner, new Object[]{bText});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Forwards text on either back end. Unlike addSringOneLine, it checks for the local printer
     * first.
     */
    public synchronized void addString(String bText) throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.addString(bText);
            return;
        }
        try {
            java.lang.reflect.Method addString = clazz.getMethod("addString",
                    new Class[]{String.class});
            addString.invoke(owner, new Object[]{bText});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * The argument order is offset then text on both paths, matching the int, String order of the
     * lookup. Swapping the lookup types would make getMethod fail with NoSuchMethodException.
     */
    public synchronized void addStringOffset(int offset_mm, String bText) throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.addStringOffset(offset_mm, bText);
            return;
        }
        try {
            java.lang.reflect.Method addStringOffset = clazz.getMethod("addStringOffset",
                    new Class[]{int.class, String.class});
            addStringOffset.invoke(owner, new Object[]{Integer.valueOf(offset_mm), bText});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Looks up the remote method under the name addSringOneLine, the same string the deprecated
     * method uses, so both public methods reach one remote method. Like that method, it has no
     * local branch and fails with NoClassObjectsException when the local back end is active.
     */
    public synchronized void addStringOneLine(String bText) throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        try {
            java.lang.reflect.Method addSring = clazz.getMethod("addSringOneLine",
                    new Class[]{String.class});
            addSring.invoke(owner, new Object[]{bText});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * value is boxed with Boolean.valueOf and matched against a primitive boolean parameter
     * through boolean.class. invoke unboxes it before the call.
     */
    public synchronized void autoBreakSet(boolean value) throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.autoBreakSet(value);
            return;
        }
        try {
            java.lang.reflect.Method autosetBreak = clazz.getMethod("autoBreakSet",
                    new Class[]{boolean.class});
            autosetBreak.invoke(owner, new Object[]{Boolean.valueOf(value)});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Returns the status int from whichever back end is active.
     */
    public synchronized int checkStatus() throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            return newUsbThermalPrinter.checkStatus();
        }
        try {
            java.lang.reflect.Method checkStatus = clazz.getMethod("checkStatus", new Class[0]);
            // invoke returns the remote int boxed as an Integer. If the remote method returned
            // null, intValue throws NullPointerException, and the catch below reports it as
            // NoClassObjectsException rather than returning a value.
            return ((Integer) checkStatus.invoke(owner, new Object[0])).intValue();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
            // Never reached at run time because throwException always throws. Its void signature
            // does not show that, so the compiler still requires a return here.
            return -1;
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Zero-argument methods use an empty Class array for the lookup and an empty Object array for
     * invoke. The two must agree in length, or invoke throws IllegalArgumentException.
     */
    public synchronized void clearString() throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.clearString();
            return;
        }
        try {
            java.lang.reflect.Method clearString = clazz.getMethod("clearString",
                    new Class[0]);
            clearString.invoke(owner, new Object[0]);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Forwards with no arguments. As elsewhere, a remote failure matching "NoPaper" arrives as
     * NoPaperException, and one matching nothing arrives as CommonException.
     */
    public synchronized void endLine() throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.endLine();
            return;
        }
        try {
            java.lang.reflect.Method endLine = clazz.getMethod("endLine", new Class[0]);
            endLine.invoke(owner, new Object[0]);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * The zoom factors are boxed in the order x then y, matching the int, int lookup. Swapping
     * them would still find the method but apply each zoom to the other axis.
     */
    public synchronized void enlargeFontSize(int xZoom, int yZoom) throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.enlargeFontSize(xZoom, yZoom);
            return;
        }

        try {
            java.lang.reflect.Method enlargeFontSize = clazz.getMethod("enlargeFontSize",
                    new Class[]{int.class, int.class});
            enlargeFontSize.invoke(owner, new Object[]{Integer.valueOf(xZoom), Integer.valueOf(yZoom)});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Its throws clause names only CommonException, while throwException and the catches here
     * throw the narrower library types. For this to compile, those types must be CommonException
     * subtypes or unchecked.
     */
    public synchronized String getVersion() throws CommonException {
        if (newUsbThermalPrinter != null) {
            return newUsbThermalPrinter.getVersion();
        }

        // Stays null until the remote call returns. A null remote result passes the String cast
        // unchanged and is returned as null, unlike the int-returning methods, where null becomes
        // NoClassObjectsException.
        String res = null;
        try {
            java.lang.reflect.Method getVer = clazz.getMethod("getVersion",
                    new Class[0]);
            res = (String) getVer.invoke(owner, new Object[0]);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
        return res;
    }

    public synchronized boolean isAutoAdjGray() throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            // On the local path, the local printer's answer is returned as is.
            return newUsbThermalPrinter.isAutoAdjGray();
        }
        try {
            java.lang.reflect.Method isAutoAdjGray = clazz.getMethod("isAutoAdjGray",
                    new Class[0]);
            return (Boolean) isAutoAdjGray.invoke(owner, new Object[0]);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
        return false;
    }

    /**
     * Returns the measured value from the active back end. On the remote path, a null result ends
     * as NoClassObjectsException through intValue, as in checkStatus.
     */
    public synchronized int measureText(String text) throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            return newUsbThermalPrinter.measureText(text);
        }
        try {
            java.lang.reflect.Method measureText = clazz.getMethod("measureText",
                    new Class[]{String.class});
            return ((Integer) measureText.invoke(owner, new Object[]{text})).intValue();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
            // Only there for the compiler, since throwException never returns.
            return -1;
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Takes no arguments. Any failure the remote cut raises comes back through throwException, so
     * the caller receives a specific library exception, not InvocationTargetException.
     */
    public synchronized void paperCut() throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.paperCut();
            return;
        }
        try {
            java.lang.reflect.Method paperCut = clazz.getMethod("paperCut", new Class[0]);
            paperCut.invoke(owner, new Object[0]);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Same parameters and argument order as addColumnsString. On the remote path, only the name
     * string passed to getMethod tells the two apart.
     */
    public synchronized void printColumnsString(String[] columnText, int[] widthPercent, int[] align, int size) throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.printColumnsString(columnText, widthPercent, align, size);
            return;
        }

        try {
            java.lang.reflect.Method printColumnsString = clazz.getMethod("printColumnsString",
                    new Class[]{String[].class, int[].class, int[].class, int.class});
            printColumnsString.invoke(owner,
                    new Object[]{columnText, widthPercent, align, Integer.valueOf(size)});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Like EscPosCommandExe and walkPaper, it declares no checked exceptions but still lets the
     * library exceptions out through the outer catch-all and rethrow. Callers must catch Exception
     * or Throwable to handle them.
     */
    public synchronized void printLogo(Bitmap bm, boolean noWhite) {
        try {
            if (newUsbThermalPrinter != null) {
                newUsbThermalPrinter.printLogo(bm, noWhite);
                return;
            }
            try {
                java.lang.reflect.Method printLogo = clazz.getMethod("printLogo",
                        new Class[]{Bitmap.class, boolean.class});
                // bm is forwarded as is, including null, because getMethod matches on the declared
                // Bitmap type rather than on the argument. A null bm is handled, or rejected,
                // inside the remote method.
                printLogo.invoke(owner, new Object[]{bm, Boolean.valueOf(noWhite)});
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwException(e);
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The four-argument overload. Its lookup includes boolean.class, so it binds to the remote
     * overload with the trailing boolean, not the three-argument one used by the later overload.
     */
    public synchronized void printLogoRaw(byte[] Raw, int width, int height, boolean nodot) throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.printLogoRaw(Raw, width, height, nodot);
            return;
        }
        try {
            java.lang.reflect.Method printLogoRaw = clazz.getMethod("printLogoRaw",
                    new Class[]{byte[].class, int.class, int.class, boolean.class});
            printLogoRaw.invoke(owner, new Object[]{Raw, Integer.valueOf(width), Integer.valueOf(height), Boolean.valueOf(nodot)});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Forwards with no arguments. On the remote path, every printer-side failure is mapped through
     * throwException.
     */
    public synchronized void printString() throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.printString();
            return;
        }
        try {
            java.lang.reflect.Method printStr = clazz.getMethod("printString", new Class[0]);
            printStr.invoke(owner, new Object[0]);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * The three ints are boxed in direction, unit, distance order to match the int, int, int
     * lookup. The DIRECTION_ and WALK_ constants are plain ints, so nothing here stops other
     * values from reaching the back end.
     */
    public synchronized void printStringAndWalk(int walkDirection, int walkUnit, int walkDistance) throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.printStringAndWalk(walkDirection, walkUnit, walkDistance);
            return;
        }
        try {
            java.lang.reflect.Method printWalkPaper = clazz.getMethod("printStringAndWalk",
                    new Class[]{int.class, int.class, int.class});
            printWalkPaper.invoke(owner, new Object[]{Integer.valueOf(walkDirection),
                    Integer.valueOf(walkUnit), Integer.valueOf(walkDistance)});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Declares only CommonException, like getVersion, the start overloads and several setters, yet
     * forwards and maps errors exactly like the methods with the long throws lists.
     */
    public synchronized void reset() throws CommonException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.reset();
            return;
        }
        try {
            java.lang.reflect.Method reset = clazz.getMethod("reset", new Class[0]);
            reset.invoke(owner, new Object[0]);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    public synchronized void rollback(int size) throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.rollback(size);
            return;
        }
        try {
            java.lang.reflect.Method rollback = clazz.getMethod("rollback",
                    new Class[]{int.class});
            rollback.invoke(owner, new Object[]{Integer.valueOf(size)});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * markType and offset are boxed in that order to match the int, int lookup.
     */
    public synchronized void searchMark(int markType, int offset) throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.searchMark(markType, offset);
            return;
        }
        try {
            java.lang.reflect.Method searchMark = clazz.getMethod("searchMark",
                    new Class[]{int.class, int.class});
            searchMark.invoke(owner, new Object[]{Integer.valueOf(markType), Integer.valueOf(offset)});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Any int is forwarded unchecked, the ALGIN_ constants included. The local variable name has
     * no effect on which method runs.
     */
    public synchronized void setAlgin(int algin) throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.setAlgin(algin);
            return;
        }

        try {
            java.lang.reflect.Method setalgin = clazz.getMethod("setAlgin",
                    new Class[]{int.class});
            setalgin.invoke(owner, new Object[]{Integer.valueOf(algin)});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * algorithm passes through unchanged; this class attaches no meaning to its value.
     */
    public synchronized void setAlgorithm(int algorithm) throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.setAlgorithm(algorithm);
            return;
        }
        try {
            java.lang.reflect.Method setalgorithm = clazz.getMethod("setAlgorithm",
                    new Class[]{int.class});
            setalgorithm.invoke(owner, new Object[]{Integer.valueOf(algorithm)});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * isAuto is autoboxed by the compiler here rather than with an explicit Boolean.valueOf.
     * Autoboxing calls Boolean.valueOf, so the argument is the same, and invoke unboxes it for the
     * boolean parameter.
     */
    public synchronized void setAutoAdjGray(boolean isAuto) throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.setAutoAdjGray(isAuto);
            return;
        }
        try {
            java.lang.reflect.Method setAutoAdjGray = clazz.getMethod("setAutoAdjGray", new Class[]{boolean.class});
            setAutoAdjGray.invoke(owner, new Object[]{isAuto});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * The flag is boxed and forwarded. Whether bold applies to text already added or only to later
     * text depends on the back end.
     */
    public synchronized void setBold(boolean isTextBold) throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.setBold(isTextBold);
            return;
        }
        try {
            java.lang.reflect.Method setTextBold = clazz.getMethod("setBold",
                    new Class[]{boolean.class});
            setTextBold.invoke(owner, new Object[]{Boolean.valueOf(isTextBold)});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * size is forwarded as is; the local variable name differs from the looked-up method name, and
     * only the string matters.
     */
    public synchronized void setFontSize(int size) throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.setFontSize(size);
            return;
        }
        try {
            java.lang.reflect.Method setFontSize = clazz.getMethod("setFontSize",
                    new Class[]{int.class});
            setFontSize.invoke(owner, new Object[]{Integer.valueOf(size)});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * gray is forwarded without range checks. A remote rejection that matches "InvalidParameter"
     * surfaces as IllegalArgumentException.
     */
    public synchronized void setGray(int gray) throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.setGray(gray);
            return;
        }
        try {
            java.lang.reflect.Method setGray = clazz.getMethod("setGray",
                    new Class[]{int.class});
            setGray.invoke(owner, new Object[]{Integer.valueOf(gray)});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * The flag is boxed with Boolean.valueOf and matched against a primitive boolean parameter.
     */
    public synchronized void setHighlight(boolean isHighlight) throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.setHighlight(isHighlight);
            return;
        }
        try {
            java.lang.reflect.Method setHighlight = clazz.getMethod("setHighlight",
                    new Class[]{boolean.class});
            setHighlight.invoke(owner, new Object[]{Boolean.valueOf(isHighlight)});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Same forwarding as setBold, with its own remote method name.
     */
    public synchronized void setItalic(boolean isTextitalic) throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.setItalic(isTextitalic);
            return;
        }
        try {
            java.lang.reflect.Method setTextItalic = clazz.getMethod("setItalic",
                    new Class[]{boolean.class});
            setTextItalic.invoke(owner, new Object[]{Boolean.valueOf(isTextitalic)});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * adapt passes through unchanged as an int.
     */
    public synchronized void setLableAdapt(int adapt) throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.setLableAdapt(adapt);
            return;
        }
        try {
            java.lang.reflect.Method setLableAdapt = clazz.getMethod("setLableAdapt",
                    new Class[]{int.class});
            setLableAdapt.invoke(owner, new Object[]{Integer.valueOf(adapt)});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    public synchronized void setLableFeedOutNextGap(int size) throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        // Logged before the branch, so the message appears on both paths and on every call.
        Log.i("ThermalPrinterService", "setLableFeedOutNextGap: usbppp");
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.setLableFeedOutNextGap(size);
            return;
        }

        try {
            java.lang.reflect.Method feedoutGap = clazz.getMethod("setLableFeedOutNextGap",
                    new Class[]{int.class});
            feedoutGap.invoke(owner, new Object[]{Integer.valueOf(size)});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * The local variable is named setA4LeftIndent, but the lookup string is setLeftIndent, and the
     * string alone decides the remote method.
     */
    public synchronized void setLeftIndent(int indent) throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.setLeftIndent(indent);
            return;
        }
        try {
            java.lang.reflect.Method setA4LeftIndent =
                    clazz.getMethod("setLeftIndent", new Class[]{int.class});
            setA4LeftIndent.invoke(owner, new Object[]{Integer.valueOf(indent)});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * space is forwarded unchanged and boxed for the int lookup.
     */
    public synchronized void setLineSpace(int space) throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.setLineSpace(space);
            return;
        }
        try {
            java.lang.reflect.Method setLineSpace = clazz.getMethod("setLineSpace",
                    new Class[]{int.class});
            setLineSpace.invoke(owner, new Object[]{Integer.valueOf(space)});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Declares only CommonException while forwarding like the other setters.
     */
    public synchronized void setMonoSpace(boolean isMonoSpace) throws CommonException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.setMonoSpace(isMonoSpace);
            return;
        }
        try {
            java.lang.reflect.Method setMonoSpace = clazz.getMethod("setMonoSpace",
                    new Class[]{boolean.class});
            setMonoSpace.invoke(owner, new Object[]{Boolean.valueOf(isMonoSpace)});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Uses the varargs form of getMethod, which is equivalent to passing a Class array. key is
     * forwarded as given, including null, and level is boxed first to match the int, String order.
     */
    public synchronized void setPrintAuthLevel(int level, String key) throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.setPrintAuthLevel(level, key);
            return;
        }
        try {
            java.lang.reflect.Method setPrintAuthLevel =
                    clazz.getMethod("setPrintAuthLevel", int.class, String.class);
            setPrintAuthLevel.invoke(owner, new Object[]{Integer.valueOf(level), key});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Declares only CommonException. The size is forwarded without conversion on both paths.
     */
    public synchronized void setTextSize(int textSize) throws CommonException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.setTextSize(textSize);
            return;
        }
        try {
            java.lang.reflect.Method setTextSize = clazz.getMethod("setTextSize",
                    new Class[]{int.class});
            setTextSize.invoke(owner, new Object[]{Integer.valueOf(textSize)});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * The local variable is named ExlargeFontSize, but the lookup is for setThripleHeight.
     */
    public synchronized void setThripleHeight(boolean isHeight) throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.setThripleHeight(isHeight);
            return;
        }
        try {
            java.lang.reflect.Method setThripleHeight = clazz.getMethod("setThripleHeight",
                    new Class[]{boolean.class});
            setThripleHeight.invoke(owner,
                    new Object[]{Boolean.valueOf(isHeight)});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * The flag is boxed and forwarded. A failure is mapped through throwException like every other
     * setter.
     */
    public synchronized void setUnderline(boolean isUnderline) throws CommonException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.setUnderline(isUnderline);
            return;
        }
        try {
            java.lang.reflect.Method setUnderline = clazz.getMethod("setUnderline",
                    new Class[]{boolean.class});
            setUnderline.invoke(owner, new Object[]{Boolean.valueOf(isUnderline)});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * grayLevel is autoboxed to an Integer. The int lookup binds the remote start(int) overload,
     * while the String lookup further down binds start(String); getMethod tells them apart only by
     * parameter type.
     */
    public synchronized void start(int grayLevel) throws CommonException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.start(grayLevel);
            return;
        }
        try {
            java.lang.reflect.Method start = clazz.getMethod("start",
                    new Class[]{int.class});
            start.invoke(owner, new Object[]{grayLevel});

        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Never throws a library exception: every failure, including one raised inside the remote
     * stop, is only printed. NoClassObjectsException is created here just to print its trace, so
     * callers get no signal that stopping failed.
     */
    public synchronized void stop() {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.stop();
            return;
        }
        try {
            java.lang.reflect.Method stop = clazz.getMethod("stop", new Class[0]);
            stop.invoke(owner, new Object[0]);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
    }

    /**
     * paperWalk is boxed for the int lookup. Like printLogo, this method declares nothing but
     * still rethrows the library exceptions through the outer catch-all.
     */
    public synchronized void walkPaper(int paperWalk) {
        try {
            if (newUsbThermalPrinter != null) {
                newUsbThermalPrinter.walkPaper(paperWalk);
                return;
            }
            try {
                java.lang.reflect.Method walkPaper = clazz.getMethod("walkPaper",
                        new Class[]{int.class});
                walkPaper.invoke(owner, new Object[]{Integer.valueOf(paperWalk)});
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwException(e);
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * mode is the single element of the argument array, so a null mode reaches the remote method
     * as one null argument rather than as an empty argument list.
     */
    public synchronized void start(String mode) throws CommonException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.start(mode);
            return;
        }
        try {
            java.lang.reflect.Method start = clazz.getMethod("start",
                    new Class[]{String.class});
            start.invoke(owner, new Object[]{mode});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * The three-argument overload. Its lookup has no boolean.class, so it binds to the remote
     * printLogoRaw that takes only the bytes, width and height.
     */
    public synchronized void printLogoRaw(byte[] Raw, int width, int height) throws DeviceAlreadyOpenException, DeviceNotFoundException, DeviceNotOpenException, InternalErrorException, NoClassObjectsException, NotSupportYetException, BlackBlockNotFoundException, DeviceTransmitDataException, FontErrorException, LowPowerException, NoPaperException, OverHeatException, TimeoutException {
        if (newUsbThermalPrinter != null) {
            newUsbThermalPrinter.printLogoRaw(Raw, width, height);
            return;
        }
        try {
            java.lang.reflect.Method printLogoRaw = clazz.getMethod("printLogoRaw",
                    new Class[]{byte[].class, int.class, int.class});
            printLogoRaw.invoke(owner, new Object[]{Raw, Integer.valueOf(width), Integer.valueOf(height)});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwException(e);
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so thrown leaves unchanged whatever
        // its real type. At each call site T is inferred as RuntimeException, so callers need not
        // declare it. The RuntimeException return type lets callers write throw rethrow(...),
        // which tells the compiler control ends there.
        throw (T) thrown;
    }
}
