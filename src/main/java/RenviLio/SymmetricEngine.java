package RenviLio;

/**
 * A symmetric cipher engine: its settings, and the transformers that encrypt or decrypt with them.
 */
interface SymmetricEngine
{
	void setBlockSize(int bits);

	void setFeedbackSize(int bits);

	void setRoundCount(int rounds);

	Transformer getEncryptor() throws CryptoException;

	Transformer getDecryptor() throws CryptoException;
}
