package RenviLio;

/**
 * The kinds of literal a statement holds.
 */
enum LiteralType {
	STRING, NUMBER, NULL
}
