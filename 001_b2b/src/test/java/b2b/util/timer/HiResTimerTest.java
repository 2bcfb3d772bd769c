/*
 * Runs HiResTimer.main with standard output captured and expects the lines of a run where no
 * high-resolution timer is available, so every reading prints as 0.0.
 */
package b2b.util.timer;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class HiResTimerTest {

	@Test(timeout = 10000)
	public void mainImprimeSusLineas() throws Exception {
		PrintStream consola = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			HiResTimer.main(new String[0]);
		} finally {
			System.setOut(consola);
		}
		// Carriage returns are dropped so the comparison holds with either line separator.
		assertEquals("high res timer is not available\n"
				+ "granularity of hi-res timer is 0.0 microseconds\n"
				+ "timer test=0.0 milliseconds (should be around 1000)\n"
				+ "timer test=0.0 milliseconds (should be around 2000)\n", out.toString().replace("\r", ""));
	}
}
