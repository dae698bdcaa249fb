// Stand-in for the host platform's list row source.
package kd.bos.entity.list;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;

public interface IQuery {
	DynamicObjectCollection getData(QueryBuilder queryBuilder);

	QueryResult getQueryResult();

	void setDataEntityTypes(List<IDataEntityType> dataEntityTypes);

	List<TreeNode> getGroupNodes(GroupProp groupProp, List<QFilter> filters, String textFormat, Object parentId,
			String longNumber, Map<String, Object> queryParas);
}
