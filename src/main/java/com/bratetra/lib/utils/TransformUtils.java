/*
 * Parses "yyyy-MM-dd HH:mm:ss" text into a Date, using a new formatter per call. Other text throws
 * ParseException.
 */
package com.bratetra.lib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 类型转换
 * 
 */
public class TransformUtils {

	/**
	 * "yyyy-MM-dd HH:mm:ss" 格式的时间转为 Date
	 */
	public static Date StringToDate(String time) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
	}
}
