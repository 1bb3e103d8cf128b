package RenviLio;

import java.util.logging.Logger;

/**
 * The session a ReceiveManager works for: it owns the acknowledgement tracker and the log.
 */
class Session {
	private static final Logger LOG = Logger.getLogger(Session.class.getName());
	private final AckTracker ackTracker = new AckTracker();

	public AckTracker getAckTracker() {
		return ackTracker;
	}

	public void log(String message) {
		LOG.fine(message);
	}
}
