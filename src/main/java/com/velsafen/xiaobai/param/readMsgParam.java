package com.velsafen.xiaobai.param;

/**
 * 消息已读的返回结果
 */
public class readMsgParam {
}
