package ir.lansatec.android.mobibook.db;

/**
 * Rating counts of one app as the server computes them from its comments.
 */
public class ApplicationStatistics {
	int ReviewCount;
	Integer OneStar;
	Integer TwoStar;
	Integer ThreeStar;
	Integer FourStar;
	Integer FiveStar;
	float AverageReview;

	public int getReviewCount() {
		return ReviewCount;
	}

	public Integer getOneStar() {
		return OneStar;
	}

	public Integer getTwoStar() {
		return TwoStar;
	}

	public Integer getThreeStar() {
		return ThreeStar;
	}

	public Integer getFourStar() {
		return FourStar;
	}

	public Integer getFiveStar() {
		return FiveStar;
	}

	public float getAverageReview() {
		return AverageReview;
	}
}
