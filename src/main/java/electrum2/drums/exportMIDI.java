/*
 * Builds a multi-track MIDI file for the drum machine into a DataOutputStream, using static
 * settings that every call shares. Init sets the track count, tempo and ticks per step, and
 * SetSequenceMode can then switch output from one pattern to a chain of patterns. Doit writes the
 * file header, a tempo track and one track per sound. For each track, WriteSoundData first gets
 * the byte size from getPatternDataSize, writes it, and then emits the same events through
 * writePatternData, so the two walks must stay identical. Delta times come from a shared position
 * counter that resetPatternCounter zeroes for each track.
 */
package electrum2.drums;

import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

class exportMIDI {
	static byte numtracks=2;
	static double BPM=90.65f;

	/**
	 * Ticks added per pattern step. Init maps 32, 16 and 8 to 12, 24 and 48, so a 16-step pattern
	 * spans 192, 384 or 768 ticks.
	 */
	static int resolution=24;
	/**
	 * Running tick position, shared by writePatternData calls within one track. Its difference
	 * from lastpatternpos is the next delta time.
	 */
	static int patternposcounter=0;
	static int lastpatternpos=0;
		
	static byte[] mainheader={(byte)0x4d,(byte)0x54,(byte)0x68,(byte)0x64}; //mthd file marker
	static byte[] trackheader={(byte)0x4d,(byte)0x54,(byte)0x72,(byte)0x6b};  // mtrk header
	static byte[] firsttrackheader={(byte)0x4d,(byte)0x54,(byte)0x72,(byte)0x6b,(byte)0,(byte)0,(byte)0,(byte)0xb};  // mtrk header
	static byte[] headerdata={(byte)0x00,(byte)0x0,(byte)0x0,(byte)0x6,(byte)0x0,(byte)0x1,(byte)0x0};
	static byte[] divisions={(byte)0x00,(byte)0x60};
	static byte[] tempostart={(byte)0x0,(byte)0xff,(byte)0x51,(byte)0x03};
	static byte[] stopmarker={(byte)0x0,(byte)0xff,(byte)0x2f,(byte)0x0};
	static byte[] stringdata={(byte)0x0,(byte)0xff,(byte)3};
	static byte[] pandata={(byte)0,(byte)0xb0,(byte)0xa,(byte)0x40};
	static byte[] patchdata={(byte)0,(byte)0xc0,(byte)0};
	static byte[] noteoff={(byte)0x80,(byte)0x3C,(byte)0x60};
	static byte[] noteon={(byte)0x90,(byte)0x3C,(byte)0x60};
	static byte[] noteonaccent={(byte)0x90,(byte)0x3C,(byte)0x7F};
	
	static boolean sequencemode=false;
	static int[] sequencelist=null;
	/**
	 * Message of the last caught exception; it is not cleared after a successful write.
	 */
	static String errmessage="";
	
	/**
	 * A resolutionin other than 32, 16 or 8 falls through the switch and keeps the previous
	 * resolution. Sequence mode is always cleared here, so SetSequenceMode must be called after
	 * Init.
	 */
	static void Init(int numtracksin, float BPMin, int resolutionin) {
		sequencemode=false;
		numtracks=(byte)numtracksin;
		BPM=BPMin;
		switch (resolutionin) {
		case 32:
			resolution=12;
			break;
		case 16:
			resolution=24;
			break;
		case 8:
			resolution=48;
			break;
		}
	}
	
	/**
	 * Entries are 1-based pattern numbers stored 0-based, e.g. "3" becomes index 2. A non-numeric
	 * entry throws NumberFormatException before sequencemode is set.
	 */
	static void SetSequenceMode(ArrayList<String> sequencein) {
		sequencelist=new int[sequencein.size()];
		for (int c=0;c<sequencein.size();c++){
			Integer tempint=new Integer(sequencein.get(c));
			sequencelist[c]=tempint-1;
		}
		sequencemode=true;
	}

	/**
	 * Counts true play slots in one pattern, or in sequence mode across every listed pattern with
	 * patternnum ignored; accent slots are not counted.
	 */
	static int countpatternplayslots(soundObj objin, int patternnum) {
		boolean[][] patterntest=objin.playslot;
		int counter=0;
		if (!sequencemode){
			for (int c=0;c<patterntest[patternnum].length;c++){
				if (patterntest[patternnum][c]==true) {
					counter++;
				}
			}
		} else {
			for (int y=0;y<sequencelist.length;y++){
				int testval=sequencelist[y];
				for (int c=0;c<patterntest[testval].length;c++){
					if (patterntest[testval][c]==true) {
						counter++;
					}
				}
			}
		}
		
		return counter;
	}
	
	/**
	 * Returns the byte count writePatternData will produce, using local positions so the shared
	 * counters stay untouched. Each step with a play or accent slot costs a delta, three noteoff
	 * bytes, a zero delta and three note-on bytes (noteon and noteonaccent have equal length), and
	 * a closing delta plus noteoff follow. Example at resolution 24 with steps 0 and 4 active: 8 +
	 * 8, then delta 384-96=288 takes 2 bytes plus 3, totalling 21.
	 */
	static int getPatternDataSize(soundObj objin, int patternnum) {
		boolean[][] patterntoread=objin.playslot;
		boolean[][] accenttoread=objin.accentslot;
		int totalsize=0;
		int patternpos=0;
		int lastpos=0;
		if (!sequencemode){
			for (int i=0;i<16;i++) {
				if (patterntoread[patternnum][i] || accenttoread[patternnum][i]) { //do if found array position active
					try {
						totalsize=totalsize+getVariableLenSize(patternpos-lastpos);
						totalsize=totalsize+noteoff.length;
						totalsize=totalsize+getVariableLenSize(0);
						totalsize=totalsize+noteon.length;
						lastpos=patternpos;
					} catch (Exception e) {
					}
				}
				// Advances on empty steps too, so silent steps add to the next delta.
				patternpos=patternpos+resolution;
			}
		} else {
			for (int j=0;j<sequencelist.length;j++){
				int checkpattern=sequencelist[j];
				for (int i=0;i<16;i++) {
					if (patterntoread[checkpattern][i] || accenttoread[checkpattern][i]) { //do if found array position active
						try {
							totalsize=totalsize+getVariableLenSize(patternpos-lastpos);
							totalsize=totalsize+noteoff.length;
							totalsize=totalsize+getVariableLenSize(0);
							totalsize=totalsize+noteon.length;
							lastpos=patternpos;
						} catch (Exception e) {
						}
					}
					patternpos=patternpos+resolution;
				}
			}
		}
		
		totalsize=totalsize+getVariableLenSize(patternpos-lastpos);
		totalsize=totalsize+noteoff.length;
		return totalsize;
	}
	
	static void resetPatternCounter() {
		patternposcounter=0;
		lastpatternpos=0;
	}
	
	static void preparesoundchannel(int soundchannelin) {
		
	}
	
	/**
	 * Walks the same steps as getPatternDataSize but continues from the shared counters, so
	 * resetPatternCounter must run first. Each active step writes the noteoff bytes at the
	 * accumulated delta, then a note-on at delta zero, using noteonaccent when the accent slot is
	 * set. A write failure is stored in errmessage and makes the result false, but the loop
	 * carries on.
	 */
	static boolean writePatternData(DataOutputStream os,soundObj soundin,int patternnum){
		boolean retval=true;
		boolean[][] writepattern=soundin.playslot;
		boolean[][] accentpattern=soundin.accentslot;
		if (!sequencemode){
			for (int i=0;i<16;i++) {
				//check for active slot
				if (writepattern[patternnum][i] || accentpattern[patternnum][i]) { //do if found array position active
			
					try {
						if (!writeVariableLen(os, patternposcounter-lastpatternpos)) retval=false;
						os.write(noteoff, 0, noteoff.length);
						if (!writeVariableLen(os, 0)) retval=false;
						if (accentpattern[patternnum][i]){
							os.write(noteonaccent, 0, noteonaccent.length);
						} else {
							os.write(noteon, 0, noteon.length);
						}
						// Only updated when an event is written, so the next delta spans every
						// empty step since then.
						lastpatternpos=patternposcounter;
					} catch (Exception e) {
						errmessage=e.getMessage();
						retval=false;
					}
				}
				patternposcounter=patternposcounter+resolution;
			}
		} else {
			for (int y=0;y<sequencelist.length;y++){
				int tempval=sequencelist[y];
				for (int i=0;i<16;i++) {
					//check for active slot
					if (writepattern[tempval][i] || accentpattern[tempval][i]) { //do if found array position active
						try {
							if (!writeVariableLen(os, patternposcounter-lastpatternpos)) retval=false;
							os.write(noteoff, 0, noteoff.length);
							if (!writeVariableLen(os, 0)) retval=false;
							if (accentpattern[tempval][i]){
								os.write(noteonaccent, 0, noteonaccent.length);
							} else {
								os.write(noteon, 0, noteon.length);
							}
							lastpatternpos=patternposcounter;
						} catch (Exception e) {
							errmessage=e.getMessage();
							retval=false;
						}
					}
					patternposcounter=patternposcounter+resolution;
				}
			}
		}
		// The closing delta reaches the pattern end, e.g. 384 ticks minus the last event's tick at
		// resolution 24.
		if (!writeVariableLen(os, (patternposcounter-lastpatternpos))) retval=false;
		try {
			os.write(noteoff, 0, noteoff.length);
		}catch (Exception e){
			errmessage=e.getMessage();
			retval=false;
		}
		return retval;
	}
	
	/**
	 * Counts the bytes writeVariableLen emits by building the same packed buffer: 7-bit groups
	 * with the lowest group in the lowest byte, and each higher byte flagged with 0x80. Example
	 * 200: the low group is 0x48 and the remaining 1 gives buffer 0x4881. The first byte carries
	 * 0x80 so counting goes on, the next does not, and the result is 2. Zero or negative input
	 * yields 1.
	 */
	static int getVariableLenSize(int valuein)
	{
		int buffer=0;
		int len=0;
		buffer = valuein & 0x7f;
		valuein >>= 7;
		while (valuein > 0){
			buffer <<= 8;
			buffer |= 0x80;
			buffer += (valuein & 0x7f);
			valuein >>= 7;
		} 
		while (true) {
			len++;
			if ((buffer & 0x80) != 0){
				buffer >>= 8;
			} else {
				break;
			}
		}
		return len;
	}
	
	/**
	 * Emits the lowest byte of the packed buffer and shifts right until a byte lacks the 0x80
	 * flag, so 200 is written as 0x81 then 0x48, highest group first. ByteBuffer stores the int
	 * big-endian, so index 3 holds its lowest byte.
	 */
	static boolean writeVariableLen(DataOutputStream os,int valuein)
	{
		boolean retval=true;
		int buffer=0;
		buffer = valuein & 0x7f;
		valuein >>= 7;
		while (valuein > 0)
		{
			buffer <<= 8;
			buffer |= 0x80;
			buffer += (valuein & 0x7f);
			valuein >>= 7;
		}
		while (true)
		{
			try {
				ByteBuffer tempbuff=ByteBuffer.allocate(4);
				tempbuff.putInt(buffer);
				byte tempbyte[]=tempbuff.array();
				os.write(tempbyte, 3, 1);
				if ((buffer & 0x80) != 0)
					buffer >>= 8;
				else
					break;
			} catch (Exception e) {
				errmessage=e.getMessage();
				retval=false;
				break;
			}
		}
		
		return retval;
	}
		
	/**
	 * Writes one track: header, a 4-byte size, the name, pandata, patchdata, the pattern events
	 * and stopmarker. The size has to precede the events, so it is summed first.
	 * trackname.length()+4 covers the three stringdata bytes plus the one length byte.
	 */
	public static boolean WriteSoundData(DataOutputStream os,soundObj soundin, int currpattern) {
		String trackname;
		boolean retval=true;
		byte strlen;
		
		try {
			trackname=soundin.drumname;
			os.write(trackheader, 0, trackheader.length);
			int tracksize=0;
			// Reset before sizing and writing so this track's delta times start at zero.
			resetPatternCounter();
			tracksize=tracksize+trackname.length()+4;
			tracksize=tracksize+pandata.length;
			tracksize=tracksize+patchdata.length;
			tracksize=tracksize+stopmarker.length;
			tracksize=tracksize+getPatternDataSize(soundin, currpattern);

			os.writeInt(tracksize);
			
			os.write(stringdata, 0, stringdata.length);
			strlen=(byte)trackname.length();
			os.write(strlen);
			os.write(trackname.getBytes());
			os.write(pandata, 0, pandata.length);
			os.write(patchdata, 0, patchdata.length);
			retval=writePatternData(os, soundin,currpattern);
			os.write(stopmarker, 0, stopmarker.length);
		}catch (Exception e)
		{
			errmessage=e.getMessage();
			retval=false;
		}
		return retval;
	}
	
	/**
	 * Writes numtracks+1 as the header's track count, then the tempo track, then sound1 to sound16
	 * in order. The tempo is microseconds per beat, e.g. 120 BPM gives 500000, and only the low
	 * three bytes of the big-endian int are written. retval is ANDed, so one failed track makes
	 * the result false while later tracks are still written. An exception before the sound tracks
	 * skips all of them.
	 */
	public static boolean Doit(DataOutputStream os,int currpattern){
		boolean retval=true;
		
		try {
		byte totaltracks=(byte) (numtracks+1);
		int timemicroseconds=(int) ((60f/BPM)*1000000f);
		os.write(mainheader, 0, mainheader.length);
		os.write(headerdata, 0, headerdata.length);
		os.writeByte(totaltracks);
		os.write(divisions, 0, divisions.length);
		os.write(firsttrackheader, 0, firsttrackheader.length);
		os.write(tempostart, 0, tempostart.length);
		
		ByteBuffer tempbuffer=ByteBuffer.allocate(4);
		tempbuffer.putInt(timemicroseconds);
		byte[] temp=tempbuffer.array();
		os.write(temp, 1, 3);

		os.write(stopmarker, 0, stopmarker.length);
		retval&=WriteSoundData(os, globalSounds.sound1, currpattern);
		retval&=WriteSoundData(os, globalSounds.sound2, currpattern);
		retval&=WriteSoundData(os, globalSounds.sound3, currpattern);
		retval&=WriteSoundData(os, globalSounds.sound4, currpattern);
		retval&=WriteSoundData(os, globalSounds.sound5, currpattern);
		retval&=WriteSoundData(os, globalSounds.sound6, currpattern);
		retval&=WriteSoundData(os, globalSounds.sound7, currpattern);
		retval&=WriteSoundData(os, globalSounds.sound8, currpattern);
		retval&=WriteSoundData(os, globalSounds.sound9, currpattern);
		retval&=WriteSoundData(os, globalSounds.sound10, currpattern);
		retval&=WriteSoundData(os, globalSounds.sound11, currpattern);
		retval&=WriteSoundData(os, globalSounds.sound12, currpattern);
		retval&=WriteSoundData(os, globalSounds.sound13, currpattern);
		retval&=WriteSoundData(os, globalSounds.sound14, currpattern);
		retval&=WriteSoundData(os, globalSounds.sound15, currpattern);
		retval&=WriteSoundData(os, globalSounds.sound16, currpattern);
		
		} catch (Exception e){
			errmessage=e.getMessage();
			retval=false;
		}
		
		return retval;
	}
}
