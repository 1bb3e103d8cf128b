package RenviLio;

/**
 * XTEA (algorithm 0, the default) in CBC mode with PKCS7 padding, or the original block TEA
 * (algorithm 1) over the whole message as XxteaEngine runs it; the round count may be set.
 */
class XteaEngine extends EngineBase
{
	private int algorithm;

	public void setRounds(int rounds)
	{
		setRoundCount(rounds);
	}

	public void setAlgorithm(int algorithm)
	{
		this.algorithm = algorithm;
	}

	Pass pass(boolean encrypting)
	{
		if (algorithm == 1)
			return XxteaEngine.blockTea(encrypting, key, rounds, false);
		return block(encrypting, new TeaEngine.Cipher(true, rounds));
	}
}
