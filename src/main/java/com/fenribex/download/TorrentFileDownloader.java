/*
 * Holds two static helpers. downloadFile fetches a URL over HTTP with the Apache client and writes
 * the body to a file path, unpacking gzip when the response says so. It returns true only for a
 * 200 response whose body was written completely. Any exception is logged and gives false.
 * getCookieStore turns a semicolon-separated cookie string into a cookie store for one domain.
 */
package com.fenribex.download;

import com.fenribex.util.IOUtils;
import com.fenribex.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;

public class TorrentFileDownloader {

    public static boolean downloadFile(String url, String filePath) {
        boolean isFileDownloaded = false;
        Logger.i("mg_web_download", "trying to download file " + url + " to " + filePath);

        DefaultHttpClient httpClient = new DefaultHttpClient();
        // Every request sends a fixed desktop browser user-agent string.
        httpClient.getParams().setParameter("http.useragent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");

        try {
            URL textURL = new URL(url);
            // Rebuilding through the multi-argument URI constructor quotes characters not allowed
            // in each part. toASCIIString also escapes non-ASCII, so a space in the path is sent
            // as %20.
            URI uri = new URI(
                    textURL.getProtocol(),
                    textURL.getUserInfo(),
                    textURL.getHost(),
                    textURL.getPort(),
                    textURL.getPath(),
                    textURL.getQuery(),
                    textURL.getRef()
            );
            HttpGet httpGet = new HttpGet(uri.toASCIIString());

            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            Logger.i("mg_web_download", "statusCode: " + statusCode);
            // Any status other than 200 leaves the result false without reading the body.
            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                Header contentEncoding = entity.getContentEncoding();
                boolean isGzipEncoding = false;
                // Looks for gzip among the Content-Encoding elements, ignoring case.
                if ( contentEncoding != null) {
                    HeaderElement[] codecs = contentEncoding.getElements();
                    for (HeaderElement elem: codecs) {
                        if ( elem.getName().equalsIgnoreCase("gzip")) {
                            isGzipEncoding = true;
                            break;
                        }
                    }
                }
                InputStream input;
                if (isGzipEncoding) {
                    input = new GZIPInputStream(entity.getContent());
                } else {
                    input = entity.getContent();
                }
                FileOutputStream output = null;
                try {
                    File file = new File(filePath);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    output = new FileOutputStream(file);
                    // For gzip, a finished copy counts as success, because Content-Length gives
                    // the compressed size, not the unpacked size.
                    if (isGzipEncoding) {
                        IOUtils.copy(input, output);
                        isFileDownloaded = true;
                    } else {
                        int downloadedLength = IOUtils.copy(input, output);
                        long contentLength = entity.getContentLength();
                        // A length of -1 means unknown and is accepted. Otherwise the counts must
                        // match, e.g. 2048 announced but 2000 copied gives false.
                        isFileDownloaded = (contentLength == -1) || (contentLength == downloadedLength);
                    }
                } finally {
                    if (output != null) {
                        // The output has its own catch, so input.close still runs if closing the
                        // output fails.
                        try {
                            output.close();
                        } catch (IOException ex) {
                            Logger.e("mg_web_download", ex.getMessage(), ex);
                        }
                    }
                    input.close();
                }
            }
        } catch (Exception ex) {
            Logger.e("mg_web_download", ex.getMessage(), ex);
        } finally {
            // The connection manager is shut down on every path, including failures.
            httpClient.getConnectionManager().shutdown();
        }
        return isFileDownloaded;
    }

    public static BasicCookieStore getCookieStore(String cookieString, String domain) {
        // Splits on ";" and then on "=" without trimming, so "a=1; b" gives "a"="1" and " b" with
        // a null value. A part that splits into more than two pieces, e.g. "t=x=y", keeps only the
        // name "t" with a null value.
        String[] cookies = cookieString.split(";");

        BasicCookieStore cookieStore = new BasicCookieStore();

        for(int i = 0; i < cookies.length; i++) {
            String[] cookieNV = cookies[i].split("=");
            BasicClientCookie cookie;
            if(cookieNV.length == 2) {
                cookie = new BasicClientCookie(cookieNV[0], cookieNV[1]);
            }else{
                cookie = new BasicClientCookie(cookieNV[0], null);
            }
            cookie.setDomain(domain);
            cookieStore.addCookie(cookie);
        }
        return cookieStore;
    }
}
