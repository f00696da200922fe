package jp.co.selnovex.satbox.scoreranklib;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a request to the ranking server (R.string.ranking_server) on a background thread, then
 * calls the listener back on the UI thread: true when the server answered 200, false on any failure.
 */
abstract class HttpController
{
	private Activity activity;
	private HttpCommunicationListener listener;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setOnFinishListener(HttpCommunicationListener listener) {
		this.listener = listener;
	}

	void request(final String path) {
		// Read on the calling thread, so setActivity must come before this call or it throws.
		final String server = activity.getString(R.string.ranking_server);
		new Thread(() -> {
			boolean result;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
				try {
					result = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
					if (result)
						read(new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8")));
				} finally {
					connection.disconnect();
				}
			} catch (Exception e) {
				result = false;
			}
			final boolean finished = result;
			// Posted to the UI thread, so the listener may touch views. A null listener throws
			// there.
			activity.runOnUiThread(() -> listener.onFinish(finished));
		}).start();
	}

	/** Reads the lines of a successful answer. */
	void read(BufferedReader answer) throws IOException {
	}
}
