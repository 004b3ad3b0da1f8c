package com.melnetec.plugin.certification.model;

/**
 * The payment order a host hands to the screens in the "data" extra; the gateway's answer to
 * standardPreCertificationPay fills channelWay, bankTn and reserveMobileNo.
 */
public class PayGateModel extends BaseModel {
    public String merchantId;
    public String memberUserId;
    public String outOrderId;
    public String amount;// 金额，单位分
    public String paymentId;
    public String tradeNo;
    public String realName;
    public String cardType;
    public String cardNo;// 证件号
    public String isUcfGetName;// "1" 姓名和身份证号可编辑
    public String bankCardNo;
    public String bankCardType;
    public String bankName;
    public String bankCode;
    public String reserveMobileNo;
    public String payChannel;
    public String channelWay;// 0 短信验证，1 银联
    public String bankTn;
}
