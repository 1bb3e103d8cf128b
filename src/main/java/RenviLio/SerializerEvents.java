/*
 * Declares the callbacks a RecordSerializer fires while it writes: row events keyed by row number,
 * and events for objects, properties, namespaces, data, CDATA and literals. SerializerListener
 * extends it with no members of its own.
 */
package RenviLio;

/**
 * The events a RecordSerializer fires while it writes.
 */
interface SerializerEvents {
	void onObject(String objectTag, int length, String text);

	void onProperty(String propertyName, String type, boolean isInstantiated, long length, String cdata);

	void onStartRow(int rowNumber);

	void onRowSchema(int rowNumber, String schema);

	void onNamespace(String namespaceURI, byte[] schema);

	void onRowComplete(int rowNumber, String schema);

	void onData(byte[] buffer, String property, String type, String cdata, boolean[] isAtomic);

	void onCData(String cdata);

	void onEndRow(int rowNumber);

	void onLiteral(int literalType, long offset, int sign, byte[] tempBytes);
}
