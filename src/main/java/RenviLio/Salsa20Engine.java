package RenviLio;

import org.bouncycastle.crypto.engines.XSalsa20Engine;

/**
 * Salsa20 (algorithm 0, the default; 8-byte nonce) or XSalsa20 (algorithm 1; 24-byte nonce),
 * 20 rounds unless set.
 */
class Salsa20Engine extends EngineBase
{
	private int algorithm;

	public void setAlgorithm(int algorithm)
	{
		this.algorithm = algorithm;
	}

	public void setRounds(int rounds)
	{
		setRoundCount(rounds);
	}

	Pass pass(boolean encrypting)
	{
		int r = rounds > 0 ? rounds : 20;

		if (algorithm == 1)
			return stream(encrypting, new XSalsa20Engine() {{ rounds = r; }}, 24);
		return stream(encrypting, new org.bouncycastle.crypto.engines.Salsa20Engine(r), 8);
	}
}
