/*
 * Lists every review of one app, page by page. onCreate fills the header (icon, name, rating,
 * publisher) from intent extras and asks WebServiceClient for page 1. Each AllComment page
 * returned to onResult has its comments filtered by ApplicationActivity.filterComments and is
 * handed to a CommentLoadThread. onScrolled, fed by the ObservableScrollView, requests another
 * page while currentPage has not passed totalPages. After the first response, currentPage holds
 * the next page to request, and totalPages is refreshed from each response.
 */
package ir.lansatec.android.mobibook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import com.squareup.picasso.Picasso;

import ir.lansatec.android.mobibook.logging.ErrorLogger;
import ir.lansatec.android.mobibook.db.AllComment;
import ir.lansatec.android.mobibook.util.FarsiTextView;
import ir.lansatec.android.mobibook.util.ObservableScrollView;
import ir.lansatec.android.mobibook.util.PreferenceStore;
import ir.lansatec.android.mobibook.util.ScrollListener;
import ir.lansatec.android.mobibook.webservice.ResponseListener;
import ir.lansatec.android.mobibook.webservice.WebServiceClient;

public class AllReviewActivity extends Activity implements ResponseListener, ScrollListener {
    /**
     * Static, so all instances share the last id read from EXTRA_ID; it is 0 when that extra is
     * absent.
     */
    static long appId = 0;
    LinearLayout reviewLayout;
    float rating;
    String iconUrl;
    ImageView iconView;
    FarsiTextView appNameView;
    RatingBar ratingBar;
    ObservableScrollView scrollView;
    /**
     * Next page to request. It starts at 1, which onCreate requests without advancing the counter.
     */
    int currentPage = 1;
    /**
     * Stays 0 until the first response, so a scroll before then requests nothing, because
     * currentPage 1 is greater than 0.
     */
    int totalPages;
    String title = "";

    String publisher;
    ProgressBar progressBar;

    private void loadComments(AllComment page) {
        // The page's views are built by a CommentLoadThread created with this activity.
        new CommentLoadThread(this, page).start();
    }

    private void loadAppIcon() {
        // No icon is loaded when the intent carried no EXTRA_URL. Otherwise any literal "%%20" in
        // the URL becomes "%20" before Picasso loads it.
        if (iconUrl != null)
            Picasso.with(getApplicationContext()).load(iconUrl.replace("%%20", "%20")).into(iconView);
    }

    @Override
    public void onScrolled(ObservableScrollView scrollView, int y, int yOld, int totalHeight, int scrollViewHeight) {
        // Example: with totalPages 3 and currentPage 3, a scroll requests page 3 and moves
        // currentPage to 4, after which scrolls request nothing. The scroll view's loading flag is
        // reset in the finally block of onResult.
        if (currentPage <= totalPages) {
            progressBar.setVisibility(View.VISIBLE);
            new WebServiceClient(this, this).loadComments(appId, currentPage);
            currentPage++;
        }
    }

    @Override
    public void onResult(Object result, int typeId) {
        AllComment page;
        try {
            page = (AllComment) result;
            // Example: a first response reporting 3 pages requests page 2 at once, with no scroll
            // needed, and leaves currentPage at 3, the page the next scroll asks for. Later
            // responses leave currentPage alone (onScrolled advances it).
            if (page.getTotalPage() >= 2 && currentPage == 1) {
                currentPage++;
                new WebServiceClient(this, this).loadComments(appId, currentPage);
                currentPage++;
            }
            // The filtered list replaces the page's comments before the page is loaded, so only
            // filtered comments are shown.
            page.setApplicationComments(ApplicationActivity.filterComments(page.getApplicationComments()));
            loadComments(page);
            // Set after the page-2 check above, which reads getTotalPage directly instead of this
            // field.
            totalPages = page.getTotalPage();
        } catch (Exception e) {
            ErrorLogger.log(getApplicationContext(), e);
        } finally {
            // Runs even when the cast or the loading throws, so the spinner is hidden and the
            // scroll view is no longer marked as loading.
            progressBar.setVisibility(View.GONE);
            scrollView.setLoading(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_review);
        scrollView = (ObservableScrollView) findViewById(R.id.sv_allactivity);
        scrollView.setScrollViewListener(this);
        progressBar = (ProgressBar) findViewById(R.id.pb_all_comment);

        // These login preferences go to the add-comment click listener.
        PreferenceStore pref = new PreferenceStore(this, "SP_LOGIN");
        Intent i = this.getIntent();
        appId = i.getLongExtra("EXTRA_ID", 0);
        // getExtras() is used without a null check, so this screen expects to be started with
        // extras.
        title = i.getExtras().getString("EXTRA_TITLE");
        rating = i.getExtras().getFloat("EXTRA_RAIT", 0);
        iconUrl = i.getExtras().getString("EXTRA_URL");
        publisher = i.getExtras().getString("EXTRA_PASS_FRG");

        iconView = (ImageView) findViewById(R.id.iv_app_icon);
        loadAppIcon();

        appNameView = (FarsiTextView) findViewById(R.id.ftv_app_name);
        if (appNameView != null)
            appNameView.setText(title);

        ratingBar = (RatingBar) findViewById(R.id.rb_app_rate);
        ratingBar.setRating(rating);

        FarsiTextView developerView = (FarsiTextView) findViewById(R.id.ftv_developer);
        // Without EXTRA_PASS_FRG the developer view keeps its layout text.
        if (publisher != null)
            developerView.setText(publisher);

        // The page 1 result comes back through onResult.
        new WebServiceClient(this, this).loadComments(appId, currentPage);

        reviewLayout = (LinearLayout) findViewById(R.id.ll_review);
        LinearLayout addCommentLayout = (LinearLayout) findViewById(R.id.ll_allcomment_add_comment);
        addCommentLayout.setOnClickListener(new AddCommentClickListener(this,pref));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home behaves like the back button and consumes the event.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
