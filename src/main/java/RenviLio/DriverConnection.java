package RenviLio;

/**
 * What the provider's parts ask of the connection they run for.
 */
public interface DriverConnection {
	String getCatalog();

	String getSchema();
}
