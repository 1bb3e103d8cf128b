package RenviLio;

import java.nio.charset.Charset;

/**
 * Queries one entity of the service and hands each row on to the context's handler. It asks for
 * "SELECT * FROM entityname" a page (chunksize entities) at a time, from STARTPOSITION 1 on while
 * XmlRowHandler gives the next position (rows@next, or nextpageoverride for a page that gave no
 * rows), or once for a given "query". The rows are the entities under customfieldxpath, or with
 * pushonaggregate one per line (linekey the line's id). An answer with an error status is read as
 * a Fault and raised.
 */
class QueryOperation extends RestOperation implements Operation, RecordHandler {
	private int next;
	private String faultCode, faultMessage;

	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public void execute(ExecutionContext ctx) throws JsonException {
		context = ctx;
		initialize(true);
		String entity = ctx.getParameter("entityname"), xpath = ctx.getParameter("customfieldxpath"), given = ctx.getParameter("query");
		for (int start = 1; start > 0; start = given == null ? next : 0) {
			next = 0;
			String query = given != null ? given : "SELECT * FROM " + entity + " STARTPOSITION " + start + " MAXRESULTS " + StringUtils.valueOrDefault(ctx.getParameter("chunksize"), "500");
			read(call("/query?query=" + StringUtils.urlEncode(query), null), given != null ? "/IntuitResponse/QueryResponse" : xpath.substring(0, xpath.indexOf("/" + entity)), entity);
		}
	}

	/**
	 * A request to the company's address plus the path (or to a full address), signed with the
	 * context's token; with a body, a POST of that XML.
	 */
	HttpCall call(String path, String body) {
		String base = StringUtils.isEmpty(context.getParameter("CustomBaseURL"))
				? (StringUtils.parseBoolean(context.getParameter("UseSandbox"), false) ? "https://sandbox-quickbooks.api.intuit.com" : "https://quickbooks.api.intuit.com")
				: context.getParameter("CustomBaseURL");
		String url = path.startsWith("/") ? base + "/v3/company/" + context.getParameter("realmId") + path : path;
		HttpCall call = new HttpCall(context, context.getItem());
		call.request.setUrl(url);
		call.request.setHeader("Authorization", OAuthSigner.sign(authSettings, body == null ? "GET" : "POST", url));
		if (body != null) call.post(body);
		return call;
	}

	/**
	 * Sends the call and reads the rows of its answer under root/element. A Fault is raised, except
	 * in a batch answer (isBatchOperation), whose items, Faults too, go to the context's handler.
	 */
	void read(HttpCall call, String root, String element) throws JsonException {
		call.client.send();
		boolean fault = call.getStatusCode() >= 400, items = !fault && StringUtils.parseBoolean(context.getParameter("isBatchOperation"), false);
		faultCode = faultMessage = null;
		XmlRowHandler reader = new XmlRowHandler(items ? context : new RequestContext(context.getItem(), this, context.getObjects()));
		reader.setIdName(context.getParameter("pushonaggregate"));
		reader.setLineElementName(context.getParameter("linekey"));
		String content = new String(call.getResponseBytes(), Charset.forName(call.client.getCharset()));
		if (items) reader.startBatch(root, element, content);
		else {
			reader.start(fault ? "/IntuitResponse" : root, element);
			reader.setContent(content);
			reader.flush();
		}
		if (fault) throw new JsonException(StringUtils.valueOrDefault(faultCode, "" + call.getStatusCode()), StringUtils.valueOrDefault(faultMessage, "HTTP status " + call.getStatusCode()));
	}

	/**
	 * Takes the paging values off each row; a Fault's row gives the error.
	 */
	@Override
	public void addRecord(DataRecord row) throws JsonException {
		if ("false".equals(row.get("Success"))) {
			faultCode = row.get("ErrorStatusCode");
			faultMessage = row.get("ErrorMessage") + ": " + row.get("ErrorDescription");
		}
		else if (row.get("nextpageoverride") != null) next = StringUtils.parseInt(row.get("nextpageoverride"));
		else {
			if (row.get("rows@next") != null) next = StringUtils.parseInt(row.get("rows@next"));
			row.remove("rows@next");
			for (int i = 0; i < row.size(); i++) context.putValue(row.getName(i), row.get(i));
			context.flush();
		}
	}
}
