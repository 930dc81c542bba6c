/*
 * Holds two string maps of header values, an internal map and a request map, filled through
 * putHeaderIntra and putHeaderQuery and cleared by the reset methods, which swap in new empty
 * maps. fixHeaders removes checksum, content-type and prefixed keys from the internal map and from
 * a metadata map the caller passes in. generateRequstHeader merges both maps into a lower-cased
 * copy with a derived hash-info entry, and setRequestProperty copies both maps onto an
 * HttpURLConnection. In each merge the request map is applied second, so its value wins for a key
 * found in both maps.
 */
package com.yixia.upload.client;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Headers {
	//一般使用到的内部Head名称
	public static final String CACHE_CONTROL = "Cache-Control";
	public static final String CONTENT_DISPOSITION = "Content-Disposition";
	public static final String CONTENT_ENCODING = "Content-Encoding";
	public static final String CONTENT_LENGTH = "Content-Length";
	public static final String CONTENT_MD5 = "Content-MD5";
	public static final String CONTENT_TYPE = "Content-Type";
	public static final String DATE = "Date";
	public static final String ETAG = "ETag";   
	public static final String LAST_MODIFIED = "Last-Modified";
	public static final String SERVER = "Server";

	//SINA私有Head名称
	public static final String SINA_PREFIX = "x-sina-";
	/**
	 * This name starts with "s-sina-", not the "x-sina-" prefix, so the prefix test never matches
	 * it; fixHeaders removes it only because it is listed among the exact-name rules.
	 */
	public static final String SINA_SHA1 = "s-sina-sha1";
	public static final String SINA_LENGTH = "s-sina-length";
	public static final String AMAZON_PREFIX = "x-amz-";
	public static final String AMZ_COPY_SOURCE = "x-amz-copy-source";

	//SINA私有Head对象
	private Map<String, String> intra_header = new HashMap<String, String>();
	private Map<String, String> requst_header = new HashMap<String, String>();

	/**
	 * 移除内部头和userMeta中的校验、类型及私有前缀的头
	 */	
	void fixHeaders(Map<String, String> userMeta) {
		// Keys are lower-cased before they are checked against these rules, so every entry here
		// must be lower case; "Content-MD5" or "Content-Type" put under any casing is still
		// removed.
		ArrayList<String> header_rules = new ArrayList<String>();
		header_rules.add(SINA_SHA1);
		header_rules.add("content-sha1");
		header_rules.add("s-sina-md5");
		header_rules.add("content-md5");
		header_rules.add("content-type");		
		
		// Entries are removed through Iterator.remove, because removing from a HashMap while
		// looping over its keySet with for-each throws ConcurrentModificationException.
		Iterator<String> intraIterator = intra_header.keySet().iterator();
		while(intraIterator.hasNext()){
			String key = intraIterator.next();
			if(header_rules.contains(key.toLowerCase())==true||key.toLowerCase().startsWith(SINA_PREFIX)||key.toLowerCase().startsWith(AMAZON_PREFIX)){
				intraIterator.remove();
			}
		}
		// The caller's map is changed in place and must allow removal; an unmodifiable map throws
		// UnsupportedOperationException here.
		Iterator<String> metaIterator = userMeta.keySet().iterator();
		while(metaIterator.hasNext()){
			String key = metaIterator.next();
			if(header_rules.contains(key.toLowerCase())==true||key.toLowerCase().startsWith(SINA_PREFIX)||key.toLowerCase().startsWith(AMAZON_PREFIX)){
				metaIterator.remove();
			}
		}		
	}
	
	Map<String, String> generateRequstHeader(){
		HashMap<String, String> map = new HashMap<String, String>();
		//额外的hash-info
		map.put("hash-info", "");
		map.put("content-type", "");

		for(String k:intra_header.keySet()){
			try {
				// Lower-casing the key makes "Content-Type" land on the preset "content-type"
				// entry instead of sitting beside it.
				map.put(k.toLowerCase(), new String(intra_header.get(k).getBytes("UTF-8"), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		for(String y:requst_header.keySet()){
			try {
				map.put(y.toLowerCase(), new String(requst_header.get(y).getBytes("UTF-8"), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}	
		// The first key present wins: if both s-sina-sha1 and content-md5 are set, hash-info gets
		// the sha1 value. With none of them, hash-info stays empty.
		String[] check_info={"s-sina-sha1","content-sha1","s-sina-md5","content-md5"};
		for(String info:check_info){
			if(map.containsKey(info))
			{
				map.put("hash-info",map.get(info));
				break;
			}
		}
		return map;
	}
	
	Map<String, String> getRequstHeader(){
		return this.requst_header;
	}	

	void putHeaderIntra(String k, String v){
		this.intra_header.put(k, v);
	}
	
	void putHeaderQuery(String k, String v){
		this.requst_header.put(k, v);
	}
	
	void resetHeaderIntra(){
		this.intra_header = new HashMap<String, String>();
	}	
	
	void resetHeaderRequst(){
		this.requst_header = new HashMap<String, String>();
	}	

	/**
	 * Keys keep their original case here, unlike generateRequstHeader. A null value throws
	 * NullPointerException at getBytes, and HttpURLConnection rejects new properties once it is
	 * connected.
	 */
	void setRequestProperty(HttpURLConnection conn) throws UnsupportedEncodingException{
		Map<String, String> set = new HashMap<String, String>();
		set.putAll(intra_header);
		set.putAll(requst_header);
		for(String k:set.keySet())
			conn.setRequestProperty(k, new String(set.get(k).getBytes("UTF-8"), "UTF-8"));
	}
}
