/*
 * Gives an AEAD pass for AES in OCB mode, whose cipher is built from two separate AES engine
 * instances.
 */
package RenviLio;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.OCBBlockCipher;

/**
 * AES in OCB mode.
 */
class AesOcbEngine extends EngineBase
{
	Pass pass(boolean encrypting)
	{
		return aead(encrypting, new OCBBlockCipher(AESEngine.newInstance(), AESEngine.newInstance()));
	}
}
