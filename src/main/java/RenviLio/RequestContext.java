package RenviLio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * What a running operation reads and writes: its parameters, the shared objects (the connection
 * as "connection"), and its output, whose flushed rows go to the context's handler.
 */
public class RequestContext {
	private final DataRecord parameters;
	private final RecordHandler handler;
	private final Map<String, Object> objects;
	private final RowOutput output = new RowOutput();
	private final ArrayList<DataRecord> held = new ArrayList<DataRecord>();

	RequestContext(DataRecord parameters, RecordHandler handler, Map<String, Object> objects) {
		this.parameters = parameters;
		this.handler = handler;
		this.objects = objects;
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	/**
	 * The parameters, as the request carries them.
	 */
	public DataRecord getRequest() {
		return parameters;
	}

	public Object getObject(String name) {
		return objects.get(name);
	}

	Map<String, Object> getObjects() {
		return objects;
	}

	public RowOutput getOutput() {
		return output;
	}

	public void putValue(String name, String value) {
		output.put(name, value);
	}

	/**
	 * Ends the output's row: with auto flush it goes to the handler at once, else when the context
	 * ends.
	 */
	public void flush() throws JsonException {
		DataRecord row = new DataRecord();
		for (String name : output.order) {
			if (output.values.containsKey(name)) row.put(name, output.values.get(name));
		}
		output.values.clear();
		output.order.clear();
		if (output.autoFlush) handler.addRecord(row);
		else held.add(row);
	}

	/**
	 * Hands on the rows held back.
	 */
	void end() throws JsonException {
		for (DataRecord row : held) handler.addRecord(row);
		held.clear();
	}

	/**
	 * The row being written: its values by name, and the order the names came in.
	 */
	public class RowOutput {
		private Map<String, String> values = new HashMap<String, String>();
		private final ArrayList<String> order = new ArrayList<String>();
		private boolean autoFlush;

		public void setAutoFlush(boolean autoFlush) {
			this.autoFlush = autoFlush;
		}

		/**
		 * The map the row's values are kept in.
		 */
		@SuppressWarnings("unchecked")
		public void setValues(Map values) {
			this.values = values;
		}

		public Map<String, String> getBuffer() {
			return values;
		}

		public void put(String name, String value) {
			if (!values.containsKey(name)) order.add(name);
			values.put(name, value);
		}

		public void endRow() throws RsbException {
			try {
				flush();
			}
			catch (JsonException e) {
				throw new RsbException(e.getCode(), e.getMessage());
			}
		}
	}
}
