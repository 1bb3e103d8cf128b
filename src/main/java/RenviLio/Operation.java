package RenviLio;

/**
 * One job of the provider, run in an ExecutionContext.
 */
interface Operation {
	String getDescription();

	void execute(ExecutionContext context) throws JsonException;
}
