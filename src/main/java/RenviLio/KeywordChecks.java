package RenviLio;

/**
 * Placement rules shared by keywords.
 */
class KeywordChecks {
	/** A keyword must stand within another element of the script. */
	static void checkParent(ScriptElement parent) throws ScriptException {
		if (parent == null) {
			throw new ScriptException("rsb:script", "A keyword cannot stand at the top of a script.", null);
		}
	}
}
