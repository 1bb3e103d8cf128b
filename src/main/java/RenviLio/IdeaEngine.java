package RenviLio;

import org.bouncycastle.crypto.engines.IDEAEngine;

/**
 * IDEA, in CBC mode with PKCS7 padding.
 */
class IdeaEngine extends EngineBase
{
	Pass pass(boolean encrypting)
	{
		return block(encrypting, new IDEAEngine());
	}
}
