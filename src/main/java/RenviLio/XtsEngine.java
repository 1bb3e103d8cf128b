package RenviLio;

/**
 * A transformer in XTS mode, whose initial tweak and data unit length are set after it is made.
 */
interface XtsEngine extends Transformer
{
	void setInitialTweak(long tweak);

	void setDataUnitLength(int length);
}
