package RenviLio;

/**
 * A cipher that cannot be set up or run.
 */
class CryptoException extends Exception
{
	CryptoException(String message)
	{
		super(message);
	}
}
