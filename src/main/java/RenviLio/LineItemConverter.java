package RenviLio;

/**
 * Turns an INSERT's values into the entity's fields and lines, in the parameters: each constant
 * value goes in under its column; the lines go in the lines' aggregate (e.g. LineAggregate), in
 * order: those of the entity being updated (the line context, its subtotal line left to the
 * service), those of the aggregate value given (rows as XML, or the rows of a Table#TEMP, each a
 * line), then the line columns (e.g. Line_Amount): those of the statement, or of the grouped items,
 * where a column coming again starts the next line.
 */
class LineItemConverter {
	private NodeList<SelectItem> items;
	private String lineOptions;
	private DataRecord lineContext;
	private TableEngine engine;

	LineItemConverter() {
	}

	/**
	 * With grouped, the items give the lines and the statement's line columns are left out.
	 */
	LineItemConverter(NodeList<SelectItem> items, boolean grouped) {
		this.items = grouped ? items : null;
	}

	/**
	 * Where the lines go: e.g. Line, or Invoice_Line.
	 */
	void setLineOptions(String lineOptions) {
		this.lineOptions = lineOptions;
	}

	/**
	 * The entity the lines are added to (its SyncToken and aggregate), or null for a new one.
	 */
	void setLineContext(DataRecord lineContext) {
		this.lineContext = lineContext;
	}

	/**
	 * The company's country changes none of the fields written here.
	 */
	void setCountryCode(String countryCode) {
	}

	void setEngine(TableEngine engine) {
		this.engine = engine;
	}

	void convert(SqlStatement statement, DataRecord params, ExecutionContext context, boolean online) throws JsonException {
		String aggregate = lineOptions + "Aggregate", prefix = lineOptions + "_";
		for (SelectItem item : statement.getSelect().getColumns()) {
			if (item.isConstant()) params.put(((ColumnExpression) item).getColumnName(), SelectItemValues.value(item));
		}
		StringBuilder lines = new StringBuilder();
		if (lineContext != null) {
			params.put("SyncToken", lineContext.get("SyncToken"));
			lines.append(StringUtils.valueOrDefault(lineContext.get(aggregate), "").replaceAll("(?s)<Row>((?!</Row>).)*SubTotalLineDetail((?!</Row>).)*</Row>", ""));
		}
		String given = StringUtils.valueOrDefault(params.get(aggregate), "");
		if (given.toUpperCase().endsWith("#TEMP")) {
			for (ResultReader rows = engine.query(new TableRef(given)); rows.next();) {
				DataRecord line = new DataRecord();
				for (String name : rows.getColumnNames()) {
					if (name.regionMatches(true, 0, prefix, 0, prefix.length())) line.put(name.substring(prefix.length()), rows.getValue(rows.getColumnIndex(name)));
				}
				lines.append(row(line));
			}
		}
		else lines.append(given);
		DataRecord line = new DataRecord();
		for (SelectItem item : items != null ? items : statement.getSelect().getColumns()) {
			String name = ((ColumnExpression) item).getColumnName();
			if (!name.regionMatches(true, 0, prefix, 0, prefix.length())) continue;
			if (line.indexOf(name.substring(prefix.length())) >= 0) {
				lines.append(row(line));
				line = new DataRecord();
			}
			line.put(name.substring(prefix.length()), items != null ? SelectItemValues.value(item) : params.get(name));
		}
		lines.append(row(line));
		params.put(aggregate, lines.length() > 0 ? lines.toString() : null);
	}

	/**
	 * A line as a row of its aggregate; none without a value.
	 */
	private static String row(DataRecord line) {
		String fields = RestWriteOperation.write(line);
		return fields.isEmpty() ? "" : "<Row>" + fields + "</Row>";
	}
}
