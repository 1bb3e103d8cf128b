package RenviLio;

import org.bouncycastle.crypto.engines.RC2Engine;

/**
 * RC2, in CBC mode with PKCS7 padding.
 */
class Rc2Engine extends EngineBase
{
	Pass pass(boolean encrypting)
	{
		return block(encrypting, new RC2Engine());
	}
}
