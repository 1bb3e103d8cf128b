package RenviLio;

/**
 * Twofish, in CBC mode with PKCS7 padding.
 */
class TwofishEngine extends EngineBase
{
	Pass pass(boolean encrypting)
	{
		return block(encrypting, new org.bouncycastle.crypto.engines.TwofishEngine());
	}
}
