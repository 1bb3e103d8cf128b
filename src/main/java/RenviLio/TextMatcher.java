package RenviLio;

/**
 * The glob match of GlobMatcher, under the name the attribute store calls it by.
 */
class TextMatcher extends GlobMatcher {
}
