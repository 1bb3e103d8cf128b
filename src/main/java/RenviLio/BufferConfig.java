package RenviLio;

/**
 * The settings of a buffer; the same settings as ConfigurationBase.
 */
class BufferConfig extends ConfigurationBase {
}
