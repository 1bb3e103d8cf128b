package RenviLio;

/**
 * The OAuth options: the client pair as given (never decoded), the callback URL (empty when
 * unset) and the access token (OAuthAccessToken).
 */
class OAuthSettings {
	public static void configure(ConnectionSettings settings, ProviderCommand cmd, String clientSecret, String clientId) {
		cmd.set("oauthclientid", clientId);
		cmd.set("oauthclientsecret", clientSecret);
		cmd.set("callback_url", StringUtils.valueOrDefault(settings.get("CallbackURL"), ""));
		cmd.set("oauthaccesstoken", StringUtils.valueOrDefault(settings.get("OAuthAccessToken"), ""));
	}
}
