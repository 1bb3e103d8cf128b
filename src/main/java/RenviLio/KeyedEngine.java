package RenviLio;

/**
 * An engine that takes a key and an IV.
 */
interface KeyedEngine
{
	void setKey(byte[] key);

	void setIv(byte[] iv);
}
