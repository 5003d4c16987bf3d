package com.velsafen.xiaobai.param;

/**
 * 返回结果
 */
public class ReturnParam {
}
