package RenviLio;

import org.bouncycastle.crypto.engines.AESEngine;

/**
 * AES, in CBC mode with PKCS7 padding.
 */
class AesEngine extends EngineBase
{
	Pass pass(boolean encrypting)
	{
		return block(encrypting, AESEngine.newInstance());
	}
}
