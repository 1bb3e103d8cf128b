package RenviLio;

/**
 * The row and the bound parameters an expression is evaluated on. Implement it over a row and
 * call {@code expression.evaluate(ctx).getValue()}: a column reads {@link #getColumnValue} with its
 * name (a qualifier such as {@code c.} is not passed), a {@code ?} reads {@link #getParameter}
 * with its number (1 for the first {@code ?} of the statement). Values are plain Java objects
 * (String, Number, Boolean, null); comparisons and conditions give Boolean or null (unknown).
 */
interface EvaluationContext {
	Object getColumnValue(String name) throws Exception;

	Object getParameter(int index) throws Exception;
}
