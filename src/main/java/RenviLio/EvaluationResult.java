package RenviLio;

import java.util.Collections;
import java.util.List;

/**
 * The value an expression gives on a row; an ExpressionArray gives a list of values.
 */
final class EvaluationResult {
	private final Object value;
	private final List<Object> values;

	EvaluationResult(Object value) {
		this(value, Collections.singletonList(value));
	}

	private EvaluationResult(Object value, List<Object> values) {
		this.value = value;
		this.values = values;
	}

	static EvaluationResult ofValues(List<Object> values) {
		return new EvaluationResult(values.isEmpty() ? null : values.get(0), values);
	}

	Object getValue() {
		return value;
	}

	List<Object> getValues() {
		return values;
	}
}
