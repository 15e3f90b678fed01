/*
 * Wraps a CAN bus interface that is reached only through reflection. The constructor picks one
 * backend once. When SystemUtil.isInstallServiceApk() is false, it pairs the CanServiceManager
 * class with the object from getSystemService("CanService"). Otherwise it loads a CanUtil class
 * from the com.common.service package and creates an instance of it. Every public method then
 * looks up a method by name on clazz and invokes it on owner, so both must be set before any call.
 * All public methods are synchronized on the instance, so calls from several threads run one at a
 * time.
 */
package com.common.apiutil.can;

import android.content.Context;
import android.content.pm.PackageManager;

import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.util.SystemUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import unnamed.ExceptionMessageMatcher;

public class CanUtil {
    private static String TAG = "CanUtil";
    /**
     * Class whose methods are looked up on every call. It stays null if loading fails in the
     * constructor, and every later call then ends in its NullPointerException branch.
     */
    private Class clazz;
    /**
     * Receiver of the reflective calls: either the system service object or a fresh instance of
     * the loaded class.
     */
    private Object owner;
    /**
     * Package context of the service. It is set only in the service branch, and canRecv needs it
     * there to reach that package's class loader.
     */
    private Context mContext;

    public static final int DATA_FRAME_TYPE = 0x00;
    public static final int REMOTE_FRAME_TYPE = 0x01;

    public static final int STANDARD_FRAME_FORMAT = 0x00;
    public static final int EXTEND_FRAME_FORMAT = 0x01;

    public CanUtil(Context context) {
        // Called before anything else, because the class and all methods below are reached only by
        // name.
        SystemUtil.releaseReflectionLimit();
        try {
            if (!SystemUtil.isInstallServiceApk()) {
                clazz = Class.forName("com.common.sdk.can.CanServiceManager");
                owner = context.getSystemService("CanService");

            } else{
                // CONTEXT_INCLUDE_CODE gives the returned context a class loader that can load the
                // other package's classes, which the next line relies on.
                mContext = context.createPackageContext(	"com.common.service",
                        Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);

                clazz = mContext.getClassLoader().loadClass("com.common.sdk.can.CanUtil");
                owner = clazz.newInstance();
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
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
     * Throws a WrongParamException carrying the target's message only when ExceptionMessageMatcher
     * matches the wrapped exception; otherwise it returns without throwing.
     */
    private static void throwException(InvocationTargetException e) throws WrongParamException {
        if (ExceptionMessageMatcher.matches(e, "WrongParamException") )
            throw new WrongParamException ( e.getTargetException().getMessage() );
    }

    /**
     * Registers a receive listener. The local backend takes the caller's listener as it is through
     * addListener. The service backend's canRecv expects the CanOperationListener type from its
     * own class loader, which the caller's type is not. So a dynamic proxy implementing that
     * interface is passed instead, and every call on it is routed to a CanOperationListenerHandler
     * holding the caller's listener.
     */
    public synchronized void canRecv(CanOperationListener canOperationListener) {
        try {
            if (!SystemUtil.isInstallServiceApk()){
                Method method = clazz.getMethod("addListener", CanOperationListener.class);
                method.invoke(owner,canOperationListener);

            } else {
                Object proxy = Proxy.newProxyInstance(mContext.getClassLoader(),
                        new Class[] { mContext.getClassLoader().loadClass("com.common.sdk.can.CanOperationListener")},
                        new CanOperationListenerHandler(mContext,canOperationListener));
                // The parameter type must be the interface from the same loader as the proxy, or
                // getMethod finds no match.
                Method method = clazz.getMethod("canRecv",
                        new Class[] {mContext.getClassLoader().loadClass("com.common.sdk.can.CanOperationListener")});
                method.invoke(owner,proxy);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            NoClassObjectsException noClassObjectsException = new NoClassObjectsException();
            noClassObjectsException.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the bus at the given bitrate and returns the backend's int result. It returns 0xF007
     * when the backend has no open(int) method. It returns -1 on any other failure, such as an
     * exception inside the backend or a null clazz.
     */
    public synchronized int open(int bitrate) {
        try {
            Method method = clazz.getMethod("open", int.class);
            // The cast unboxes the Integer that invoke returns for a method declared to return
            // int.
            return (int) method.invoke(owner,bitrate);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return 0XF007;
        } catch (NullPointerException e) {
            NoClassObjectsException noClassObjectsException = new NoClassObjectsException();
            noClassObjectsException.printStackTrace();
        }
        return -1;
    }

    /**
     * Sends one frame by passing all four arguments unchanged to the backend's canSend. Error
     * returns follow the same scheme as open.
     */
    public synchronized int canSend(int mode, int format, String addr,byte[] data){
        try {
            Method method = clazz.getMethod("canSend", new Class[]{int.class,int.class,String.class,byte[].class});
            return (int) method.invoke(owner,mode,format,addr,data);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return 0XF007;
        } catch (NullPointerException e) {
            NoClassObjectsException noClassObjectsException = new NoClassObjectsException();
            noClassObjectsException.printStackTrace();
        }
        return -1;
    }

    /**
     * Changes the bitrate on the backend, with the same return scheme as open.
     */
    public synchronized int setBitRate(int bitrate) {
        try {
            Method method = clazz.getMethod("setBitRate", int.class);
            return (int) method.invoke(owner,bitrate);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return 0XF007;
        } catch (NullPointerException e) {
            NoClassObjectsException noClassObjectsException = new NoClassObjectsException();
            noClassObjectsException.printStackTrace();
        }
        return -1;
    }

    public synchronized int close() {
        try {
            // getMethod treats a null parameter-type array as no parameters, and invoke treats the
            // null argument array on the next line as no arguments.
            Method method = clazz.getMethod("close", null);
            return (int) method.invoke(owner, null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return 0XF007;
        } catch (NullPointerException e) {
            NoClassObjectsException noClassObjectsException = new NoClassObjectsException();
            noClassObjectsException.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the backend's status value as it is, or 0xF007 or -1 on failure as in open.
     */
    public synchronized int getStatus() {
        try {
            Method method = clazz.getMethod("getStatus", null);
            return (int) method.invoke(owner, null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return 0XF007;
        } catch (NullPointerException e) {
            NoClassObjectsException noClassObjectsException = new NoClassObjectsException();
            noClassObjectsException.printStackTrace();
        }
        return -1;
    }
}
