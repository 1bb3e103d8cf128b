package RenviLio;

/**
 * Hears the translator calls an As4Messenger forwards.
 */
public interface MessengerListener extends TranslatorCallback {
}
