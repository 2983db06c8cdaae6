/*
 * Reads recorded 16-bit samples from a WAV file in chunks and mixes them, one sample per call,
 * into both channels of a stereo short buffer. openTrack resets the read state, skips the header
 * plus a start offset and the latency offset, and loads the first chunk. Tick then mixes the short
 * at datacounter and advances two bytes, refilling the chunk when it is used up. A sizeread of -1
 * marks a track that failed to open or reached its end, after which Tick mixes nothing.
 */
package electrum2.drums;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class vocaltrack {

	
	boolean mute=false; // track is muted
	RandomAccessFile input;
	boolean dataready=false; // is data ready for lead to read, or reading
	ByteBuffer tempbuff1; 
	/**
	 * Byte offset, not sample index, of the next short within tempbuff1.
	 */
	int datacounter=0; // how far are we into the byte temp array
	/**
	 * Bytes read from the file per chunk.
	 */
	int datasize=44100; // size of byte temp array
	double samplevolume=1.0f; // volume of track
	
	byte[] databuffer;
	long wavsize=0; // size of wave file
	
	long finalsize = 0;

	/**
	 * In samples; each sample skips 2 bytes of the file.
	 */
	int latencyadjust=0;
	
	long sizereadsofar=0;
	
	int sizeread=0;
	
	boolean stopnextpass=false;
	
	public void openTrack(String filename, long startpos)
	{

		try
		{
			if (input != null)
			{
				input.close();
			}
			datacounter=0;
			finalsize=0;
			sizereadsofar=0;
			sizeread=0;
			stopnextpass=false;
			input=new RandomAccessFile(filename, "r");
			wavsize=input.length()  ; 
			databuffer = new byte[datasize];
			tempbuff1 = ByteBuffer.allocate(datasize);
			
			tempbuff1.order(ByteOrder.LITTLE_ENDIAN);
			// skip the 44-byte wav header
			input.seek(44 + startpos + (latencyadjust*2));
			sizereadsofar=sizereadsofar + (latencyadjust*2) + startpos;
			sizeread=  input.read(databuffer);
			// The whole array is copied even after a short read; Tick only reads below sizeread.
			tempbuff1.put(databuffer);
			tempbuff1.rewind();
			
			
			sizereadsofar=sizereadsofar + sizeread;
			

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// A file that cannot be read leaves nothing to mix.
			sizeread=-1;
		}
	}
	
	public int getLatencyAdjust()
	{
		return latencyadjust;
	}
	
	public void setLatencyAdjust(int amount)
	{
		latencyadjust = amount;
	}
	
	/**
	 * Closes the file; the counters are reset only by the next openTrack.
	 */
	public void closeTrack()
	{
		if (input != null)
		{
			try 
			{
				input.close();
				dataready=false;
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	public void setMute(boolean onoff)
	{
		mute=onoff;
	}
	
	public boolean getMute()
	{
		return mute;
	}
	
	  public void SetVolume(double volume){
	  	samplevolume=volume;
	  }
	  
	  public float GetVolume(){
	  	return (float) samplevolume;
	  }
	  
	/**
	 * currdata indexes the left sample of a stereo pair, and currdata+1 the right; nothing is
	 * added while muted.
	 */
	public void Tick(long currentpos, short[] bufferin, int currdata)
	{
		
		if (mute!=true)
		{
			try
			{
				
				
				if (sizeread >=0) // track still open
				{
					if (datacounter < sizeread)
					{
	
						// Absolute little-endian read at datacounter, so the buffer position does
						// not matter.
						int drummix=tempbuff1.getShort(datacounter);
						int outmix;
						int outmix2;
						outmix=bufferin[currdata];
						outmix2=bufferin[currdata+1];
						// The same scaled value goes to both channels; e.g. an input of 30000 plus
						// a sample of 5000 at both volumes 1.0 gives 35000, clamped below to
						// 0x7ff8.
						outmix=outmix + (int) (((drummix*samplevolume)*globalSounds.globalVolume)) ;
						outmix2=outmix2 + (int) (((drummix*samplevolume)*globalSounds.globalVolume)) ;
						
						
						if (outmix > 0x7ff8) 
						{
							outmix = 0x7ff8;
						}
						if (outmix < -0x7ff8)
						{
							outmix=-0x7ff8;
						}
						if (outmix2 > 0x7ff8) 
						{
							outmix2 = 0x7ff8;
						}
						if (outmix2 < -0x7ff8)
						{
							outmix2=-0x7ff8;
						}
						
						
						bufferin[currdata]=(short) outmix;
						bufferin[currdata+1]=(short) outmix2;
	
					}
					else
					{
						// The first time the file is used up, stopnextpass is set; on the next
						// exhausted chunk sizeread becomes -1 and mixing stops.
						if (sizereadsofar >= wavsize)
						{
							if (stopnextpass==true)
							{
								sizeread=-1; // flag to stop
								return;
							}
							else
							{
								stopnextpass=true;
								int sizetoread = (int) (sizereadsofar - wavsize);
								if (sizetoread > 0)
								{
									datacounter=-2;
									tempbuff1.clear();
									sizeread=0;
									if (input != null)
									{
										sizeread =  input.read(databuffer,0,sizetoread);
									}
									tempbuff1.put(databuffer);
									tempbuff1.order(ByteOrder.LITTLE_ENDIAN);
									tempbuff1.rewind();
								}
							}
						}
						else
						{
							// Set to -2 so the increment below brings it to 0; the tick that
							// refills mixes no sample.
							datacounter=-2;
							tempbuff1.clear();
		
							sizeread= input.read(databuffer);
							sizereadsofar=sizereadsofar + sizeread;
							
							
							tempbuff1.put(databuffer);
							tempbuff1.rewind();
						}
					}
					datacounter=datacounter+2;
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
