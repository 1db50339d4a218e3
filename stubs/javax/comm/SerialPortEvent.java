// Stand-in for javax.comm.SerialPortEvent: the kind of line event a SerialPort hands to its listener.
package javax.comm;

public class SerialPortEvent {

    // Framing error
    public static final int FE = 1;

    private final int eventType;

    /**
     * Unlike javax.comm, an event holds only its type, with no source port.
     */
    public SerialPortEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
