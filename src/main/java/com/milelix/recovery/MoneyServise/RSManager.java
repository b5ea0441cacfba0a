/*
 * Wraps one jSerialComm port. connect resolves the path through the serial_ports setting and sets
 * 8 data bits, one stop bit, no parity and a 200 ms semi-blocking read. It then opens the port and
 * starts a daemon thread that passes a copy of each chunk read to the listener. The reader ends
 * when reading is cleared, when the port closes or when a read reports an error.
 */
package com.milelix.recovery.MoneyServise;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;
import com.milelix.recovery.InitApp;
import com.milelix.recovery.utils.LogUtils;

import java.util.Arrays;

/**
 * One serial port: opened at a path and baud rate (8N1), every chunk read is handed to the
 * listener on a reader thread.
 */
public class RSManager {
    private static final String TAG = "RSManager";
    private SerialPort port;
    private Thread readThread;
    /**
     * Volatile, so the reader thread sees disconnect's false on its next loop.
     */
    private volatile boolean reading;

    public interface OnDataReceivedListener {
        void onData(byte[] bytes);
    }

    public boolean connect(String path, int baudRate, OnDataReceivedListener listener) {
        String devicePath = devicePath(path);
        SerialPort serialPort;
        try {
            // getCommPort throws for a name it cannot resolve, and connect returns false instead.
            serialPort = SerialPort.getCommPort(devicePath);
        } catch (SerialPortInvalidPortException e) {
            LogUtils.e(TAG, "串口不存在：" + devicePath);
            return false;
        }
        serialPort.setComPortParameters(baudRate, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
        // A read returns once at least one byte has arrived, or after 200 ms with none, so the
        // loop checks reading again at least that often.
        serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 200, 0);
        if (!serialPort.openPort()) {
            LogUtils.e(TAG, "串口打开失败：" + devicePath);
            return false;
        }
        port = serialPort;
        reading = true;
        // The thread keeps its own serialPort reference, so it still sees the close after
        // disconnect has set port to null.
        readThread = new Thread(() -> {
            byte[] buffer = new byte[256];
            while (reading && serialPort.isOpen()) {
                int count = serialPort.readBytes(buffer, buffer.length);
                if (count > 0) {
                    // The buffer is reused for the next read, so the listener gets its own copy of
                    // just the bytes read.
                    listener.onData(Arrays.copyOf(buffer, count));
                } else if (count < 0) {
                    // A negative count is a read error. The thread ends here and is not restarted.
                    break;
                }
            }
        }, "RSManager-" + devicePath);
        // As a daemon, the reader does not keep the process from exiting.
        readThread.setDaemon(true);
        readThread.start();
        return true;
    }

    /**
     * The setting "serial_ports" ("/dev/ttyS1=/tmp/dispenser;/dev/ttyS3=...") maps the device paths
     * that the code names onto this machine; a path it does not name is used as written.
     */
    static String devicePath(String path) {
        String mapping = InitApp.getString("serial_ports", "");
        for (String entry : mapping.split(";")) {
            String[] pair = entry.split("=", 2);
            // Example: with "/dev/ttyS1=/tmp/dispenser" stored, devicePath("/dev/ttyS1") returns
            // "/tmp/dispenser". The split limit of 2 keeps any further '=' in the target, and
            // entries lacking '=' are skipped.
            if (pair.length == 2 && pair[0].trim().equals(path)) {
                return pair[1].trim();
            }
        }
        return path;
    }

    public boolean isConnected() {
        return port != null && port.isOpen();
    }

    public void sendCommand(byte[] command) {
        // A short write counts as a failure as well; callers catch the exception.
        if (port == null || port.writeBytes(command, command.length) != command.length) {
            throw new IllegalStateException("串口写入失败");
        }
    }

    public void disconnect() {
        // Cleared first so the reader loop ends. Called before any connect, it only clears the
        // flag.
        reading = false;
        if (port != null) {
            port.closePort();
            port = null;
        }
    }
}
