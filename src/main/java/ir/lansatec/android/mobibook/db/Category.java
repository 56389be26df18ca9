/*
 * Holds one category's state: its id, name, the list of ApplicationData it shows, a filter string,
 * an optional background string and three background colour channels. getBgColor combines the
 * channels into one Android colour int whenever it is called, so the channel setters change the
 * next result with no extra step.
 */
package ir.lansatec.android.mobibook.db;

import android.graphics.Color;

import java.util.List;

public class Category {
	int catId;
	String CatName;
	int bgColorR;
	int bgColorG;
	int bgColorB;
	/**
	 * Starts as an empty string rather than null, so hasBackground is false until setBackground
	 * supplies something longer.
	 */
	String background = "";
	String Filter;
	List<ApplicationData> Application;
	public Category(int CatId, String CatName,
			List<ApplicationData> Application) {
		super();
		this.catId = CatId;
		this.CatName = CatName;
		this.Application = Application;

	}

	public List<ApplicationData> getApplication() {
		return Application;
	}

	public String getBackground() {
		return background;
	}

	public int getBgColor() {
		// Color.rgb packs the channels into an opaque ARGB int; unset channels stay 0, giving
		// opaque black, e.g. R=255 with G and B unset gives opaque red.
		return Color.rgb(bgColorR, bgColorG, bgColorB);
	}

	public int getBgColorB() {
		return bgColorB;
	}

	public int getBgColorG() {
		return bgColorG;
	}

	public int getBgColorR() {
		return bgColorR;
	}

	public int getCatId() {
		return catId;
	}

	public String getCatName() {
		return CatName;
	}

	public String getFilter() {
		return Filter;
	}

	public boolean hasBackground() {
		// A null or a string of five characters or fewer counts as no background, so the empty
		// default and a value like "abc" both return false.
		return (background != null && background.length() > 5);
	}

	public void setApplication(List<ApplicationData> application) {
		Application = application;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public void setBgColorB(int bgColorB) {
		this.bgColorB = bgColorB;
	}

	public void setBgColorG(int bgColorG) {
		this.bgColorG = bgColorG;
	}

	public void setBgColorR(int bgColorR) {
		this.bgColorR = bgColorR;
	}

	public void setCatId(int catId) {
		this.catId = catId;
	}

	public void setCatName(String catName) {
		CatName = catName;
	}

	public void setFilter(String filter) {
		Filter = filter;
	}

}
