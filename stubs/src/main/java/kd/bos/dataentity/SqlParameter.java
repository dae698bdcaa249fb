// Stand-in for the host platform's SQL parameter of the data-entity layer.
package kd.bos.dataentity;

public class SqlParameter extends kd.bos.db.SqlParameter {
	private static final long serialVersionUID = 1L;

	public SqlParameter(String name, int dbType, Object value) {
		super(name, dbType, value);
	}
}
