package RenviLio;

/**
 * Settings of a channel or buffer: how many buffers it may hold, the first sequence number it
 * expects, whether it is shared, and its mode.
 */
class ConfigurationBase {
	int capacity;
	int firstSequence;
	boolean shared;
	int mode;

	public void configure(int capacity, int firstSequence, boolean shared) {
		this.capacity = capacity;
		this.firstSequence = firstSequence;
		this.shared = shared;
	}
}
