package electrum2.drums;

/**
 * Reads a standard MIDI file held in memory. parseHeader reads the MThd chunk, then parseTracks
 * fills one miditrack per MTrk chunk with its note-on times in ticks, and finds the bpm and how
 * finely the notes fall within a quarter note.
 */
public class midiparser {

	public enum MidiOptions {
		/** Note-offs (8n, and 9n with velocity 0) are skipped. */
		DO_NOT_TRACK_OFF_NOTES
	}

	byte[] data;

	int format = 0;
	int numtracks = 0;
	int ppq = 0;
	// offset of the first chunk after the header, valid once parseHeader returned true
	int tracksstart = 0;

	float bpm = 120.0f;
	// tick of the tempo event bpm came from, -1 while none was found
	long tempotime = -1;

	int maxdivision = 4;

	public midiparser(byte[] filedata) {
		data = filedata;
	}

	/** Note-offs are never kept (nothing reads them), so DO_NOT_TRACK_OFF_NOTES needs nothing more. */
	public void setOption(MidiOptions option) {
	}

	/**
	 * Reads "MThd": format, track count and division. False for a missing or short header, no
	 * tracks, or a division in SMPTE frames instead of ticks per quarter note.
	 */
	public boolean parseHeader() {
		if (data == null || data.length < 14) return false;
		if (!isTag(0, "MThd")) return false;

		long headerlen = readInt(4);
		if (headerlen < 6 || 8 + headerlen > data.length) return false;

		format = readShort(8);
		numtracks = readShort(10);
		int division = readShort(12);

		// top bit set is SMPTE timing, which has no quarter note to build a grid on
		if ((division & 0x8000) != 0) return false;
		if (division == 0 || numtracks == 0) return false;

		ppq = division;
		// a longer header may come from a later version of the format, its extra bytes are skipped
		tracksstart = 8 + (int) headerlen;
		return true;
	}

	public int getNumTracks() {
		return numtracks;
	}

	public int getPPQ() {
		return ppq;
	}

	public float getBpm() {
		return bpm;
	}

	/**
	 * Steps per quarter note the notes need, e.g. 4 when every note falls on a 16th (or on a
	 * coarser straight grid), 3 for 8th note triplets. Set by parseTracks; 4 when the file has no
	 * notes.
	 */
	public int getMaxDivision() {
		return maxdivision;
	}

	/**
	 * Decodes each MTrk chunk into the track of the same index. Chunks of other types are
	 * skipped. False when the file ends before all numtracks tracks were read, or a track holds
	 * an event that can not be decoded.
	 */
	public boolean parseTracks(miditrack[] tracks) {
		if (ppq == 0 || tracks == null) return false;

		bpm = 120.0f;
		tempotime = -1;

		int pos = tracksstart;
		int tracknum = 0;
		while (tracknum < numtracks && tracknum < tracks.length) {
			if (pos + 8 > data.length) return false;

			long chunklen = readInt(pos + 4);
			if (pos + 8 + chunklen > data.length) return false;

			if (isTag(pos, "MTrk")) {
				if (tracks[tracknum] == null) tracks[tracknum] = new miditrack();
				if (!parseTrack(tracks[tracknum], pos + 8, pos + 8 + (int) chunklen)) return false;
				++tracknum;
			}
			pos = pos + 8 + (int) chunklen;
		}

		maxdivision = findMaxDivision(tracks, tracknum);
		return true;
	}

	/**
	 * Reads the events between start and end. Running status repeats the last channel status
	 * byte; meta and sysex events cancel it.
	 */
	boolean parseTrack(miditrack track, int start, int end) {
		int pos = start;
		long time = 0;
		int runningstatus = 0;

		while (pos < end) {
			// delta time, a variable length number of at most four bytes
			long delta = readVarLen(pos, end);
			if (delta < 0) return false;
			pos = varLenEnd;
			time += delta;

			if (pos >= end) return false;
			int status = data[pos] & 0xff;
			if ((status & 0x80) != 0) {
				++pos;
			} else {
				// a data byte where the status should be: the last status repeats
				if (runningstatus == 0) return false;
				status = runningstatus;
			}

			if (status == 0xff) {
				// meta event: type, length, data
				runningstatus = 0;
				if (pos >= end) return false;
				int type = data[pos++] & 0xff;
				long len = readVarLen(pos, end);
				if (len < 0) return false;
				pos = varLenEnd;
				if (pos + len > end) return false;

				if (type == 0x2f) break; // end of track

				if (type == 0x03 && track.trackname == null) {
					String name = readText(pos, (int) len).trim();
					if (name.length() > 0) track.trackname = name;
				}
				if (type == 0x51 && len >= 3) {
					long usperquarter = ((data[pos] & 0xff) << 16) | ((data[pos + 1] & 0xff) << 8) | (data[pos + 2] & 0xff);
					// the earliest tempo wins, on a tie the one read first
					if (usperquarter > 0 && (tempotime < 0 || time < tempotime)) {
						bpm = 60000000.0f / usperquarter;
						tempotime = time;
					}
				}
				pos += (int) len;
			} else if (status == 0xf0 || status == 0xf7) {
				// sysex or escaped bytes: length, data
				runningstatus = 0;
				long len = readVarLen(pos, end);
				if (len < 0) return false;
				pos = varLenEnd;
				if (pos + len > end) return false;
				pos += (int) len;
			} else if (status >= 0xf0) {
				// system common and real time messages do not belong in a file
				return false;
			} else {
				runningstatus = status;
				int kind = status & 0xf0;
				// program change and channel pressure have one data byte, the others two
				int datalen = (kind == 0xc0 || kind == 0xd0) ? 1 : 2;
				if (pos + datalen > end) return false;

				// a note-on with velocity 0 is a note-off
				if (kind == 0x90 && (data[pos + 1] & 0x7f) > 0) {
					track.addNote(time);
				}
				pos += datalen;
			}
		}
		return true;
	}

	/**
	 * The number of steps per quarter note that puts every note of the tracks on a step: a note
	 * at tick t is on the grid of d steps when t * d is a multiple of the PPQ. The 16th grid (4)
	 * is tried first, since the caller builds patterns of 16 steps from 4 or 8 and of 12 from 3
	 * or 6, then 3, 6, 8, then finer ones; the PPQ itself always fits, one step per tick.
	 */
	int findMaxDivision(miditrack[] tracks, int count) {
		boolean hasnotes = false;
		for (int j = 0; j < count; ++j) {
			if (tracks[j].hasEvents()) hasnotes = true;
		}
		// nothing to place, keep the usual 16th note grid
		if (!hasnotes) return 4;

		int[] divisions = {4, 3, 6, 8, 12, 16, 24, 32, 48, 64, 96, 128};
		for (int k = 0; k < divisions.length; ++k) {
			if (divisions[k] > ppq) break;
			if (fitsDivision(tracks, count, divisions[k])) return divisions[k];
		}
		return ppq;
	}

	boolean fitsDivision(miditrack[] tracks, int count, int division) {
		for (int j = 0; j < count; ++j) {
			for (int n = 0; n < tracks[j].notetimes.size(); ++n) {
				long t = tracks[j].notetimes.get(n).longValue();
				if ((t % ppq) * division % ppq != 0) return false;
			}
		}
		return true;
	}

	// set by readVarLen to the offset after the number it read
	int varLenEnd;

	/**
	 * Reads a variable length number at pos, at most four bytes, none past end. -1 when it does
	 * not fit.
	 */
	long readVarLen(int pos, int end) {
		long value = 0;
		for (int count = 0; count < 4; ++count) {
			if (pos >= end) return -1;
			int b = data[pos++] & 0xff;
			value = (value << 7) | (b & 0x7f);
			if ((b & 0x80) == 0) {
				varLenEnd = pos;
				return value;
			}
		}
		return -1;
	}

	boolean isTag(int pos, String tag) {
		if (pos + 4 > data.length) return false;
		for (int k = 0; k < 4; ++k) {
			if (data[pos + k] != (byte) tag.charAt(k)) return false;
		}
		return true;
	}

	// big-endian 32 bit unsigned
	long readInt(int pos) {
		return ((long) (data[pos] & 0xff) << 24) | ((data[pos + 1] & 0xff) << 16)
				| ((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff);
	}

	// big-endian 16 bit unsigned
	int readShort(int pos) {
		return ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
	}

	String readText(int pos, int len) {
		char[] chars = new char[len];
		// MIDI text is plain bytes, one character each
		for (int k = 0; k < len; ++k) chars[k] = (char) (data[pos + k] & 0xff);
		return new String(chars);
	}
}
