/*
 * Wraps a native library that builds certificate requests, imports certificates, reports
 * certificate IDs and signs data, through one shared instance. The native methods take no
 * arguments, so each public wrapper stores its inputs in fields, clears the output buffer, calls
 * native code and, on true with a filled buffer, decodes the bytes into a String; otherwise it
 * returns null or false. init or set_dir_path sets the certificate, private and public directory
 * paths that importCert needs.
 */
package tallera.com.soutils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tallera.android.util.LogUtil;

import java.io.File;

/**
 * 该方法保证在使用过程中,只加载一次类,而不是每次使用都加载且不进行垃圾回收
 */
public class CertUtil {
	public final static String TAG=CertUtil.class.getSimpleName();
	//财付通用户信息
	private String cft_id = null;
	private String cft_name = null;
	private String qq_id = null;
	private String login_ip = null;
	//服务器返回的证书
	private String svr_cert = null;
	//证书ID
	private String cert_id = null;
	//数字签名的原文
	private String sig_raw_buf = null;
	//格式化证书申请信息
	private byte[] csr_buf = null;
	//数字签名
	private byte[] sig_buf = null;
	//证书ID
	private byte[] certid_buf = null;
	
	private String mac = null;
	private String imsi = null;
	private String iccid = null;
	private String imei = null;
	private String softid = null;
	private String client_id = null;
	private String deskey = null;
	
	private String cert_dir = null;
	private String priv_dir = null;
	private String publ_dir = null;
	
	private static CertUtil instance = null;
	private CertUtil(){}
	/**
	 * Creates the instance on the first call; later calls return the same object, so field values
	 * carry over between calls.
	 */
	public static CertUtil getInstance() {
		if(instance == null){
			instance = new CertUtil();
		}
		return instance;
	}
	static {
		System.loadLibrary("wrbutils");
	}
	
	/**
	 * 初始化数字证书
	 * @param c 通常为Context
	 * @param cl_id 客户端ID
	 * @param des_key 对称密钥
	 * @param cftuid 用户ID
	 */
	public void init(Context c,String cl_id,String des_key,String cftuid) {
		String info = null;
		TelephonyManager tm = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
		LogUtil.d(TAG, "-----init cert begin-----");
		// SIM identifiers may throw when unavailable; the exception is swallowed, and the fields
		// keep what they held before.
		try{
		    imsi = tm.getSubscriberId();
		    iccid = tm.getSimSerialNumber();
		} catch  (Exception e) {}
		imei = tm.getDeviceId();
		// MAC lookup is skipped when the device ID equals this literal, which leaves mac unchanged
		// (null on a first call).
		if(!"000000000000000".equals(imei) ) {
			mac = getMacAddress(c);
			if(mac!=null){
				mac = mac.replaceAll(":", "");
			}
		}
		softid = Settings.System.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
		client_id = cl_id;
		deskey = des_key;
		// The last path segment records whether a MAC was found: user "u1", client "c1" and a MAC
		// give ".../u1/c1/1", while no MAC gives ".../u1/c1/0".
		info = "0";
		if(mac!=null) {
			info = "1";
		}
		String dir = "/data/data/com.tenpay.android/"+cftuid+"/"+client_id+"/"+info;
		File f = new File(dir);
		if (!f.exists()) {
			f.mkdirs();
		} else {
			// A plain file at this path is replaced by a directory.
			if (!f.isDirectory()) {
				f.delete();
				f.mkdirs();
			}
		}
		
		cert_dir = dir + "/cert";
		priv_dir = dir + "/priv";
		publ_dir = dir + "/publ";	
		LogUtil.d(TAG, "mac=", mac);
		LogUtil.d(TAG, "imsi=", imsi);
		LogUtil.d(TAG, "iccid=", iccid);
		LogUtil.d(TAG, "imei=", imei);
		LogUtil.d(TAG, "softid=", softid);
		LogUtil.d(TAG, "client_id=", client_id);
		// Only whether a key is present is logged, not its value.
		LogUtil.d(TAG, "deskey=", deskey != null ? "***" : null);
		LogUtil.d(TAG, "cert_dir=", cert_dir);
		LogUtil.d(TAG, "priv_dir=", priv_dir);
		LogUtil.d(TAG, "publ_dir=", publ_dir);
		LogUtil.d(TAG, "-----init cert end-----");
	}
	
	private String getMacAddress(Context c){
		WifiManager wifiManager;
		boolean wifiEnable;
		try {
			wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
			if(wifiManager == null){
				return null;
			}
			// The original Wi-Fi state is kept so the finally block can switch Wi-Fi back off if
			// this method turned it on.
			wifiEnable = wifiManager.isWifiEnabled();
		}catch(Exception e){
			return null;
		}
		try {
			//最多尝试3次，WiFi只在结束时恢复原状态
			for(int i=0;i<3;i++){
				try{
					// Wi-Fi is switched on before each read; a null address or an exception leads
					// to a 200 ms pause, and after three misses the method returns null.
					wifiManager.setWifiEnabled(true);
					String mac = wifiManager.getConnectionInfo().getMacAddress();
					if(mac != null){
						return mac;
					}
				}catch(Exception e ){
				}
				try{
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}
		}finally {
			if(!wifiEnable){
				try{
					wifiManager.setWifiEnabled(false);
				}catch(Exception e){
				}
			}
		}
		return null;
	}
	
	public String getMac(){
		return mac;
	}
	
	public void set_dir_path(String dir_path) {
		cert_dir = dir_path + "/cert";
		priv_dir = dir_path + "/priv";
		publ_dir = dir_path + "/publ";
	}
	
	/**
	 * True when the directory already exists or was created; false if mkdirs fails or an exception
	 * occurs.
	 */
	private boolean create_dir(String path) {    
		try {    
			File sdirFile = new File(path);
			if( !sdirFile.exists() ) {
				if( !sdirFile.mkdirs() ) {
					LogUtil.d("create_dir, ", "dir create failed, path = ", path);  
					return false;
				}    					
			}
		}
		catch(Exception e) {
			LogUtil.d("create_dir", e);
			return false;
		}    
		
		return true;
	}
	
	/**
	 * Deletes files inside path and recurses into each subdirectory before removing it; the result
	 * is true only if a subdirectory was found, and false when path is missing or holds only
	 * files.
	 */
	private boolean del_all_files(String path) {    
		File file_obj = new File(path); 
		if(!file_obj.exists()) { 
			return false; 
		}
		boolean flag = false;
		if(file_obj.isDirectory()){    
			String[] temp_list = file_obj.list(); 
			File temp_obj = null; 
			for(int i = 0; i < temp_list.length; i++) { 
				if(path.endsWith(File.separator)) {    
					temp_obj = new File(path + temp_list[i]); 
				} else {    
					temp_obj = new File(path + File.separator + temp_list[i]);    
				} 
				
				if(temp_obj.isFile()){    
					temp_obj.delete();    
				}

				if(temp_obj.isDirectory()) {    
					del_all_files(path + File.separator + temp_list[i]);//递归删除文件夹里面所有的文件    
					del_dir(path + File.separator + temp_list[i], true);//删除文件夹自己    
					flag = true; 
				}
			}
		}    
		return flag;   
	}
	
	/**
	 * Empties folder_path and, if dir_del is true, removes the folder itself; exceptions are
	 * logged, not thrown.
	 */
	private void del_dir(String folder_path, boolean dir_del) {    
		try {    
			del_all_files(folder_path);//删除完里面所有内容
			if(dir_del) {      
				File myFilePath = new File(folder_path);
				myFilePath.delete(); //删除空文件夹
			}
		}
		catch(Exception e) {    
			LogUtil.d("del_dir, ", e); 
		}    
	}
	
	public String getCertId() {
		LogUtil.d(TAG, "----getCertID-----");
		String certID = null;
		// Cleared first so a buffer left from an earlier call can't pass as this call's result.
		certid_buf = null;
		if(get_certid()) {
			if(certid_buf!=null) {
				try{
					// Leading and trailing whitespace and control bytes are trimmed; a decoding
					// error returns null.
					certID = new String(certid_buf,"ASCII").trim();
					LogUtil.d("cert_debug", "cert id = ", certID);   
				}
				catch (Exception e) {
					return certID;
				}
			}
		}
		
		LogUtil.d(TAG, "----getCertID end-----");
		return certID;
	}
	
	/**
	 * 申请证书
	 * @param uid
	 * @param uname
	 * @param uin
	 * @return 向服务器上传注册的信息
	 */
	public String getCertApplyCSR(String uid, String uname, String uin, String client_ip) {
		String csr = null;
		// Applicant data reaches the native method through these fields.
		cft_id = uid;    		
		cft_name = uname;    		
		qq_id = uin; 
		login_ip = client_ip;
		csr_buf = null;
		if(gen_cert_apply_csr()) {
			if(csr_buf!=null) {
				try{
					csr = new String(csr_buf,"ASCII");
				}
				catch (Exception e) {}
			}
		}
		return csr;
	}
	
	/**
	 * 导入服务器返回的证书
	 */
	public boolean importCert(String cert)     {
		boolean import_res = false;
		LogUtil.d(TAG, "----importCert begin-----");
		// cert must be non-null; an empty one returns false without touching any directory.
		if(cert.length() > 0) {
			try{
			    svr_cert = new String(cert.getBytes(),"ASCII");
			} catch (Exception e){
				e.printStackTrace();
			}
			// All three directories are wiped and recreated, so earlier certificate and key files
			// are removed before the native import runs.
			del_dir(cert_dir,true);
			create_dir(cert_dir);
			LogUtil.d(TAG,cert_dir);
			del_dir(priv_dir,true);
			create_dir(priv_dir);
			LogUtil.d(TAG,priv_dir);
			del_dir(publ_dir,true);
			create_dir(publ_dir);
			LogUtil.d(TAG,publ_dir);
			LogUtil.d(TAG, "----importCert end-----");
			import_res = import_cert();
		}
		return import_res;
	}
	
	public boolean isCertExist(String cert_id_ref) {
		boolean cert_exist = false;
		// A null or empty ID gives false without calling native code.
		if(cert_id_ref!=null && cert_id_ref.length()>0) {
		cert_id = cert_id_ref;	
		cert_exist = is_cert_exist();			
			}
		return cert_exist;	
	}    
	
	public String genUserSig(String cert_id_ref, String raw_buf) {
		String sig = null;
		if(cert_id_ref!=null && raw_buf!=null && cert_id_ref.length()>0 && raw_buf.length()>0) {
		cert_id = cert_id_ref;
		sig_raw_buf = raw_buf;
		sig_buf = null;
		if(usr_sig()) {
			if(sig_buf!=null) {
				try{
					// Unlike the certificate ID and the CSR, the signature is decoded as UTF-8.
					sig = new String(sig_buf,"UTF-8");
				}
				catch (Exception e) {}
			}
		}	
		}
		return sig;
	}    
	
	private native boolean is_cert_exist();   
	private native boolean gen_cert_apply_csr(); 
	private native boolean get_certid();
	private native boolean import_cert();
	private native boolean usr_sig(); 
	
}
