/*
 * Mutable static defaults read elsewhere; because they are not final, any caller can change them
 * at runtime for the whole process.
 */
package com.prirabex.voicegames.init;

/**
 * 应用默认配置
 */
public class AppConfig {

	/** 生日无法解析时的年龄 */
	public static int defaultAge = 18;
	/** 未选择时显示的生日(yyyy-MM-dd) */
	public static String defaultBirthday = "1995-01-01";
	/** 默认免打扰时段 */
	public static String defaultFreeTime = "23:00-07:59";

	/** 验证码短信匹配：内容需包含 (pipeiStr1 或 pipeiStr3) 且包含 pipeiStr2 */
	public static String pipeiStr1 = "验证码";
	public static String pipeiStr2 = "有效";
	public static String pipeiStr3 = "校验码";
}
