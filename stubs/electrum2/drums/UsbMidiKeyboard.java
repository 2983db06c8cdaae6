package electrum2.drums;

// Stand-in for a USB-MIDI keyboard (not part of the app). plugIn() makes the UsbManager list a
// device with an audio control interface and a MIDI streaming interface (class 1, subclass 3)
// that has a bulk OUT and a bulk IN endpoint. The nested shadows, registered in
// src/test/resources/robolectric.properties, answer UsbManager.requestPermission by sending the
// app's own PendingIntent with the device and the user's answer, and make a bulkTransfer on the
// IN endpoint hand out the keys pressed with noteOn(), one 4-byte USB-MIDI packet per transfer,
// blocking while none is pressed (until the timeout, or without limit for 0, or until close()).

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

public class UsbMidiKeyboard {
	/** The user's answer to the permission request. */
	public static volatile boolean grant = true;
	private static BlockingQueue<byte[]> keys = new LinkedBlockingQueue<>();

	/** Plugs a new keyboard in (no keys pressed, permission to be granted) and returns it. */
	public static UsbDevice plugIn(Context context) {
		int bulk = UsbConstants.USB_ENDPOINT_XFER_BULK;
		UsbInterface control = new UsbInterface(0, 0, "Audio Control", 1, 1, 0);
		control.setEndpoints(new UsbEndpoint[0]);
		UsbInterface midi = new UsbInterface(1, 0, "MIDI Streaming", 1, 3, 0);
		midi.setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x02, bulk, 64, 0), new UsbEndpoint(0x81, bulk, 64, 0)});
		UsbConfiguration config = new UsbConfiguration(1, "MIDI", 0x80, 50);
		config.setInterfaces(new UsbInterface[] {control, midi});
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0763, 0x2001, 0, 0, 0, "Stand-in",
				"USB MIDI keyboard", "1.00", new UsbConfiguration[] {config}, "1", false, false, true, false, false)
				.build(new IUsbSerialReader.Default());
		keys = new LinkedBlockingQueue<>();
		grant = true;
		shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, false);
		return device;
	}

	/** A key pressed: a note-on packet (cable 0, code index 9, channel 1) for the bulk IN endpoint. */
	public static void noteOn(int note, int velocity) {
		keys.add(new byte[] {0x09, (byte) 0x90, (byte) note, (byte) velocity});
	}

	/** A knob turned: a control change packet (cable 0, code index 0xB, channel 1). */
	public static void controlChange(int controller, int value) {
		keys.add(new byte[] {0x0B, (byte) 0xB0, (byte) controller, (byte) value});
	}

	@Implements(UsbManager.class)
	public static class Manager extends ShadowUsbManager {
		/** The user answers at once: the app's PendingIntent is sent with the device and the answer. */
		@Implementation
		protected void requestPermission(UsbDevice device, PendingIntent pi) {
			if (grant) grantPermission(device);
			Intent answer = new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
					.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, grant);
			try {
				pi.send(RuntimeEnvironment.getApplication(), 0, answer);
			} catch (PendingIntent.CanceledException e) {
				throw new IllegalStateException(e);
			}
		}

		/** A connection reads the keys of the keyboard plugged in when it was opened. */
		@Implementation
		protected UsbDeviceConnection openDevice(UsbDevice device) {
			UsbDeviceConnection c = super.openDevice(device);
			((Connection) Shadow.extract(c)).keys = keys;
			return c;
		}
	}

	@Implements(UsbDeviceConnection.class)
	public static class Connection extends ShadowUsbDeviceConnection {
		private BlockingQueue<byte[]> keys;
		private volatile boolean closed;

		/** IN: waits for a key and returns its packet, or -1 on timeout or close. OUT: as stock. */
		@Implementation
		protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
			if (endpoint.getDirection() != UsbConstants.USB_DIR_IN) return super.bulkTransfer(endpoint, buffer, length, timeout);
			byte[] packet = null;
			try {
				for (long waited = 0; packet == null && !closed && (timeout == 0 || waited < timeout); waited += 10)
					packet = keys.poll(10, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			if (packet == null) return -1;
			int n = Math.min(length, packet.length);
			System.arraycopy(packet, 0, buffer, 0, n);
			return n;
		}

		@Implementation
		protected void close() {
			closed = true;
		}
	}
}
