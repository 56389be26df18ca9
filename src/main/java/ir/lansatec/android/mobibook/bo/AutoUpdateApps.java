package ir.lansatec.android.mobibook.bo;

import ir.lansatec.android.mobibook.db.AutoUpdateApp;

import java.util.List;

/**
 * One page of the user's apps with their auto-update flags.
 */
public class AutoUpdateApps {
	List<AutoUpdateApp> Apps;
	int PageNumber;
	int TotalPage;

	public List<AutoUpdateApp> getApps() {
		return Apps;
	}

	public int getPageNumber() {
		return PageNumber;
	}

	public int getTotalPage() {
		return TotalPage;
	}
}
