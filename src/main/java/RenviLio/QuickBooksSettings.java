/*
 * Fills a provider command with OAuth and query options drawn from connection settings. configure
 * applies the base settings, decides sandbox mode, picks one of six client id and secret pairs by
 * product name, app name and sandbox, hands that pair to OAuthSettings, then sets state, company
 * id, page size and the remaining flags, using getCompanyId to reconcile stored and entered
 * company ids.
 */
package RenviLio;

public class QuickBooksSettings {

	public static void configure(ProviderCommand cmd, ConnectionSettings settings)
			throws JsonException {
		BaseSettings.configure(cmd, settings);
		
		// Sandbox starts from UseSandbox (default false); a non-empty CustomBaseURL forces it off,
		// which also picks a non-sandbox pair and writes usesandbox as false.
		boolean sandbox = settings.getBoolean("UseSandbox", false);
		
		if (!TextUtil.isNullOrEmpty(settings.get("CustomBaseURL"))) {
			cmd.set("CustomBaseURL", settings.get("CustomBaseURL"));
			sandbox = false;
		}
		
		String productName = settings.getProduct().getName();
		String clientSecret, clientId;
		
		// Matching ignores case, and a product name containing "excel" wins before CDataApp is
		// checked, so such a product with CDataApp set to DataSync still takes the first pair.
		String code = productName.toLowerCase();
		if (code.contains("excel")) {
			if(sandbox) {
				clientId = "AXI6kycZDRsx6J3v2sLuH8qAEBS8CqkMA5ZALeE0ZG0dGXezXZhfQgzUDsK8VEsL";
				clientSecret = "+S4XlQLEYPwEDmotd6hSmEiC+aTwhkaSjVts+/2XIT7VY2XPLUDopQb3kdgiIwKgsHVi8/6ALIN2VL+N4zPhRQ==";
			}
			else {
				clientId = "0jpDN8l34+EnszGGgw+m25HFbJl0Y3z17zG8ZdyyIBrIpn4RSCF0Z2Wngnfq/f59";
				clientSecret = "GXVcxefrRxR+1E9TK6ErMKfdU382KLyqRTGDGXuxkBeAHSlosOnjTpK0oRZL3b0L34xiA8FaoNUja9THhWvnZE==";
			}
		}
		else if (TextUtil.equalsIgnoreCase(settings.get("CDataApp"), "DataSync")) {
			if(sandbox) {
				clientId = "s79hCqYeoUD4XFSYj79UoSVOQ4B51NqLqXKmYSn+8swoJtb/mssSYDYMoCjbTvkZ";
				clientSecret = "gKHe2PHLOcEq/1T0I4Xd2zg6kke+oknrLm0gn6CXmddH/p6qSK6RRJB4o5PPhXrWAzG10UPNAqxx7mfrz9c+fQ==";
			}
			else {
				clientId = "VgwkUGkthTIn7H6QAuMLMVCz47coTZC2Atfe9nKRD7FS5DYgaElSTHdQC/CM6RzI";
				clientSecret = "opuVoYMnSUrwjgXtQlgJtM/rShHNT+Z0LCqSdimF/j1XiksF4EErooVlThJvxJaBl3lsfAl/zc9xK233XzG26A==";
			}
		}
		else {
			if(sandbox) {
				clientId = "jhqLlL/1HEGI74EitLFn4++pFm6UtmV+z1cvx1w6IHaaIpfx6mgHTRAG6q3hjonX";
				clientSecret = "Fikm0d3MOdqqIIzUxxNt2bbNRIVM0kGpTGNbJ5lBVAjL9Gp4cbHDLUUJMSn48ubTPy8vusAKUlNFzq0CFxYB1F==";
			}
			else {
				clientId = "MRF35fF3UZaKzDz9OOIN/MUXnmrAxEf2Ysr1s+gFg8eByUvh+StGDucf903xfool";
				clientSecret = "WFD/7HRM4sGKdJ5zBomQF8perSjCbj+BgE7JtvxbsECUwoPxbO0wH+hH5dmpYyRgB8VoLPCtS4q4pjAjSo60DK==";
			}
		}
		
		cmd.set("UseCDataCallback", "true");
		OAuthSettings.configure(settings, cmd, clientSecret, clientId);
		
		// A state value embedded in the callback URL is moved into the state option
		if (cmd.get("callback_url").startsWith("https://oauth.provider.example/oauth/") && TextUtil.isNullOrEmpty(cmd.get("state"))) {
			// Runs only for a callback under the fixed base URL with no state set: without
			// "?state=" a fixed encoded local address becomes the state; otherwise the text after
			// it moves into state, so ".../oauth/?state=abc" gives state "abc" and callback
			// ".../oauth/".
			String callback = cmd.get("callback_url");
			if (!callback.contains("?state=")) {
				cmd.set("state", TextUtil.encode("http://localhost:33333"));
			}
			else {
				cmd.set("state", callback.substring(callback.indexOf("?state=")+"?state=".length()));
				cmd.set("callback_url", "https://oauth.provider.example/oauth/");
			}
		}
		
		cmd.set("SSLEnabledProtocols", "0xFC0");

		if (!TextUtil.isNullOrEmpty(settings.get("scope"))) {
			cmd.set("scope", settings.get("scope"));
		}

		// getCompanyId returns either "" or a non-empty setting; after trimming, a blank id sets
		// neither option, otherwise companyid and realmid get the same value.
		String companyId = getCompanyId(settings).trim();
		
		if (!TextUtil.isNullOrEmpty(companyId)) {
			cmd.set("companyid", companyId);
			cmd.set("realmid", companyId);
		}
		
		// PageSize is passed on as text with no numeric check; an empty setting falls back to 500.
		String chunkSize = "500";
		if(!TextUtil.isNullOrEmpty(settings.get("PageSize"))) {
			chunkSize = settings.get("PageSize");
		}
		cmd.set("chunksize", chunkSize);
		
		if(!TextUtil.isNullOrEmpty(settings.get("HideLineTotals"))) {
			cmd.set("hidelinetotals", settings.get("HideLineTotals"));
		}
		
		
		if (sandbox) {
			cmd.set("usesandbox", "true");
		}
		else {
			cmd.set("usesandbox", "false");
		}

		cmd.set("auth_url", "https://appcenter.intuit.com/connect/oauth2");
		
		if(!TextUtil.isNullOrEmpty(settings.get("MinorVersion"))) {			
			cmd.set("MinorVersion",  settings.get("MinorVersion"));
		}
		
		cmd.set("authscheme", "NONE");
		cmd.set("IncludeCustomFields", TextUtil.valueOrDefault(settings.get("IncludeCustomFields"), "false"));
	}

	/**
	 * The entered CompanyID wins over the stored one; two non-empty values that differ, compared
	 * case-sensitively, raise an Authentication error, so stored 123 with entered 456 fails,
	 * entered 123 returns 123, and both empty gives "".
	 */
	public static String getCompanyId(ConnectionSettings settings) throws JsonException {
		String companyId = "";
		String storedId = settings.get("_persist_companyid");
		String enteredId = settings.get("CompanyID");

		if (!TextUtil.isNullOrEmpty(storedId) && !TextUtil.isNullOrEmpty(enteredId) && !enteredId.equals(storedId)) {
			throw Errors.create("Authentication",
					"The stored OAuth Access Token matches company id {0}, but company id {1} was entered in the connection string.",
					storedId, enteredId);
		}

		if (!TextUtil.isNullOrEmpty(enteredId)) {
			companyId = enteredId;
		}
		else if (!TextUtil.isNullOrEmpty(storedId)) {
			companyId = storedId;
		}

		return companyId;
	}

}
