package ir.lansatec.android.mobibook.bo;

/**
 * A message the user sent to the store, with the store's answer ("" until answered).
 */
public class ContactUsMessage {
	int Id;
	String Msg;
	String Answer;
	String Date;

	public int getId() {
		return Id;
	}

	public String getMsg() {
		return Msg;
	}

	public String getAnswer() {
		return Answer;
	}

	public String getDate() {
		return Date;
	}
}
