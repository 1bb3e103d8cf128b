/*
 * Checks that As4Messenger wraps an XML body in a SOAP 1.2 envelope with fixed service and action
 * values, passes its log calls to a listener, and fails on malformed input. It also checks that
 * As4Translator writes sender, receiver, party type, role and reference id into the header.
 */
package RenviLio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class As4MessengerTest {
	@Test
	void wrapsTheBodyInAnAs4MessageAndForwardsTheLog() {
		List<String> log = new ArrayList<String>();
		// The dynamic proxy records each listener call as the method name followed by its first
		// argument, and returns null whatever add returns.
		MessengerListener listener = (MessengerListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MessengerListener.class},
				(p, m, a) -> log.add(m.getName() + a[0]) ? null : null);
		As4Messenger messenger = new As4Messenger(listener);
		String out = messenger.transform("<i xmlns=\"urn:i\">5 &amp; 6</i>");
		assertTrue(out.contains("<eb:Service>http://docs.oasis-open.org/ebxml-msg/as4/200902/service</eb:Service>"
				+ "<eb:Action>http://docs.oasis-open.org/ebxml-msg/as4/200902/action</eb:Action>"), out);
		assertTrue(out.endsWith("<S12:Body><i xmlns=\"urn:i\">5 &amp; 6</i></S12:Body></S12:Envelope>"), out);
		// One transform must reach the listener exactly twice, both calls recorded as log1.
		assertEquals(List.of("log1", "log1"), log);
		// The unclosed b element makes the body unparseable, which comes out as the unchecked
		// TranslatorRuntimeException.
		assertThrows(TranslatorRuntimeException.class, () -> messenger.transform("<a><b></a>"));
	}

	@Test
	void headerCarriesPartiesAndCertificateModesFail() throws Exception {
		As4Translator t = new As4Translator(new As4Messenger(), null);
		t.setSenderId("s1");
		t.setReceiverId("r2");
		t.setPartyIdType("pt");
		t.setRole("ro");
		t.setRefToMessageId("m0");
		String out = t.transform("<p/>");
		assertTrue(out.contains("<eb:RefToMessageId>m0</eb:RefToMessageId></eb:MessageInfo><eb:PartyInfo>"
				+ "<eb:From><eb:PartyId type=\"pt\">s1</eb:PartyId><eb:Role>ro</eb:Role></eb:From>"
				+ "<eb:To><eb:PartyId type=\"pt\">r2</eb:PartyId><eb:Role>ro</eb:Role></eb:To>"), out);
		// Setting security mode 1 is enough to make the same transform throw the checked
		// TranslatorException.
		t.setSecurityMode(1);
		assertThrows(TranslatorException.class, () -> t.transform("<p/>"));
	}
}
