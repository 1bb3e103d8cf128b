package RenviLio;

/**
 * The calls an As4Translator makes while it works: its log, and the certificate questions.
 */
interface TranslatorCallback {
	void log(int level, String logEntry);

	void onCertificateLocation(String identity, String location);

	void onCertificateInfo(String identity, String issuer, String alias, String serial);

	void onCertificateData(String identity, String alias, String type, byte[] content);

	/** The listener marks in selected the candidates it chooses. */
	void onCertificateSearch(String identity, String[] candidates, String searchSubject, boolean[] selected);
}
