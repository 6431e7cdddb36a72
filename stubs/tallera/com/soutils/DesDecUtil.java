// Stand-in for the DES part of the app's native library libwrbutils, which can't be had: decrypts
// the upper-case hex of DesEncUtil with the same key; what is not such text gives null.
package tallera.com.soutils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

public class DesDecUtil {

	private String decRes = null;

	public void decryptDes(int keyIndex, String hex) {
		decRes = null;
		try {
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			decRes = new String(DesEncUtil.cipher(Cipher.DECRYPT_MODE, keyIndex).doFinal(data),
					StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public String getDecRes() {
		return decRes;
	}
}
