/*
 * Checks the DES helpers in Utils and the CertUtil singleton. CertUtil builds a certificate
 * request from user and phone data, stores an imported certificate under a chosen directory,
 * derives an id from it and signs data with it. The certificate test runs its steps in order:
 * grant the phone permission and set the device and subscriber ids, call init, point the directory
 * at the temporary folder, then request, import and sign.
 */
package tallera.com.soutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.tallera.android.util.Utils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoUtilsTest {

	/**
	 * Gives each test a fresh directory, which is used as CertUtil's directory so that the
	 * imported file lands there.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void desDecryptsWhatItEncrypted() {
		String secret = Utils.encrypt_DES("账户 10001");
		// The output is upper-case hex of at least 16 digits, that is at least one 8-byte DES
		// block.
		assertTrue(secret, secret.matches("[0-9A-F]{16,}"));
		assertEquals("账户 10001", Utils.decrypt_DES(secret));
		// Text that is not hex gives null instead of throwing; null passes through both ways as
		// null, while empty text stays empty.
		assertNull(Utils.decrypt_DES("NOT HEX"));
		assertNull(Utils.encrypt_DES(null));
		assertNull(Utils.decrypt_DES(null));
		assertEquals("", Utils.encrypt_DES(""));
		assertEquals("", Utils.decrypt_DES(""));
	}

	@Test
	public void certificateIsRequestedImportedIdentifiedAndSigns() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The permission and the two ids set below are what the request later shows as imei and
		// imsi.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setSubscriberId("460001234567890");
		CertUtil cert = CertUtil.getInstance();
		cert.init(app, "c1", "deskey", "uid1");
		// The imported certificate is written under this directory, at cert/svr_cert.
		cert.set_dir_path(tmp.getRoot().getPath());

		String csr = cert.getCertApplyCSR("uid1", "Alice", "10001", "127.0.0.1");
		assertTrue(csr, csr.startsWith("cft_id=uid1&cft_name=Alice&qq_id=10001&login_ip=127.0.0.1"
				+ "&imei=860000000000001&imsi=460001234567890&"));
		assertTrue(csr, csr.endsWith("&client_id=c1"));

		// An empty certificate is refused and leaves no id.
		assertFalse(cert.importCert(""));
		assertNull(cert.getCertId());
		assertTrue(cert.importCert("-----CERT A-----"));
		assertEquals("-----CERT A-----", new String(Files.readAllBytes(new File(tmp.getRoot(), "cert/svr_cert").toPath())));
		String id = cert.getCertId();
		// The id is 16 lower-case hex digits, and only the id of the imported certificate is
		// found.
		assertTrue(id, id.matches("[0-9a-f]{16}"));
		assertTrue(cert.isCertExist(id));
		assertFalse(cert.isCertExist("0123456789abcdef"));
		assertFalse(cert.isCertExist(""));

		String sig = cert.genUserSig(id, "pay 100");
		// Signing is deterministic: the same id and data give the same signature and other data
		// gives another, while empty data or an unknown id give null.
		assertEquals(sig, cert.genUserSig(id, "pay 100"));
		assertNotEquals(sig, cert.genUserSig(id, "pay 101"));
		assertNull(cert.genUserSig(id, ""));
		assertNull(cert.genUserSig("0123456789abcdef", "pay 100"));

		// A second import replaces the first: the id changes and the old one is no longer found.
		assertTrue(cert.importCert("-----CERT B-----"));
		assertNotEquals(id, cert.getCertId());
		assertFalse(cert.isCertExist(id));
	}
}
