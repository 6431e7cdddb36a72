/*
 * Static, mutable screen size values that any class in the app can read.
 */
package com.tallera.android.util;

public class Constant {

	// 屏幕可用高度和宽度，由 StartActivity 首次启动时填入
	public static int height;
	public static int width;
}
