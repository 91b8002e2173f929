/*
 * Client-side network calls for song identification. postMultipart sends an audio buffer and fixed
 * form fields as a multipart POST over HttpURLConnection, then turns the reply into a SongInfo,
 * either by setting an error text or through Parser.parse. The GET helpers each build their own
 * DefaultHttpClient, read the body through getHttpGetResponse and shut that client down in
 * finally. Network failures are caught and come back as return values: an error string, false or
 * null, depending on the method.
 */
package com.torvivel.id2.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class Sender {

	/**
	 * Appends tuid and a ukey query to address, parses the body with Parser.parse and returns its
	 * mediaData64 text. Both timeouts are 90000 ms, or 90 seconds. On any exception it returns
	 * "Connection error" followed directly by the message, with no separator, through the same
	 * String as the media data.
	 */
	private static String getAlbumImage(String address, String tuid) {
		String fileAsString = null;
		HttpResponse response;
		HttpClient client = new DefaultHttpClient();
		try {
			client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT,
					90000);
			client.getParams().setParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT, 90000);
			HttpGet httpget = new HttpGet(address + tuid + "?ukey=myAPIKey");
			response = client.execute(httpget);
			String responseText = getHttpGetResponse(response);
			SongInfo iSongInfo = Parser.parse(responseText);
			fileAsString = iSongInfo.mediaData64;
		} catch (Exception e) {
			e.printStackTrace();
			return "Connection error" + e.getMessage();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return fileAsString;
	}

	private static String getHttpGetResponse(HttpResponse response) throws IOException {
		// A failed read throws to the caller. Every line gets a trailing "\n", so CRLF endings
		// become LF and a final newline is always present.
		String responseText;
		InputStream in = null;
		try {
			HttpEntity entity = response.getEntity();
			in = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder str = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				str.append(line + "\n");
			}
			responseText = str.toString();
		} finally {
			if (in != null)
				in.close();
		}
		return responseText;
	}

	/**
	 * Sends buffer as the "file" part of a multipart/form-data POST. The body is written in a
	 * fixed order: thirteen text fields, then the file part, then the closing boundary. The
	 * returned SongInfo has error set for a server error, an unidentified clip or any exception;
	 * otherwise it is whatever Parser.parse builds from the body.
	 */
	public static SongInfo postMultipart(String address, byte[] buffer,
			String format, String installationID) {

		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		SongInfo iSongInfo = new SongInfo();
		try {

			URL connectURL = new URL(address);
			// This setting is static, so it turns off redirect following for every
			// HttpURLConnection the process opens afterwards, not just this one.
			HttpURLConnection.setFollowRedirects(false);
			conn = (HttpURLConnection) connectURL.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// This boundary must match the one that addField and addFile write, or the parts
			// cannot be split.
			conn.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=*****mgd*****");
			conn.setReadTimeout(50000);
			conn.setConnectTimeout(50000);
			conn.setRequestProperty("Accept", "*/*");

			conn.connect();
			dos = new DataOutputStream(conn.getOutputStream());
			
			addField(dos, "endienness", "little");
			addField(dos, "format", "waves");
			addField(dos, "formatID", "0");
			addField(dos, "clientID", installationID);
			addField(dos, "clientCoordinates", "");
			addField(dos, "clientDevice", "Android");
			addField(dos, "clientSubDevice", Build.VERSION.RELEASE);
			addField(dos, "customerID", "YOUR_CUSTOMER_ID");
			addField(dos, "key", "");
			addField(dos, "UD1", "");
			addField(dos, "UD2", "");
			addField(dos, "UD3", "");
			addField(dos, "UD4", "");
			addFile(dos, "file", "file.asf", "application/octet-stream", buffer);
			
			// The closing delimiter is the boundary with two hyphens before and after, then CRLF.
			dos.writeBytes(twoHyphens + "*****mgd*****" + twoHyphens + lineEnd);
			
			dos.flush();
			// The body must be complete before the response is read. getInputStream, called in
			// getMultipartResponse, throws on HTTP error statuses, and that lands in the catch
			// below.
			dos.close();
			String response = getMultipartResponse(conn);
			// The checks run in order. "Server Error" anywhere in the body wins. The two no-match
			// bodies must equal the text exactly, with no extra whitespace. Anything else goes to
			// the parser.
			if(response.contains("Server Error")){
				iSongInfo.error = "Server Error";		
			}else if(response.equals("<xml>Confindence below 70.0 percent</xml>")){
				iSongInfo.error = "Cannot Identify";				
			}else if(response.equals("<xml></xml>")){
				iSongInfo.error = "Cannot Identify";				
			}else{				
				iSongInfo = Parser.parse(response);
			}
				
		} catch (Exception e) {
			e.printStackTrace();
			// If Parser.parse throws, iSongInfo is still the empty object created above, so only
			// error gets set.
			iSongInfo.error = "Connection error" + e.getMessage();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return iSongInfo;
	}

	/**
	 * Writes one file part: the opening boundary, a Content-Disposition line with a filename, a
	 * Content-Type line, a blank line, the raw bytes and a CRLF that the next boundary follows.
	 */
	private static void addFile(DataOutputStream os, String fieldName,
			String fieldValue, String type, byte[] buffer) throws IOException {
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****mgd*****";
		os.writeBytes(twoHyphens + boundary + lineEnd);
		os.writeBytes("Content-Disposition: form-data; name=\"" + fieldName
				+ "\";filename=\"" + fieldValue + "\"" + lineEnd);
		os.writeBytes("Content-Type: " + type + lineEnd);
		os.writeBytes(lineEnd);
		os.write(buffer);
		os.writeBytes(lineEnd);
	}

	/**
	 * addField(dos, "format", "waves") writes "--*****mgd*****\r\n", then "Content-Disposition:
	 * form-data; name=\"format\"\r\n", then "\r\n", then "waves\r\n". writeBytes keeps only the
	 * low eight bits of each char, so names and values must be single-byte text.
	 */
	private static void addField(DataOutputStream os, String fieldName,
			String fieldValue) throws IOException {
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****mgd*****";
		os.writeBytes(twoHyphens + boundary + lineEnd);
		os.writeBytes("Content-Disposition: form-data; name=\"" + fieldName
				+ "\"" + lineEnd);
		os.writeBytes(lineEnd);
		os.writeBytes(fieldValue);
		os.writeBytes(lineEnd);
	}

	private static String getMultipartResponse(HttpURLConnection conn)
			throws Exception {

		// Reads the whole response in 1024-byte chunks until end of stream, then decodes it with
		// the platform default charset.
		DataInputStream dis = new DataInputStream(conn.getInputStream());
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int read = 0;
		while ((read = dis.read(buf)) != -1) {
			bos.write(buf, 0, read);
		}
		bos.close();

		byte[] byteData = bos.toByteArray();
		return new String(byteData);
	}

	/**
	 * Mobile is tested first, so the result is 0 when both links are connected or connecting. -1
	 * means neither type reports a connection.
	 */
	public static int checkInternetConnection(Context context) {

		// get Connectivity Manager object to check connection
		ConnectivityManager con = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);

		// Check for network connections (0 = mobile, 1 = wifi)
		if (con.getNetworkInfo(0) != null && con.getNetworkInfo(0).isConnectedOrConnecting()) {

			return 0;
		} else if (con.getNetworkInfo(1) != null && con.getNetworkInfo(1).isConnectedOrConnecting()) {

			return 1;
		} else {

			return -1;
		}
	}

	/**
	 * Reachability test with 2000 ms timeouts. It returns true only when a response arrives and
	 * its body contains "Ping works"; timeouts and other exceptions give false.
	 */
	static boolean pingServer(String address) {
		HttpClient client = new DefaultHttpClient();
		try {
			client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT,
					2000);
			client.getParams().setParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT, 2000);

			HttpGet httpget = new HttpGet(address);
			HttpResponse response = client.execute(httpget);
			String responseText = getHttpGetResponse(response);
			return (responseText.contains("Ping works"));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Searches address7digital for artist and title and returns the raw response body. Each value
	 * is URL-encoded in UTF-8 and the two are joined with "+", so artist "The Band" and title
	 * "Night Song" give "?q=The+Band+Night+Song". A failure returns "Connection error" plus the
	 * message.
	 */
	public static String get7DigitalRelease(String address7digital,
			String artist, String title) {
		String fileAsString = null;
		HttpResponse response;
		HttpClient client = new DefaultHttpClient();
		try {
			client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT,
					90000);
			client.getParams().setParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT, 90000);
			HttpGet httpget = new HttpGet(address7digital + "?q=" +URLEncoder.encode(artist, "UTF-8")+"+"+URLEncoder.encode(title, "UTF-8")+"&imageSize=175&pageSize=1&oauth_consumer_key=YOUR_CONSUMER_KEY" );			
			response = client.execute(httpget);
			fileAsString = getHttpGetResponse(response);
		} catch (Exception e) {
			e.printStackTrace();
			return "Connection error" + e.getMessage();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return fileAsString;
	}
	/**
	 * Only the body text decides the result; the HTTP status code is not checked.
	 */
	public static boolean checkIfSongAvailavle(String address) {		
		HttpResponse response;
		HttpClient client = new DefaultHttpClient();
		try {
			client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT,
					90000);
			client.getParams().setParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT, 90000);
			HttpGet httpget = new HttpGet(address );			
			response = client.execute(httpget);
			String responseText = getHttpGetResponse(response);
			// Any other body counts as available. Exceptions, a failed read among them, count as
			// unavailable.
			if(responseText.contains("This product is not available in your territory"))
				return false;			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	/**
	 * Reads imageURL fully into memory. Any failure yields null and the exception is discarded; an
	 * empty body yields an empty array.
	 */
	public static byte[] DownloadImageFromUrl(String imageURL) {

		byte[] imgData=null;
		DataInputStream dis=null;
		try {
			URL url = new URL(imageURL);

			URLConnection ucon = url.openConnection();

			    dis=new DataInputStream(ucon.getInputStream());
			    ByteArrayOutputStream bos = new ByteArrayOutputStream();
			    byte[] buf = new byte[1024];
			    int read = 0;
			    while((read=dis.read(buf)) != -1) {
			        bos.write(buf, 0, read);
			    }
			    bos.close();
			    imgData= bos.toByteArray();

		} catch (Exception e) {

		} finally {
			try {
				if (dis != null)
					dis.close();
			} catch (IOException e) {
			}
		}

		return imgData;
	}
	
}
