package RenviLio;

/**
 * The request a ClauseHandler's query is built for; the handlers of this layer need nothing from it.
 */
final class RequestInfo {
}
