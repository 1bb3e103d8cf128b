package RenviLio;

import java.util.regex.Pattern;

/**
 * Glob matching of a whole text: * stands for any run of characters, ? for one character, and
 * every other character for itself.
 */
class GlobMatcher {
	static boolean matches(String text, String glob) {
		StringBuilder regex = new StringBuilder();
		for (char c : glob.toCharArray()) {
			regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
		}
		return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text).matches();
	}
}
