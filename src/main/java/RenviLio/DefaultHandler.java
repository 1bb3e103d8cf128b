package RenviLio;

/**
 * Any other clause: the statement's own query.
 */
class DefaultHandler extends ClauseHandler {
	DefaultHandler(QueryContext context) {
		super(context);
	}

	@Override
	protected QueryNode createQuery(QueryContext info, RequestInfo ri) {
		return (QueryNode) info.getStatement();
	}
}
