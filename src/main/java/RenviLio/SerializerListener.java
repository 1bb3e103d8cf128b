package RenviLio;

/**
 * Hears the serializer events a SerializerAdapter forwards.
 */
interface SerializerListener extends SerializerEvents {
}
