package ir.lansatec.android.mobibook.webservice;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import ir.lansatec.android.mobibook.db.HomeData;
import ir.lansatec.android.mobibook.logging.ErrorLogger;

/**
 * Parses the home page (reply of loadHomeInfo: HomeData holding Category rows, each with its
 * ApplicationData list) off the main thread and hands it to the client's callback on the main
 * thread as request 8, or -8 when the reply is not a home page.
 */
class AppNameParser extends Thread {
	private final WebServiceClient client;
	private final String response;

	AppNameParser(WebServiceClient client, String response) {
		this.client = client;
		this.response = response;
	}

	@Override
	public void run() {
		Object result;
		int code;
		try {
			HomeData homeData = new Gson().fromJson(response, HomeData.class);
			if (homeData == null || homeData.getApplicationCatg() == null)
				throw new JsonParseException("no home rows in " + response);
			result = homeData;
			code = 8;
		} catch (Exception e) {
			ErrorLogger.log(client.context, e);
			result = "";
			code = -8;
		}
		final Object deliveredResult = result;
		final int deliveredCode = code;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				client.callback.onResult(deliveredResult, deliveredCode);
			}
		});
	}
}
