// 替代品：代替现在支付（ipaynow）插件的 com.ipaynow.plugin.manager.route.impl.ReceivePayResult（结果回调接口）。
package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
    void onIpaynowTransResult(ResponseParams responseParams);
}
