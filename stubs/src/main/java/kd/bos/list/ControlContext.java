// Stand-in for the host platform's shared state of a list page's controls (grid, filters, lookups).
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.filter.FilterColumn;

public class ControlContext {
	private FilterControlContext filterControlContext;
	private String billListId = "billlistap";
	private String billFormId;
	private String billListEntityId;
	private String entryEntity;
	private boolean lookup;
	private boolean isolationOrg;
	private boolean containBillStatus;
	private boolean containUsedStatus;
	private boolean containMainOrg;
	private boolean mainOrgNoLimit;
	private boolean singleOrgMode;
	private String f7SeletedControlId = "f7selectedlistap";
	private FilterParameter clientQueryFilterParameter;
	private FilterParameter fastQueryFilterParameter;
	private List<EntryEntityDto> entryEntityDtos = new ArrayList<>();
	private Map<String, Object> controlFiltersMap = new HashMap<>();
	private Map<String, Object> selectFieldsCaptionMap = new HashMap<>();
	private Set<String> blackFields = new HashSet<>();
	private final List<Consumer<FilterColumn>> filterColumnInitListeners = new ArrayList<>();

	public ControlContext() {
	}

	public ControlContext(FilterControlContext filterControlContext) {
		this.filterControlContext = filterControlContext;
	}

	public String getBillListId() {
		return billListId;
	}

	public void setBillListId(String billListId) {
		this.billListId = billListId;
	}

	public String getBillFormId() {
		return billFormId;
	}

	public void setBillFormId(String billFormId) {
		this.billFormId = billFormId;
	}

	public String getBillListEntityId() {
		return billListEntityId;
	}

	public void setBillListEntityId(String billListEntityId) {
		this.billListEntityId = billListEntityId;
	}

	public String getEntryEntity() {
		return entryEntity;
	}

	public void setEntryEntity(String entryEntity) {
		this.entryEntity = entryEntity;
	}

	public boolean isLookup() {
		return lookup;
	}

	public void setLookup(boolean lookup) {
		this.lookup = lookup;
	}

	public boolean isIsolationOrg() {
		return isolationOrg;
	}

	public void setIsolationOrg(boolean isolationOrg) {
		this.isolationOrg = isolationOrg;
	}

	public boolean isContainBillStatus() {
		return containBillStatus;
	}

	public void setContainBillStatus(boolean containBillStatus) {
		this.containBillStatus = containBillStatus;
	}

	public boolean isContainUsedStatus() {
		return containUsedStatus;
	}

	public void setContainUsedStatus(boolean containUsedStatus) {
		this.containUsedStatus = containUsedStatus;
	}

	public boolean isContainMainOrg() {
		return containMainOrg;
	}

	public void setContainMainOrg(boolean containMainOrg) {
		this.containMainOrg = containMainOrg;
	}

	public boolean isMainOrgNoLimit() {
		return mainOrgNoLimit;
	}

	public void setMainOrgNoLimit(boolean mainOrgNoLimit) {
		this.mainOrgNoLimit = mainOrgNoLimit;
	}

	public boolean isSingleOrgMode() {
		return singleOrgMode;
	}

	public void setSingleOrgMode(boolean singleOrgMode) {
		this.singleOrgMode = singleOrgMode;
	}

	public String getF7SeletedControlId() {
		return f7SeletedControlId;
	}

	public void setF7SeletedControlId(String f7SeletedControlId) {
		this.f7SeletedControlId = f7SeletedControlId;
	}

	public FilterParameter getClientQueryFilterParameter() {
		return clientQueryFilterParameter;
	}

	public void setClientQueryFilterParameter(FilterParameter clientQueryFilterParameter) {
		this.clientQueryFilterParameter = clientQueryFilterParameter;
	}

	public FilterParameter getFastQueryFilterParameter() {
		return fastQueryFilterParameter;
	}

	public void setFastQueryFilterParameter(FilterParameter fastQueryFilterParameter) {
		this.fastQueryFilterParameter = fastQueryFilterParameter;
	}

	public List<EntryEntityDto> getEntryEntityDtos() {
		return entryEntityDtos;
	}

	public void setEntryEntityDtos(List<EntryEntityDto> entryEntityDtos) {
		this.entryEntityDtos = entryEntityDtos == null ? new ArrayList<>() : entryEntityDtos;
	}

	public Map<String, Object> getControlFiltersMap() {
		return controlFiltersMap;
	}

	public void setControlFiltersMap(Map<String, Object> controlFiltersMap) {
		this.controlFiltersMap = controlFiltersMap == null ? new HashMap<>() : controlFiltersMap;
	}

	public Map<String, Object> getSelectFieldsCaptionMap() {
		return selectFieldsCaptionMap;
	}

	public void setSelectFieldsCaptionMap(Map<String, Object> selectFieldsCaptionMap) {
		this.selectFieldsCaptionMap = selectFieldsCaptionMap == null ? new HashMap<>() : selectFieldsCaptionMap;
	}

	public Set<String> getBlackFields() {
		return blackFields;
	}

	public void setBlackFields(Set<String> blackFields) {
		this.blackFields = blackFields == null ? new HashSet<>() : blackFields;
	}

	public void addFilterColumnInitListener(Consumer<FilterColumn> listener) {
		filterColumnInitListeners.add(listener);
	}

	public List<Consumer<FilterColumn>> getFilterColumnInitListeners() {
		return filterColumnInitListeners;
	}
}
