package RenviLio;

import org.bouncycastle.crypto.engines.DESEngine;

/**
 * DES, in CBC mode with PKCS7 padding.
 */
class DesEngine extends EngineBase
{
	Pass pass(boolean encrypting)
	{
		return block(encrypting, new DESEngine());
	}
}
