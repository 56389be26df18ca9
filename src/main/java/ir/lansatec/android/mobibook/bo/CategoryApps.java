package ir.lansatec.android.mobibook.bo;

import ir.lansatec.android.mobibook.db.CategoryApplicationData;

import java.util.List;

/**
 * One page of a category's apps under one filter. The page numbers come from the items, which all
 * carry them; an empty page keeps 0 for both.
 */
public class CategoryApps {
	List<CategoryApplicationData> apps;
	int pageNumber;
	int totalPage;

	public CategoryApps(List<CategoryApplicationData> apps) {
		this.apps = apps;
		if (!apps.isEmpty()) {
			pageNumber = apps.get(0).getPageNumber();
			totalPage = apps.get(0).getTotalPage();
		}
	}

	public List<CategoryApplicationData> getApps() {
		return apps;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public int getTotalPage() {
		return totalPage;
	}
}
