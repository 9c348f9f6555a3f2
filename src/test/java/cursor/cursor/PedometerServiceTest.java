/*
 * Checks the pedometer service: its ongoing notification and wake lock while running, and its
 * cleanup and relaunch notification on destroy. It also checks step counting from accelerometer
 * samples. Device.tilt sends samples tilted from upright, Device.idle moves the main looper clock
 * between them, and the "stepCount" entry in the settings file holds the count that carries across
 * runs.
 */
package cursor.cursor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PedometerServiceTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Device.setUp();
        prefs = Device.app().getSharedPreferences(PedometerSettings.pSettingsFile, 0);
    }

    /**
     * Every broadcast recorded so far, in send order; reading the list does not consume it.
     */
    private static List<Intent> broadcasts() {
        return shadowOf(Device.app()).getBroadcastIntents();
    }

    private static Notification notification(int id) {
        NotificationManager manager =
                (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void runsWithNotificationAndPostsRelaunchWhenDestroyed() {
        // The main screen must run first, because followService starts the service request that
        // the main screen records.
        Device.mainScreen();
        ServiceController<PedometerService> service = Device.followService();
        // Id 146 is the service's notification; the "off" notification after destroy reuses it, so
        // it replaces the running one.
        Notification running = notification(146);
        assertEquals(Device.app().getString(R.string.cursorRunningTitle),
                running.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((running.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        service.destroy();
        SensorManager sensors = (SensorManager) Device.app().getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        Notification off = notification(146);
        assertEquals(Device.app().getString(R.string.cursorOffTitle), off.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Relaunch", off.actions[0].title);
        assertEquals(CursorActivity.class.getName(),
                shadowOf(off.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void countsTurnsOfEightToTwentyDegreesAtLeast250MsApart() {
        // The count from an earlier run is restored.
        prefs.edit().putInt("stepCount", 1999).commit();
        // Each turn is measured from the previous sample: 0 to 3 is 3°, 3 to 33 is 30°, and 33 to
        // 45, 45 to 57 and 57 to 69 are 12° each. Only the 100 ms gap keeps 57 from counting.
        Device.mainScreen();
        Device.followService();

        Device.tilt(0);   // the first sample has nothing to compare with
        Device.idle(300);
        Device.tilt(3);   // too small a turn
        Device.idle(300);
        Device.tilt(33);  // too sharp a turn
        Device.idle(300);
        Device.tilt(45);  // step 2000, saved as a tenth step
        // Reaching 2000 sends no broadcast; the first broadcast comes at 2001.
        assertTrue(broadcasts().isEmpty());
        assertEquals(2000, prefs.getInt("stepCount", 0));

        Device.idle(100);
        Device.tilt(57);  // too soon after the last step
        assertTrue(broadcasts().isEmpty());
        Device.idle(300);
        Device.tilt(69);  // step 2001: broadcast, then the count starts again from 0
        assertEquals(1, broadcasts().size());
        assertEquals("Pedometer", broadcasts().get(0).getAction());
        assertEquals(2001, broadcasts().get(0).getIntExtra("stepCount", 0));
        // Once the broadcast is sent, the saved count is reset to 0.
        assertEquals(0, prefs.getInt("stepCount", -1));
    }
}
