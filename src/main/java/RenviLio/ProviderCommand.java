package RenviLio;

/**
 * The options a connection's settings give its operations: the parameters every operation starts
 * from.
 */
public class ProviderCommand extends DataRecord {
	public void set(String name, String value) {
		put(name, value);
	}
}
