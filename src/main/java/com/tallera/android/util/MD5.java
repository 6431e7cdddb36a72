/*
 * Computes a file's MD5 digest by streaming the file through MessageDigest in 1 KB chunks. It then
 * formats each digest byte as two hex digits.
 */
package com.tallera.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * 文件的 MD5，32 位大写十六进制；文件无法读取时返回 null
	 */
	public static String getFileMD5(File file) {
		StringBuilder sb = new StringBuilder();
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) > 0) {
					digest.update(buffer, 0, len);
				}
			} finally {
				// Closing in finally releases the file even when a read throws.
				in.close();
			}
			for (byte b : digest.digest()) {
				// %02X pads each byte to two uppercase digits, so 0x0A becomes 0A and the 16
				// digest bytes give 32 characters.
				sb.append(String.format("%02X", b));
			}
		} catch (IOException | NoSuchAlgorithmException e) {
			LogUtil.e("MD5", "getFileMD5 failed: ", e);
			return null;
		}
		return sb.toString();
	}
}
