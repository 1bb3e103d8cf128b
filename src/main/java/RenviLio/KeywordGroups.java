package RenviLio;

import java.util.Set;

/**
 * The keyword types other keywords may sit in.
 */
class KeywordGroups {
	static final Set<String> CASE_CONTAINERS = Set.of("select");
}
