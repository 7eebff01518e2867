// 替代品：代替 QuickSDK 的 com.quicksdk.utility.AppConfig。产品编码取自系统属性
// "quicksdk.product_code"，未设置时为空串。
package com.quicksdk.utility;

public class AppConfig {
    private static AppConfig instance;

    private AppConfig() {
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public String getProductCode() {
        return System.getProperty("quicksdk.product_code", "");
    }
}
