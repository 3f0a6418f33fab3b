/*
 * Each openAccessory call builds a fresh loopback TCP pair: the app gets the connecting channel's
 * descriptor, a daemon thread runs the camera on the accepted socket, and unplug closes that
 * accepted socket.
 */
package andon.host;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.StandardSocketOptions;
import java.nio.channels.SocketChannel;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;
import standin.CameraStandIn;

/**
 * The phone's UsbManager with a camera on the accessory cable: openAccessory hands the app one end
 * of a loopback TCP link (its file descriptor, which the app reads and writes as the accessory),
 * and the camera stand-in serves the other end (CameraStandIn.serveUsb). Robolectric's own
 * openAccessory gives a plain file, which no camera can answer on.
 */
final class UsbCable extends UsbManager {

	private final CameraStandIn camera;
	/**
	 * Volatile so a call to unplug from another thread sees the latest accepted end; only the most
	 * recent link is kept.
	 */
	private volatile Socket cameraEnd;

	UsbCable(Context context, CameraStandIn camera) {
		super(context, null);
		this.camera = camera;
	}

	@Override
	public ParcelFileDescriptor openAccessory(UsbAccessory accessory) {
		// Port 0 takes any free port and a backlog of one is enough; the try closes only this
		// listener, while both connected ends stay open.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Connects before accepting: the pending connection waits in the backlog, so accept
			// returns at once with the peer.
			final SocketChannel appEnd = SocketChannel.open(server.getLocalSocketAddress());
			// No delay on either end, so small accessory messages go out at once instead of being
			// held back for coalescing.
			appEnd.setOption(StandardSocketOptions.TCP_NODELAY, true);
			final Socket end = server.accept();
			end.setTcpNoDelay(true);
			cameraEnd = end;
			Thread t = new Thread(() -> {
				try {
					camera.serveUsb(end.getInputStream(), end.getOutputStream());
				} catch (IOException e) {
					// the cable was pulled
				}
			}, "usb-camera");
			// Daemon, so the serving thread never keeps the JVM alive after the tests.
			t.setDaemon(true);
			t.start();
			final FileDescriptor fd = fileDescriptor(appEnd);
			return new ParcelFileDescriptor((ParcelFileDescriptor) null) {
				@Override
				public FileDescriptor getFileDescriptor() {
					return fd;
				}

				@Override
				public void close() throws IOException {
					appEnd.close();
				}
			};
		} catch (IOException | ReflectiveOperationException e) {
			return null;
		}
	}

	/** Pulls the cable: the camera's end closes, so the app's read ends. */
	void unplug() throws IOException {
		if (cameraEnd != null) {
			cameraEnd.close();
		}
	}

	/** The channel's own descriptor (the JDK keeps it private; read it as the JDK's Unsafe can). */
	private static FileDescriptor fileDescriptor(SocketChannel ch) throws ReflectiveOperationException {
		// Needs the channel's runtime class to declare fd itself; otherwise the lookup throws and
		// openAccessory returns null.
		Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
		Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		Object unsafe = theUnsafe.get(null);
		Object offset = unsafeClass.getMethod("objectFieldOffset", Field.class).invoke(unsafe,
				ch.getClass().getDeclaredField("fd"));
		return (FileDescriptor) unsafeClass.getMethod("getObject", Object.class, long.class).invoke(unsafe, ch,
				offset);
	}
}
