package RenviLio;

/**
 * Stands for a stream that is not present yet: it knows its kind and expected length only.
 */
class PlaceholderSource implements StreamSource {
	private final int kind;
	private final long length;

	public PlaceholderSource(int kind, long length) {
		this.kind = kind;
		this.length = length;
	}

	public long getLength() {
		return length;
	}

	public int getKind() {
		return kind;
	}

	public boolean isEncrypted() {
		return false;
	}

	public boolean isCompressed() {
		return false;
	}
}
