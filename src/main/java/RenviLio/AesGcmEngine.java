/*
 * Gives an AEAD pass for AES in GCM mode, building a new cipher on each call.
 */
package RenviLio;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.GCMBlockCipher;

/**
 * AES in GCM mode.
 */
class AesGcmEngine extends EngineBase
{
	Pass pass(boolean encrypting)
	{
		return aead(encrypting, GCMBlockCipher.newInstance(AESEngine.newInstance()));
	}
}
