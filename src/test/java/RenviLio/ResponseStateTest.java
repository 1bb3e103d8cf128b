/*
 * Checks that a cloned ResponseState starts with the original's name, and that renaming the clone
 * leaves the original's name unchanged.
 */
package RenviLio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ResponseStateTest {
	@Test
	void copyKeepsItsOwnText() throws Exception {
		ResponseState state = new ResponseState();
		state.setName("first");
		ResponseState copy = (ResponseState) state.clone();
		assertEquals("first", copy.getName());
		copy.setName("second");
		assertEquals("first second", state.getName() + " " + copy.getName());
	}
}
