package RenviLio;

import java.util.List;

/**
 * The names a keyword may be written under, plain or with a script prefix.
 */
class KeywordNames {
	private final List<String> names;

	KeywordNames(String... names) {
		this.names = List.of(names);
	}

	/** The name the element is written under, or the first name when it is none of them. */
	String nameOf(ScriptElement element) {
		return names.contains(element.getName()) ? element.getName() : names.get(0);
	}
}
