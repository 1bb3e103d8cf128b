package RenviLio;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes to the service: posts one entity (a create, or with update a sparse update of the entity
 * whose Id the parameters give), or with isBatchOperation the batch request postDataBatch to
 * batchUrl. The answer is read as a query's; a batch's item by item.
 */
class RestWriteOperation extends QueryOperation {
	private final boolean update;

	RestWriteOperation() {
		this(false);
	}

	RestWriteOperation(boolean update) {
		this.update = update;
	}

	@Override
	public void execute(ExecutionContext ctx) throws JsonException {
		context = ctx;
		initialize(true);
		String entity = ctx.getParameter("entityname");
		if (StringUtils.parseBoolean(ctx.getParameter("isBatchOperation"), false)) read(call(ctx.getParameter("batchUrl"), ctx.getParameter("postDataBatch")), "/IntuitBatchResponse", "BatchItemResponse/" + entity);
		else read(call("/" + entity.toLowerCase() + (update ? "?operation=update" : ""), buildRequest(update ? ctx.getParameter("id") : null, false, ctx, ctx.getItem())), "/IntuitResponse", entity);
	}

	/**
	 * The entity's XML: with an id, a sparse update (Id and SyncToken first), else a create; then the
	 * item's includecolumns. A batch item takes the batch's namespace.
	 */
	String buildRequest(String id, boolean batchItem, ExecutionContext context, DataRecord item) {
		DataRecord fields = new DataRecord();
		List<String> names = new ArrayList<String>(id == null ? List.of() : List.of("Id", "SyncToken"));
		names.addAll(List.of(StringUtils.split(StringUtils.valueOrDefault(item.get("includecolumns"), ""), true, ',')));
		for (String name : names) fields.put(name, item.get(name));
		String entity = item.get("entityname");
		return "<" + entity + (batchItem ? "" : " xmlns=\"http://schema.intuit.com/finance/v3\"") + (id == null ? "" : " sparse=\"true\"") + ">" + write(fields) + "</" + entity + ">";
	}

	/**
	 * The fields as elements, a name's parts (split at "_") nesting them: BillAddr_City is
	 * <BillAddr><City>...; an aggregate (e.g. LineAggregate) holds its rows as XML, each <Row> (or
	 * <Line>) one element named as the aggregate. Fields without a value are left out.
	 */
	static String write(DataRecord fields) {
		StringBuilder xml = new StringBuilder();
		List<String> open = new ArrayList<String>();
		for (int i = 0; i < fields.size(); i++) {
			if (fields.get(i) == null) continue;
			String[] path = fields.getName(i).split("_");
			int same = 0;
			while (same < open.size() && same < path.length - 1 && open.get(same).equals(path[same])) same++;
			close(xml, open, same);
			for (int k = same; k < path.length - 1; k++) {
				xml.append('<').append(path[k]).append('>');
				open.add(path[k]);
			}
			String leaf = path[path.length - 1], row = leaf.replaceFirst("Aggregate$", "");
			if (!row.equals(leaf)) xml.append(fields.get(i).replaceAll("</?\\w*Aggregate>", "").replaceAll("<(/?)Row>", "<$1" + row + ">"));
			else xml.append('<').append(leaf).append('>').append(StringUtils.escapeXml(fields.get(i))).append("</").append(leaf).append('>');
		}
		close(xml, open, 0);
		return xml.toString();
	}

	/**
	 * Closes the open elements past the first keep.
	 */
	private static void close(StringBuilder xml, List<String> open, int keep) {
		while (open.size() > keep) xml.append("</").append(open.remove(open.size() - 1)).append('>');
	}
}
