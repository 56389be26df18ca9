/*
 * Tracks a paged list of ApplicationData: the results plus current and total page numbers. A new
 * instance starts with an empty list on page 1 of 1.
 */
package ir.lansatec.android.mobibook.db;

import java.util.ArrayList;
import java.util.List;

public class Search {
	List<ApplicationData> Application;
	int PageNumber;
	int TotalPage;

	public Search() {
		setApplication(new ArrayList<ApplicationData>());
		setPageNumber(1);
		setTotalPage(1);
	}

	public List<ApplicationData> getApplication() {
		return Application;
	}

	public int getPageNumber() {
		return PageNumber;
	}

	public int getTotalPage() {
		return TotalPage;
	}

	public boolean isValidPage() {
		// Page 1 of 3 is valid; after two nextPage calls page 3 still is, and a third makes page 4
		// of 3 invalid.
		return (PageNumber > 0 && PageNumber <= TotalPage);
	}

	public void nextPage() {
		// Increments without any bound check; isValidPage is the only range test.
		PageNumber++;
	}

	public void setApplication(List<ApplicationData> application) {
		Application = application;
	}

	public void setPageNumber(int pageNumber) {
		PageNumber = pageNumber;
	}

	public void setTotalPage(int totalPage) {
		TotalPage = totalPage;
	}

}
