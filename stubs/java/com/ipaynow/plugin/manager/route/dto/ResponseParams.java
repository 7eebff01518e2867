// 替代品：代替现在支付（ipaynow）插件的 com.ipaynow.plugin.manager.route.dto.ResponseParams（交易结果）。
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
    /** 00 成功，01 失败，02 取消，03 未知 */
    public String respCode;
    public String errorCode;
    public String respMsg;
}
