package RenviLio;

/**
 * Path helpers for the JSON parts.
 */
class PathUtils {
	/**
	 * Trims an XPath, drops trailing slashes and gives it a leading one. A path with no step or with
	 * unbalanced or nested brackets is refused.
	 */
	static String normalizeXPath(String xpath) throws XPathException {
		String path = xpath.trim();
		int depth = 0;
		for (int i = 0; i < path.length() && depth >= 0 && depth <= 1; i++) {
			depth += path.charAt(i) == '[' ? 1 : path.charAt(i) == ']' ? -1 : 0;
		}
		while (path.endsWith("/") && !path.endsWith("\\/")) {
			path = path.substring(0, path.length() - 1);
		}
		if (path.isEmpty() || depth != 0) {
			throw new XPathException("Invalid XPath: " + xpath);
		}
		return path.startsWith("/") ? path : "/" + path;
	}
}
