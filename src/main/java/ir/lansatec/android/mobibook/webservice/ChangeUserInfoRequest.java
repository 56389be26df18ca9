package ir.lansatec.android.mobibook.webservice;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A request of WebServiceClient that sends the password or e-mail change form (UserId, CurrentPass, ChangeType, Value, versionCode) as its form parameters.
 */
class ChangeUserInfoRequest extends StringRequest {
	private final Map<String, String> params;

	ChangeUserInfoRequest(WebServiceClient client, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
			Map<String, String> params) {
		super(method, url, listener, errorListener);
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}
}
