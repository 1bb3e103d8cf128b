package RenviLio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The project's own small SQL parser, for the statements the driver runs:
 * <ul>
 * <li>{@code SELECT items FROM table [[AS] alias] [WHERE condition] [ORDER BY expr [ASC|DESC], ...]
 * [LIMIT n] [OFFSET n]} gives a {@link SelectQuery}: items are columns, {@code t.col}, {@code *},
 * {@code t.*}, literals, {@code ?}, function calls and {@code ||}, each with an optional alias;
 * conditions are comparisons, [NOT] LIKE, [NOT] IN (...), IS [NOT] NULL, AND, OR, NOT and
 * parentheses.</li>
 * <li>{@code INSERT INTO table (columns) VALUES (values)} and
 * {@code INSERT INTO table (columns) SELECT ... FROM source} give a {@link SqlStatement}.</li>
 * <li>{@code EXECUTE procedure name = value, ...} gives an {@link ExecuteStatement}.</li>
 * </ul>
 * Use {@code StatementNode stmt = SqlParser.parse(sql)} and test the node's class. Each {@code ?}
 * becomes a {@link PlaceholderExpression} numbered from 1 in the order it appears; its value comes
 * from {@link EvaluationContext#getParameter}. A statement the parser cannot read fails with a
 * JsonException whose message gives the position and what was expected there.
 */
final class SqlParser {
	private static final List<String> KEYWORDS = Arrays.asList("SELECT", "FROM", "WHERE", "ORDER", "BY", "LIMIT", "OFFSET",
			"AND", "OR", "NOT", "LIKE", "IN", "IS", "NULL", "AS", "ASC", "DESC", "INSERT", "INTO", "VALUES", "EXECUTE");
	private static final List<String> COMPARISONS = Arrays.asList("=", "<>", "!=", "<", ">", "<=", ">=");
	private final List<String> tokens = new ArrayList<String>();
	private final List<Integer> starts = new ArrayList<Integer>();
	private int pos;
	private int parameters;

	private SqlParser(String sql) throws JsonException {
		int i = 0;
		while (i < sql.length()) {
			int start = i;
			char c = sql.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			}
			if (c == '\'') {
				// A doubled quote inside a string stands for one quote
				do {
					i = sql.indexOf('\'', i + 1) + 1;
					if (i == 0)
						throw Errors.create("Parse Exception", "Syntax error at position {0}: the string is not closed.", start + 1);
				} while (i < sql.length() && sql.charAt(i) == '\'');
			} else if (Character.isDigit(c)) {
				while (i < sql.length() && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.'))
					i++;
			} else if (isNameChar(c)) {
				while (i < sql.length() && (isNameChar(sql.charAt(i)) || Character.isDigit(sql.charAt(i))))
					i++;
			} else if (i + 1 < sql.length() && Arrays.asList("<=", ">=", "<>", "!=", "||").contains(sql.substring(i, i + 2))) {
				i += 2;
			} else if ("=<>(),.*?;-".indexOf(c) >= 0) {
				i++;
			} else {
				throw Errors.create("Parse Exception", "Syntax error at position {0}: unexpected character '{1}'.", start + 1, c);
			}
			tokens.add(sql.substring(start, i));
			starts.add(start);
		}
	}

	/**
	 * Parses one statement (a trailing ';' is allowed) into its node: SelectQuery, SqlStatement or
	 * ExecuteStatement.
	 */
	public static StatementNode parse(String sql) throws JsonException {
		SqlParser p = new SqlParser(sql);
		StatementNode stmt;
		if (p.peekIs("SELECT"))
			stmt = p.select();
		else if (p.accept("INSERT"))
			stmt = p.insert();
		else if (p.accept("EXECUTE"))
			stmt = p.execute();
		else
			throw p.error("SELECT, INSERT or EXECUTE");
		p.accept(";");
		if (p.pos < p.tokens.size())
			throw p.error("the end of the statement");
		return stmt;
	}

	private SelectQuery select() throws JsonException {
		expect("SELECT");
		SelectQuery q = new SelectQuery(null);
		q.written = true;
		do
			q.getColumns().add(selectItem());
		while (accept(","));
		expect("FROM");
		TableRef table = new TableRef(name());
		table.setAlias(alias());
		q.setTable(table);
		if (accept("WHERE"))
			q.setWhere(condition());
		if (accept("ORDER")) {
			expect("BY");
			NodeList<OrderItem> items = new NodeList<OrderItem>();
			do {
				Expression e = expression();
				items.add(new OrderItem(e, accept("ASC") ? "ASC" : accept("DESC") ? "DESC" : null, null, null));
			} while (accept(","));
			q.setOrderBy(items);
		}
		if (accept("LIMIT"))
			q.setLimit(operand());
		if (accept("OFFSET"))
			q.setOffset(operand());
		return q;
	}

	private SelectItem selectItem() throws JsonException {
		if (accept("*"))
			return new StarExpression(null);
		if (isName(peek()) && pos + 2 < tokens.size() && tokens.get(pos + 1).equals(".") && tokens.get(pos + 2).equals("*")) {
			StarExpression star = new StarExpression(new TableRef(name()));
			pos += 2;
			return star;
		}
		SelectItem item = expression();
		item.setAlias(alias());
		return item;
	}

	// [AS] alias, or null
	private String alias() throws JsonException {
		return accept("AS") || isName(peek()) ? name() : null;
	}

	private SelectItem expression() throws JsonException {
		SelectItem e = operand();
		while (accept("||"))
			e = new BinaryExpression(e, "||", operand());
		return e;
	}

	private SelectItem operand() throws JsonException {
		String t = peek();
		if (t.startsWith("'")) {
			pos++;
			return new Literal(LiteralType.STRING, t.substring(1, t.length() - 1).replace("''", "'"));
		}
		if (accept("-") || !t.isEmpty() && Character.isDigit(t.charAt(0))) {
			String number = (t.equals("-") ? "-" : "") + peek();
			try {
				new BigDecimal(number);
			} catch (NumberFormatException e) {
				throw error("a number");
			}
			pos++;
			return new Literal(LiteralType.NUMBER, number);
		}
		if (accept("?"))
			return new PlaceholderExpression(++parameters);
		if (accept("NULL"))
			return new Literal(LiteralType.NULL, null);
		if (accept("(")) {
			SelectItem e = expression();
			expect(")");
			return e;
		}
		if (!isName(t))
			throw error("an expression");
		String name = name();
		if (accept("(")) {
			NodeList<Expression> args = new NodeList<Expression>();
			if (!accept(")")) {
				do
					args.add(accept("*") ? new StarExpression(null) : expression());
				while (accept(","));
				expect(")");
			}
			return new FunctionExpression(name, args);
		}
		if (accept("."))
			return new ColumnExpression(new TableRef(name), name());
		return new ColumnExpression(name);
	}

	private Condition condition() throws JsonException {
		Condition c = conjunction();
		while (accept("OR"))
			c = new LogicalExpression(c, "OR", conjunction());
		return c;
	}

	private Condition conjunction() throws JsonException {
		Condition c = negation();
		while (accept("AND"))
			c = new LogicalExpression(c, "AND", negation());
		return c;
	}

	private Condition negation() throws JsonException {
		if (accept("NOT"))
			return new UnaryExpression("NOT", negation());
		if (peekIs("(")) {
			// A parenthesized condition, else a predicate that starts with a parenthesized value
			int start = pos, count = parameters;
			try {
				pos++;
				Condition c = condition();
				expect(")");
				return c;
			} catch (JsonException e) {
				int failedAt = pos;
				pos = start;
				parameters = count;
				try {
					return predicate();
				} catch (JsonException e2) {
					// The error found further in tells what is wrong
					throw pos >= failedAt ? e2 : e;
				}
			}
		}
		return predicate();
	}

	private Condition predicate() throws JsonException {
		SelectItem left = expression();
		String op = peek();
		if (COMPARISONS.contains(op)) {
			pos++;
			return new BinaryExpression(left, op, expression());
		}
		boolean not = accept("NOT");
		if (accept("LIKE"))
			return new BinaryExpression(left, not ? "NOT LIKE" : "LIKE", expression());
		if (accept("IN")) {
			expect("(");
			NodeList<Expression> items = new NodeList<Expression>();
			do
				items.add(expression());
			while (accept(","));
			expect(")");
			return new BinaryExpression(left, not ? "NOT IN" : "IN", new ExpressionArray(items));
		}
		if (!not && accept("IS")) {
			boolean isNot = accept("NOT");
			expect("NULL");
			return new BinaryExpression(left, isNot ? "IS NOT" : "IS", new Literal(LiteralType.NULL, null));
		}
		throw error(not ? "LIKE or IN" : "a comparison");
	}

	private SqlStatement insert() throws JsonException {
		expect("INTO");
		String table = name();
		List<String> names = new ArrayList<String>();
		expect("(");
		do
			names.add(name());
		while (accept(","));
		expect(")");
		int at = pos;
		SelectQuery select;
		if (accept("VALUES")) {
			select = new SelectQuery(null);
			expect("(");
			do
				select.getColumns().add(expression());
			while (accept(","));
			expect(")");
		} else if (peekIs("SELECT")) {
			select = select();
		} else {
			throw error("VALUES or SELECT");
		}
		if (select.getColumns().size() != names.size()) {
			pos = at;
			throw error("one value for each of the " + names.size() + " columns");
		}
		NodeList<SelectItem> pairs = new NodeList<SelectItem>();
		for (int i = 0; i < names.size(); i++)
			pairs.add(new ColumnExpression(names.get(i), select.getColumns().get(i)));
		select.setColumns(pairs);
		return new SqlStatement(null, new TableRef(null, null, table, null, null, null, null, pairs, null, null), select);
	}

	private ExecuteStatement execute() throws JsonException {
		String procedure = name();
		NodeList<ParameterExpression> args = new NodeList<ParameterExpression>();
		if (pos < tokens.size() && !peekIs(";")) {
			do {
				String name = name();
				expect("=");
				args.add(new ParameterExpression(name, expression()));
			} while (accept(","));
		}
		return new ExecuteStatement(null, procedure, args);
	}

	private String peek() {
		return pos < tokens.size() ? tokens.get(pos) : "";
	}

	private boolean peekIs(String token) {
		return peek().equalsIgnoreCase(token);
	}

	private boolean accept(String token) {
		if (!peekIs(token))
			return false;
		pos++;
		return true;
	}

	private void expect(String token) throws JsonException {
		if (!accept(token))
			throw error(token);
	}

	private String name() throws JsonException {
		if (!isName(peek()))
			throw error("a name");
		return tokens.get(pos++);
	}

	private static boolean isNameChar(char c) {
		return Character.isLetter(c) || c == '_' || c == '#';
	}

	private static boolean isName(String token) {
		return !token.isEmpty() && isNameChar(token.charAt(0)) && !KEYWORDS.contains(token.toUpperCase());
	}

	private JsonException error(String expected) {
		if (pos >= tokens.size())
			return Errors.create("Parse Exception", "Syntax error at the end of the statement: expected {0}.", expected);
		return Errors.create("Parse Exception", "Syntax error at position {0} near '{1}': expected {2}.", starts.get(pos) + 1, tokens.get(pos), expected);
	}
}
