/*
 * Builds the symmetric cipher engine named by a variant string, applies optional settings from a
 * comma-separated name=value list, then sets the key and picks the encrypting or decrypting
 * transformer. An unknown variant raises CryptoException before any option is read. Each
 * engine-specific option takes effect only when the chosen engine has the matching type, and is
 * ignored otherwise. Feedback size, the XTS tweak and the data-unit length are held in locals and
 * applied after the key is set.
 */
package RenviLio;

public class CipherInitializer extends BaseCipher
{

	@Override
	public void init(String variant, byte[] key, byte[] iv, boolean encrypting, int rounds, int blockSize, String algoOptions) throws CryptoException
	{
		// Matching is done on the lowercased name, so "AES" and "aes" both pick AesEngine, while
		// the error message keeps the caller's spelling.
		String
			s = variant.toLowerCase();
		
		if (s.equals("aes"))
			this.cipher = new AesEngine();
		else if (s.equals("3des") || s.equals("tripledes"))
			this.cipher = new TripleDesEngine();
		else if (s.equals("des"))
			this.cipher = new DesEngine();
		else if (s.equals("rc2"))
			this.cipher = new Rc2Engine();
		else if (s.equals("cast5") || s.equals("cast128"))
			this.cipher = new Cast5Engine();
		else if (s.equals("blowfish"))
			this.cipher = new BlowfishEngine();
		else if (s.equals("twofish"))
			this.cipher = new TwofishEngine();
		else if (s.equals("idea"))
			this.cipher = new IdeaEngine();
		else if (s.equals("rc4") || s.equals("arcfour"))
			this.cipher = new Rc4Engine();
		else if (s.equals("tea"))
			this.cipher = new TeaEngine();
		else if (s.equals("xtea") || s.equals("blocktea"))
			this.cipher = new XteaEngine();
		else if (s.equals("xxtea") || s.equals("correctedblocktea"))
			this.cipher = new XxteaEngine();
		else if (s.equals("rijndael"))
			this.cipher = new RijndaelEngine();
		else if (s.equals("aes-gcm"))
			this.cipher = new AesGcmEngine();
		else if (s.equals("aes-ccm"))
			this.cipher = new AesCcmEngine();
		else if (s.equals("aes-ocb"))
			this.cipher = new AesOcbEngine();
		else if (s.equals("chacha20"))
			this.cipher = new ChaCha20Engine();
		else if (s.equals("chacha20-poly1305"))
			this.cipher = new ChaCha20Poly1305Engine();
		else if (s.equals("salsa20"))
			this.cipher = new Salsa20Engine();
		else
			throw new CryptoException("Could not create symmetric algorithm: \"" + variant + "\" not supported.");

		//parse and apply quick setup params
		int
			feedback = 0,
			dataUnitLength = 0;
		
		// Zero in these three means not set. The guards below apply only values above zero, so a
		// zero or negative option has the same effect as leaving it out.
		long
			initialTweak = 0;

		String[]
			params;
		
		// An empty option string skips parsing entirely, and a null one throws here.
		if (algoOptions.length() > 0)
		{
			params = Strings.split(algoOptions, ",");
			
			for (int i = 0; i < params.length; i ++)
			{
				String[]
					pair = Strings.split(params[i], "=");
				
				// Entries that do not split into exactly two parts are skipped without error, and
				// so are names that match none of the branches below.
				if (pair.length == 2)
				{
					ConfigValue
						cipherParam = new ConfigValue(),
						cipherValue = new ConfigValue();
					
					cipherParam.set(pair[0]);
					cipherValue.set(pair[1]);
					
					if (cipherParam.equals("AESXTSInitialTweak"))
						initialTweak = cipherValue.asLong();
					else if (cipherParam.equals("AESXTSDataUnitLength"))
						dataUnitLength = cipherValue.asInt();
					else if (cipherParam.equals("ChaChaInitialCounter"))
					{
						if (cipher instanceof ChaCha20Engine)
							((ChaCha20Engine)cipher).setInitialCounter(cipherValue.asLong());
						else if (cipher instanceof ChaCha20Poly1305Engine)
							((ChaCha20Poly1305Engine)cipher).setInitialCounter(cipherValue.asLong());
					}
					else if (cipherParam.equals("Salsa20Algorithm"))
					{
						if (cipher instanceof Salsa20Engine)
							((Salsa20Engine)cipher).setAlgorithm(cipherValue.asInt());
					}
					else if (cipherParam.equals("SalsaRounds"))
					{
						if (cipher instanceof Salsa20Engine)
							((Salsa20Engine)cipher).setRounds(cipherValue.asInt());
					}
					else if (cipherParam.equals("TeaRounds"))
					{
						if (cipher instanceof TeaEngine)
							((TeaEngine)cipher).setRounds(cipherValue.asInt());
						else if (cipher instanceof XteaEngine)
							((XteaEngine)cipher).setRounds(cipherValue.asInt());
					}
					else if (cipherParam.equals("XTEAAlgorithm"))
					{
						if (cipher instanceof XteaEngine)
							((XteaEngine)cipher).setAlgorithm(cipherValue.asInt());
					}
					else if (cipherParam.equals("BlockSize"))
						cipher.setBlockSize(cipherValue.asInt());
					else if (cipherParam.equals("FeedbackSize"))
						feedback = cipherValue.asInt();
				}
			}
		}

		((KeyedEngine)cipher).setKey(key);
		
		// An empty iv leaves the IV unset. The key is set on every path that gets this far.
		if (iv.length > 0)
			((KeyedEngine)cipher).setIv(iv);
		
		// FeedbackSize is stored during parsing and applied only now, after the key and IV.
		if (feedback > 0)
			cipher.setFeedbackSize(feedback);

		if (rounds > 0)
			cipher.setRoundCount(rounds);

		// This runs after option parsing, so a positive blockSize argument overrides a BlockSize
		// option: option 8 with argument 16 leaves 16.
		if (blockSize > 0)
			cipher.setBlockSize(blockSize);
		
		// The transformer is taken only after every setting is applied, so it reflects the final
		// key, IV, rounds and sizes.
		this.encrypting = encrypting;
		
		if (this.encrypting)
			this.transformer = cipher.getEncryptor();
		else
			this.transformer = cipher.getDecryptor();
		
		// The XTS options go on the transformer, not the engine, so they take effect only when the
		// transformer returned is an XtsEngine.
		if (this.transformer instanceof XtsEngine)
		{
			if (initialTweak > 0)
				((XtsEngine)this.transformer).setInitialTweak(initialTweak);
			
			if (dataUnitLength > 0)
				((XtsEngine)this.transformer).setDataUnitLength(dataUnitLength);
		}
	}
}
