package RenviLio;

/**
 * A received packet: the channel it belongs to, its sequence number on that channel, its data.
 */
class InboundPacket {
	private final int channel;
	private final long sequence;
	private final byte[] data;

	public InboundPacket(int channel, long sequence, byte[] data) {
		this.channel = channel;
		this.sequence = sequence;
		this.data = data;
	}

	public int getChannel() {
		return channel;
	}

	public long getSequence() {
		return sequence;
	}

	public byte[] getData() {
		return data;
	}
}
