package com.cytenix.shared.util;

import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Hashtable;

public class URLManager implements Serializable{

	private static final long serialVersionUID = -8660657360664318942L;

	private final String ISO="ISO-8859-1";

	
	private String url = null;
	private Hashtable<String,String> hash = new Hashtable<String,String>();

	
	/**
	 * 	Si encuentra algun problema con los datos lanza <code>Exception</code> que es un 
	 * 	<code>UnsupportedEncodingException</code> que es una <code>IOException</code>
	 * */
	public URLManager(String key, String value) throws Exception {
		addParameter(key, value);
	}
	
	/**
	 * 	Si encuentra algun problema con los datos lanza <code>Exception</code> que es un 
	 * 	<code>UnsupportedEncodingException</code> que es una <code>IOException</code>
	 * */
	public URLManager(String key, int value) throws Exception {
		addParameter(key, value);
	}
	
	/**
	 * 	Si encuentra algun problema con los datos lanza <code>Exception</code> que es un 
	 * 	<code>UnsupportedEncodingException</code> que es una <code>IOException</code>
	 * */
	public URLManager(String url) throws Exception {

		hash = new Hashtable<String,String>();

		// toString returns this text unchanged, while the table holds only pieces with an '='.
		// Each piece splits at its first '=', so "a=b=c" gives key "a" and value "b=c".
		this.url = url;
		if (url==null) return;
		String s[] = url.split("&");
		
		for (String element: s) {
			int z = element.indexOf("=");
			if (z<0) continue;
			String key = element.substring(0,z);
			String value = element.substring(z+1);
			value = URLDecoder.decode(value,ISO);
			// A repeated key keeps its last value.
			hash.put(key, value);			
		}
		
	}
	
	public String getParameter(String key) {
		return hash.get(key);
	} 
	
	public void addParameter(String key, String value) throws Exception {
		// Only the value is encoded. As in parsing, a repeated key keeps its last value.
		String s = key + "=" + URLEncoder.encode(value,ISO);
		if (url==null) url = s;
		else url = url + "&" + s;
		hash.put(key, value);
	} 

	public void addParameter(String key, int value) throws Exception {
		addParameter(key,""+value);
	} 

	@Override
	public String toString() {
		return this.url;
	}

}
