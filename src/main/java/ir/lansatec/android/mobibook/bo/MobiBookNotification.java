package ir.lansatec.android.mobibook.bo;

/**
 * A message of the store to the user: Message is the short line, Text the full text. Status 1 is
 * new, 2 read.
 */
public class MobiBookNotification {
	String Id;
	String Title;
	String Message;
	String Text;
	int Status;

	public String getId() {
		return Id;
	}

	public String getTitle() {
		return Title;
	}

	public String getMessage() {
		return Message;
	}

	public String getText() {
		return Text;
	}

	public int getStatus() {
		return Status;
	}
}
