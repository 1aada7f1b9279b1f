/*
 * Reads an HTTP response body into memory and reports progress, success or failure to subclass
 * callbacks. download takes the response code, reads the stream through readResponse, and then
 * routes a success or error event through handleMessage, while readResponse calls updateProgress
 * after each chunk it reads. Each event is packed as an android Message with an Object[] payload
 * but handed straight to handleMessage, so onProgress, onSuccess and onError run on the thread
 * that called download, not through a Handler.
 */
package cn.jpush.im.android.common.network;

import android.os.Message;

import cn.jpush.im.android.message.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public abstract class HttpDownloader implements
		HttpResponseHandler {
	/**
	 * Values of Message.what that handleMessage switches on, so each must stay distinct.
	 */
	private static final int DOWNLOAD_PROGRESS = 2;
	private static final int DOWNLOAD_ERROR = 1;
	private static final int DOWNLOAD_SUCCEED = 0;

	private static final String[] STRINGS;

	static {
		String[] encoded = { "", "", "", "", "", "" };
		STRINGS = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			STRINGS[index] = decode(encoded[index]);
		}
	}

	// Reverses the XOR obfuscation of the string constants.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int key;
			switch (pos % 5) {
			case 0:
				key = 21;
				break;
			case 1:
				key = 28;
				break;
			case 2:
				key = 12;
				break;
			case 3:
				key = 87;
				break;
			default:
				key = 109;
				break;
			}
			chars[pos] = (char) (key ^ chars[pos]);
		}
		return new String(chars).intern();
	}

	public abstract void onSuccess();

	/**
	 * Long.parseLong throws NumberFormatException for a null or non-numeric header value, so a
	 * missing or malformed header yields -1, which readResponse treats as an unknown length.
	 */
	protected static long getContentLength(HttpURLConnection httpUrlConnection) {
		try {
			return Long.parseLong(httpUrlConnection.getHeaderField(STRINGS[4]));
		} catch (NumberFormatException e) {
			return -1L;
		}
	}

	public abstract void onError(int responseCode);

	@Override
	public final void notifyError(int responseCode, Map<String, List<String>> headerFields,
			Throwable t) {
		// The payload has four slots to pass the length check in the error branch of
		// handleMessage; only the response code reaches onError.
		this.handleMessage(Message.obtain(null, DOWNLOAD_ERROR, new Object[] {
				responseCode, headerFields, null, t }));
	}

	private void handleMessage(Message msg) {
		switch (msg.what) {
		case DOWNLOAD_ERROR:
			Object[] errorArgs = (Object[]) msg.obj;
			int responseCode;
			// A payload shorter than expected is only logged, and no callback fires.
			if (errorArgs == null || errorArgs.length < 4) {
				Logger.info(STRINGS[3], STRINGS[2]);
			} else {
				responseCode = (Integer) errorArgs[0];
				onError(responseCode);
			}

			break;
		case DOWNLOAD_PROGRESS:
			Object[] progressArgs = (Object[]) msg.obj;
			if (progressArgs == null || progressArgs.length < 2) {
				Logger.info(STRINGS[3], STRINGS[0]);
			} else {
				onProgress((Long) progressArgs[0], (Long) progressArgs[1]);
			}
			break;
		case DOWNLOAD_SUCCEED:
			Object[] successArgs = (Object[]) msg.obj;
			if (successArgs == null || successArgs.length < 3) {
				Logger.info(STRINGS[3], STRINGS[1]);
			} else {
				onSuccess();
			}

			break;
		default:
			break;
		}
	}
	
	public void onProgress(long progress, long max) {
	}
	
	public final void updateProgress(long progress, long max) {
		// Both values are boxed as Long, which the casts in the progress branch of handleMessage
		// rely on.
		this.handleMessage(Message.obtain(null, DOWNLOAD_PROGRESS, new Object[] {progress, max}));
	}

	@Override
	public final void download(HttpURLConnection httpUrlConnection) throws IOException {
		int responseCode;
		try {
			responseCode = httpUrlConnection.getResponseCode();
		} catch (IOException e) {
			responseCode = httpUrlConnection.getResponseCode();
		}

		byte[] response;
		try {			
			// A read failure, including an OutOfMemoryError rethrown as IOException, is reported
			// through notifyError with the code already read, and download then returns normally
			// instead of throwing.
			response = this.readResponse(httpUrlConnection);
		} catch (IOException e1) {
			this.notifyError(responseCode, httpUrlConnection.getHeaderFields(), e1);
			return;
		}

		Map<String, List<String>> headerField = httpUrlConnection
				.getHeaderFields();
		// The three-slot payload passes the success length check, so onSuccess is called.
		this.handleMessage(Message.obtain(null,
				DOWNLOAD_SUCCEED, new Object[] {
						responseCode, headerField, response }));
	}

	/**
	 * Read the http response.
	 * 
	 * @param connection
	 *            the http connection
	 * @return the bytes response
	 * @throws java.io.IOException
	 *             network exception
	 */
	byte[] readResponse(final HttpURLConnection connection)
			throws IOException {
		// Await the response and read.
		if (connection != null) {
			InputStream bInput = new BufferedInputStream(
					connection.getInputStream());
			// Holds -1 when no usable length is known; the loop below keeps the reported maximum
			// positive in that case.
			long len = getContentLength(connection);
			ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[4096];
				int read = 0;
				int total = 0;
				while ((read = bInput.read(buf)) != -1) {
					total += read;
					byteArray.write(buf, 0, read);
					// A zero or unknown length is replaced by 1 so max is never zero or negative;
					// for example, with no length and a first 4096-byte read, onProgress receives
					// (4096, 1).
					if (len <= 0) {
						len = 1;
					}
					updateProgress(total, len);
				}
				return byteArray.toByteArray();
			} catch (OutOfMemoryError e) {
				System.gc();
				throw new IOException(STRINGS[5]);
			} finally {
				// Both streams are closed whether the read succeeds or fails.
				byteArray.close();
				bInput.close();
			}
		} else {
			return null;
		}
	}

}
