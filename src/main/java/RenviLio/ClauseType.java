package RenviLio;

/**
 * The clause of a select query a column reference sits in.
 */
enum ClauseType {
	COLUMNS, CRITERIA, GROUPBY, HAVING, ORDERBY
}
