package RenviLio;

/**
 * A source of feed items, read into a script's context.
 */
interface FeedSource {
	void read(ScriptContext context, boolean noData) throws JsonException;
}
