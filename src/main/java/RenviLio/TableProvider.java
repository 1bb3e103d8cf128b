package RenviLio;

/**
 * Writes one row per table into the context's output.
 */
interface TableProvider {
	String getDescription();

	void defineTables(RequestContext context) throws RsbException;
}
