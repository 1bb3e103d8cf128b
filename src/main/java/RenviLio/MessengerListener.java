package RenviLio;

/**
 * Hears the translator calls an As4Messenger forwards.
 */
interface MessengerListener extends TranslatorCallback {
}
