package RenviLio;

import java.util.regex.Pattern;

/**
 * Text helpers.
 */
class Strings
{
	/**
	 * The parts of the text between separators, the separator taken literally; trailing empty
	 * parts are dropped, as String.split drops them.
	 */
	static String[] split(String text, String separator)
	{
		return text.split(Pattern.quote(separator));
	}
}
