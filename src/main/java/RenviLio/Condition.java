package RenviLio;

/**
 * An expression that can stand as the condition of a WHERE, HAVING or join.
 */
interface Condition extends Expression {
}
