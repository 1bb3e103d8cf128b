package RenviLio;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * The base of the operations that call the service over HTTP.
 */
abstract class RestOperation {
	protected ExecutionContext context;
	protected DataRecord authSettings;

	/**
	 * With auth, the context's parameters give the OAuth settings requests are signed with.
	 */
	protected void initialize(boolean auth) {
		authSettings = auth ? context.getItem() : null;
	}

	/**
	 * One HTTP request (GET) and its response; the timeout in seconds comes from the item's
	 * "timeout".
	 */
	static class HttpCall {
		final Request request = new Request();
		final Client client = new Client();
		private final DataRecord item;
		private HttpResponse<byte[]> response;

		HttpCall(ExecutionContext context, DataRecord item) {
			this.item = item;
		}

		public java.io.InputStream getResponseStream() {
			return new java.io.ByteArrayInputStream(response.body());
		}

		public byte[] getResponseBytes() {
			return response.body();
		}

		public int getStatusCode() {
			return response.statusCode();
		}

		class Request {
			private final HttpRequest.Builder builder = HttpRequest.newBuilder();
			private java.io.OutputStream output;

			public void setUrl(String url) {
				builder.uri(URI.create(url));
			}

			public void setHeader(String name, String value) {
				builder.header(name, value);
			}

			public void setContentType(String type) {
				setHeader("Content-Type", type);
			}

			/**
			 * The stream the response body is written to as well.
			 */
			public void setOutputStream(java.io.OutputStream output) {
				this.output = output;
			}
		}

		class Client {
			public void send() throws JsonException {
				try {
					builder().timeout(Duration.ofSeconds(StringUtils.parseInt(StringUtils.valueOrDefault(item.get("timeout"), "60"))));
					response = HttpClient.newHttpClient().send(builder().build(), HttpResponse.BodyHandlers.ofByteArray());
					if (request.output != null) request.output.write(response.body());
				}
				catch (Exception e) {
					throw new JsonException("http", StringUtils.toMessage(e));
				}
			}

			/**
			 * The charset text is read in.
			 */
			public String getCharset() {
				return "UTF-8";
			}

			private HttpRequest.Builder builder() {
				return request.builder;
			}
		}

		/**
		 * Makes the request a POST of the XML text.
		 */
		void post(String xml) {
			request.builder.POST(HttpRequest.BodyPublishers.ofString(xml)).header("Content-Type", "application/xml");
		}
	}
}
