// Tests of Command through the example command.
package ispt;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommandTest {

    /**
     * highlow comes from Command, so any subclass can reach it.
     */
    @Test
    public void highlowRendersAFlagAsOnOrOff() {
        Command command = new ThresholdCommand();
        assertEquals("on", command.highlow(true));
        assertEquals("off", command.highlow(false));
    }
}
