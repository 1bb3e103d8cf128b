package RenviLio;

/**
 * The base of the metadata providers: initialize takes the context's output as rowWriter and the
 * context's connection.
 */
abstract class MetadataProviderBase {
	protected RequestContext.RowOutput rowWriter;
	protected DriverConnection connection;

	protected void initialize(RequestContext context) {
		rowWriter = context.getOutput();
		connection = (DriverConnection) context.getObject("connection");
	}
}
