package RenviLio;

import java.util.Vector;

/**
 * One element read from an answer: its name, text, the name and type attributes of a reference,
 * and the elements inside it.
 */
class ResponseItem {
	String name, value = "", refName = "", refType = "";
	Vector<ResponseItem> children = new Vector<ResponseItem>();

	ResponseItem(String name) {
		this.name = name;
	}

	ResponseItem(String name, String value, String refName, String refType) {
		this.name = name;
		this.value = value;
		this.refName = refName;
		this.refType = refType;
	}
}
