/*
 * Fetches a URL's body as text over one lazily built OkHttp client with five-second connect, read
 * and write timeouts and a logging interceptor. It also reports whether the device has a connected
 * active network. The client lives in a static field, so every Network instance shares it.
 */
package com.melroto.smokeout.utils.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melroto.smokeout.utils.Logger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class Network {
	private static final int NETWORK_TIMEOUT_SECONDS = 5;
	/**
	 * Null until the first getHttpClient call builds it; the same client is then returned on every
	 * later call.
	 */
	private static OkHttpClient sOkHttpClient;

	private OkHttpClient getHttpClient() {
		if (sOkHttpClient == null) {
			sOkHttpClient = new OkHttpClient.Builder()
				.addInterceptor(new HttpLoggingInterceptor())
				.connectTimeout(NETWORK_TIMEOUT_SECONDS, TimeUnit.SECONDS)
				.readTimeout(NETWORK_TIMEOUT_SECONDS, TimeUnit.SECONDS)
				.writeTimeout(NETWORK_TIMEOUT_SECONDS, TimeUnit.SECONDS)
				.build();
		}
		return sOkHttpClient;
	}

	public static boolean isDeviceOnline(final Context context) {
		final ConnectivityManager connMgr = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// No active network counts as offline; otherwise the network must also report being
		// connected.
		return networkInfo != null && networkInfo.getState() != null
			&& networkInfo.isConnected();
	}

	public String downloadTextFile(final String url) {
		Logger.i("Downloading file: " + url);
		final Request request = new Request.Builder()
			.url(url)
			.addHeader("User-Agent", "Smokeout for Android (gzip)")
			.build()
			;

		final Call call = getHttpClient().newCall(request);
		try {
			Response response = call.execute();
			// execute() blocks the calling thread, so this must not run on the main thread. An
			// error status returns null, like an IOException, so its body is never taken as the file.
			if (!response.isSuccessful()) {
				response.close();
				return null;
			}
			// Reads the whole body as a string; an IOException while reading is caught below and
			// also yields null.
			return response.body().string();
		} catch (IOException e) {
			Logger.e("Probleem met leechen van textfile: " + e.getLocalizedMessage());
			return null;
		}
	}
}
