package ir.lansatec.android.mobibook.webservice;

import android.os.Handler;
import android.os.Looper;

import ir.lansatec.android.mobibook.bo.CategoryApps;
import ir.lansatec.android.mobibook.bo.ObjectWrapper;
import ir.lansatec.android.mobibook.logging.ErrorLogger;

/**
 * Parses a page of a category's apps (reply of loadFilteredApps) off the main thread and hands
 * the CategoryApps to the client's callback on the main thread as request 4, or -4 when the reply
 * is not such a page.
 */
class FilteredCategoryParser extends Thread {
	private final WebServiceClient client;
	private final String response;

	FilteredCategoryParser(WebServiceClient client, String response) {
		this.client = client;
		this.response = response;
	}

	@Override
	public void run() {
		Object result;
		int code;
		try {
			CategoryApps apps = ObjectWrapper.convertObjectToCategoryApps(response);
			result = apps;
			code = 4;
		} catch (Exception e) {
			ErrorLogger.log(client.context, e);
			result = -1;
			code = -4;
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
