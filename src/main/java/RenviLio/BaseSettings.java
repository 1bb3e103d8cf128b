package RenviLio;

/**
 * The options every provider takes from its connection: the HTTP timeout in seconds (Timeout,
 * 60 when unset).
 */
class BaseSettings {
	public static void configure(ProviderCommand cmd, ConnectionSettings settings) {
		cmd.set("timeout", StringUtils.valueOrDefault(settings.get("Timeout"), "60"));
	}
}
