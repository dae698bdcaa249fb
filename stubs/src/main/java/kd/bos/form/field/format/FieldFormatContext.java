// Stand-in for the host platform's state shared while the cells of one list page are formatted.
package kd.bos.form.field.format;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;

public class FieldFormatContext {
	private final List<AbstractColumnDesc> columns;
	private DynamicObjectCollection pageData;
	private boolean forQing;
	private boolean forExport;
	private int perPageSize;
	private List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();

	public FieldFormatContext(MainEntityType entityType, List<AbstractColumnDesc> columns, DynamicObjectCollection pageData) {
		this.columns = columns;
		this.pageData = pageData;
	}

	public List<AbstractColumnDesc> getColumns() {
		return columns;
	}

	public DynamicObjectCollection getPageData() {
		return pageData;
	}

	public void setPageData(DynamicObjectCollection pageData) {
		this.pageData = pageData;
	}

	public boolean isForQing() {
		return forQing;
	}

	public void setForQing(boolean forQing) {
		this.forQing = forQing;
	}

	public boolean isForExport() {
		return forExport;
	}

	public void setForExport(boolean forExport) {
		this.forExport = forExport;
	}

	public int getPerPageSize() {
		return perPageSize;
	}

	public void setPerPageSize(int perPageSize) {
		this.perPageSize = perPageSize;
	}

	public List<Consumer<PackageDataEvent>> getPackageDataListeners() {
		return packageDataListeners;
	}

	public void setPackageDataListeners(List<Consumer<PackageDataEvent>> packageDataListeners) {
		this.packageDataListeners = packageDataListeners;
	}
}
