package RenviLio;

/**
 * A RequestContext that also starts operations: each runs in a context of its own, with its own
 * parameters and handler and the same shared objects.
 */
public class ExecutionContext extends RequestContext {
	ExecutionContext(DataRecord parameters, RecordHandler handler, java.util.Map<String, Object> objects) {
		super(parameters, handler, objects);
	}

	/**
	 * The parameters as one record.
	 */
	public DataRecord getItem() {
		return getRequest();
	}

	public void execute(Operation operation, DataRecord parameters, RecordHandler handler) throws JsonException {
		ExecutionContext context = new ExecutionContext(parameters, handler, getObjects());
		operation.execute(context);
		context.end();
	}

	/**
	 * The item a reader reports to its listener (see PathUtils).
	 */
	DataRecord currentItem;

	public DataRecord getCurrentItem() {
		return currentItem;
	}

	public String getInput(String name) {
		return getParameter(name);
	}

	public void setOutput(String name, String value) {
		putValue(name, value);
	}

	/**
	 * Ends the output's row.
	 */
	public void pushOutput() throws JsonException {
		flush();
	}

	/**
	 * A new, empty record.
	 */
	public DataRecord createItem() {
		return new DataRecord();
	}
}
