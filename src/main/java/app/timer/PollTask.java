/*
 * Runs one poll of its Poller on a java.util.Timer thread and then reports to Poller.onTaskDone.
 * Exceptions from either call, and an OutOfMemoryError from the poll, are kept from leaving run().
 */
package app.timer;

import java.util.TimerTask;

final class PollTask extends TimerTask {

    private final Poller target;

    private PollTask(final Poller target) {
        this.target = target;
    }

    PollTask(final Poller target, final byte marker) {
        this(target);
    }

    @Override
    public final void run() {
        try {
            this.target.poll();
        } catch (final Exception e) {
            // an exception escaping run() would cancel the timer
        } catch (final OutOfMemoryError e) {
            e.printStackTrace(System.err);
        }
        try {
            Poller.onTaskDone(target);
        } catch (final Exception e) {
        }
    }
}
