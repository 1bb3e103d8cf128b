package RenviLio;

import java.util.Arrays;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.modes.AEADCipher;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * Base of the engines: holds the key, IV and round count, and runs the engine's BouncyCastle
 * cipher as its transformer. A block cipher runs in CBC mode with PKCS7 padding, an AEAD cipher
 * with a 12-byte nonce and a 16-byte tag after the text. An IV left unset is all zero bytes.
 */
abstract class EngineBase implements SymmetricEngine, KeyedEngine
{
	byte[] key, iv;

	/** 0: the algorithm's own round count. */
	int rounds;

	/** One run over a whole message. */
	interface Pass
	{
		byte[] run(byte[] data) throws Exception;
	}

	public void setKey(byte[] key)
	{
		this.key = key;
	}

	public void setIv(byte[] iv)
	{
		this.iv = iv;
	}

	public void setRoundCount(int rounds)
	{
		this.rounds = rounds;
	}

	// Settings an engine has no use for are ignored: only Rijndael has a block size to set, and none
	// of these modes has a feedback size.
	public void setBlockSize(int bits)
	{
	}

	public void setFeedbackSize(int bits)
	{
	}

	public Transformer getEncryptor() throws CryptoException
	{
		return transformer(true);
	}

	public Transformer getDecryptor() throws CryptoException
	{
		return transformer(false);
	}

	/** The engine's cipher, keyed for one direction; a bad key, IV or setting throws. */
	abstract Pass pass(boolean encrypting);

	private Transformer transformer(boolean encrypting) throws CryptoException
	{
		Pass pass;

		try
		{
			pass = pass(encrypting);
		}
		catch (RuntimeException e)
		{
			throw new CryptoException(e.getMessage());
		}

		return data ->
		{
			try
			{
				return pass.run(data);
			}
			catch (Exception e)
			{
				throw new CryptoException(e.getMessage());
			}
		};
	}

	Pass block(boolean encrypting, BlockCipher engine)
	{
		BufferedBlockCipher c = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(engine));

		c.init(encrypting, new ParametersWithIV(new KeyParameter(key), iv(engine.getBlockSize())));
		return data ->
		{
			byte[] out = new byte[c.getOutputSize(data.length)];
			int n = c.processBytes(data, 0, data.length, out, 0);

			return Arrays.copyOf(out, n + c.doFinal(out, n));
		};
	}

	Pass aead(boolean encrypting, AEADCipher c)
	{
		c.init(encrypting, new AEADParameters(new KeyParameter(key), 128, iv(12)));
		return data ->
		{
			byte[] out = new byte[c.getOutputSize(data.length)];
			int n = c.processBytes(data, 0, data.length, out, 0);

			return Arrays.copyOf(out, n + c.doFinal(out, n));
		};
	}

	/** ivLength 0: the cipher takes no IV, and one set is not used. */
	Pass stream(boolean encrypting, StreamCipher c, int ivLength)
	{
		KeyParameter k = new KeyParameter(key);

		c.init(encrypting, ivLength == 0 ? k : new ParametersWithIV(k, iv(ivLength)));
		return data ->
		{
			byte[] out = new byte[data.length];

			c.processBytes(data, 0, data.length, out, 0);
			return out;
		};
	}

	private byte[] iv(int length)
	{
		return iv != null ? iv : new byte[length];
	}
}
