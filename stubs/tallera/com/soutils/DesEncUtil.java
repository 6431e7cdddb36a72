// Stand-in for the DES part of the app's native library libwrbutils, which can't be had: real DES
// (DES/ECB/PKCS5Padding) with javax.crypto under keys of this stand-in's own, the text going out
// as upper-case hex. It does not reproduce the original's key or output.
package tallera.com.soutils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesEncUtil {

	/** The stand-in's own keys, eight bytes each, picked by the int of each call. */
	private static final String[] KEYS = { "sTnd1nK0" };

	private String desEncResult = null;

	static Cipher cipher(int mode, int keyIndex) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEYS[keyIndex].getBytes(StandardCharsets.US_ASCII), "DES"));
		return cipher;
	}

	public void encryptDes(int keyIndex, String text) {
		desEncResult = null;
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : cipher(Cipher.ENCRYPT_MODE, keyIndex).doFinal(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02X", b));
			}
			desEncResult = hex.toString();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
	}

	public String getDesEncResult() {
		return desEncResult;
	}
}
