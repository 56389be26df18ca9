/*
 * Gson fills this holder from a reply whose keys match the field names exactly. Only the comment
 * list has a setter, so the page numbers come from the reply alone.
 */
package ir.lansatec.android.mobibook.db;

import java.util.List;

/**
 * One page of an app's comments.
 */
public class AllComment {
	int TotalPage;
	int PageNumber;
	List<ApplicationComment> ApplicationComments;

	public int getTotalPage() {
		return TotalPage;
	}

	public int getPageNumber() {
		return PageNumber;
	}

	public List<ApplicationComment> getApplicationComments() {
		return ApplicationComments;
	}

	public void setApplicationComments(List<ApplicationComment> applicationComments) {
		ApplicationComments = applicationComments;
	}
}
