package com.android.framework.util;

import java.util.HashMap;

/**
 * 一条 JSON 记录：键为字段名，值为字段值（嵌套数组为 WArrayList）
 */
public class WMap extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;
}
