package RenviLio;

import org.bouncycastle.crypto.engines.DESedeEngine;

/**
 * Triple DES (EDE), in CBC mode with PKCS7 padding.
 */
class TripleDesEngine extends EngineBase
{
	Pass pass(boolean encrypting)
	{
		return block(encrypting, new DESedeEngine());
	}
}
