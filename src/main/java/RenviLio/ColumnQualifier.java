package RenviLio;

import java.util.List;

/**
 * Qualifies every unqualified column reference in a select query with the alias of the one source
 * table that holds it. This covers the select list, join conditions, WHERE, GROUP BY, HAVING and
 * ORDER BY. Nested subqueries in FROM and JOIN are handled by the same visitor.
 */
final class ColumnQualifier extends QueryVisitor
{
	
	private static final ParseOptions options = new ParseOptions(true);

	public ColumnQualifier(QueryVisitor parent, List<Exception> errors) 
	{
		super(parent, errors);
	}

	// Attempt to go find the subquery, and rewrite it
	private TableRef rewriteSubquery(TableRef tref, MetaContext info) throws Exception
	{
		// Returns the same TableRef instance when nothing inside the subquery changed. Callers
		// detect a rewrite by reference comparison only.
		if(!tref.isSubquery())
			return tref;

		// Wrap the nested table in an empty query of its own
		SelectQuery q = new SelectQuery(null);
		// The empty column list lets visit() treat the nested table like the FROM of a real query.
		q.setColumns(new NodeList<SelectItem>());
		q.setTable(tref.getNestedTable());
		
		// Now see if it changed
		visit(q, info);
		TableRef res = q.getTable();
		if(res != tref.getNestedTable())
			return new TableRef(null, null, tref.getTableName(), tref.getAlias(), tref.getJoin(), res, null, null, null, null);
		else
			return tref;
	}

	// Runs the visitor over the statement in its current scope
	@Override
	public void visit(StatementNode stmt, MetaContext meta) throws Exception
	{
		// Statements that are not queries pass through untouched. A union recurses into both
		// sides, so each side is qualified against its own tables.
		if(!(stmt instanceof QueryNode))
			return;

		// Unions: handle each side on its own
		if(stmt instanceof UnionStatement)
		{
			visit(((UnionStatement)stmt).getLeft(), meta);
			visit(((UnionStatement)stmt).getRight(), meta);
			return;
		}

		stmt.accept(new AliasVisitor(this, errors, meta));

		// Find all the source tables
		NodeList sources = NodeCollector.collectTables(stmt, options);

		// Don't care at all if there are no tables
		if(sources.size() == 0)
			return;

		// Update all the columns in the selectlist
		SelectQuery mainQuery = (SelectQuery)stmt;
		NodeList cols = mainQuery.getColumns();
		NodeList aliasCols = new NodeList();
		
		
		AmbiguityResolver visitor = new AmbiguityResolver();
		visitor.setClause(ClauseType.COLUMNS);
		visitor.setMetadata(meta);
		visitor.setSources(sources);
		
		// The count is tracked by hand because expanding '*' inserts items into cols while the
		// loop runs.
		int count = mainQuery.getColumns().size();

		for(int i = 0; i<count; i++)
		{
			SelectItem si = (SelectItem)cols.get(i);
			
			if(si.hasAlias())
				aliasCols.add(si);
				
			// Items that already name a table are left as they are
			if(si.getTable() != null)
				continue;

			// If it is a '*', replace it with one qualified star per source table
			if(si instanceof StarExpression)
			{
				// A star ends up here only if it has no table. Sources is never empty here,
				// because of the early return above. Example with 3 sources and the star at i=2:
				// stars go in at 2, 3 and 4, and the original shifts to 5, which equals i +
				// sources.size() and is removed. The count grows by a net 2, and i becomes 4, so
				// the loop step lands on the item after the stars.
				for(int i2 = 0; i2 < sources.size(); i2++)
				{
					TableRef r = (TableRef)sources.get(i2);
					TableRef alias = new TableRef(r.getAlias());
					cols.add(i + i2, new StarExpression(alias));
				}

				cols.remove(i + sources.size());

				int newCount = sources.size();
				count--;
				// The loop step moves past the last inserted star
				i += newCount - 1;
				count += newCount;
			}
			else
			{
				// If the column is not qualified, attempt to go find it
				SelectItem newItem = (SelectItem)TreeRewriter.rewrite(si, null, visitor);
				
				// Replace with the fixed
				if(si != newItem)
					cols.set(i, newItem);
			}
		}
		
		// Aliases are set only after the select list pass. Columns and criteria ignore them
		// anyway, so they only matter for GROUP BY, HAVING and ORDER BY.
		visitor.setSelectItems(aliasCols);
		
		mainQuery.setColumns(cols);
		
		// The main table has to be handled special
		TableRef tref = mainQuery.getTable();
		if(tref.isSubquery())
			tref = rewriteSubquery(tref, meta);

		JoinClause join = tref.getJoin();
		while(join != null)
		{
			TableRef tref2 = join.getJoinTable();
			if(tref2.isSubquery()) 
				tref2 = rewriteSubquery(tref2, meta);

			// Fix up the join criteria
			Condition newJoinCondition = (Condition)TreeRewriter.rewrite(join.getCondition(), null, visitor);
			if(newJoinCondition != join.getCondition() || tref2 != join.getJoinTable())
				tref = TreeRewriter.replaceJoin(tref, join, new JoinClause(join.getJoinType(), tref2, newJoinCondition, join.getUsingColumns(), join.getJoinHint()));

			// The join chain hangs off each join table, so the walk continues from the possibly
			// rewritten tref2.
			join = tref2.getJoin();
		}

		if(tref != mainQuery.getTable())
			mainQuery.setTable(tref);

		// Fix up where clause
		if(mainQuery.getWhere() != null)
		{
			visitor.setClause(ClauseType.CRITERIA);
			Condition fixedWhereClause = (Condition)TreeRewriter.rewrite(mainQuery.getWhere(), null, visitor);
			mainQuery.setWhere(fixedWhereClause);
		}

		// Fix up group by
		NodeList groupbyItems = mainQuery.getGroupBy();
		if(groupbyItems != null && groupbyItems.size() > 0)
		{
			visitor.setClause(ClauseType.GROUPBY);
			for(int i = 0; i < groupbyItems.size(); i++)
			{
				Expression item = (Expression)groupbyItems.get(i);
				Expression newItem = TreeRewriter.rewrite(item, null, visitor);
				if(item != newItem)
					groupbyItems.set(i, newItem);
			}	

			mainQuery.setGroupBy(groupbyItems, mainQuery.getGroupByOptions());
		}

		// Fix up the having clause
		if(mainQuery.getHaving() != null)
		{
			visitor.setClause(ClauseType.HAVING);
			Condition fixedHavingClause = (Condition)TreeRewriter.rewrite(mainQuery.getHaving(), null, visitor);
			mainQuery.setHaving(fixedHavingClause);
		}

		// Fix up the order by
		NodeList orderByItems = mainQuery.getOrderBy();
		if(orderByItems != null && orderByItems.size() > 0)
		{
			visitor.setClause(ClauseType.ORDERBY);
			for(int i = 0; i < orderByItems.size(); i++)
			{
				OrderItem item = (OrderItem)orderByItems.get(i);
				Expression e = item.getExpression();
				Expression newe = TreeRewriter.rewrite(e, null, visitor);

				if(e != newe)
					orderByItems.set(i, new OrderItem(newe, item.getSortOrder(), item.getNullOrdering(), item.getCollation()));
			}

			mainQuery.setOrderBy(orderByItems);
		}

		// Column errors are only reported when the query requires the check
		if(!mainQuery.requiresColumnCheck())
			return;

		// Throw the first column error that was found
		if(visitor.getError() != null)
			throw visitor.getError();
	}

	/**
	 * Holds per-visit state: the current clause, the sources and the aliased select items. Only
	 * the first error is recorded, and every later column is left unqualified once an error
	 * exists.
	 */
	class AmbiguityResolver implements ReplacementVisitor
	{
		private ClauseType clause = ClauseType.COLUMNS;
		private NodeList<TableRef> sources;
		private NodeList<SelectItem> selectItems;
		private MetaContext metadata;
		private Exception error = null;

		public void setClause(ClauseType clause)
		{
			this.clause = clause;
		}

		public void setMetadata(MetaContext metadata)
		{
			this.metadata = metadata;
		}
		
		public void setSources(NodeList<TableRef> sources)
		{
			this.sources = sources;
		}
		
		public void setSelectItems(NodeList<SelectItem> selectItems)
		{
			this.selectItems = selectItems;
		}
		
		@Override
		public boolean shouldReplace(Expression expr, Expression parent)
		{			
			// A star nested inside another expression is never qualified here.
			if(expr instanceof StarExpression && parent != null)
				return false;
			
			if(!(expr instanceof ColumnExpression))
				return false;

			// Already qualified
			ColumnExpression column = (ColumnExpression)expr;
			if(column.getTable() != null)
				return false;
			
			// Columns in the select list and the where clause are always fixed
			if(clause == ClauseType.COLUMNS || clause == ClauseType.CRITERIA)
				return true;
			
			// Look for a match among the aliased select items, if found, ignore it
			if(selectItems != null && selectItems.size() != 0)
			{
				// Outside the select list and WHERE, a name equal to a select alias
				// (case-insensitive) refers to that alias and stays unqualified.
				for(SelectItem si : selectItems)
					if(StringUtils.equalsIgnoreCase(si.getAlias(), column.getColumnName()))
						return false; // matches, leave as is
				
				// A non matching one is ok, fixup this one
				return true;
			}
			
			// Here if no selectItems, fixup
			return true;
		}		

		@Override
		public Expression replace(Expression expr, Expression parent)
		{
			// Checked exceptions from lookups are rethrown unchecked because this method cannot
			// declare them.
			ColumnExpression column = (ColumnExpression)expr;
			
			// Fix up the column
			NodeList<TableRef> matches = new NodeList<TableRef>();
			for(int i2 = 0; sources != null && i2 < sources.size(); i2++)
			{
				TableRef ref = findInSource(sources.get(i2), column, metadata);
				if(ref != null)
					matches.add(ref);
			}
						
			// Only store the first error found
			if(matches.size() > 1)
			{
				// More than one matching source makes the column ambiguous, and none makes it
				// unknown. Either way the column is returned unchanged and any later error is
				// dropped.
				if(error == null)
					error = Messages.createException("Column Ambiguous Exception", "Column '{0}' is ambiguous.", new Object[]{column.getColumnName()});
			}
			else if(matches.size() == 0)
			{
				if(error == null)
					error = Messages.createException("Column Ambiguous Exception", "Unknown column '{0}'.", new Object[]{column.getColumnName()});
			}
			
			// Stop right here, we have an error of some sort
			if(error != null)
				return expr;		
			
			// Looks like we have a 1 to 1 final mapping, need
			// to fix column in the node tree
			return qualifyColumn(column, matches.get(0));
		}

		/**
		 * Returns the outer source, not the inner table, so that the column is qualified with the
		 * alias visible at this level.
		 */
		private TableRef findInSource(TableRef source, ColumnExpression column, MetaContext meta)
		{
			// Does the source carry its own select list?
			if(source.hasSelectList())
			{
				// One star in the source's select list matches any column name.
				for(Object item : source.getSelectQuery().getColumns())
				{
					SelectItem si = (SelectItem)item;
					if(si instanceof StarExpression)
						return source;
					
					if(StringUtils.equalsIgnoreCase(si.getAlias(), column.getColumnName()))
						return source;
				}
			}
			// Is the table an actual sub select
			else if(source.isSubquery())
			{
				SelectQuery query = new SelectQuery(null);
				query.setColumns(new NodeList<SelectItem>());
				query.setTable(source.getNestedTable());
				NodeList s = null;
				try
				{
					s = NodeCollector.collectTables(query, options);
				}
				catch(Exception e)
				{
					throw new RuntimeException(e);
				}
				
				for(int i = 0; i < s.size(); i++)
				{
					TableRef tref = (TableRef)s.get(i);
					if(null != findInSource(tref, column, meta))
						return source;
				}				
			}
			// Is it a real data table?
			else if(source.isTable() && meta != null)
			{				
				ColumnInfo[] cols = null;
				try
				{
					// When meta is null, a plain table never matches, so its columns are reported
					// as unknown.
					cols = meta.getColumns(source.getCatalog(), source.getSchema(), source.getTableName());
				}
				catch(Exception e)
				{
					throw new RuntimeException(e);
				}
				for(ColumnInfo c : cols)
				{
					// For a match to be found
					if(StringUtils.equalsIgnoreCase(c.getName(), column.getColumnName()))
						return source;						
				}
			}

			// No match
			return null;
		}
		
		/**
		 * A fresh alias-only TableRef is used so that the qualified column does not share the
		 * source node.
		 */
		private ColumnExpression qualifyColumn(ColumnExpression column, TableRef source)
		{
			// Qualify the column with the source's alias, keeping its own alias
			if(column.hasAlias())
				return new ColumnExpression(new TableRef(source.getAlias()), column.getColumnName(), column.getAlias());
			else
				return new ColumnExpression(new TableRef(source.getAlias()), column.getColumnName());
		}
		
		public Exception getError()
		{
			return error;
		}		
	}
}
