package RenviLio;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Wraps an ebMS body in an AS4 (ebMS 3) SOAP 1.2 message whose Messaging/UserMessage header carries
 * the settings, and reports its work through the callback's log.
 * Security modes: 0 none, 1 sign, 2 encrypt, 3 both; receipt modes: 0 none, 1 unsigned, 2 signed.
 * Every mode but security 0 and receipt 0 or 1 needs a certificate. The translator has no source
 * of certificates and signs and encrypts nothing, so those modes end in a TranslatorException; the
 * algorithms and attachment compression, which serve only them, are kept.
 */
class As4Translator {
	private static final String SOAP = "http://www.w3.org/2003/05/soap-envelope";
	private static final String EBMS = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/";

	// While true, the setters take their values unchecked: the defaults are being applied.
	boolean initializing;
	private final TranslatorCallback callback;
	private boolean compressAttachments;
	private String agreementRef = "";
	private String conversationId = "";
	private String messageId = "";
	private String encryptionAlgorithm = "";
	private String senderId = "";
	private String receiverId = "";
	private String refToMessageId = "";
	private int receiptMode;
	private int securityMode;
	private String serviceType = "";
	private String partyIdType = "";
	private String service = "";
	private String action = "";
	private String role = "";
	private String signatureHashAlgorithm = "";

	/** The container is taken in the form the callers use; the translator asks nothing of it. */
	As4Translator(TranslatorCallback callback, Object container) {
		this.callback = callback;
	}

	void setCompressAttachments(boolean compressAttachments) {
		this.compressAttachments = compressAttachments;
	}

	void setAgreementRef(String agreementRef) {
		this.agreementRef = agreementRef;
	}

	void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	/** An empty message id is replaced by a new one in each message. */
	void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	void setEncryptionAlgorithm(String encryptionAlgorithm) {
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	void setRefToMessageId(String refToMessageId) {
		this.refToMessageId = refToMessageId;
	}

	void setReceiptMode(int receiptMode) throws TranslatorException {
		this.receiptMode = checkMode("Receipt", receiptMode, 2);
	}

	void setSecurityMode(int securityMode) throws TranslatorException {
		this.securityMode = checkMode("Security", securityMode, 3);
	}

	void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	/** The type of both party ids. */
	void setPartyIdType(String partyIdType) {
		this.partyIdType = partyIdType;
	}

	void setService(String service) {
		this.service = service;
	}

	void setAction(String action) {
		this.action = action;
	}

	/** The role of both parties; where empty, the ebMS default role. */
	void setRole(String role) {
		this.role = role;
	}

	void setSignatureHashAlgorithm(String signatureHashAlgorithm) {
		this.signatureHashAlgorithm = signatureHashAlgorithm;
	}

	private int checkMode(String kind, int mode, int max) throws TranslatorException {
		if (!initializing && (mode < 0 || mode > max)) {
			throw new TranslatorException(kind + " mode must be from 0 to " + max + ": " + mode);
		}
		return mode;
	}

	String transform(String ebMSBody) throws TranslatorException {
		if (securityMode != 0 || receiptMode == 2) {
			throw new TranslatorException("Security mode " + securityMode + " with receipt mode " + receiptMode + " needs a certificate, and none can be had");
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Parse errors come back as exceptions only, with nothing printed.
			builder.setErrorHandler(new DefaultHandler());
			Document body = builder.parse(new InputSource(new StringReader(ebMSBody)));
			String id = messageId.isEmpty() ? UUID.randomUUID() + "@as4" : messageId;
			callback.log(1, "Wrapping a body of " + ebMSBody.length() + " characters in AS4 user message " + id);

			Document doc = body.getImplementation().createDocument(SOAP, "S12:Envelope", null);
			Element envelope = doc.getDocumentElement();
			Element messaging = add(add(envelope, SOAP, "S12:Header", null), EBMS, "eb:Messaging", null);
			messaging.setAttributeNS(SOAP, "S12:mustUnderstand", "true");
			Element user = add(messaging, EBMS, "eb:UserMessage", null);
			Element info = add(user, EBMS, "eb:MessageInfo", null);
			add(info, EBMS, "eb:Timestamp", Instant.now().truncatedTo(ChronoUnit.MILLIS).toString());
			add(info, EBMS, "eb:MessageId", id);
			if (!refToMessageId.isEmpty()) {
				add(info, EBMS, "eb:RefToMessageId", refToMessageId);
			}
			Element parties = add(user, EBMS, "eb:PartyInfo", null);
			party(add(parties, EBMS, "eb:From", null), senderId);
			party(add(parties, EBMS, "eb:To", null), receiverId);
			Element collaboration = add(user, EBMS, "eb:CollaborationInfo", null);
			if (!agreementRef.isEmpty()) {
				add(collaboration, EBMS, "eb:AgreementRef", agreementRef);
			}
			typed(add(collaboration, EBMS, "eb:Service", service), serviceType);
			add(collaboration, EBMS, "eb:Action", action);
			add(collaboration, EBMS, "eb:ConversationId", conversationId);
			// A part with no href is the SOAP body.
			add(add(user, EBMS, "eb:PayloadInfo", null), EBMS, "eb:PartInfo", null);
			add(envelope, SOAP, "S12:Body", null).appendChild(doc.importNode(body.getDocumentElement(), true));

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			transformer.transform(new DOMSource(doc), new StreamResult(out));
			callback.log(1, "Service " + service + ", action " + action + ", from " + senderId + " to " + receiverId);
			return out.toString();
		} catch (SAXException | IOException e) {
			throw new TranslatorException("The message body is not well-formed XML: " + e.getMessage());
		} catch (ParserConfigurationException | TransformerException e) {
			throw new TranslatorException("The AS4 message could not be written: " + e.getMessage());
		}
	}

	private void party(Element party, String id) {
		typed(add(party, EBMS, "eb:PartyId", id), partyIdType);
		add(party, EBMS, "eb:Role", role.isEmpty() ? EBMS + "defaultRole" : role);
	}

	private static void typed(Element element, String type) {
		if (!type.isEmpty()) {
			element.setAttribute("type", type);
		}
	}

	private static Element add(Element parent, String namespace, String name, String text) {
		Element element = parent.getOwnerDocument().createElementNS(namespace, name);
		if (text != null) {
			element.setTextContent(text);
		}
		parent.appendChild(element);
		return element;
	}
}
