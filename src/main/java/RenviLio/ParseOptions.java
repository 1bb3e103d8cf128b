package RenviLio;

/**
 * Options of the walks over a parsed statement. sourcesOnly: a query's tables are its own sources
 * (the FROM table and its join chain), not the tables nested in them.
 */
final class ParseOptions {
	private final boolean sourcesOnly;

	ParseOptions(boolean sourcesOnly) {
		this.sourcesOnly = sourcesOnly;
	}

	boolean isSourcesOnly() {
		return sourcesOnly;
	}
}
