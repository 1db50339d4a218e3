// Stand-in for javax.comm.SerialPortEventListener: told of the events a SerialPort is set to notify.
package javax.comm;

import java.util.EventListener;

public interface SerialPortEventListener extends EventListener {

    void serialEvent(SerialPortEvent event);
}
