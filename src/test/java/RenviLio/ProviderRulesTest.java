package RenviLio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import org.junit.jupiter.api.Test;

class ProviderRulesTest {
	static ProviderCommand configure(String product, String text) throws JsonException {
		ProviderCommand cmd = new ProviderCommand();
		QuickBooksSettings.configure(cmd, new ConnectionSettings(product, text));
		return cmd;
	}

	@Test
	void choosesClientPairAndService() throws JsonException {
		// Only prefixes of the client ids and secrets are compared. The product name and the
		// CDataApp value choose the pair, and the CDataApp value is given in two letter cases.
		assertTrue(configure("Driver", "").get("oauthclientid").startsWith("MRF35"));
		assertTrue(configure("Driver", "CDataApp=datasync").get("oauthclientid").startsWith("VgwkU"));
		assertTrue(configure("My EXCEL Add-In", "CDataApp=DataSync").get("oauthclientid").startsWith("0jpDN"));
		ProviderCommand sandbox = configure("Driver", "usesandbox=TRUE");
		assertEquals("true", sandbox.get("UseSandbox"));
		assertTrue(sandbox.get("oauthclientsecret").startsWith("Fikm2"));
		// A CustomBaseURL turns sandbox off even when UseSandbox=true is given, and the default
		// pair is used.
		ProviderCommand custom = configure("Driver", "UseSandbox=true;CustomBaseURL=http://localhost:1");
		assertEquals("false", custom.get("usesandbox"));
		assertTrue(custom.get("oauthclientid").startsWith("MRF35"));
	}

	@Test
	void readsCompanyPageSizeAndCallback() throws JsonException {
		// A quoted CompanyId holding only spaces leaves realmId unset, while _persist_companyid
		// sets it.
		assertNull(configure("Driver", "CompanyId='  '").get("realmId"));
		assertEquals("9", configure("Driver", "_persist_companyid=9").get("realmId"));
		// Without PageSize, chunksize is 500.
		assertEquals("500", configure("Driver", "").get("chunksize"));
		assertEquals("25", configure("Driver", "PageSize=25").get("chunksize"));
		// The callback URL is quoted so that its semicolon stays inside the value; its state query
		// parameter is split off into state, and the rest becomes callback_url.
		ProviderCommand state = configure("Driver", "CallbackURL=\"https://oauth.provider.example/oauth/?state=a;b\"");
		assertEquals(List.of("a;b", "https://oauth.provider.example/oauth/"), List.of(state.get("state"), state.get("callback_url")));
		// When the callback URL has no state parameter, state gets a URL-encoded local address.
		assertEquals("http%3A%2F%2Flocalhost%3A33333", configure("Driver", "CallbackURL=https://oauth.provider.example/oauth/").get("state"));
		assertEquals("", configure("Driver", "").get("callback_url"));
	}

	/**
	 * Reads the XML with XmlRowHandler as QueryOperation sets it up, and gives the rows.
	 */
	static List<DataRecord> read(String root, String xml, String... parameters) throws JsonException {
		DataRecord params = new DataRecord();
		params.put("entityname", "Invoice");
		for (int i = 0; i < parameters.length; i += 2) params.put(parameters[i], parameters[i + 1]);
		List<DataRecord> rows = new ArrayList<>();
		// RequestContext takes the parameters, a consumer that collects each finished row, and an
		// empty map; the calls below then run in order: start, setIdName, setLineElementName,
		// setContent, flush.
		XmlRowHandler reader = new XmlRowHandler(new RequestContext(params, rows::add, new HashMap<>()));
		reader.start(root, "Invoice");
		// An empty id name is passed when pushonaggregate is not given.
		reader.setIdName(StringUtils.valueOrDefault(params.get("pushonaggregate"), ""));
		reader.setLineElementName("Line_Id");
		reader.setContent(xml);
		reader.flush();
		return rows;
	}

	static final String PAGE = "<IntuitResponse><QueryResponse startPosition=\"1\" maxResults=\"2\">"
			+ "<Invoice><Id>1</Id><Line><Id>7</Id><Amount>5</Amount></Line><Line><Amount>5</Amount><DetailType>SubTotalLineDetail</DetailType></Line></Invoice>"
			+ "<Invoice><Id>2</Id><Line><Amount>9</Amount><DetailType>SubTotalLineDetail</DetailType></Line></Invoice></QueryResponse></IntuitResponse>";

	@Test
	void readsAggregatesLinesAndPages() throws JsonException {
		List<DataRecord> entities = read("/IntuitResponse/QueryResponse", PAGE, "aggregatecolumns", "LineAggregate", "chunksize", "2");
		assertEquals(2, entities.size());
		// With aggregatecolumns, the Line elements are gathered into a LineAggregate XML value;
		// invoice 2 has one subtotal line, which becomes one Row.
		assertEquals("<LineAggregate>\r\n<Row>\r\n  <Amount>9</Amount>\r\n  <DetailType>SubTotalLineDetail</DetailType>\r\n</Row>\r\n</LineAggregate>", entities.get(1).get("LineAggregate"));
		// startPosition 1 with chunksize 2 gives 3 as the next position on the last row; with
		// chunksize 3 the first row carries no rows@next.
		assertEquals("3", entities.get(1).get("rows@next"));
		assertNull(read("/IntuitResponse/QueryResponse", PAGE, "chunksize", "3").get(0).get("rows@next"));

		List<DataRecord> lines = read("/IntuitResponse/QueryResponse", PAGE, "pushonaggregate", "Line", "collectionidname", "LinkedTxnId");
		// With pushonaggregate=Line each Line becomes its own row. The first line's Id goes into
		// the collectionidname column, lines without an Id are named from their DetailType as
		// SubTotalLine 1, and InvoiceId ties each line to its invoice.
		assertEquals(List.of("7", "SubTotalLine 1", "SubTotalLine 1"), List.of(lines.get(0).get("LinkedTxnId"), lines.get(1).get("Line_Id"), lines.get(2).get("Line_Id")));
		assertEquals("2", lines.get(2).get("InvoiceId"));

		// With the first line's Id removed and hidelinetotals set, only one row remains, and the
		// next position is written as nextpageoverride.
		List<DataRecord> hidden = read("/IntuitResponse/QueryResponse", PAGE.replace("<Id>7</Id>", ""), "pushonaggregate", "Line", "hidelinetotals", "true", "chunksize", "2");
		assertEquals(1, hidden.size());
		assertEquals("3", hidden.get(0).get("nextpageoverride"));
	}

	@Test
	void readsFaults() throws JsonException {
		DataRecord fault = read("/IntuitResponse", "<IntuitResponse><Fault type=\"AUTHENTICATION\"><Error code=\"3200\"><Message>Failed</Message><Detail>No token</Detail></Error></Fault></IntuitResponse>").get(0);
		// A Fault becomes one row holding the error code, Success false, the message and the
		// detail.
		assertEquals("[3200, false, Failed, No token]", List.of(fault.get("ErrorStatusCode"), fault.get("Success"), fault.get("ErrorMessage"), fault.get("ErrorDescription")).toString());
		// A non-numeric maxResults fails with code xml.
		assertEquals("xml", assertThrows(JsonException.class, () -> read("/IntuitResponse/QueryResponse", "<IntuitResponse><QueryResponse maxResults=\"x\"/></IntuitResponse>")).getCode());
	}
}
