package RenviLio;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The base of the operations that write a table's entities from an INSERT. The parameters are the
 * connection's options and the table's definition, which gives objectType, linePrefix (the entity,
 * e.g. Invoice: a source column InvoiceId names the entity lines go to) and lineOptions (where the
 * lines go: Line, or e.g. Invoice_Line, whose columns are Line_Amount ... and whose aggregate is
 * LineAggregate). Grouped source rows give one entity each, a row per line.
 */
abstract class EntityOperation {
	/**
	 * The operations that write an entity: a create, and an update of the entity params' "id" names.
	 */
	static final Map<String, Operation> operations = Map.of("qbippAddObject", new RestWriteOperation(), "qbippUpdateObject", new RestWriteOperation(true));

	protected DataRecord params;
	protected SqlStatement statement;
	protected BaseConnection connection;
	protected TableEngine engine;
	protected ExecutionContext serviceContext;
	protected String objectType, linePrefix, lineOptions;
	protected boolean groupLines;
	protected NodeList<SelectItem> lineSelectItems;
	protected List<DataRecord> records;
	protected int pendingCount = 1;
	/** QuickBooks Online takes at most 30 items in one batch request. */
	protected final int batchSize = 30;
	private final Map<DataRecord, List<DataRecord>> groups = new IdentityHashMap<DataRecord, List<DataRecord>>();

	/**
	 * Takes the parameters, the statement ("statement") and the connection from the context.
	 */
	protected void setContext(ExecutionContext context) {
		serviceContext = context;
		params = context.getItem();
		statement = (SqlStatement) context.getObject("statement");
		connection = (BaseConnection) context.getObject("connection");
		objectType = params.get("objecttype");
		linePrefix = params.get("entityname");
		lineOptions = StringUtils.valueOrDefault(params.get("pushonaggregate"), StringUtils.valueOrDefault(params.get("aggregatecolumns"), "").split(",")[0].replace("Aggregate", "")).replace('/', '_');
		records = new Vector<DataRecord>();
	}

	/**
	 * Reads the rows (their columns named as the map's targets) and groups them by the key column's
	 * value, in the order the groups first come: gives each group's first row, which loadRecord
	 * knows the group by.
	 */
	protected DataRecord[] groupRows(ExecutionContext context, ResultReader rows, String key, ColumnMap map) {
		Map<String, DataRecord> first = new LinkedHashMap<String, DataRecord>();
		while (rows.next()) {
			DataRecord row = context.createItem();
			for (int i = 0; i < map.targetNames.length; i++) row.put(map.targetNames[i], rows.getValue(i));
			groups.computeIfAbsent(first.computeIfAbsent(rows.getValue(rows.getColumnIndex(key)), value -> row), head -> new ArrayList<DataRecord>()).add(row);
		}
		return first.values().toArray(new DataRecord[0]);
	}

	/**
	 * Puts the row's values in the parameters. With groupLines, each row of its group adds its
	 * columns to lineSelectItems, one line each; pendingCount is the number of lines.
	 */
	protected void loadRecord(DataRecord row) {
		StringUtils.copyTo(row, params, true);
		List<DataRecord> lines = groups.getOrDefault(row, List.of(row));
		for (DataRecord line : lines) {
			for (int i = 0; groupLines && i < line.size(); i++) lineSelectItems.add(new ColumnExpression(line.getName(i), new Literal(line.get(i) == null ? LiteralType.NULL : LiteralType.STRING, line.get(i))));
		}
		pendingCount = lines.size();
	}

	/**
	 * For lines going to an entity that exists (the parameters or the statement name its Id in
	 * linePrefix + "id"), that entity as the service holds it: its SyncToken and its lines (the
	 * aggregate); else null.
	 */
	protected DataRecord getLineContext(ExecutionContext context, String table) throws JsonException {
		String id = StringUtils.valueOrDefault(params.get(linePrefix + "id"), SelectItemValues.get(statement.getSelect().getColumns(), linePrefix + "id"));
		if (StringUtils.isEmpty(id)) return null;
		DataRecord query = context.createItem();
		StringUtils.copyTo(params, query, false);
		query.put("query", StringUtils.format("SELECT * FROM {0} WHERE Id = '{1}'", new String[] {linePrefix, id.replace("'", "\\'")}));
		query.put("pushonaggregate", "");
		query.put("aggregatecolumns", lineOptions + "Aggregate");
		List<DataRecord> found = new ArrayList<DataRecord>();
		context.execute(new QueryOperation(), query, found::add);
		if (found.isEmpty()) throw Errors.create("500", "No {0} has the Id {1}.", linePrefix, id);
		return found.get(0);
	}

	/**
	 * The columns the request writes, comma separated: of all ("*") the statement sets, those that
	 * are the entity's fields, then the lines' aggregate when there are lines.
	 */
	protected static String buildIncludeColumns(ExecutionContext context, EntityOperation operation, String columns, String table) {
		String aggregate = operation.lineOptions + "Aggregate", line = operation.lineOptions + "_";
		StringBuilder names = new StringBuilder();
		for (SelectItem item : operation.statement.getSelect().getColumns()) {
			String name = ((ColumnExpression) item).getColumnName();
			if (!name.equalsIgnoreCase("AutoInvoice") && !name.equalsIgnoreCase(operation.linePrefix + "id") && !name.equalsIgnoreCase(aggregate) && !name.regionMatches(true, 0, line, 0, line.length())) names.append(name).append(',');
		}
		return names.append(StringUtils.isEmpty(operation.params.get(aggregate)) ? "" : aggregate).toString();
	}

	/**
	 * Hands the records on to the statement's result. In a batch each also tells with AffectedRows
	 * whether it went in.
	 */
	protected void complete(boolean batch) throws JsonException {
		for (DataRecord record : records) {
			if (batch && record.get("AffectedRows") == null) record.put("AffectedRows", "false".equals(record.get("Success")) ? "0" : "1");
			for (int i = 0; i < record.size(); i++) serviceContext.putValue(record.getName(i), record.get(i));
			serviceContext.flush();
		}
	}

	/**
	 * The results of the rows sent from the source table into the table: the batch's records.
	 */
	protected void processResults(ExecutionContext context, String table, String source) throws JsonException {
		complete(true);
	}
}
