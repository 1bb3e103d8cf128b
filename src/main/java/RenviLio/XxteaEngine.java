package RenviLio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * XXTEA (corrected block TEA), written here as BouncyCastle lacks it: the whole message is one
 * block of little-endian 32-bit words, PKCS7-padded to whole words and at least two; 6 + 52/n
 * cycles unless set. The IV is not used.
 */
class XxteaEngine extends EngineBase
{
	Pass pass(boolean encrypting)
	{
		return blockTea(encrypting, key, rounds, true);
	}

	/** XXTEA, or (corrected false) the original block TEA, whose mixing uses only the word before. */
	static Pass blockTea(boolean encrypting, byte[] key, int rounds, boolean corrected)
	{
		int[] k = new int[4];

		if (key.length != 16)
			throw new IllegalArgumentException("Block TEA needs a 16-byte key.");
		words(key).get(k);
		return data ->
		{
			byte[] text = data;

			if (encrypting)
			{
				int pad = 4 - data.length % 4 + (data.length < 4 ? 4 : 0);

				text = Arrays.copyOf(data, data.length + pad);
				Arrays.fill(text, data.length, text.length, (byte) pad);
			}
			else if (data.length % 4 != 0 || data.length < 8)
				throw new CryptoException("Block TEA text must be whole 32-bit words, at least two.");

			int n = text.length / 4, q = rounds > 0 ? rounds : 6 + 52 / n, sum = encrypting ? 0 : q * TeaEngine.DELTA;
			int[] v = new int[n];

			words(text).get(v);
			for (int i = 0; i < q; i ++)
			{
				if (encrypting)
					sum += TeaEngine.DELTA;
				for (int j = 0, e = sum >>> 2 & 3; j < n; j ++)
				{
					int p = encrypting ? j : n - 1 - j, y = v[(p + 1) % n], z = v[(p + n - 1) % n];
					int mx = corrected
						? ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z))
						: ((z << 4 ^ z >>> 5) + z) ^ (k[p & 3 ^ e] + sum);

					v[p] += encrypting ? mx : -mx;
				}
				if (!encrypting)
					sum -= TeaEngine.DELTA;
			}

			byte[] out = new byte[text.length];

			words(out).put(v);
			if (encrypting)
				return out;

			int pad = out[out.length - 1];

			if (pad < 1 || pad > 8)
				throw new CryptoException("Bad padding.");
			return Arrays.copyOf(out, out.length - pad);
		};
	}

	private static java.nio.IntBuffer words(byte[] bytes)
	{
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
	}
}
