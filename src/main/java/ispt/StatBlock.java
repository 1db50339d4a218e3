/*
 * Result of a command: a status flag, a message, and whether the queue should be flushed, all set
 * only through the constructors.
 */
package ispt;

public class StatBlock {


    private boolean status;
    private String msg;
    private boolean flushQueue;

    /**
     * Leaves flushQueue at its default of false.
     */
    StatBlock(boolean status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    StatBlock(boolean status, String msg, boolean flushQueue) {
        this.status = status;
        this.msg = msg;
        this.flushQueue = flushQueue;
    }

    String getMsg() {
        return this.msg;
    }

    boolean flushQueue() {
        return this.flushQueue;
    }

    boolean getStatus() {
        return this.status;
    }

}
