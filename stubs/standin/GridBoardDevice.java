// A stand-in for the gift cabinet's lock board (grid board) on /dev/ttyS4: it keeps its locks'
// states (all closed at start), answers the heartbeat 'h' with its lock count and the open
// command 'o' by opening that lock and answering its state, in the frames of GridBoardConstant.
package standin;

import com.milelix.recovery.CashDispenserServise.DispenserConstant;

import java.io.IOException;

public class GridBoardDevice extends PtyDevice {
    private final boolean[] open;
    private volatile boolean silent;

    public GridBoardDevice(int locks) throws IOException, InterruptedException {
        super("grid-board");
        open = new boolean[locks];
    }

    /** A silent board reads frames and answers none. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public synchronized boolean[] lockStates() {
        return open.clone();
    }

    @Override
    protected synchronized void onFrame(byte[] frame) {
        if (silent) {
            return;
        }
        String data = new String(frame, 4, frame[3] - '0');
        if (frame[2] == 'h') {
            send(DispenserConstant.INSTANCE.buildFrame('h', String.format("%02d", open.length)));
        } else if (frame[2] == 'o') {
            int lock = Integer.parseInt(data);
            boolean known = lock >= 1 && lock <= open.length;
            if (known) {
                open[lock - 1] = true;
            }
            send(DispenserConstant.INSTANCE.buildFrame('o', data + (known ? '1' : '0')));
        }
    }
}
