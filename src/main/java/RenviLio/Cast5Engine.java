package RenviLio;

import org.bouncycastle.crypto.engines.CAST5Engine;

/**
 * CAST5 (CAST-128), in CBC mode with PKCS7 padding.
 */
class Cast5Engine extends EngineBase
{
	Pass pass(boolean encrypting)
	{
		return block(encrypting, new CAST5Engine());
	}
}
