// Stand-in for javax.comm.CommPortIdentifier: names a serial device and opens it through jSerialComm.
package javax.comm;

import java.io.IOException;

public class CommPortIdentifier {

    private final String name;
    private final com.fazecast.jSerialComm.SerialPort device;

    private CommPortIdentifier(String name) {
        this.name = name;
        // jSerialComm throws SerialPortInvalidPortException when no such device exists
        this.device = com.fazecast.jSerialComm.SerialPort.getCommPort(name);
    }

    /**
     * Unlike javax.comm, which throws NoSuchPortException, this declares no checked exception.
     */
    public static CommPortIdentifier getPortIdentifier(String name) {
        return new CommPortIdentifier(name);
    }

    // Retries until timeoutMillis have passed, while another owner holds the port; owner is not kept.
    public CommPort open(String owner, int timeoutMillis) throws IOException, InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!device.openPort()) {
            if (System.currentTimeMillis() >= deadline) {
                throw new IOException("cannot open " + name + " (error " + device.getLastErrorCode() + ")");
            }
            Thread.sleep(100);
        }
        return new SerialPort(name, device);
    }
}
