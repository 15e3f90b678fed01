/*
 * Reaches an NFC card-reader implementation in another installed package, entirely through
 * reflection. The constructor creates a package context for that service, loads its NfcUtil class
 * through that context's class loader and creates an instance of it. Every public method then
 * looks up the method of the same name on that class and invokes it on the instance. All methods
 * except the callback variant of selectCard lock on this object, so reader operations from
 * different threads run one at a time. Most failures are logged and turned into a default return
 * value (false, null or -1), while parameter and wallet errors raised by the service are rethrown
 * as this library's own checked exceptions.
 */
package com.common.apiutil.nfc;

import android.content.Context;
import android.content.pm.PackageManager;

import com.common.apiutil.CommonException;
import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.nfc.exception.NotInitWalletException;
import com.common.apiutil.nfc.exception.ReadWalletMoneyWrongException;
import com.common.apiutil.nfc.exception.WrongParamException;
import com.common.apiutil.util.SystemUtil;
import com.common.callback.INfcReceiveCallBackHandler;
import com.common.callback.INfcReceiveCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import unnamed.ExceptionMessageMatcher;

public class NfcUtil {
    /**
     * Context of the service package, not the caller's. Its class loader is the only one used to
     * find service classes, including the card result type and the callback interface.
     */
    private Context mContext;

    /**
     * Service-side class that every method looks up by name. It stays null if the constructor
     * failed, and each later getMethod call then throws NullPointerException.
     */
    private Class clazz;
    /**
     * Instance of clazz on which every reflective call is made. All methods share it, which is why
     * they lock on this object.
     */
    private Object owner;

    private NfcUtil nfcUtil;

    /**
     * NfcUtil构造器
     *
     * @param context 上下文
     */
    public NfcUtil(Context context) {
        // Runs first, before the package context is created and before any reflective lookup
        // below.
        SystemUtil.releaseReflectionLimit();
        try {
            // CONTEXT_INCLUDE_CODE gives the returned context a class loader that can load the
            // package's code, and CONTEXT_IGNORE_SECURITY lets that code load into this process
            // regardless of security restrictions. If the package is not installed, or did not
            // come with the system image, NameNotFoundException leaves every field null.
            if (!SystemUtil.isInstallServiceApk()) {
                throw new PackageManager.NameNotFoundException("com.common.service");
            }
            mContext = context.createPackageContext(
                    "com.common.service",
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY
            );
            // This must use the service context's loader, because the caller's own loader cannot
            // see the service's classes.
            clazz = mContext.getClassLoader().loadClass("com.telpo.nfc.NfcUtil");
            // Needs an accessible no-argument constructor on the loaded class. If the constructor
            // is missing or inaccessible, the exception is printed and owner stays null while
            // clazz is already set.
            owner = clazz.newInstance();
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // Reached when context is null, because createPackageContext is then called on null;
            // all fields stay null.
            ExceptionMessageMatcher.reportMissing();
        }
    }

    /**
     * M1_AUTHENTICATE
     *
     * @param sector  扇区
     * @param keyType 密钥类型
     * @param key     卡密
     * @return 验证结果
     * @throws WrongParamException
     */
    public boolean M1_AUTHENTICATE(int sector, int keyType, byte[] key) throws WrongParamException {
        // The lookup and the call both run under the lock, so two threads cannot interleave card
        // commands on the shared owner.
        synchronized (this) {
            boolean inState = false;
            try {
                Method method = clazz.getMethod("M1_AUTHENTICATE", int.class, int.class, byte[].class);
                // The boxed Boolean returned by invoke is unboxed here. A null result throws
                // NullPointerException, which the last catch turns into a logged
                // NoClassObjectsException and a false return.
                inState = (boolean) method.invoke(owner, sector, keyType, key);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                // Only the text of the target exception is checked. A service exception whose
                // toString contains WrongParamException, which usually means its class name,
                // becomes the local WrongParamException. Any other target exception is dropped
                // silently and the method returns false.
                if (e.getTargetException().toString().contains("WrongParamException")) {
                    throw new WrongParamException();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            // false covers both a failed authentication and any swallowed reflection error, so
            // callers cannot tell the two apart.
            return inState;
        }
    }

    /**
     * M1_CLOSE_CARD
     *
     * @return boolean
     */
    public boolean M1_CLOSE_CARD() {
        synchronized (this) {
            boolean inState = false;
            try {
                Method method = clazz.getMethod("M1_CLOSE_CARD");
                // No service exception is translated here: every failure ends in a printed trace
                // and a false result.
                inState = (boolean) method.invoke(owner);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return inState;
        }
    }

    /**
     * M1_INIT_WALLET
     *
     * @param sector  扇区
     * @param keyType 密钥类型
     * @return true-成功, false-失败
     * @throws WrongParamException
     */
    public boolean M1_INIT_WALLET(int sector, int keyType) throws WrongParamException {
        synchronized (this) {
            boolean inState = false;
            try {
                Method method = clazz.getMethod("M1_INIT_WALLET", int.class, int.class);
                // Same translation rule as M1_AUTHENTICATE: only a WrongParamException from the
                // service is rethrown, and everything else yields false.
                inState = (boolean) method.invoke(owner, sector, keyType);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                if (e.getTargetException().toString().contains("WrongParamException")) {
                    throw new WrongParamException();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return inState;
        }
    }

    /**
     * M1_READ_BLOCK
     *
     * @param block 读取的内容块
     * @return byte[] 返回读取的块内容，失败则返回null
     * @throws WrongParamException
     */
    public byte[] M1_READ_BLOCK(int block) throws WrongParamException {
        // Declared outside the lock but written only inside it. It stays null on any failure,
        // which matches the documented null return for a failed read.
        byte[] blockData = null;
        synchronized (this) {
            try {
                Method method = clazz.getMethod("M1_READ_BLOCK", int.class);
                blockData = (byte[]) method.invoke(owner, block);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                if (e.getTargetException().toString().contains("WrongParamException")) {
                    throw new WrongParamException();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
        }
        return blockData;
    }

    /**
     * M1_READ_WALLET 读取钱包余额
     *
     * @param moneyBlockNum 块号
     * @return 余额 Long
     * @throws NotInitWalletException
     * @throws ReadWalletMoneyWrongException
     * @throws WrongParamException
     */
    public Long M1_READ_WALLET(int moneyBlockNum) throws NotInitWalletException, ReadWalletMoneyWrongException, WrongParamException {
        // Null means no balance was read, whether because of a reflection error or a service
        // exception that throwException did not map.
        Long money = null;
        synchronized (this) {
            try {
                Method method = clazz.getMethod("M1_READ_WALLET", int.class);
                // The cast expects a boxed Long. A service returning another type would throw
                // ClassCastException, which none of these catches handles.
                money = (Long) method.invoke(owner, moneyBlockNum);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                // Unlike the other wallet methods, this one maps three service exceptions through
                // throwException instead of only one.
                throwException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return money;
        }
    }

    /**
     * M1_RESTORE
     *
     * @param block 块号
     * @return boolean
     * @throws WrongParamException
     */
    public boolean M1_RESTORE(int block) throws WrongParamException {
        synchronized (this) {
            boolean inState = false;
            try {
                Method method = clazz.getMethod("M1_RESTORE", int.class);
                // Returns false on any failure; only a WrongParamException from the service is
                // rethrown.
                inState = (boolean) method.invoke(owner, block);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                if (e.getTargetException().toString().contains("WrongParamException")) {
                    throw new WrongParamException();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return inState;
        }
    }

    /**
     * M1_TRANSFER 块转储
     *
     * @return boolean
     * @throws WrongParamException
     */
    public boolean M1_TRANSFER(int block) throws WrongParamException {
        synchronized (this) {
            boolean inState = false;
            try {
                Method method = clazz.getMethod("M1_TRANSFER", int.class);
                // Same pattern as M1_RESTORE, with the block number passed through unchanged.
                inState = (boolean) method.invoke(owner, block);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                if (e.getTargetException().toString().contains("WrongParamException")) {
                    throw new WrongParamException();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return inState;
        }
    }

    /**
     * M1_WRITE_BLOCK 写入数据块
     *
     * @param block 写入的内容块
     * @param data  保存的数据
     * @return boolean 写入成功返回true，失败返回false
     * @throws WrongParamException
     */
    public boolean M1_WRITE_BLOCK(int block, byte[] data) throws WrongParamException {
        // Starts as false so that every caught failure reports a failed write.
        boolean revalue = false;
        synchronized (this) {
            try {
                Method method = clazz.getMethod("M1_WRITE_BLOCK", int.class, byte[].class);
                revalue = (boolean) method.invoke(owner, block, data);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                if (e.getTargetException().toString().contains("WrongParamException")) {
                    throw new WrongParamException();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return revalue;
        }
    }

    /**
     * M1_WRITE_WALLET
     *
     * @param floorNum  钱包块号
     * @param moneyType 操作类型
     * @param money     金额
     * @return boolean
     * @throws WrongParamException
     */
    public boolean M1_WRITE_WALLET(int floorNum, int moneyType, int money) throws WrongParamException {
        synchronized (this) {
            boolean inState = false;
            try {
                Method method = clazz.getMethod("M1_WRITE_WALLET", int.class, int.class, int.class);
                // The three ints are passed in the order floorNum, moneyType, money; the service
                // decides what they mean.
                inState = (boolean) method.invoke(owner, floorNum, moneyType, money);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                if (e.getTargetException().toString().contains("WrongParamException")) {
                    throw new WrongParamException();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return inState;
        }
    }

    /**
     * checkVersion
     * 检测设备中NFC服务的版本号
     * @return 版本号，失败返回-1
     */
    public int checkVersion() {
        synchronized (this) {
            // -1 is the documented failure value. It is returned when the constructor failed and
            // clazz is null, when the method is missing, or when the service call throws.
            int inState = -1;
            try {
                Method method = clazz.getMethod("checkVersion");
                // Unboxes an Integer. A null result lands in the NullPointerException catch, and
                // -1 is kept.
                inState = (int) method.invoke(owner);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return inState;
        }
    }

    /**
     * destroySerial
     * Destroy the serial port
     * 摧毁串行端口
     *
     */
    public synchronized void destroySerial() {
        try {
            // Declared synchronized instead of using a block, which locks the same monitor as the
            // other methods.
            Method method = clazz.getMethod("destroySerial");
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

    /**
     * Passes the serial device name and baud rate through unchanged. Errors are only printed, so
     * callers get no signal that the port failed to open.
     */
    public synchronized void initSerial(String serialName, int baudrate) {
        try {
            Method method = clazz.getMethod("initSerial", String.class, int.class);
            method.invoke(owner, serialName, baudrate);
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
     * merge
     *
     * @param b1 byte[] 原数组
     * @param b2 byte[] 待添加数组
     * @return byte[] 合并后数组
     */
    public byte[] merge(byte[] b1, byte[] b2) {
        synchronized (this) {
            byte[] merged = null;
            try {
                // The service instance does the concatenation, not this class, so null is returned
                // whenever the service cannot be reached.
                Method method = clazz.getMethod("merge", byte[].class, byte[].class);
                merged = (byte[]) method.invoke(owner, b1, b2);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return merged;
        }
    }

    /**
     * selectCard
     *
     * @return SelectCardReturn
     */
    public synchronized SelectCardReturn selectCard() {
        try {
            // Local result type that receives copied values. The object returned by the service
            // belongs to a different class from the service loader and cannot be cast to this
            // type.
            SelectCardReturn selectCardReturn = new SelectCardReturn();

            Method method = clazz.getMethod("selectCard");
            method.setAccessible(true);
            Object object = method.invoke(owner);
            // The getters are looked up on the service's own result class, loaded with the same
            // service loader, because the returned object is an instance of that class.
            Class selectCardReturn_Class = mContext.getClassLoader().loadClass("com.telpo.nfc.SelectCardReturn");
            Method getCardTypeMethod = selectCardReturn_Class.getMethod("getCardType");
            Method getCardNumMethod = selectCardReturn_Class.getMethod("getCardNum");
            getCardNumMethod.setAccessible(true);
            // A null from the service means no card was found, so the method falls through and
            // returns null.
            if (object != null) {
                String.valueOf(getCardTypeMethod.invoke(object));
                // The service's card type is turned into a string and matched by name against
                // CardTypeEnum. A name with no matching constant throws IllegalArgumentException,
                // which the final Exception clause catches, so the result is null.
                selectCardReturn.setCardType(CardTypeEnum.valueOf(String.valueOf(getCardTypeMethod.invoke(object))));
                // The card number is read from the service object and must be a byte[] for this
                // cast to succeed.
                selectCardReturn.setCardNum((byte[]) getCardNumMethod.invoke(object));
                return selectCardReturn;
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
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached both when no card is found and after every caught failure.
        return null;
    }

    public synchronized byte[] selectCardSuperSim() {
        byte[] pbBytes = null;
        try {
            Method method = clazz.getMethod("selectCardSuperSim");
            // Returns null when the call fails or when the service itself returns null.
            pbBytes =  (byte[]) method.invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return pbBytes;
    }

    /**
     * selectCardUID
     * @deprecated
     * @return SelectCardReturn
     */
    @Deprecated
    public synchronized SelectCardReturn selectCardUID() {
        try {
            SelectCardReturn selectCardReturn = new SelectCardReturn();

            // Same flow as selectCard, but it calls the service's selectCardUID instead.
            Method method = clazz.getMethod("selectCardUID");
            method.setAccessible(true);
            Object object = method.invoke(owner);
            Class selectCardReturn_Class = mContext.getClassLoader().loadClass("com.telpo.nfc.SelectCardReturn");
            Method getCardTypeMethod = selectCardReturn_Class.getMethod("getCardType");
            Method getCardNumMethod = selectCardReturn_Class.getMethod("getCardNum");
            getCardNumMethod.setAccessible(true);
            if (object != null) {
                // This method has no general Exception catch, so an unmatched card type name
                // throws IllegalArgumentException out to the caller instead of returning null.
                selectCardReturn.setCardType(CardTypeEnum.valueOf(String.valueOf(getCardTypeMethod.invoke(object))));
                selectCardReturn.setCardNum((byte[]) getCardNumMethod.invoke(object));
                return selectCardReturn;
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
        return null;
    }

    public byte[] sendAPDU(byte[] data, int dataLen) {
        synchronized (this) {
            byte[] response = null;
            try {
                Method method = clazz.getMethod("sendAPDU", byte[].class, int.class);
                // dataLen is passed separately from data, and this code does not check it against
                // data.length.
                response = (byte[]) method.invoke(owner, data, dataLen);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return response;
        }
    }

    /**
     * Forwards the flag to the service instance; what it changes is decided by the service.
     */
    public synchronized void setLogShow(boolean logShow) {
        try {
            Method method = clazz.getMethod("setLogShow", boolean.class);
            method.invoke(owner, logShow);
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
     * toBytes
     * 16 进制字符串转 byte 数组
     * @param hex String 16 进制字符串
     * @return byte[] 字节数组
     */
    public byte[] toBytes(String hex) {
        synchronized (this) {
            byte[] bytes = null;
            try {
                // The service converts the hex string; null is returned if the conversion fails or
                // the service cannot be reached.
                Method method = clazz.getMethod("toBytes", String.class);
                bytes = (byte[]) method.invoke(owner, hex);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return bytes;
        }
    }

    /**
     * toHexString
     * byte 数组转化为 16 进制字符串
     * @param bytes 字节数组
     * @return String 字符串
     */
    public String toHexString(byte[] bytes) {
        synchronized (this) {
            String string = null;
            try {
                Method method = clazz.getMethod("toHexString", byte[].class);
                // The array is wrapped as the only element of the argument array, so invoke passes
                // it as a single byte[] argument.
                string = (String) method.invoke(owner, new Object[] { bytes });
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return string;
        }
    }

    /**
     * initSerial
     *
     */
    public synchronized void initSerial() {
        try {
            // No-argument overload; any port and baud rate defaults are chosen by the service.
            Method method = clazz.getMethod("initSerial");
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

    /**
     * selectCard
     * @param callback 接收回调
     */
    public void selectCard(INfcReceiveCallback callback) {
        // Unlike the other methods, this one takes no lock, so it can run at the same time as a
        // synchronized call on the same instance.
        try {
            // The callback interface must be the service's own copy from the service loader. The
            // service method's parameter has that type, and a local interface would not match in
            // the getMethod lookup.
            Class[] interfaces = { mContext.getClassLoader().loadClass("com.telpo.nfc.INfcReceiveCallback") };

            Method method = clazz.getMethod("selectCard", interfaces);
            // Wraps the caller's local callback as the invocation handler for the proxy.
            INfcReceiveCallBackHandler handler = new INfcReceiveCallBackHandler(callback);
            // The proxy implements the service-side interface, so the service can call it
            // directly. Each call on the proxy is routed to handler, which holds the local
            // callback.
            Object proxy = Proxy.newProxyInstance(mContext.getClassLoader(), interfaces, handler);
            // Any exception thrown by the service is printed and dropped, so the caller learns
            // nothing of it.
            method.invoke(owner, proxy);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // Reached when mContext is null because the constructor failed.
            ExceptionMessageMatcher.reportMissing();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a service exception to one of three local checked exceptions. WrongParamException is
     * checked first, then ReadWalletMoneyWrongException, then NotInitWalletException, and the
     * first match wins.
     */
    private void throwException(InvocationTargetException e) throws NotInitWalletException, ReadWalletMoneyWrongException, WrongParamException {
        if (ExceptionMessageMatcher.matches(e, "WrongParamException")) {
            throw new WrongParamException();
        } else if (ExceptionMessageMatcher.matches(e, "ReadWalletMoneyWrongException")) {
            throw new ReadWalletMoneyWrongException();
        } else if (ExceptionMessageMatcher.matches(e, "NotInitWalletException")) {
            throw new NotInitWalletException();
        } else {
            // With no match, the exception is only logged and the method returns normally, so
            // M1_READ_WALLET returns a null balance.
            new CommonException().printStackTrace();
        }
    }

}
