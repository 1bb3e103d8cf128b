package RenviLio;

import org.bouncycastle.crypto.modes.ChaCha20Poly1305;

/**
 * ChaCha20-Poly1305 (RFC 8439), a 12-byte nonce and a 16-byte tag after the text.
 */
class ChaCha20Poly1305Engine extends EngineBase
{
	/** The text is encrypted from block counter 1, as RFC 8439 fixes; no other start can be run. */
	public void setInitialCounter(long counter) throws CryptoException
	{
		if (counter != 1)
			throw new CryptoException("ChaCha20-Poly1305 starts at block counter 1, not " + counter + ".");
	}

	Pass pass(boolean encrypting)
	{
		return aead(encrypting, new ChaCha20Poly1305());
	}
}
