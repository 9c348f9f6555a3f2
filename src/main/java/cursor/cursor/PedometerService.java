package cursor.cursor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

/**
 * PedometerService class handles the logic required for the pedometer to count steps.
 * All logic for counting steps runs in this class.
 *
 */

public class PedometerService extends Service {

    // class related variables
    private static final int PEDOMETER_STATUS_ID = 146; // id for notifications so they can be cancelled
    /**
     * Restored from preferences in onCreate, so the count carries over when the service is
     * restarted.
     */
    private int stepCount = 0;

    // variables regarding time
    private long currMillis = 0;
    private long prevMillis = 0;

    //sensor and motion detection
    private float prevAccX;
    private float prevAccY;
    private float prevAccZ;

    /**
     * The broadcast fires on the 2001st step, because the test is strictly greater than; the count
     * then restarts from zero.
     */
    private static final int UNLOCKTHRESHOLD = 2000;

    // service command variable
    public static final String SERVICE_NAME = ".Pedometer";

    // extra key for the step count passed out in the broadcast intent
    public static final String PARAM_OUT_STEPCOUNT = "stepCount";


    // declare pedometer service helpers
    private PedometerSettings pedometerSettings;
    /**
     * Built in onStartCommand before the sensor is registered. broadcastStepCount() needs it to be
     * non-null.
     */
    private Intent broadcastIntent;

    // declare wake lock
    private static PowerManager.WakeLock wakeLock;

    // declare notification manager for status notifications
    NotificationManager mNotificationManager;


    @Override
    public void onCreate() {
        super.onCreate();
        // use custom settings class for simpler saving behaviour
        SharedPreferences pSettings = getSharedPreferences(PedometerSettings.pSettingsFile, MODE_PRIVATE);
        pedometerSettings = new PedometerSettings(getApplicationContext(), pSettings);

        // if any steps were saved before, resume from there onwards
        if (pedometerSettings.getStepCount() > 0) {
            stepCount = pedometerSettings.getStepCount();
            Log.d("Resuming stepcount", String.valueOf(stepCount));
        }
    }

    // execution runs here
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // acquire a partial wake lock if none is currently held
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock is static, so a lock still held from an earlier start is reused instead of
        // being acquired twice.
        if (wakeLock == null || !wakeLock.isHeld()) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PedometerService");
            wakeLock.acquire();
        }
        Log.d("onStartCommand()", "pedometer service running");

        // initialise broadcast intent
        broadcastIntent = new Intent();
        // set action for the broadcast intent
        broadcastIntent.setAction(CursorActivity.ResponseReceiver.ACTION_RESP);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // This must come after the broadcast intent is built, because the listener can call
        // broadcastStepCount() as soon as it is registered.
        enableSensorListening();
        startPedometer();
        // restart the service if the system kills it
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("PedometerService", "pedometer service destroyed");

        // unregister accelerometer listener
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Unregistering stops sensor callbacks from reaching a destroyed service.
        if (accelerometerListener != null) sensorManager.unregisterListener(accelerometerListener);

        // release wakelock if the one currently used is held
        if (wakeLock != null && wakeLock.isHeld()){
            wakeLock.release();
            Log.d("WakeLock", "released");
        }


        // cancel ongoing notif first, as it shares its id with the status notification
        stopForeground(true);
        notifyPedometerStatus(R.string.cursorOffTitle, R.string.cursorOff, PEDOMETER_STATUS_ID);

        // destroy service
        stopSelf();
    }

    // each future step is caught here
    private SensorEventListener accelerometerListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent acceleration) {
            float xx = acceleration.values[0];
            float yy = acceleration.values[1];
            float zz = acceleration.values[2];

            // cosine of the angle between the previous and current acceleration vectors
            float dot = prevAccX * xx + prevAccY * yy + prevAccZ * zz;
            float magnitudePrev = (float) Math.abs(Math.sqrt(prevAccX * prevAccX + prevAccY * prevAccY + prevAccZ * prevAccZ));
            float magnitudeCurr = (float) Math.abs(Math.sqrt(xx * xx + yy * yy + zz * zz));
            // Cosine of the angle between the previous and current samples. On the first event the
            // previous vector is all zeros, so this is 0/0 = NaN. Every comparison below is then
            // false, so the first reading never counts as a step.
            dot = dot / (magnitudePrev * magnitudeCurr);

            // A step is a moderate turn of the acceleration vector, roughly 8 to 20 degrees (cos
            // 20° ≈ 0.94, cos 8° ≈ 0.99). Nearly unchanged readings and sharp jolts are both
            // ignored.
            if (dot > 0.94 && dot < 0.99){
                currMillis = System.currentTimeMillis();
                // Counted steps must be more than 250 ms apart, so at most four are counted per
                // second. The listener is registered at SENSOR_DELAY_FASTEST, so this gap is the
                // only rate limit. Math.abs lets a step count even if the wall clock moved
                // backwards.
                if (Math.abs(currMillis-prevMillis) > 250){
                    ++stepCount;
                    broadcastStepCount(stepCount);
                    // The timer only restarts on a counted step, not on every matching sample.
                    prevMillis = currMillis;
                }
            }
            // The previous vector is updated on every event, so each sample is compared only with
            // the one just before it.
            prevAccX = xx;
            prevAccY = yy;
            prevAccZ = zz;
        }
    };

    // broadcasts the step count once the threshold is passed, and saves it every ten steps
    private void broadcastStepCount(int stepCount){
        // The parameter shadows the field. After resetStepCount() sets the field to 0, this local
        // still holds the old value (e.g. 2001), and 2001 % 10 is not 0, so the check below skips
        // it.
        if (stepCount > UNLOCKTHRESHOLD) {
            broadcastIntent.putExtra(PedometerService.PARAM_OUT_STEPCOUNT, stepCount);
            sendBroadcast(broadcastIntent);
            resetStepCount();
        }
        // Saving only every tenth step means up to nine steps can be lost. For example, if the
        // service dies at 37, it resumes at 30.
        if (stepCount % 10 == 0) {
            pedometerSettings.saveStepCount(stepCount);
        }
        Log.d("stepCount", String.valueOf(stepCount));
    }

    public void resetStepCount(){
        stepCount = 0;
        // The stored value is set to 0 as well, so a restart does not bring back the old count.
        pedometerSettings.saveStepCount(0); // keep pedometer settings in sync
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This is a started service only; binding is not supported.
        return null;
    }

    private void startPedometer(){
        Notification pedometerRunningNotif = new NotificationCompat.Builder(getApplicationContext())
                .setOngoing(true)
                .setContentTitle(getString(R.string.cursorRunningTitle))
                .setSmallIcon(R.drawable.cursor_32x)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.cursorRunning)))
                .setColor(getResources().getColor(R.color.colorPrimaryDark))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .build();
        // The foreground notification uses the same id as the status notification posted from
        // onDestroy, which stops the foreground before posting it.
        startForeground(PEDOMETER_STATUS_ID, pedometerRunningNotif);

    }

    /**
     * Creates a notification reporting the pedometer status, with an action to relaunch the app.
     *
     * @param title string resource for the notification title
     * @param content string resource for the notification message
     * @param nId int indicating the ID to be assigned to the notification
     */
    private void notifyPedometerStatus(int title, int content, int nId) {
        String titleContent = getResources().getString(title);
        String messageContent = getResources().getString(content);

        //ensures that clicking on the notification takes the user back to the app
        Intent notificationIntent = new Intent(getApplicationContext(), CursorActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and updates
        // its extras rather than creating another one.
        PendingIntent relaunchCursor =
                PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.cursor_128x)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setOngoing(false)
                        .setColor(getResources().getColor(R.color.colorPrimaryDark))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(messageContent))
                        .addAction(R.drawable.cursor_32x, "Relaunch", relaunchCursor)
                        .setContentTitle(titleContent);

        mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(nId, mBuilder.build());
    }

    private void enableSensorListening(){
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Log.d("enableSensorListening()", "has Accelerometer");
        sensorManager.registerListener(accelerometerListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
        // Both timestamps start at registration time, so no step can count within the first 250
        // ms.
        currMillis = System.currentTimeMillis();
        prevMillis = currMillis;
    }
}
