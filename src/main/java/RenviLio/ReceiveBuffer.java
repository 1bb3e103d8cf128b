package RenviLio;

/**
 * The data of one received packet, held by its channel until it is acknowledged.
 */
class ReceiveBuffer {
	final long sequence;
	final byte[] data;

	ReceiveBuffer(long sequence, byte[] data) {
		this.sequence = sequence;
		this.data = data;
	}
}
