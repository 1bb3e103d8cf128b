/*
 * Pairs a stream source with a position, copying its length, kind, encryption and compression
 * flags once at construction; isPlaceholder checks the source's type.
 */
package RenviLio;

class StreamEntry {

	public StreamEntry(StreamSource source, long position) {
		this.source = source;
		length = source.getLength();
		this.position = position;
		kind = source.getKind();
		encrypted = source.isEncrypted();
		compressed = source.isCompressed();
	}
	public boolean isPlaceholder() {
		return (source instanceof PlaceholderSource);
	}

	public StreamSource getSource() {
		return source;
	}

	int kind;
	long length;
	long position;
	private StreamSource source;
	boolean encrypted;
	boolean compressed;
}
