package RenviLio;

/**
 * The SQL type (java.sql.Types) and size of an expression's values.
 */
final class TypeInfo {
	private final int sqlType;
	private final int size;

	TypeInfo(int sqlType, int size) {
		this.sqlType = sqlType;
		this.size = size;
	}

	int getSqlType() {
		return sqlType;
	}

	int getSize() {
		return size;
	}
}
