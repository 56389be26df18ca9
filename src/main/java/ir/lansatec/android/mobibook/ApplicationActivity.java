/*
 * Shows the store profile of one app and drives every action on it. onCreate takes the package
 * name from intent extras or a deep link, registers the download and package receivers, and
 * requests the profile. The reply comes back through onResult, which binds it into the views.
 * Every web service reply arrives in onResult, keyed by request id. A paid install runs sign-in
 * (request code 1), then the payment check (id 19), then the payment screen (request code 2), then
 * the download URL (id 13), and finally the DownloadManager queue. appData, applicationId,
 * profileLoaded, loggedIn and userId are the state shared by all these steps.
 */
package ir.lansatec.android.mobibook;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.squareup.picasso.Picasso;

import ir.lansatec.android.mobibook.bo.ObjectWrapper;
import ir.lansatec.android.mobibook.webservice.ResponseListener;
import ir.lansatec.android.mobibook.webservice.WebServiceClient;
import ir.lansatec.android.mobibook.db.AllComment;
import ir.lansatec.android.mobibook.db.ApplicationComment;
import ir.lansatec.android.mobibook.db.ApplicationData;
import ir.lansatec.android.mobibook.db.ApplicationImageUrl;
import ir.lansatec.android.mobibook.db.ApplicationStatistics;
import ir.lansatec.android.mobibook.db.DownloadingAPK;
import ir.lansatec.android.mobibook.db.Permission;
import ir.lansatec.android.mobibook.dl.DownloadManager;
import ir.lansatec.android.mobibook.logging.ErrorLogger;
import ir.lansatec.android.mobibook.update.UpdateChecker;
import ir.lansatec.android.mobibook.util.AppUtil;
import ir.lansatec.android.mobibook.util.AppVersionUtil;
import ir.lansatec.android.mobibook.util.ArabicShaper;
import ir.lansatec.android.mobibook.util.DownloadCountFormatter;
import ir.lansatec.android.mobibook.util.ExpandablePanel;
import ir.lansatec.android.mobibook.util.FarsiButton;
import ir.lansatec.android.mobibook.util.FarsiTextView;
import ir.lansatec.android.mobibook.util.PreferenceStore;
import ir.lansatec.android.mobibook.util.UserSession;
import ir.lansatec.android.mobibook.util.ValueUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The activity is its own click listener and its own web service listener, so onClick dispatches
 * on view ids and onResult dispatches on request ids.
 */
public class ApplicationActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
    /**
     * Holds the last download URL received in onResult case 13.
     */
    String downloadUrl = "";
    ProgressBar profileLoading;
    // for star rating bars
    ProgressBar fiveStarBar;
    ProgressBar fourStarBar;
    ProgressBar threeStarBar;
    ProgressBar twoStarBar;
    ProgressBar oneStarBar;
    FarsiTextView fiveStarText;
    FarsiTextView fourStarText;
    FarsiTextView threeStarText;
    FarsiTextView twoStarText;
    FarsiTextView oneStarText;
    FarsiTextView averageRateText;
    RatingBar averageRateBar;
    FarsiTextView commentCountText;
    LinearLayout permissionContainer;
    ProgressBar downloadProgress;
    LinearLayout screenshotContainer;
    FarsiTextView priceText;
    ImageView freeImage;
    ImageView flashImage;
    FarsiButton retryButton;
    /**
     * Registered for package added and removed broadcasts in onCreate and unregistered in
     * onDestroy.
     */
    PackageReceiver packageReceiver;
    // store package name or application package name from deeplink
    protected String packageName;
    // for reaction to action bar menu
    ActionBar actionBar;
    // for user login
    boolean loggedIn;
    // expandable panels
    ExpandablePanel permissionPanel;
    ExpandablePanel descriptionPanel;
    ExpandablePanel changesPanel;
    // dl for downloaded apk
    DownloadingAPK downloadingApk;
    // for download instance
    DownloadManager downloadManager;
    /**
     * Registered in onCreate for DownloadManager.ACTION_DL_INFO and unregistered in onDestroy; the
     * two calls must stay paired.
     */
    DownloadInfoReceiver downloadInfoReceiver;
    // for get application data
    WebServiceClient serverTask;
    // data of app
    ApplicationData appData;
    // for profile
    LinearLayout profileContainer;
    FarsiTextView appNameText;
    FarsiTextView developerText;
    RatingBar ratingBar;
    ImageView iconImage;
    // for buttons
    FarsiTextView openText;
    FarsiTextView updateText;
    FarsiTextView installText;
    FarsiTextView resumeText;
    FarsiTextView pauseText;
    FarsiTextView deleteText;
    //for information
    FarsiTextView downloadCountText;
    FarsiTextView sizeText;
    FarsiTextView categoryText;
    FarsiTextView versionText;
    //for description
    FarsiTextView descriptionText;
    //for shows changes expandable text
    FarsiTextView changesText;
    //for application comments
    LinearLayout commentContainer;
    Button addCommentButton;
    Button reportButton;
    Button allCommentButton;
    // for application data from server
    protected long applicationId = 0;
    // passed along when loading the profile
    protected int counter = 0;
    // for auto update
    boolean autoUpdateEnabled = false;
    /**
     * Not read by any method here.
     */
    boolean loaded = false;
    // for wishlist
    long userId = 0;

    /**
     * Set only when the profile reply (id 2) arrives. It gates rebinding after a configuration
     * change and the wishlist menu action.
     */
    boolean profileLoaded = false;
    /**
     * Created lazily by getUpdateChecker and reused after that.
     */
    UpdateChecker updateChecker = null;


    /*
    Convert given deeplink to package name
     */
    private String extractPackageName(String host, String scheme, String url) {
        String packageName = null;
        if (host.equals("play.google.com")) {
            if (scheme.equals("https")) {
                // The fixed prefix is removed, and query parameters after the id are dropped.
                packageName = url.replace("https://play.google.com/store/apps/details?id=", "").split("&")[0];
            } else {
                packageName = url.replace("http://play.google.com/store/apps/details?id=", "").split("&")[0];
            }

        } else if (host.equals("cafebazaar.ir")) {
            // indexOf("/app/") + 5 skips the five characters of "/app/". For
            // ".../app/com.example.app?l=x" this gives "com.example.app", because everything from
            // "?" onward is cut off.
            packageName = url.substring(url.indexOf("/app/") + 5).split("\\?")[0];
        } else if (host.equals("details")) {
            // indexOf("?id") + 4 skips "?id=". For "...details?id=com.example.app&ref=1" the split
            // on "&" leaves "com.example.app".
            packageName = url.substring(url.indexOf("?id") + 4, url.length()).split("&")[0];
            Log.d("DEV","aaaaaaa"+packageName);
        }
        // Stays null when the host matches none of the three forms. onCreate then stores that null
        // as packageName.
        return packageName;
    }

    /*
    Filter application comments with invalid fields
     */
    public static List<ApplicationComment> filterComments(List<ApplicationComment> list) {
        // A null list gives an empty list, never null. Each comment's text must be non-null,
        // because length() is called on it.
        List<ApplicationComment> newList = new ArrayList<>();
        if (list != null) {
            for (ApplicationComment comment : list) {
                if (comment.getCommenttext().length() != 0)
                    newList.add(comment);
            }
        }
        return newList;
    }

    /*
    Call method to determine which button should be displayed
     */
    void setButtonState(int state) {
        // State 0 shows only install. State 1 shows delete and open. State 2 adds update to those.
        // State 3 shows delete, open and pause. State 4 shows only pause. Any other value leaves
        // every button as it was.
        switch (state) {
            case 0:

                installText.setVisibility(View.VISIBLE);
                deleteText.setVisibility(View.GONE);
                openText.setVisibility(View.GONE);
                updateText.setVisibility(View.GONE);
                resumeText.setVisibility(View.GONE);
                pauseText.setVisibility(View.GONE);
                break;
            case 1:
                installText.setVisibility(View.GONE);
                deleteText.setVisibility(View.VISIBLE);
                openText.setVisibility(View.VISIBLE);
                updateText.setVisibility(View.GONE);
                resumeText.setVisibility(View.GONE);
                pauseText.setVisibility(View.GONE);
                break;
            case 2:

                installText.setVisibility(View.GONE);
                deleteText.setVisibility(View.VISIBLE);
                openText.setVisibility(View.VISIBLE);
                updateText.setVisibility(View.VISIBLE);
                resumeText.setVisibility(View.GONE);
                pauseText.setVisibility(View.GONE);
                break;
            case 3:
                installText.setVisibility(View.GONE);
                deleteText.setVisibility(View.VISIBLE);
                openText.setVisibility(View.VISIBLE);
                updateText.setVisibility(View.GONE);
                resumeText.setVisibility(View.GONE);
                pauseText.setVisibility(View.VISIBLE);
                break;
            case 4:
                installText.setVisibility(View.GONE);
                deleteText.setVisibility(View.GONE);
                openText.setVisibility(View.GONE);
                updateText.setVisibility(View.GONE);
                resumeText.setVisibility(View.GONE);
                pauseText.setVisibility(View.VISIBLE);
                break;
        }
    }

    /*
    Change app buttons state
     */
    void refreshButtons(ApplicationData data) {
        // The state comes from comparing the installed copy of the package with the profile's
        // version code. It is recomputed after errors so the buttons match the device again.
        int state = AppVersionUtil.compareInstalledVersion(getApplicationContext(), data.getPackageName(), data.getVersioncode());
        setButtonState(state);
    }

    /*
    Request application profile data
     */
    private void requestApplicationData() {
        // showLoading touches profileContainer and profileLoading, so bindViews must already have
        // run.
        showLoading();
        // A fresh client is built for every request, with this activity as listener. onResult
        // binds the profile on id 2 and shows the retry button on id -2.
        serverTask = new WebServiceClient(getApplicationContext(), this);
        Log.d("DEV", "packageName : " + packageName);
        serverTask.loadAppProfile(packageName, counter);
    }

    /*
    bind views to variable
    */
    private void bindViews() {
// for profile
        profileContainer=(LinearLayout)findViewById(R.id.ll_profile_container);
        // Every field is re-read from the current layout. After setContentView in
        // onConfigurationChanged, this call replaces all old view references.
        profileLoading=(ProgressBar)findViewById(R.id.pb_profile_loading);
        appNameText = (FarsiTextView) findViewById(R.id.ftv_app_name);
        developerText = (FarsiTextView) findViewById(R.id.ftv_developer);
        ratingBar = (RatingBar) findViewById(R.id.rb_app_rate);
        iconImage = (ImageView) findViewById(R.id.iv_app_icon);
        // for buttons
        openText = (FarsiTextView) findViewById(R.id.ftv_open);
        updateText = (FarsiTextView) findViewById(R.id.ftv_update);
        installText = (FarsiTextView) findViewById(R.id.ftv_install);
        priceText = (FarsiTextView) findViewById(R.id.ftv_app_price);
        //for download info
        downloadCountText = (FarsiTextView) findViewById(R.id.ftv_download_count);
        pauseText = (FarsiTextView) findViewById(R.id.ftv_puse);
        resumeText = (FarsiTextView) findViewById(R.id.ftv_resume);
        deleteText = (FarsiTextView) findViewById(R.id.ftv_delete);
        sizeText = (FarsiTextView) findViewById(R.id.ftv_app_size);
        categoryText = (FarsiTextView) findViewById(R.id.ftv_app_category);
        versionText = (FarsiTextView) findViewById(R.id.ftv_app_version);
        //for screenshot
        screenshotContainer=(LinearLayout)findViewById(R.id.ll_screensot_container);
        //for description
        descriptionText = (FarsiTextView) findViewById(R.id.ftv_app_description);
        //for changes
        changesText = (FarsiTextView) findViewById(R.id.ftv_app_chanes);
        // for comments
        commentContainer =(LinearLayout)findViewById(R.id.ll_comment);
        addCommentButton = (Button) findViewById(R.id.btn_add_comment);
        reportButton = (Button) findViewById(R.id.btn_report);
        allCommentButton = (Button) findViewById(R.id.btn_all_comment);
        // for voting bars
        oneStarBar = (ProgressBar) findViewById(R.id.pb_one_star);
        twoStarBar = (ProgressBar) findViewById(R.id.pb_two_star);
        threeStarBar = (ProgressBar) findViewById(R.id.pb_three_star);
        fourStarBar = (ProgressBar) findViewById(R.id.pb_four_star);
        fiveStarBar = (ProgressBar) findViewById(R.id.pb_five_star);
        // texts
        oneStarText = (FarsiTextView) findViewById(R.id.txt_one_star);
        twoStarText = (FarsiTextView) findViewById(R.id.txt_two_star);
        threeStarText = (FarsiTextView) findViewById(R.id.txt_three_star);
        fourStarText = (FarsiTextView) findViewById(R.id.txt_four_star);
        fiveStarText = (FarsiTextView) findViewById(R.id.txt_five_star);
        averageRateText = (FarsiTextView) findViewById(R.id.ftv_avrage_rate);
        averageRateBar = (RatingBar) findViewById(R.id.rb_average_rate);
        commentCountText = (FarsiTextView) findViewById(R.id.ftv_number_comment);
        //for permission
        permissionContainer = (LinearLayout)findViewById(R.id.ll_permission);
        downloadProgress = (ProgressBar) findViewById(R.id.pb_app_download);
        freeImage = (ImageView) findViewById(R.id.iv_raygan);
        flashImage = (ImageView) findViewById(R.id.iv_flash);
        retryButton=(FarsiButton)findViewById(R.id.fbtn_retry);
        // The retry listener is wired here rather than in bindData, because retry must work before
        // any profile data has arrived.
        retryButton.setOnClickListener(this);
    }

    private void bindData(){
        // for action on buttons
        installText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        openText.setOnClickListener(this);
        updateText.setOnClickListener(this);
        pauseText.setOnClickListener(this);
        resumeText.setOnClickListener(this);
        // bind views
        refreshButtons(appData);
        appNameText.setText(appData.getTitle() + "");
        // A missing publisher hides both the developer text and the flash image.
        if (appData.getPublisher() == null) {
            developerText.setVisibility(View.GONE);
            flashImage.setVisibility(View.GONE);
        } else
            developerText.setText(appData.getPublisher());
        developerText.setOnClickListener(this);
        ratingBar.setRating(appData.getRate());
        sizeText.setText(getString(R.string.size) + " " + ValueUtil.formatSize(appData.getSize(), getApplicationContext()));
        downloadCountText.setText(getString(R.string.download_count) + " " + getString(DownloadCountFormatter.format(appData.getDl_count())));
        // The category text is still set afterwards, but the view stays hidden when the category
        // is null.
        if (appData.getCategory() == null)
            categoryText.setVisibility(View.GONE);
        categoryText.setText(getString(R.string.subject) + " " + appData.getCategory());
        versionText.setText(getString(R.string.version) + " " + appData.getVersion());
        // A null or zero price keeps the free badge. Any other price hides the badge and shows the
        // amount followed by a fixed suffix.
        if (!ValueUtil.isNullOrZero(appData.getPrice())) {
            freeImage.setVisibility(View.GONE);
            priceText.setVisibility(View.VISIBLE);
            priceText.setText(appData.getPrice() + " ت");
        }
        // These helpers fill the screenshot, description, changelog, comment, rating and
        // permission sections. showContent runs last, so the profile only becomes visible once
        // everything is filled.
        loadIcon();
        bindScreenshots();
        bindDescription();
        bindChanges();
        // Comments are bound only when the profile carries a comment block; otherwise the comment
        // container stays as inflated.
        if (appData.getAppComment() != null)
            bindComments();
        // click lisetner for comment
        addCommentButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        allCommentButton.setOnClickListener(this);
        bindRatings();
        bindPermissions();
        showContent();
    }


    /*
    set changelog and sets lisetner on that
    */
    private void bindChanges() {
        // A changelog shorter than five characters counts as empty: "v1.0" has length 4, so the
        // whole changes section is hidden. No panel listener is set in that case.
        if (appData.getWhatsnew() == null || appData.getWhatsnew().length() < 5) {
            LinearLayout changesContainer=(LinearLayout)findViewById(R.id.ll_changes);
            changesContainer.setVisibility(View.GONE);
        } else {
            changesPanel = (ExpandablePanel) findViewById(R.id.ll_change_expand);
            changesPanel.setOnExpandListener(new ChangelogExpandListener(this));
            if (appData.getWhatsnew() != null) {
                changesText.setText(appData.getWhatsnew() + "");
            }
        }
    }

    /*
    Set description and depents expandable panel and it's listener
     */
    private void bindDescription() {
        // The panel listener is set whether or not a description exists. A null description falls
        // back to a string resource.
        descriptionPanel = (ExpandablePanel) findViewById(R.id.ll_description_expand);
        descriptionPanel.setOnExpandListener(new DescriptionExpandListener(this));
        if (appData.getDescription() != null) {
            descriptionText.setText(appData.getDescription() + "");
        } else
            descriptionText.setText(getString(R.string.none_description));
    }

    /*
    Hide loading show profile container
     */
    private void showContent() {
        // showContent and showLoading are exact opposites: one container is visible at a time.
        profileContainer.setVisibility(View.VISIBLE);
        profileLoading.setVisibility(View.GONE);
    }

    private void showLoading() {
        profileContainer.setVisibility(View.GONE);
        profileLoading.setVisibility(View.VISIBLE);
    }

    /*
    Set permission to views
    */
    private void bindPermissions() {
        // The permission data is turned into one string per permission. Each string becomes a row
        // through PermissionAdapter.
        List<String> list = ObjectWrapper.convertPermissionToPermissionList(appData.getPermission());
        PermissionAdapter adapter = new PermissionAdapter(getApplicationContext(), list, this);
        // When the adapter reports no rows, a placeholder string is appended to the same list.
        if (adapter.getCount() == 0) {
            new Permission(getString(R.string.nopermission));
            list.add(getString(R.string.nopermission));
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are inflated with no parent or recycled view and appended to
            // permissionContainer with a 3-pixel bottom margin. Calling this twice on the same
            // layout would add the rows twice.
            View listItem = adapter.getView(i, null, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 3);
            listItem.setLayoutParams(params);
            permissionContainer.addView(listItem);
        }
        permissionPanel = (ExpandablePanel) findViewById(R.id.ll_permission_expand);
        permissionPanel.setOnExpandListener(new PermissionExpandListener(this));
    }

    /*
    show rating bars, star counts and number of comments
    */
    private void bindRatings() {
        ApplicationStatistics applicationStatistics = appData.getAppRate();
        // Each bar gets percentOf(total reviews, count for that star), computed by
        // ApplicationData.
        oneStarBar.setProgress(appData.percentOf(applicationStatistics.getReviewCount(), applicationStatistics.getOneStar()));
        twoStarBar.setProgress(appData.percentOf(applicationStatistics.getReviewCount(), applicationStatistics.getTwoStar()));
        threeStarBar.setProgress(appData.percentOf(applicationStatistics.getReviewCount(), applicationStatistics.getThreeStar()));
        fourStarBar.setProgress(appData.percentOf(applicationStatistics.getReviewCount(), applicationStatistics.getFourStar()));
        fiveStarBar.setProgress(appData.percentOf(applicationStatistics.getReviewCount(), applicationStatistics.getFiveStar()));

        // A null count becomes the string "null" in isNotNumeric, which makes Integer.valueOf
        // throw. That returns true, so the text shows "0". A non-null count is shown in Persian
        // digits.
        if (!isNotNumeric(applicationStatistics.getOneStar()))
            oneStarText.setText(ArabicShaper.toPersianDigits(applicationStatistics.getOneStar() + ""));
        else
            oneStarText.setText("0");
        if (!isNotNumeric(applicationStatistics.getTwoStar()))
            twoStarText.setText(ArabicShaper.toPersianDigits(applicationStatistics.getTwoStar() + ""));
        else
            twoStarText.setText("0");
        if (!isNotNumeric(applicationStatistics.getThreeStar()))
            threeStarText.setText(ArabicShaper.toPersianDigits(applicationStatistics.getThreeStar() + ""));
        else
            threeStarText.setText("0");
        if (!isNotNumeric(applicationStatistics.getFourStar()))
            fourStarText.setText(ArabicShaper.toPersianDigits(applicationStatistics.getFourStar() + ""));
        else
            fourStarText.setText("0");
        if (!isNotNumeric(applicationStatistics.getFiveStar()))
            fiveStarText.setText(ArabicShaper.toPersianDigits(applicationStatistics.getFiveStar() + ""));
        else
            fiveStarText.setText("0");
        // After digit conversion, any "." left in the average is replaced by ",".
        averageRateText.setText(ArabicShaper.toPersianDigits(applicationStatistics.getAverageReview() + "").replace(".", ","));
        averageRateBar.setRating(appData.getRate());
        commentCountText.setText(ArabicShaper.toPersianDigits(applicationStatistics.getReviewCount() + "") + getString(R.string.comment));
    }

    /*
    Show comments and filter it.
     */
    private void bindComments() {
        AllComment allComments = appData.getAppComment();
        // The all-comments button is shown only when the server reports at least one page.
        // Otherwise it keeps its layout visibility.
        int pageCount = allComments.getTotalPage();
        if (pageCount > 0)
            allCommentButton.setVisibility(View.VISIBLE);
        List<ApplicationComment> commentList = filterComments(allComments.getApplicationComments());
        CommentAdapter adapter = new CommentAdapter(getApplicationContext(), commentList, this);
        // Only comments with non-empty text are turned into rows. Each row gets a 10-pixel bottom
        // margin and is appended to commentContainer.
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 10);
            listItem.setLayoutParams(params);
            commentContainer.addView(listItem);
        }
    }

    /*
    Extract screenshot urls and show it.
     */
    private void bindScreenshots() {
        // getAppImage must not be null, because the for-each would throw on null.
        List<ApplicationImageUrl> images = appData.getAppImage();
        List<String> imageList = new ArrayList<>();
        for (ApplicationImageUrl imageUrl : images) {
            imageList.add(imageUrl.getPicturs());
        }
        ScreenshotAdapter adapter = new ScreenshotAdapter(getApplicationContext(), imageList, this);
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, null);
            // Each screenshot's click listener receives its index, so the click knows which image
            // in the list was tapped.
            listItem.setOnClickListener(new ScreenshotClickListener(this, i));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);
            listItem.setLayoutParams(params);
            screenshotContainer.addView(listItem);
        }
    }

    /*
    Loads application icon to iconImageView.
     */
    private void loadIcon() {
        // With no icon link the image view keeps its layout default. Otherwise any "%%20" in the
        // link becomes "%20" before Picasso loads it.
        if (appData.getImage_link() != null)
            Picasso.with(getApplicationContext()).load(appData.getImage_link().replace("%%20", "%20")).into(iconImage);

    }

    /*
    Constructs share intent and return it.
     */
    private Intent buildShareIntent() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The subject joins a string resource and the title. The text is the description, then a
        // fixed label, then a link formatted with the app ID and package name. All of it is passed
        // through Html.fromHtml, so the description's markup is rendered into styled text.
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getApplicationContext().getString(R.string.android_application) + " " + appData.getTitle());
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(appData.getDescription() + "<br /> \u0644\u06cc\u0646\u06a9\u200c: <br />" + String.format("http://appstore.example/Application/showapp?appId=%s&UniqName=%s", appData.getID(), appData.getPackageName())));
        return sendIntent;
    }

    @Override
    Vector<Integer> getTypeIds() {
        // Returns an empty vector on every call.
        return new Vector<Integer>();
    }

    @Override
    public void onResult(Object object, int requestId) {
        switch (requestId) {
            // A failed request hides the spinner and shows retry. profileContainer stays hidden,
            // because showLoading hid it.
            case -2://if message had problem
                profileLoading.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
                break;
            case 2://if get application detail
                // The server's id replaces the one from the intent extras, and profileLoaded
                // enables rebinding and the wishlist action.
                appData = (ApplicationData) object;
                applicationId = appData.getApplicationId();
                profileLoaded = true;
                Log.d("APPDESCRIPTION", appData.toString());
                bindData();
                break;
            case 13:
                String str = (String) object;
                // -100 marks a reply that is not numeric. Only a numeric reply equal to -1 opens
                // the payment screen. Any other reply, numeric or not, is treated as a download
                // URL.
                int price = -100;
                if (ValueUtil.isNumeric(str, getApplicationContext()))
                    price = Integer.parseInt(str);
                if (price == -1) {
                    Intent toPaymentIntent = new Intent(getApplicationContext(), MobiBookPaymaentListActivity.class);
                    toPaymentIntent.putExtra("EXTRA_TITLE", appData.getTitle());
                    toPaymentIntent.putExtra("EXTRA_PRICE", appData.getPrice());
                    toPaymentIntent.putExtra("EXTRA_ID", appData.getID());
                    // Request code 2 brings the user back to onActivityResult, which asks for the
                    // download URL again once payment succeeds.
                    startActivityForResult(toPaymentIntent, 2);
                } else {
                    downloadUrl = (String) object;
                    appData.setUrl(downloadUrl);
                    // A URL that is empty or contains a space is rejected with a toast. A usable
                    // one is queued with the current time and the server id.
                    if (!(appData.getUrl()).equals("") && !appData.getUrl().contains(" ")) {
                        DownloadingAPK result = new DownloadingAPK(appData);
                        result.setDate(System.currentTimeMillis());
                        result.setServerID(applicationId);
                        downloadManager.enqueue(result);
                    } else
                        Toast.makeText(this, getString(R.string.an_error_occured), Toast.LENGTH_SHORT).show();

                }
                break;
            case -16:
                Toast.makeText(this, getString(R.string.an_error_occured), Toast.LENGTH_SHORT).show();
                break;
            case -13:
                Toast.makeText(this, getString(R.string.an_error_occured), Toast.LENGTH_SHORT).show();
                // These error replies also call refreshButtons, so the buttons return to the state
                // derived from the installed version.
                refreshButtons(appData);
                break;
            case 1303:
                Toast.makeText(this, getString(R.string.app_error_on_dl), Toast.LENGTH_SHORT).show();
                refreshButtons(appData);
                break;
            case 1301:
                Toast.makeText(this, getString(R.string.not_enough_money), Toast.LENGTH_SHORT).show();
                refreshButtons(appData);
                break;
            case 1302:
                Toast.makeText(this, getString(R.string.not_enough_money), Toast.LENGTH_SHORT).show();
                refreshButtons(appData);
                break;
            case 16:
                // The reply carries the new auto-update flag. The flag is stored before the menu
                // is invalidated, so the next toggle sends its inverse.
                autoUpdateEnabled = (boolean) object;
                if (autoUpdateEnabled) {
                    Toast.makeText(this, ArabicShaper.shapeArabic(getString(R.string.auto_update_added)), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, ArabicShaper.shapeArabic(getString(R.string.auto_update_removed)), Toast.LENGTH_SHORT).show();
                }
                applyAutoUpdate(autoUpdateEnabled);
                // This rebuilds the options menu through onCreateOptionsMenu.
                supportInvalidateOptionsMenu();


                break;
            // whether the user has paid for the app
            case 19:
                // true means the app is paid for, so the download URL is requested; its reply
                // arrives as id 13. false sends the user to payment with request code 2.
                if ((boolean)object){
                    new WebServiceClient(this).requestDownloadUrl(applicationId, UserSession.getLoginUserId(this), AppUtil.getDeviceId(getApplicationContext()));
                }else{
                    //user not pay to app
                    Intent toPaymentIntent = new Intent(getApplicationContext(), MobiBookPaymaentListActivity.class);
                    toPaymentIntent.putExtra("EXTRA_TITLE", appData.getTitle());
                    toPaymentIntent.putExtra("EXTRA_PRICE", appData.getPrice());
                    toPaymentIntent.putExtra("EXTRA_ID", appData.getID());
                    startActivityForResult(toPaymentIntent, 2);
                }
                break;
            default:
                break;
        }
    }

    void applyAutoUpdate(boolean enabled) {
        // Starts an AutoUpdateTask with the new flag.
        new AutoUpdateTask(this, enabled).start();


    }

    boolean isNotNumeric(Integer count) {
        Integer ret;
        try {

            // A non-null Integer always parses, so the result is false. Only null fails here; the
            // exception is logged and true is returned.
            ret = Integer.valueOf("" + count);

        } catch (NumberFormatException e) {
            ErrorLogger.log(getApplicationContext(), e);
            ret = null;
        }
        return ret == null;
    }

    UpdateChecker getUpdateChecker() {
        // Created on first use and returned on every later call.
        if (updateChecker == null)
            updateChecker = new UpdateChecker(this);

        return updateChecker;
    }

    protected int getLayoutId() {
        return R.layout.activity_application;
    }

    protected void readIntentExtras() {
        Intent intent = getIntent();
        // Both numeric extras default to 0 when absent.
        applicationId = intent.getLongExtra("EXTRA_ID", 0);
        Log.d("DEV", "applicationId" + applicationId);
        counter = intent.getIntExtra("COUNTER", 0);
        // Appending "" turns a missing extra into the string "null". onCreate then replaces
        // packageName for ACTION_VIEW intents.
        packageName = intent.getStringExtra("EXTRA_PACKAGE_NAME") + "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the sign-in screen opened by install on a paid app. On success
        // the payment status is checked, and the reply arrives as id 19.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                new WebServiceClient(this).loadUserAppStatus(UserSession.getLoginUserId(this), applicationId);

            }
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), getString(R.string.prosses_not_complet), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 2) {
            // Request code 2 comes from the payment screen. On success the download URL is
            // requested and the progress bar is shown.
            if (resultCode == RESULT_OK) {
                new WebServiceClient(this).requestDownloadUrl(applicationId, UserSession.getLoginUserId(this), AppUtil.getDeviceId(getApplicationContext()));
                downloadProgress.setVisibility(View.VISIBLE);
            }
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), getString(R.string.prosses_not_complet), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ftv_open:
                // The app is launched only if it is installed. Otherwise the tap does nothing.
                if (AppVersionUtil.isAppInstalled(getApplicationContext(), appData.getPackageName())) {
                    Intent openIntent = getPackageManager().getLaunchIntentForPackage(appData.getPackageName());
                    startActivity(openIntent);
                }
                break;
            case R.id.ftv_update:
                // The server id is taken from a new DownloadingAPK built from appData, and the
                // user id from the preferences read in onResume.
                downloadingApk = new DownloadingAPK(appData);
                WebServiceClient client = new WebServiceClient(this);
                client.requestDownloadUrl(downloadingApk.getServerID(), userId, AppUtil.getDeviceId(getApplicationContext()));
                break;
            case R.id.ftv_install:
                // A tracking event is sent on every install tap, before the price check.
                getTracker().send(MapBuilder.createEvent("Downloads", "DL button pressed.", appData.getPackageName(), 1L)
                        .build());
                // A free app goes straight to the download URL. A paid app needs a signed-in user:
                // the status check returns as id 19, and sign-in returns through request code 1.
                if (ValueUtil.isNullOrZero(appData.getPrice())) {
                    new WebServiceClient(this).requestDownloadUrl(applicationId, UserSession.getLoginUserId(this), AppUtil.getDeviceId(getApplicationContext()));
                    downloadProgress.setVisibility(View.VISIBLE);
                } else {
                    if (loggedIn) {
                        new WebServiceClient(this).loadUserAppStatus(UserSession.getLoginUserId(this), applicationId);
                    } else {
                        Intent i = new Intent(getApplicationContext(), SignInActivity.class);
                        i.putExtra("EXTRA_ID", getString(R.string.payment_ms));
                        startActivityForResult(i, 1);
                    }

                }
                break;
            //if state are downloading
            case R.id.ftv_puse:
                // Pausing is keyed by package name. The pause and resume buttons are swapped by
                // hand, without recomputing the state.
                downloadManager.pause(appData.getPackageName());
                pauseText.setVisibility(View.GONE);
                resumeText.setVisibility(View.VISIBLE);
                break;
            case R.id.ftv_resume:
                // Resuming enqueues a fresh DownloadingAPK with the server id set. The download
                // manager continues from there.
                DownloadingAPK app = new DownloadingAPK(appData);
                app.setServerID(applicationId);
                downloadManager.enqueue(app);
                resumeText.setVisibility(View.GONE);
                pauseText.setVisibility(View.VISIBLE);
                break;
            case R.id.ftv_delete:
                if (AppVersionUtil.isAppInstalled(getApplicationContext(), appData.getPackageName())) {
                    // ACTION_DELETE with a package: URI hands the uninstall to the system.
                    Uri packageUri = Uri.parse("package:" + appData.getPackageName());
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                    startActivity(uninstallIntent);

                }
                break;
            case R.id.btn_add_comment:
                // Comments and reports both open AddComment and differ only in EXTRA_IS_COMMENT.
                // Both need a signed-in user and an installed app. Sign-in here is opened without
                // a result code.
                if (loggedIn) {
                    if (AppVersionUtil.isAppInstalled(getApplicationContext(), appData.getPackageName())) {
                        Intent intent = new Intent(getApplicationContext(), AddComment.class);
                        intent.putExtra("EXTRA_ID", applicationId);
                        intent.putExtra("EXTRA_IS_COMMENT",true);
                        intent.putExtra("EXTRA_VERSION_CODE", appData.getVersioncode());
                        startActivity(intent);

                    } else {
                        Toast.makeText(this, getString(R.string.notinstall), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Intent i = new Intent(getApplicationContext(), SignInActivity.class);
                    i.putExtra("EXTRA_ID", getString(R.string.add_comment_msg));
                    startActivity(i);
                }
                break;
            case R.id.btn_report:
                if (loggedIn) {

                    if (AppVersionUtil.isAppInstalled(getApplicationContext(), appData.getPackageName())) {
                        Intent intent = new Intent(getApplicationContext(), AddComment.class);
                        intent.putExtra("EXTRA_IS_COMMENT",false);
                        intent.putExtra("EXTRA_ID", applicationId);
                        intent.putExtra("EXTRA_VERSION_CODE", appData.getVersioncode());
                        startActivity(intent);

                    } else {
                        Toast.makeText(this, getString(R.string.reportNotinstall), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Intent i = new Intent(getApplicationContext(), SignInActivity.class);
                    i.putExtra("EXTRA_ID", getString(R.string.add_report_msg));
                    startActivity(i);
                }


                break;
            case R.id.btn_all_comment:
                // The all-reviews screen receives the id, rating, title, icon link and publisher,
                // so it can draw its header without another request.
                Intent allCommentIntent = new Intent(getApplicationContext(), AllReviewActivity.class);
                allCommentIntent.putExtra("EXTRA_ID", applicationId);
                allCommentIntent.putExtra("EXTRA_RAIT", appData.getRate());
                allCommentIntent.putExtra("EXTRA_TITLE", appData.getTitle());
                allCommentIntent.putExtra("EXTRA_URL", appData.getImage_link());
                allCommentIntent.putExtra("EXTRA_PASS_FRG", appData.getPublisher());
                startActivity(allCommentIntent);
                break;
            case R.id.fbtn_retry:
                // Reloads the profile. The retry button is hidden until the next failure reply.
                requestApplicationData();
                retryButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When this callback runs instead of a restart, the layout is inflated again. Every view
        // reference must then be re-bound before any data is shown.
        setContentView(getLayoutId());
        initBaseLayout();
        bindViews();
        showLoading();
        // Only a profile that has arrived is bound; the placeholder from onCreate keeps the loading.
        if (profileLoaded)
            bindData();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receivers are registered before the profile request, and onDestroy unregisters the
        // same two instances.
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // for receive download info
        downloadInfoReceiver = new DownloadInfoReceiver(this);
        IntentFilter downloadInfoFilter = new IntentFilter();
        downloadInfoFilter.addAction(DownloadManager.ACTION_DL_INFO);
        registerReceiver(downloadInfoReceiver, downloadInfoFilter);
        // access to downloading app information
        downloadManager = new DownloadManager(this);
        // for update buttons state
        packageReceiver = new PackageReceiver(this);
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // The package actions carry a package: data URI, so the filter needs this scheme to match.
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);
        //for action bar
        actionBar = getSupportActionBar();
        // call for changing color on action bar
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_red_color)));
        actionBar.setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.drawable.ic_back);
        // A placeholder profile, so that onCreateOptionsMenu can call isWished before the real
        // profile arrives.
        appData = new ApplicationData();
        // read extras from intent
        readIntentExtras();
        Intent intent = getIntent();
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
            // For a deep link, the package name parsed from the link overrides the one read from
            // the extras.
            packageName = extractPackageName(intent.getData().getHost(), intent.getData().getScheme(), intent.getDataString());

        }
        // bind views from xml
        bindViews();
        // get application data
        requestApplicationData();
        showAppDescIntro();

    }

    /*
    Show the app-description intro once, while the SP_INTRO store has not marked it as shown
     */
    void showAppDescIntro() {
        // The intro activity opens on every create until the SP_INTRO store holds the
        // SP_INTRO_APPDESC flag.
        if (!new PreferenceStore(this, "SP_INTRO").getBoolean("SP_INTRO_APPDESC"))
            startActivity(new Intent(this, AppDescIntroActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.appprofilemenu, menu);
        // The wishlist check uses packageName, not the loaded profile, so it works against the
        // placeholder too. Only the wishlist item's icon changes.
        if (appData.isWished(packageName, getApplicationContext())) {
            for (int i = 0; i < menu.size(); i++) {
                int id = menu.getItem(i).getItemId();
                switch (id) {
                    case R.id.action_addtowishlist:
                        menu.getItem(i).setIcon(R.drawable.wished);
                        break;
                }
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Both receivers were registered in onCreate. Unregistering them before super.onDestroy
        // ensures they are released when the activity goes away.
        unregisterReceiver(downloadInfoReceiver);
        unregisterReceiver(packageReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case R.id.action_share:
                // Uses appData as it stands. Before the profile arrives, that is the placeholder
                // from onCreate.
                Intent share = buildShareIntent();
                startActivity(share);
                break;
            case android.R.id.home:
                // Back navigation runs first, then the superclass handles the same item.
                onBackPressed();
                return super.onOptionsItemSelected(item);
            case R.id.action_more:
                break;

            case R.id.action_addtowishlist:
                // Ignored until the profile has loaded, because applicationId and appData must
                // refer to the real app.
                if (profileLoaded) {
                    if (!loggedIn) {


                        Intent i = new Intent(getApplicationContext(), SignInActivity.class);
                        i.putExtra("EXTRA_ID", getString(R.string.bookmark_ms));
                        startActivity(i);
                        Toast.makeText(this, ArabicShaper.shapeArabic(getString(R.string.user_should_loged_in_wishlist)), Toast.LENGTH_LONG).show();

                    } else {
                        int resourceId;
                        // The server call and the local record are updated together, and the icon
                        // is swapped to match.
                        if (!appData.isWished(packageName, getApplicationContext())) {
                            new WebServiceClient(getApplicationContext(), this).setWishlist(userId, applicationId, true);
                            // setApplicationId takes an int, so the long id is narrowed here.
                            appData.setApplicationId((int) applicationId);
                            appData.setWished(true);
                            appData.update(getApplicationContext(), appData);
                            resourceId = R.drawable.wished;
                            Toast.makeText(this, getApplicationContext().getString(R.string.added_to_wishid), Toast.LENGTH_SHORT).show();
                        } else {
                            new WebServiceClient(getApplicationContext(), this).setWishlist(userId, applicationId, false);
                            appData.setApplicationId((int) applicationId);
                            appData.setWished(false);
                            Log.d("DEV", "" + appData.getWished() + "else");
                            appData.delete(getApplicationContext(), appData);
                            Log.d("DEV", "" + appData.isWished(packageName, getApplicationContext()) + "else2");
                            resourceId = R.drawable.star;
                            Toast.makeText(this, getApplicationContext().getString(R.string.removed_to_wishid), Toast.LENGTH_SHORT).show();
                        }
                        // The icon is set from the branch taken, matching the new wishlist state.
                        item.setIcon(resourceId);
                    }


                }
                break;
            case R.id.action_auto_update:
                if (loggedIn)
                    new WebServiceClient(this).setUpdateUserApp(UserSession.getLoginUserId(this), applicationId, !autoUpdateEnabled);
                else {
                    Intent i = new Intent(getApplicationContext(), SignInActivity.class);
                    i.putExtra("EXTRA_ID", getString(R.string.autoupdate_login));
                    startActivity(i);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }


        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login state is read again on every resume. After returning from the sign-in screen,
        // loggedIn and userId are therefore current before the next click.
        preferenceStore=new PreferenceStore(this,"SP_LOGIN");
        loggedIn=preferenceStore.getBoolean("SP_LOGIN_ISLOGGED");
        userId=preferenceStore.getLong("SP_LOGIN_USERID");
    }




}
