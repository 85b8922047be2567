/*
 * Holds a package-private url string, read through one getter.
 */
package com.welronix.bpo.service.zhimacredit;

import com.solmero.android.network.Entity;

public class UrlEntity implements Entity{
    String url;

	public String getUrl() {
		return url;
	}
}
