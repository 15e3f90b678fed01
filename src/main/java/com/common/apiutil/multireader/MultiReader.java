/*
 * Gives callers one card-reader interface that is served either by a separately installed service
 * package, reached through reflection, or by a local T2OUSBReader. The constructor picks the mode
 * once: when the service package is installed it loads that package's MultiReader class and builds
 * an instance of it, and otherwise it creates the local reader. Each public method then tests
 * t2OUSBReader: non-null means delegate directly, and null means look up a method by name on clazz
 * and invoke it on owner. Failures on the reflective path are printed and turned into null, false
 * or no result, so callers get a default value instead of an exception. Identity records cross
 * into and out of the service by copying every field through getters and setters, because the
 * service's IdentityMsg class comes from a different class loader than
 * com.common.entity.IdentityMsg.
 */
package com.common.apiutil.multireader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.idcard.T2OUSBReader;
import com.common.apiutil.util.SystemUtil;
import com.common.callback.IMultiReaderUpdateCallBack;
import com.common.callback.IMultiReaderUpdateCallBackHandler;
import com.common.entity.CardTypeMsg;
import com.common.entity.IdentityMsg;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import unnamed.ExceptionMessageMatcher;

/**
 * Every public method except openReader is synchronized, so calls on one instance run one at a
 * time. The lock is this instance, while clazz and owner are static.
 */
public class MultiReader {

    /**
     * Starts as the caller's context. When the service package is installed it is replaced by that
     * package's context, whose class loader later finds service-side classes such as its
     * IdentityMsg and callback types.
     */
    private Context mContext;
    /**
     * Service-side MultiReader class, set only when loading it succeeds. Because it is static, a
     * later constructor overwrites what an earlier instance stored, and every instance then uses
     * the newer value.
     */
    private static Class clazz = null;
    /**
     * Service-side reader that every reflective call is invoked on. If construction fails it keeps
     * its earlier value, which is null in a new process, and invoking an instance method with a
     * null target ends in the NullPointerException branches below.
     */
    private static Object owner = null;
    /**
     * Set only in local mode. Every method except moduleUpdate checks whether it is null to choose
     * between the local reader and the reflective path.
     */
    private T2OUSBReader t2OUSBReader;

    /**
     * Builds the reader in service mode or local mode. A failure while loading the service is
     * printed, not thrown, so the object is still created with t2OUSBReader null and its methods
     * return defaults.
     */
    public MultiReader(Context context) {
        // Called first, before any of the reflective loading below.
        SystemUtil.releaseReflectionLimit();
        mContext = context;
        if (SystemUtil.isInstallServiceApk()){
            try {
                // CONTEXT_INCLUDE_CODE is what lets this context's class loader load the package's
                // classes, so the loadClass call below depends on it. A missing package throws
                // NameNotFoundException, which is caught below.
                mContext = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE|Context.CONTEXT_IGNORE_SECURITY);
                ClassLoader classLoader = mContext.getClassLoader();
                clazz = classLoader.loadClass("com.common.service.multireader.MultiReader");
                // getDeclaredConstructors also returns non-public constructors, and they come back
                // in no guaranteed order.
                Constructor cons[] = clazz.getDeclaredConstructors();
                Constructor con = null;
                // pick the constructor that takes a single argument
                for (int i = 0; i < cons.length; i++) {
                    // The loop stops at the first constructor with exactly one parameter. If none
                    // has one, con ends up as the last constructor. An empty array leaves con
                    // null, and the newInstance call then throws NullPointerException.
                    con = cons[i];
                    if((con.getGenericParameterTypes()).length == 1)break;
                }
                // The service object receives the caller's original context, not the package
                // context now held in mContext.
                owner = con.newInstance(context);
                // Returning here skips the local branch, so t2OUSBReader stays null and every
                // later call takes the reflective path.
                return;
            }catch (PackageManager.NameNotFoundException e){
                e.printStackTrace();
            }catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                // A NullPointerException during loading, for example con left null, is reported
                // through ExceptionMessageMatcher instead of being printed like the other
                // failures.
                ExceptionMessageMatcher.reportMissing();
            }catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }else {
            // Local mode: clazz and owner are not touched here, so they keep whatever an earlier
            // instance stored.
            t2OUSBReader = new T2OUSBReader();
        }
    }

    /**
     * Sends a raw command to the reader and returns its response bytes, or null when the
     * reflective call fails.
     */
    public synchronized byte[] sendAPDU(byte[] data) {
        if(t2OUSBReader!=null){
            return t2OUSBReader.sendAPDU(data);
        }else{
            Method method;
            try {
                // getMethod finds only public methods, matched by name and exact parameter types.
                // A null clazz throws NullPointerException here, and the last catch reports it as
                // NoClassObjectsException.
                method = clazz.getMethod("sendAPDU", byte[].class);
                return (byte[]) method.invoke(owner, data);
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
        // Reached only after one of the caught failures.
        return null;
    }

    /**
     * In local mode the type argument is not used: the check always goes to passwordCheckTypeA
     * with the password and UID. In service mode all three arguments are forwarded.
     */
    public synchronized boolean passwordCheckType(int type, String passWord, String uid) {
        if(t2OUSBReader!=null){
            return t2OUSBReader.passwordCheckTypeA(passWord,uid);
        }else{
            Method method;
            try {
                method = clazz.getMethod("passwordCheckType", int.class, String.class, String.class);
                // Casting to boolean unboxes the result, so a null return from the service throws
                // NullPointerException. It is reported as NoClassObjectsException, and the method
                // returns false.
                return (boolean) method.invoke(owner, type, passWord, uid);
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
        return false;
    }

    /**
     * Writes the given string to the card, using the type-A write of the local reader or
     * writeDataType on the service. Returns false on any caught failure.
     */
    public synchronized boolean writeDataType(String byteToWriteInToSector){
        if(t2OUSBReader!=null){
            return t2OUSBReader.writeDataTypeA(byteToWriteInToSector);
        }else{
            Method method;
            try {
                method = clazz.getMethod("writeDataType", String.class);
                // As in passwordCheckType, a null result cannot be unboxed and ends in the
                // NullPointerException branch.
                return (boolean) method.invoke(owner, byteToWriteInToSector);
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
        return false;
    }

    /**
     * Reads the card's data as a string through the type-A read of the local reader or the
     * service's readDataType. Returns null on failure.
     */
    public synchronized String readDataType(){
        if(t2OUSBReader!=null){
            return t2OUSBReader.readDataTYPEA();
        }else{
            Method method;
            try {
                method = clazz.getMethod("readDataType");
                return (String) method.invoke(owner);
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
        return null;
    }

    /**
     * The service method invoked is named changePassword, not setSecretKey, and the local reader
     * uses its changePassword too.
     */
    public synchronized boolean setSecretKey(String secretKey){
        if(t2OUSBReader!=null){
            return t2OUSBReader.changePassword(secretKey);
        }else{
            Method method;
            try {
                method = clazz.getMethod("changePassword", String.class);
                return (boolean) method.invoke(owner, secretKey);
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
        return false;
    }

    /**
     * In local mode contactless is not used and only the UID is filled in; the card type stays
     * unset. In service mode both are taken from the string array the service returns.
     */
    public synchronized CardTypeMsg readUIDType(boolean contactless){
        if(t2OUSBReader!=null){
            CardTypeMsg cardTypeMsg = new CardTypeMsg();
            cardTypeMsg.setCardUID(t2OUSBReader.readUIDTypeA());
            return cardTypeMsg;
        }else {
            CardTypeMsg cardTypeMsg = new CardTypeMsg();
            String[] str = null;
            try {
                Method method = clazz.getMethod("readUIDType", boolean.class);
                str = (String[]) method.invoke(owner, contactless);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                // Unlike most methods here, each failure branch returns null at once, so no
                // half-filled CardTypeMsg is returned.
                return null;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return null;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return null;
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
                return null;
            }
            // A null array from the service means there is no result, and the method returns null
            // instead of an empty CardTypeMsg.
            if (str == null)
                return null;

            // Index 0 holds the UID and index 1 the card type. For example, a result {u, t} gives
            // cardUID u and cardType t.
            cardTypeMsg.setCardType(str[1]);
            cardTypeMsg.setCardUID(str[0]);
            return cardTypeMsg;
        }
    }

    public synchronized boolean writeWalletCommand(String command){
        if(t2OUSBReader!=null){
            return t2OUSBReader.writeWalletCommand(command);
        }else{
            Method method;
            try {
                method = clazz.getMethod("writeWalletCommand", String.class);
                return (boolean) method.invoke(owner, command);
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
        return false;
    }

    public synchronized String readWalletCommand(){
        if(t2OUSBReader!=null){
            return t2OUSBReader.readWalletCommand();
        }else{
            Method method;
            try {
                method = clazz.getMethod("readWalletCommand");
                return (String) method.invoke(owner);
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
        return null;
    }

    /**
     * Reads an ID card and returns its fields as a local IdentityMsg. dealFinger is passed through
     * unchanged to either backend. Returns null when the service gives no record or any reflective
     * step fails.
     */
    public synchronized IdentityMsg checkIDCard(boolean dealFinger) {
        if(t2OUSBReader!=null){
            return t2OUSBReader.checkIDCard(dealFinger);
        }else{
            try {
                IdentityMsg identityMsg = new IdentityMsg();

                //读取身份证内容
                Method remoteMethod = clazz.getMethod("checkIDCard", boolean.class);
                // 保证对声明有Private的方法的访问
                remoteMethod.setAccessible(true);
                // The result is an instance of the service's IdentityMsg class. It cannot be cast
                // to com.common.entity.IdentityMsg, which is why every field is copied below.
                Object obj = remoteMethod.invoke(owner, dealFinger);

                //通过反射,得到IdentityMsg各个成员变量的get方法

                Class objClass = mContext.getClassLoader().loadClass("com.telpo.tps550.api.idcard.IdentityMsg");
                // A null record from the service means no card data was read, and the method
                // returns null before any getter is looked up.
                if (objClass==null || obj==null)
                    return null;
                // Looks up 17 getters, and the 17 setter calls below copy the matching fields one
                // to one. A getter missing on the service side throws NoSuchMethodException, and
                // the whole result becomes null.
                Method getNameMethod = objClass.getMethod("getName");
                Method getSexMethod = objClass.getMethod("getSex");
                Method getNationMethod = objClass.getMethod("getNation");
                Method getBornMethod = objClass.getMethod("getBorn");
                Method getAddressMethod = objClass.getMethod("getAddress");
                Method getApartmentMethod = objClass.getMethod("getApartment");
                Method getPeriodMethod = objClass.getMethod("getPeriod");
                Method getNoMethod = objClass.getMethod("getNo");
                Method getHeadPhotoMethod = objClass.getMethod("getHead_photo");
                Method getCountryMethod = objClass.getMethod("getCountry");
                Method getCnNameMethod = objClass.getMethod("getCn_name");
                Method getIdcardVersionMethod = objClass.getMethod("getIdcard_version");
                Method getCardTypeMethod = objClass.getMethod("getCard_type");
                Method getReserveMethod = objClass.getMethod("getReserve");
                Method getPassNumMethod = objClass.getMethod("getPassNum");
                Method getIssuesNumMethod = objClass.getMethod("getIssuesNum");
                Method getCardSignalMethod = objClass.getMethod("getCardSignal");
                identityMsg.setName((String) getNameMethod.invoke(obj));
                identityMsg.setSex((String) getSexMethod.invoke(obj));
                identityMsg.setNation((String) getNationMethod.invoke(obj));
                identityMsg.setBorn((String) getBornMethod.invoke(obj));
                identityMsg.setAddress((String) getAddressMethod.invoke(obj));
                identityMsg.setApartment((String) getApartmentMethod.invoke(obj));
                identityMsg.setPeriod((String) getPeriodMethod.invoke(obj));
                identityMsg.setNo((String) getNoMethod.invoke(obj));
                // The head photo is the only byte[] field; every other field is copied as a
                // String.
                identityMsg.setHead_photo((byte[]) getHeadPhotoMethod.invoke(obj));
                identityMsg.setCountry((String) getCountryMethod.invoke(obj));
                identityMsg.setCn_name((String) getCnNameMethod.invoke(obj));
                identityMsg.setIdcard_version((String) getIdcardVersionMethod.invoke(obj));
                identityMsg.setCard_type((String) getCardTypeMethod.invoke(obj));
                identityMsg.setReserve((String) getReserveMethod.invoke(obj));
                identityMsg.setPassNum((String) getPassNumMethod.invoke(obj));
                identityMsg.setIssuesNum((String) getIssuesNumMethod.invoke(obj));
                identityMsg.setCardSignal((String) getCardSignalMethod.invoke(obj));

                // Returned only after all 17 fields are copied; a failure part way discards the
                // partly filled object.
                return identityMsg;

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

            return null;
        }
    }

    /**
     * Turns the raw head-photo bytes from an ID card into a Bitmap through the chosen backend.
     * Returns null on failure.
     */
    public synchronized Bitmap decodeIDImage(byte[] image) {
        if(t2OUSBReader!=null){
            return t2OUSBReader.decodeIDImage(image);
        }else{
            Method method;
            try {
                method = clazz.getMethod("decodeIDImage", byte[].class);
                // Wrapping the array in Object[] makes it the single argument. A byte[] is not an
                // Object[], so passing it directly would give the same call.
                return (Bitmap) method.invoke(owner, new Object[]{image});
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
        return null;
    }

    /**
     * Returns the backend's boolean answer to findIDCard, or false when the reflective call fails
     * or returns null.
     */
    public synchronized boolean findIDCard(){
        if(t2OUSBReader!=null){
            return  t2OUSBReader.findIDCard();
        }else {
            Method method;
            try {
                method = clazz.getMethod("findIDCard");
                return (boolean) method.invoke(owner);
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

        return false;
    }

    /**
     * Returns the backend's boolean answer to selectIDCard, or false on failure. It follows the
     * same dispatch and unboxing rules as findIDCard.
     */
    public synchronized boolean selectIDCard(){
        if(t2OUSBReader!=null){
            return t2OUSBReader.selectIDCard();
        }else{
            Method method;
            try {
                method = clazz.getMethod("selectIDCard");
                return (boolean) method.invoke(owner);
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
        return false;
    }

    /**
     * Returns the bytes from the backend's getIDPhyAddr, or null on failure.
     */
    public synchronized byte[] getIDPhyAddr(){
        if(t2OUSBReader!=null){
            return  t2OUSBReader.getIDPhyAddr();
        }else{
            Method method;
            try {
                method = clazz.getMethod("getIDPhyAddr");
                return (byte[]) method.invoke(owner);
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
        return null;
    }

    /**
     * The local reader's method is named getIDSam, while the service method is getIDSN. Both
     * results are returned unchanged, and null is returned on failure.
     */
    public synchronized String getIDSN(){
        if(t2OUSBReader!=null){
            return  t2OUSBReader.getIDSam();
        }else{
            Method method;
            try {
                method = clazz.getMethod("getIDSN");
                return (String) method.invoke(owner);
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
        return null;
    }

    /**
     * Returns the raw bytes from the backend's readIDCard, or null on failure.
     */
    public synchronized byte[] readIDCard() {
        if(t2OUSBReader!=null){
            return  t2OUSBReader.readIDCard();
        }else{
            Method method;
            try {
                method = clazz.getMethod("readIDCard");
                return (byte[]) method.invoke(owner);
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
        return null;
    }

    //身份证读卡
    public synchronized byte[] getIDImage(IdentityMsg identityMsg) {
        // Returns image bytes for the given identity record. In service mode the local record is
        // first rebuilt as the service's IdentityMsg type, because the service method's parameter
        // is that class.
        if(t2OUSBReader!=null){
            return  t2OUSBReader.getIDImage(identityMsg);
        }else {
            Method method;
            try {
                // The same class name as in checkIDCard, loaded through mContext so that getMethod
                // below can match the service method's parameter type exactly.
                Class idCardClass = mContext.getClassLoader().loadClass(
                        "com.telpo.tps550.api.idcard.IdentityMsg");
                method = clazz.getMethod("getIDImage", idCardClass);
                // newInstance needs an accessible no-argument constructor on the service class.
                // Without one it throws InstantiationException or IllegalAccessException, and the
                // result is null.
                Object obj = idCardClass.newInstance();
                Method setNameMethod = idCardClass.getMethod("setName",
                        String.class);
                Method setSexMethod = idCardClass.getMethod("setSex",
                        String.class);
                Method setNationMethod = idCardClass.getMethod("setNation",
                        String.class);
                Method setBornMethod = idCardClass.getMethod("setBorn",
                        String.class);
                Method setAddressMethod = idCardClass.getMethod("setAddress",
                        String.class);
                Method setApartmentMethod = idCardClass.getMethod("setApartment",
                        String.class);
                Method setPeriodMethod = idCardClass.getMethod("setPeriod",
                        String.class);
                Method setNoMethod = idCardClass.getMethod("setNo",String.class);
                Method setHeadPhotoMethod = idCardClass.getMethod("setHead_photo",
                        byte[].class);
                Method setCountryMethod = idCardClass.getMethod(
                        "setCountry", String.class);
                Method setCnNameMethod = idCardClass.getMethod("setCn_name",
                        String.class);
                Method setIdcardVersionMethod = idCardClass.getMethod(
                        "setIdcard_version", String.class);
                Method setCardTypeMethod = idCardClass.getMethod("setCard_type",
                        String.class);
                Method setReserveMethod = idCardClass.getMethod(
                        "setReserve", String.class);
                Method setPassNumMethod = idCardClass.getMethod(
                        "setPassNum", String.class);
                Method setIssuesNumMethod = idCardClass.getMethod(
                        "setIssuesNum", String.class);
                Method setCardSignalMethod = idCardClass.getMethod("setCardSignal",
                        String.class);
                // A null identityMsg throws NullPointerException on this first getter. It is
                // reported as NoClassObjectsException, and the method returns null.
                setNameMethod.invoke(obj, identityMsg.getName());
                setSexMethod.invoke(obj, identityMsg.getSex());
                setNationMethod.invoke(obj, identityMsg.getNation());
                setBornMethod.invoke(obj, identityMsg.getBorn());
                setAddressMethod.invoke(obj, identityMsg.getAddress());
                setApartmentMethod.invoke(obj, identityMsg.getApartment());
                setPeriodMethod.invoke(obj, identityMsg.getPeriod());
                setNoMethod.invoke(obj, identityMsg.getNo());
                setHeadPhotoMethod.invoke(obj, identityMsg.getHead_photo());
                setCountryMethod.invoke(obj,identityMsg.getCountry());
                setCnNameMethod.invoke(obj, identityMsg.getCn_name());
                setIdcardVersionMethod.invoke(obj,identityMsg.getIdcard_version());
                setCardTypeMethod.invoke(obj, identityMsg.getCard_type());
                setReserveMethod.invoke(obj, identityMsg.getReserve());
                setPassNumMethod.invoke(obj, identityMsg.getPassNum());
                setIssuesNumMethod.invoke(
                        obj, identityMsg.getIssuesNum());
                setCardSignalMethod.invoke(obj, identityMsg.getCardSignal());
                // Called only after all 17 setters have run, so the service receives a full copy
                // of the caller's record.
                return (byte[]) method.invoke(owner,obj);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Returns fingerprint bytes for the given record. In service mode it converts the record
     * exactly as getIDImage does, and only the service method name differs.
     */
    public synchronized byte[] getIDFinger(IdentityMsg identityMsg) {
        if(t2OUSBReader!=null){
            return  t2OUSBReader.getIDFinger(identityMsg);
        }else {
            Method method;
            try {
                Class idCardClass = mContext.getClassLoader().loadClass(
                        "com.telpo.tps550.api.idcard.IdentityMsg");
                method = clazz.getMethod("getIDFinger", idCardClass);
                Object obj = idCardClass.newInstance();
                Method setNameMethod = idCardClass.getMethod("setName",
                        String.class);
                Method setSexMethod = idCardClass.getMethod("setSex",
                        String.class);
                Method setNationMethod = idCardClass.getMethod("setNation",
                        String.class);
                Method setBornMethod = idCardClass.getMethod("setBorn",
                        String.class);
                Method setAddressMethod = idCardClass.getMethod("setAddress",
                        String.class);
                Method setApartmentMethod = idCardClass.getMethod("setApartment",
                        String.class);
                Method setPeriodMethod = idCardClass.getMethod("setPeriod",
                        String.class);
                Method setNoMethod = idCardClass.getMethod("setNo",String.class);
                Method setHeadPhotoMethod = idCardClass.getMethod("setHead_photo",
                        byte[].class);
                Method setCountryMethod = idCardClass.getMethod(
                        "setCountry", String.class);
                Method setCnNameMethod = idCardClass.getMethod("setCn_name",
                        String.class);
                Method setIdcardVersionMethod = idCardClass.getMethod(
                        "setIdcard_version", String.class);
                Method setCardTypeMethod = idCardClass.getMethod("setCard_type",
                        String.class);
                Method setReserveMethod = idCardClass.getMethod(
                        "setReserve", String.class);
                Method setPassNumMethod = idCardClass.getMethod(
                        "setPassNum", String.class);
                Method setIssuesNumMethod = idCardClass.getMethod(
                        "setIssuesNum", String.class);
                Method setCardSignalMethod = idCardClass.getMethod("setCardSignal",
                        String.class);
                // As in getIDImage, a null identityMsg fails here and the method returns null.
                setNameMethod.invoke(obj, identityMsg.getName());
                setSexMethod.invoke(obj, identityMsg.getSex());
                setNationMethod.invoke(obj, identityMsg.getNation());
                setBornMethod.invoke(obj, identityMsg.getBorn());
                setAddressMethod.invoke(obj, identityMsg.getAddress());
                setApartmentMethod.invoke(obj, identityMsg.getApartment());
                setPeriodMethod.invoke(obj, identityMsg.getPeriod());
                setNoMethod.invoke(obj, identityMsg.getNo());
                setHeadPhotoMethod.invoke(obj, identityMsg.getHead_photo());
                setCountryMethod.invoke(obj,
                        identityMsg.getCountry());
                setCnNameMethod.invoke(obj, identityMsg.getCn_name());
                setIdcardVersionMethod.invoke(obj,identityMsg.getIdcard_version());
                setCardTypeMethod.invoke(obj, identityMsg.getCard_type());
                setReserveMethod.invoke(obj, identityMsg.getReserve());
                setPassNumMethod.invoke(obj, identityMsg.getPassNum());
                setIssuesNumMethod.invoke(
                        obj, identityMsg.getIssuesNum());
                setCardSignalMethod.invoke(obj, identityMsg.getCardSignal());
                // Called on owner with the converted record. Null is returned when any step above
                // fails.
                return (byte[]) method.invoke(owner, obj);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Closes the backend reader and returns nothing, so a failure shows only in the printed stack
     * trace.
     */
    public synchronized void closeReader() {
        if(t2OUSBReader!=null){
            t2OUSBReader.closeReader();
        }else{
            Method method;
            try {
                method = clazz.getMethod("closeReader");
                method.invoke(owner);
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
    }

    /**
     * Returns the backend's version string, or null on failure.
     */
    public synchronized String getVersion(){
        if(t2OUSBReader!=null){
            return  t2OUSBReader.getVersion();
        }else{
            Method method;
            try {
                method = clazz.getMethod("getVersion");
                return (String) method.invoke(owner);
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
        return null;
    }

    /**
     * Unlike the other public methods, this one is not synchronized. Its context argument is
     * forwarded as given, not replaced by mContext.
     */
    public boolean openReader(Context context) {
        if(t2OUSBReader!=null){
            return t2OUSBReader.openReader(context);
        }else{
            Method method;
            try {
                method = clazz.getMethod("openReader", Context.class);
                return (boolean) method.invoke(owner, context);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                // As in the constructor, a NullPointerException here, such as from a null clazz,
                // is reported through ExceptionMessageMatcher, and false is returned.
                ExceptionMessageMatcher.reportMissing();
            }
        }
        return false;
    }

    /**
     * There is no local-reader branch: this always goes through clazz and owner. When clazz is
     * null the call ends in the NullPointerException branch, and the callback is never registered.
     */
    public synchronized void moduleUpdate(IMultiReaderUpdateCallBack multiReaderUpdateCallBack) {
        Method method = null;
        try {
            // The callback type is loaded by name through mContext's class loader, so it is the
            // service's own interface; getMethod must match it exactly to find moduleUpdate.
            Class callbackTypes[] = {mContext.getClassLoader().loadClass("com.telpo.tps550.api.idcard.T2OReaderCallBack")};
            method = clazz.getMethod("moduleUpdate", callbackTypes);
            // The handler holds the caller's callback. Calls the service makes on the proxy arrive
            // at this handler.
            IMultiReaderUpdateCallBackHandler multiReaderUpdateCallBackHandler = new IMultiReaderUpdateCallBackHandler(multiReaderUpdateCallBack);
            // the service expects its own callback type, so wrap the callback in a proxy of it
            Object proxy = Proxy.newProxyInstance(mContext.getClassLoader(), callbackTypes, multiReaderUpdateCallBackHandler);
            // Nothing here waits for the update to finish; any progress or result reaches the
            // caller only through the callback.
            method.invoke(owner, proxy);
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
     * Passes type and key to the backend's addSubCommand and returns its boolean result, or false
     * on failure.
     */
    public synchronized boolean addSubCommand(int type, String key) {
        if(t2OUSBReader!=null){
            return t2OUSBReader.addSubCommand(type, key);
        }else{

            Method method;
            try {
                method = clazz.getMethod("addSubCommand", int.class,String.class);
                // As with the other boolean methods, a null result from the service cannot be
                // unboxed and is reported as NoClassObjectsException.
                return (boolean) method.invoke(owner, type, key);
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
        return false;
    }



}
