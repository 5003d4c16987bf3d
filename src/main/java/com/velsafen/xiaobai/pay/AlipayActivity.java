package com.velsafen.xiaobai.pay;

/**
 * Holds no members or behaviour; the Alipay payment flow is driven by AlipayUtil.
 */
public class AlipayActivity {

}
