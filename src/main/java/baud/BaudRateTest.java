package baud;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

//
// BaudRateTest - test for reliable and error free bi-directional transfer
//                of data thru a serial port at different baud rate settings.
//
// This program requires the javax.comm extensions.
//

public class BaudRateTest implements SerialPortEventListener {

	///////////////////////////////////////////////////////////////////////////////
	//                                                                           //
	//  DEFINITIONS AND STATIC MEMBERS                                           //
	//                                                                           //
	///////////////////////////////////////////////////////////////////////////////

	static final int MAXBUFSIZE = 512;
	static final int SECONDS = 1000;
	static final boolean DO_LINEFEED = true;
	static final boolean SKIP_LINEFEED = false;

	static final String CLASSNAME = "BaudRateTest";

	// Device names of the two ports under test
	static final String PORTA = "/dev/term/a";
	static final String PORTB = "/dev/term/b";

	// Set the following serial line attributes
	static final int DATABITS = 8;
	static final int STARTBIT = 1;
	static final int STOPBITS = 1;
	static final int PARITY = SerialPort.PARITY_NONE;

	/**
	 * 8 data bits plus 1 start and 1 stop bit make 10 line bits per character; the receive timeout
	 * uses this figure.
	 */
	static final int BITS_PER_BYTE = DATABITS + STARTBIT + STOPBITS;

	static final boolean STAGGERED_BAUD_LADDER = false;

	///////////////////////////////////////////////////////////////////////////////
	//                                                                           //
	//  TEST STATE                                                               //
	//                                                                           //
	///////////////////////////////////////////////////////////////////////////////

	static CommPortIdentifier portid;
	static SerialPort porta;
	static SerialPort portb;
	static int aBaudIdx = 0;
	static int bBaudIdx = 0;
	static boolean resultA2B;
	static boolean resultB2A;
	static boolean staggeredLadder = false;
	/**
	 * When false, a read waits only for the receive threshold to be reached.
	 */
	static boolean useTimeout = false;

	// Closed set of baud rates to test
	public static final int[] baudTable =
		{ 153600, 115200, 57600, 38400, 19200,
		  9600,   4800,   2400,   1200,   600, 300 };

	// Pattern for the data that is transmitted between the two ports
	public static final String dataBlock =
		"[....56789012345678901234567890123456789012345678901234567890123" +
		"ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKL" +
		"0123456789012345678901234567890123456789012345678901234567890123" +
		"ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKL" +
		"0123456789012345678901234567890123456789012345678901234567890123" +
		"ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKL" +
		"0123456789012345678901234567890123456789012345678901234567890123" +
		"ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFG....]";

	// Allocate the input buffer large enough to store the dataBlock
	static byte[] inputBuffer = new byte[dataBlock.length()];

	///////////////////////////////////////////////////////////////////////////////
	//                                                                           //
	//  INSTANCE METHODS                                                         //
	//                                                                           //
	///////////////////////////////////////////////////////////////////////////////

	// Constructor
	BaudRateTest() {
	}

	///////////////////////////////////////////////////////////////////////////////
	//                                                                           //
	//  STATIC METHODS                                                           //
	//                                                                           //
	///////////////////////////////////////////////////////////////////////////////

	public static void main (String[] args) {

		int ctr = 0;

		// Open both ports at their initial baud rates
		porta = setupSerialPort(PORTA, baudTable[aBaudIdx]);
		portb = setupSerialPort(PORTB, baudTable[bBaudIdx]);

		// Create the container class then create and use serial line event handlers
		BaudRateTest brt = new BaudRateTest();
		// javax.comm allows one listener per port; a second addEventListener on the same port
		// throws TooManyListenersException, which is printed while the test carries on.
		try {
			porta.addEventListener(brt);
			portb.addEventListener(brt);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		// Only framing errors are reported to serialEvent.
		porta.notifyOnFramingError(true);
		portb.notifyOnFramingError(true);

		// Print test type and parameters
		printHeader();

		// Get the run time parameter
		if (args.length > 0) {
			// Values other than 1, 2 or 3 keep the defaults (lockstep ladder, untimed reads); a
			// non-numeric argument ends the program with NumberFormatException.
			switch (Integer.parseInt(args[0])) {
				case 1: staggeredLadder = true;
						useTimeout = false;
						break;
				case 2: staggeredLadder = true;
						useTimeout = true;
						break;
				case 3: staggeredLadder = false;
						useTimeout = true;
						break;
			}
		}

		if (staggeredLadder) {
			System.out.println("Using staggered baud ladder");
		} else {
			System.out.println("Not using staggered baud ladder");
		}
		if (useTimeout) {
			System.out.println("Using timed reads");
		} else {
			System.out.println("Not using timed reads");
		}

		// Step through the baud table
		while (aBaudIdx < baudTable.length) {
			setBaud(porta, baudTable[aBaudIdx]);
			setBaud(portb, baudTable[bBaudIdx]);

			// Run the transfer test in both directions
			TransferStatistics tsab = xferData(porta, portb);
			// compareBuffers checks the shared inputBuffer, so it must run before the next
			// xferData overwrites it.
			resultA2B = compareBuffers("a2b");
			TransferStatistics tsba = xferData(portb, porta);
			resultB2A = compareBuffers("b2a");

			if (!staggeredLadder) {
				printStatus(tsab, tsba, SKIP_LINEFEED);
				// Adjust the baud indices to work with the next baud rate
				++aBaudIdx;
				++bBaudIdx;
			} else {
				// Even rounds advance port A and odd rounds advance port B, giving pairs
				// (153600,153600), (115200,153600), (115200,115200) and so on; each two rounds
				// share one output line.
				if (ctr++ % 2 == 0) {
					printStatus(tsab, tsba, SKIP_LINEFEED);
					++aBaudIdx;
				} else {
					printStatus(tsab, tsba, DO_LINEFEED);
					++bBaudIdx;
				}
			}
		}
		System.out.println("");
		// Exits with status -1 whatever the results.
		System.exit(-1);
	}

	// Validate input
	public static boolean compareBuffers(String direction) {

		// inputBuffer is zeroed before each read, so any byte not received stays 0 and the
		// comparison fails.
		if (!new String(inputBuffer).
			equals(dataBlock)) {
				// Data transfer failed
				return false;
		}

		// Data transfer successful
		return true;
	}

	// Configure and open a serial port
	public static SerialPort setupSerialPort(String portDevice, int baudRate) {

		SerialPort port = null;

		try {
            CommPortIdentifier cpi = CommPortIdentifier.getPortIdentifier(portDevice);
            // Waits up to 5000 ms for another owner to release the port; any failure ends the
            // program, so port is never null below.
            port = (SerialPort) cpi.open(CLASSNAME, 5000);
		} catch (Exception e) {
			System.err.println("Error opening " + portDevice + ": " +
				"\n" + e.toString());
            System.exit(-1);
		}

		// Configure a serial line receive threshold
		try {
			// A read then blocks until the whole block has arrived, or until the receive timeout
			// expires if one is set.
			port.enableReceiveThreshold(dataBlock.length());
		} catch (UnsupportedCommOperationException e) {
			System.out.println("Error enabling receive threshold on " + portDevice);
		}

		// Double-check successful setup of receiver trigger level
		if (!port.isReceiveThresholdEnabled()) {
			System.out.println("Error setting receive threshold on " + portDevice);
			System.exit(-1);
		}

		// Set the class buffer size to the maximum test block length
		port.setInputBufferSize(MAXBUFSIZE);
		port.setOutputBufferSize(MAXBUFSIZE);

		setBaud(port, baudRate);

		// Get the device port handle
		return port;
	}

	// Set the device baud rate
	public static void setBaud(SerialPort port, int baudRate) {
		try {
			port.setSerialPortParams(
				baudRate, // Baudrate
				DATABITS, // Data bits
				STOPBITS, // Stop bits
				PARITY);  // Parity
		} catch (UnsupportedCommOperationException e) {
			// On failure the port keeps its previous rate; printStatus reads the actual rate back
			// from the port.
			System.err.println("Error setting baud rate for port " + port.getName());
		}
	}

	// Formatted header
	public static void printHeader() {

		// Get Pacific Daylight Time
		String[] ids = TimeZone.getAvailableIDs(-8 * 60 * 60 * 1000);
		// If no zone has a -8 hour raw offset, the program ends with status 0 before any transfer.
		if (ids.length == 0)
			System.exit(0);
		SimpleTimeZone pdt = new SimpleTimeZone(-8 * 60 * 60 * 1000, ids[0]);
		// Daylight time runs from the first Sunday in April to the last Sunday in October, at
		// 02:00 local.
		pdt.setStartRule(Calendar.APRIL, 1, Calendar.SUNDAY, 2 * 60 * 60 * 1000);
		pdt.setEndRule(Calendar.OCTOBER, -1, Calendar.SUNDAY, 2 * 60 * 60 * 1000);

		// Create a Pacific Daylight Time calendar
		Calendar calendar = new GregorianCalendar(pdt);
		calendar.setTime(new Date());

		// Create a date stamp
		String datestamp =
			calendar.get(Calendar.DATE) + "/" +
			(calendar.get(Calendar.MONTH) + 1) + "/" +
			calendar.get(Calendar.YEAR) + "  " +
			(calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR)) + ":" +
			calendar.get(Calendar.MINUTE) + " " +
			((calendar.get(Calendar.AM_PM) == Calendar.PM) ? "PM" : "AM");

		// Print test details
		System.out.println("\n");
		System.out.println("Variable Baud Rate Bi-Directional Serial Transfer Test");
		System.out.println("");
		System.out.println(datestamp);
		System.out.println("");
		System.out.println("Maximum javax.comm internal buffer size: " + MAXBUFSIZE);
		System.out.println("");
		System.out.println(
			"BAUD     BAUD    ----------- A -> B ---------   "+
			"----------- B -> A ---------"
		);
		System.out.println(
			"Port A   Port B  # Sent # Rcvd Tmo(ms) Result   "+
			"# Sent # Rcvd Tmo(ms) Result"
		);
		System.out.println(
			"------   ------  ------ ------ ------- ------   "+
			"------ ------ ------- ------"
		);
		System.out.println("");
	}

	// Run status output
	public static void printStatus(
			TransferStatistics tsab,
			TransferStatistics tsba,
			boolean doLineFeed) {

		// Get the run statistics
		String baudA = padInt(porta.getBaudRate(), 7);
		String baudB = padInt(portb.getBaudRate(), 7);
		String nSentAB = padInt(tsab.getBytesSent(), 6);
		String nSentBA = padInt(tsba.getBytesSent(), 6);
		String nRcvdAB = padInt(tsab.getBytesReceived(), 7);
		String nRcvdBA = padInt(tsba.getBytesReceived(), 7);
		String tmoAB = padInt(tsab.getTimeout(), 8);
		String tmoBA = padInt(tsba.getTimeout(), 8);

		// Calculate result status
		String resultab = resultA2B ? "  OK" : "FAIL";
		String resultba = resultB2A ? "  OK" : "FAIL";

		// Print a run status message
		System.out.println(
			baudA + "   " +
			baudB + "   " +
			nSentAB + " " +
			nRcvdAB + " " +
			tmoAB + "   " +
			resultab + "    " +
			nSentBA + " " +
			nRcvdBA + " " +
			tmoBA + "   " +
			resultba);
		if (doLineFeed) {
			System.out.println("");
		}
	}

	// Send the test block from one port and read it back on the other
	public static TransferStatistics xferData(
			SerialPort sendingPort,
			SerialPort receivingPort) {

		InputStream in = null;
		OutputStream out = null;

		try {
			out = sendingPort.getOutputStream();
		} catch (IOException e) {
			System.err.println("Error getting output stream for " + sendingPort.getName());
            System.exit(-1);
		}
		try {
			in = receivingPort.getInputStream();
		} catch (IOException e) {
			System.err.println("Error getting input stream for " + receivingPort.getName());
            System.exit(-1);
		}

		try {
			// The write and the read run on one thread, so the receiving side must buffer the
			// whole block while the write completes.
			out.write(dataBlock.getBytes());
        } catch (IOException e) {
			System.err.println("Error writing to port " +
				sendingPort.getName() +
				": " + e.toString());
            System.exit(-1);
		}

		// Initialize the input buffer
		int nBytesRead = 0;
		// Clearing the buffer keeps leftovers from the previous transfer from passing
		// compareBuffers.
		for (int i = 0; i < inputBuffer.length; i++) {
			inputBuffer[i] = 0;
		}

		// Calculate timeout: transfer time plus a fixed margin, in milliseconds
		int nBytes = dataBlock.length();
		// The margin is 100 seconds, not milliseconds: at 9600 baud, (512*10/9600 + 100) * 1000 =
		// 100533 ms after the cast. It is computed and reported even when useTimeout is false.
		double calculatedTimeout =
			((double)(nBytes * BITS_PER_BYTE) /
				receivingPort.getBaudRate() + 100.0) *
					SECONDS;

		if (useTimeout) {
			// Configure a serial line receive timeout
			try {
				// Once enabled, the timeout stays on for later transfers on this port.
				receivingPort.enableReceiveTimeout((int)calculatedTimeout);
			} catch (UnsupportedCommOperationException e) {
				System.out.println("Error enabling receive timeout on " + receivingPort.getName());
			}
		}

		// Reset trigger level to the length of this test block
		try {
			receivingPort.enableReceiveThreshold(dataBlock.length());
		} catch (UnsupportedCommOperationException e) {
			System.out.println("Error enabling receive threshold on " + receivingPort.getName());
		}

		// Read the test block from the receiving port
		try {
			// This is a single read: a short count is reported as it is, with no retry.
			nBytesRead = in.read(inputBuffer);
        } catch (IOException e) {
			System.err.println("Error reading from port " +
				receivingPort.getName() +
				": " + e.toString());
            System.exit(-1);
		}
		// -1 is passed on as the received count.
		if (nBytesRead == -1) {
			// EOF received
			System.err.println(">>> Received EOF on port " + receivingPort.getName() + " <<<");
		}

		// Return the run statistics
		return new TransferStatistics((int)calculatedTimeout, dataBlock.length(), nBytesRead);
	}

	// Format (right justify) output strings
	static String padInt(int i, int minSize) {
		return pad(Integer.toString(i), minSize);
	}

	// Format (right justify) output strings
	static String pad(String s, int minSize) {
		int padSize = minSize - s.length();
		if (padSize <= 0)
			return s;
		// substring(1, padSize) yields padSize - 1 spaces, so padInt(9600, 7) gives "  9600", six
		// characters wide. padSize must not exceed the length of the blank literal.
		return "                                                                            ".substring(1, padSize) + s;
	}

	// Report serial line events
	public void serialEvent(SerialPortEvent ev) {
		switch (ev.getEventType()) {
			case SerialPortEvent.FE:
				System.out.println("FRAMING ERROR");
				break;
			// Only framing-error notification is enabled, so other types appear only if more
			// notify flags are set.
			default:
				System.out.println("Some other error");
		}
	}
}
