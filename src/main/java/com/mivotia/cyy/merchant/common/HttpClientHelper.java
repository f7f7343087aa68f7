/*
 * Lazily builds one HttpClient on a pooling connection manager and hands that same instance to
 * every caller. The method lock keeps concurrent first calls from building two.
 */
package com.mivotia.cyy.merchant.common;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * 全局共用一个HttpClient，多个线程可同时使用
 */
public class HttpClientHelper {
	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
		}
		return httpClient;
	}
}
