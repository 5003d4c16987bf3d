package com.velsafen.xiaobai.param;

/**
 * 被保人
 */
public class InsuranceUserParam {
}
