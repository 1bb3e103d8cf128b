package RenviLio;

import org.bouncycastle.crypto.engines.ChaCha7539Engine;

/**
 * ChaCha20 as RFC 7539 has it (12-byte nonce), its block counter starting at 0 unless set; the
 * round count (20 by default) may be set.
 */
class ChaCha20Engine extends EngineBase
{
	private long counter;

	public void setInitialCounter(long counter)
	{
		this.counter = counter;
	}

	Pass pass(boolean encrypting)
	{
		int r = rounds > 0 ? rounds : 20;
		ChaCha7539Engine c = new ChaCha7539Engine() {{ rounds = r; }};
		Pass pass = stream(encrypting, c, 12);

		c.skip(64 * counter);
		return pass;
	}
}
