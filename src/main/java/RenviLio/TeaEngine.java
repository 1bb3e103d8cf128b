/*
 * TEA block encryption in CBC mode with PKCS7 padding. pass hands the inner Cipher, always in
 * plain TEA form, to EngineBase's block along with the inherited round setting. Cipher also holds
 * the XTEA form. Because it takes a cycle count, a count set through setRounds reaches the block
 * cipher itself.
 */
package RenviLio;

import java.nio.ByteBuffer;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * TEA, in CBC mode with PKCS7 padding, 32 cycles unless set. Its block cipher (shared with XTEA)
 * is written here because BouncyCastle's runs a fixed 32 cycles.
 */
class TeaEngine extends EngineBase
{
	static final int DELTA = 0x9E3779B9;

	public void setRounds(int rounds)
	{
		setRoundCount(rounds);
	}

	Pass pass(boolean encrypting)
	{
		return block(encrypting, new Cipher(false, rounds));
	}

	/**
	 * TEA or XTEA on 64-bit big-endian blocks with a 128-bit key (as BouncyCastle's), for a given
	 * number of cycles.
	 */
	static class Cipher implements BlockCipher
	{
		private final boolean xtea;

		private final int cycles;

		private final int[] k = new int[4];

		private boolean encrypting;

		Cipher(boolean xtea, int rounds)
		{
			this.xtea = xtea;
			// A count of zero or below falls back to 32 cycles, so an unset round count still
			// encrypts.
			cycles = rounds > 0 ? rounds : 32;
		}

		public void init(boolean encrypting, CipherParameters params)
		{
			byte[] key = ((KeyParameter) params).getKey();

			if (key.length != 16)
				throw new IllegalArgumentException(getAlgorithmName() + " needs a 16-byte key.");
			// The 16 key bytes become four big-endian ints, k[0] to k[3].
			ByteBuffer.wrap(key).asIntBuffer().get(k);
			this.encrypting = encrypting;
		}

		public String getAlgorithmName()
		{
			return xtea ? "XTEA" : "TEA";
		}

		public int getBlockSize()
		{
			return 8;
		}

		public void reset()
		{
		}

		public int processBlock(byte[] in, int inOff, byte[] out, int outOff)
		{
			ByteBuffer src = ByteBuffer.wrap(in);
			// Decryption starts sum at DELTA * cycles. Int overflow wraps this to the same value
			// encryption reaches after adding DELTA cycles times, so each cycle can undo its
			// match.
			int v0 = src.getInt(inOff), v1 = src.getInt(inOff + 4), sum = encrypting ? 0 : DELTA * cycles;

			for (int i = 0; i < cycles; i ++)
			{
				if (xtea && encrypting)
				{
					// XTEA picks the key word from the low two bits of sum before DELTA is added,
					// and from bits 11 and 12 after.
					v0 += ((v1 << 4 ^ v1 >>> 5) + v1) ^ (sum + k[sum & 3]);
					sum += DELTA;
					v1 += ((v0 << 4 ^ v0 >>> 5) + v0) ^ (sum + k[sum >>> 11 & 3]);
				}
				else if (xtea)
				{
					// Decryption runs the encryption steps backwards: v1 first, then sum steps
					// down, then v0.
					v1 -= ((v0 << 4 ^ v0 >>> 5) + v0) ^ (sum + k[sum >>> 11 & 3]);
					sum -= DELTA;
					v0 -= ((v1 << 4 ^ v1 >>> 5) + v1) ^ (sum + k[sum & 3]);
				}
				else if (encrypting)
				{
					sum += DELTA;
					v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
					v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
				}
				else
				{
					// TEA decryption reverses the order of encryption: it undoes v1, then v0, and
					// only then lowers sum.
					v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
					v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
					sum -= DELTA;
				}
			}
			// Both halves are read before either is written, so in and out may be the same array
			// at the same offset.
			ByteBuffer.wrap(out).putInt(outOff, v0).putInt(outOff + 4, v1);
			return 8;
		}
	}
}
