package electrum2.drums;

// Stand-in for the audio device (not part of the app): a Robolectric shadow of AudioTrack that
// takes write(short[] ...) like a device does and keeps what each track was given. Registered for
// every run in src/test/resources/robolectric.properties.

import android.media.AudioTrack;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class ShadowPcmAudioTrack extends ShadowAudioTrack {
	/** Every track that was given samples, oldest first. */
	public static final List<ShadowPcmAudioTrack> tracks = new ArrayList<>();

	@RealObject AudioTrack track;
	private short[] played = new short[0];
	private int count;

	/** Takes the samples; a streaming write blocks for as long as its frames would play. */
	@Implementation
	protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
		synchronized (tracks) {
			if (count == 0) tracks.add(this);
			if (count + size > played.length) played = Arrays.copyOf(played, Math.max(2 * played.length, count + size));
			System.arraycopy(data, offset, played, count, size);
			count += size;
		}
		if (blocking && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			long nanos = 1_000_000_000L * size / track.getChannelCount() / track.getSampleRate();
			try {
				Thread.sleep(nanos / 1_000_000, (int) (nanos % 1_000_000));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return size;
	}

	/** The samples this track was given so far (interleaved when stereo). */
	public short[] written() {
		synchronized (tracks) {
			return Arrays.copyOf(played, count);
		}
	}

	public AudioTrack track() {
		return track;
	}
}
