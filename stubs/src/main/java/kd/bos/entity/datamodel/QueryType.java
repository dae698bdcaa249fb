// Stand-in for the host platform's kinds of list query.
package kd.bos.entity.datamodel;

public enum QueryType {
	Default, SqlQuery
}
