// 替代品：代替 QuickSDK 的 com.quicksdk.ex.ExUtils（打印异常堆栈）。
package com.quicksdk.ex;

public class ExUtils {
    private ExUtils() {
    }

    public static void printThrowableInfo(Throwable throwable) {
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }
}
