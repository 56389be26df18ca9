package ir.lansatec.android.mobibook.webservice;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A request of WebServiceClient that sends the sign-up form (Email, Password, Username, Mobile, Name, UserId) as its form parameters.
 */
class SignUpRequest extends StringRequest {
	private final Map<String, String> params;

	SignUpRequest(WebServiceClient client, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
			Map<String, String> params) {
		super(method, url, listener, errorListener);
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}
}
