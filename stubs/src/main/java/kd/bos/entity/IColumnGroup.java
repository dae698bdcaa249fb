// Stand-in for the host platform's grid column group.
package kd.bos.entity;

import java.util.List;

public interface IColumnGroup extends IBaseColumn {
	<T extends IBaseColumn> List<T> getChildren();
}
