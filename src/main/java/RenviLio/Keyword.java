package RenviLio;

/**
 * A keyword of a script, held by the element it is written as.
 */
interface Keyword {
	void validate(ScriptContext ctx) throws JsonException;
}
