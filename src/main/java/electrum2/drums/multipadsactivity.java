/*
 * Shows the multipadsdialog layout, hands this activity to custombackground with "global", and
 * routes the volume keys to the music stream.
 */
package electrum2.drums;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;

public class multipadsactivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multipadsdialog);
        custombackground.SetCustomBackground(this,"global");

        // Volume keys then adjust the music stream, which is the stream the pad sounds play on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
}
