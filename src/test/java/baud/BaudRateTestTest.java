// Tests of BaudRateTest: the program run as a user runs it on the stand-in ports, and the checks its table rests on.
package baud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.comm.SerialPortEvent;

import org.junit.Test;

public class BaudRateTestTest {

	// A table row with both transfers complete and OK; groups are the rates of port A and port B
	static final Pattern OK_ROW = Pattern.compile(" *(\\d+) +(\\d+) +512 +512 +\\d+ +OK +512 +512 +\\d+ +OK");

	// Runs the program in its own JVM, on the stand-in port pair when withPorts; answers its stdout, then its stderr
	static String[] run(boolean withPorts, String... args) throws Exception {
		List<String> command = new ArrayList<>();
		if (withPorts) {
			command.addAll(List.of("bash", "stubs/ports.sh"));
		}
		// The child runs on this JVM and class path, so it loads the same BaudRateTest and stub
		// classes.
		command.addAll(List.of(System.getProperty("java.home") + "/bin/java",
			"-cp", System.getProperty("java.class.path"), "baud.BaudRateTest"));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).start();
		String out = new String(process.getInputStream().readAllBytes());
		String err = new String(process.getErrorStream().readAllBytes());
		process.waitFor();
		return new String[] { out, err };
	}

	// The "A B" rate pairs of the OK rows, in order
	static List<String> okRates(String out) {
		// A row with a short transfer or a status other than OK does not match, so a failing rate
		// shows up as a missing pair.
		List<String> rates = new ArrayList<>();
		for (String line : out.split("\n")) {
			Matcher m = OK_ROW.matcher(line);
			if (m.matches()) {
				rates.add(m.group(1) + " " + m.group(2));
			}
		}
		return rates;
	}

	@Test(timeout = 60000)
	public void lockstepLadderSendsEveryRateBothWays() throws Exception {
		String out = run(true)[0];
		List<String> expected = new ArrayList<>();
		// One pair per baudTable rate, in table order, with both ports at the same rate.
		for (int rate : BaudRateTest.baudTable) {
			expected.add(rate + " " + rate);
		}
		assertEquals(expected, okRates(out));
		assertTrue(out.contains("Maximum javax.comm internal buffer size: 512"));
		assertTrue(out.contains("Not using staggered baud ladder\nNot using timed reads\n"));
	}

	@Test(timeout = 60000)
	public void staggeredLadderWithTimedReadsAdvancesOnePortAtATime() throws Exception {
		// "2" selects the staggered ladder with timed reads, as the log lines asserted below show.
		String out = run(true, "2")[0];
		List<String> rates = okRates(out);
		assertEquals(21, rates.size());
		// Port B runs ahead of port A on the second row, and the ladder ends with both ports at
		// 300.
		assertEquals("115200 153600", rates.get(1));
		assertEquals("300 300", rates.get(20));
		assertTrue(out.contains("Using staggered baud ladder\nUsing timed reads\n"));
	}

	@Test(timeout = 60000)
	public void missingPortIsReportedOnStderr() throws Exception {
		// Without stubs/ports.sh, /dev/term/a cannot be opened; on failure the assertion shows the
		// stderr text.
		String[] outErr = run(false);
		assertTrue(outErr[1], outErr[1].startsWith("Error opening /dev/term/a: "));
		assertTrue(okRates(outErr[0]).isEmpty());
	}

	@Test
	public void serialEventTellsFramingErrorsFromOthers() {
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(captured, true));
		try {
			BaudRateTest brt = new BaudRateTest();
			brt.serialEvent(new SerialPortEvent(SerialPortEvent.FE));
			// FE + 1 stands for any event type other than a framing error.
			brt.serialEvent(new SerialPortEvent(SerialPortEvent.FE + 1));
		} finally {
			System.setOut(stdout);
		}
		assertEquals("FRAMING ERROR\nSome other error\n", captured.toString());
	}

	@Test
	public void compareBuffersFailsOnAByteNotReceived() {
		byte[] block = BaudRateTest.dataBlock.getBytes();
		System.arraycopy(block, 0, BaudRateTest.inputBuffer, 0, block.length);
		assertTrue(BaudRateTest.compareBuffers("a2b"));
		// inputBuffer is static and stays altered; the run tests use their own JVMs and never see
		// it.
		BaudRateTest.inputBuffer[block.length - 1] = 0;
		assertFalse(BaudRateTest.compareBuffers("a2b"));
	}
}
