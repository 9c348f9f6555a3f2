/*
 * Plays a one-time intro video full screen and then hands over to the main screen. launchAnimation
 * loads the raw clip, starts it once the player is prepared, and calls enterCursor when playback
 * ends. A tap on the video calls enterCursor early. enterCursor releases the player before
 * starting CursorActivity and finishing, so the video does not keep running behind the next
 * screen.
 */
package cursor.cursor;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.yqritc.scalablevideoview.ScalableType;
import com.yqritc.scalablevideoview.ScalableVideoView;

import java.io.IOException;

public class IntroActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Set to null by enterCursor after release, so a later call skips the release.
     */
    private ScalableVideoView introVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.introactivity_layout);
        introVideoView = findViewById(R.id.introVideo);
        introVideoView.setOnClickListener(this);
        launchAnimation();
    }

    public void launchAnimation() {
        try {
            introVideoView.setRawData(R.raw.intro);
            introVideoView.setScalableType(ScalableType.CENTER_CROP);
            // Not looping, so the completion listener fires once the clip ends.
            introVideoView.setLooping(false);

            introVideoView.prepare(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.d("onPrepared(mp)","prepared introVideo");
                    introVideoView.start();
                }
            });
            introVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    enterCursor();
                }
            });
        } catch (IOException ioe) {
            // If the clip cannot be loaded the trace is printed and the screen stays until the
            // video is tapped.
            ioe.printStackTrace();
        }
    }

    private void enterCursor() {
        Log.d("enterCursor()", "true");
        if(introVideoView != null) {
            introVideoView.stop();
            introVideoView.release();
            introVideoView = null;
        }
        Intent cursorActivity = new Intent(this, CursorActivity.class);
        cursorActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(cursorActivity);
        // the intro is not kept on the back stack behind the main screen
        finish();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.introVideo) {
            Log.d("onClick", "introVideo");
            enterCursor();
        }
    }
}
