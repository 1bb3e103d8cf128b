package RenviLio;

/**
 * The pairs of a connection string as ConnectionStringBuilder writes it: "name=value" pairs apart
 * by ';', "==" for a '=' in a name, values bare, in '…' or in "…" (with "" for a quote); a bare
 * "name=" has no value. Names are case-insensitive; a later pair wins.
 */
public class ConnectionSettings extends DataRecord {
	private final Product product;

	public ConnectionSettings(String productName, String text) {
		product = new Product(productName);
		int i = 0, n = text.length();
		while (i < n) {
			StringBuilder name = new StringBuilder();
			while (i < n) {
				char c = text.charAt(i++);
				if (c != '=') name.append(c);
				else if (i < n && text.charAt(i) == '=') name.append(text.charAt(i++));
				else break;
			}
			while (i < n && text.charAt(i) == ' ') i++;
			String value = null;
			char quote = i < n ? text.charAt(i) : ';';
			if (quote == '\'' || quote == '"') {
				StringBuilder quoted = new StringBuilder();
				for (i++; i < n; i++) {
					char c = text.charAt(i);
					if (c != quote) quoted.append(c);
					else if (quote == '"' && i + 1 < n && text.charAt(i + 1) == '"') quoted.append(text.charAt(i++));
					else break;
				}
				value = quoted.toString();
				i = text.indexOf(';', i);
			}
			else {
				int end = text.indexOf(';', i);
				String bare = text.substring(i, end < 0 ? n : end).trim();
				value = bare.isEmpty() ? null : bare;
				i = end;
			}
			if (name.toString().trim().length() > 0) put(name.toString().trim(), value);
			if (i < 0) break;
			i++;
		}
	}

	public boolean getBoolean(String name, boolean fallback) {
		return StringUtils.parseBoolean(get(name), fallback);
	}

	public Product getProduct() {
		return product;
	}

	/**
	 * The product these settings are for.
	 */
	public static class Product {
		private final String name;

		Product(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
