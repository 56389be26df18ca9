/*
 * Payment screen for one item, which reads its title, price and id from the intent. On creation it
 * shows the stored username and requests the user's credit. Reply 15 compares that credit with the
 * price and shows either the pay-from-credit button or the increase-credit button. Either button
 * logs in again with the stored username and the typed password and records a pendingAction. On a
 * successful login (reply 1), a pay action returns RESULT_OK with the id, while any other action
 * asks for a payment address. The address (reply 11) opens PaymentActivity, and credit is reloaded
 * when that returns RESULT_OK. Reply 18 returns RESULT_OK if the price now fits, or else shows an
 * alert.
 */
package ir.lansatec.android.mobibook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ir.lansatec.android.mobibook.webservice.ResponseListener;
import ir.lansatec.android.mobibook.webservice.WebServiceClient;
import ir.lansatec.android.mobibook.util.FarsiTextView;
import ir.lansatec.android.mobibook.util.PreferenceStore;

public class MobiBookPaymaentListActivity extends Activity implements
		View.OnClickListener, ResponseListener {

	/**
	 * Holds this activity so that AlertDialog.Builder can take it inside onResult.
	 */
	Activity self;

	WebServiceClient apiClient;

	String title;
	Integer price;

	FarsiTextView usernameView;
	FarsiTextView appNameView;
	FarsiTextView currentCreditView;
	FarsiTextView appPriceView;

	Button mobibookPayButton;
	Button increaseButton;

	EditText passwordInput;
	PreferenceStore prefs;

	FarsiTextView notifView;

	int id;

	/**
	 * This value is 0 until a button is pressed, 1000 for paying from credit, and 2000 for
	 * increasing credit. It decides what a successful login leads to.
	 */
	int pendingAction = 0;

	/**
	 * Removes the first and last characters before parsing, so "a1500b" becomes 1500. Input of two
	 * characters or fewer leaves rawCredit empty, and Integer.parseInt then throws
	 * NumberFormatException, as it does for a non-numeric middle. A null credit throws
	 * NullPointerException.
	 */
	private Integer parseCredit(String credit) {
		int r = 0;
		String rawCredit = "";

		if (!credit.equals(null) && credit.length() > 2)
			rawCredit = credit.substring(1, credit.length() - 1);

		r = Integer.parseInt(rawCredit);
		return r;
	}

	private void bindViews() {

		this.usernameView = (FarsiTextView) this
				.findViewById(R.id.ftv_username);
		this.appNameView = (FarsiTextView) this.findViewById(R.id.ftv_app_name);
		this.appPriceView = (FarsiTextView) this
				.findViewById(R.id.ftv_app_price);
		this.currentCreditView = (FarsiTextView) this
				.findViewById(R.id.ftv_current_credit);
		this.passwordInput = (EditText) this.findViewById(R.id.et_password);

		this.notifView = (FarsiTextView) this.findViewById(R.id.ftv_notif);

		this.mobibookPayButton = (Button) this
				.findViewById(R.id.btn_payment_mobibook);
		this.increaseButton = (Button) this
				.findViewById(R.id.btn_payment_increase);

	}

	@Override
	public void onResult(Object result, int e) {

		switch (e) {
		case 11:

			String payUrl = (String) result;

			Intent i = new Intent(getApplicationContext(),
					PaymentActivity.class);
			i.putExtra("EXTRA_URL", payUrl);
			// Request code 3 is the one onActivityResult checks to detect that payment has ended.
			this.startActivityForResult(i, 3);
			break;

		case 1:
			int r1 = ((Bundle) result).getInt("EXTRA_LOGIN_RESULT");
			if (r1 == 100) {
				// The pay action needs no charge here: the credit was already shown to cover the
				// price, so success returns the item id to the caller.
				if (pendingAction == 1000) {
					Intent intent = new Intent();
					intent.putExtra("EXTRA_ID", id);
					this.setResult(Activity.RESULT_OK, intent);
					this.finish();
				} else {
					// An increase action, or no action at all, asks for a payment address for the
					// stored user id, and its reply arrives as code 11.
					long userId = prefs.getLong("SP_LOGIN_USERID");
					apiClient.loadPaymentAddress(userId);
				}
			} else {
				// Any login result other than 100 shows the notice view, and pendingAction is left
				// unchanged.
				this.notifView.setVisibility(View.VISIBLE);
			}
			break;

		// get use crdeit
		case 18:

			String creditNew = (String) result;
			int credit2 = parseCredit(creditNew);
			this.currentCreditView
					.setText(this.getString(R.string.current_creadit)
							+ " : " + credit2 + " "
							+ this.getString(R.string.toman));

			// If the price is 1000 and the credit is 1200, the screen returns RESULT_OK with the
			// id. A credit of 800 shows the "not enough" alert instead.
			if (price <= credit2) {
				Intent intent = new Intent();
				intent.putExtra("EXTRA_ID", id);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				Log.d("LEE", "eeeeeeeeOnResult else");

				AlertDialog.Builder builder = new AlertDialog.Builder(self);
				builder.setTitle(getString(R.string.message));
				builder.setMessage(getString(R.string.not_enough));
				builder.setCancelable(true);
				builder.setPositiveButton(getString(R.string.ok),
						new PaymentAlertOkListener(this));

				AlertDialog alert = builder.create();
				alert.show();

			}
			break;

		case 15:

			String credit = (String) result;
			int res = parseCredit(credit);
			this.currentCreditView
					.setText(this.getString(R.string.current_creadit)
							+ " : " + res + " "
							+ this.getString(R.string.toman));

			// This uses the same rule as case 18, where equal credit is enough. For example, a
			// price of 500 with a credit of 500 shows the pay button.
			if (res >= price.intValue()) {
				this.mobibookPayButton.setVisibility(View.VISIBLE);
				this.increaseButton.setVisibility(View.GONE);

			} else {
				this.mobibookPayButton.setVisibility(View.GONE);
				this.increaseButton.setVisibility(View.VISIBLE);
			}

			break;

		default:

			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 3) {

			if (resultCode == RESULT_OK) {

				// Only a payment result of RESULT_OK leads to a credit reload after the purchase.
				this.apiClient.loadUserCreditAfterPurchase(this.prefs.getLong("SP_LOGIN_USERID"));

			}
			// A result code of 0 is RESULT_CANCELED, which shows the "process not complete" toast.
			if (resultCode == 0) {

				Toast.makeText(getApplicationContext(),
						getString(R.string.prosses_not_complet),
						Toast.LENGTH_LONG).show();

			}
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Back returns RESULT_CANCELED, still carrying the item id: the result is set before the
		// base call can finish the screen.
		intent.putExtra("EXTRA_ID", this.id);
		setResult(Activity.RESULT_CANCELED, intent);
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_payment_mobibook:

			// A login is sent only if a username is stored and the password has at least 6
			// characters. Otherwise nothing is sent, although pendingAction is still set.
			if (prefs.getString("SP_LOGIN_USERNAME") != null
					&& passwordInput.length() >= 6) {
				this.apiClient.login(this.prefs.getString(
						"SP_LOGIN_USERNAME"), passwordInput
						.getText().toString());
			}

			pendingAction = 1000;

			break;

		case R.id.btn_payment_increase:
			pendingAction = 2000;

			if (prefs.getString("SP_LOGIN_USERNAME") != null
					&& passwordInput.length() >= 6) {
				this.apiClient.login(this.prefs.getString(
						"SP_LOGIN_USERNAME"), passwordInput
						.getText().toString());
			}

			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_mobibook_paymnetn_list);

		this.self = this;
	
		Intent intent = this.getIntent();
		title = intent.getStringExtra("EXTRA_TITLE");
		// If an extra is missing, price and id both default to 0, so with no price any credit
		// counts as enough.
		price = intent.getIntExtra("EXTRA_PRICE", 0);
		id = intent.getIntExtra("EXTRA_ID", 0);

		this.bindViews();

		prefs = new PreferenceStore(this, "SP_LOGIN");
		if (prefs.getString("SP_LOGIN_USERNAME") != null) {
			this.usernameView.setText(prefs.getString("SP_LOGIN_USERNAME"));
		}
		this.appNameView.setText("" + title);

		this.appPriceView.setText(price + this.getString(R.string.toman));
		this.mobibookPayButton.setOnClickListener(this);
		this.increaseButton.setOnClickListener(this);

		// The client is built on the application context with this activity as its listener, so
		// every reply arrives in onResult.
		this.apiClient = new WebServiceClient(getApplicationContext(), this);
		// The first credit request runs on every creation. Its reply decides which of the two
		// buttons is visible.
		this.apiClient.loadUserCredit(this.prefs.getLong("SP_LOGIN_USERID"));
	}

}
