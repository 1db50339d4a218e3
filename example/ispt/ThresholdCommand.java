// Example Command: "threshold N" sets an open serial port's receive threshold and reports it in a StatBlock.
package ispt;

import java.util.Arrays;

import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.UnsupportedCommOperationException;

public class ThresholdCommand extends Command {

    /**
     * Answers for one parsed command line, where cmd[0] names the command and cmd[1] holds its
     * argument.
     */
    public StatBlock execute(String[] cmd, CommPort port) {
        // Any other command name yields a failure StatBlock and leaves the port unchanged.
        if (!"threshold".equals(cmd[0])) {
            return new StatBlock(false, "unknown command " + cmd[0]);
        }
        try {
            // cmd[1] is parsed as a decimal int; only UnsupportedCommOperationException below
            // becomes a failure StatBlock.
            port.enableReceiveThreshold(Integer.parseInt(cmd[1]));
            // highlow renders the enabled flag as "on" or "off".
            return new StatBlock(true, port.getName() + " threshold " + highlow(port.isReceiveThresholdEnabled()));
        } catch (UnsupportedCommOperationException e) {
            // The extra true flag is what main prints as flushQueue.
            return new StatBlock(false, e.toString(), true);
        }
    }

    // Usage: ThresholdCommand <port> threshold <N>
    public static void main(String[] args) throws Exception {
        // open keeps retrying for up to 5000 ms while another owner holds the port.
        CommPort port = CommPortIdentifier.getPortIdentifier(args[0]).open("ThresholdCommand", 5000);
        // Dropping args[0] leaves "threshold" in cmd[0] and N in cmd[1].
        StatBlock result = new ThresholdCommand().execute(Arrays.copyOfRange(args, 1, args.length), port);
        System.out.println("status: " + result.getStatus());
        System.out.println("message: " + result.getMsg());
        System.out.println("flushQueue: " + result.flushQueue());
    }
}
