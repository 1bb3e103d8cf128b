package RenviLio;

/**
 * An As4Messenger uses an {@link As4Translator} to transform outgoing ebMS
 * messages. It forwards callbacks for the {@link TranslatorCallback}
 * interface to a user-supplied listener. This object will automatically
 * create a translator.
 * 
 * @see As4Translator
 */
public class As4Messenger implements TranslatorCallback {

	private As4Translator translator = null;
	private MessengerListener listener = null;

	/**
	 * Construct a new messenger with no listener.
	 */
	public As4Messenger() {
		this(null);
	}

	/**
	 * Constructs a new messenger with a listener.
	 *
	 * @param listener the listener that will receive the callbacks
	 * forwarded by the messenger.
	 */
	public As4Messenger(MessengerListener listener) {
		this(listener, null);
	}

	/**
	 * Constructs a new messenger with a listener.
	 *
	 * @param listener the listener that will receive the callbacks
	 * forwarded by the messenger.
	 *
	 * @param container an optional object handed to the translator; the
	 * messenger itself is used when it is null.
	 */
	public As4Messenger(MessengerListener listener, Object container) {
		this.listener = listener;
		try {
			// The messenger registers itself as the callback, so translator events reach the
			// listener through the forwarding methods below. A null container is replaced by the
			// messenger.
			this.translator = new As4Translator(this, container == null ? this : container);
			// The flag stays true while the defaults below are applied and is cleared after the
			// block.
			this.translator.initializing = true;
			// Defaults are AES128GCM encryption, sha-256 signatures, no attachment compression,
			// receipt and security mode 0, and empty party and message ids.
			this.translator.setCompressAttachments(false);
			this.translator.setAgreementRef("");
			this.translator.setConversationId("");
			this.translator.setMessageId("");
			this.translator.setEncryptionAlgorithm("AES128GCM");
			this.translator.setSenderId("");
			this.translator.setReceiverId("");
			this.translator.setRefToMessageId("");
			this.translator.setReceiptMode(0);
			this.translator.setSecurityMode(0);
			this.translator.setServiceType("");
			this.translator.setPartyIdType("");
			this.translator.setService("http://docs.oasis-open.org/ebxml-msg/as4/200902/service");
			this.translator.setAction("http://docs.oasis-open.org/ebxml-msg/as4/200902/action");
			this.translator.setRole("");
			this.translator.setSignatureHashAlgorithm("sha-256");
		} catch (TranslatorException ex) {
		}
		this.translator.initializing = false;
	}

	/**
	 * Transforms an outgoing ebMS request. This method is a convenience
	 * wrapper for the {@link As4Translator#transform} method.
	 * @param ebMSBody The outgoing ebXML message body.
	 * @return The As4 request produced by the translator.
	 * @throws TranslatorRuntimeException when the translator fails.
	 */
	public String transform(String ebMSBody) {
		try {
			return this.translator.transform(ebMSBody);
		} catch (TranslatorException ex) {
			// The checked TranslatorException is wrapped so that callers need not declare it.
			throw new TranslatorRuntimeException(ex);
		}
	}

	@Override
	public void log(int level, String logEntry) {
		// Without a listener, every callback is dropped silently.
		if (this.listener != null) {
			this.listener.log(level, logEntry);
		}
	}

	@Override
	public void onCertificateLocation(String identity, String location) {
		if (this.listener != null) {
			this.listener.onCertificateLocation(identity, location);
		}
	}

	@Override
	public void onCertificateInfo(String identity, String issuer, String alias, String serial) {
		if (this.listener != null) {
			this.listener.onCertificateInfo(identity, issuer, alias, serial);
		}
	}

	@Override
	public void onCertificateData(String identity, String alias, String type, byte[] content) {
		if (this.listener != null) {
			this.listener.onCertificateData(identity, alias, type, content);
		}
	}

    @Override
    public void onCertificateSearch(String identity, String[] candidates, String searchSubject, boolean[] selected) {
        // selected is passed as the same array, so entries the listener sets are seen by the
        // caller.
        if (this.listener != null) {
            this.listener.onCertificateSearch(identity, candidates, searchSubject, selected);
        }
    }

}
