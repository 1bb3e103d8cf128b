package RenviLio;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the latest acknowledgement state of each channel, for each direction.
 */
class AckTracker {
	private final Map<Integer, Long> received = new HashMap<Integer, Long>();
	private final Map<Integer, Long> sent = new HashMap<Integer, Long>();

	public synchronized void update(int channel, boolean outbound, long ackState) {
		(outbound ? sent : received).put(channel, ackState);
	}

	/**
	 * The latest state of the channel, or null when it was never updated.
	 */
	public synchronized Long get(int channel, boolean outbound) {
		return (outbound ? sent : received).get(channel);
	}
}
