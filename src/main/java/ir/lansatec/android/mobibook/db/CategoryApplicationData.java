/*
 * Plain mutable record for one listing entry: creator, image, title, filter code, price, rating,
 * id and paging counters. It has a no-argument constructor that leaves every field at its default
 * (0 or null) for setter-based filling, and a full constructor.
 */
package ir.lansatec.android.mobibook.db;

public class CategoryApplicationData {
	private int Filter;
	private String Creator;
	private String Image;
	private int PageNumber;
	private long price;
	private int rates;
	private String Title;
	private int TotalPage;
	private int Id;
	// the package a tap on the entry opens
	private String PackageName;
	public CategoryApplicationData() {
		
	}
	
	/**
	 * Arguments come in a different order from the fields: id, filter, creator, image, page
	 * number, title, total page, then price (a long) and rates, so positional calls must follow
	 * this list exactly.
	 */
	public CategoryApplicationData(int Id,int Filter, String Creator, String Image,
			int PageNumber,  String Title, int TotalPage, long price,
			int rates) {		
		super();
		this.Id=Id;
		this.Filter = Filter;
		this.Creator = Creator;
		this.Image = Image;
		this.PageNumber = PageNumber;		
		this.Title = Title;
		this.TotalPage = TotalPage;
		this.price = price;
		this.rates = rates;
	}

	public String getCreator() {
		return Creator;
	}

	public int getFilter() {
		return Filter;
	}
	
	public int getId() {
		return Id;
	}

	public String getPackageName() {
		return PackageName;
	}

	public String getImage() {
		return Image;
	}

	public int getPageNumber() {
		return PageNumber;
	}

	public long getPrice() {
		return price;
	}

	public int getRates() {
		return rates;
	}

	public String getTitle() {
		return Title;
	}

	public int getTotalPage() {
		return TotalPage;
	}

	public void setCreator(String creator) {
		Creator = creator;
	}

	public void setFilter(int filter) {
		Filter = filter;
	}
	
	public void setId(int id) {
		this.Id = id;
	}

	public void setImage(String image) {
		Image = image;
	}

	public void setPageNumber(int pageNumber) {
		PageNumber = pageNumber;
	}

	public void setPrice(long price) {
		this.price = price;
	}

	public void setRates(int rates) {
		this.rates = rates;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public void setTotalPage(int totalPage) {
		TotalPage = totalPage;
	}
	


}
