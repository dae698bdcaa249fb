// Stand-in for the host platform's show parameter of a list page.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.form.FormShowParameter;
import kd.bos.standin.DemoData;

public class ListShowParameter extends FormShowParameter {
	private String billFormId;
	private boolean lookUp;
	private boolean multiSelect = true;
	private boolean showApproved;
	private boolean showUsed;
	private boolean hasRight;
	private boolean showFrequent;
	private boolean f7ClickByFilter;
	private boolean isolationOrg = true;
	private Long useOrgId;
	private List<Long> useOrgIds = new ArrayList<>();
	private FilterParameter listFilterParameter = new FilterParameter();
	private ListSelectedRowCollection listSelectedRowCollection;
	private String selectedRowCondition;
	private ListUserOption listUserOption;

	public String getBillFormId() {
		return billFormId;
	}

	/**
	 * Also names the list form when none is set: the entity metadata's "listFormId", else "bos_list"; and the caption
	 * when none is set: the entity's.
	 */
	public void setBillFormId(String billFormId) {
		this.billFormId = billFormId;
		Map<String, Object> meta = billFormId == null ? null : DemoData.meta(billFormId);
		if (meta != null && getFormId() == null) {
			setFormId(meta.get("listFormId") == null ? "bos_list" : (String) meta.get("listFormId"));
		}
		if (meta != null && getCaption() == null) {
			setCaption((String) meta.get("caption"));
		}
	}

	public boolean isLookUp() {
		return lookUp;
	}

	public void setLookUp(boolean lookUp) {
		this.lookUp = lookUp;
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public boolean isShowApproved() {
		return showApproved;
	}

	public void setShowApproved(boolean showApproved) {
		this.showApproved = showApproved;
	}

	public boolean isShowUsed() {
		return showUsed;
	}

	public void setShowUsed(boolean showUsed) {
		this.showUsed = showUsed;
	}

	public boolean isHasRight() {
		return hasRight;
	}

	public void setHasRight(boolean hasRight) {
		this.hasRight = hasRight;
	}

	public boolean isShowFrequent() {
		return showFrequent;
	}

	public void setShowFrequent(boolean showFrequent) {
		this.showFrequent = showFrequent;
	}

	public boolean isF7ClickByFilter() {
		return f7ClickByFilter;
	}

	public void setF7ClickByFilter(boolean f7ClickByFilter) {
		this.f7ClickByFilter = f7ClickByFilter;
	}

	public boolean isIsolationOrg() {
		return isolationOrg;
	}

	public void setIsolationOrg(boolean isolationOrg) {
		this.isolationOrg = isolationOrg;
	}

	public Long getUseOrgId() {
		return useOrgId;
	}

	public void setUseOrgId(Long useOrgId) {
		this.useOrgId = useOrgId;
	}

	public List<Long> getUseOrgIds() {
		return useOrgIds;
	}

	public void setUseOrgIds(List<Long> useOrgIds) {
		this.useOrgIds = useOrgIds;
	}

	public FilterParameter getListFilterParameter() {
		return listFilterParameter;
	}

	public void setListFilterParameter(FilterParameter listFilterParameter) {
		this.listFilterParameter = listFilterParameter;
	}

	public ListSelectedRowCollection getListSelectedRowCollection() {
		return listSelectedRowCollection;
	}

	public void setListSelectedRowCollection(ListSelectedRowCollection listSelectedRowCollection) {
		this.listSelectedRowCollection = listSelectedRowCollection;
	}

	public String getSelectedRowCondition() {
		return selectedRowCondition;
	}

	public void setSelectedRowCondition(String selectedRowCondition) {
		this.selectedRowCondition = selectedRowCondition;
	}

	public ListUserOption getListUserOption() {
		return listUserOption;
	}

	public void setListUserOption(ListUserOption listUserOption) {
		this.listUserOption = listUserOption;
	}
}
