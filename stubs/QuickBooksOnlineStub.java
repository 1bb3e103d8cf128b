/*
 * A stand-in for the QuickBooks Online service, used by the project's tests and its example; it is
 * not the service. It keeps one company in memory, seeded from stubs/company.xml (or the file given
 * as the second argument), and answers under /v3/company/{realmId}/:
 *   GET query?query=...  (or POST query, the query as the body)   the query language, over the store
 *   POST {entity}        (?operation=update to change one)         one entity from an XML body
 *   POST batch                                                      an IntuitBatchRequest
 * Attachables carry a TempDownloadUri on this server, served without authorization. Answers are
 * XML, or JSON where the request's Accept (or, with no Accept for XML, its Content-Type) asks for it.
 * Run: java stubs/QuickBooksOnlineStub.java PORT [SEED]  (PORT 0 takes a free port). It prints
 * "listening on PORT" once it serves and stops at the end of its standard input or when killed.
 */
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves a fake QuickBooks Online company from one JDK HttpServer. The constructor loads the seed
 * XML into the DOM db and indexes each top-level entity by tag in store; for each Attachable it
 * moves the base64 Data into files and puts a Size element in its place. handle picks XML or JSON
 * for the answer, sends downloads straight out, and passes every other request to route, which
 * checks the path, the bearer token and the realm before running a Query, a save or a batch. Each
 * answer is built in a fresh output document, and any Fault thrown along the way becomes a Fault
 * element. save changes db and store in place, so created and updated entities last for the life
 * of the process and later queries see them; base is reset on each request and read by export when
 * it adds download addresses.
 */
public class QuickBooksOnlineStub {
	static final String NS = "http://schema.intuit.com/finance/v3";
	/** The entities the stand-in knows; those absent from the seed start empty. */
	static final List<String> ENTITIES = List.of("Attachable", "CompanyCurrency", "CreditMemo", "Customer", "Estimate",
		"Invoice", "Item", "JournalCode", "Payment", "PurchaseOrder", "RecurringTransaction", "RefundReceipt", "SalesReceipt");
	/** Entities that must name an existing customer when created. */
	static final Set<String> CUSTOMER_TXNS = Set.of("CreditMemo", "Estimate", "Invoice", "Payment", "RefundReceipt", "SalesReceipt");
	/** Elements answered as JSON arrays even when single. */
	static final Set<String> ARRAYS = Set.of("Line", "LinkedTxn", "CustomField", "AttachableRef", "Error", "BatchItemResponse");
	static final Pattern TOKEN = Pattern.compile("\\s*('(?:\\\\.|[^'\\\\])*'|<=|>=|<>|!=|[=<>(),*]|[\\w.\\-:%]+)");

	final Document db;
	final String realm;
	final Map<String, List<Element>> store = new LinkedHashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final String token = UUID.randomUUID().toString().replace("-", "");
	/** This server's address as the current request names it (requests are served one at a time). */
	String base;

	public static void main(String[] args) throws Exception {
		QuickBooksOnlineStub stub = new QuickBooksOnlineStub(Path.of(args.length > 1 ? args[1] : "stubs/company.xml"));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", stub::handle);
		server.start();
		System.out.println("listening on " + server.getAddress().getPort());
		System.out.flush();
		System.in.transferTo(OutputStream.nullOutputStream());
		server.stop(0);
		System.exit(0);
	}

	QuickBooksOnlineStub(Path seed) throws Exception {
		db = parse(Files.readAllBytes(seed));
		Element company = db.getDocumentElement();
		realm = company.getAttribute("realmId");
		for (Element e : children(company)) {
			Element data = child(e, "Data");
			if (e.getTagName().equals("Attachable") && data != null) {
				byte[] bytes = Base64.getDecoder().decode(data.getTextContent().trim());
				files.put(text(e, "Id"), bytes);
				e.replaceChild(element("Size", "" + bytes.length), data);
			}
			store.computeIfAbsent(e.getTagName(), k -> new ArrayList<>()).add(e);
		}
	}

	/** A refusal: the HTTP status and the Fault's type, Error code, Message, Detail and element. */
	static class Fault extends Exception {
		final int status;
		final String type, code, detail, element;

		Fault(int status, String type, String code, String message, String detail, String element) {
			super(message);
			this.status = status;
			this.type = type;
			this.code = code;
			this.detail = detail;
			this.element = element;
		}

		Element toElement(Document out) {
			Element fault = out.createElement("Fault"), error = add(fault, "Error", null);
			fault.setAttribute("type", type);
			error.setAttribute("code", code);
			if (element != null)
				error.setAttribute("element", element);
			add(error, "Message", getMessage());
			add(error, "Detail", detail);
			return fault;
		}
	}

	static Fault invalid(String code, String message, String detail, String element) {
		return new Fault(400, "ValidationFault", code, message, detail, element);
	}

	void handle(HttpExchange ex) throws IOException {
		Headers h = ex.getRequestHeaders();
		String accept = String.valueOf(h.getFirst("Accept")), type = String.valueOf(h.getFirst("Content-Type"));
		boolean json = accept.contains("json") || !accept.contains("xml") && type.contains("json");
		base = "http://" + (h.getFirst("Host") != null ? h.getFirst("Host") : "localhost:" + ex.getLocalAddress().getPort());
		Document out = newDocument();
		Element answer;
		int status = 200;
		try {
			String[] path = ex.getRequestURI().getPath().split("/");
			if (path.length == 4 && path[1].equals("download")) {
				download(ex, path[2], path[3]);
				return;
			}
			answer = route(ex, path, out);
		}
		catch (Exception e) {
			Fault f = e instanceof Fault ? (Fault) e : new Fault(500, "SystemFault", "10000", "An application error has occurred", e.toString(), null);
			status = f.status;
			answer = envelope(out, "IntuitResponse");
			answer.appendChild(f.toElement(out));
		}
		String body = json ? "{" + members(answer) + "}" : "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" + xml(answer);
		send(ex, status, (json ? "application/json" : "application/xml") + ";charset=UTF-8", body.getBytes(UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	Element route(HttpExchange ex, String[] path, Document out) throws Exception {
		String method = ex.getRequestMethod(), op = path.length == 5 ? path[4] : "";
		if (path.length != 5 || !path[1].equals("v3") || !path[2].equals("company"))
			throw new Fault(400, "ValidationFault", "500", "Unsupported Operation", "No operation is served at " + ex.getRequestURI().getPath(), null);
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		// Any non-blank Bearer token passes here, unlike the service, which accepts only a valid
		// OAuth 2.0 access token and answers any other with 401.
		if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).isBlank())
			throw new Fault(401, "AUTHENTICATION", "3200", "AuthenticationFailed", "The request carries no Authorization: Bearer token", null);
		if (!path[3].equals(realm))
			throw new Fault(401, "AUTHENTICATION", "3100", "ApplicationAuthorizationFailed", "The token gives no access to company " + path[3], null);
		// Only the query and operation parameters are read; others such as minorversion are
		// ignored, whereas the service shapes some answers by minorversion.
		Map<String, String> params = params(ex.getRequestURI().getRawQuery());
		Element answer = envelope(out, "IntuitResponse");
		// Anything other than query, batch, create and update ends in Unsupported Operation, while
		// the service also reads one entity by GET on its Id and deletes with operation=delete.
		if (op.equals("query") && method.equals("GET") && params.containsKey("query"))
			answer.appendChild(query(out, params.get("query")));
		else if (op.equals("query") && method.equals("POST"))
			answer.appendChild(query(out, new String(ex.getRequestBody().readAllBytes(), UTF_8)));
		else if (op.equals("batch") && method.equals("POST"))
			return batch(out, readXml(ex));
		else if (canonical(op) != null && method.equals("POST"))
			answer.appendChild(export(out, save(canonical(op), readXml(ex), "update".equals(params.get("operation"))), null));
		else
			throw new Fault(400, "ValidationFault", "500", "Unsupported Operation", "Operation " + method + " " + op + " is not supported", null);
		return answer;
	}

	void download(HttpExchange ex, String id, String key) throws IOException {
		byte[] bytes = key.equals(token) ? files.get(id) : null;
		if (bytes == null)
			send(ex, 404, "text/plain", "No such download\n".getBytes(UTF_8));
		else
			send(ex, 200, text(find("Attachable", id), "ContentType"), bytes);
	}

	// ---- queries

	/** One query of the service's query language: SELECT, FROM, WHERE ... AND, ORDERBY, STARTPOSITION, MAXRESULTS. */
	static class Query {
		final List<String> tokens = new ArrayList<>();
		final List<String[]> where = new ArrayList<>(); // field, operator, values
		final List<String[]> order = new ArrayList<>(); // field, ASC or DESC
		String entity;
		List<String> fields;
		boolean count;
		int start = 1, max = 100, at;

		Query(String text) throws Fault {
			text = text.trim();
			Matcher m = TOKEN.matcher(text);
			while (m.regionStart() < text.length()) {
				if (!m.lookingAt())
					throw bad(text.substring(m.regionStart()).trim());
				tokens.add(m.group(1));
				m.region(m.end(), text.length());
			}
			word("SELECT");
			if (accept("COUNT")) {
				word("(");
				word("*");
				word(")");
				count = true;
			}
			else if (!accept("*")) {
				fields = new ArrayList<>();
				do fields.add(next()); while (accept(","));
			}
			word("FROM");
			entity = canonical(next());
			if (entity == null)
				throw bad(tokens.get(at - 1) + " (no such entity)");
			if (accept("WHERE"))
				do {
					List<String> c = new ArrayList<>(List.of(next(), next().toUpperCase()));
					if (c.get(1).equals("IN")) {
						word("(");
						do c.add(value()); while (accept(","));
						word(")");
					}
					else if (c.get(1).matches("=|<|>|<=|>=|<>|!=|LIKE"))
						c.add(value());
					else
						throw bad(c.get(1));
					where.add(c.toArray(new String[0]));
				} while (accept("AND"));
			if (accept("ORDERBY"))
				do {
					String field = next();
					boolean desc = accept("DESC");
					if (!desc)
						accept("ASC");
					order.add(new String[] {field, desc ? "DESC" : "ASC"});
				} while (accept(","));
			if (accept("STARTPOSITION"))
				start = number();
			if (accept("MAXRESULTS"))
				max = Math.min(number(), 1000);
			if (at < tokens.size())
				throw bad(tokens.get(at));
			if (start < 1 || max < 1)
				throw invalid("4000", "Error parsing query", "QueryParserError: STARTPOSITION and MAXRESULTS must be at least 1", null);
		}

		static Fault bad(String what) {
			return invalid("4000", "Error parsing query", "QueryParserError: cannot read the query at " + what, null);
		}

		boolean accept(String word) {
			if (at < tokens.size() && tokens.get(at).equalsIgnoreCase(word)) {
				at ++;
				return true;
			}
			return false;
		}

		void word(String word) throws Fault {
			if (!accept(word))
				throw bad(at < tokens.size() ? tokens.get(at) : "its end, expecting " + word);
		}

		String next() throws Fault {
			if (at >= tokens.size())
				throw bad("its end");
			return tokens.get(at ++);
		}

		String value() throws Fault {
			String v = next();
			return v.startsWith("'") ? v.substring(1, v.length() - 1).replaceAll("\\\\(.)", "$1") : v;
		}

		int number() throws Fault {
			String n = next();
			try {
				return Integer.parseInt(n);
			}
			catch (NumberFormatException e) {
				throw bad(n);
			}
		}

		boolean matches(Element e) {
			for (String[] c : where) {
				String v = value(e, c[0]);
				boolean ok = false;
				for (int k = 2; v != null && k < c.length && !ok; k ++) {
					int d = cmp(v, c[k]);
					ok = switch (c[1]) {
						case "=", "IN" -> d == 0;
						case "<" -> d < 0;
						case ">" -> d > 0;
						case "<=" -> d <= 0;
						case ">=" -> d >= 0;
						case "LIKE" -> Pattern.compile(Arrays.stream(c[k].split("%", -1)).map(Pattern::quote).collect(Collectors.joining(".*")),
							Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(v).matches();
						default -> d != 0;
					};
				}
				if (!ok)
					return false;
			}
			return true;
		}

		int compare(Element a, Element b) {
			for (String[] o : order) {
				int d = cmp(String.valueOf(value(a, o[0])), String.valueOf(value(b, o[0])));
				if (d != 0)
					return o[1].equals("DESC") ? -d : d;
			}
			return 0;
		}

		/** Numbers compare as numbers, anything else as text ignoring case (ISO dates sort right). */
		static int cmp(String a, String b) {
			try {
				return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim()));
			}
			catch (NumberFormatException e) {
				return a.compareToIgnoreCase(b);
			}
		}

		/** The text of a field path such as CustomerRef or MetaData.CreateTime; null where absent. */
		static String value(Element e, String path) {
			for (String step : path.split("\\.")) {
				e = child(e, step);
				if (e == null)
					return null;
			}
			return e.getTextContent();
		}
	}

	Element query(Document out, String text) throws Fault {
		Query q = new Query(text);
		List<Element> hits = new ArrayList<>();
		for (Element e : store.getOrDefault(q.entity, List.of()))
			if (q.matches(e))
				hits.add(e);
		hits.sort(q::compare);
		Element response = out.createElement("QueryResponse");
		response.setAttribute("totalCount", "" + hits.size());
		if (q.count)
			return response;
		List<Element> page = hits.subList(Math.min(q.start - 1, hits.size()), Math.min(q.start - 1 + q.max, hits.size()));
		response.setAttribute("startPosition", "" + q.start);
		response.setAttribute("maxResults", "" + page.size());
		for (Element e : page)
			response.appendChild(export(out, e, q.fields));
		return response;
	}

	/** A copy of a stored entity for an answer, with its download address, cut to the fields asked for. */
	Element export(Document out, Element e, List<String> fields) {
		Element copy = (Element) out.importNode(e, true);
		String id = text(copy, "Id");
		if (copy.getTagName().equals("Attachable") && files.containsKey(id))
			add(copy, "TempDownloadUri", base + "/download/" + id + "/" + token);
		if (fields != null)
			for (Element c : children(copy))
				if (fields.stream().noneMatch(c.getTagName()::equalsIgnoreCase))
					copy.removeChild(c);
		return copy;
	}

	// ---- creates, updates and batches

	/** Checks, then creates (next Id, SyncToken 0) or updates (fields of the body replace the stored ones) one entity. */
	Element save(String entity, Element body, boolean update) throws Fault {
		if (entity == null || !body.getTagName().equals(entity))
			throw invalid("2010", "Request has invalid or unsupported property", "Unknown or unexpected entity " + body.getTagName(), body.getTagName());
		Element ref = child(body, "CustomerRef");
		if (ref == null && !update && CUSTOMER_TXNS.contains(entity))
			throw invalid("2020", "Required param missing, need to supply the required value for the API", "Required parameter CustomerRef is missing in the request", "CustomerRef");
		if (ref != null && find("Customer", ref.getTextContent()) == null)
			throw invalid("2500", "Invalid Reference Id", "Invalid Reference Id : Customer " + ref.getTextContent() + " does not exist", "CustomerRef");
		for (Element line : named(body, "Line"))
			if (!String.valueOf(text(line, "Amount")).trim().matches("null|-?\\d+(\\.\\d+)?"))
				throw invalid("2010", "Request has invalid or unsupported property", "Line Amount " + text(line, "Amount") + " is not a number", "Amount");
		List<Element> list = store.computeIfAbsent(entity, k -> new ArrayList<>());
		Element e = (Element) db.importNode(body, true), old = update ? find(entity, text(body, "Id")) : null;
		e.removeAttribute("xmlns");
		// The body's SyncToken is never compared with the stored one, unlike the service, which
		// refuses an update carrying a stale SyncToken. Fields left out of the body also stay as
		// they were even without sparse="true", whereas the service's full update clears them.
		if (update) {
			if (old == null)
				throw invalid("610", "Object Not Found", "No " + entity + " has the Id " + text(body, "Id"), "Id");
			for (String name : new LinkedHashSet<>(children(e).stream().map(Element::getTagName).toList())) {
				if (name.equals("Id") || name.equals("SyncToken"))
					continue;
				List<Element> olds = named(old, name);
				for (Element c : named(e, name))
					old.insertBefore(c, olds.isEmpty() ? null : olds.get(0));
				olds.forEach(old::removeChild);
			}
			child(old, "SyncToken").setTextContent("" + (Integer.parseInt(text(old, "SyncToken")) + 1));
			e = old;
		}
		else {
			int id = list.stream().map(x -> text(x, "Id")).filter(s -> s.matches("\\d+")).mapToInt(Integer::parseInt).max().orElse(0) + 1;
			for (String name : List.of("Id", "SyncToken"))
				named(e, name).forEach(e::removeChild);
			e.insertBefore(element("SyncToken", "0"), e.getFirstChild());
			e.insertBefore(element("Id", "" + id), e.getFirstChild());
			e.setAttribute("domain", "QBO");
			e.setAttribute("sparse", "false");
		}
		int lineId = named(e, "Line").stream().map(l -> String.valueOf(text(l, "Id"))).filter(s -> s.matches("\\d+")).mapToInt(Integer::parseInt).max().orElse(0);
		for (Element line : named(e, "Line")) {
			String detail = text(line, "DetailType");
			if (detail != null && !detail.equals("SubTotalLineDetail") && child(line, "Id") == null) {
				Element id = element("Id", "" + ++ lineId);
				line.insertBefore(id, line.getFirstChild());
				if (child(line, "LineNum") == null)
					line.insertBefore(element("LineNum", "" + lineId), id.getNextSibling());
			}
		}
		if (child(body, "Line") != null && child(body, "TotalAmt") == null) {
			BigDecimal total = BigDecimal.ZERO;
			for (Element line : named(e, "Line"))
				if (!"SubTotalLineDetail".equals(text(line, "DetailType")) && text(line, "Amount") != null)
					total = total.add(new BigDecimal(text(line, "Amount").trim()));
			(child(e, "TotalAmt") != null ? child(e, "TotalAmt") : add(e, "TotalAmt", null)).setTextContent(total.toPlainString());
		}
		if (!update && entity.equals("Invoice") && child(e, "Balance") == null && child(e, "TotalAmt") != null)
			add(e, "Balance", text(e, "TotalAmt"));
		NodeList all = e.getElementsByTagName("*");
		for (int k = 0; k < all.getLength(); k ++) {
			Element r = (Element) all.item(k);
			String name = r.getTagName();
			Element target = name.endsWith("Ref") && !r.hasAttribute("name") ? find(name.substring(0, name.length() - 3), r.getTextContent()) : null;
			if (target != null)
				r.setAttribute("name", text(target, "DisplayName") != null ? text(target, "DisplayName") : String.valueOf(text(target, "Name")));
		}
		if (!update) {
			list.add(e);
			db.getDocumentElement().appendChild(e);
		}
		return e;
	}

	Element batch(Document out, Element request) throws Fault {
		List<Element> items = named(request, "BatchItemRequest");
		if (!request.getTagName().equals("IntuitBatchRequest") || items.size() > 30)
			throw invalid("2010", "Request has invalid or unsupported property", "An IntuitBatchRequest of at most 30 BatchItemRequest is expected", null);
		Element answer = envelope(out, "IntuitBatchResponse");
		for (Element item : items) {
			Element response = add(answer, "BatchItemResponse", null);
			response.setAttribute("bId", item.getAttribute("bId"));
			List<Element> body = children(item);
			String op = item.getAttribute("operation");
			try {
				// An item with operation delete falls through to the refusal below, while the
				// service's batches also accept delete.
				if (body.size() == 1 && body.get(0).getTagName().equals("Query"))
					response.appendChild(query(out, body.get(0).getTextContent()));
				else if (body.size() == 1 && (op.equals("create") || op.equals("update")))
					response.appendChild(export(out, save(canonical(body.get(0).getTagName()), body.get(0), op.equals("update")), null));
				else
					throw invalid("2010", "Request has invalid or unsupported property", "A batch item holds one entity with operation create or update, or one Query", null);
			}
			catch (Fault f) {
				response.appendChild(f.toElement(out));
			}
		}
		return answer;
	}

	// ---- XML and JSON

	static Document newDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Document parse(byte[] xml) throws Exception {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		builder.setErrorHandler(new DefaultHandler());
		Document d = builder.parse(new ByteArrayInputStream(xml));
		strip(d.getDocumentElement());
		return d;
	}

	static Element readXml(HttpExchange ex) throws Exception {
		try {
			return parse(ex.getRequestBody().readAllBytes()).getDocumentElement();
		}
		catch (SAXException e) {
			throw invalid("2010", "Request has invalid or unsupported property", "The body is not XML: " + e.getMessage(), null);
		}
	}

	/** Drops comments and whitespace between elements: the service's answers hold none. */
	static void strip(Node n) {
		for (Node c = n.getFirstChild(), next; c != null; c = next) {
			next = c.getNextSibling();
			boolean between = c.getPreviousSibling() instanceof Element || next instanceof Element;
			if (c.getNodeType() == Node.COMMENT_NODE || c.getNodeType() == Node.TEXT_NODE && c.getNodeValue().isBlank() && between)
				n.removeChild(c);
			else
				strip(c);
		}
	}

	Element element(String name, String text) {
		Element e = db.createElement(name);
		e.setTextContent(text);
		return e;
	}

	static Element add(Element parent, String name, String text) {
		Element e = parent.getOwnerDocument().createElement(name);
		if (text != null)
			e.setTextContent(text);
		parent.appendChild(e);
		return e;
	}

	static Element envelope(Document out, String name) {
		Element e = out.createElement(name);
		e.setAttribute("xmlns", NS);
		e.setAttribute("time", OffsetDateTime.now().truncatedTo(ChronoUnit.MILLIS).toString());
		return e;
	}

	static List<Element> children(Element e) {
		List<Element> list = new ArrayList<>();
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element)
				list.add((Element) c);
		return list;
	}

	static List<Element> named(Element e, String name) {
		return children(e).stream().filter(c -> c.getTagName().equals(name)).toList();
	}

	/** The first child of that name, ignoring case. */
	static Element child(Element e, String name) {
		for (Element c : children(e))
			if (c.getTagName().equalsIgnoreCase(name))
				return c;
		return null;
	}

	static String text(Element e, String name) {
		Element c = child(e, name);
		return c == null ? null : c.getTextContent();
	}

	static String canonical(String entity) {
		return ENTITIES.stream().filter(entity::equalsIgnoreCase).findFirst().orElse(null);
	}

	Element find(String entity, String id) {
		for (Element e : store.getOrDefault(entity, List.of()))
			if (text(e, "Id").equals(id))
				return e;
		return null;
	}

	static Map<String, String> params(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw != null)
			for (String p : raw.split("&")) {
				int i = p.indexOf('=');
				map.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), UTF_8));
			}
		return map;
	}

	static String xml(Element e) {
		StringBuilder b = new StringBuilder("<").append(e.getTagName());
		NamedNodeMap a = e.getAttributes();
		for (int k = 0; k < a.getLength(); k ++)
			b.append(' ').append(a.item(k).getNodeName()).append("=\"").append(escape(a.item(k).getNodeValue())).append('"');
		if (!e.hasChildNodes())
			return b.append("/>").toString();
		b.append('>');
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
			b.append(c instanceof Element ? xml((Element) c) : escape(c.getNodeValue()));
		return b.append("</").append(e.getTagName()).append('>').toString();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** An element as JSON: text alone, or an object of its children, attributes and text ("value"). */
	static String json(Element e) {
		boolean plain = children(e).isEmpty() && e.getAttributes().getLength() == 0;
		return plain ? quote(e.getTextContent()) : "{" + members(e) + "}";
	}

	/** The members of an element's JSON object; repeated children, listed ones and query results become arrays. */
	static String members(Element e) {
		Map<String, List<String>> groups = new LinkedHashMap<>();
		for (Element c : children(e))
			groups.computeIfAbsent(c.getTagName(), k -> new ArrayList<>()).add(json(c));
		List<String> m = new ArrayList<>();
		groups.forEach((name, values) -> m.add(quote(name) + ":"
			+ (values.size() > 1 || ARRAYS.contains(name) || e.getTagName().equals("QueryResponse") ? "[" + String.join(",", values) + "]" : values.get(0))));
		NamedNodeMap a = e.getAttributes();
		for (int k = 0; k < a.getLength(); k ++)
			if (!a.item(k).getNodeName().equals("xmlns"))
				m.add(quote(a.item(k).getNodeName()) + ":" + (a.item(k).getNodeValue().matches("\\d+") ? a.item(k).getNodeValue() : quote(a.item(k).getNodeValue())));
		if (groups.isEmpty() && !e.getTextContent().isEmpty())
			m.add("\"value\":" + quote(e.getTextContent()));
		return String.join(",", m);
	}

	static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return b.append('"').toString();
	}
}
