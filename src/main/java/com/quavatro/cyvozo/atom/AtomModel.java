/*
 * Holds client and device fields as public strings plus a concurrent map of extra parameters, and
 * renders them as HttpParams, plain maps or a query string. Callers fill the public fields and
 * exParams directly, then call one of the to* methods, each of which reads the current values at
 * call time, so nothing is cached. The plain variants (toHttpParams, toMap, toString) send devi,
 * imsi, imei, icc and aid under their own keys. The New variants pass those five through
 * EncryptUtils.encrypt and send them as evid, msid, meid, eicc and eaid. In every variant exParams
 * is added last.
 */
package com.quavatro.cyvozo.atom;

import com.talrivan.cupid.utils.EncryptUtils;
import com.quavatro.cyvozo.logger.IKLog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AtomModel {
	public static final String TAG = "AtomModel";

	/**
	 * Fields start as "" so the renderings emit empty values, not null, unless a caller assigns
	 * null.
	 */
	public String aid = "";
	public String ua = "";// useragent
	public String imsi = "";
    public String imei = "";
    public String icc = "";
    public String osversion = "";
    public String dev_name = "";
    public String smid = "";
    public String oaid = "";
    public String ik_token = "";
    public String ik_appid = "";
    public String conn = "";
    public String mtid = "";
    public String mtxid = "";
    public String lca_lang = "";
    public String lca_coun = "";
    public String ongd = "";
    public String atid = "";
    public String lc = "";
    public String cv = "";
    public String cc = "";
    public String devi = "";
    public String vv = "";
    public String logid = "";
    public String cpu = "";
    public String ram = "";
    public String ndid = "";
    public String source_info = "";
    
    public String proto = "";
    
    /**
     * Extra key-value pairs added after the fixed fields. As a ConcurrentHashMap it lets other
     * threads write while a rendering iterates, and it rejects null keys and values.
     */
    public final Map<String, String> exParams = new ConcurrentHashMap<String, String>();
    
	/**
	 * Slot 0 holds uid and slot 1 holds sid. The reference is volatile so a writer can swap in a
	 * whole new pair at once. Both slots start as null, so until they are set the getters return
	 * null and the string forms print "null".
	 */
	public volatile String[] uid_sid = new String[2];
	
	public String getAid() {
		return aid;
	}

	public String getAppId() {
		return ik_appid;
	}

	public String getAppToken() {
		return ik_token;
	}

	public String getAtid() {
		return atid;
	}

	public String getCc() {
		return cc;
	}

	public String getConn() {
		return conn;
	}

	public String getCpu() {
		return cpu;
	}

	public String getCv() {
		return cv;
	}

	public String getDev_name() {
		return dev_name;
	}

	public String getDevi() {
		return devi;
	}

	/**
	 * Gives the same value that the New renderings send as evid.
	 */
	public String getEvid() {
		return EncryptUtils.encrypt(devi);
	}
	/**
	 * Returns "" instead of null for an absent key, so callers can use the result without a null
	 * check.
	 */
	public String getEx(String key) {
		String val = exParams.get(key);
		if(val == null){
			val = "";
		}
		return val;
	}
	/***
	 * 此map的修改 不会影响数据, 仅仅是一个复制
	 */
	public Map<String, String> getExParams() {
		return new HashMap<String, String>(exParams);
	}

	public String getIcc() {
		return icc;
	}

	public String getImei() {
		return imei;
	}

	public String getImsi() {
		return imsi;
	}

	public String getLc() {
		return lc;
	}

	public String getLca_coun() {
		return lca_coun;
	}

	public String getLca_lang() {
		return lca_lang;
	}

	public String getLogid() {
		return logid;
	}

	public String getMtid() {
		return mtid;
	}

	public String getMtxid() {
		return mtxid;
	}

	public String getNdid() {
		return ndid;
	}

	public String getOaid() {
		return oaid;
	}

	public String getOngd() {
		return ongd;
	}

	public String getOsversion() {
		return osversion;
	}

	public String getProto() {
		return proto;
	}

	public String getRam() {
		return ram;
	}

	/**
	 * Each of getUid and getSid reads the volatile field afresh, so calling one and then the other
	 * may read two different arrays if another thread swaps them in between. The to* methods avoid
	 * this by copying the reference once.
	 */
	public String getSid() {
		return uid_sid[1];
	}

	public String getSmid() {
		return smid;
	}
	
	public String getSource_info() {
		return source_info;
	}
	
	public String getUa() {
		return ua;
	}

	public String getUid() {
		return uid_sid[0];
	}

	public String getVv() {
		return vv;
	}

	/**
	 * Maps each fixed field to its own name, then copies exParams over them. Because putAll runs
	 * last, an extra entry with a fixed key such as "cv" replaces that field's value.
	 */
	public HttpParams toHttpParams() {
		HttpParams params = new HttpParams();
		// Reads the volatile array once, so uid and sid come from the same pair even if another
		// thread replaces uid_sid during the call.
		String[] uid_sid = this.uid_sid;
		params.put("lc", lc);
		params.put("cv", cv);
		params.put("cc", cc);
		params.put("ua", ua);
		params.put("uid", uid_sid[0]);
		params.put("sid", uid_sid[1]);
		params.put("devi", devi);
		params.put("imsi", imsi);
		params.put("imei", imei);
		params.put("icc", icc);
		params.put("conn", conn);
		params.put("vv", vv);
		params.put("aid", aid);
		params.put("osversion", osversion);
		params.put("proto", proto);
		params.put("smid", smid);
		params.put("mtid", mtid);
		params.put("mtxid", mtxid);
		params.put("logid", logid);
		params.put("cpu", cpu);
		params.put("ram", ram);
		params.put("ndid", ndid);
		params.put("source_info", source_info);
		params.put("dev_name", dev_name);
		params.put("oaid", oaid);
		params.put("ik_appid", ik_appid);
		params.put("atid", atid);
		params.put("ongd", ongd);
		params.put("lca_lang",lca_lang);
		params.put("lca_coun",lca_coun);
		params.putAll(exParams);
		return params;
	}

	/**
	 * Uses the same keys and override rule as toHttpParams, but fills a fresh HashMap the caller
	 * owns. The uid and sid entries may be null.
	 */
	public Map<String, String> toMap() {
		Map<String, String> dic = new HashMap<String, String>();
		String[] uid_sid = this.uid_sid;
		dic.put("lc", lc);
		dic.put("cv", cv);
		dic.put("cc", cc);
		dic.put("ua", ua);
		dic.put("uid", uid_sid[0]);
		dic.put("sid", uid_sid[1]);
		dic.put("devi", devi);
		dic.put("imsi", imsi);
		dic.put("imei", imei);
		dic.put("icc", icc);
		dic.put("conn", conn);
		dic.put("vv", vv);
		dic.put("aid", aid);
		dic.put("osversion", osversion);
		dic.put("proto", proto);
		dic.put("smid", smid);
		dic.put("mtid", mtid);
		dic.put("mtxid", mtxid);
		dic.put("logid", logid);
		dic.put("cpu", cpu);
		dic.put("ram", ram);
		dic.put("ndid", ndid);
		dic.put("source_info",source_info);
		dic.put("dev_name", dev_name);
		dic.put("oaid", oaid);
		dic.put("ik_appid", ik_appid);
		dic.put("atid", atid);
		dic.put("ongd", ongd);
		dic.put("lca_lang",lca_lang);
		dic.put("lca_coun",lca_coun);
		dic.putAll(exParams);
		return dic;
	}
	
	/**
	 * Works like toHttpParams, except that five identifiers pass through EncryptUtils.encrypt and
	 * go out under new names: devi as evid, imsi as msid, imei as meid, icc as eicc and aid as
	 * eaid. The raw keys are not included.
	 */
	public HttpParams toNewHttpParams() {
		String[] uid_sid = this.uid_sid;
		HttpParams params = new HttpParams();
		params.put("lc", lc);
		params.put("cv", cv);
		params.put("cc", cc);
		params.put("ua", ua);
		params.put("uid", uid_sid[0]);
		params.put("sid", uid_sid[1]);
		params.put("evid", EncryptUtils.encrypt(devi));
		params.put("msid", EncryptUtils.encrypt(imsi));
		params.put("meid", EncryptUtils.encrypt(imei));
		params.put("eicc", EncryptUtils.encrypt(icc));
		params.put("conn", conn);
		params.put("vv", vv);
		params.put("eaid", EncryptUtils.encrypt(aid));
		
		params.put("osversion", osversion);
		params.put("proto", proto);
		params.put("smid", smid);
		params.put("mtid", mtid);
		params.put("mtxid", mtxid);
		params.put("logid", logid);
		params.put("cpu", cpu);
		params.put("ram", ram);
		params.put("ndid", ndid);
		params.put("source_info", source_info);
		params.put("dev_name", dev_name);
		
		params.put("oaid", oaid);
		params.put("ik_appid", ik_appid);
		params.put("atid", atid);
		params.put("ongd", ongd);
		params.put("lca_lang",lca_lang);
		params.put("lca_coun",lca_coun);
		params.putAll(exParams);
		return params;
	}
	
	/**
	 * Map counterpart of toNewHttpParams, with the same keys, the same encrypted fields and the
	 * same exParams-last override.
	 */
	public Map<String, String> toNewMap() {
		String[] uid_sid = this.uid_sid;
		Map<String, String> dic = new HashMap<String, String>();
		dic.put("lc", lc);
		dic.put("cv", cv);
		dic.put("cc", cc);
		dic.put("ua", ua);
		dic.put("uid", uid_sid[0]);
		dic.put("sid", uid_sid[1]);
		dic.put("evid", EncryptUtils.encrypt(devi));
		dic.put("msid", EncryptUtils.encrypt(imsi));
		dic.put("meid", EncryptUtils.encrypt(imei));
		dic.put("eicc", EncryptUtils.encrypt(icc));
		dic.put("conn", conn);
		dic.put("vv", vv);
		dic.put("eaid", EncryptUtils.encrypt(aid));
		
		dic.put("osversion", osversion);
		dic.put("proto", proto);
		dic.put("smid", smid);
		dic.put("mtid", mtid);
		dic.put("mtxid", mtxid);
		dic.put("logid", logid);
		dic.put("cpu", cpu);
		dic.put("ram", ram);
		dic.put("ndid", ndid);
		
		dic.put("source_info",source_info);
		dic.put("dev_name",dev_name);
		dic.put("oaid",oaid);
		dic.put("ik_appid",ik_appid);
		dic.put("atid",atid);
		dic.put("ongd",ongd);
		dic.put("lca_lang",lca_lang);
		dic.put("lca_coun",lca_coun);
		dic.putAll(exParams);
		return dic;
	}
	
	/**
	 * Query-string counterpart of toNewMap. Only ua, mtid, mtxid, smid and logid go through
	 * paramEncoder. Every other value, including the encrypted ones and exParams, is appended as
	 * is, so an "&" or "=" inside one of them would split its pair.
	 */
	public String toNewString() {
		
		StringBuffer buffer = new StringBuffer();
		String[] uid_sid = this.uid_sid;
		buffer.append("lc=");
		buffer.append(lc);
		buffer.append("&");
		
		buffer.append("cv=");
		buffer.append(cv);
		buffer.append("&");
		
		buffer.append("cc=");
		buffer.append(cc);
		buffer.append("&");
		
		buffer.append("ua=");
		buffer.append(paramEncoder(ua));
		buffer.append("&");
		
		buffer.append("uid=");
		buffer.append(uid_sid[0]);
		buffer.append("&");
		
		buffer.append("sid=");
		buffer.append(uid_sid[1]);
		buffer.append("&");
		
		buffer.append("evid=");
		buffer.append(EncryptUtils.encrypt(devi));
		buffer.append("&");
		
		buffer.append("msid=");
		buffer.append(EncryptUtils.encrypt(imsi));
		buffer.append("&");
		
		buffer.append("meid=");
		buffer.append(EncryptUtils.encrypt(imei));
		buffer.append("&");
		
		buffer.append("eicc=");
		buffer.append(EncryptUtils.encrypt(icc));
		buffer.append("&");
		
		buffer.append("conn=");
		buffer.append(conn);
		buffer.append("&");
		
		buffer.append("vv=");
		buffer.append(vv);
		buffer.append("&");
		
		buffer.append("eaid=");
		buffer.append(EncryptUtils.encrypt(aid));
		buffer.append("&");
		
		buffer.append("osversion=");
		buffer.append(osversion);
		buffer.append("&");
		
		buffer.append("mtid=");
		buffer.append(paramEncoder(mtid));
		buffer.append("&");
		
		buffer.append("mtxid=");
		buffer.append(paramEncoder(mtxid));
		buffer.append("&");
		
		// From here the "&" moves to the front of each pair, so no "&" is written directly after
		// proto's value and the string has no trailing "&".
		buffer.append("proto=");
		buffer.append(proto);
		
		buffer.append("&smid=");
		buffer.append(paramEncoder(smid));
		
		buffer.append("&logid=");
		buffer.append(paramEncoder(logid));
		
		buffer.append("&cpu=");
		buffer.append(cpu);
		
		buffer.append("&ram=");
		buffer.append(ram);
		
		buffer.append("&ndid=");
		buffer.append(ndid);
		buffer.append("&source_info=");
		buffer.append(source_info);
		
		buffer.append("&dev_name=");
		buffer.append(dev_name);
		
		buffer.append("&oaid=");
		buffer.append(oaid);
		
		buffer.append("&ik_appid=");
		buffer.append(ik_appid);
		
		buffer.append("&atid=");
		buffer.append(atid);
		
		buffer.append("&ongd=");
		buffer.append(ongd);
		
		buffer.append("&lca_lang=");
		buffer.append(lca_lang);
		
		buffer.append("&lca_coun=");
		buffer.append(lca_coun);
		
		// exParams are appended after the fixed pairs instead of replacing them, so a key present
		// in both appears twice in the string.
		appendExParams(buffer);
		return buffer.toString();
	}
	
	/**
	 * Same layout as toNewString, but devi, imsi, imei, icc and aid are appended raw under their
	 * own names. For example, ua "A B/1" is written as "ua=A+B%2F1", and an exParams entry k=v
	 * adds "&k=v" at the end.
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		String[] uid_sid = this.uid_sid;
		buffer.append("lc=");
		buffer.append(lc);
		buffer.append("&");
		
		buffer.append("cv=");
		buffer.append(cv);
		buffer.append("&");
		
		buffer.append("cc=");
		buffer.append(cc);
		buffer.append("&");
		
		buffer.append("ua=");
		buffer.append(paramEncoder(ua));
		buffer.append("&");
		
		buffer.append("uid=");
		buffer.append(uid_sid[0]);
		buffer.append("&");
		
		buffer.append("sid=");
		buffer.append(uid_sid[1]);
		buffer.append("&");
		
		buffer.append("devi=");
		buffer.append(devi);
		buffer.append("&");
		
		buffer.append("imsi=");
		buffer.append(imsi);
		buffer.append("&");
		
		buffer.append("imei=");
		buffer.append(imei);
		buffer.append("&");
		
		buffer.append("icc=");
		buffer.append(icc);
		buffer.append("&");
		
		buffer.append("conn=");
		buffer.append(conn);
		buffer.append("&");
		
		buffer.append("vv=");
		buffer.append(vv);
		buffer.append("&");
		
		buffer.append("aid=");
		buffer.append(aid);
		buffer.append("&");
		
		buffer.append("osversion=");
		buffer.append(osversion);
		buffer.append("&");
		
		buffer.append("mtid=");
		buffer.append(paramEncoder(mtid));
		buffer.append("&");
		
		buffer.append("mtxid=");
		buffer.append(paramEncoder(mtxid));
		buffer.append("&");
		
		buffer.append("proto=");
		buffer.append(proto);
		
		buffer.append("&smid=");
		buffer.append(paramEncoder(smid));
		
		buffer.append("&logid=");
		buffer.append(paramEncoder(logid));
		
		buffer.append("&cpu=");
		buffer.append(cpu);
		
		buffer.append("&ram=");
		buffer.append(ram);
		
		buffer.append("&ndid=");
		buffer.append(ndid);
		
		buffer.append("&source_info=");
		buffer.append(source_info);
		
		buffer.append("&dev_name=");
		buffer.append(dev_name);
		
		buffer.append("&oaid=");
		buffer.append(oaid);
		
		buffer.append("&ik_appid=");
		buffer.append(ik_appid);
		
		buffer.append("&atid=");
		buffer.append(atid);
		
		buffer.append("&ongd=");
		buffer.append(ongd);
		
		buffer.append("&lca_lang=");
		buffer.append(lca_lang);
		
		buffer.append("&lca_coun=");
		buffer.append(lca_coun);
		
		appendExParams(buffer);
		return buffer.toString();
	}
	
	/**
	 * Walks a snapshot of the key set so concurrent adds or removes don't disturb the loop. A key
	 * removed after the snapshot reads back null and is written as "key=". Both callers start the
	 * buffer with "lc=", so the leading "&" is always added.
	 */
	private void appendExParams(StringBuffer buffer){
		if(exParams == null || exParams.isEmpty()){
			return;
		}
		String value;
		String[] enumerator = exParams.keySet().toArray(new String[]{});
		for(String key : enumerator){
			if(key == null){
				continue;
			}
			value = exParams.get(key);
			if(buffer.length() > 0){
				buffer.append("&");
			}
			buffer.append(key);
			buffer.append("=");
			if(value == null){
				value = "";
			}
			buffer.append(value);
		}
	}
	
	/**
	 * 处理特殊字符导致的问题
	 */
	private String paramEncoder(String str){
		// URL-encodes with UTF-8 form encoding, so a space becomes "+" and "/" becomes "%2F". On
		// any exception, including the NullPointerException a null input raises, it logs and
		// returns the input unchanged, so a null is appended as "null".
		try {
			str = URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			IKLog.e(TAG, "paramEncoder Error: " + str, new Object[0]);
		}
		return str;
	}
}
