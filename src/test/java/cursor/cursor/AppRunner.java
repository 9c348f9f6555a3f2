/*
 * Runs the app once under Robolectric and prints what a user would see, without asserting
 * anything, so it fails only if a step throws. It launches the launcher activity through Device
 * and lets the intro's prepare and play time pass. It then starts the activity and service the
 * intro asked for and prints the main screen's article buttons, the shown article, any posted
 * notifications and the latest toast.
 */
package cursor.cursor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ViewAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as Android starts it and prints what its user sees:
 * mvn -B -ntp test -Dtest=AppRunner
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void run() {
        Device.setUp();
        Activity intro = Device.launch().get();
        System.out.println("On screen: " + intro.getClass().getSimpleName());
        // PREPARE_MS + VIDEO_MS (100 + 2000 = 2100 ms) covers the player's prepare delay and the
        // whole video set in Device.setUp, so the intro has requested the next activity before
        // followActivity reads it.
        Device.idle(Device.PREPARE_MS + Device.VIDEO_MS);
        Activity main = Device.followActivity().get();
        // Robolectric only records the app's request to start the pedometer, so the service is
        // created and started here by hand.
        Device.followService();
        System.out.println("On screen: " + main.getClass().getSimpleName());

        ViewAnimator articles = main.findViewById(R.id.articlesAnimator);
        for (int i = 0; i < articles.getChildCount(); i++) {
            ImageButton button = (ImageButton) articles.getChildAt(i);
            // "locked" comes from isEnabled alone, and the alpha shows how far an article is
            // unlocked, from 0 for none to 255 for all.
            System.out.println("  article " + name(main, button)
                    + (button.isEnabled() ? " enabled" : " locked") + ", alpha " + button.getImageAlpha());
        }
        System.out.println("  shown: " + name(main, articles.getCurrentView()));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Turns the view's id into its resource entry name, for example "lungs"; a view with no
     * resource id would make getResourceEntryName throw.
     */
    private static String name(Activity activity, View view) {
        return activity.getResources().getResourceEntryName(view.getId());
    }
}
