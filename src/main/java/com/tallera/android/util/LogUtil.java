/*
 * Static logging helpers over android.util.Log. d and e join their varargs into one message with a
 * StringBuffer, using each argument's string form, where null appends "null". printBean writes a
 * bean's public fields one line each. The showDebug constant gates d and e but not printBean.
 */
package com.tallera.android.util;

import android.util.Log;

import java.lang.reflect.Field;

/**
 * Log日志类
 */
public class LogUtil {
    //是否显示调试log
    private static final boolean showDebug = true;

    /**
     * 打印bean中所有public属性及其值
     */
    public static void printBean(String tag, Object bean) {

            Log.d(tag, "*********START BEAN:"+bean.getClass().getName());
            // getFields returns only public fields, inherited ones included; a field whose read
            // throws is skipped silently.
            Field[] fs = bean.getClass().getFields();
            for (Field f : fs) {
                    try {
                            Log.d(tag, f.getName() + ":=" + f.get(bean));
                    } catch (Exception e) {
                    }
            }
            Log.d(tag, "*********END BEAN:"+bean.getClass().getName());
    }

    public static void d(String tag, Object... msg) {
            if (!showDebug) {
                    return;
            }

            // Pieces are joined with no separator, e.g. d(TAG, "activity ", "Main", " is
            // finishing...") logs "activity Main is finishing...".
            StringBuffer sb = new StringBuffer();
            for (Object s : msg) {
                    sb.append(s);
            }

            Log.d(tag, sb.toString());
    }

    public static void d(String tag, Exception e, Object... msg) {
            if (!showDebug) {
                    return;
            }

            StringBuffer sb = new StringBuffer();
            for (Object s : msg) {
                    sb.append(s);
            }

            // Passing the exception as the third argument makes Log append its stack trace to the
            // message.
            Log.d(tag, sb.toString(), e);
    }

    public static void e(String tag, Object... msg) {
            if (!showDebug) {
                    return;
            }

            StringBuffer sb = new StringBuffer();
            for (Object s : msg) {
                    sb.append(s);
            }

            Log.e(tag, sb.toString());
    }
}
