/*
 * A form that submits either a rated comment or a report for one app, picked by the
 * EXTRA_IS_COMMENT intent extra. onCreate reads the app id, mode, version code and starting rating
 * from the intent and binds the views. In report mode it relabels them, and it attaches listener
 * objects built with this activity to the submit and cancel buttons. The outcome arrives in
 * onResult as a Boolean: success shows a toast and closes the form, and failure shows a toast and
 * leaves it open.
 */
package ir.lansatec.android.mobibook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Toast;

import ir.lansatec.android.mobibook.logging.ErrorLogger;
import ir.lansatec.android.mobibook.util.ArabicShaper;
import ir.lansatec.android.mobibook.util.FarsiTextView;

public class AddComment extends ServiceContext {
    RatingBar ratingBar;
    EditText messageInput;
    Button submitButton;
    FarsiTextView notificationView;
    FarsiTextView titleView;
    FarsiTextView headerView;

    /**
     * True for comment mode and false for report mode. It defaults to comment when the intent has
     * no EXTRA_IS_COMMENT extra.
     */
    boolean isComment = true;

    /**
     * Static, so every instance of this activity shares it and it holds the last id read in
     * onCreate. It is 0 when the intent has no EXTRA_ID.
     */
    static long appId = 0;
    int versionCode = 0;
    ProgressBar progressBar = null;

    @Override
    public void onResult(Object result, int typeId) {
        // The cast sits before the try, so a result of another type throws here. A null result
        // fails on unboxing inside the try and is logged.
        Boolean success = (Boolean) result;
        // Hidden on both success and failure.
        progressBar.setVisibility(View.GONE);
        try {
            if (success) {
                // The report text is chosen when typeId is 20 or the form is in report mode. For
                // example, typeId 19 in comment mode gives the comment success text.
                String message = (typeId == 20 || !isComment) ? getString(R.string.submitreportSuccessnotifi)
                        : getString(R.string.submitcommentSuccessnotifi);
                Toast.makeText(this, ArabicShaper.shapeArabic(message), Toast.LENGTH_LONG).show();
                // The form closes only after a successful submission; on failure it stays open
                // with the user's text.
                finish();
            } else
                Toast.makeText(this,
                        ArabicShaper.shapeArabic((typeId == -20 || !isComment) ? getString(R.string.submitreportUnSuccessnotifi)
                                : getString(R.string.submitcommentunSuccessnotifi)), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            ErrorLogger.log(getApplicationContext(), e);
        }
    }

    /**
     * Acts only when isComment is false. It hides the rating bar and swaps the title, header,
     * hint, notification and submit label to report texts. In comment mode the layout defaults
     * stay, along with the comment label set in onCreate.
     */
    void setReportMode(boolean isComment) {
        if (!isComment) {
            ratingBar.setVisibility(View.GONE);
            titleView.setText(getString(R.string.report));
            headerView.setText(getString(R.string.write_report));
            messageInput.setHint(ArabicShaper.shapeArabic(getString(R.string.report)));
            notificationView.setText(getString(R.string.submitreportSuccessnotifi));
            submitButton.setText(ArabicShaper.shapeArabic(getString(R.string.submitreporttitle)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commentdilogbox);
        Intent i = this.getIntent();
        appId = i.getLongExtra("EXTRA_ID", 0);
        isComment = i.getBooleanExtra("EXTRA_IS_COMMENT", true);
        versionCode = i.getIntExtra("EXTRA_VERSION_CODE", 0);
        int rating = i.getIntExtra("EXTRA_RAIT", 0);

        notificationView = (FarsiTextView) findViewById(R.id.notification_tv);
        titleView = (FarsiTextView) findViewById(R.id.title);
        headerView = (FarsiTextView) findViewById(R.id.addcommenttitle);
        submitButton = (Button) findViewById(R.id.setcomment);
        messageInput = (EditText) findViewById(R.id.comment_msg);
        progressBar = (ProgressBar) findViewById(R.id.addcomment_pgb);
        ratingBar = (RatingBar) findViewById(R.id.addcommentrate);

        // Prefills the rating bar from EXTRA_RAIT, or 0 if that extra is absent.
        ratingBar.setRating(rating);
        submitButton.setText(ArabicShaper.shapeArabic(getString(R.string.submitcommenttitle)));
        // Must run after the views are bound and after the comment submit label is set, so that
        // report mode can overwrite that label.
        setReportMode(isComment);

        submitButton.setOnClickListener(new SubmitClickListener(this));

        Button cancel = (Button) findViewById(R.id.cancelcomment);
        cancel.setText(ArabicShaper.shapeArabic(getString(R.string.canceltext)));
        cancel.setOnClickListener(new CancelClickListener(this));
    }

}
