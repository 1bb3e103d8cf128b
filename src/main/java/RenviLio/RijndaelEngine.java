package RenviLio;

/**
 * Rijndael, with a block size of 128 (the default), 160, 192, 224 or 256 bits, in CBC mode with
 * PKCS7 padding.
 */
class RijndaelEngine extends EngineBase
{
	private int blockBits = 128;

	@Override
	public void setBlockSize(int bits)
	{
		blockBits = bits;
	}

	Pass pass(boolean encrypting)
	{
		return block(encrypting, new org.bouncycastle.crypto.engines.RijndaelEngine(blockBits));
	}
}
