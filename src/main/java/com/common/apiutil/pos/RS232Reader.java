/*
 * Opens, writes to and closes a serial port and registers a receive listener, all by reflection on
 * one of two back ends. SystemUtil.isInstallServiceApk picks between a system service object,
 * obtained with getSystemService and typed as RS232ServiceManager, and an RS232Reader loaded from
 * the com.common.service package. Each method re-checks that flag to choose matching method names
 * (open/write/close versus rsOpen/rsSend/rsDestroy), so the flag must give the same answer it gave
 * at construction. Errors are printed and reported as -1, an empty path, or no effect.
 */
package com.common.apiutil.pos;

import android.content.Context;
import android.content.pm.PackageManager;

import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.util.SystemUtil;
import com.common.callback.IRSReaderListener;
import com.common.callback.IRSReaderListenerHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import unnamed.ExceptionMessageMatcher;

@SuppressWarnings("ALL") public class RS232Reader {

    /**
     * Receiver of every reflective call: either the system service object or the service-package
     * instance. It is null if construction failed.
     */
    private Object owner;
    private Class clazz;
    /**
     * Set only on the service path, where setRSReaderListener needs its class loader.
     */
    private Context mContext;

    public RS232Reader(Context context) {
        SystemUtil.releaseReflectionLimit();
        try {
            if (!SystemUtil.isInstallServiceApk()) {
                clazz = Class.forName("com.common.sdk.rsreader.RS232ServiceManager");
                // The system service is fetched by the name "RS232Reader", while its methods are
                // found on RS232ServiceManager.
                owner = context.getSystemService("RS232Reader");
            } else {
                mContext = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE
                        | Context.CONTEXT_IGNORE_SECURITY);
                clazz = mContext.getClassLoader().loadClass("com.common.service.common.RS232Reader");
                // The service-package class is created through its no-argument constructor.
                owner = clazz.newInstance();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Failures here are only logged. clazz or owner is left null, so later calls reach
            // their NullPointerException branch and return their failure value.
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

    public synchronized int rsOpen(int ttySX, int baudrate) {
        try {
            if (SystemUtil.isInstallServiceApk()) {
                return ((Integer) clazz.getMethod("rsOpen", new Class[]{int.class, int.class}).invoke(owner, ttySX, baudrate));
            } else {
                // The system back end's open takes only the baud rate; ttySX is passed only on the
                // service path.
                return ((Integer) clazz.getMethod("open", int.class).invoke(owner, baudrate));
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

    public synchronized String getSerialPath(int ttySX) {
        try {
            // The method name is the same on both back ends. An empty string means the call
            // failed.
            return (String) clazz.getMethod("getSerialPath", int.class).invoke(owner, ttySX);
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

    public synchronized int rsSend(byte[] buff) {
        try {
            if (SystemUtil.isInstallServiceApk()) {
                return ((Integer) clazz.getMethod("rsSend", new Class[] {byte[].class}).invoke(owner, new Object[] {buff }));
            } else {
                // The system back end's write also takes a length, which is the whole buffer's
                // length, so buff must not be null.
                return ((Integer) clazz.getMethod("write", new Class[] {byte[].class, int.class })
                        .invoke(owner, new Object[] {buff, buff.length }));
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

    public synchronized int rsDestroy() {
        try {
            if (SystemUtil.isInstallServiceApk()) {
                // A null parameter-type array and a null argument array both select and call a
                // no-argument method.
                return ((Integer) clazz.getMethod("rsDestroy", null).invoke(owner, null));
            } else {
                return ((Integer) clazz.getMethod("close", null).invoke(owner, null));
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

    public synchronized void setRSReaderListener(final IRSReaderListener listener) {
        try {
            if (!SystemUtil.isInstallServiceApk()) {
                // The system back end takes the caller's IRSReaderListener directly. Only the
                // service path needs a proxy over the interface loaded from the service class
                // loader.
                this.clazz.getMethod("addListener", IRSReaderListener.class).invoke(owner, listener);
            } else {
                Class listenerClass = mContext.getClassLoader().loadClass("com.common.callback.IRSReaderListener");
                Class<?>[] listenerTypes = {listenerClass };
                this.clazz.getMethod("setRSReaderListener", listenerTypes).invoke(this.owner,
                        Proxy.newProxyInstance(mContext.getClassLoader(), listenerTypes,
                                new IRSReaderListenerHandler(listener)) );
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

}
