/*
 * Runs one HTTP exchange off the main thread through AsyncTask and reports the outcome to an
 * HttpReplyHandler. start() calls execute(). doInBackground then applies the headers, method and
 * body from mRequest to the connection it was given, sends the body, reads the reply and always
 * disconnects. It stores the status code and any exception in fields. onPostExecute reads those
 * fields on the main thread and calls either onError or onSuccess.
 */
package com.sinch.verification.internal.apiservice;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.Map;

class AsyncHttpRequest extends AsyncTask<Void, Void, String> implements HttpRequest {

	private static final String TAG   = "AsyncHttpRequest";

	private HttpRequestParams   mRequest;
	private HttpURLConnection   mConnection;
	private int                 mStatusCode;
	private Exception           mException;

	private HttpReplyHandler mHandler;

	public AsyncHttpRequest(HttpRequestParams request, HttpURLConnection connection, HttpReplyHandler handler) {
		mRequest = request;
		mConnection = connection;
		mHandler = handler;
	}

	@Override
	public void start() {
		// An AsyncTask can be executed only once, so each instance performs a single request; a
		// second start() call throws IllegalStateException.
		execute();
	}

	@Override
	protected String doInBackground(Void... params) {
		String content = "";
		try {
			setConnectionProperties();
			sendData();

			// Status 200 reads the normal stream and 204 leaves the result empty; any other code
			// reads the error stream. For example, a 404 reply reaches the handler through
			// onSuccess(404, errorBody), not through onError.
			mStatusCode = mConnection.getResponseCode();
			if (mStatusCode == HttpURLConnection.HTTP_OK) {
				content = readResponse(mConnection.getInputStream());
			} else if (mStatusCode != HttpURLConnection.HTTP_NO_CONTENT) {
				content = readResponse(mConnection.getErrorStream());
			}

		} catch (Exception e) {
			// Any failure, including one while reading the reply, is kept here, and onPostExecute
			// then reports only the exception and ignores the status code.
			mException = e;
		} finally {
			if (mConnection != null)
				mConnection.disconnect();
		}
		return content;
	}

	@Override
	public void onPostExecute(String result) {
		if (mException != null) {
			if (mHandler != null) {
				mHandler.onError(mException);
			}
		} else {
			if (mHandler != null) {
				mHandler.onSuccess(mStatusCode, result);
			}
		}
	}

	/**
	 * private methods for HttpUrlConnection setup
	 */

	private void setConnectionProperties() throws ProtocolException {
		if (mRequest.headers != null) {
			// set headers
			for (Map.Entry<String, String> entry : mRequest.headers.entrySet()) {
				mConnection.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}

		if (mRequest.method != null) {
			// set method
			mConnection.setRequestMethod(mRequest.method);
		}

		// A non-null body marks the request as JSON and enables output; this must happen before
		// sendData opens the output stream.
		if (mRequest.body != null) {
			mConnection.setRequestProperty("Content-Type", "application/json");
			mConnection.setDoOutput(true);
		}
	}

	private void sendData() throws IOException {
		if (mRequest.body != null) {
			DataOutputStream requestWriter = new DataOutputStream(mConnection.getOutputStream());
			requestWriter.write(mRequest.body.getBytes("UTF-8"));
			requestWriter.flush();
			requestWriter.close();
		}
	}

	private String readResponse(InputStream inputStream) throws IOException {
		// The reader decodes with the platform default charset, while the request body is always
		// encoded as UTF-8.
		InputStreamReader streamReader = new InputStreamReader(inputStream);
		BufferedReader reader = new BufferedReader(streamReader);

		StringBuilder content = new StringBuilder();
		String line;

		// readLine drops line terminators, so a multi-line reply such as "a\nb" is returned as
		// "ab".
		line = reader.readLine();
		while (line != null) {
			content.append(line);
			line = reader.readLine();
		}
		return content.toString();
	}
}
