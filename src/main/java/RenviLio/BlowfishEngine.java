package RenviLio;

/**
 * Blowfish, in CBC mode with PKCS7 padding.
 */
class BlowfishEngine extends EngineBase
{
	Pass pass(boolean encrypting)
	{
		return block(encrypting, new org.bouncycastle.crypto.engines.BlowfishEngine());
	}
}
