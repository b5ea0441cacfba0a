// Stand-in for the note acceptor on /dev/ttyS3 (hardware, not rebuilt), on the far end of a
// pseudo-terminal pair: it is enabled and disabled by the app's 'E' / 'D' frames and acks each with
// its state; a note fed in (insertNote) is stacked and reported only while it is enabled; a fault
// is reported and disables it.
package standin;

import com.milelix.recovery.CashDispenserServise.DispenserConstant;

import java.io.IOException;

public class AcceptorDevice extends PtyDevice {
    private volatile boolean enabled;

    public AcceptorDevice() throws IOException, InterruptedException {
        super("acceptor");
    }

    @Override
    protected void onFrame(byte[] frame) {
        if (frame[2] == 'E' || frame[2] == 'D') {
            enabled = frame[2] == 'E';
            send(DispenserConstant.INSTANCE.buildFrame('a', enabled ? "1" : "0"));
        }
    }

    /** A note of the given face value put into the slot; refused (not reported) while disabled. */
    public void insertNote(int value) {
        if (enabled) {
            send(DispenserConstant.INSTANCE.buildFrame('n', String.valueOf(value)));
        }
    }

    public void fault(char code) {
        enabled = false;
        send(DispenserConstant.INSTANCE.buildFrame('f', String.valueOf(code)));
    }
}
