/*
 * Checks that the notification posted on a page unlock opens the article web view at the newest
 * unlocked page and is cleared once opened. It also checks that the web view is destroyed and
 * detached when the activity goes away. Device walks the pedometer to one unlock, and the activity
 * named by the notification's saved intent is started by hand.
 */
package cursor.cursor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NavUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ArticleWebViewActivityTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void notificationOpensNewestPageAndHomeGoesUp() {
        Activity main = Device.unlockPage();
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is the unlock notification; Robolectric only keeps its PendingIntent's intent, so
        // the test starts that intent itself.
        Intent open = shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent();
        ActivityController<? extends Activity> controller = Device.start(open);
        ArticleWebViewActivity article = (ArticleWebViewActivity) controller.get();
        NoLeakWebView webView = article.findViewById(R.id.articleWebView);
        // Lungs is the current article after "about", and one unlocked page gives the fragment
        // "#1".
        assertEquals("http://app.organreader.example/articles/lungs/#1", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(manager).getNotification(1));

        // Up leads to the parent that the manifest names; the click relies on it being there.
        assertEquals(CursorActivity.class.getName(),
                NavUtils.getParentActivityIntent(article).getComponent().getClassName());
        article.findViewById(R.id.cursorHomeButton).performClick();

        // The full pause, stop and destroy chain is needed to reach onDestroy, where the web view
        // is expected to be destroyed and removed from its parent.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertNull(webView.getParent());
    }
}
