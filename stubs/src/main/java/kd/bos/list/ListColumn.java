// Stand-in for the host platform's plain list column control.
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public class ListColumn extends Control implements IListColumn {
	private String listFieldKey;
	private LocaleString caption;
	private String parentViewKey;
	private SeqColumnType seqColType = SeqColumnType.None;
	private ListColumnContext context;

	@Override
	public String getListFieldKey() {
		return listFieldKey;
	}

	public void setListFieldKey(String listFieldKey) {
		this.listFieldKey = listFieldKey;
	}

	@Override
	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	@Override
	public String getParentViewKey() {
		return parentViewKey;
	}

	public void setParentViewKey(String parentViewKey) {
		this.parentViewKey = parentViewKey;
	}

	@Override
	public SeqColumnType getSeqColType() {
		return seqColType;
	}

	public void setSeqColType(SeqColumnType seqColType) {
		this.seqColType = seqColType;
	}

	public ListColumnContext getContext() {
		return context;
	}

	@Override
	public void setContext(ListColumnContext context) {
		this.context = context;
	}
}
