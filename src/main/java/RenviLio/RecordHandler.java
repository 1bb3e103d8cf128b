package RenviLio;

/**
 * Receives the rows an operation writes.
 */
interface RecordHandler {
	void addRecord(DataRecord record) throws JsonException;
}
