package cursor.cursor;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * This class is used to simplify user preferences while keeping the functionality of
 * {@link PedometerService}. It only loads and saves the step count.
 *
 */

// class PedometerSettings is only used in conjunction with PedometerService
class PedometerSettings {
    public static final String pSettingsFile = "cData";

    private SharedPreferences pedometerSettings;

    PedometerSettings(Context context, SharedPreferences settings) {
        pedometerSettings = settings;
    }

    /**
     * Returns 0 when no count has been saved yet.
     */
    public int getStepCount() {
        int stepCount = pedometerSettings.getInt("stepCount", 0);
        Log.d("gettingStepCount", String.valueOf(stepCount));
        return stepCount;
    }

    public void saveStepCount(int stepCount) {
        SharedPreferences.Editor editor = pedometerSettings.edit();
        Log.d("saving step count", String.valueOf(stepCount));
        editor.putInt("stepCount", stepCount);
        // apply() writes to disk in the background, so a save just before the process dies may not
        // persist.
        editor.apply();
    }
}
