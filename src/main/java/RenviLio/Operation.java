package RenviLio;

/**
 * One job of the provider, run in an ExecutionContext.
 */
interface Operation {
	String getDescription();

	void execute(ExecutionContext context) throws JsonException;

	/**
	 * The records sent along with the operation; none of the operations takes any.
	 */
	default void setAttachments(java.util.ArrayList<DataRecord> attachments) {
	}
}
