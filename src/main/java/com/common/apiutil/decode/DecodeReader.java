/*
 * Drives a decode reader through one of two backends chosen by SystemUtil.isInstallServiceApk(): a
 * local HardReader2Dept, or a DecodeReader class from the com.common.service package called by
 * reflection. Every method checks that flag again and branches on it. Each branch uses only the
 * fields its matching constructor branch set, so the flag must answer as it did at construction.
 * Failures are printed and turned into -1 rather than thrown, and all public methods are
 * synchronized on the instance.
 */
package com.common.apiutil.decode;

import android.content.Context;
import android.content.pm.PackageManager;

import com.common.apiutil.CommonException;
import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.util.SystemUtil;
import com.common.callback.IDecodeReaderListener;
import com.common.callback.IDecodeReaderListenerHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import unnamed.ExceptionMessageMatcher;

public class DecodeReader {
    /**
     * Remote class and instance. Both are null in local mode or when loading fails.
     */
    private Class clazz;
    private Object owner;
    private Context mContext;
    /**
     * Local backend, null when the service package is in use.
     */
    private HardReader2Dept mReader2Dept;

    public DecodeReader(Context context) {
        SystemUtil.releaseReflectionLimit() ;
        if(!SystemUtil.isInstallServiceApk()){
            mReader2Dept = new HardReader2Dept(context);
        } else {
            try {
                mContext = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                clazz = mContext.getClassLoader().loadClass("com.common.service.decode.DecodeReader");
                // Picks the first declared constructor with exactly one parameter. For
                // constructors () and (Context), it takes (Context). If none has one parameter,
                // the loop leaves the last constructor in the array selected. An empty array
                // leaves null, which ends in the NullPointerException branch.
                Constructor[] cs = clazz.getDeclaredConstructors();
                Constructor constructor = null;
                for (int i = 0; i < cs.length; i++) {
                    constructor = cs[i];
                    if (constructor.getGenericParameterTypes().length == 1) break;
                }
                // The caller's context is passed, not the package context created above.
                owner = constructor.newInstance(context);
            } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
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
        }
    }

    /**
     * In local mode the listener goes straight to HardReader2Dept. In service mode the target
     * method takes the IDecodeReaderListener interface from the service loader. So the listener is
     * wrapped in a dynamic proxy implementing that interface, which forwards each call to an
     * IDecodeReaderListenerHandler around the caller's listener.
     */
    public synchronized void setDecodeReaderListener(IDecodeReaderListener decodeReaderListener) {
        if (!SystemUtil.isInstallServiceApk()) {
            try {
                mReader2Dept.addHardReaderListener(decodeReaderListener);
            } catch (CommonException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Object proxy = Proxy.newProxyInstance(mContext.getClassLoader(),
                        new Class[] { mContext.getClassLoader().loadClass( "com.common.callback.IDecodeReaderListener" ) },
                        new IDecodeReaderListenerHandler ( decodeReaderListener ) );
                Method method = clazz.getMethod( "setDecodeReaderListener",
                        new Class[] {mContext.getClassLoader().loadClass( "com.common.callback.IDecodeReaderListener")});
                method.invoke(owner, proxy);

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
    }

    /**
     * Opens the reader at the given speed and returns the backend's result. It returns -1 when the
     * local backend throws CommonException or when any reflective step fails.
     */
    public synchronized int open(int speed){
        int ret;
        if(!SystemUtil.isInstallServiceApk()){
            try {
                ret = mReader2Dept.open(speed);
            } catch (CommonException e) {
                ret = -1;
                e.printStackTrace();
            }
            return ret;
        }else {
            try {
                Method method = clazz.getMethod("open", int.class );
                ret = (int) method.invoke( owner, speed);
                return ret;
            }  catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                NoClassObjectsException noClassObjectsException = new NoClassObjectsException();
                noClassObjectsException.printStackTrace();
            }
        }
        // Reached only from the service branch, after a failure has been caught.
        return -1;
    }

    /**
     * Closes the reader, with the same -1 scheme as open.
     */
    public synchronized int close() {
        int ret ;
        if(!SystemUtil.isInstallServiceApk()){
            try {
                ret = mReader2Dept.close();
            } catch (CommonException e) {
                ret = -1;
                e.printStackTrace();
            }
            return ret;
        }else {
            try {
                Method method = clazz.getMethod("close", null);
                ret = (int) method.invoke( owner, null );
                return ret;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                NoClassObjectsException noClassObjectsException = new NoClassObjectsException();
                noClassObjectsException.printStackTrace();
            }
        }
        return -1 ;
    }

    /**
     * Sends a raw command and returns the backend's result. The local backend receives the whole
     * array along with its length. A null cmd there throws NullPointerException out of this
     * method, because only CommonException is caught.
     */
    public synchronized int cmdSend(byte[] cmd){
        int ret ;
        if (!SystemUtil.isInstallServiceApk()){
            try {
                ret = mReader2Dept.write(cmd, cmd.length);
            } catch (CommonException e) {
                ret = -1;
                e.printStackTrace();
            }
            return ret;
        }else {
            try {
                Method method = clazz.getMethod("cmdSend", byte[].class );
                ret = (int) method.invoke( owner, cmd );
                return ret;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                NoClassObjectsException noClassObjectsException = new NoClassObjectsException();
                noClassObjectsException.printStackTrace();
            }
        }
        return -1 ;
    }

}
