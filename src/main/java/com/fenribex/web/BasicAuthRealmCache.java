package com.fenribex.web;

import android.support.v4.util.LruCache;

import com.fenribex.util.DomainAndPort;
import com.fenribex.util.Logger;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Basic authentication caching, keyed by host and port.
 * 
 */
public class BasicAuthRealmCache
{
	/* ************ Private fields *************************************** */
	private LruCache realmCache;
	/**
	 * Both caches use the same key, the stringified DomainAndPort.
	 */
	private LruCache hostCache;

	/* ************ Singleton ******************************************** */
	public BasicAuthRealmCache()
	{
		realmCache = new LruCache(100);
		hostCache = new LruCache(100);
		
	}

	/**
	 * Created lazily by getInstance(). The constructor is public, so instances made with new do
	 * not share this cache.
	 */
	private static BasicAuthRealmCache instance;

	/**
	 * Get the BasicAuthRealmCache singleton.
	 * 
	 * @return BasicAuthRealmCache
	 */
	public static synchronized BasicAuthRealmCache getInstance()
	{
		if (instance == null)
		{
			instance = new BasicAuthRealmCache();
		}
		return instance;
	}

	/**
	 * Returns the realm of the server message from an url string. The realm are
	 * put with the put() method.
	 * 
	 * @param url
	 * @return a String representing the realm of the server
	 */
	public String getRealm(String url)
	{
		String realm = null;
		try
		{
			URL checkedUrl = new URL(url);
			// getPort() is -1 when the URL names no explicit port.
			DomainAndPort dp = new DomainAndPort(checkedUrl.getHost(), checkedUrl.getPort());
			realm = (String) realmCache.get(dp.stringify());
			Logger.i("mg", "BasicAuthRealmCache.getRealm(" + dp + "): '" + realm +"'");
		} 
		catch (MalformedURLException e)
		{
			Logger.e("mg", "Cannot parse URL");
		}
		// Null when the URL cannot be parsed.
		return realm;

	}

	/**
	 * Returns the URL stored with the put() method for the host and port of
	 * the given url string.
	 * 
	 * @param url
	 * @return the stored URL of the server
	 */
	public String getHost(String url)
	{
		String host = null;
		try
		{
			URL checkedUrl = new URL(url);
			DomainAndPort dp = new DomainAndPort(checkedUrl.getHost(), checkedUrl.getPort());
			host = (String) hostCache.get(dp.stringify());
			Logger.i("mg", "BasicAuthRealmCache.getHost(" + dp + "): '" + host +"'");

		} 
		catch (MalformedURLException e)
		{
			Logger.e("mg", "Cannot parse URL");
		}
		return host;

	}

	// ////////////////////////////////////////////////////////

	public void put(String url, String realm)
	{
		// The key comes from DomainAndPort.parse(), while the getters use java.net.URL. Lookups
		// match only when both produce the same stringify() value.
		DomainAndPort dp = DomainAndPort.parse(url);
		Logger.i("mg", "BasicAuthRealmCache.put(" + dp + ", '" + url + "', '" + realm +"')");
		// hostCache stores the full URL under the key, not just the host.
		hostCache.put(dp.stringify(), url);
		realmCache.put(dp.stringify(), realm);
	}


}
