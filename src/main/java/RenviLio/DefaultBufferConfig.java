/*
 * Preset BufferConfig whose mode is forced to 3 after configure runs.
 */
package RenviLio;

class DefaultBufferConfig extends BufferConfig {
	public DefaultBufferConfig() {
		super.configure(7, 5, false);
		mode = 3;
	}
}
