/*
 * Tests CipherInitializer, which builds a transformer from a variant name, a key, an IV, a
 * direction and an options string. Output is checked against the JDK's AES and ChaCha20 ciphers
 * and against BouncyCastle's CBC TEA and XTEA. Aliases must give the same bytes as the names they
 * stand for. Options must change output where they apply, and bad names, keys or ciphertexts must
 * raise CryptoException.
 */
package RenviLio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.ChaCha20ParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.TEAEngine;
import org.bouncycastle.crypto.engines.XTEAEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.junit.jupiter.api.Test;

class CipherInitializerTest {
	/**
	 * Keys, IVs and text are ASCII strings so their lengths are easy to read: 16- and 32-byte
	 * keys, IVs of 8, 12 and 16 bytes, and a 43-byte text that is not a multiple of any block
	 * size.
	 */
	static final byte[] KEY16 = bytes("0123456789abcdef"), KEY32 = bytes("0123456789abcdef0123456789abcdef"),
		IV8 = bytes("iv-eight"), IV12 = bytes("twelve-bytes"), IV16 = bytes("fedcba9876543210"),
		TEXT = bytes("The quick brown fox jumps over the lazy dog");

	static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	static byte[] run(String variant, byte[] key, byte[] iv, boolean encrypting, String options, byte[] data) throws Exception {
		CipherInitializer c = new CipherInitializer();
		// The fifth and sixth init arguments are 0 here; the rijndael case below shows that the
		// sixth sets the block size.
		c.init(variant, key, iv, encrypting, 0, 0, options);
		return c.transformer.transform(data);
	}

	@Test
	void aesRoundTripMatchesJdk() throws Exception {
		byte[] encrypted = run("aes", KEY16, IV16, true, "", TEXT);
		Cipher jdk = Cipher.getInstance("AES/CBC/PKCS5Padding");
		jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY16, "AES"), new IvParameterSpec(IV16));
		// The 43-byte text pads to 48 bytes under PKCS5, so both outputs must be the same 48
		// bytes.
		assertArrayEquals(jdk.doFinal(TEXT), encrypted);
		assertArrayEquals(TEXT, run("AES", KEY16, IV16, false, "", encrypted));
	}

	@Test
	void aliasesReachTheSameEngine() throws Exception {
		String[][] pairs = {{"3des", "TripleDES"}, {"rc4", "ARCFOUR"}, {"cast5", "Cast128"}, {"xxtea", "CorrectedBlockTea"}};
		for (String[] p : pairs) {
			// Triple DES takes a 24-byte key, cut from the 32-byte one; the other pairs use 16
			// bytes.
			byte[] k = p[0].equals("3des") ? Arrays.copyOf(KEY32, 24) : KEY16;
			byte[] a = run(p[0], k, IV8, true, "", TEXT);
			assertArrayEquals(a, run(p[1], k, IV8, true, "", TEXT), p[1]);
			// Decrypting under the upper-cased alias checks that names match whatever their case.
			assertArrayEquals(TEXT, run(p[1].toUpperCase(), k, IV8, false, "", a), p[1]);
		}
	}

	@Test
	void optionsTakeEffect() throws Exception {
		// ChaChaInitialCounter=1 must give what the JDK's ChaCha20ParameterSpec gives with counter
		// 1, and differ from the default.
		byte[] counter1 = run("chacha20", KEY32, IV12, true, "ChaChaInitialCounter=1", TEXT);
		assertFalse(Arrays.equals(run("chacha20", KEY32, IV12, true, "", TEXT), counter1));
		Cipher jdk = Cipher.getInstance("ChaCha20");
		jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY32, "ChaCha20"), new ChaCha20ParameterSpec(IV12, 1));
		assertArrayEquals(jdk.doFinal(TEXT), counter1);

		byte[] salsa12 = run("salsa20", KEY32, IV8, true, "SalsaRounds=12", TEXT);
		assertFalse(Arrays.equals(run("salsa20", KEY32, IV8, true, "", TEXT), salsa12));
		// Decryption only succeeds with the same SalsaRounds option, since the keystream depends
		// on the round count.
		assertArrayEquals(TEXT, run("salsa20", KEY32, IV8, false, "SalsaRounds=12", salsa12));

		// a block size handed to init sets the block as the BlockSize option does
		CipherInitializer rijndael = new CipherInitializer();
		rijndael.init("rijndael", KEY16, KEY32, true, 0, 256, "");
		assertArrayEquals(run("rijndael", KEY16, KEY32, true, "BlockSize=256", TEXT), rijndael.transformer.transform(TEXT));

		// TEA and XTEA are written here: at the default 32 rounds they agree with BouncyCastle's
		for (String variant : new String[] {"tea", "xtea"}) {
			byte[] tea = run(variant, KEY16, IV8, true, "", TEXT), tea16 = run(variant, KEY16, IV8, true, "TeaRounds=16", TEXT);
			// At the default round count, each engine's output must equal BouncyCastle's engine in
			// CBC with PKCS7 padding.
			assertArrayEquals(bouncyCastleCbc(variant.equals("tea") ? new TEAEngine() : new XTEAEngine()), tea, variant);
			assertFalse(Arrays.equals(tea, tea16), variant);
			assertArrayEquals(TEXT, run(variant, KEY16, IV8, false, "TeaRounds=16", tea16), variant);
		}
	}

	static byte[] bouncyCastleCbc(BlockCipher engine) throws Exception {
		BufferedBlockCipher c = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(engine));
		c.init(true, new ParametersWithIV(new KeyParameter(KEY16), IV8));
		byte[] out = new byte[c.getOutputSize(TEXT.length)];
		int n = c.processBytes(TEXT, 0, TEXT.length, out, 0);
		// processBytes returns the bytes written so far and doFinal the count of the padded rest,
		// so the copy keeps exactly their sum.
		return Arrays.copyOf(out, n + c.doFinal(out, n));
	}

	@Test
	void xxteaPadsEveryLengthToWholeWords() throws Exception {
		for (int length = 0; length <= 9; length++) {
			byte[] text = Arrays.copyOf(TEXT, length), encrypted = run("xxtea", KEY16, new byte[0], true, "", text);
			// XXTEA pads up to the next whole word and to at least two words: lengths 0 to 7 give
			// 8 bytes, and 8 or 9 give 12; an empty IV is enough because the engine ignores it.
			assertEquals(Math.max(8, (length / 4 + 1) * 4), encrypted.length);
			assertArrayEquals(text, run("xxtea", KEY16, new byte[0], false, "", encrypted));
		}
	}

	@Test
	void optionsWithoutPairOrUnknownKeyAreIgnored() throws Exception {
		byte[] plain = run("aes", KEY16, IV16, true, "", TEXT);
		// Each of these strings, a bare name, an unknown name, a value with a second equals sign,
		// options joined by a comma, and a lower-cased name, must leave AES output as it is with
		// no options.
		for (String options : new String[] {"TeaRounds", "foo=1", "SalsaRounds=8=1", "TeaRounds=16,ChaChaInitialCounter=3", "tearounds=16"})
			assertArrayEquals(plain, run("aes", KEY16, IV16, true, options, TEXT), options);
	}

	@Test
	void failuresAreCryptoExceptions() {
		CryptoException e = assertThrows(CryptoException.class, () -> run("foo", KEY16, IV16, true, "", TEXT));
		// An unknown variant gives this exact message, with the name quoted.
		assertEquals("Could not create symmetric algorithm: \"foo\" not supported.", e.getMessage());
		assertThrows(CryptoException.class, () -> run("aes", bytes("short"), IV16, true, "", TEXT));
		// Decrypting the 43-byte plaintext as AES must fail, since it is not whole 16-byte blocks.
		assertThrows(CryptoException.class, () -> run("aes", KEY16, IV16, false, "", TEXT));
		// Decrypting plaintext as AES-GCM must fail as well, as it carries no valid tag.
		assertThrows(CryptoException.class, () -> run("aes-gcm", KEY16, IV12, false, "", TEXT));
	}
}
