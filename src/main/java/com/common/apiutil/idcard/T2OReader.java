/*
 * Wraps an ID-card and contactless-card reader behind one API that works in one of two modes,
 * chosen once in the constructor. When SystemUtil reports that the service APK is not installed, a
 * local T2OUSBReader is created and most methods forward straight to it. Otherwise the constructor
 * loads a class with the same simple name from the service package's code, and calls are made by
 * reflection on one shared static instance. Each reflective call looks up its method by name and
 * parameter types every time, catches and prints every reflection failure, and then returns false,
 * null or nothing. Card records are copied field by field between the local IdentityMsg and the
 * service's own record class, because the two classes cannot be cast to each other.
 */
package com.common.apiutil.idcard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.util.SystemUtil;
import com.common.entity.IdentityMsg;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.ExceptionMessageMatcher;

public class T2OReader {
    /**
     * Non-null only when the service APK is absent, and only the constructor assigns it, so the
     * mode is fixed for the object's lifetime. Most methods test it to choose between the local
     * reader and the reflective service call.
     */
    private T2OUSBReader t2OUSBReader;
    /**
     * Service-side class loaded in the constructor. It is static, so every T2OReader instance
     * shares it, and a later construction on the service path replaces it. If it was never loaded,
     * every reflective call throws a NullPointerException, which the handlers below turn into a
     * printed NoClassObjectsException.
     */
    private static Class clazz;
    /**
     * Instance of clazz that receives every reflective call, and shared across instances like
     * clazz. Method.invoke with a null target on an instance method throws NullPointerException,
     * so a failed newInstance also ends in the NullPointerException handlers.
     */
    private static Object owner;
    /**
     * Starts as the caller's context. On the service path it is replaced by the service package
     * context, whose class loader later resolves the service's record class in both checkIDCard
     * overloads, getIDImage and getIDFinger.
     */
    private Context mContext;

    public static final int KEYA = 0;
    public static final int KEYB = 1;
    public static final int ADD = 1;
    public static final int SUB = 2;
    public static final int CPU = 2;

    //产品型号 Product models
    public static final int T2OREADER_SERIAL = 0;
    public static final int T2OREADER_USB = 1;

    /**
     * Picks the mode once: a local reader when the service APK is not installed, otherwise the
     * reflective service object. No failure here is rethrown, so construction always completes,
     * and a failed load only shows up later as false or null results.
     */
    public T2OReader(Context context) {
        // Runs on both paths, before any reflective lookup this class makes.
        SystemUtil.releaseReflectionLimit();
        this.mContext = context;
        if (!SystemUtil.isInstallServiceApk()) {
            t2OUSBReader = new T2OUSBReader();
        } else {
            try {
                // CONTEXT_INCLUDE_CODE is what lets the returned context's class loader load the
                // package's classes. CONTEXT_IGNORE_SECURITY lets that context be created despite
                // the platform's security restrictions on loading another package's code.
                mContext = this.mContext.createPackageContext("com.common.service",
                        Context.CONTEXT_INCLUDE_CODE|Context.CONTEXT_IGNORE_SECURITY);
                // The class name is built from this class's own simple name, so renaming T2OReader
                // changes which service class is looked up.
                clazz = mContext.getClassLoader().loadClass("com.telpo.tps550.api.idcard."+T2OReader.class.getSimpleName());
                // Requires an accessible no-argument constructor on the service class. If this
                // line fails, owner keeps its previous value, while clazz has already been
                // replaced.
                owner = clazz.newInstance();
            } catch (PackageManager.NameNotFoundException e){
                e.printStackTrace();
            } catch (ClassNotFoundException e){
                e.printStackTrace();
            } catch (IllegalAccessException e){
                e.printStackTrace();
            } catch (InstantiationException e){
                e.printStackTrace();
            } catch (NullPointerException e){
                ExceptionMessageMatcher.reportMissing();
            }
        }
    }

    /**
     *
     * @param port port
     * @return bool
     */
    public synchronized boolean openReader(String port) {
        // Service only, with no local-reader branch. In local mode the call still goes through
        // clazz and owner, and if they are null the NullPointerException handler reports it and
        // the method returns false.
        try {
            // getMethod matches only public methods, by exact name and parameter list. If the
            // service changes a signature, the result is NoSuchMethodException and a false return.
            Method method = clazz.getMethod("openReader", new Class[]{String.class});
            // The cast unboxes the Boolean result. An exception thrown inside the service method
            // arrives wrapped in InvocationTargetException and is only printed.
            return (boolean) method.invoke(owner, port);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }

        // Shared fallback for every caught failure. A caller cannot tell a refused open from a
        // reflection error.
        return false;
    }

    /**
     *
     * @param context UsbManage
     * @return bool
     */
    public synchronized boolean openReader(Context context) {
        // Without a local reader, the caller's context is passed to the service's
        // openReader(Context). Otherwise the local reader opens with it.
        if (t2OUSBReader==null) {
            try {
                Method method = clazz.getMethod("openReader", new Class[]{Context.class});
                return (boolean) method.invoke(owner, context);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            }
            return false;


        } else {
            return t2OUSBReader.openReader(context);
        }
    }

    /**
     *
     * @param mode mode
     * @param context UsbManage
     * @return bool
     */
    public boolean openReader(Context context,int mode) {
        // This method is not synchronized, but each branch calls a synchronized method, which
        // takes the reader lock. Mode 0 (T2OREADER_SERIAL) goes through openReader(Context) when
        // there is no local reader, and straight to the local reader when there is one.
        if (mode == T2OREADER_SERIAL) {
            if(t2OUSBReader == null)
                return openReader(context);
            else
                return t2OUSBReader.openReader(context);
        } else if (mode == T2OREADER_USB) {
            return openReader();
        }
        // A mode matched by neither comparison returns false without touching any reader.
        return false;
    }



    /**
     *
     * @return bool
     */
    public synchronized boolean openReader() {
        // Service only: the parameterless service open is always used, whichever mode the
        // constructor chose.
        try {
            Method method = clazz.getMethod("openReader");
            return  (boolean) method.invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }
        return false;
    }


    /**
     *
     * @return byte[]
     */
    public synchronized byte[] readIDCard() {
        // Returns the raw byte[] from the service or the local reader without inspecting it. Null
        // stands for both "no data" and any reflection failure.
        if (t2OUSBReader==null) {

            try {
                Method method = clazz.getMethod("readIDCard");
                return  (byte[]) method.invoke(owner);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            }
            return null;
        } else {
            return t2OUSBReader.readIDCard();
        }
    }


    /**
     *
     * @return IdentityMsg
     */
    public synchronized IdentityMsg  checkIDCard() {
        // In service mode, the service returns its own record object. This method copies that
        // object into a local IdentityMsg through seventeen getters called by name, because the
        // two classes come from different loaders and cannot be cast to each other.
        if (t2OUSBReader==null) {
            // Created before any call, but returned only after every field has been copied, so a
            // partly filled message is never handed back.
            IdentityMsg msg = new IdentityMsg();

            try {

                try {

                    Method method = clazz.getMethod("checkIDCard");
                    method.setAccessible(true);
                    Object object = method.invoke(owner);



                    // Resolves the service's record class through the service package context held
                    // in mContext. A missing class throws ClassNotFoundException, which the outer
                    // try catches.
                    Class cl = mContext.getClassLoader().loadClass("com.telpo.tps550.api.idcard."+IdentityMsg.class.getSimpleName());
                    if(cl == null)
                        return null;
                    // A null result from the service gives null rather than an empty IdentityMsg.
                    // The check has to come before the getters, because invoking one on a null
                    // target would throw.
                    if(object == null)
                        return null;
                    // All getter lookups finish before any value is copied, so a missing getter
                    // aborts with NoSuchMethodException before msg is filled.
                    Method getNameMethod = cl.getMethod("getName");
                    Method getSexMethod = cl.getMethod("getSex");
                    Method getNationMethod = cl.getMethod("getNation");
                    Method getBornMethod = cl.getMethod("getBorn");
                    Method getAddressMethod = cl.getMethod("getAddress");
                    Method getApartmentMethod = cl.getMethod("getApartment");
                    Method getPeriodMethod = cl.getMethod("getPeriod");
                    Method getNoMethod = cl.getMethod("getNo");
                    Method getHeadPhotoMethod = cl.getMethod("getHead_photo");
                    Method getCountryMethod = cl.getMethod("getCountry");
                    Method getCnNameMethod = cl.getMethod("getCn_name");
                    Method getIdcardVersionMethod = cl.getMethod("getIdcard_version");
                    Method getCardTypeMethod = cl.getMethod("getCard_type");
                    Method getReserveMethod = cl.getMethod("getReserve");
                    Method getPassNumMethod = cl.getMethod("getPassNum");
                    Method getIssuesNumMethod = cl.getMethod("getIssuesNum");
                    Method getCardSignalMethod = cl.getMethod("getCardSignal");

                    // Each result is cast to the local setter's type. The head photo is byte[],
                    // and every other field is String.
                    msg.setName((String) (getNameMethod.invoke(object)));
                    msg.setSex((String) (getSexMethod.invoke(object)));
                    msg.setNation((String) (getNationMethod.invoke(object)));
                    msg.setBorn((String) (getBornMethod.invoke(object)));
                    msg.setAddress((String) (getAddressMethod.invoke(object)));
                    msg.setApartment((String) (getApartmentMethod.invoke(object)));
                    msg.setPeriod((String) (getPeriodMethod.invoke(object)));
                    msg.setNo((String) (getNoMethod.invoke(object)));
                    // The head photo array is handed to setHead_photo exactly as the service
                    // getter returned it.
                    msg.setHead_photo((byte[]) (getHeadPhotoMethod.invoke(object)));
                    msg.setCountry((String) (getCountryMethod.invoke(object)));
                    msg.setCn_name((String) (getCnNameMethod.invoke(object)));
                    msg.setIdcard_version((String) (getIdcardVersionMethod.invoke(object)));
                    msg.setCard_type((String) (getCardTypeMethod.invoke(object)));
                    msg.setReserve((String) (getReserveMethod.invoke(object)));
                    msg.setPassNum((String) (getPassNumMethod.invoke(object)));
                    msg.setIssuesNum((String) (getIssuesNumMethod.invoke(object)));
                    msg.setCardSignal((String) (getCardSignalMethod.invoke(object)));

                    return msg;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (NullPointerException e){
                    new NoClassObjectsException().printStackTrace();
                }

            } catch (ClassNotFoundException e){
                e.printStackTrace();
            }
            return null;
        } else {
            return t2OUSBReader.checkIDCard();
        }
    }

    /**
     *
     * @param hand hand
     * @return IdentityMsg
     */
    public synchronized IdentityMsg checkIDCard(boolean hand) {
        // Same copy as checkIDCard(), with hand passed to the service. There is no null check on
        // the service result here: a null result fails at the first getter invoke, is reported
        // through the NullPointerException handler, and the method returns null.
        if (t2OUSBReader==null) {
            try {
                IdentityMsg msg = new IdentityMsg();
                Method method = clazz.getMethod("checkIDCard", new Class[]{boolean.class});
                method.setAccessible(true);
                Object object = method.invoke(owner, hand);

                // The class is loaded only after the service call, so the card has already been
                // read by the time a missing class makes this method return null.
                Class cl = mContext.getClassLoader().loadClass("com.telpo.tps550.api.idcard."+IdentityMsg.class.getSimpleName());
                Method getNameMethod = cl.getMethod("getName");
                Method getSexMethod = cl.getMethod("getSex");
                Method getNationMethod = cl.getMethod("getNation");
                Method getBornMethod = cl.getMethod("getBorn");
                Method getAddressMethod = cl.getMethod("getAddress");
                Method getApartmentMethod = cl.getMethod("getApartment");
                Method getPeriodMethod = cl.getMethod("getPeriod");
                Method getNoMethod = cl.getMethod("getNo");
                Method getHeadPhotoMethod = cl.getMethod("getHead_photo");
                Method getCountryMethod = cl.getMethod("getCountry");
                Method getCnNameMethod = cl.getMethod("getCn_name");
                Method getIdcardVersionMethod = cl.getMethod("getIdcard_version");
                Method getCardTypeMethod = cl.getMethod("getCard_type");
                Method getReserveMethod = cl.getMethod("getReserve");
                Method getPassNumMethod = cl.getMethod("getPassNum");
                Method getIssuesNumMethod = cl.getMethod("getIssuesNum");
                Method getCardSignalMethod = cl.getMethod("getCardSignal");

                msg.setName((String) (getNameMethod.invoke(object)));
                msg.setSex((String) (getSexMethod.invoke(object)));
                msg.setNation((String) (getNationMethod.invoke(object)));
                msg.setBorn((String) (getBornMethod.invoke(object)));
                msg.setAddress((String) (getAddressMethod.invoke(object)));
                msg.setApartment((String) (getApartmentMethod.invoke(object)));
                msg.setPeriod((String) (getPeriodMethod.invoke(object)));
                msg.setNo((String) (getNoMethod.invoke(object)));
                msg.setHead_photo((byte[]) (getHeadPhotoMethod.invoke(object)));
                msg.setCountry((String) (getCountryMethod.invoke(object)));
                msg.setCn_name((String) (getCnNameMethod.invoke(object)));
                msg.setIdcard_version((String) (getIdcardVersionMethod.invoke(object)));
                msg.setCard_type((String) (getCardTypeMethod.invoke(object)));
                msg.setReserve((String) (getReserveMethod.invoke(object)));
                msg.setPassNum((String) (getPassNumMethod.invoke(object)));
                msg.setIssuesNum((String) (getIssuesNumMethod.invoke(object)));
                msg.setCardSignal((String) (getCardSignalMethod.invoke(object)));

                return msg;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            } catch (ClassNotFoundException e){
                e.printStackTrace();
            }
            return null;
        } else {
            return t2OUSBReader.checkIDCard(hand);
        }
    }

    /**
     *
     * @param rcb ReadCallBack
     */
    public synchronized void checkID_IC(final ReadCallBack rcb) {
        // Returns nothing. Results reach the caller only through rcb. The service receives an
        // adapter instead of rcb itself, so a null rcb is allowed on this path and its callbacks
        // are simply dropped.
        if (t2OUSBReader==null) {

            try {
                Method method = clazz.getMethod("checkID_IC",ReadCallBack.class);
                // The adapter forwards each of the four callbacks unchanged. Its methods are
                // synchronized on the adapter object, so callbacks arriving through it reach rcb
                // one at a time.
                method.invoke(owner, new ReadCallBack() {
                    @Override
                    public synchronized void checkICfailed() {
                        if (rcb != null) {
                            rcb.checkICfailed();
                        }
                    }

                    @Override
                    public synchronized void checkICSuccess(String IDCardInfo) {
                        if (rcb != null) {
                            rcb.checkICSuccess(IDCardInfo);
                        }
                    }


                    @Override
                    public synchronized void checkIDfailed() {
                        if (rcb != null) {
                            rcb.checkIDfailed();
                        }
                    }


                    @Override
                    public synchronized void checkIDSuccess(IdentityMsg msg) {

                        if (rcb != null) {
                           rcb.checkIDSuccess(msg);
                        }
                    }
                });

                return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            }

        } else {
            // The local reader gets rcb directly, without the null-guarding adapter.
            t2OUSBReader.checkID_IC(rcb);
        }



    }

    /**
     *
     * @param type   type
     * @param hand   hand
     * @return String
     */
    public synchronized String readUIDTypeA(int type, boolean hand) {
        // type and hand are passed through unchanged on both paths. What the values mean is up to
        // the receiving reader.
        if (t2OUSBReader==null) {
            try {
                Method method = clazz.getMethod("readUIDTypeA",new Class[]{int.class,boolean.class});
                return  (String) method.invoke(owner, type,hand);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            }
            return null;
        } else {
            return t2OUSBReader.readUIDTypeA(type,hand);
        }
    }

    /**
     *
     * @return String
     */
    public synchronized String readUIDTypeA() {
        // Parameterless read. Its local counterpart is also what readUIDTypeA(boolean, boolean)
        // uses in local mode.
        if (t2OUSBReader==null) {
            try {

                Method method = clazz.getMethod("readUIDTypeA");
                return  (String) method.invoke(owner);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            }
            return null;
        } else {
            return t2OUSBReader.readUIDTypeA();
        }
    }

    /**
     *
     * @param hand hand
     * @return String
     */
    public synchronized String readUIDTypeA(boolean hand) {
        // Forwards hand unchanged on both paths. Null covers both a failed read and any reflection
        // failure.
        if (t2OUSBReader==null) {
            try {
                Method method = clazz.getMethod("readUIDTypeA",new Class[]{boolean.class});
                return  (String) method.invoke(owner, hand);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            }
            return null;
        } else {
            return t2OUSBReader.readUIDTypeA(hand);
        }
    }

    /**
     *
     * @param ispoll ispoll
     * @param hand hand
     * @return String[]
     */
    public String[] readUIDTypeA(boolean ispoll, boolean hand) {

        // The service returns a String[] directly. In local mode a single UID is read with
        // t2OUSBReader.readUIDTypeA(), and ispoll and hand are not used.
        if (t2OUSBReader==null) {
            try {
                Method method = clazz.getMethod("readUIDTypeA",new Class[]{boolean.class,boolean.class});
                return  (String[]) method.invoke(owner, ispoll,hand);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                // This overload reports the null-class case through ExceptionMessageMatcher rather
                // than by printing a NoClassObjectsException.
                ExceptionMessageMatcher.reportMissing();
            }
            return null;
        } else {
            String str = t2OUSBReader.readUIDTypeA();
            // Always a one-element array, holding null if the local read returned null.
            return new String[]{str};
        }

    }

    /**
     * @param type   type
     * @return String
     */
    public  synchronized String readUIDTypeA(int type) {
        // In local mode the read uses type alone. Otherwise the call becomes readUIDTypeA(type,
        // true), which takes this object's monitor again; that is allowed because Java monitors
        // are reentrant.
        if(t2OUSBReader!= null)
            return t2OUSBReader.readUIDTypeA(type);
        return readUIDTypeA(type, true);
    }

    /**
     *
     * @param type   type
     * @param mpkey key
     * @return bool
     */
    public synchronized boolean passwordCheckTypeA(String type, String mpkey,int piccAuthType) {
        // All three arguments pass through unchanged. The result is true only when the check
        // itself returns true, and every reflection failure counts as a failed check.
        if (t2OUSBReader==null) {

            try {
                Method method = clazz.getMethod("passwordCheckTypeA",new Class[]{String.class,String.class,int.class});
                return  (boolean) method.invoke(owner, type, mpkey,piccAuthType);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            }
            return false;
        } else {
            return t2OUSBReader.passwordCheckTypeA(type,mpkey,piccAuthType);
        }
    }


    /**
     *
     * @return String
     */
    public synchronized String readDataTYPEA() {
        // Returns the String from the service or the local reader as is. Null covers both a
        // missing value and a failure.
        if (t2OUSBReader==null) {
            try {

                Method method = clazz.getMethod("readDataTYPEA");
                return  (String) method.invoke(owner);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            }
            return null;
        } else {
            return t2OUSBReader.readDataTYPEA();
        }
    }




    /**
     *
     * @return String
     */
    public String readCreditNum() {
        // Service only, with no local-reader branch. If clazz or owner is null, the
        // NullPointerException handler prints through ExceptionMessageMatcher and null is
        // returned.
        try {
            Method method = clazz.getMethod("readCreditNum");
            return  (String) method.invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e){
            ExceptionMessageMatcher.reportMissing();
        }
        return null;
    }


    /**
     * @param str String
     * @return bool
     */
    public synchronized boolean writeDataTypeA(String str) {
        // str is forwarded as given. False means either a refused write or a reflection failure.
        if (t2OUSBReader==null) {
            try {

                Method method = clazz.getMethod("writeDataTypeA",String.class);
                return  (boolean) method.invoke(owner, str);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            }
            return false;
        } else {
            return t2OUSBReader.writeDataTypeA(str);
        }
    }




    /**
     *
     * @param cmd cmd
     * @return bool
     */
    public synchronized boolean writeWalletCommand(String cmd) {
        // Uses the single-argument varargs form of getMethod, which resolves the same String
        // parameter list as the array form used elsewhere. cmd is forwarded unchanged.
        if (t2OUSBReader==null) {
            try {
                Method method = clazz.getMethod("writeWalletCommand",String.class);
                return  (boolean) method.invoke(owner, cmd);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            }
            return false;
        } else {
            return t2OUSBReader.writeWalletCommand(cmd);
        }
    }

    /**
     * @return String
     */
    public synchronized String   readWalletCommand() {
        // Returns the String from the service or the local reader. Null covers both an empty
        // response and a failure.
        if (t2OUSBReader==null) {

            try {
                Method method = clazz.getMethod("readWalletCommand");
                return  (String) method.invoke(owner);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            }
            return null;
        } else {
            return  t2OUSBReader.readWalletCommand();
        }
    }

    /**
     *
     * @param context Context
     * @return bool
     */
    public synchronized boolean isUSBReader(Context context){
        // Local mode answers true without calling the local reader, because one was created.
        // Service mode asks the service, passing the given context.
        if(t2OUSBReader == null) {
            try {
                Method method = clazz.getMethod("isUSBReader",new Class[]{Context.class});
                return  (boolean) method.invoke(owner, context);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            }
            return false;
        } else {
            return true;
        }
    }


    /**
     * Service only. A local-mode instance gets false unless a service-path construction of another
     * instance has already set the shared static clazz and owner.
     */
    public  synchronized boolean resetModule(){
        try {
            Method method = clazz.getMethod("resetModule");
            return  (boolean) method.invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }
        return false;
    }


    /**
     * @param apdu apdu
     * @return  byte[]
     */
    public synchronized byte[] sendAPDU(byte[] apdu) {
        // The APDU bytes are passed through unchanged, and the response array or null comes back
        // as the receiver produced it.
        if (t2OUSBReader==null) {
            try {
                Method method = clazz.getMethod("sendAPDU",new Class[]{byte[].class});
                return  (byte[]) method.invoke(owner, apdu);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            }
            return null;
        } else {
            return  t2OUSBReader.sendAPDU(apdu);
        }
    }

    /**
     * @return bool
     */
    public synchronized boolean findIDCard() {
        // Returns the receiver's boolean. A reflection failure also gives false and cannot be told
        // apart from a negative answer.
        if (t2OUSBReader==null) {
            try {
                Method method = clazz.getMethod("findIDCard");
                return  (boolean) method.invoke(owner);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            }
            return false;
        } else {
            return t2OUSBReader.findIDCard();
        }
    }

    /**
     * @return bool
     */
    public synchronized boolean selectIDCard() {
        // Same pattern as findIDCard: a service failure collapses into false.
        if (t2OUSBReader==null) {
            try {
                Method method = clazz.getMethod("selectIDCard");
                return  (boolean) method.invoke(owner);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            }
            return false;
        } else {
            return t2OUSBReader.selectIDCard();
        }
    }

    /**
     * @param hand hand
     * @return byte[]
     */
    public synchronized byte[] readIDCard(boolean hand) {
        // hand is forwarded on both paths. Null covers both a failed read and a reflection
        // failure.
        if (t2OUSBReader==null) {
            try {
                Method method = clazz.getMethod("readIDCard",new Class[]{boolean.class});
                return  (byte[]) method.invoke(owner, hand);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            }
            return null;
        } else {
            return  t2OUSBReader.readIDCard(hand);
        }
    }

    /**
     * @return byte[]
     */
    public synchronized byte[] decodeProjectBin() {
        // Returns the receiver's bytes unchanged, or null on any reflection failure.
        if (t2OUSBReader==null) {
            try {
                Method method = clazz.getMethod("decodeProjectBin");
                return  (byte[]) method.invoke(owner);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            }
            return null;
        } else {
            return  t2OUSBReader.decodeProjectBin();
        }
    }

    /**
     * @param bytes bytes
     * @return bitmap
     */
    public synchronized Bitmap decodeIDImage(byte[] bytes) {
        // bytes is wrapped explicitly in an Object[], so invoke receives it as the single
        // argument.
        if (t2OUSBReader==null) {
            try {
                Method method = clazz.getMethod("decodeIDImage",new Class[]{byte[].class});
                return  (Bitmap) method.invoke(owner, new Object[]{bytes});
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            }
            return null;
        } else {
            return  t2OUSBReader.decodeIDImage(bytes);
        }
    }


    /**
     * @return String
     */
    public synchronized String   getVersion() {
        // Returns the receiver's version string, or null when the service call cannot be made.
        if (t2OUSBReader==null) {
            try {
                Method method = clazz.getMethod("getVersion");
                return  (String) method.invoke(owner);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            }
            return null;
        } else {
            return t2OUSBReader.getVersion();
        }
    }

    /**
     * @return String
     */
    public synchronized String   getIDSam() {
        // Returns the receiver's String, or null on any reflection failure.
        if (t2OUSBReader==null) {
            try {
                Method method = clazz.getMethod("getIDSam");
                return  (String) method.invoke(owner);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            }
            return null;
        } else {
            return  t2OUSBReader.getIDSam();
        }
    }

    /**
     * @return byte[]
     */
    public synchronized byte[]   getIDPhyAddr() {
        // Returns the receiver's byte array, or null on any reflection failure.
        if (t2OUSBReader==null) {
            try {
                Method method = clazz.getMethod("getIDPhyAddr");
                return  (byte[]) method.invoke(owner);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            }
            return null;
        } else {
            return  t2OUSBReader.getIDPhyAddr();
        }
    }

    /**
     * @param identityMsg identityMsg
     * @return byte[]
     */
    public synchronized  byte[] getIDImage(IdentityMsg identityMsg) {
        // The reverse of checkIDCard's copy. It builds a service-side record with newInstance,
        // fills it through seventeen setters with values from identityMsg, then passes it to the
        // service. A null identityMsg fails at the first getter with NullPointerException, which
        // is reported as NoClassObjectsException, and the method returns null.
        if (t2OUSBReader==null) {
            try {
                // the service expects its own IdentityMsg class, loaded from its package context
                Class cl = mContext.getClassLoader().loadClass("com.telpo.tps550.api.idcard."+IdentityMsg.class.getSimpleName());
                // The lookup uses the service record class as the parameter type; the local
                // IdentityMsg class would not match that parameter.
                Method method = clazz.getMethod("getIDImage", new Class[]{cl});
                // Requires an accessible no-argument constructor on the service record class.
                // Failure gives InstantiationException or IllegalAccessException, and the method
                // returns null.
                Object obj = cl.newInstance();
                Method setNameMethod  = cl.getMethod("setName",new Class[]{String.class});
                Method setSexMethod  = cl.getMethod("setSex",new Class[]{String.class});
                Method setNationMethod  = cl.getMethod("setNation",new Class[]{String.class});
                Method setBornMethod = cl.getMethod("setBorn",new Class[]{String.class});
                Method setAddressMethod = cl.getMethod("setAddress",new Class[]{String.class});
                Method setApartmentMethod = cl.getMethod("setApartment",new Class[]{String.class});
                Method setPeriodMethod = cl.getMethod("setPeriod",new Class[]{String.class});
                Method setNoMethod = cl.getMethod("setNo",new Class[]{String.class});
                Method setHeadPhotoMethod = cl.getMethod("setHead_photo",new Class[]{byte[].class});
                Method setCountryMethod = cl.getMethod("setCountry",new Class[]{String.class});
                Method setCnNameMethod = cl.getMethod("setCn_name",new Class[]{String.class});
                Method setIdcardVersionMethod = cl.getMethod("setIdcard_version",new Class[]{String.class});
                Method setCardTypeMethod = cl.getMethod("setCard_type",new Class[]{String.class});
                Method setReserveMethod = cl.getMethod("setReserve",new Class[]{String.class});
                Method setPassNumMethod = cl.getMethod("setPassNum",new Class[]{String.class});
                Method setIssuesNumMethod = cl.getMethod("setIssuesNum",new Class[]{String.class});
                Method setCardSignalMethod = cl.getMethod("setCardSignal",new Class[]{String.class});
                setNameMethod.invoke(obj,identityMsg.getName());
                setSexMethod.invoke(obj,identityMsg.getSex());
                setNationMethod.invoke(obj,identityMsg.getNation());
                setBornMethod.invoke(obj,identityMsg.getBorn());
                setAddressMethod.invoke(obj,identityMsg.getAddress());
                setApartmentMethod.invoke(obj,identityMsg.getApartment());
                setPeriodMethod.invoke(obj,identityMsg.getPeriod());
                setNoMethod.invoke(obj,identityMsg.getNo());
                // The head photo is wrapped in an Object[], so the byte[] is passed as one
                // argument.
                setHeadPhotoMethod.invoke(obj,new Object[]{identityMsg.getHead_photo()});
                setCountryMethod.invoke(obj,identityMsg.getCountry());
                setCnNameMethod.invoke(obj,identityMsg.getCn_name());
                setIdcardVersionMethod.invoke(obj,identityMsg.getIdcard_version());
                setCardTypeMethod.invoke(obj,identityMsg.getCard_type());
                setReserveMethod.invoke(obj,identityMsg.getReserve());
                setPassNumMethod.invoke(obj,identityMsg.getPassNum());
                setIssuesNumMethod.invoke(obj,identityMsg.getIssuesNum());
                setCardSignalMethod.invoke(obj,identityMsg.getCardSignal());
                // The service is called only after every field has been set, so it never sees a
                // partly filled record.
                return  (byte[]) method.invoke(owner, new Object[]{obj});
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            } catch (ClassNotFoundException e ){
                e.printStackTrace();
            } catch (InstantiationException e){
                e.printStackTrace();
            }
            return null;
        } else {
            return  t2OUSBReader.getIDImage(identityMsg);
        }
    }

    /**
     * @param identityMsg identityMsg
     * @return  byte[]
     */
    public synchronized byte[] getIDFinger(IdentityMsg identityMsg) {
        // Same field copy as getIDImage; only the final service method differs. The two setter
        // lists have to change together when fields are added or renamed.
        if (t2OUSBReader==null) {
            try {
                // the service expects its own IdentityMsg class, loaded from its package context
                Class cl = mContext.getClassLoader().loadClass("com.telpo.tps550.api.idcard."+IdentityMsg.class.getSimpleName());
                Method method = clazz.getMethod("getIDFinger", new Class[]{cl});
                Object obj = cl.newInstance();
                Method setNameMethod  = cl.getMethod("setName",new Class[]{String.class});
                Method setSexMethod  = cl.getMethod("setSex",new Class[]{String.class});
                Method setNationMethod  = cl.getMethod("setNation",new Class[]{String.class});
                Method setBornMethod = cl.getMethod("setBorn",new Class[]{String.class});
                Method setAddressMethod = cl.getMethod("setAddress",new Class[]{String.class});
                Method setApartmentMethod = cl.getMethod("setApartment",new Class[]{String.class});
                Method setPeriodMethod = cl.getMethod("setPeriod",new Class[]{String.class});
                Method setNoMethod = cl.getMethod("setNo",new Class[]{String.class});
                Method setHeadPhotoMethod = cl.getMethod("setHead_photo",new Class[]{byte[].class});
                Method setCountryMethod = cl.getMethod("setCountry",new Class[]{String.class});
                Method setCnNameMethod = cl.getMethod("setCn_name",new Class[]{String.class});
                Method setIdcardVersionMethod = cl.getMethod("setIdcard_version",new Class[]{String.class});
                Method setCardTypeMethod = cl.getMethod("setCard_type",new Class[]{String.class});
                Method setReserveMethod = cl.getMethod("setReserve",new Class[]{String.class});
                Method setPassNumMethod = cl.getMethod("setPassNum",new Class[]{String.class});
                Method setIssuesNumMethod = cl.getMethod("setIssuesNum",new Class[]{String.class});
                Method setCardSignalMethod = cl.getMethod("setCardSignal",new Class[]{String.class});
                setNameMethod.invoke(obj,identityMsg.getName());
                setSexMethod.invoke(obj,identityMsg.getSex());
                setNationMethod.invoke(obj,identityMsg.getNation());
                setBornMethod.invoke(obj,identityMsg.getBorn());
                setAddressMethod.invoke(obj,identityMsg.getAddress());
                setApartmentMethod.invoke(obj,identityMsg.getApartment());
                setPeriodMethod.invoke(obj,identityMsg.getPeriod());
                setNoMethod.invoke(obj,identityMsg.getNo());
                setHeadPhotoMethod.invoke(obj,new Object[]{identityMsg.getHead_photo()});
                setCountryMethod.invoke(obj,identityMsg.getCountry());
                setCnNameMethod.invoke(obj,identityMsg.getCn_name());
                setIdcardVersionMethod.invoke(obj,identityMsg.getIdcard_version());
                setCardTypeMethod.invoke(obj,identityMsg.getCard_type());
                setReserveMethod.invoke(obj,identityMsg.getReserve());
                setPassNumMethod.invoke(obj,identityMsg.getPassNum());
                setIssuesNumMethod.invoke(obj,identityMsg.getIssuesNum());
                setCardSignalMethod.invoke(obj,identityMsg.getCardSignal());
                // The filled record is passed as the single argument, and the result comes back as
                // a byte[] or null.
                return  (byte[]) method.invoke(owner, new Object[]{obj});
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            } catch (ClassNotFoundException e ){
                e.printStackTrace();
            } catch (InstantiationException e){
                e.printStackTrace();
            }

            return null;
        } else {
            return  t2OUSBReader.getIDFinger(identityMsg);
        }
    }

    /**
     *
     * @param context Context
     * @return boolean
     */
    public synchronized boolean usbModuleUpdate(Context context){
        // In service mode the service method runs with the caller's context. In local mode the
        // call goes to the local reader with the same context.
        if(t2OUSBReader == null) {
            try {
                Method method = clazz.getMethod("usbModuleUpdate", new Class[]{Context.class});
                return  (boolean) method.invoke(owner, context);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            }
            return false;
        } else
            return t2OUSBReader.usbModuleUpdate(context);
    }


    /**
     *
     * @return boolean
     */
    public synchronized boolean isSerialIDReader(){
        // Service only. The service method is named isSerialReader, not isSerialIDReader, so the
        // lookup string has to stay different from this method's name.
        try {
            Method method = clazz.getMethod("isSerialReader");
            return (boolean) method.invoke(owner);
        }catch (IllegalAccessException e){
            e.printStackTrace();
        }catch (InvocationTargetException e) {
            e.printStackTrace();
        }catch (NoSuchMethodException e){
            e.printStackTrace();
        }catch (NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }
        return false;
    }

    /**
     *
     * @return boolean
     */
    public synchronized boolean isSerialNFCReader(){
        // Service only, with no local-reader branch. It returns false when the shared clazz or
        // owner is missing.
        try {
            Method method = clazz.getMethod("isSerialNFCReader");
            return (boolean) method.invoke(owner);
        }catch (IllegalAccessException e){
            e.printStackTrace();
        }catch (InvocationTargetException e) {
            e.printStackTrace();
        }catch (NoSuchMethodException e){
            e.printStackTrace();
        }catch (NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }
        return false;
    }

    /**
     *
     * @param listener listener
     */
    public synchronized void serialModuleUpdate(final T2OReaderCallBack listener){

        // Service only. The outcome arrives later through listener.updateComplete rather than as a
        // return value, and the adapter ignores the callback when listener is null.
        try {
            Method method = clazz.getMethod("serialModuleUpdate",T2OReaderCallBack.class);
            method.invoke(owner,new T2OReaderCallBack() {
                @Override
                public synchronized void updateComplete(boolean isSucc) {
                    if (listener != null) {
                        listener.updateComplete(isSucc);
                    }
                }
            });
        }catch (IllegalAccessException e){
            e.printStackTrace();
        }catch (InvocationTargetException e) {
            e.printStackTrace();
        }catch (NoSuchMethodException e){
            e.printStackTrace();
        }catch (NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }
    }

    /**
     * Closes whichever reader the constructor chose. Service-path failures are only printed, so
     * the method never signals that the close failed.
     */
    public synchronized void closeReader(){
        if (t2OUSBReader == null){

            try {
                Method method = clazz.getMethod("closeReader");
                method.invoke(owner);
                // Returns right after a successful service close. On failure the handlers print,
                // and the method ends the same way.
                return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            }

        }else
            t2OUSBReader.closeReader();
    }


    /**
     *
     * @param changePassword changePassword
     * @return boolean
     */
    public synchronized boolean changePassword(String changePassword){
        // The new value is forwarded unchanged. False covers both a rejected change and a
        // reflection failure.
        if(t2OUSBReader == null) {
            try {
                Method method = clazz.getMethod("changePassword", new Class[]{String.class});
                return  (boolean) method.invoke(owner, changePassword);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            }
            return false;
        } else
            return t2OUSBReader.changePassword(changePassword);
    }



    /**
     * cmd and mpkey are forwarded as given. Which cmd values are accepted is decided by the
     * receiver.
     */
    public synchronized boolean addSubCommand(int cmd, String mpkey){
        if(t2OUSBReader == null) {
            try {
                Method method = clazz.getMethod("addSubCommand", new Class[]{int.class,String.class});
                return  (boolean) method.invoke(owner,cmd,mpkey);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            }
            return false;
        } else
            return t2OUSBReader.addSubCommand(cmd,mpkey);
    }


    /**
     * Two-argument overload. The (String, String) lookup resolves to a different service method
     * than the three-argument passwordCheckTypeA.
     */
    public synchronized boolean passwordCheckTypeA(String ukey, String mpkey){
        if(t2OUSBReader == null) {
            try {
                Method method = clazz.getMethod("passwordCheckTypeA", new Class[]{String.class,String.class});
                return  (boolean) method.invoke(owner,ukey,mpkey);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            }
            return false;
        } else
            return t2OUSBReader.passwordCheckTypeA(ukey,mpkey);
    }

    /**
     * Service only, with no local-reader branch. The data is wrapped in an Object[] so invoke
     * passes it as one argument, and null is returned on any failure.
     */
    public synchronized Bitmap old32DecodeIDImage(byte[] wlt_Data){
        try {
            Method method = clazz.getMethod("old32DecodeIDImage",new Class[]{byte[].class});
            return  (Bitmap) method.invoke(owner,new Object[]{wlt_Data});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }
        return null;
    }

}
