package electrum2.drums;

import java.util.ArrayList;

/**
 * The notes of one MTrk chunk, filled by midiparser.parseTracks. Times are absolute ticks from
 * the start of the track, in the order the file has them, so they never go down.
 */
public class miditrack {
	/** Text of the first track name meta event (FF 03), trimmed; null when there is none. */
	public String trackname = null;

	// note-on times in ticks
	ArrayList<Long> notetimes = new ArrayList<Long>();

	int position = 0;

	/**
	 * True when the track holds at least one note-on. Tracks with only meta events, such as a
	 * tempo track, give false.
	 */
	public boolean hasEvents() {
		return notetimes.size() > 0;
	}

	/**
	 * Goes back to the first note, so the next getNextNoteTime call returns it.
	 */
	public void init() {
		position = 0;
	}

	/**
	 * Returns the time of the next note-on in ticks, then -1 once all notes were returned. Notes
	 * that start together each give their own call with the same time.
	 */
	public long getNextNoteTime() {
		if (position >= notetimes.size()) return -1;
		return notetimes.get(position++).longValue();
	}

	void addNote(long time) {
		notetimes.add(Long.valueOf(time));
	}
}
