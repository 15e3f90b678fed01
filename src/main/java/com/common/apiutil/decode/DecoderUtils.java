/*
 * Wraps a native decoder class, com.hd.decoder.Decoder_jni, loaded from the com.common.service
 * package and called by reflection. getInstance keeps one shared instance but stores the caller's
 * context on every call. open, getFeature and generateLicense pass that stored context to the
 * decoder. The package context is used to find the decoder's library and its result class.
 * Exceptions thrown by the decoder become a CommonException; other reflective failures return -1,
 * null or an empty string.
 */
package com.common.apiutil.decode;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.common.apiutil.CommonException;
import com.common.apiutil.util.SystemUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.ExceptionMessageMatcher;

public class DecoderUtils {
    private static final String TAG = "DecoderUtils";
    private Class clazz;
    private Object owner;
    /**
     * Static and replaced on every getInstance call, so the decoder always receives the latest
     * caller's context.
     */
    private static Context mContext ;
    /**
     * Set on every constructor run. This is the service package context whose class loader and
     * code path the other methods use.
     */
    private static Context mClazzContext ;
    private static DecoderUtils mInstance;

    /**
     * Creates the instance only on the first call. Later calls return that same instance, even for
     * a different context, but still update mContext.
     */
    public static DecoderUtils getInstance(Context context){
        mContext = context;
        if (mInstance==null){
            mInstance = new DecoderUtils(context);
        }
        return mInstance;
    }

    /**
     * Also public, so calling it directly skips getInstance and leaves mContext unset unless
     * getInstance ran earlier.
     */
    public DecoderUtils(Context context) {
        SystemUtil.releaseReflectionLimit() ;
        try {
            // Only the package that came with the system image is loaded, as in the other wrappers.
            if (!SystemUtil.isInstallServiceApk()) {
                throw new PackageManager.NameNotFoundException("com.common.service");
            }
            mClazzContext = context.createPackageContext("com.common.service",Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            clazz = mClazzContext.getClassLoader().loadClass("com.hd.decoder.Decoder_jni");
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

    /**
     * Builds the native library path by dropping the last 8 characters of the package code path
     * and appending lib/arm64/libHDSD.so. For example, .../app/base.apk becomes
     * .../app/lib/arm64/libHDSD.so. This relies on the code path ending in an 8-character file
     * name such as base.apk.
     */
    private String get_Arm64lib_path() {
        String srcPath = mClazzContext.getPackageCodePath();
        Log.d(TAG,"PackageCodePath="+srcPath);
        String s2=srcPath.substring(0, srcPath.length()-8);
        Log.d(TAG,"s2="+s2);
        String libPath = s2+"lib/arm64/libHDSD.so";
        Log.d(TAG,"libPath="+libPath);
        return libPath;
    }

    /**
     * Opens the decoder with the stored context, the derived library path and the caller's
     * directory, and returns the decoder's int result. It returns -1 if the call cannot be made.
     * An exception from the decoder becomes a CommonException without its cause.
     */
    public int open(String filedir) throws CommonException {

        try {
            Log.d(TAG,"PackageCodePath="+mClazzContext.getPackageCodePath());
            Log.d(TAG,"CacheDir="+mClazzContext.getCacheDir());
            Log.d(TAG,"FilesDir="+mClazzContext.getFilesDir());
            Log.d(TAG,"PackageResourcePath="+mClazzContext.getPackageResourcePath());
            Object[] objects = new Object[3];
            String libPath = get_Arm64lib_path();
            Method method = clazz.getMethod("decoder_iOpen",new Class[]{Context.class,String.class,String.class});
            objects[0] = mContext;
            objects[1] = libPath;
            objects[2] = filedir;
            return (int) method.invoke(owner, objects);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throw new CommonException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            ExceptionMessageMatcher.reportMissing() ;
        }
        return -1;
    }


    /**
     * Decodes one image buffer of the given width and height. The decoder returns an instance of
     * its own Result class, which cannot be cast on this side. So that class is loaded from the
     * service package, its getters are called by name, and the values are copied into a
     * DecoderResult. It returns null on reflective failures.
     */
    public DecoderResult decode(byte[] imgArray, int imgWidth, int imgHeight) throws CommonException{
        try {
            Method method = clazz.getMethod("decoder_iDecode",new Class[]{byte[].class,int.class,int.class});
            method.setAccessible(true);
            Object result = method.invoke(owner, imgArray, imgWidth, imgHeight);

            Class <?> resultClass = mClazzContext.getClassLoader().loadClass("com.hd.decoder.Result");
            Method getRetVal = resultClass.getMethod("getRetVal");
            Method getCodeType = resultClass.getMethod("getCodeType");
            Method getData = resultClass.getMethod("getData");
            Method getLength = resultClass.getMethod("getLength");

            byte[] data = (byte[]) getData.invoke(result);
            int codeType = (int) getCodeType.invoke(result);
            int len = (int) getLength.invoke(result);
            int retVal = (int) getRetVal.invoke(result);

            return new DecoderResult(data,codeType,len,retVal);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throw new CommonException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            ExceptionMessageMatcher.reportMissing() ;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Closes the decoder with the given value and returns its result, or -1 when the call cannot
     * be made.
     */
    public int close(int capVal) throws CommonException {
        try {
            return (int) clazz.getMethod("decoder_iClose",int.class).invoke(owner, capVal);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throw new CommonException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            ExceptionMessageMatcher.reportMissing() ;
        }
        return -1;
    }


    /**
     * Calls get_feature with the stored context and the given argument, and returns -1 when the
     * call cannot be made.
     */
    public int getFeature(String typeDecoder) throws CommonException {
        try {
            Method method = clazz.getMethod("get_feature",new Class[]{Context.class,String.class});
            return (int)method.invoke(owner, mContext, typeDecoder);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throw new CommonException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            ExceptionMessageMatcher.reportMissing() ;
        }
        return -1;
    }

    /**
     * Returns the decoder's version string, or an empty string when the call cannot be made.
     */
    public String getDecoderVer() throws CommonException {
        try {
            Method method = clazz.getMethod("decoder_iGetDecoderVer");
            return (String) method.invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throw new CommonException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            ExceptionMessageMatcher.reportMissing() ;
        }
        return "";
    }

    /**
     * Passes the stored context and the licence fields to generate_license in declared order, and
     * returns its int result or -1 on reflective failure.
     */
    public int generateLicense(String licenseId, String developerKey, int typeDecoder, String typeName, String typeApi) throws CommonException {
        try {
            Method method = clazz.getMethod("generate_license",new Class[]{Context.class,String.class,String.class,int.class,String.class,String.class});
            return (int)method.invoke(owner, mContext,licenseId, developerKey, typeDecoder, typeName,typeApi);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throw new CommonException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            ExceptionMessageMatcher.reportMissing() ;
        }
        return -1;
    }

}
