package RenviLio;

/**
 * A symmetric cipher set up by init: whoever holds it encrypts or decrypts through its transformer.
 */
abstract class BaseCipher
{
	SymmetricEngine cipher;

	Transformer transformer;

	boolean encrypting;

	public abstract void init(String variant, byte[] key, byte[] iv, boolean encrypting, int rounds, int blockSize, String algoOptions) throws CryptoException;
}
