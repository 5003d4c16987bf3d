/*
 * Holds two static fields that pass order data between screens. Both start null and keep their
 * value until reassigned.
 */
package com.velsafen.xiaobai.global;

import com.velsafen.xiaobai.param.InsureTypeParam;
import com.velsafen.xiaobai.param.OrderInfoParam;

import java.util.List;

public class ParamsUtil {
	/**订单内部详情内的保险类型*/
	public static List<InsureTypeParam> typeInsuranceList;
	
	/**购买时候的数据*/
	public static OrderInfoParam itemMap;
}
