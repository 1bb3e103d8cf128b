package RenviLio;

/**
 * Gives the Authorization header of a request: the bearer access token of the settings.
 */
class OAuthSigner {
	public static String sign(DataRecord authSettings, String method, String url) {
		return "Bearer " + authSettings.get("oauthaccesstoken");
	}
}
