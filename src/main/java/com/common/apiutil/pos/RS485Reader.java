/*
 * Wraps an RS485 reader behind one set of methods and forwards every call by reflection to one of
 * two backends. The constructor picks the backend once. If SystemUtil reports the service APK as
 * installed, it loads the reader class from the com.common.service package and creates an
 * instance. Otherwise it targets the RS485ServiceManager class and uses the system service named
 * RS485Reader. The two backends name and shape their methods differently, so most methods branch
 * again on the same check. All methods are synchronized on the instance, so calls never overlap.
 */
package com.common.apiutil.pos;

import android.content.Context;
import android.content.pm.PackageManager;

import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.util.SystemUtil;
import com.common.callback.IRSReaderListener;
import com.common.callback.IRSReaderListenerHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import unnamed.ExceptionMessageMatcher;

public class RS485Reader {
	/**
	 * Backend class and target instance. Both stay null if construction failed, so later lookups
	 * throw NullPointerException, which each method catches before returning its failure value.
	 */
	private Class clazz = null;
	private Object owner = null;
	/**
	 * Set only in the service APK branch; setRSReaderListener needs it to reach that package's
	 * class loader.
	 */
	private Context mContext = null;

	public RS485Reader(Context context) {
		// Runs before any class loading or method lookup in this object.
		SystemUtil.releaseReflectionLimit();
		try {
			if (SystemUtil.isInstallServiceApk()) {
				// CONTEXT_INCLUDE_CODE lets this context's class loader load the package's
				// classes, which the loadClass call below depends on.
				mContext = context.createPackageContext("com.common.service",
						Context.CONTEXT_INCLUDE_CODE
								| Context.CONTEXT_IGNORE_SECURITY);
				ClassLoader cl = mContext.getClassLoader();
				clazz = cl.loadClass("com.common.service.common.RS485Reader");
				owner = clazz.newInstance();
			} else {
				clazz = Class
						.forName("com.common.sdk.rsreader.RS485ServiceManager");
				// The target is whatever the system service lookup returns. If that is null, every
				// later invoke throws NullPointerException and the method returns its failure
				// value.
				owner = context.getSystemService("RS485Reader");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			ExceptionMessageMatcher.reportMissing();
		}
	}

	/**
	 * The call is the same on both backends. Any failure yields an empty string rather than null.
	 */
	public synchronized String getSerialPath(int SN) {
		try {
			Method method = clazz.getMethod("getSerialPath", int.class);
			return (String) method.invoke(owner, SN);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return "";
	}

	/**
	 * Calls rsDestroy on the service APK and close on the system service. Both results are cast to
	 * Integer, and -1 means the call could not be made.
	 */
	public synchronized int rsDestroy() {
		try {
			if (SystemUtil.isInstallServiceApk()) {
				Method method = clazz.getMethod("rsDestroy", (Class[]) null);
				return (Integer) method.invoke(owner, (Object[]) null);
			} else {
				Method method = clazz.getMethod("close", (Class[]) null);
				return (Integer) method.invoke(owner, (Object[]) null);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return -1;
	}

	/**
	 * The system service's open takes only the baud rate, so SN is dropped there. For example,
	 * rsOpen(1, 9600) becomes open(9600).
	 */
	public synchronized int rsOpen(int SN, int baudrate) {
		try {
			if (SystemUtil.isInstallServiceApk()) {
				Method method = clazz.getMethod("rsOpen", new Class[] {
						Integer.TYPE, Integer.TYPE });
				return (Integer) method.invoke(owner, SN, baudrate);
			} else {
				Method method = clazz.getMethod("open", int.class);
				return (Integer) method.invoke(owner, baudrate);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return -1;
	}

	/**
	 * The system service's write takes an explicit length, which is always the whole array. For
	 * example, a 5-byte array becomes write(data, 5).
	 */
	public synchronized int rsSend(byte[] data) {
		try {
			if (SystemUtil.isInstallServiceApk()) {
				Method method = clazz.getMethod("rsSend",
						new Class[] { byte[].class });
				return (Integer) method.invoke(owner, data);
			} else {
				Method method = clazz.getMethod("write", new Class[] {
						byte[].class, Integer.TYPE });
				return (Integer) method.invoke(owner, data, data.length);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return -1;
	}

	/**
	 * As in rsOpen, SN reaches only the service APK backend; the system service gets
	 * setMode(mode).
	 */
	public synchronized int setMode(int SN, int mode) {
		try {
			if (SystemUtil.isInstallServiceApk()) {
				Method method = clazz.getMethod("setMode", new Class[] {
						Integer.TYPE, Integer.TYPE });
				return (Integer) method.invoke(owner, SN, mode);
			} else {
				Method method = clazz.getMethod("setMode", int.class);
				return (Integer) method.invoke(owner, mode);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return -1;
	}

	public synchronized void setRSReaderListener(IRSReaderListener listener) {
		try {
			if (SystemUtil.isInstallServiceApk()) {
				// The service's listener interface lives in its own class loader, so bridge it via a proxy
				Class listenerClass = mContext.getClassLoader()
						.loadClass("com.common.callback.IRSReaderListener");
				Method method = clazz.getMethod("setRSReaderListener",
						new Class[] { listenerClass });
				// Calls the service makes on the proxy go to this handler, which is built around
				// the caller's listener.
				IRSReaderListenerHandler handler = new IRSReaderListenerHandler(
						listener);
				Object proxy = Proxy.newProxyInstance(
						mContext.getClassLoader(),
						new Class[] { listenerClass }, handler);
				method.invoke(owner, new Object[] { proxy });
			} else {
				// The system service takes the caller's listener directly through addListener,
				// using this side's IRSReaderListener type.
				Method method = clazz.getMethod("addListener",
						new Class[] { IRSReaderListener.class });
				method.invoke(owner, listener);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Variant without SN. Both branches call the backend's single-int setMode, and -1 again means
	 * failure.
	 */
	@Deprecated
	public synchronized int setMode(int mode) {
		try {
			if (SystemUtil.isInstallServiceApk()) {
				Method method = clazz.getMethod("setMode",
						new Class[] { Integer.TYPE });
				return (Integer) method.invoke(owner, mode);
			} else {
				Method method = clazz.getMethod("setMode", new Class[] { int.class });
				return (Integer) method.invoke(owner, mode);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return -1;
	}

}
