/*
 * Tests XmlRowHandler on whole responses; each row the handler writes is flattened to name=value
 * text, so all rows can be compared as one list string.
 */
package RenviLio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.*;
import org.junit.jupiter.api.Test;

class XmlRowHandlerTest {
	/** The rows the handler writes for the answer, read with the parameters as name, value pairs. */
	static List<String> rows(String root, String answer, String... parameters) throws Exception {
		DataRecord values = new DataRecord();
		for (int i = 0; i < parameters.length; i += 2) values.put(parameters[i], parameters[i + 1]);
		List<String> rows = new ArrayList<>();
		// The consumer walks the row by index with getName and get, joining the pairs with spaces.
		XmlRowHandler handler = new XmlRowHandler(new RequestContext(values, row -> {
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < row.size(); i++) text.append(row.getName(i)).append('=').append(row.get(i)).append(' ');
			rows.add(text.toString().trim());
		}, new HashMap<>()));
		// start takes the path of the element holding the results and the entity name; setContent
		// followed by flush produces the rows.
		handler.start(root, "Invoice");
		handler.setContent(answer);
		handler.flush();
		return rows;
	}

	@Test
	void writesNoMoreRowsThanTheLimit() throws Exception {
		String answer = "<IntuitResponse><QueryResponse><Invoice><Id>1</Id></Invoice><Invoice><Id>2</Id></Invoice><Invoice><Id>3</Id></Invoice></QueryResponse></IntuitResponse>";
		// With limit 2, only the first two of the three invoices become rows.
		assertEquals("[Id=1, Id=2]", rows("/IntuitResponse/QueryResponse", answer, "limit", "2").toString());
	}

	@Test
	void itemsAfterAFaultSucceed() throws Exception {
		String answer = "<IntuitResponse><Fault><Error code=\"610\"><Message>Gone</Message><Detail>Deleted</Detail></Error></Fault><Status>Done</Status></IntuitResponse>";
		// The Fault gives an error row, and the Status element after it gives a row holding only
		// Success true.
		assertEquals("[ErrorStatusCode=610 Success=false ErrorMessage=Gone ErrorDescription=Deleted, Success=true]", rows("/IntuitResponse", answer).toString());
	}
}
