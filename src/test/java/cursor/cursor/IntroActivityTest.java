/*
 * Checks that the intro screen finishes and asks for CursorActivity with both clear-top and
 * new-task flags, either when the video ends or when the video view is tapped. Timing comes from
 * Device.setUp: a 100 ms prepare followed by a 2000 ms video.
 */
package cursor.cursor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    private static void assertOpensCursor(Activity intro) {
        assertTrue(intro.isFinishing());
        Intent next = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(CursorActivity.class.getName(), next.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
        // Masking keeps only the two flags of interest, so the check needs both set and tolerates
        // any others.
        assertEquals(flags, next.getFlags() & flags);
    }

    @Test
    public void videoEndOpensCursorAndALaterTapOnlyOpensItAgain() {
        Activity intro = Device.launch().get();
        assertTrue(intro instanceof IntroActivity);
        // At 2000 ms the 100 ms prepare plus the 2000 ms video have not both passed, so nothing
        // has been started yet.
        Device.idle(Device.VIDEO_MS);
        assertNull(shadowOf(Device.app()).getNextStartedActivity());
        Device.idle(Device.PREPARE_MS);
        assertOpensCursor(intro);

        // The player is already freed: a second enterCursor skips stop and release.
        intro.findViewById(R.id.introVideo).performClick();
        assertOpensCursor(intro);
    }

    @Test
    public void tapSkipsTheVideo() {
        Activity intro = Device.launch().get();
        intro.findViewById(R.id.introVideo).performClick();
        assertOpensCursor(intro);
        Device.idle(Device.PREPARE_MS + Device.VIDEO_MS);
        // After the tap skipped the video, letting its full time pass starts nothing more, so the
        // player's completion never opens a second screen.
        assertNull(shadowOf(Device.app()).getNextStartedActivity());
    }
}
