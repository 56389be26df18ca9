package ir.lansatec.android.mobibook.webservice;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A request of WebServiceClient that sends the package names (UniqeName) whose newest versions are asked for as its form parameters.
 */
class UpdateRequest extends StringRequest {
	private final Map<String, String> params;

	UpdateRequest(WebServiceClient client, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
			Map<String, String> params) {
		super(method, url, listener, errorListener);
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}
}
