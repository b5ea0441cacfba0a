// Stand-in plumbing for the serial devices (note dispenser, note acceptor, grid board), which are
// hardware and not rebuilt: socat (Debian) makes a pseudo-terminal pair, the app opens one end
// (appPath, handed to the app through the "serial_ports" setting) and the device stand-in reads
// STX(0x02)..ETX(0x03) frames on the other end and answers them from its own state.
package standin;

import com.fazecast.jSerialComm.SerialPort;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public abstract class PtyDevice implements AutoCloseable {
    public final String appPath;
    private final Process socat;
    private final SerialPort port;
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private volatile boolean running = true;

    protected PtyDevice(String name) throws IOException, InterruptedException {
        File dir = Files.createTempDirectory("pty-" + name).toFile();
        appPath = new File(dir, "app").getPath();
        String devicePath = new File(dir, "device").getPath();
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + appPath, "pty,raw,echo=0,link=" + devicePath)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 100 && !(new File(appPath).exists() && new File(devicePath).exists()); i++) {
            Thread.sleep(50);
        }
        port = SerialPort.getCommPort(devicePath);
        port.setComPortParameters(9600, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
        port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 100, 0);
        if (!port.openPort()) {
            socat.destroy();
            throw new IOException("cannot open " + devicePath);
        }
        Thread reader = new Thread(this::read, name + "-stand-in");
        reader.setDaemon(true);
        reader.start();
    }

    private void read() {
        byte[] buffer = new byte[256];
        while (running) {
            int count = port.readBytes(buffer, buffer.length);
            for (int i = 0; i < count; i++) {
                if (buffer[i] == 0x02) {
                    frame.reset();
                }
                frame.write(buffer[i]);
                if (buffer[i] == 0x03) {
                    byte[] whole = frame.toByteArray();
                    frame.reset();
                    if (whole[0] == 0x02) {
                        onFrame(whole);
                    }
                }
            }
            if (count < 0) {
                return;
            }
        }
    }

    /** A whole frame from the app, STX to ETX. */
    protected abstract void onFrame(byte[] frame);

    protected synchronized void send(byte[] bytes) {
        port.writeBytes(bytes, bytes.length);
    }

    @Override
    public void close() {
        running = false;
        port.closePort();
        socat.destroy();
    }
}
