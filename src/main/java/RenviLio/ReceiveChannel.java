package RenviLio;

import java.util.TreeMap;

/**
 * Puts the packets of one channel in sequence order. Buffers are handed out in order and held
 * until they are released.
 */
class ReceiveChannel {
	private final ReceiveManager manager;
	private final ReceiveChannelConfig config = new ReceiveChannelConfig();
	private final TreeMap<Long, ReceiveBuffer> held = new TreeMap<Long, ReceiveBuffer>();
	private long nextRead;

	/** The lowest sequence the channel still waits for while later ones are held; 0 when none. */
	long pendingSequence;
	/** The highest sequence up to which every packet has been received. */
	long ackState;

	ReceiveChannel(ReceiveManager manager) {
		this.manager = manager;
		this.nextRead = config.firstSequence;
		this.ackState = config.firstSequence - 1;
	}

	public void add(InboundPacket packet) {
		long sequence = packet.getSequence();
		if (sequence <= ackState || held.containsKey(sequence)) {
			manager.logMessage("Duplicate packet " + sequence + " ignored.");
			return;
		}
		if (sequence > ackState + config.capacity) {
			manager.logMessage("Packet " + sequence + " is outside the receive window; dropped.");
			return;
		}
		held.put(sequence, new ReceiveBuffer(sequence, packet.getData()));
		while (held.containsKey(ackState + 1)) {
			ackState++;
		}
		pendingSequence = held.lastKey() > ackState ? ackState + 1 : 0L;
	}

	/**
	 * The next buffer in sequence order, or null when it has not arrived. With remove, the next
	 * call moves on to the following sequence.
	 */
	public ReceiveBuffer getBuffer(boolean remove) {
		ReceiveBuffer buffer = held.get(nextRead);
		if (buffer != null && remove) {
			nextRead++;
		}
		return buffer;
	}

	/**
	 * Frees every buffer held up to and including the sequence.
	 */
	public void release(long sequence) {
		held.headMap(sequence, true).clear();
	}
}
