package RenviLio;

/**
 * The values of an INSERT's column=value items.
 */
class SelectItemValues {
	/**
	 * The value the items give the column: that of the last item setting it to a constant (a value
	 * or a bound parameter); null when none does.
	 */
	static String get(NodeList<SelectItem> items, String name) throws JsonException {
		String value = null;
		for (SelectItem item : items) {
			if (item.isConstant() && ((ColumnExpression) item).getColumnName().equalsIgnoreCase(name)) value = value(item);
		}
		return value;
	}

	/**
	 * A constant item's value as text.
	 */
	static String value(SelectItem item) throws JsonException {
		try {
			Object value = item.evaluate(null).getValue();
			return value == null ? null : value.toString();
		}
		catch (Exception e) {
			throw new JsonException("500", StringUtils.toMessage(e));
		}
	}
}
