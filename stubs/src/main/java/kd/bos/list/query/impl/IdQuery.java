// Stand-in for the host platform's list query: it filters, sorts and pages the demo rows of the entity in memory.
package kd.bos.list.query.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.list.IQuery;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DemoData;

public class IdQuery implements IQuery {
	private final QueryResult queryResult = new QueryResult();
	private List<IDataEntityType> dataEntityTypes;

	/** The entity's rows that pass the builder's filters, in the builder's order. */
	static List<Map<String, Object>> select(QueryBuilder qb) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> row : DemoData.rows(qb.getEntityName())) {
			if (qb.getFilters() == null || QFilter.testAll(qb.getFilters(), row)) {
				rows.add(row);
			}
		}
		Comparator<Map<String, Object>> order = null;
		String orderBys = qb.getOrderBys();
		for (String part : orderBys == null ? new String[0] : orderBys.split(",")) {
			String[] words = part.trim().split("\\s+");
			if (words[0].isEmpty()) {
				continue;
			}
			// numbers compare by value, whatever their type (shipped rows hold Integer ids, saved rows Long)
			Comparator<Map<String, Object>> c = Comparator.comparing(r -> r.get(words[0]) instanceof Number
					? (Comparable) new BigDecimal(r.get(words[0]).toString()) : (Comparable) r.get(words[0]),
					Comparator.nullsFirst(Comparator.naturalOrder()));
			if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
				c = c.reversed();
			}
			order = order == null ? c : order.thenComparing(c);
		}
		if (order != null) {
			rows.sort(order);
		}
		return rows;
	}

	@Override
	public DynamicObjectCollection getData(QueryBuilder qb) {
		List<Map<String, Object>> rows = select(qb);
		int from = Math.min(Math.max(qb.getStart(), 0), rows.size());
		int to = qb.getLimit() < 0 ? rows.size() : Math.min(rows.size(), from + qb.getLimit());
		DynamicObjectType type = qb.getReturnEntityType();
		DynamicObjectCollection data = new DynamicObjectCollection(type, null);
		for (Map<String, Object> row : rows.subList(from, to)) {
			DynamicObject obj = new DynamicObject(type);
			for (IDataEntityProperty prop : type.getProperties()) {
				if (row.containsKey(prop.getName())) {
					obj.set(prop.getName(), row.get(prop.getName()));
				} else if (row.containsKey(prop.getName() + "_id")) {
					obj.set(prop.getName(), row.get(prop.getName() + "_id"));
				}
			}
			data.add(obj);
		}
		queryResult.setDataCount(rows.size());
		queryResult.setCollection(data);
		return data;
	}

	@Override
	public QueryResult getQueryResult() {
		return queryResult;
	}

	@Override
	public void setDataEntityTypes(List<IDataEntityType> dataEntityTypes) {
		this.dataEntityTypes = dataEntityTypes;
	}

	/** The group rows under a parent (top level when parentId is null), as tree nodes named by "name". */
	@Override
	public List<TreeNode> getGroupNodes(GroupProp groupProp, List<QFilter> filters, String textFormat, Object parentId,
			String longNumber, Map<String, Object> queryParas) {
		List<TreeNode> nodes = new ArrayList<>();
		for (Map<String, Object> row : DemoData.rows(groupProp.getEntityType().getName())) {
			Object parent = row.get("parent_id");
			boolean under = parentId == null ? parent == null || "0".equals(String.valueOf(parent))
					: String.valueOf(parentId).equals(String.valueOf(parent));
			if (under && (filters == null || QFilter.testAll(filters.toArray(new QFilter[0]), row))) {
				String id = String.valueOf(row.get("id"));
				nodes.add(new TreeNode(parentId == null ? null : String.valueOf(parentId), id, String.valueOf(row.get("name"))));
			}
		}
		return nodes;
	}
}
