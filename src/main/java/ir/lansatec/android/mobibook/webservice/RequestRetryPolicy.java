package ir.lansatec.android.mobibook.webservice;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import ir.lansatec.android.mobibook.logging.ErrorLogger;

/**
 * Gives each request of WebServiceClient a single try with a fixed timeout: the client itself
 * sends a failed request again (three tries in all), so Volley must not repeat it as well.
 */
class RequestRetryPolicy implements RetryPolicy {
	private static final int TIMEOUT_MS = 15000;

	private final WebServiceClient client;
	private int retryCount = 0;

	RequestRetryPolicy(WebServiceClient client) {
		this.client = client;
	}

	@Override
	public int getCurrentTimeout() {
		return TIMEOUT_MS;
	}

	@Override
	public int getCurrentRetryCount() {
		return retryCount;
	}

	@Override
	public void retry(VolleyError error) throws VolleyError {
		retryCount++;
		ErrorLogger.log(client.context, error);
		throw error;
	}
}
