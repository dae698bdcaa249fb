// Stand-in for the host platform's list model context: the page's app, options and list settings.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.List;

public class ListModelContext {
	private String appId;
	private String checkRightAppId;
	private String rootPageId;
	private BillListConfig billListConfig;
	private QueryType exportQueryType = QueryType.Default;
	private Long mainOrgId;
	private List<String> mulCurrencyFields = new ArrayList<>();
	private List<String> plainTextCols = new ArrayList<>();
	private boolean asyncSum;
	private boolean comeFromCtsy;
	private boolean defaultOrderByForce;
	private boolean formHeaderOrder;
	private boolean keepEntrySeqOrder;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getCheckRightAppId() {
		return checkRightAppId;
	}

	public void setCheckRightAppId(String checkRightAppId) {
		this.checkRightAppId = checkRightAppId;
	}

	public String getRootPageId() {
		return rootPageId;
	}

	public void setRootPageId(String rootPageId) {
		this.rootPageId = rootPageId;
	}

	public BillListConfig getBillListConfig() {
		return billListConfig;
	}

	public void setBillListConfig(BillListConfig billListConfig) {
		this.billListConfig = billListConfig;
	}

	public QueryType getExportQueryType() {
		return exportQueryType;
	}

	public void setExportQueryType(QueryType exportQueryType) {
		this.exportQueryType = exportQueryType;
	}

	public Long getMainOrgId() {
		return mainOrgId;
	}

	public void setMainOrgId(Long mainOrgId) {
		this.mainOrgId = mainOrgId;
	}

	public List<String> getMulCurrencyFields() {
		return mulCurrencyFields;
	}

	public void setMulCurrencyFields(List<String> mulCurrencyFields) {
		this.mulCurrencyFields = mulCurrencyFields;
	}

	public List<String> getPlainTextCols() {
		return plainTextCols;
	}

	public void setPlainTextCols(List<String> plainTextCols) {
		this.plainTextCols = plainTextCols;
	}

	public boolean isAsyncSum() {
		return asyncSum;
	}

	public void setAsyncSum(boolean asyncSum) {
		this.asyncSum = asyncSum;
	}

	public boolean isComeFromCtsy() {
		return comeFromCtsy;
	}

	public void setComeFromCtsy(boolean comeFromCtsy) {
		this.comeFromCtsy = comeFromCtsy;
	}

	public boolean isDefaultOrderByForce() {
		return defaultOrderByForce;
	}

	public void setDefaultOrderByForce(boolean defaultOrderByForce) {
		this.defaultOrderByForce = defaultOrderByForce;
	}

	public boolean isFormHeaderOrder() {
		return formHeaderOrder;
	}

	public void setFormHeaderOrder(boolean formHeaderOrder) {
		this.formHeaderOrder = formHeaderOrder;
	}

	public boolean isKeepEntrySeqOrder() {
		return keepEntrySeqOrder;
	}

	public void setKeepEntrySeqOrder(boolean keepEntrySeqOrder) {
		this.keepEntrySeqOrder = keepEntrySeqOrder;
	}
}
