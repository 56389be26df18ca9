package ir.lansatec.android.mobibook;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Shows the top-up page at EXTRA_URL. The payment pages end by going to an address whose
 * "status" parameter tells the outcome: "ok" gives RESULT_OK, any other value RESULT_CANCELED.
 * Leaving the page with back gives RESULT_CANCELED. Either way the caller asks the server for
 * the credit again; this screen grants nothing itself.
 */
public class PaymentActivity extends Activity {
	WebView webView;
	ProgressBar loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		setResult(RESULT_CANCELED);
		String url = getIntent().getStringExtra("EXTRA_URL");
		if (url == null || url.length() == 0) {
			finish();
			return;
		}
		loading = (ProgressBar) findViewById(R.id.pb_payment);
		webView = (WebView) findViewById(R.id.wv_payment);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return onPaymentPage(url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loading.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(url);
	}

	/**
	 * Ends the screen when the pages report the outcome; other addresses load in the page.
	 */
	boolean onPaymentPage(String url) {
		Uri uri = Uri.parse(url);
		String status = uri.isHierarchical() ? uri.getQueryParameter("status") : null;
		if (status == null)
			return false;
		setResult("ok".equalsIgnoreCase(status) ? RESULT_OK : RESULT_CANCELED);
		finish();
		return true;
	}
}
