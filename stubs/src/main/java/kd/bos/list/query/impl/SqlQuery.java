// Stand-in for the host platform's plain SQL list query; this host reads the same demo rows.
package kd.bos.list.query.impl;

public class SqlQuery extends IdQuery {
}
