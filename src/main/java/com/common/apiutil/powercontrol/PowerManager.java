/*
 * Wraps a power-control object that lives in a separately installed service package and reaches it
 * only through reflection. The constructor loads the service's PowerManager class through a
 * package context, creates an instance of it and marks the wrapper as supported. Every later
 * method looks up the method of the same name on that class and invokes it on the shared instance.
 * Failures never surface as checked exceptions: the int methods return 61447 or 61448, and the
 * others return null, their initial value or nothing. All public methods are synchronized on the
 * wrapper, so calls into the shared instance run one at a time.
 */
package com.common.apiutil.powercontrol;

import android.content.Context;
import android.content.pm.PackageManager;

import com.common.apiutil.util.SystemUtil;
import com.common.callback.IUpdateCallBack;
import com.common.callback.IUpdateCallBackHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import unnamed.ExceptionMessageMatcher;

/**
 * power management
 */
public class PowerManager
{
    /**
     * These are the names passed to getMethod on the service class. Each must match the service's
     * method name exactly, together with the parameter types given at its call site.
     */
    private final String METHOD_OPEN = "open";
    private final String METHOD_CLOSE = "close";
    private final String METHOD_GET_VERSION = "getVersion";
    private final String METHOD_SERIAL_COMMAND = "serialCommand";
    private final String METHOD_SET_PIN_LEVLE = "setPinLevel";
    private final String METHOD_GET_PIN_LEVLE = "getPinLevel";
    private final String METHOD_MIDDLE_UPDATE = "moduleUpdate";

    /**
     * 外设枚举
     */
    public enum Peripheral
    {
        /**
         * Declaration order does not decide the codes sent to the service, because setPinLevel
         * maps each constant to its code explicitly.
         */
        USB1,           //< USB1
        USB2,           //< USB2
        USB3,           //< USB3
        USB4,           //< USB4
        USB5,           //< USB5
        USB6,           //< USB6
        MPOS1,          //< MPOS1
        MPOS2,          //< MPOS2
        MONEYBOX_IN,    //< MONEYBOX_IN
        MONEYBOX_OUT,   //< MONEYBOX_OUT
        LAN,            //< 有线网
        RED_LED,        //< red LED
        GREEN_LED,      //< green LED
        YELLOW_LED,     //< yellow LED
    }

    /**
     * clazz and owner stay null unless loading succeeds. isSupport becomes true only after owner
     * exists, so when it is true both are usable; mContext can be set even when loading later
     * fails.
     */
    private Class clazz = null;
    private Object owner = null;
    private Context mContext = null;
    private boolean isSupport = false;

    /**
     * Returns early with every field at its default when the service package is not installed.
     * Otherwise it builds a package context that includes the service's code, loads the class with
     * that context's class loader and creates the instance. The instance receives the caller's
     * context, not the package context. Any listed failure is only printed and leaves isSupport
     * false, so the int methods return 61447.
     */
    @SuppressWarnings("unchecked")
    public PowerManager(Context context)
    {
        SystemUtil.releaseReflectionLimit();
        // Cleared before the install check so an unsupported wrapper never holds the caller's
        // context. moduleUpdate then hits a NullPointerException, which it catches.
        this.mContext = null;
        if (!SystemUtil.isInstallServiceApk())
        {
            return;
        }

        try
        {
            this.mContext = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            clazz = this.mContext.getClassLoader().loadClass("com.common.service.power.PowerManager");
            Constructor[] constructors = clazz.getDeclaredConstructors();
            Constructor constructor = null;
            // pick the single-argument constructor, falling back to the last one
            for (int i = 0; i < constructors.length; ++i)
            {
                constructor = constructors[i];
                if (constructor.getGenericParameterTypes().length == 1)
                {
                    break;
                }
            }
            // If the class declares no constructors, constructor stays null and this line throws
            // NullPointerException, which goes to the matching catch below.
            owner = constructor.newInstance(context);
            isSupport = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException ex)
        {
            // Handled apart from the other failures; isSupport still stays false.
            ExceptionMessageMatcher.reportMissing();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * 打开外设
     *
     * @return 错误码
     */
    public synchronized int open()
    {
        // Checking isSupport first avoids reflection on a null clazz.
        if (!isSupport)
        {
            return 61447;
        }

        try
        {
            Method method = clazz.getMethod(METHOD_OPEN);
            // Unboxing a null result throws NullPointerException, which lands in the catch below
            // and yields 61447.
            return (Integer) method.invoke(owner);
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            // Only an exception thrown inside the service's own open gives 61448. Lookup and
            // access failures fall through to 61447.
            e.printStackTrace();
            return 61448;
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException ex)
        {
            ex.printStackTrace();
        }
        return 61447;
    }

    /**
     * 关闭外设
     */
    public synchronized void close()
    {
        // There is no isSupport check here. With clazz null, getMethod throws
        // NullPointerException, which is caught, so the call does nothing.
        try
        {
            Method method = clazz.getMethod(METHOD_CLOSE);
            method.invoke(owner);
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * 获取固件版本
     */
    public synchronized String getVersion()
    {
        // Keeps this value if lookup or invocation fails. A null returned by the service is passed
        // on as null.
        String version = "";
        try
        {
            Method method = clazz.getMethod(METHOD_GET_VERSION);
            version = (String) method.invoke(owner);
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException ex)
        {
            ex.printStackTrace();
        }
        return version;
    }

    /**
     * 模块更新
     *
     * @param filePath 模块文件路径
     * @param callBack 升级回调接口
     */
    public synchronized void moduleUpdate(String filePath, IUpdateCallBack callBack)
    {
        try
        {
            // The callback interface must come from the service's class loader. The interface of
            // the same name loaded by this app is a different Class, so getMethod would not match
            // it and the service could not accept an object of it.
            Class callBackClass = this.mContext.getClassLoader().loadClass("com.common.callback.IUpdateCallBack");
            Method method = clazz.getMethod(METHOD_MIDDLE_UPDATE, new Class[]{ String.class, callBackClass});
            IUpdateCallBackHandler handler = new IUpdateCallBackHandler(callBack);
            // The proxy implements the service-side interface, and every callback invocation on it
            // reaches the handler built around callBack.
            Object proxy = Proxy.newProxyInstance(mContext.getClassLoader(), new Class[]{ callBackClass}, handler);
            // Failures are only printed, and moduleUpdate returns no status to the caller.
            method.invoke(owner, new Object[]{ filePath, proxy});
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException ex)
        {
            ex.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 设置外设电平
     *
     * @param peripherals 外设列表
     * @param levels 外设电平
     * @return 执行结果
     */
    public synchronized int setPinLevel(Peripheral[] peripherals, int[] levels)
    {
        if (!isSupport)
        {
            return 61447;
        }
        try
        {
            // Each code is written at the same position as its peripheral, so periphs lines up
            // with levels index by index. For example, {USB2, RED_LED} with levels {1, 0} sends
            // {1, 11} and {1, 0}. A null peripherals array throws NullPointerException and returns
            // 61447.
            int[] periphs = new int[peripherals.length];
            int index = 0;
            for (Peripheral peripheral : peripherals)
            {
                if (peripheral == Peripheral.USB1)
                {
                    periphs[index] = 0;
                }
                else if (peripheral == Peripheral.USB2)
                {
                    periphs[index] = 1;
                }
                else if (peripheral == Peripheral.USB3)
                {
                    periphs[index] = 2;
                }
                else if (peripheral == Peripheral.USB4)
                {
                    periphs[index] = 3;
                }
                else if (peripheral == Peripheral.USB5)
                {
                    periphs[index] = 4;
                }
                else if (peripheral == Peripheral.USB6)
                {
                    periphs[index] = 5;
                }
                else if (peripheral == Peripheral.MPOS1)
                {
                    periphs[index] = 6;
                }
                else if (peripheral == Peripheral.MPOS2)
                {
                    periphs[index] = 7;
                }
                else if (peripheral == Peripheral.MONEYBOX_IN)
                {
                    periphs[index] = 8;
                }
                else if (peripheral == Peripheral.MONEYBOX_OUT)
                {
                    periphs[index] = 9;
                }
                else if (peripheral == Peripheral.LAN)
                {
                    periphs[index] = 10;
                }
                else if (peripheral == Peripheral.RED_LED)
                {
                    periphs[index] = 11;
                }
                else if (peripheral == Peripheral.GREEN_LED)
                {
                    periphs[index] = 12;
                }
                else if (peripheral == Peripheral.YELLOW_LED)
                {
                    periphs[index] = 13;
                }

                index++;
            }
            // levels is passed through unchanged; its length is not compared with that of
            // peripherals here.
            Method method = clazz.getMethod(METHOD_SET_PIN_LEVLE, new Class[]{ int[].class, int[].class});
            return (Integer) method.invoke(owner, periphs, levels);
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
            // As in open, 61448 means the service method itself threw, while lookup failures
            // return 61447.
            return 61448;
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException ex)
        {
            ex.printStackTrace();
        }
        return 61447;
    }

    /**
     * 获取外设电平
     *
     * @param peripheral 外设
     * @return 电平状态或错误码
     */
    public synchronized int getPinLevel(Peripheral peripheral)
    {
        // MONEYBOX_IN is the only peripheral this method reads, and it is sent as code 8. Any
        // other value, including null, returns 61447 without calling the service.
        int index = 8;
        if (!isSupport)
        {
            return 61447;
        }

        try
        {
            if (peripheral == Peripheral.MONEYBOX_IN)
                index = 8;
            else
                return 61447;
            Method method = clazz.getMethod(METHOD_GET_PIN_LEVLE, new Class[]{ int.class});
            // The int is boxed for invoke and matches the int.class parameter given to getMethod.
            // A null result fails on unboxing and returns 61447.
            return (Integer) method.invoke(owner, index);
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
            return 61448;
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException ex)
        {
            ex.printStackTrace();
        }
        return 61447;
    }

    /**
     * 发送串口指令
     *
     * @param cmdTag 指令标签
     * @param data 发送数据
     * @return 返回数据,失败时为null
     */
    public synchronized byte[] serialCommand(int cmdTag, byte[] data)
    {
        // Stays null on any lookup, access or invocation failure, including the
        // NullPointerException raised when clazz is null. A null returned by the service looks the
        // same to the caller.
        byte[] returnData = null;
        try
        {
            Method method = clazz.getMethod(METHOD_SERIAL_COMMAND, new Class[]{ int.class, byte[].class});
            returnData = (byte[]) method.invoke(owner, cmdTag, data);
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException ex)
        {
            ex.printStackTrace();
        }
        return returnData;
    }

}
