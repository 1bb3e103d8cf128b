package RenviLio;

/**
 * The base of the answer readers: the context they write to, and which elements start rows of an
 * aggregate column (those the table's aggregatecolumns name: "LineAggregate" makes Line one,
 * "Invoice_LineAggregate" too).
 */
abstract class BaseHandler {
	protected RequestContext context;

	protected boolean isRowElement(String qName) {
		for (String column : StringUtils.valueOrDefault(context.getParameter("aggregatecolumns"), "").split(",")) {
			String name = column.trim().replaceFirst("Aggregate$", "");
			if (name.substring(name.lastIndexOf('_') + 1).equals(qName)) return true;
		}
		return false;
	}
}
