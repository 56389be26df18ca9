/*
 * Holds the category list for a home screen together with a separate category count; the count is
 * set by the caller and is not computed from the list's size.
 */
package ir.lansatec.android.mobibook.db;

import java.util.List;

public class HomeData {
	int CatNumber;
	List<Category> ApplicationCatg;
	public HomeData(int CatNumber, List<Category> ApplicationCatg) {
		super();
		this.CatNumber = CatNumber;
		this.ApplicationCatg = ApplicationCatg;
	
	}
	public List<Category> getApplicationCatg() {
		return ApplicationCatg;
	}
	public int getCatNumber() {
		return CatNumber;
	}
	public void setApplicationCatg(List<Category> applicationCatg) {
		ApplicationCatg = applicationCatg;
	}
	public void setCatNumber(int catNumber) {
		CatNumber = catNumber;
	}
	

}
