// Stand-in for the note dispenser on /dev/ttyS1 (driven by RsCashDispenserServise): answers the
// frames of DispenserConstant from its own state (notes in the cassette, notes paid out since the
// last clear, main state, error code); a run sets its faults through the methods below.
package standin;

import com.milelix.recovery.CashDispenserServise.DispenserConstant;
import com.milelix.recovery.CashDispenserServise.XC100ProtocolUtil;

import java.nio.charset.StandardCharsets;

public class DispenserDevice extends PtyDevice {
    private int notes;
    private int count;
    private char error = '0';
    private int stackAfter = -1, unansweredCounts;
    private long busyUntil;
    private boolean paying, offline, silent;

    public DispenserDevice(int notes) throws Exception {
        super("dispenser");
        this.notes = notes;
    }

    public synchronized int notes() {
        return notes;
    }

    /** The next payout stops with stacked notes ('7') once k notes are out. */
    public synchronized void stackAfter(int k) {
        stackAfter = k;
    }

    public synchronized void busyFor(long millis) {
        busyUntil = System.currentTimeMillis() + millis;
    }

    public synchronized void setOffline(boolean offline) {
        this.offline = offline;
    }

    /** No answers at all. */
    public synchronized void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** The next k count queries ('c') get no answer. */
    public synchronized void leaveCountsUnanswered(int k) {
        unansweredCounts = k;
    }

    /** An error code raised until a clear ('r'), e.g. '1' jammed notes. */
    public synchronized void setError(char code) {
        error = code;
    }

    /** 's' answers main state ('e' offline, 'w' busy, 'r' ready), error code ('e' offline), cassette, note ready. */
    @Override
    protected synchronized void onFrame(byte[] frame) {
        if (silent || !XC100ProtocolUtil.INSTANCE.checkResponseFrame(frame)) {
            return;
        }
        switch (frame[2]) {
            case 's':
                char state = offline ? 'e' : paying || System.currentTimeMillis() < busyUntil ? 'w' : 'r';
                String data = "" + state + (offline ? 'e' : error) + '1' + (notes > 0 ? '1' : '0');
                send(DispenserConstant.INSTANCE.buildFrame('s', data));
                break;
            case 'c':
                if (unansweredCounts-- > 0) break;
                send(DispenserConstant.INSTANCE.buildFrame('c', String.format("%03d", count)));
                break;
            case 'r':
                error = '0';
                count = 0;
                break;
            case 'd':
                if (!offline && !paying) {
                    paying = true;
                    int n = Integer.parseInt(new String(frame, 4, 3, StandardCharsets.US_ASCII));
                    new Thread(() -> payOut(n), "dispenser-payout").start();
                }
                break;
        }
    }

    /** One note every 60 ms while the state is 'w'. */
    private void payOut(int n) {
        for (int i = 0; i < n; i++) {
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                break;
            }
            synchronized (this) {
                if (notes == 0) {
                    error = 'o';
                    break;
                }
                if (count == stackAfter) {
                    error = '7';
                    stackAfter = -1;
                    break;
                }
                notes--;
                count++;
            }
        }
        synchronized (this) {
            paying = false;
        }
    }
}
