// Stand-in for javax.comm.SerialPort: line settings and framing-error events handed on to jSerialComm.
package javax.comm;

import java.util.TooManyListenersException;

import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortThreadFactory;

public class SerialPort extends CommPort {

    public static final int PARITY_NONE = com.fazecast.jSerialComm.SerialPort.NO_PARITY;

    private SerialPortEventListener listener;

    // jSerialComm's event threads are daemons, so a program whose main thread ends is not held open
    static {
        SerialPortThreadFactory.set(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        });
    }

    SerialPort(String name, com.fazecast.jSerialComm.SerialPort device) {
        super(name, device);
    }

    // Data bits, stop bits and parity pass on as jSerialComm counts them; a refused setting keeps the previous rate
    public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
            throws UnsupportedCommOperationException {
        int previous = device.getBaudRate();
        if (!device.setComPortParameters(baudRate, dataBits, stopBits, parity)) {
            // Only the rate is put back, and the new data bits, stop bits and parity stay, whereas
            // javax.comm leaves the configuration unchanged on failure.
            device.setBaudRate(previous);
            throw new UnsupportedCommOperationException(name + " refused " + baudRate + " baud");
        }
    }

    public int getBaudRate() {
        return device.getBaudRate();
    }

    public void addEventListener(SerialPortEventListener listener) throws TooManyListenersException {
        if (this.listener != null) {
            throw new TooManyListenersException(name + " has a listener already");
        }
        this.listener = listener;
    }

    // Framing errors that jSerialComm reports reach the listener as FE events
    public void notifyOnFramingError(boolean enable) {
        device.removeDataListener();
        if (enable) {
            device.addDataListener(new SerialPortDataListener() {
                @Override
                public int getListeningEvents() {
                    return com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_FRAMING_ERROR;
                }

                @Override
                public void serialEvent(com.fazecast.jSerialComm.SerialPortEvent event) {
                    if (listener != null) {
                        listener.serialEvent(new SerialPortEvent(SerialPortEvent.FE));
                    }
                }
            });
        }
    }
}
