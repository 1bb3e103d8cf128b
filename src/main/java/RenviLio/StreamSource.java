package RenviLio;

/**
 * A stream that a StreamEntry describes.
 */
interface StreamSource {
	long getLength();

	int getKind();

	boolean isEncrypted();

	boolean isCompressed();
}
