// Stand-in for the host platform's report grid control: it submits queries to its model and reads the cached result.
package kd.bos.report;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.print.PaperSetting;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.entity.report.ReportTaskResult;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.AbstractGrid;
import kd.bos.mvc.export.GridExcelExporter;
import kd.bos.report.flex.FlexColumnSplitService;
import kd.bos.standin.DemoData;

import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class ReportList extends AbstractGrid {
	public enum LimitType {
		QUERY_LIMIT, EXPORT_LIMIT
	}

	private boolean asynQuery;
	private boolean defaultSelectRow;
	private boolean selectedAll;
	private boolean showCount = true;
	private boolean asyncTotal;
	private String totalType;
	private boolean splitPage = true;
	private int pageRow = 100;
	private boolean disableUserGridConfig;
	private boolean showSeq = true;
	private final FlexColumnSplitService flexColumnSplitService = new FlexColumnSplitService();
	private List<AbstractReportColumn> columns = new ArrayList<>();
	private AbstractReportListModel reportModel;
	private String dataPlugin;
	private boolean largeData;

	/** The class name of the data plug-in that gives this grid's columns and rows. */
	public void setDataPlugin(String dataPlugin) {
		this.dataPlugin = dataPlugin;
	}

	/** Whether the grid's result is loaded batch by batch (a large-data report). */
	public void setLargeData(boolean largeData) {
		this.largeData = largeData;
	}

	public void setAsynQuery(boolean asynQuery) {
		this.asynQuery = asynQuery;
	}

	public boolean isDefaultSelectRow() {
		return defaultSelectRow;
	}

	public void setDefaultSelectRow(boolean defaultSelectRow) {
		this.defaultSelectRow = defaultSelectRow;
	}

	public boolean isSelectedAll() {
		return selectedAll;
	}

	public void setSelectedAll(boolean selectedAll) {
		this.selectedAll = selectedAll;
	}

	public boolean isShowCount() {
		return showCount;
	}

	public void setShowCount(boolean showCount) {
		this.showCount = showCount;
	}

	public boolean isAsyncTotal() {
		return asyncTotal;
	}

	public void setAsyncTotal(boolean asyncTotal) {
		this.asyncTotal = asyncTotal;
	}

	public String getTotalType() {
		return totalType;
	}

	public void setTotalType(String totalType) {
		this.totalType = totalType;
	}

	public boolean isSplitPage() {
		return splitPage;
	}

	public void setSplitPage(boolean splitPage) {
		this.splitPage = splitPage;
	}

	public int getPageRow() {
		return pageRow;
	}

	public void setPageRow(int pageRow) {
		this.pageRow = pageRow;
	}

	public boolean isDisableUserGridConfig() {
		return disableUserGridConfig;
	}

	public void setDisableUserGridConfig(boolean disableUserGridConfig) {
		this.disableUserGridConfig = disableUserGridConfig;
	}

	public boolean isShowSeq() {
		return showSeq;
	}

	public void setShowSeq(boolean showSeq) {
		this.showSeq = showSeq;
	}

	public FlexColumnSplitService getFlexColumnSplitService() {
		return flexColumnSplitService;
	}

	/** The result's columns once a query ran, else the configured ones. */
	public List<AbstractReportColumn> getColumns() {
		ReportTaskResult result = view == null ? null : getReportModel().getReportTaskResult();
		return result == null ? columns : new ArrayList<>(result.getReportColumnList());
	}

	public void setColumns(List<AbstractReportColumn> columns) {
		this.columns = columns;
	}

	public IReportCache getReportCache() {
		return ReportCacheManager.getInstance().getCache();
	}

	/** The grid's model, the project's kd.bos.mvc.report.ReportListModel created by name. */
	public AbstractReportListModel getReportModel() {
		if (reportModel == null) {
			try {
				reportModel = (AbstractReportListModel) Class.forName("kd.bos.mvc.report.ReportListModel")
						.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			reportModel.setView(view);
			reportModel.setPageId(view.getPageId());
			reportModel.setCtrlId(getKey());
			reportModel.setItemType((DynamicObjectType) view.getModel().getDataEntityType());
		}
		return reportModel;
	}

	public AbstractReportListModel getAbstractReportModel() {
		return getReportModel();
	}

	/** Stores the task parameters of this grid and runs the query through the model. */
	public void submitTask(ReportQueryParam queryParam, Object otherParam) {
		if (otherParam instanceof ReportSelectedRow && ((ReportSelectedRow) otherParam).getEntityId() == null) {
			((ReportSelectedRow) otherParam).setEntityId(view.getEntityId());
		}
		ReportTaskParam taskParam = new ReportTaskParam(queryParam, otherParam);
		taskParam.setDataPlugin(dataPlugin);
		getReportCache().setReportTaskParam(view.getPageId(), getKey(), taskParam);
		getReportCache().setLargeData(view.getPageId(), largeData);
		AbstractReportListModel model = getReportModel();
		model.setAsynQuery(asynQuery);
		model.query();
		if (!asynQuery) {
			initGrid();
		}
	}

	/** Tells the client grid to reload its columns and first page. */
	public void initGrid() {
		clearEntryState();
		IClientViewProxy proxy = getClientViewProxy();
		if (proxy != null) {
			Map<String, Object> meta = new HashMap<>();
			Object rows = getEntryState().getState().getOrDefault("pageRows", pageRow);
			meta.put("pageRow", rows);
			proxy.invokeControlMethod(getKey(), "initGrid", new Object[] {meta});
			getGridData(0, (Integer) rows);
		}
	}

	/** Sends the grid rows start..start+length of the result, read through the model (the browser's paging call). */
	public void getGridData(int start, int length) {
		List<Map<String, Object>> rows = new ArrayList<>();
		ReportTaskResult result = getReportModel().getReportTaskResult();
		for (DynamicObject obj : getReportModel().getRowData(start, length)) {
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("fseq", obj.getDataEntityType().getProperty("fseq") == null ? null : obj.get("fseq"));
			for (ReportColumn column : result.getReportColumnList()) {
				row.put(column.getFieldKey(), obj.get(column.getFieldKey()));
			}
			rows.add(row);
		}
		Map<String, Object> data = new HashMap<>();
		data.put("start", start);
		data.put("total", getTotalRecords());
		data.put("rows", rows);
		getClientViewProxy().invokeControlMethod(getKey(), "setGridData", new Object[] {data});
	}

	public int getTotalRecords() {
		ReportTaskResult result = getReportModel().getReportTaskResult();
		return result == null ? 0 : result.getRows().size();
	}

	public void clearEntryState() {
		getEntryState().getState().clear();
	}

	public AbstractGrid.GridState getEntryState() {
		IClientViewProxy proxy = getClientViewProxy();
		return proxy == null ? new AbstractGrid.GridState(getKey(), new HashMap<>()) : proxy.getEntryState(getKey());
	}

	/** The concurrency-limit scene of this report for queries or exports. */
	public String getLimitSceneCode(LimitType type, String entityId) {
		return entityId + "_" + getKey() + "_" + type.name().toLowerCase();
	}

	/**
	 * Excel export of the grid: the project's GridExcelExporter writes the title, the header and the rows a page at a
	 * time into sheet1, the view hears the progress in percent, and the file goes to the temp-file store; gives its URL.
	 */
	public String exportExcel() {
		AbstractReportListModel model = getReportModel();
		GridExcelExporter<AbstractReportColumn> exporter = new GridExcelExporter<>();
		try (SXSSFWorkbook wb = new SXSSFWorkbook()) {
			wb.createSheet("sheet1");
			exporter.setWb(wb);
			exporter.setReportList(this);
			String caption = view.getFormShowParameter().getCaption();
			exporter.setCaption(caption != null ? caption : (String) DemoData.meta(view.getEntityId()).get("caption"));
			exporter.setSize(pageRow);
			DynamicObjectCollection rows;
			int page = 0;
			do {
				rows = model.getRowData(page * pageRow, pageRow);
				exporter.setLoopTimes(page);
				exporter.export(new ArrayList<>(model.getReportTaskResult().getReportColumnList()), rows, null);
				int done = page++ * pageRow + rows.size();
				if (view instanceof IReportView) {
					((IReportView) view).setProgress(done * 100 / Math.max(done, getTotalRecords()));
				}
			} while (rows.size() == pageRow);
			exporter.endExport();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			wb.write(out);
			wb.dispose();
			return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(view.getEntityId() + ".xlsx",
					new ByteArrayInputStream(out.toByteArray()), 7200);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The paper and column settings are ignored in this stub, which returns an empty string. The
	 * platform's report grid exports its rows to a PDF file instead.
	 */
	public String exportPdf(PaperSetting setting, Map<String, Object> columnSetting) {
		return "";
	}

	public void close() {
		if (view != null) {
			getReportCache().clear(view.getPageId(), getKey());
		}
	}
}
