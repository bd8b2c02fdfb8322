/*
 * Keeps a Poller's current PollState and a separate loaded flag, and guards every read and write
 * with the instance monitor, so a change made on one thread is seen by the next access on another.
 * Package code uses only the static helpers, and each helper passes straight to one private
 * synchronized method.
 */
package app.timer;

// Helper class encapsulating access to the state and "loaded" flag for a Poller
final class StateHolder {
    private boolean loaded = false;
    private PollState value;

    private StateHolder() {
    }

    StateHolder(final byte marker) {
        this();
    }

    private synchronized PollState getValue() {
        return this.value;
    }

    private synchronized void setValue(final PollState value) {
        this.value = value;
    }

    private synchronized boolean isLoaded() {
        return this.loaded;
    }

    private synchronized void markLoaded() {
        this.loaded = true;
    }

    /**
     * Both fields are cleared while the lock is held once, so no other accessor runs between the
     * two writes.
     */
    private synchronized void reset() {
        this.value = null;
        this.loaded = false;
    }

    static void writeValue(final StateHolder holder, final PollState value) {
        holder.setValue(value);
    }

    static PollState readValue(final StateHolder holder) {
        return holder.getValue();
    }

    static void markLoadedOf(final StateHolder holder) {
        holder.markLoaded();
    }

    static boolean readLoaded(final StateHolder holder) {
        return holder.isLoaded();
    }

    static void resetState(final StateHolder holder) {
        holder.reset();
    }

}
