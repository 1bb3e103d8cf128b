package RenviLio;

/**
 * Hears the serializer events a SerializerAdapter forwards.
 */
public interface SerializerListener extends SerializerEvents {
}
