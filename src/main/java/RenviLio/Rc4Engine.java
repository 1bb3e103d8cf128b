package RenviLio;

import org.bouncycastle.crypto.engines.RC4Engine;

/**
 * RC4 (ARCFOUR), a stream cipher without IV.
 */
class Rc4Engine extends EngineBase
{
	Pass pass(boolean encrypting)
	{
		return stream(encrypting, new RC4Engine(), 0);
	}
}
