/*
 * Exposes a decoder through static methods that reflectively call a Decode class loaded from the
 * com.common.service package. The shared static clazz and owner are filled only by the
 * constructor, and only when SystemUtil.isInstallServiceApk() is true. So an instance must be
 * created first; until then open, read and readWithFormat throw NoClassObjectsException. Creating
 * another instance replaces the shared target for every caller.
 */
package com.common.apiutil.decode;

import android.content.Context;
import android.content.pm.PackageManager;

import com.common.apiutil.CommonException;
import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.util.SystemUtil;

import java.lang.reflect.InvocationTargetException;

import unnamed.ExceptionMessageMatcher;

public class Decode {
    /**
     * Static, so every instance and every static call uses the target loaded by the most recent
     * constructor.
     */
    private static Class clazz;
    private static Object owner;

    public Decode (Context context)
    {
        SystemUtil.releaseReflectionLimit();
        if(SystemUtil.isInstallServiceApk()){
            try {
                Context serviceContext = context.createPackageContext(	"com.common.service",
                        Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                clazz = serviceContext.getClassLoader().loadClass("com.telpo.tps550.api.decode.Decode");
                owner = clazz.newInstance();
            } catch (PackageManager.NameNotFoundException |ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                ExceptionMessageMatcher.reportMissing() ;
            }
        }
    }

    /**
     * Always throws. It throws a plain Exception when ExceptionMessageMatcher matches the wrapped
     * exception, and a CommonException otherwise; neither carries the original cause or message.
     */
    private static void throwException(InvocationTargetException e) throws Exception {
        if (ExceptionMessageMatcher.matches(e, "Exception") )
            throw new Exception ();
        else throw new CommonException () ;
    }

    public static synchronized void open() throws Exception {
        try {
            clazz.getMethod("open", null).invoke(owner,null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.reflect.InvocationTargetException e) {
            throwException ( e ) ;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException () ;
        }

    }

    /**
     * Unlike the other methods, close swallows every failure, including a null clazz, and never
     * throws.
     */
    public static synchronized void close(){
        try {
            clazz.getMethod("close", null).invoke(owner,null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.reflect.InvocationTargetException e) {
            e.printStackTrace() ;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
           e.printStackTrace();
        }
    }


    /**
     * Reads a string with the given timeout. It returns null when the reflective call itself
     * cannot be made, and throws when the backend throws or no target is loaded.
     */
    public static synchronized String read(int timeout) throws Exception {
        try {
            return (String) clazz.getMethod("read", int.class).invoke(owner, timeout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.reflect.InvocationTargetException e) {
            throwException ( e ) ;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException () ;
        }
        return null;
    }

    /**
     * Works like read but returns the backend's byte[] result.
     */
    public static synchronized byte[] readWithFormat(int timeout) throws Exception {
        try {
            return (byte[]) clazz.getMethod("readWithFormat", int.class).invoke(owner,timeout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.reflect.InvocationTargetException e) {
            throwException ( e ) ;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException () ;
        }
        return null;
    }

}
