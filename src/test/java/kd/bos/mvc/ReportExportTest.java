/*
 * Exports demo reports to Excel and reads each file back with Apache POI from the temp file cache.
 * The export runs four ways: in the request, in the background with a progress bar, as a scheduled
 * task and through the export service. workbook pulls the download URL out of any reply and opens
 * the cached file. runExportTask dispatches a ReportExportDataTask and polls HostScheduler for up
 * to 50 steps of 100 ms before reading the task's custom data. A report page must be opened and
 * refreshed first, because the export reads its grid.
 */
package kd.bos.mvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.mvc.export.ReportExportDataTask;
import kd.bos.mvc.report.export.ReportExportServiceImpl;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.executor.JobClient;
import kd.bos.standin.HostScheduler;

/** Report export to Excel: in the request, in the background, as a scheduled task and as a service. */
class ReportExportTest extends HostRoutes {

	/**
	 * Opens the report as user 1 and loads it, returning the page id.
	 */
	private static String openReport(String formId) throws Exception {
		String pageId = BehindLicence.openPage("{\"formId\":\"" + formId + "\"}", "1");
		call(pageId, "", "loadData");
		return pageId;
	}

	private static XSSFWorkbook workbook(String actions) throws Exception {
		// Takes everything from tempfile/download.do? up to the next double quote, so it finds the
		// URL both in JSON action text and in a bare URL string.
		Matcher m = Pattern.compile("tempfile/download\\.do\\?[^\"]*").matcher(actions);
		assertTrue(m.find(), actions);
		try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(m.group())) {
			return new XSSFWorkbook(in);
		}
	}

	/**
	 * Builds a user 1 context without installing it. Callers set it on the thread themselves, or
	 * pass it to the task.
	 */
	private static RequestContext user() {
		RequestContext ctx = new RequestContext();
		ctx.setUserId("1");
		return ctx;
	}

	@Test
	@SuppressWarnings("unchecked")
	void exportWritesTitleHeaderAndTheGridRowsWithFormats() throws Exception {
		String pageId = openReport("demo_report");
		List<Map<String, Object>> rows = null;
		// Keeps the rows argument of reportlistap's setGridData from the refresh reply, so the
		// workbook can be compared with what the grid shows.
		for (Object action : JSON.parseArray(call(pageId, "", "refresh"))) {
			for (Object p : (List<Object>) ((Map<String, Object>) action).get("p")) {
				Map<String, Object> m = (Map<String, Object>) p;
				if ("reportlistap".equals(m.get("key")) && "setGridData".equals(m.get("methodname"))) {
					rows = (List<Map<String, Object>>) ((Map<String, Object>) ((List<Object>) m.get("args")).get(0)).get("rows");
				}
			}
		}
		String reply = call(pageId, "btnexport", "click");
		assertTrue(reply.contains("\"a\":\"download\""), reply);
		try (XSSFWorkbook wb = workbook(reply)) {
			Sheet sheet = wb.getSheet("sheet1");
			assertEquals("Demo order report", sheet.getRow(0).getCell(0).getStringCellValue());
			List<String> header = List.of("Bill no", "Date", "Org", "Status", "Amount");
			for (int c = 0; c < header.size(); c++) {
				assertEquals(header.get(c), sheet.getRow(1).getCell(c).getStringCellValue());
			}
			// getLastRowNum is zero-based, and rows 0 and 1 hold the title and the header. With 13
			// grid rows, the last index is therefore 14.
			assertEquals(rows.size() + 1, sheet.getLastRowNum());
			for (int i = 0; i < rows.size(); i++) {
				Row row = sheet.getRow(i + 2);
				assertEquals(rows.get(i).get("billno"), row.getCell(0).getStringCellValue());
				assertEquals(((Number) rows.get(i).get("amount")).doubleValue(), row.getCell(4).getNumericCellValue());
			}
			// The date cell keeps a yyyy-MM-dd format and holds its value as text, while the
			// amount cell carries a #,##0.00 format.
			assertEquals("yyyy-MM-dd", sheet.getRow(2).getCell(1).getCellStyle().getDataFormatString());
			assertEquals("2026-02-02", sheet.getRow(2).getCell(1).getStringCellValue());
			assertTrue(sheet.getRow(2).getCell(4).getCellStyle().getDataFormatString().contains("#,##0.00"));
		}
	}

	@Test
	void largeDataExportRunsInTheBackgroundAndDownloadsAtFullProgress() throws Exception {
		String pageId = openReport("demo_report_large");
		// Org 2 from 2026-01-01 to 2026-01-20: the one order SO-0012.
		post("/form/batchInvokeAction?pageId=" + pageId, "[{\"key\":\"\",\"methodName\":\"refresh\",\"args\":[],"
				+ "\"postData\":[{\"org\":2,\"datefrom\":1767225600000,\"dateto\":1768867200000}]}]");
		String reply = call(pageId, "btnexport", "click");
		// The large report starts a progress bar instead of downloading at once.
		assertTrue(reply.contains("\"methodname\":\"start\"") && !reply.contains("download"), reply);
		// Polls onProgress at most 50 times, 100 ms apart, until a reply carries the download.
		for (int i = 0; i < 50 && !reply.contains("download"); i++) {
			Thread.sleep(100);
			reply = call(pageId, "progressbarap", "onProgress");
		}
		// The final reply shows 100 percent, stops the bar and carries the download URL.
		assertTrue(reply.contains("\"percent\":100") && reply.contains("\"methodname\":\"stop\""), reply);
		try (XSSFWorkbook wb = workbook(reply)) {
			assertEquals(2, wb.getSheet("sheet1").getLastRowNum()); // title, header and the one order
			assertEquals("SO-0012", wb.getSheet("sheet1").getRow(2).getCell(0).getStringCellValue());
		}
	}

	private static Map<String, Object> runExportTask(String parentPageId) throws Exception {
		JobInfo job = new JobInfo();
		job.setTaskClassname(ReportExportDataTask.class.getName());
		Map<String, Object> params = new HashMap<>();
		// The task gets its own request context and the parent page id. It reads the grid of that
		// page.
		params.put(ReportExportDataTask.CUSTPARAM_CONTEXT, user());
		params.put(ReportExportDataTask.CUSTPARAM_PARENTPAGEID, parentPageId);
		params.put("permissionItemId", "47150e89000000ac");
		job.setParams(params);
		// The context is set only around dispatch and removed afterwards, so the task depends on
		// the context passed in its params.
		RequestContext.set(user());
		String taskId = JobClient.dispatch(job);
		RequestContext.remove();
		// Waits up to about five seconds for COMPLETED. The custom data is returned even if the
		// wait runs out.
		for (int i = 0; i < 50 && !"COMPLETED".equals(HostScheduler.state(taskId)); i++) {
			Thread.sleep(100);
		}
		return HostScheduler.customData(taskId);
	}

	@Test
	void exportTaskEndsWithTheDownloadUrlOrFailsForAClosedPage() throws Exception {
		String pageId = openReport("demo_report");
		call(pageId, "", "refresh");
		Map<String, Object> data = runExportTask(pageId);
		// The task reports its counts as strings. Thirteen rows plus the title and header give
		// last row index 14.
		assertEquals("13", data.get("total"));
		assertEquals("13", data.get("complete"));
		assertEquals("demo_report", data.get("entityNumber"));
		try (XSSFWorkbook wb = workbook(String.valueOf(data.get("downloadurl")))) {
			assertEquals(14, wb.getSheet("sheet1").getLastRowNum());
		}
		// Once the page is released, a second task run has no grid to read. It ends with fail set
		// and a fixed message.
		call(pageId, "", "release", (Object) null);
		data = runExportTask(pageId);
		assertEquals(true, data.get("fail"));
		assertEquals("\u7236\u5217\u8868\u5df2\u7ecf\u5173\u95ed\uff0c\u65e0\u6cd5\u83b7\u53d6\u9700\u8981\u5bfc\u51fa\u7684\u5355\u636e",
				data.get("failmessage"));
	}

	@Test
	void exportServiceReturnsTheUrlAndRefusesBlankArguments() throws Exception {
		String pageId = openReport("demo_report");
		call(pageId, "", "refresh");
		ReportExportServiceImpl service = new ReportExportServiceImpl();
		RequestContext.set(user());
		try {
			// The plain export and the export through operation exportreport each produce their
			// own temp file URL.
			String url = service.export(pageId);
			assertTrue(url.startsWith("tempfile/download.do?"), url);
			String opUrl = service.export(pageId, "exportreport").getUrl();
			assertNotNull(opUrl);
			assertTrue(!opUrl.equals(url) && opUrl.startsWith("tempfile/download.do?"), opUrl);
			// A blank operation key is refused with the service's resource message.
			KDBizException e = assertThrows(KDBizException.class, () -> service.export(pageId, " "));
			assertEquals(ResManager.getKDString("ReportExportServiceImpl_0", "bos-form-mvc"), e.getMessage());
		} finally {
			// Commits the session cache and clears the session and context, so the thread's state
			// does not carry into other tests.
			SessionManager.getCurrent().commitCache();
			SessionManager.reset();
			RequestContext.remove();
		}
	}
}
