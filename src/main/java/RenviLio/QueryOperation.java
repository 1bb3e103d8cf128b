package RenviLio;

import java.nio.charset.Charset;

/**
 * Queries one entity of the service and hands each row on to the context's handler. It asks for
 * "SELECT * FROM entityname" a page (chunksize entities) at a time, from STARTPOSITION 1 on while
 * XmlRowHandler gives the next position (rows@next, or nextpageoverride for a page that gave no
 * rows). The rows are the entities under customfieldxpath, or with pushonaggregate one per line
 * (linekey the line's id). An answer with an error status is read as a Fault and raised.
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
		String base = StringUtils.isEmpty(ctx.getParameter("CustomBaseURL"))
				? (StringUtils.parseBoolean(ctx.getParameter("UseSandbox"), false) ? "https://sandbox-quickbooks.api.intuit.com" : "https://quickbooks.api.intuit.com")
				: ctx.getParameter("CustomBaseURL");
		String entity = ctx.getParameter("entityname"), xpath = ctx.getParameter("customfieldxpath");
		for (int start = 1; start > 0; start = next) {
			next = 0;
			String query = "SELECT * FROM " + entity + " STARTPOSITION " + start + " MAXRESULTS " + StringUtils.valueOrDefault(ctx.getParameter("chunksize"), "500");
			String url = base + "/v3/company/" + ctx.getParameter("realmId") + "/query?query=" + StringUtils.urlEncode(query);
			HttpCall call = new HttpCall(ctx, ctx.getItem());
			call.request.setUrl(url);
			call.request.setHeader("Authorization", OAuthSigner.sign(authSettings, "GET", url));
			call.client.send();
			boolean fault = call.getStatusCode() >= 400;
			XmlRowHandler reader = new XmlRowHandler(new RequestContext(ctx.getItem(), this, ctx.getObjects()));
			reader.start(fault ? "/IntuitResponse" : xpath.substring(0, xpath.indexOf("/" + entity)), entity);
			reader.setIdName(ctx.getParameter("pushonaggregate"));
			reader.setLineElementName(ctx.getParameter("linekey"));
			reader.setContent(new String(call.getResponseBytes(), Charset.forName(call.client.getCharset())));
			reader.flush();
			if (fault) throw new JsonException(StringUtils.valueOrDefault(faultCode, "" + call.getStatusCode()), StringUtils.valueOrDefault(faultMessage, "HTTP status " + call.getStatusCode()));
		}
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
