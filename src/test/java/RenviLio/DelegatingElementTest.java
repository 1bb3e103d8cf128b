/*
 * Tests DelegatingElement through Upper, which upper-cases single results and turns multi-value
 * results into their count. Before a child is set it has no children and reports VARCHAR; after
 * replaceChild it takes its text, constness and values from the column it wraps.
 */
package RenviLio;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DelegatingElementTest {
	static class Upper extends DelegatingElement {
		Upper() {
			super("upper", null);
		}

		protected EvaluationResult wrapResult(EvaluationResult r) {
			return new EvaluationResult(r.getValue().toString().toUpperCase());
		}

		protected EvaluationResult wrapOther(EvaluationResult r) {
			return EvaluationResult.ofValues(java.util.List.of(r.getValues().size()));
		}
	}

	@Test
	void forwardsToItsDelegate() throws Exception {
		Upper e = new Upper();
		assertNull(e.getChildren());
		assertEquals(Types.VARCHAR, e.getType(10, 0).getSqlType());
		Expression name = new ColumnExpression("Name");
		// replaceChild with null as the old child installs the delegate.
		e.replaceChild(null, name);
		assertEquals("Name", e.getText());
		assertSame(name, e.getChildren().get(0));
		assertFalse(e.isConstant());
		EvaluationContext row = SqlParserTest.row(Map.of("Name", "amy"));
		assertEquals("AMY", e.evaluate(row).getValue());
		// evaluateValues goes through wrapOther, so one value becomes the count 1.
		assertEquals(1, e.evaluateValues(row).getValue());
	}
}
