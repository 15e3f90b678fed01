/*
 * Forwards device I/O calls (GPIO, relays, colour LEDs, Wiegand and input events) by reflection to
 * a CommonUtil object loaded from the com.common.service package. When SystemUtil reports that the
 * service is not installed, some calls go instead to local helpers: FaceUtil, Led and
 * WiegandRd2Dept. The constructor must run first, because it sets clazz, owner and the local
 * helpers that every method reads. Every method locks on this instance, so calls from different
 * threads run one at a time. Failures are printed rather than thrown, and the int methods report
 * them through fixed return codes.
 */
package com.common.apiutil.pos;

import android.content.Context;
import android.content.pm.PackageManager;

import com.common.apiutil.CommonException;
import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.led.Led;
import com.common.apiutil.util.SystemUtil;
import com.common.callback.IInputListener;
import com.common.callback.IInputListenerHandler;
import com.common.face.api.FaceUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import unnamed.ExceptionMessageMatcher;

@SuppressWarnings("ALL") public class CommonUtil {

    /**
     * Package context of com.common.service. Its class loader resolves the service classes and the
     * listener interface used for proxies. It stays null if the package cannot be opened.
     */
    private Context mContext;
    /**
     * Instance of the service CommonUtil that every reflective call is invoked on. If construction
     * failed it stays null, and each later call then ends in its NullPointerException branch.
     */
    private Object owner;
    /**
     * Service-side class whose public methods are looked up by name on each call. It is null when
     * loading failed.
     */
    private Class clazz;
    /**
     * Created only in the constructor and only when the service is absent. setColorLed uses it on
     * that path.
     */
    private Led mLed;
    /**
     * Created only when the service is absent. setInputListener and wiegandSend use it on their
     * non-service paths.
     */
    private WiegandRd2Dept mWiegandRd;

    public CommonUtil(Context context) {
        SystemUtil.releaseReflectionLimit();
        try {
            // CONTEXT_INCLUDE_CODE makes the returned context's class loader able to load the
            // other package's classes. CONTEXT_IGNORE_SECURITY allows this without a matching
            // signature, so only the package that came with the system image is loaded.
            if (!SystemUtil.isInstallServiceApk()) {
                throw new PackageManager.NameNotFoundException("com.common.service");
            }
            mContext = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE
                    | Context.CONTEXT_IGNORE_SECURITY);
            clazz = mContext.getClassLoader().loadClass("com.common.service.common.CommonUtil");
            Constructor cr = null;
            // Picks the first declared constructor with exactly one parameter. If none matches, cr
            // is left at the last constructor tried. If there are no constructors, cr stays null,
            // so newInstance throws NullPointerException.
            Constructor[] constructors = clazz.getDeclaredConstructors();
            for (int i = 0; i < constructors.length; i++) {
                cr = constructors[i];
                if (cr.getGenericParameterTypes().length == 1) {
                    break;
                }
            }
            // The caller's context, not the package context, is what the service constructor
            // receives.
            owner = cr.newInstance(context);
        } catch (PackageManager.NameNotFoundException e) {
            // Every failure in this block is only logged. That leaves clazz or owner null, which
            // later calls treat as a missing object.
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            ExceptionMessageMatcher.reportMissing();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // In the service case mLed and mWiegandRd remain null; only the non-service branches below
        // touch them.
        if (!SystemUtil.isInstallServiceApk()) {
            mWiegandRd = new WiegandRd2Dept(context);
            mLed = new Led(context);
        }
    }

    /**
     * register the receiver
     *
     * @param context ActivityContext
     */
    public synchronized void registerInputBroadcast(Context context) {
        try {
            // A null clazz or owner raises NullPointerException here, which is reported by
            // printing a NoClassObjectsException.
            clazz.getMethod("registerInputBroadcast", Context.class).invoke(owner,
                    context);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
    }

    /**
     * release receiver
     */
    public synchronized void unRegisterInputBroadcast() {
        try {
            // Counterpart of registerInputBroadcast; it has no local fallback, so it only acts
            // through the service object.
            clazz.getMethod("unRegisterInputBroadcast").invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
    }

    /**
     * Set up InputListener
     *
     * @param in InputListener
     */
    public synchronized void setInputListener(final IInputListener in) {
        // Without the service, the listener goes straight to the local Wiegand reader and the
        // reflective path is skipped.
        if (!SystemUtil.isInstallServiceApk()) {
            try {
                mWiegandRd.addInputListener(in);
            } catch (CommonException e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            // The service's listener interface is loaded through the service class loader because
            // the reflected method's parameter type must match that class exactly. The app's own
            // IInputListener type would not match it.
            Class listenerClass = mContext.getClassLoader()
                    .loadClass("com.common.pos.api.util.InputListener");
            Class<?>[] listenerTypes = {listenerClass};
            // The proxy implements the loaded interface, and every call on it goes to the
            // IInputListenerHandler built from in.
            clazz.getMethod("setInputListener", listenerTypes).invoke(this.owner,
                    Proxy.newProxyInstance(mContext.getClassLoader(), listenerTypes,
                            new IInputListenerHandler(in)) );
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
     * get interface status
     *
     * @param type interface type
     */
    public synchronized int[] getGPIOStatus(int type) {
        if (!SystemUtil.isInstallServiceApk()) {
            // For example, GetGpioState returning 1 yields {-1, 20000008}, 0 yields {-1,
            // 20000007}, and any other value yields {-1, -1}. Index 0 is always -1 on this path.
            int state = FaceUtil.GetGpioState(type);
            int[] arr = new int[2];
            arr[0] = -1;
            arr[1] = state == 1 ? 20000008 : (state == 0 ? 20000007 : -1);
            return arr;
        }
        try {
            return (int[]) clazz.getMethod("getGPIOStatus", int.class).invoke(
                    owner, type);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        // Reached only after a reflective failure, so the caller receives {-1, -1}.
        int ret[] = new int[2];
        ret[0] = -1;
        ret[1] = -1;
        return ret;
    }

    /**
     * Set Iot gpio state
     * @param gpio Gpio serial number
     * @param state The status
     */
    public int setGPIOControl(int gpio, int state) {
        synchronized (this) {
            try {
                Class[] pt = new Class[]{int.class, int.class};
                // The result is unboxed from Integer. An exception thrown inside the service
                // method returns 61448, while access, lookup and null-object failures return
                // 61447.
                return ((Integer) this.clazz.getMethod("setGPIOControl", pt).invoke(this.owner, gpio, state) );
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
                return 61447;
            }
        }
    }

    /**
     * @param gpio Gpio serial number
     * @param level The level
     */
    public int setGPIOLevel(int gpio, int level) {
        synchronized (this) {
            try {
                Class[] pt = new Class[]{int.class, int.class};
                // Same call pattern and return codes as setGPIOControl, with level as the second
                // argument.
                return ((Integer) this.clazz.getMethod("setGPIOLevel", pt).invoke(this.owner, gpio, level) );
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
                return 61447;
            }
        }
    }

    /**
     * Set up the wiegand interface input and output
     *
     * @param state direction
     */
    public int setWiegandDirection(int state) {
        synchronized (this) {
            try {
                // There is no local fallback. When clazz or owner is null the result is 61447.
                return ((Integer) this.clazz.getMethod("setWiegandDirection", int.class).invoke(this.owner, state) );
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
                return 61447;
            }
        }
    }

    /**
     * Switch input
     */
    @Deprecated
    public int switchInput(String name, String type, int ms) {
        synchronized (this) {
            try {
                // ms is reused to hold the service's return value.
                ms = (Integer) this.clazz.getMethod("switchInput", String.class, String.class, int.class)
                        .invoke(this.owner, name, type, ms);
                return ms;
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
                return 61447;
            }
        }
    }

    /**
     * @param state relay status control
     */
    public int switchInput(String state) {
        synchronized (this) {
            try {
                // Selects the single-String overload on the service class; it returns the same
                // error codes as the other reflective calls.
                return (Integer) this.clazz.getMethod("switchInput", String.class).invoke(this.owner, state);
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
                return 61447;
            }
        }
    }

    /**
     * Set Relay on/off
     *
     * @param id Port
     * @param state relay state
     */
    public int setRelayPower(int id, int state) {
        synchronized (this) {
            // Without the service, the relay is set directly through FaceUtil.RelaysSet, and the
            // reflective path is never tried.
            if (!SystemUtil.isInstallServiceApk()) {
                return FaceUtil.RelaysSet(id, state);
            }
            try {
                return ((Integer)this.clazz.getMethod("setRelayPower", int.class, int.class).invoke(this.owner, id, state) );
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return 61448;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            // Access, lookup and null-object failures fall through their catch blocks to this
            // shared 61447 return.
            return 61447;
        }
    }

    /**
     * gradient color
     *
     * @param color light color
     * @param type light status
     * @param waybill light type
     */
    public int setColorLed(int color, int type, int waybill) {
        synchronized (this) {
            // Here the service path is checked first. Without the service, the local Led handles
            // the call, and a CommonException becomes -1.
            if (SystemUtil.isInstallServiceApk()) {
                try {
                    return ((Integer) this.clazz.getMethod("setColorLed", Integer.TYPE, Integer.TYPE, Integer.TYPE )
                            .invoke(this.owner, color, type, waybill));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    // This branch returns 61448 without printing the cause.
                    return 61448;
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    new NoClassObjectsException().printStackTrace();
                }
                return 61447;
            }
            try {
                return mLed.setColorLed(color, type, waybill);
            } catch (CommonException e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * proximity sensor
     */
    public int getPriximitySensorStatus(int temperature) {
        synchronized (this) {
            try {
                // No local fallback exists, so without a loaded service object the result is
                // 61447.
                return (Integer) this.clazz.getMethod("getPriximitySensorStatus", int.class)
                        .invoke(this.owner, temperature);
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
                return 61447;
            }
        }
    }

    /**
     * send Wiegand interface data
     *
     * @param interval wiegand sending interval
     * @param data      data
     */
    public int wiegandSend(int interval, byte[] data) {
        synchronized (this) {
            // The service path mirrors setColorLed; otherwise the local Wiegand reader sends the
            // data.
            if (SystemUtil.isInstallServiceApk()) {
                try {
                    return (Integer) this.clazz.getMethod("wiegandSend", int.class, byte[].class).invoke(this.owner,
                            interval, data);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    return 61448;
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    new NoClassObjectsException().printStackTrace();
                }
                return 61447;
            }
            try {
                // The byte count is taken from data.length, so data must not be null here. A
                // CommonException gives -1.
                return mWiegandRd.wiegandSend(interval, data, data.length);
            } catch (CommonException e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

}
