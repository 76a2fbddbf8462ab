/*
 * Builds a single-part multipart/form-data POST by hand. The bitmap is compressed to JPEG in
 * memory and framed by a boundary, then sent with every entry of Utility.headersMap as a request
 * header. The reply body is read back as UTF-8 text.
 */
package com.cisco.engage.ops.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends an image to the portal's upload service.
 */
public class ImageUpload {

	/**
	 * Posts the bitmap as a JPEG file in a multipart/form-data body, with the session headers.
	 * Returns the server's answer, or null on any failure.
	 */
	public static String ImageUploadToServer(Bitmap bitmap, String url) {
		HttpURLConnection connection = null;
		try {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			// Quality 90 on the 0 to 100 scale; the whole JPEG is held in memory before the
			// connection opens.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			String boundary = "----WifiEngage" + System.currentTimeMillis();

			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			// Set before the session headers, so a "Content-Type" entry in headersMap would
			// replace it.
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			for (Map.Entry<String, String> header : Utility.headersMap.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}

			OutputStream os = connection.getOutputStream();
			// The part names its field "file" with filename image.jpg, and a blank line separates
			// the part headers from the data.
			os.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"image.jpg\"\r\n"
					+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			os.write(jpeg.toByteArray());
			// The closing delimiter is the boundary with two trailing hyphens; the CRLF before it
			// ends the file data.
			os.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			os.close();

			// getResponseCode sends the request and waits; any status other than 200 returns null
			// without reading a body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			int read;
			// Reads in 512-byte chunks until -1 marks the end of the stream.
			while ((read = is.read(buffer)) != -1) {
				answer.write(buffer, 0, read);
			}
			is.close();
			return answer.toString("UTF-8");
		} catch (Exception e) {
			Log.e("ImageUpload", Log.getStackTraceString(e));
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
