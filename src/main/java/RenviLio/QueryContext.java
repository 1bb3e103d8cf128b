package RenviLio;

import java.util.List;

/**
 * What a ClauseHandler builds its query from: the statement, the clause, the clause's expression,
 * and the evaluators that tell whether a function may be taken whole into a query.
 */
final class QueryContext {
	enum Clause {
		NoTableSelectListItem, Where, Join, Grouping, Having, OrderBy, Offset, Limit, SubSelect, Union, SelectListItem, Full, Other
	}

	enum NestingResult {
		NotNested, Same, Contains
	}

	interface EvaluatorFactory {
		FunctionEvaluator forStatement(StatementNode stmt);
	}

	interface FunctionEvaluator {
		EvalResult evaluate(FunctionExpression f) throws Exception;
	}

	private final StatementNode statement;
	private final Clause clauseType;
	private final Expression expression;
	private final EvaluatorFactory evaluatorFactory;

	QueryContext(StatementNode statement, Clause clauseType, Expression expression, EvaluatorFactory evaluatorFactory) {
		this.statement = statement;
		this.clauseType = clauseType;
		this.expression = expression;
		this.evaluatorFactory = evaluatorFactory;
	}

	StatementNode getStatement() {
		return statement;
	}

	Clause getClauseType() {
		return clauseType;
	}

	Expression getExpression() {
		return expression;
	}

	EvaluatorFactory getEvaluatorFactory() {
		return evaluatorFactory;
	}

	// Same when e is other, Contains when other sits inside e, else NotNested
	static NestingResult getNesting(Expression e, Object other) {
		if (e == other)
			return NestingResult.Same;
		List<Expression> children = e.getChildren();
		for (int i = 0; children != null && i < children.size(); i++)
			if (getNesting(children.get(i), other) != NestingResult.NotNested)
				return NestingResult.Contains;
		return NestingResult.NotNested;
	}
}
