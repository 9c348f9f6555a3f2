package cursor.cursor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Plays Android's part around the app under Robolectric: the launcher's start, the devices that
 * the code calls on (media player, accelerometer; the network is up by default), and the
 * activities and service that the app asks Android to start, which Robolectric only records.
 */
class Device {
    static final int PREPARE_MS = 100;
    static final int VIDEO_MS = 2000;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void setUp() {
        // Each test starts a new process, which holds no wake lock yet.
        ReflectionHelpers.setStaticField(PedometerService.class, "wakeLock", null);
        ShadowMediaPlayer.setMediaInfoProvider(
                source -> new ShadowMediaPlayer.MediaInfo(VIDEO_MS, PREPARE_MS));
        SensorManager sensorManager = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** Starts the launcher activity that the manifest names. */
    static ActivityController<? extends Activity> launch() {
        return start(app().getPackageManager().getLaunchIntentForPackage("cursor.cursor"));
    }

    /** Creates and resumes the activity that an intent names, as Android does. */
    static ActivityController<? extends Activity> start(Intent intent) {
        try {
            Class<? extends Activity> activity =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(activity, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity that the app asked for last, started. */
    static ActivityController<? extends Activity> followActivity() {
        return start(shadowOf(app()).getNextStartedActivity());
    }

    /** The service that the app asked for, created and started. */
    static ServiceController<PedometerService> followService() {
        Intent intent = shadowOf(app()).getNextStartedService();
        return Robolectric.buildService(PedometerService.class, intent).create().startCommand(0, 1);
    }

    /** Lets time pass on the main looper, where media callbacks and broadcasts run. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** An accelerometer sample tilted by the given angle from upright, 10 m/s² long. */
    static void tilt(double degrees) {
        SensorManager sensorManager = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        double angle = Math.toRadians(degrees);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {0, (float) (10 * Math.sin(angle)), (float) (10 * Math.cos(angle))})
                .build());
    }

    /** Launches the app, plays the intro through and follows it to the main screen. */
    static ActivityController<? extends Activity> mainScreen() {
        launch();
        idle(PREPARE_MS + VIDEO_MS);
        return followActivity();
    }

    /** The main screen and its pedometer, walked until the step broadcast that unlocks a page. */
    static Activity unlockPage() {
        app().getSharedPreferences(PedometerSettings.pSettingsFile, 0).edit().putInt("stepCount", 2000).commit();
        Activity activity = mainScreen().get();
        followService();
        tilt(0);
        idle(300);
        tilt(12);
        idle(0);
        return activity;
    }

    /** Stores a page count for one article, as the app's own updates do. */
    static void setPages(SQLiteHelper db, int id, int pages) {
        Article article = db.getArticle(id);
        article.setPagesUnlocked(pages);
        db.updateArticle(article);
    }
}
