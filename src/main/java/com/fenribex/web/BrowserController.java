package com.fenribex.web;

import android.graphics.Bitmap;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * <h1>BrowserController</h1>
 * <p>
 * Callbacks through which the browser reports downloads, page loading,
 * titles, icons, progress, file choosing and HTTP authentication requests
 * to its host.
 */
public interface BrowserController 
{
	/**
	 * Informs the browser controller that a file must be downloaded.
	 * 
	 * @param url String, the URL to be downloaded
	 * @param userAgent String, a user agent
	 * @param contentDisposition String, a content disposition
	 * @param mimetype String, a MIME type
	 * @param contentLength long, length of data to be downloaded, in bytes
	 */
	public void download(String url, 
						 String userAgent, 
						 String contentDisposition, 
						 String mimetype, 
						 long contentLength);

	/**
	 * The controller displays a dialog to select a file for uploading.
	 * 
	 * @param uploadFile a ValueCallback object that receives the chosen file
	 * @param acceptType a String restricting the acceptable type of files
	 * 			for uploading (images, etc.)
	 * @param capture an additional string restricting the acceptable files for
	 * 			uploading, as the above parameter
	 */
	void openFileChooser(ValueCallback uploadFile, String acceptType, String capture);

	/**
	 * Called when a title has been received via the web view.
	 * 
	 * @param pageTitle String. The page title
	 */
	void titleReceived(String pageTitle);

	/**
	 * Called when an icon has been received by the web view.
	 * 
	 * @param iconData Bitmap. The web icon.
	 */
	void iconReceived(Bitmap iconData);
	
	/**
	 * Called when a particular page has started loading.
	 * 
	 * @param url String. Current URL
	 */
	void pageLoading(String url);

	/**
	 * Called when a URL is being loaded.
	 * 
	 * @param url String. Current URL
	 */
	void urlLoading(String url);

	/**
	 * Called when a particular page was loaded.
	 * 
	 * @param url
	 */
	void pageLoaded(String url);
	
	/**
	 * Called when the page progress has been updated.
	 * 
	 * @param newProgress
	 */
	void updateProgress(int newProgress);

	/**
	 * Called when a page asks for HTTP authentication. hostPort and realm identify the protected
	 * space, and the controller answers through the handler with proceed or cancel.
	 */
	void receivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String hostPort,String realm);
}
