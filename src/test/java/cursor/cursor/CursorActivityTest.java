/*
 * Tests the main screen against a freshly seeded database: which article buttons are enabled and
 * how opaque they are, and arrow navigation through the ViewAnimator. It also covers opening an
 * article only when online and when a row matches, the offline overlay, page unlocks on pedometer
 * broadcasts, completion, and clearing progress. Each test reaches the screen through
 * Device.mainScreen, which plays the intro out and starts the activity it requests. The
 * ShadowApplication records the activities, services, broadcasts and receivers the app asks for.
 */
package cursor.cursor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ViewAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CursorActivityTest {

    /**
     * Button ids in display order; index i pairs with database article id i + 1, as lungs with
     * getArticle(2) shows below.
     */
    private static final int[] ARTICLES =
            {R.id.about, R.id.lungs, R.id.brain, R.id.kidneys, R.id.stomach, R.id.guts, R.id.heart};

    /**
     * Taken afresh in setUp; its getNext… calls consume recorded entries, so each read returns the
     * next request in order.
     */
    private ShadowApplication app;

    @Before
    public void setUp() {
        Device.setUp();
        app = shadowOf(Device.app());
    }

    @Test
    public void mainScreenShowsUnlockedArticlesAndStartsPedometer() {
        ActivityController<? extends Activity> controller = Device.mainScreen();
        Activity activity = controller.get();
        for (int i = 0; i < ARTICLES.length; i++) {
            ImageButton button = activity.findViewById(ARTICLES[i]);
            // A fresh database has only "about" unlocked, so only index 0 is enabled and fully
            // opaque (255), and every locked article is fully transparent (0).
            assertEquals(i == 0, button.isEnabled());
            assertEquals(i == 0 ? 255 : 0, button.getImageAlpha());
        }
        assertEquals(PedometerService.class.getName(),
                app.getNextStartedService().getComponent().getClassName());
        // Exactly one receiver for the "Pedometer" action is registered while the screen lives;
        // the destroy at the end must unregister it.
        assertEquals(1, app.getReceiversForIntent(new Intent("Pedometer")).size());

        // The background video is released on stop and set up again on resume.
        controller.pause().stop().restart().start().resume();
        // Lets the re-prepared background video play through so its media callbacks run on a live
        // activity before teardown.
        Device.idle(Device.PREPARE_MS + Device.VIDEO_MS);
        controller.pause().stop().destroy();
        assertTrue(app.getReceiversForIntent(new Intent("Pedometer")).isEmpty());
    }

    @Test
    public void arrowsStepThroughArticlesAndDimAtTheEnds() {
        Activity activity = Device.mainScreen().get();
        ViewAnimator articles = activity.findViewById(R.id.articlesAnimator);
        ImageButton left = activity.findViewById(R.id.leftNav);
        ImageButton right = activity.findViewById(R.id.rightNav);
        // The left arrow starts dimmed to 25 because the first article is shown; 255 marks an
        // arrow that can still move.
        assertEquals(25, left.getImageAlpha());

        // Six clicks reach index 6, the last of seven children; the seventh checks that the
        // animator stays on the last article instead of wrapping to 0.
        for (int i = 0; i < 7; i++) right.performClick();
        // Runs the work queued on the main looper by the clicks before the displayed child and
        // alphas are read.
        Device.idle(300);
        assertEquals(6, articles.getDisplayedChild());
        assertEquals(255, left.getImageAlpha());
        assertEquals(25, right.getImageAlpha());

        for (int i = 0; i < 7; i++) left.performClick();
        Device.idle(300);
        assertEquals(0, articles.getDisplayedChild());
        assertEquals(25, left.getImageAlpha());
        assertEquals(255, right.getImageAlpha());
    }

    @Test
    public void articleOpensOnlineOnly() {
        Activity activity = Device.mainScreen().get();
        activity.findViewById(R.id.about).performClick();
        Intent opened = app.getNextStartedActivity();
        assertEquals(ArticleWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("about", opened.getStringExtra("article"));
        // "about" has all five pages unlocked, so it opens at page 5 and the URL ends in "#5".
        assertEquals(5, opened.getIntExtra("page", 0));
        NoLeakWebView webView = Device.start(opened).get().findViewById(R.id.articleWebView);
        assertEquals("http://app.organreader.example/articles/about/#5",
                shadowOf(webView).getLastLoadedUrl());
        // The web view is expected to send this fixed user agent.
        assertEquals("ORGANREADER/1.0", webView.getSettings().getUserAgentString());

        // A title that matches no article opens nothing.
        new SQLiteHelper(activity).getWritableDatabase().delete("articles", "organ = ?", new String[] {"about"});
        activity.findViewById(R.id.about).performClick();
        // With the "about" row deleted, getArticleByTitle finds nothing and no activity start is
        // recorded.
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void offlineOverlayHidesOnTapOrBack() {
        Activity activity = Device.mainScreen().get();
        ConnectivityManager connectivity =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline; the overlay stays hidden until an article is
        // tapped.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View overlay = activity.findViewById(R.id.networkAvailableOverlay);
        assertEquals(View.GONE, overlay.getVisibility());

        activity.findViewById(R.id.about).performClick();
        assertNull(app.getNextStartedActivity());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        activity.findViewById(R.id.about).performClick();
        // The first back press only hides the overlay; the second, with the overlay already
        // hidden, is expected not to finish the main screen either.
        activity.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void stepBroadcastsUnlockPagesOfTheCurrentArticleInTurn() {
        // unlockPage stores 2000 steps and makes two turns, so the pedometer broadcasts step 2001
        // and the screen unlocks one page of the current article, lungs (id 2).
        Activity activity = Device.unlockPage();
        SQLiteHelper db = new SQLiteHelper(activity);
        ImageButton lungs = activity.findViewById(R.id.lungs);
        assertTrue(lungs.isEnabled());
        // The alpha grows with pages unlocked: 255 × 1 / 5 = 51 for one page, and 255 at five.
        assertEquals(51, lungs.getImageAlpha());
        assertEquals(1, db.getArticle(2).getPagesUnlocked());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Great Work!", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(activity.getString(R.string.unlock1), notification.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertEquals(R.drawable.lungs, notification.getSmallIcon().getResId());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[] {250, 300, 250, 300, 250}, shadowOf(vibrator).getPattern());

        // Resends the pedometer's own broadcast: four sends bring lungs from 1 to 5 pages (alpha
        // 255), and the fifth moves on to brain, giving it one page (alpha 51).
        Intent step = app.getBroadcastIntents().get(0);
        for (int i = 0; i < 5; i++) {
            activity.sendBroadcast(step);
            // Delivers each broadcast on the main looper before the next one is sent.
            Device.idle(0);
        }
        assertEquals(255, lungs.getImageAlpha());
        assertEquals(51, ((ImageButton) activity.findViewById(R.id.brain)).getImageAlpha());
        assertEquals(1, db.getArticle(3).getPagesUnlocked());

        // With nothing left to unlock, a broadcast changes nothing.
        for (int id = 1; id <= 7; id++) Device.setPages(db, id, 5);
        manager.cancelAll();
        activity.sendBroadcast(step);
        Device.idle(0);
        // cancelAll empties the manager first, so a size of 0 shows that no unlock notification
        // was posted.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void allUnlockedShowsToastAndStopsPedometer() {
        // Every article is completed before the screen starts, so the main screen finds finished
        // progress during startup.
        SQLiteHelper db = new SQLiteHelper(Device.app());
        for (int id = 1; id <= 7; id++) Device.setPages(db, id, 5);
        ActivityController<? extends Activity> controller = Device.mainScreen();
        assertEquals(Device.app().getString(R.string.cursorCompleteAlert), ShadowToast.getTextOfLatestToast());
        assertEquals(PedometerService.class.getName(),
                app.getNextStoppedService().getComponent().getClassName());
        assertTrue(app.getReceiversForIntent(new Intent("Pedometer")).isEmpty());
        controller.pause().stop().destroy();
    }

    @Test
    public void clearProgressResetsAnArticle() {
        CursorActivity activity = (CursorActivity) Device.mainScreen().get();
        SQLiteHelper db = new SQLiteHelper(activity);
        Device.setPages(db, 2, 3);
        Device.setPages(db, 1, 0);

        activity.clearProgress(db, 1);
        activity.clearProgress(db, 2);
        // Clearing "about" (id 1) is expected to bring it back to its five pages even from 0,
        // while clearing lungs (id 2) drops it from 3 to 0.
        assertEquals(5, db.getArticle(1).getPagesUnlocked());
        assertEquals(0, db.getArticle(2).getPagesUnlocked());
    }
}
