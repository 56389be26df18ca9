package ir.lansatec.android.mobibook;

import android.content.DialogInterface;

/**
 * OK of the "not enough credit" alert: closes the alert and leaves the payment screen open, so
 * the user can top up again or go back.
 */
public class PaymentAlertOkListener implements DialogInterface.OnClickListener {
	private final MobiBookPaymaentListActivity activity;

	public PaymentAlertOkListener(MobiBookPaymaentListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
