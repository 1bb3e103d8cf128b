package RenviLio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SerializerAdapterTest {
	@Test
	void writesRowsAsXmlAndFiresRowEvents() {
		List<String> events = new ArrayList<String>();
		// A dynamic proxy implements the listener and records each call as the method name
		// followed by the first argument; the lambda returns null either way.
		SerializerListener listener = (SerializerListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SerializerListener.class},
				(p, m, a) -> events.add(m.getName() + a[0]) ? null : null);
		SerializerAdapter adapter = new SerializerAdapter(listener);
		assertEquals("<?xml version=\"1.0\"?><root><row><id>1</id><name>A&amp;B</name></row><row><id>2</id></row></root>",
				adapter.serialize("[{\"id\":1,\"name\":\"A&B\"},{\"id\":2}]"));
		// Each row fires start, one property event per field, end and complete, with rows numbered
		// from 1.
		assertEquals(List.of("onStartRow1", "onPropertyid", "onPropertyname", "onEndRow1", "onRowComplete1",
				"onStartRow2", "onPropertyid", "onEndRow2", "onRowComplete2"), events);
		// Text that is not JSON and an array holding a non-object both fail.
		assertThrows(SerializerRuntimeException.class, () -> adapter.serialize("not a record"));
		assertThrows(SerializerRuntimeException.class, () -> adapter.serialize("[1]"));
	}

	@Test
	void nestsObjectsDownToMaxDepthOnly() {
		// Three object levels, a, b and c, become elements, and the object under c is kept as JSON
		// text; each string in t repeats its element name.
		assertEquals("<?xml version=\"1.0\"?><root><row><a><b><c>{\"d\":[1]}</c></b><t>x</t><t>y</t></a></row></root>",
				new SerializerAdapter().serialize("{\"a\":{\"b\":{\"c\":{\"d\":[1]}},\"t\":[\"x\",\"y\"]}}"));
	}
}
