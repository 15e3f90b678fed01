/*
 * Forwards power-switch and status requests for device peripherals to a backing object chosen at
 * construction and reached only through reflection. The constructor picks one of two sources based
 * on SystemUtil.isInstallServiceApk(): a system service looked up by name and paired with a
 * separately loaded class, or a class loaded from the com.common.service package and built with
 * the caller's context. The pair clazz and owner is the only shared state. Every public method
 * looks up a method of the same name on clazz at call time, invokes it on owner under the instance
 * lock, and unboxes its Integer result. Failures never reach the caller as checked exceptions;
 * they are printed and turned into the int codes 61447 or 61448.
 */
package com.common.apiutil.powercontrol;

import android.content.Context;
import android.content.pm.PackageManager;

import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.util.SystemUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import unnamed.ExceptionMessageMatcher;

/**
 * Raw Class and Constructor types are used throughout, so the raw-type warning is suppressed for
 * the whole class.
 */
@SuppressWarnings("rawtypes")
public class PowerControl {
	/**
	 * Receiver for every reflective call, set only in the constructor; it stays null if setup
	 * failed.
	 */
	private Object owner = null;
	/**
	 * Class whose methods are looked up by name, set only in the constructor; while it is null,
	 * every wrapper's getMethod throws NullPointerException and the wrapper returns 61447.
	 */
	private Class clazz = null;

	/**
	 * Resolves clazz and owner once. Nothing later re-resolves them, so an instance whose setup
	 * failed keeps returning error codes for its whole life.
	 */
	public PowerControl(Context context) {
		// Runs first so that the reflective class loading and method lookups that follow happen
		// after SystemUtil has lifted its reflection limit.
		SystemUtil.releaseReflectionLimit();

		// In this branch clazz and owner come from separate lookups, so each later invoke works
		// only if the object returned by getSystemService is an instance of that class.
		if (!SystemUtil.isInstallServiceApk()) {
			try {
				clazz = Class
						.forName("com.common.sdk.power.PowerControlServiceManager");
				owner = context.getSystemService("PowerControl");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			Context serviceContext;
			try {
				// CONTEXT_INCLUDE_CODE makes the package context carry a class loader for that
				// package's code, and CONTEXT_IGNORE_SECURITY lets that context be created for a
				// package other than this app.
				serviceContext = context.createPackageContext(
						"com.common.service",
						Context.CONTEXT_INCLUDE_CODE
								| Context.CONTEXT_IGNORE_SECURITY);
				// The class must come through this loader, because the app's own loader does not
				// see the other package's classes.
				ClassLoader classLoader = serviceContext.getClassLoader();
				clazz = classLoader
						.loadClass("com.common.service.power.PowerControl");

				// The scan keeps the first declared constructor with exactly one parameter. If
				// none has one parameter, the loop ends holding the last constructor it examined,
				// and if the class declares none, constructor stays null.
				Constructor[] constructs = clazz.getDeclaredConstructors();
				Constructor constructor = null;
				for (int j = 0; j < constructs.length; j++) {
					constructor = constructs[j];
					if (constructor.getGenericParameterTypes().length == 1) {
						break;
					}
				}
				// Example: with declared constructors (Context, int) and (Context), the scan stops
				// at the second, and newInstance passes the caller's context as its only argument.
				owner = constructor.newInstance(context);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				// A NullPointerException raised anywhere in this setup, such as a null
				// constructor, is routed to ExceptionMessageMatcher.reportMissing() instead of
				// printing its trace.
				ExceptionMessageMatcher.reportMissing();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The pattern shared by every wrapper: synchronized (this) serialises calls made through one
	 * instance, but separate instances are not serialised against each other.
	 */
	public int beepPower(int enable) {
		synchronized (this) {
			try {
				return ((Integer) clazz.getMethod("beepPower",
						new Class[] { Integer.TYPE }).invoke(owner,
						new Object[] { Integer.valueOf(enable) })).intValue();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				// IllegalAccessException and NoSuchMethodException both map to 61447. A failure
				// thrown by the target itself, which arrives as InvocationTargetException, maps to
				// 61448. This lets a caller tell a missing or inaccessible method from a target
				// that ran and threw.
				return 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return 61448;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return 61447;
			} catch (NullPointerException e) {
				// A null clazz or owner is reported as a NoClassObjectsException trace, and
				// control falls through to the final return, giving 61447.
				new NoClassObjectsException().printStackTrace();
			}
			return 61447;
		}
	}

	public int cryptoCardPower(int enable) {
		synchronized (this) {
			try {
				return ((Integer) clazz.getMethod("cryptoCardPower",
						new Class[] { Integer.TYPE }).invoke(owner,
						new Object[] { Integer.valueOf(enable) })).intValue();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return 61448;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return 61447;
			} catch (NullPointerException e) {
				new NoClassObjectsException().printStackTrace();
			}
			return 61447;
		}
	}

	public int decodePower(int enable) {
		synchronized (this) {
			try {
				return ((Integer) clazz.getMethod("decodePower",
						new Class[] { Integer.TYPE }).invoke(owner,
						new Object[] { Integer.valueOf(enable) })).intValue();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return 61448;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return 61447;
			} catch (NullPointerException e) {
				// Unlike beepPower, this branch prints the NullPointerException itself rather than
				// a NoClassObjectsException, but the code returned is the same 61447.
				e.printStackTrace();
			}
			return 61447;
		}
	}

	/**
	 * enable is boxed with Integer.valueOf and matched against a primitive int parameter
	 * (Integer.TYPE). invoke unboxes it, so the target must declare int, not Integer.
	 */
	public int ethernetPower(int enable) {
		synchronized (this) {
			try {
				return ((Integer) clazz.getMethod("ethernetPower",
						new Class[] { Integer.TYPE }).invoke(owner,
						new Object[] { Integer.valueOf(enable) })).intValue();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return 61448;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return 61447;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return 61447;
		}
	}

	public int externalUsbPower(int enable) {
		synchronized (this) {
			try {
				return ((Integer) clazz.getMethod("externalUsbPower",
						new Class[] { Integer.TYPE }).invoke(owner,
						new Object[] { Integer.valueOf(enable) })).intValue();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return 61448;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return 61447;
			} catch (NullPointerException e) {
				new NoClassObjectsException().printStackTrace();
			}
			return 61447;
		}
	}

	/**
	 * getMethod finds only public methods, including inherited ones. A non-public fingerPrintPower
	 * on the target yields NoSuchMethodException and 61447.
	 */
	public int fingerPrintPower(int enable) {
		synchronized (this) {
			try {
				return ((Integer) clazz.getMethod("fingerPrintPower",
						new Class[] { Integer.TYPE }).invoke(owner,
						new Object[] { Integer.valueOf(enable) })).intValue();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return 61448;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return 61447;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return 61447;
		}
	}

	/**
	 * Reads a status rather than switching power. num is passed unchanged as the target's single
	 * int argument, and the target's value is returned as is.
	 */
	public int getCaseSwitchStatus(int num) {
		synchronized (this) {
			try {
				return ((Integer) clazz.getMethod("getCaseSwitchStatus",
						new Class[] { Integer.TYPE }).invoke(owner,
						new Object[] { Integer.valueOf(num) })).intValue();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return 61448;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return 61447;
			} catch (NullPointerException e) {
				new NoClassObjectsException().printStackTrace();
			}
			return 61447;
		}
	}

	/**
	 * The empty Class and Object arrays are the reflective form of a call with no parameters, so
	 * only a zero-argument getDialSwitchStatus on the target matches.
	 */
	public int getDialSwitchStatus() {
		synchronized (this) {
			try {
				return ((Integer) clazz.getMethod("getDialSwitchStatus",
						new Class[0]).invoke(owner, new Object[0])).intValue();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return 61448;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return 61447;
			} catch (NullPointerException e) {
				new NoClassObjectsException().printStackTrace();
			}
			return 61447;
		}
	}

	/**
	 * Only enable is forwarded, to a target hdmiPower taking one int. Example: hdmiPower(3, 1)
	 * invokes hdmiPower(1) on owner.
	 */
	public int hdmiPower(int num, int enable) {
		synchronized (this) {
			try {
				return ((Integer) clazz.getMethod("hdmiPower",
						new Class[] { Integer.TYPE }).invoke(owner,
						new Object[] { Integer.valueOf(enable) })).intValue();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return 61448;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return 61447;
			} catch (NullPointerException e) {
				new NoClassObjectsException().printStackTrace();
			}
			return 61447;
		}
	}

	/**
	 * The method name string must match the target exactly. A misspelling is not caught at compile
	 * time and only shows up as 61447 at run time.
	 */
	public int iccardPower(int enable) {
		synchronized (this) {
			try {
				return ((Integer) clazz.getMethod("iccardPower",
						new Class[] { Integer.TYPE }).invoke(owner,
						new Object[] { Integer.valueOf(enable) })).intValue();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return 61448;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return 61447;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return 61447;
		}
	}

	/**
	 * The Method object is looked up again on every call rather than kept, so each call pays for
	 * the lookup while holding the lock.
	 */
	public int idcardPower(int enable) {
		synchronized (this) {
			try {
				return ((Integer) clazz.getMethod("idcardPower",
						new Class[] { Integer.TYPE }).invoke(owner,
						new Object[] { Integer.valueOf(enable) })).intValue();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return 61448;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return 61447;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return 61447;
		}
	}

	/**
	 * enable is forwarded without a range check, so the target alone decides which values it
	 * accepts.
	 */
	public int irisPower(int enable) {
		synchronized (this) {
			try {
				return ((Integer) clazz.getMethod("irisPower",
						new Class[] { Integer.TYPE }).invoke(owner,
						new Object[] { Integer.valueOf(enable) })).intValue();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return 61448;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return 61447;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return 61447;
		}
	}

	/**
	 * Resolves the two-int signature, so the target must declare lanPower(int, int). Arguments are
	 * passed in the order num, enable.
	 */
	public int lanPower(int num, int enable) {
		synchronized (this) {
			try {
				return ((Integer) clazz.getMethod("lanPower",
						new Class[] { Integer.TYPE, Integer.TYPE }).invoke(
						owner, new Object[] { Integer.valueOf(num),
								Integer.valueOf(enable) })).intValue();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return 61448;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return 61447;
			} catch (NullPointerException e) {
				new NoClassObjectsException().printStackTrace();
			}
			return 61447;
		}
	}

	/**
	 * getMethod needs an exact match, so the first parameter must be declared as String on the
	 * target. A null num is passed through as a null argument.
	 */
	public int miscPower(String num, int enable) {
		synchronized (this) {
			try {
				return ((Integer) clazz.getMethod("miscPower",
						new Class[] { String.class, Integer.TYPE }).invoke(
						owner, new Object[] { num, Integer.valueOf(enable) }))
						.intValue();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return 61448;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return 61447;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return 61447;
		}
	}

	/**
	 * Same two-int form as lanPower, with num first and enable second.
	 */
	public int mposPower(int num, int enable) {
		synchronized (this) {
			try {
				return ((Integer) clazz.getMethod("mposPower",
						new Class[] { Integer.TYPE, Integer.TYPE }).invoke(
						owner, new Object[] { Integer.valueOf(num),
								Integer.valueOf(enable) })).intValue();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return 61448;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return 61447;
			} catch (NullPointerException e) {
				new NoClassObjectsException().printStackTrace();
			}
			return 61447;
		}
	}

	public int nfcPower(int enable) {
		synchronized (this) {
			try {
				// Repeats the constructor's SystemUtil.isInstallServiceApk() test to choose the
				// name: nfcPower on the service package's class, usbNfcPower on the system-service
				// class. The test must give the same answer as it did at construction, or the name
				// is looked up on the wrong class.
				if (SystemUtil.isInstallServiceApk()) {
					return ((Integer) clazz.getMethod("nfcPower",
							new Class[] { Integer.TYPE }).invoke(owner,
							new Object[] { Integer.valueOf(enable) }))
							.intValue();
				} else {
					return ((Integer) clazz.getMethod("usbNfcPower",
							new Class[] { Integer.TYPE }).invoke(owner,
							new Object[] { Integer.valueOf(enable) }))
							.intValue();
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return 61448;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return 61447;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return 61447;
		}
	}

	public int printerPower(int enable) {
		synchronized (this) {
			try {
				return ((Integer) clazz.getMethod("printerPower",
						new Class[] { Integer.TYPE }).invoke(owner,
						new Object[] { Integer.valueOf(enable) })).intValue();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return 61447;
			} catch (InvocationTargetException e) {
				// A failure thrown by the target arrives wrapped in InvocationTargetException.
				// Only its trace is printed, and the caller sees 61448.
				e.printStackTrace();
				return 61448;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return 61447;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return 61447;
		}
	}

	/**
	 * Same single-int forwarding as printerPower, using the target's psamcardPower.
	 */
	public int psamcardPower(int enable) {
		synchronized (this) {
			try {
				return ((Integer) clazz.getMethod("psamcardPower",
						new Class[] { Integer.TYPE }).invoke(owner,
						new Object[] { Integer.valueOf(enable) })).intValue();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return 61448;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return 61447;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return 61447;
		}
	}

	public int pspPower(int enable) {
		synchronized (this) {
			try {
				return ((Integer) clazz.getMethod("pspPower",
						new Class[] { Integer.TYPE }).invoke(owner,
						new Object[] { Integer.valueOf(enable) })).intValue();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return 61448;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return 61447;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return 61447;
		}
	}

	/**
	 * Same single-int forwarding, using the target's uhfPower; the result is the target's own
	 * value unless a reflective step fails.
	 */
	public int uhfPower(int enable) {
		synchronized (this) {
			try {
				return ((Integer) clazz.getMethod("uhfPower",
						new Class[] { Integer.TYPE }).invoke(owner,
						new Object[] { Integer.valueOf(enable) })).intValue();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return 61448;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return 61447;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return 61447;
		}
	}

	public int usbCameraPower(int enable) {
		synchronized (this) {
			try {
				return ((Integer) clazz.getMethod("usbCameraPower",
						new Class[] { Integer.TYPE }).invoke(owner,
						new Object[] { Integer.valueOf(enable) })).intValue();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return 61448;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return 61447;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return 61447;
		}
	}

	@Deprecated
	public int usbNfcPower(int enable) {
		synchronized (this) {
			try {
				return ((Integer) clazz.getMethod("usbNfcPower",
						new Class[] { Integer.TYPE }).invoke(owner,
						new Object[] { Integer.valueOf(enable) })).intValue();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return 61448;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return 61447;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return 61447;
		}
	}

	/**
	 * The two usbPower overloads resolve different target signatures through their Class arrays:
	 * this one resolves usbPower(int, int) with num then enable, and the one-argument overload
	 * resolves usbPower(int).
	 */
	public int usbPower(int num, int enable) {
		synchronized (this) {
			try {
				return ((Integer) clazz.getMethod("usbPower",
						new Class[] { Integer.TYPE, Integer.TYPE }).invoke(
						owner, new Object[] { Integer.valueOf(num),
								Integer.valueOf(enable) })).intValue();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return 61448;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return 61447;
			} catch (NullPointerException e) {
				new NoClassObjectsException().printStackTrace();
			}
			return 61447;
		}
	}

	/**
	 * As with every single-int switch here, 61447 may mean the method is absent or inaccessible,
	 * or that no backing objects were created.
	 */
	public int zinkPower(int enable) {
		synchronized (this) {
			try {
				return ((Integer) clazz.getMethod("zinkPower",
						new Class[] { Integer.TYPE }).invoke(owner,
						new Object[] { Integer.valueOf(enable) })).intValue();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return 61448;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return 61447;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return 61447;
		}
	}

	/**
	 * One-argument usbPower. getMethod resolves it separately from the two-argument form, so the
	 * target may provide either signature or both.
	 */
	public int usbPower(int enable) {
		synchronized (this) {
			try {
				return ((Integer) clazz.getMethod("usbPower",
						new Class[] { Integer.TYPE }).invoke(owner,
						new Object[] { Integer.valueOf(enable) })).intValue();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return 61447;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return 61448;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return 61447;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return 61447;
		}
	}
}
