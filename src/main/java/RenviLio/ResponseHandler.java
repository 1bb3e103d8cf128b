package RenviLio;

/**
 * Listens to a reader of the service's answers: called once for each item read, which the context
 * gives as its current item.
 */
interface ResponseHandler {
	void readContext(ExecutionContext ctx) throws JsonException;
}
