package RenviLio;

/**
 * Turns bytes into bytes: each call encrypts or decrypts one whole message (a stream cipher's key
 * stream runs on from call to call).
 */
interface Transformer
{
	byte[] transform(byte[] data) throws CryptoException;
}
