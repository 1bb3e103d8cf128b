package RenviLio;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The state a script runs in: its named values, the folder its relative file names start from,
 * the items its feeds give, the keywords running, and the error reported last with its location.
 */
class ScriptContext {
	final Map<String, String> values = new HashMap<String, String>();
	final List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	final Deque<Keyword> running = new ArrayDeque<Keyword>();
	String baseFolder;
	String location;
	JsonException error;
	String errorLocation;

	void setLocation(String location) {
		this.location = location;
	}

	void push(Keyword keyword) {
		running.push(keyword);
	}

	void pop(Keyword keyword) {
		running.pop();
	}

	/** Each keyword the error passes reports it; the first report, from where it arose, holds. */
	void handleError(Keyword keyword, JsonException e) {
		if (error != e) {
			error = e;
			errorLocation = location;
		}
	}
}
