/*
 * Lets broadcasts drive the main screen: one action sets the tempo, and two others start or stop
 * playback. All three are ignored while globalSounds.MainScreen is null.
 */
package electrum2.drums;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MessageReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent){
        // A tempo change during playback stops it, stores the new bpm, then rebuilds the sound
        // with CreateSound so the new tempo takes effect; when idle the value is only stored. A
        // missing "bpmval" extra reads as 0.
        if (intent.getAction().equals(globalSounds.BPM_SET_EXTERNAL) && globalSounds.MainScreen != null){
        	if (globalSounds.MainScreen.IsPlaying == true){
        		globalSounds.MainScreen.StopPlaying();
        		float newbpm = intent.getExtras().getFloat("bpmval");
        		electrum.bpm = newbpm;
        		globalSounds.MainScreen.CreateSound();
        	}else{
        		float newbpm = intent.getExtras().getFloat("bpmval");
        		electrum.bpm = newbpm;
        	}
        }
        if (intent.getAction().equals(globalSounds.START_PLAYBACK) && globalSounds.MainScreen != null){
        	globalSounds.MainScreen.CreateSound();
        }
        if (intent.getAction().equals(globalSounds.STOP_PLAYBACK) && globalSounds.MainScreen != null){
        	globalSounds.MainScreen.StopPlaying();
        }
    }

}
