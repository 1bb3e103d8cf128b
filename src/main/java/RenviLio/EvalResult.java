package RenviLio;

/**
 * Whether a function may be taken whole into the query a ClauseHandler builds.
 */
final class EvalResult {
	private final boolean includable;

	EvalResult(boolean includable) {
		this.includable = includable;
	}

	boolean isIncludable() {
		return includable;
	}
}
