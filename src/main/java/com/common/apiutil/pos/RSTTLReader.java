/*
 * Drives a serial-port card reader entirely through reflection. The constructor picks one of two
 * backends: a system service object, or a class loaded from a separately installed service
 * package. Each public method looks up the target method by name on clazz and invokes it on owner.
 * SystemUtil.isInstallServiceApk() is checked again on every call to choose the backend's method
 * name and argument shape. Failures are printed and turned into a sentinel return value. If
 * construction fails, clazz or owner stays null, so later calls print a NoClassObjectsException
 * instead.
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

/**
 * @ClassName: RSTTLReader
 * @Description: 串口读卡接口管理器
 */
public class RSTTLReader {
    /**
     * Set only in the service-package branch. setRSReaderListener needs it there to reach that
     * package's class loader.
     */
    private Context mContext;
    private Class clazz;
    private Object owner;

    public RSTTLReader(Context context) {
        // Runs before any class or method lookup below.
        SystemUtil.releaseReflectionLimit();
        try {
            if (!SystemUtil.isInstallServiceApk()) {
                clazz = Class.forName("com.common.sdk.rsreader.RSTTLServiceManager");
                // owner is the system service object, and clazz names the manager class whose
                // methods are invoked on it.
                owner = context.getSystemService("RSTTLReader");
            } else {
                // CONTEXT_INCLUDE_CODE makes the package context's class loader able to load the
                // other package's classes.
                mContext = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                clazz = mContext.getClassLoader().loadClass("com.common.service.common.RSTTLReader");
                // Needs an accessible no-argument constructor, otherwise IllegalAccessException or
                // InstantiationException is printed and owner stays null.
                owner = clazz.newInstance();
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
            // Any null met here leaves the fields unset, so every later call ends in its
            // NullPointerException branch.
            ExceptionMessageMatcher.reportMissing();
        }
    }

    /**
     * @param readerType 读卡器类型
     * @Title : getSerialPath
     * @Description:  根据指定类型获取串口路径
     */
    public synchronized String getSerialPath(int readerType) {
        try {
            // Both backends expose the same name and signature, so no branch is needed here.
            Method method = clazz.getMethod("getSerialPath", int.class);
            return (String) method.invoke(owner, readerType);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        // An empty string is the only failure signal callers get.
        return "";
    }

    /**
     * 关闭串口
     *
     * @return int 失败返回-1
     * @Title: rsDestroy
     * @Description: 关闭串行口，释放串行口相关资源。
     */
    public synchronized int rsDestroy() {
        try {
            if (SystemUtil.isInstallServiceApk()) {
                Method method = clazz.getMethod("rsDestroy");
                // Casting a null result and unboxing it throws NullPointerException, which is
                // caught below and also yields -1.
                return (Integer) method.invoke(owner);
            } else {
                Method method = clazz.getMethod("close");
                return (Integer) method.invoke(owner);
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
     * 打开串口设备。
     *
     * @param baud   波特率
     * @param module 模块类型
     * @return int 操作成功返回0，失败返回-1
     * @Title: rsOpen
     * @Description: 打开串行口设备。
     */
    public synchronized int rsOpen(int baud, int module) {
        try {
            if (SystemUtil.isInstallServiceApk()) {
                Method method = clazz.getMethod("rsOpen", int.class, int.class);
                return (Integer) method.invoke(owner, baud, module);
            } else {
                Method method = clazz.getMethod("open", int.class);
                // The system service's open takes only the module, so baud is ignored on this
                // path.
                return (Integer) method.invoke(owner, module);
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
     * @return int 实际发送的字节数，失败返回-1
     * @Title: rsSend
     * @Description: 向串行口发送数据。
     */
    public synchronized int rsSend(byte[] cdata) {
        try {
            if (SystemUtil.isInstallServiceApk()) {
                Method method = clazz.getMethod("rsSend", byte[].class);
                // Wrapping the array in Object[] passes it as the single argument to invoke.
                return (Integer) method.invoke(owner, new Object[]{cdata});
            } else {
                Method method = clazz.getMethod("write", byte[].class, int.class);
                // The length is passed as the byte count. A null cdata throws NullPointerException
                // here, is reported as NoClassObjectsException, and returns -1.
                return (Integer) method.invoke(owner, cdata, cdata.length);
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
     * @Title: setRSReaderListener
     * @Description: 设置串行口数据接收回调函数。
     */
    public synchronized void setRSReaderListener(IRSReaderListener listener) {
        try {
            if (!SystemUtil.isInstallServiceApk()) {
                Method method = clazz.getMethod("addListener", IRSReaderListener.class);
                method.invoke(owner, listener);
            } else {
                // The interface must come from the service package's loader. A type loaded by
                // another loader is a different class, so the app's own IRSReaderListener would
                // not match the parameter type.
                Class listenerClass = mContext.getClassLoader().loadClass("com.common.callback.IRSReaderListener");
                Method method = clazz.getMethod("setRSReaderListener", listenerClass);
                IRSReaderListenerHandler handler = new IRSReaderListenerHandler(listener);
                // The proxy implements the foreign interface and routes each callback through
                // handler to the caller's listener.
                Object proxy = Proxy.newProxyInstance(mContext.getClassLoader(), new Class[]{listenerClass}, handler);
                method.invoke(owner, proxy);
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
