/*
 * Gives an AEAD pass for AES in CCM mode, building a new cipher on each call.
 */
package RenviLio;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CCMBlockCipher;

/**
 * AES in CCM mode.
 */
class AesCcmEngine extends EngineBase
{
	Pass pass(boolean encrypting)
	{
		return aead(encrypting, CCMBlockCipher.newInstance(AESEngine.newInstance()));
	}
}
