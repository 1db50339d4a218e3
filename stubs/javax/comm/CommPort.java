// Stand-in for javax.comm.CommPort: an open port on jSerialComm whose reads follow its receive threshold and timeout.
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import static com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_BLOCKING;
import static com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING;
import static com.fazecast.jSerialComm.SerialPort.TIMEOUT_WRITE_BLOCKING;

public abstract class CommPort {

    protected final String name;
    protected final com.fazecast.jSerialComm.SerialPort device;
    private int threshold;
    private boolean thresholdEnabled;
    private int timeoutMillis;

    CommPort(String name, com.fazecast.jSerialComm.SerialPort device) {
        this.name = name;
        this.device = device;
        // Until a threshold or timeout is set, a read waits for the first byte, however long
        device.setComPortTimeouts(TIMEOUT_READ_SEMI_BLOCKING | TIMEOUT_WRITE_BLOCKING, 0, 0);
    }

    public String getName() {
        return name;
    }

    // A read waits for the threshold count (or for one byte without a threshold) until the timeout, if any, runs out
    public InputStream getInputStream() throws IOException {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = device.readBytes(b, thresholdEnabled ? Math.min(len, threshold) : len, off);
                if (n < 0) {
                    throw new IOException("read failed on " + name + " (error " + device.getLastErrorCode() + ")");
                }
                return n;
            }
        };
    }

    public OutputStream getOutputStream() throws IOException {
        return device.getOutputStream();
    }

    public void enableReceiveThreshold(int threshold) throws UnsupportedCommOperationException {
        this.threshold = threshold;
        this.thresholdEnabled = true;
        applyTimeouts();
    }

    public boolean isReceiveThresholdEnabled() {
        return thresholdEnabled;
    }

    public void enableReceiveTimeout(int timeoutMillis) throws UnsupportedCommOperationException {
        this.timeoutMillis = timeoutMillis;
        applyTimeouts();
    }

    // jSerialComm sizes the device queues when the port opens, so these sizes are advisory, as the API allows
    public void setInputBufferSize(int size) {
    }

    public void setOutputBufferSize(int size) {
    }

    private void applyTimeouts() throws UnsupportedCommOperationException {
        int readMode = thresholdEnabled ? TIMEOUT_READ_BLOCKING : TIMEOUT_READ_SEMI_BLOCKING;
        if (!device.setComPortTimeouts(readMode | TIMEOUT_WRITE_BLOCKING, timeoutMillis, 0)) {
            throw new UnsupportedCommOperationException(name + " refused the read timeout");
        }
    }
}
