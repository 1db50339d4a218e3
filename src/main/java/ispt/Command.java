/*
 * Base for commands that act on a CommPort and return a StatBlock result.
 */
package ispt;

import javax.comm.CommPort;

public abstract class Command {

    public abstract StatBlock execute(String[] cmd, CommPort port);

    public String highlow(boolean b) {
        return (b ? "on" : "off");
    }

}
