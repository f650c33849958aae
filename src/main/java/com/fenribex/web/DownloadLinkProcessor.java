package com.fenribex.web;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.webkit.URLUtil;

import com.fenribex.util.Logger;
import com.fenribex.util.WebUtils;
import com.fenribex.view.dialogs.ConfirmDownloadDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Create an instance of the class with the link data and call processLink()
 * with an Activity as parameter: the file name is resolved (in a background
 * task if needed), then either the ConfirmDownloadDialog is shown or, when
 * the confirmation is skipped, the download is started.
 */
public class DownloadLinkProcessor 
{
	/**
	 * Package-private so the anonymous task in processLink() can set the file name through
	 * processor.
	 */
	DownloadLinkData linkData;
	private boolean skipConfirmation;
	
	public DownloadLinkProcessor(String url, String fileName, String mimeType, long contentLength) 
	{
		linkData = new DownloadLinkData(url, fileName, mimeType, contentLength);
		linkData.setMagnetLink(WebUtils.isMagnetLink(url));
		// A magnet link always counts as a torrent.
		linkData.setTorrent(linkData.isMagnetLink() || WebUtils.isTorrent(url, mimeType));
	}
	
	
	/**
	 * Sets the user name and password to be used for the URL.
	 * 
	 * @param user String, the user name to set
	 * @param pass String, the password
	 */
	public void setUserNameAndPassword(String user, String pass) {
		linkData.setUserNameAndPassword(user, pass);
	}
	// ========================================================================
	
	final void promptAndStart(FragmentActivity activity) 
	{
		// The name lookup may finish after the activity is closing, so nothing is shown or queued
		// then.
		if (activity.isFinishing()) 
		{
			return;
		}
		
		
		if (skipConfirmation) 
		{
			linkData.doDownload(activity);
		} 
		else 
		{
			ConfirmDownloadDialog.newInstance(linkData).showDialog(activity);
		}
	}
	// ========================================================================
	
	
	public void processLink(final FragmentActivity activity)
	{

		
		// With no activity nothing is prompted or queued.
		if (activity == null)
		{
			Logger.i("mg", "DownloadLinkProcessor linked to null Activity");
			return;
		} 
		else if (linkData.isMagnetLink()) 
		{
			// the name of the torrent can be read from the magnet link
			linkData.setFileName(WebUtils.getDisplayNameFromMagnetLink(linkData.getUrl()));
			
		} 
		else 
		{
			// The name is resolved only when the caller gave none.
			if (linkData.getFileName() == null) 
			{
				String url = linkData.getUrl();
				// Local paths and file URLs get a name guessed from the URL right away, without a
				// network request.
				if (!url.startsWith(File.separator) && !URLUtil.isFileUrl(url))
				{
					// remote URL: the file name is obtained from the server in a background task
					new GetFileInfoTask() 
					{
						private DownloadLinkProcessor processor;
						
						{
							processor = DownloadLinkProcessor.this;
						}
						
						@Override
						protected void onPostExecute(String filename) 
						{
							// if the server gave no file name, guess it from the URL
							if (fileName == null) 
							{
								// fileName is the task's field, the same value doInBackground()
								// returned.
								fileName = URLUtil.guessFileName(url, null, null);
							}
							processor.linkData.setFileName(fileName);
							processor.promptAndStart(activity);
						}
					}.execute(url);

					// promptAndStart() runs later, from onPostExecute().
					return;
				}
				
				linkData.setFileName(URLUtil.guessFileName(url, null, null));
			}
		}
		promptAndStart(activity);
	}
	// ========================================================================
	
	public void setSkipConfirmation(boolean skip)
	{
		skipConfirmation = skip;
	}
	// ========================================================================
	
	/**
	 * Sends a HEAD request to the URL and reads the file name from the
	 * Content-Disposition header of the response.
	 */
	static class GetFileInfoTask extends AsyncTask<String, Void, String>
	{
		protected String url;
		protected String fileName;

		@Override
		protected String doInBackground(String... urls) 
		{
			this.url = urls[0];

			HttpURLConnection conn = null;
			String charset = null;

			try 
			{
				conn = (HttpURLConnection) (new URL(this.url)).openConnection();
				// HEAD fetches only the headers, not the body.
				conn.setRequestMethod("HEAD");
				conn.setRequestProperty("Accept-Charset", "UTF-8");
				// Redirects are not followed, so the headers come from the first response only.
				conn.setInstanceFollowRedirects(false);
				// Each timeout is 3 s. On expiry the exception is caught and the name falls back
				// to a guess.
				conn.setConnectTimeout(3000);
				conn.setReadTimeout(3000);
				conn.connect();

				// read the charset from the Content-Type header field
				String contentType = conn.getHeaderField("Content-Type");
				if (contentType != null) 
				{
					// "text/html; charset=UTF-8" becomes ["text/html", "charset=UTF-8"], giving
					// UTF-8. The match is case-sensitive, so "Charset=" is not found.
					String[] values = contentType.replace(" ", "").split(";");
					for (String value : values) 
					{
						if (value.startsWith("charset=")) 
						{
							// The limit of 2 keeps any further '=' inside the value.
							charset = value.split("=", 2)[1];
							break;
						}
					}
				}

				fileName = WebUtils.getFileNameFromHeader(conn.getHeaderField("Content-Disposition"), charset);
			} 
			catch (Exception e) 
			{
				// On any failure fileName stays null, and onPostExecute() guesses the name from
				// the URL.
				Logger.e("mg", e.getMessage(), e);
			} 
			finally 
			{
				if (conn != null) 
				{
					conn.disconnect();
				}
			}
			return fileName;
		}
	}

}
