package RenviLio;

/**
 * The kinds of FlattenTask.
 */
enum TaskKind {
	ConcatFlatten
}
