package RenviLio;

/**
 * What the provider's parts ask of the connection they run for.
 */
public interface DriverConnection {
	String getCatalog();

	String getSchema();

	/**
	 * Refuses the operation when the connection does not grant the permission (e.g. "diskio").
	 */
	void checkPermission(String permission, String operation) throws JsonException;
}
