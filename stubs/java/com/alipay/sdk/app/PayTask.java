// 替代品：代替支付宝 SDK 的 com.alipay.sdk.app.PayTask。不做任何支付：默认答复未支付
// （resultStatus "6001" 用户取消）。只有测试自己设置 testResultStatus 时才会答复别的状态；
// 主代码不得设置它。
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** 仅供测试：非 null 时 payV2 答复此 resultStatus（如 "9000"）。默认 null = 未支付 */
    public static String testResultStatus;

    /**
     * The activity is ignored here, whereas the real PayTask uses it to show Alipay's payment
     * screens.
     */
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        String status = testResultStatus;
        if (status == null) {
            result.put("resultStatus", "6001");
            result.put("memo", "用户取消（支付宝替代品，未进行支付）");
        } else {
            result.put("resultStatus", status);
            result.put("memo", "测试设定的结果");
        }
        result.put("result", "");
        return result;
    }
}
