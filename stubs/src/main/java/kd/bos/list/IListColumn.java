// Stand-in for the host platform's list column contract.
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.container.Container;

public interface IListColumn {
	String getListFieldKey();

	LocaleString getCaption();

	Container getParent();

	String getParentViewKey();

	SeqColumnType getSeqColType();

	void setContext(ListColumnContext context);
}
