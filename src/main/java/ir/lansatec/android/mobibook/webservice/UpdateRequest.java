package ir.lansatec.android.mobibook.webservice;

import com.a.a.a.o;
import com.a.a.t;
import com.a.a.u;

import java.util.Map;

/**
 * A request of WebServiceClient that sends the package names (UniqeName) whose newest versions are asked for as its form parameters.
 */
class UpdateRequest extends o {
	private final Map<String, String> params;

	UpdateRequest(WebServiceClient client, int method, String url, u<String> listener, t errorListener,
			Map<String, String> params) {
		super(method, url, listener, errorListener);
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}
}
