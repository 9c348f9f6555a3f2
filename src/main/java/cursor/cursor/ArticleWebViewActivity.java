/*
 * Shows one article page in a WebView. onCreate reads the article name, page number and
 * notification id from the launching intent. It then dismisses that notification and loads an
 * address built from the name and page. The home button navigates up to the parent screen, and
 * onDestroy detaches and destroys the WebView.
 */
package cursor.cursor;

import android.animation.ObjectAnimator;
import android.app.NotificationManager;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageButton;

public class ArticleWebViewActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String BASEURL = "http://app.organreader.example/articles/";
    private static final String USERAGENT = "ORGANREADER/1.0";

    NoLeakWebView articleWebView;
    FrameLayout containerLayout;
    ImageButton cursorHomeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.articlewebview_layout);

        containerLayout = findViewById(R.id.articleWebViewContainer);
        articleWebView = findViewById(R.id.articleWebView);
        WebSettings webSettings = articleWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString(USERAGENT);

        cursorHomeButton = findViewById(R.id.cursorHomeButton);
        cursorHomeButton.setOnClickListener(this);

        Intent intent = getIntent();
        String articleTitle = intent.getStringExtra("article");
        // A missing page extra becomes "0"; it is turned into text because it is only used inside
        // the address.
        String page = String.valueOf(intent.getIntExtra("page", 0));
        // Launches from the article list carry no notificationID, so the cancel below targets id
        // 0; launches from the unlock notification pass that notification's id so it is cleared.
        int notificationID = intent.getIntExtra("notificationID", 0);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notificationID);

        loadPage(articleWebView, articleTitle, page);
    }

    ///////////////////////////////////////////
    // Loading pages into NoLeakWebView
    ///////////////////////////////////////////
    private void loadPage(NoLeakWebView awv, String articleTitle, String page) {
        // The page follows a '#', e.g. article heart with page 3 gives the base followed by
        // heart/#3.
        String url = BASEURL + articleTitle + "/#" + page;
        Log.d("ArticleWebViewActivity", url);
        awv.loadUrl(url);
    }

    ////////////////////////////////////////////
    // Ensuring WebView activity is properly destroyed when closed
    ////////////////////////////////////////////
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(articleWebView != null) {

            // The WebView is removed from its container before destroy() so it is out of the view
            // hierarchy when torn down; nulling the field keeps this block from running twice.
            containerLayout.removeAllViews();
            articleWebView.destroy();
            articleWebView = null;
            Log.d("onDestroy", "articleWebView destroyed");
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.cursorHomeButton) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            upIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // True when this screen is not in the app's own task, as after opening the unlock
            // notification; the parent stack is then rebuilt instead of navigating up to an
            // existing one.
            if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                TaskStackBuilder.create(this)
                        .addNextIntentWithParentStack(upIntent)
                        .startActivities();
            } else {
                NavUtils.navigateUpTo(this, upIntent);
            }
        }
    }

    private void pulseHomeButton() {
        // One run plus two reversed repeats lasts three seconds, going half to full, back to half,
        // then full again.
        ObjectAnimator pulseAnimator = ObjectAnimator.ofFloat(cursorHomeButton, "alpha", 0.5f, 1.0f );
        pulseAnimator.setDuration(1000);
        pulseAnimator.setRepeatCount(2);
        pulseAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        pulseAnimator.start();

        Log.d("pulseHomeButton", "pulse");
    }
}
