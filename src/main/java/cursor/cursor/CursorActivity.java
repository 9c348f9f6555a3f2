/*
 * Runs the main screen: a looping background video, a carousel of article views with left and
 * right arrows, and one image button per article whose opacity shows how many of its pages are
 * unlocked. onCreate starts PedometerService and registers ResponseReceiver, and each broadcast it
 * receives calls updateArticle. Below 5 pages, updateArticle adds one page to the current article
 * in the database through SQLiteHelper, brightens its button and posts a notification. Tapping an
 * article button opens ArticleWebViewActivity at the unlocked page when a network is up, otherwise
 * it shows an overlay. Article rows are numbered from 1 in the database and indexed from 0 in
 * articleButtonIDs and currArticleID.
 */
package cursor.cursor;

import android.animation.ObjectAnimator;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.yqritc.scalablevideoview.ScalableType;
import com.yqritc.scalablevideoview.ScalableVideoView;

import java.io.IOException;

public class CursorActivity extends AppCompatActivity implements View.OnClickListener {

    ////////////////////////////////////////////
    // MEMBER FIELDS
    ///////////////////////////////////////

    // Resources
    ScalableVideoView bgVideoView;
    /**
     * Image alpha on the 0–255 scale of setImageAlpha, so about a tenth of full opacity for an
     * arrow that has nowhere to go.
     */
    private static int DISABLED_ALPHA = 25;

    // Data management
    ResponseReceiver receiver;
    /**
     * 0-based index of the article getCurrArticle returns, i.e. its database id minus 1, used to
     * pick its button from articleButtonIDs.
     */
    private int currArticleID;
    /**
     * View ids of the article buttons, indexed by database id minus 1 and filled in onCreate from
     * each article's organ name.
     */
    private int[] articleButtonIDs = {};
    private int numArticleViews;
    private Intent pedometerServiceIntent;
    private SQLiteHelper sqliteHelper;
    /**
     * One fixed id for unlock notices, so each new notice replaces the previous one and
     * ArticleWebViewActivity can cancel it by this id.
     */
    private static int ARTICLENOTIFICATIONID = 1;
    /**
     * Set when onCreate finds no current article or when updateArticle finds the last article
     * full.
     */
    private boolean cursorComplete = false;
    private int stepCount = 0;


    // LIFECYCLE
    ///////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cursoractivity_layout);

        Log.d("onCreate", "CursorActivity");

        // Start the pedometer service and listen for its step broadcasts
        pedometerServiceIntent = new Intent(getApplicationContext(), PedometerService.class);
        startService(pedometerServiceIntent);
        IntentFilter filter = new IntentFilter(ResponseReceiver.ACTION_RESP);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new ResponseReceiver();
        // From here on each broadcast drives updateArticle until the receiver is unregistered.
        registerReceiver(receiver, filter);

        // Initialize the LEFT (prev) button and register listener
        ImageButton leftNavButton = findViewById(R.id.leftNav);
        // The carousel opens on its first view, so the left arrow starts dimmed.
        leftNavButton.setImageAlpha(DISABLED_ALPHA);
        leftNavButton.setOnClickListener(this);

        // Initialize the RIGHT (next) button and register listener
        ImageButton rightNavButton = findViewById(R.id.rightNav);
        rightNavButton.setOnClickListener(this);

        // Initialize the network_unavailable overlay and register listener
        LinearLayout networkAvailableOverlay = findViewById(R.id.networkAvailableOverlay);
        // Hidden until launchWebView finds no network; a tap on it or the back key hides it again.
        networkAvailableOverlay.setVisibility(View.GONE);
        networkAvailableOverlay.setOnClickListener(this);

        // Count the article views
        ViewAnimator articlesAnimator = findViewById(R.id.articlesAnimator);
        numArticleViews = articlesAnimator.getChildCount();

        // get article buttons from the database
        sqliteHelper = new SQLiteHelper(getApplicationContext());
        int numArticles = sqliteHelper.getNumArticles();
        articleButtonIDs = new int[numArticles];


        for(int id = 0; id < numArticles; ++id){
            Article article = sqliteHelper.getArticle(id+1);
            // Each article's organ name must match a view id in the layout, since its button is
            // found by that name.
            int articleID = getResources().getIdentifier(article.getOrgan(),"id", getPackageName());
            ImageButton articleButton = findViewById(articleID);
            articleButton.setOnClickListener(this);
            // Opacity grows by 51 per unlocked page, so 5 pages give the full 255 and 2 pages give
            // 102; buttons with no pages are disabled and invisible.
            if(article.getPagesUnlocked() > 0){
                articleButton.setEnabled(true);
                articleButton.setImageAlpha(51*article.getPagesUnlocked());
            } else {
                articleButton.setEnabled(false);
                articleButton.setImageAlpha(0);
            }
            articleButtonIDs[id] = articleID;
        }

        // Find the current article
        Article currArticle = sqliteHelper.getCurrArticle();
        if(currArticle != null) {

            // Database ids start at 1 (the loop above reads getArticle(id+1)), so subtracting 1
            // gives the array index.
            currArticleID = currArticle.getID() - 1;
        } else {
            // No current article means all are done: the service is stopped and the receiver
            // unregistered and nulled, so no more unlock updates run.
            cursorComplete = true;
            Toast.makeText(this, R.string.cursorCompleteAlert, Toast.LENGTH_LONG).show();
            stopService(pedometerServiceIntent);
            unregisterReceiver(receiver);
            receiver = null;
        }

        // Setup the bgVideoView
        bgVideoView = findViewById(R.id.bgVideo);
        launchAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After onStop the player was released and bgVideoView nulled, so it has to be found and
        // prepared again; after only onPause it just resumes.
        if(bgVideoView != null ) {
            bgVideoView.start();
        } else {
            bgVideoView = findViewById(R.id.bgVideo);
            launchAnimation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(bgVideoView != null) {
            bgVideoView.pause();
            Log.d("CursorActivity.onPause", "paused bgVideoView");
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if(bgVideoView != null) {
            bgVideoView.stop();
            // Releasing frees the media player; nulling the field is what tells onResume to
            // rebuild it.
            bgVideoView.release();
            bgVideoView = null;
            Log.d("CursorActivity.onStop", "stopped bgVideoView");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopService(pedometerServiceIntent);
        // The receiver may already be unregistered when everything was unlocked
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        Log.d("CursorActivity.onDest","destroy");
    }

    /**
     * Called for each pedometer broadcast and does nothing if there is no current article. Below 5
     * pages it adds one, saves the article, sets the button alpha to 51 times the new count and
     * posts a notification, e.g. 2 pages become 3 and alpha 153. At 5 or more, if this is not the
     * last article by index, the current article is read again and written back, and its button is
     * enabled at its stored count. Otherwise cursorComplete is set.
     */
    private void updateArticle() {
        Article currArticle = sqliteHelper.getCurrArticle();
        if(currArticle != null) {

            currArticleID = currArticle.getID() - 1;
            int articlePagesUnlocked = currArticle.getPagesUnlocked();
            if (articlePagesUnlocked >= 5) {
                // An index below numArticles - 1 means another article follows, e.g. with 7
                // articles only index 6 fails this check.
                if(currArticleID < sqliteHelper.getNumArticles() - 1) {
                    currArticle = sqliteHelper.getCurrArticle();

                    Log.d("new article unlocked", currArticle.getOrgan());
                    currArticleID = currArticle.getID() - 1;

                    sqliteHelper.updateArticle(currArticle);
                    ImageButton currArticleButton = findViewById(articleButtonIDs[currArticleID]);
                    if (currArticleButton.isEnabled() == false) currArticleButton.setEnabled(true);
                    currArticleButton.setImageAlpha(51 * currArticle.getPagesUnlocked());
                } else {
                    cursorComplete = true;
                    Log.d("updateArticle()", "Everything is Unlocked");
                }
            } else {
                articlePagesUnlocked++;
                currArticle.setPagesUnlocked(articlePagesUnlocked);
                sqliteHelper.updateArticle(currArticle);
                ImageButton currArticleButton = findViewById(articleButtonIDs[currArticleID]);
                currArticleButton.setImageAlpha(51 * articlePagesUnlocked);
                if (currArticleButton.isEnabled() == false) currArticleButton.setEnabled(true);
                // Only this branch notifies, so a notice goes out once per newly unlocked page.
                notifyAvailableArticle(currArticle);
            }
        }
    }
    void flabbyfunction(){

    }
    ///////////////////////////////
    // Event handlers
    ///////////////////////////////

    @Override
    public void onClick(View v) {
        // Each article button maps to the title launchWebView looks up, the arrows move the
        // carousel, and a tap on the overlay hides it.
        switch(v.getId()) {
            case R.id.about:
                launchWebView("about");
                break;
            case R.id.lungs:
                launchWebView("lungs");
                break;
            case R.id.brain:
                launchWebView("brain");
                break;
            case R.id.kidneys:
                launchWebView("kidneys");
                break;
            case R.id.stomach:
                launchWebView("stomach");
                break;
            case R.id.guts:
                launchWebView("guts");
                break;
            case R.id.heart:
                launchWebView("heart");
                break;
            case R.id.leftNav:
                prevArticle();
                break;
            case R.id.rightNav:
                nextArticle();
                break;
            case R.id.networkAvailableOverlay:
                LinearLayout networkAvailableOverlay = findViewById(R.id.networkAvailableOverlay);
                networkAvailableOverlay.animate().alpha(0.0f).setDuration(200);
                networkAvailableOverlay.setVisibility(View.GONE);
                break;
        }
    }

    ////////////////////////////////////////////
    // launchWebView() opens the article in ArticleWebViewActivity
    ////////////////////////////////////////////
    private void launchWebView(String articleTitle) {
        // Opens the article with the given title at its unlocked page count, e.g. 3 unlocked pages
        // opens page 3. Without a connection the overlay is shown instead, and an unknown title is
        // only logged.
        if(isNetworkAvailable()) {
            // get article from database
            Article article = sqliteHelper.getArticleByTitle(articleTitle);
            if(article != null) {
                String organ = article.getOrgan();
                int page = article.getPagesUnlocked();
                Intent articleWebViewIntent = new Intent(getApplicationContext(), ArticleWebViewActivity.class);
                articleWebViewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                articleWebViewIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                articleWebViewIntent.putExtra("article", organ);
                articleWebViewIntent.putExtra("page", page);
                startActivity(articleWebViewIntent);
            } else {
                Log.d("launchWebView", "could not find article called " + articleTitle);
            }

        } else {
            LinearLayout networkAvailableOverlay = findViewById(R.id.networkAvailableOverlay);
            networkAvailableOverlay.animate().alpha(1.0f).setDuration(200);
            networkAvailableOverlay.setVisibility(View.VISIBLE);
            Log.d("launchWebView()", "no connection");
        }
    }

    ////////////////////////////////////////////
    // nextArticle() view next article if possible, if not disable button
    ////////////////////////////////////////////
    private void nextArticle() {
        ViewAnimator articlesAnimator = findViewById(R.id.articlesAnimator);
        ImageButton leftNavButton = findViewById(R.id.leftNav);
        ImageButton rightNavButton = findViewById(R.id.rightNav);


        // The cases assume seven carousel views, 0 to 6: leaving view 0 brightens the left arrow,
        // moving from 5 to 6 dims the right arrow, and at 6 nothing moves. Every move slides the
        // new view in from the right.
        switch(articlesAnimator.getDisplayedChild()) {
            case 0:
                fadeAnimation(leftNavButton, DISABLED_ALPHA, 255, 100);
                articlesAnimator.setInAnimation(getApplicationContext(), R.anim.in_from_right);
                articlesAnimator.setOutAnimation(getApplicationContext(), R.anim.out_to_left);
                articlesAnimator.showNext();
                break;
            case 5:
                fadeAnimation(rightNavButton, 255, DISABLED_ALPHA, 100);
                articlesAnimator.setInAnimation(getApplicationContext(), R.anim.in_from_right);
                articlesAnimator.setOutAnimation(getApplicationContext(), R.anim.out_to_left);
                articlesAnimator.showNext();
                break;
            case 6:
                Log.d("nextArticle()", "last article");
                break;
            default:
                articlesAnimator.setInAnimation(getApplicationContext(), R.anim.in_from_right);
                articlesAnimator.setOutAnimation(getApplicationContext(), R.anim.out_to_left);
                articlesAnimator.showNext();
                break;
        }
    }

    ////////////////////////////////////////////
    // prevArticle() view previous article if possible, if not disable button
    ////////////////////////////////////////////

    private void prevArticle() {
        ViewAnimator articlesAnimator = findViewById(R.id.articlesAnimator);
        ImageButton leftNavButton = findViewById(R.id.leftNav);
        ImageButton rightNavButton = findViewById(R.id.rightNav);

        // Mirrors nextArticle: at 0 nothing moves, going from 1 to 0 dims the left arrow, and
        // leaving 6 brightens the right arrow. New views slide in from the left.
        switch(articlesAnimator.getDisplayedChild()) {
            case 0:
                Log.d("prevArticle()", "first article");
                break;
            case 1:
                fadeAnimation(leftNavButton, 255, DISABLED_ALPHA, 100);
                articlesAnimator.setInAnimation(getApplicationContext(), R.anim.in_from_left);
                articlesAnimator.setOutAnimation(getApplicationContext(), R.anim.out_to_right);
                articlesAnimator.showPrevious();
                break;
            case 6:
                fadeAnimation(rightNavButton, DISABLED_ALPHA, 255, 100);
                articlesAnimator.setInAnimation(getApplicationContext(), R.anim.in_from_left);
                articlesAnimator.setOutAnimation(getApplicationContext(), R.anim.out_to_right);
                articlesAnimator.showPrevious();
                break;
            default:
                articlesAnimator.setInAnimation(getApplicationContext(), R.anim.in_from_left);
                articlesAnimator.setOutAnimation(getApplicationContext(), R.anim.out_to_right);
                articlesAnimator.showPrevious();
                break;
        }
    }

    ////////////////////////////////////////////
    // launchAnimation() sets up and starts the looping background video
    ////////////////////////////////////////////
    public void launchAnimation() {
        final RelativeLayout baseLayer = findViewById(R.id.baseLayer);
        try {
            Log.d("try", "trying to setup introVideo");
            bgVideoView.setRawData(R.raw.bg);
            bgVideoView.setScalableType(ScalableType.CENTER_CROP);
            bgVideoView.setLooping(true);

            baseLayer.setBackground(null);
            // prepare reports back through the listener, so start waits until the player is ready.
            bgVideoView.prepare(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.d("onPrepared(mp)","prepared introVideo");
                    bgVideoView.start();
                }
            });
        } catch (IOException ioe) {
            // A setRawData failure lands here before the background is cleared, so the base layer
            // keeps its own background.
            ioe.printStackTrace();
        }
    }
    ////////////////////////////////////////////
    // fadeAnimation() animates the alpha of a view
    ////////////////////////////////////////////

    public void fadeAnimation(View view, int startVal, int endVal, int duration) {
        // Animates the view's alpha property as integers over duration milliseconds; callers pass
        // values on the 0–255 scale of DISABLED_ALPHA, e.g. 25 to 255 over 100 ms to brighten an
        // arrow.
        ObjectAnimator fadeAnimator = ObjectAnimator.ofInt(view, "alpha", startVal, endVal);
        fadeAnimator.setDuration(duration);
        fadeAnimator.start();
    }

    ////////////////////////////////////////////
    // clearProgress() resets an article's unlocked pages in the database. Not used currently.
    ////////////////////////////////////////////
    public void clearProgress(SQLiteHelper sqlh, int id) {
        // Article 1 is set to 5 pages, i.e. fully unlocked, and any other article to 0.
        Article article = sqlh.getArticle(id);
        if(article.getID() == 1) {
            article.setPagesUnlocked(5);
        } else {
            article.setPagesUnlocked(0);
        }
        sqlh.updateArticle(article);
    }

    //////////////////////////////////////////////////////////
    // isNetworkAvailable() to detect a network connection
    //////////////////////////////////////////////////////////

    private boolean isNetworkAvailable() {
        // True only when an active network exists and reports itself connected; a null NetworkInfo
        // means no active network.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    //////////////////////////////////////////////////////////
    // notifyAvailableArticle() to announce a newly unlocked page
    //////////////////////////////////////////////////////////

    private void notifyAvailableArticle(Article article) {
        // Creates an explicit intent for an Activity in your app
        Intent viewArticleIntent = new Intent(getApplicationContext(), ArticleWebViewActivity.class);
        // Builds a notice that opens the article at its newly unlocked page, carrying
        // ARTICLENOTIFICATIONID in the extras so ArticleWebViewActivity can cancel it.
        viewArticleIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        viewArticleIntent.putExtra("article", article.getOrgan());
        viewArticleIntent.putExtra("page", article.getPagesUnlocked());
        viewArticleIntent.putExtra("notificationID", ARTICLENOTIFICATIONID);
        Context ctx = getApplicationContext();
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(ctx, 0, viewArticleIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The icon is the drawable named after the organ, and the text is the string resource
        // named unlock plus the page count, e.g. unlock3 for 3 pages; both resources must exist
        // under those names.
        int actionIcon = getResources().getIdentifier(article.getOrgan(), "drawable", getPackageName());
        String notificationMessage = getString(getResources().getIdentifier("unlock" + String.valueOf(article.getPagesUnlocked()), "string", getPackageName()));
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(actionIcon)
                        .setContentTitle("Great Work!")
                        .setColor(getResources().getColor(R.color.colorPrimaryDark))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notificationMessage))
                        .setVisibility( NotificationCompat.VISIBILITY_PUBLIC )
                        .setContentIntent(resultPendingIntent);

        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Times in milliseconds alternate off and on, starting with a delay: wait 250, buzz 300,
        // pause 250, buzz 300, pause 250.
        long[] pattern = {250, 300, 250, 300, 250};

        // Only perform this pattern one time (-1 means "do not repeat")
        v.vibrate(pattern, -1);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(ARTICLENOTIFICATIONID, mBuilder.build());
    }

    //////////////////////////////////////////////////////////
    // onBackPressed() Hide Overlay if it is being displayed
    //////////////////////////////////////////////////////////
    @Override
    public void onBackPressed() {
        // Back only hides the overlay when it is visible; super.onBackPressed is not called, so
        // the back key never leaves this screen.
        LinearLayout networkAvailableOverlay = findViewById(R.id.networkAvailableOverlay);
        if(networkAvailableOverlay.getVisibility() == View.VISIBLE) {
            networkAvailableOverlay .animate().alpha(0.0f).setDuration(200);
            networkAvailableOverlay .setVisibility(View.GONE);
        }
    }

    /////////////////////////////////////////
    // subclasses
    /////////////////////////////////////////

    public class ResponseReceiver extends BroadcastReceiver {

        /**
         * Action string the IntentFilter in onCreate registers for; broadcasts with any other
         * action do not reach onReceive.
         */
        public static final String ACTION_RESP = "Pedometer";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread with the activity's fields, so it can call updateArticle and
            // touch views directly; each broadcast unlocks at most one page whatever the step
            // count.
            stepCount = intent.getIntExtra(PedometerService.PARAM_OUT_STEPCOUNT, 0);
            Log.d("onReceive()", String.valueOf(stepCount));
            updateArticle();
        }
    }
}
