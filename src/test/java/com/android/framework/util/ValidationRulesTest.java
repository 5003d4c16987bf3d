package com.android.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velsafen.xiaobai.param.LoginParam;

import java.util.HashMap;

import org.junit.Test;

public class ValidationRulesTest {

	@Test
	public void mobileEmailBlankAndNumbers() {
		assertTrue(CommonTools.isMobileNO("13800138000"));
		assertFalse(CommonTools.isMobileNO("1380013800"));
		assertFalse(CommonTools.isMobileNO("23800138000"));
		assertFalse(CommonTools.isMobileNO("1380013800a"));
		assertTrue(CommonTools.isEmail("li.ming@example.com"));
		assertFalse(CommonTools.isEmail("li.ming@example"));
		assertFalse(CommonTools.isEmail("li ming@example.com"));
		assertTrue(CommonTools.isNullOrBlank(null));
		assertTrue(CommonTools.isNullOrBlank(" \t"));
		assertFalse(CommonTools.isNullOrBlank(" a "));
		assertTrue(CommonTools.isInteger("-12"));
		assertFalse(CommonTools.isInteger("12.5"));
		assertFalse(CommonTools.isInteger("null"));
		assertTrue(CommonTools.isDouble("12.5"));
		assertTrue(CommonTools.isDouble("12"));
		assertFalse(CommonTools.isDouble("12."));
		assertTrue(CommonTools.isChinese("李明"));
		assertFalse(CommonTools.isChinese("李明a"));
	}

	@Test
	public void idCardGivesBirthAndGender() {
		// 18 digits with a valid check digit; an even 17th digit is female, an odd one male
		assertTrue(IdcardUtils.validateCard("11010519491231002X"));
		assertEquals("19491231", IdcardUtils.getBirthByIdCard("11010519491231002X"));
		assertEquals("F", IdcardUtils.getGenderByIdCard("11010519491231002X"));
		assertTrue(IdcardUtils.validateCard("110105199001011232"));
		assertEquals("M", IdcardUtils.getGenderByIdCard("110105199001011232"));
		// lower-case x is accepted
		assertTrue(IdcardUtils.validateCard("11010519491231002x"));
		// wrong check digit, impossible date, wrong length
		assertFalse(IdcardUtils.validateCard("110105199001011234"));
		assertFalse(IdcardUtils.validateCard("110105199002301231"));
		assertFalse(IdcardUtils.validateCard("11010519900101123"));
		// 15 digits: born 1990-01-01, last digit odd: male
		assertTrue(IdcardUtils.validateCard("110105900101123"));
		assertEquals("19900101", IdcardUtils.getBirthByIdCard("110105900101123"));
		assertEquals("M", IdcardUtils.getGenderByIdCard("110105900101123"));
	}

	@Test
	public void jsonEnvelopeAndNestedArrays() {
		String body = "{\"param\":[{\"total\":3,\"maxPage\":10}],"
				+ "\"result\":[{\"id\":1,\"name\":\"a\",\"items\":[{\"k\":\"x\"},{\"k\":\"y\"}]},{\"id\":2,\"name\":\"b\"}]}";
		WArrayList param = JsonUtil.parseJson(body, "param");
		assertEquals(3, ((WMap) param.get(0)).get("total"));
		WArrayList result = JsonUtil.parseJson(body, "result");
		assertEquals(2, result.size());
		WMap first = (WMap) result.get(0);
		assertEquals("a", first.get("name"));
		WArrayList items = (WArrayList) first.get("items");
		assertEquals("y", ((WMap) items.get(1)).get("k"));
		// a missing key or an empty body gives no rows
		assertNull(JsonUtil.parseJson(body, "rows"));
		assertNull(JsonUtil.parseJson("", "result"));
	}

	@Test
	public void nestedObjectOrBraceInAFieldKeepsTheRows() {
		String nested = "{\"result\":[{\"id\":1,\"user\":{\"name\":\"a\"}}]}";
		assertEquals(1, ((WMap) JsonUtil.parseJson(nested, "result").get(0)).get("id"));
		assertEquals(1, ((WMap) JsonUtil.parseJsonMany(nested, "result").get(0)).get("id"));
		assertEquals("a{b", ((WMap) JsonUtil.parseJson("{\"result\":[{\"id\":1,\"memo\":\"a{b\"}]}", "result").get(0)).get("memo"));
	}

	@Test
	public void setFiledMapTakesTheBeanFieldsByNameAndSkipsNulls() {
		LoginParam login = new LoginParam();
		login.setMobile("13800138000");
		login.setPassword("pw");
		login.setIsEnc(1);
		HashMap<String, Object> map = CommonTools.setFiledMap(login);
		assertEquals("13800138000", map.get("mobile"));
		assertEquals("pw", map.get("password"));
		assertEquals(1, map.get("isEnc"));
		assertEquals(0, map.get("version"));
		assertFalse(map.containsKey("versionName"));
	}
}
