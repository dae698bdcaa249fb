/*
 * Drives list export, import and print preview on demo forms and reads their output back. grid
 * takes the first setData arguments of a reply, and file finds the download link a reply carries
 * and opens it from the temp file cache, so workbooks are read with POI and PDFs with PDFBox.
 * Export and preview are compared with the rows loadData showed, while import uploads a workbook
 * and polls the list until its rows appear.
 */
package kd.bos.mvc.list;

import kd.bos.mvc.BehindLicence;
import kd.bos.mvc.HostRoutes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.mvc.export.ImportDataTask;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.executor.JobClient;
import kd.bos.standin.DemoData;
import kd.bos.standin.HostScheduler;

/** List export to Excel, import of an uploaded file and print preview, driven through the host's routes. */
class ListExportTest extends HostRoutes {

	/**
	 * Opens the list of the bill form as user 1.
	 */
	private static String open(String formId) throws Exception {
		return BehindLicence.openPage("{\"billFormId\":\"" + formId + "\"}", "1");
	}

	/** The grid data of the setData call in the reply. */
	private static JSONObject grid(String actions) {
		for (Object action : JSON.parseArray(actions)) {
			for (Object call : ((JSONObject) action).getJSONArray("p")) {
				if ("setData".equals(((JSONObject) call).getString("methodname"))) {
					return ((JSONObject) call).getJSONArray("args").getJSONObject(0);
				}
			}
		}
		// A reply with no setData fails with the whole reply as the message.
		throw new AssertionError(actions);
	}

	private static InputStream file(String actions) {
		// The match runs up to the closing quote; the matched link is the key for the temp file
		// cache.
		Matcher m = Pattern.compile("tempfile/download\\.do\\?[^\"]*").matcher(actions);
		assertTrue(m.find(), actions);
		return CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(m.group());
	}

	@Test
	void exportWritesTheListRowsOrTheSelectedOnes() throws Exception {
		String pageId = open("demo_order");
		JSONObject data = grid(call(pageId, "", "loadData"));
		int billno = data.getJSONObject("dataindex").getIntValue("billno");
		int amount = data.getJSONObject("dataindex").getIntValue("amount");
		int org = data.getJSONObject("dataindex").getIntValue("org");
		JSONArray rows = data.getJSONArray("rows");
		try (XSSFWorkbook wb = new XSSFWorkbook(file(call(pageId, "", "export", 0, false)))) {
			Sheet sheet = wb.getSheetAt(0);
			assertEquals("Bill no", sheet.getRow(0).getCell(0).getStringCellValue());
			// getLastRowNum is zero-based, so 25 means the header plus 25 data rows.
			assertEquals(25, sheet.getLastRowNum());
			for (int i = 0; i < rows.size(); i++) {
				Row row = sheet.getRow(i + 1);
				assertEquals(rows.getJSONArray(i).getString(billno), row.getCell(0).getStringCellValue());
				// Org and amount are numeric cells, compared as doubles.
				assertEquals(rows.getJSONArray(i).getDoubleValue(org), row.getCell(2).getNumericCellValue());
				assertEquals(rows.getJSONArray(i).getDoubleValue(amount), row.getCell(5).getNumericCellValue());
			}
		}
		String byFields = call(pageId, "", "export", 0, true);
		// The id in the reply's link names a folder under target/tempfile, whose file is expected
		// to start with Demo order-.
		try (XSSFWorkbook wb = new XSSFWorkbook(file(byFields)); Stream<Path> named = Files.list(Paths.get("target", "tempfile", byFields.replaceAll(".*id=([^\"]*).*", "$1")))) {
			assertEquals("Bill no", wb.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
			assertEquals(rows.getJSONArray(0).getString(billno), wb.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
			assertTrue(named.findFirst().get().getFileName().toString().startsWith("Demo order-"));
		}
		// With rows 1 and 3 selected, the export holds just those two, in order.
		call(pageId, "billlistap", "selectRows", List.of(1, 3));
		try (XSSFWorkbook wb = new XSSFWorkbook(file(call(pageId, "", "export", 0, false)))) {
			Sheet sheet = wb.getSheetAt(0);
			assertEquals(2, sheet.getLastRowNum());
			assertEquals(rows.getJSONArray(1).getString(billno), sheet.getRow(1).getCell(0).getStringCellValue());
			assertEquals(rows.getJSONArray(3).getString(billno), sheet.getRow(2).getCell(0).getStringCellValue());
		}
		// user 2 may not read the remark: neither the file nor the print preview holds it
		String guestPage = BehindLicence.openPage("{\"billFormId\":\"demo_order\"}", "2");
		invoke("2", guestPage, "", "loadData");
		try (XSSFWorkbook wb = new XSSFWorkbook(file(invoke("2", guestPage, "", "export", 0, false)));
				PDDocument pdf = Loader.loadPDF(file(invoke("2", guestPage, "", "printPreview")).readAllBytes())) {
			wb.getSheetAt(0).getRow(0).forEach(cell -> assertNotEquals("Remark", cell.getStringCellValue()));
			assertFalse(new PDFTextStripper().getText(pdf).contains("Remark"));
		}
	}

	@Test
	void importAddsTheUploadedRowsToTheList() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (XSSFWorkbook wb = new XSSFWorkbook()) {
			Sheet sheet = wb.createSheet();
			// A header row and two materials, the second without a group.
			String[][] cells = { { "number", "Name", "group" }, { "M901", "Imported one", "G01" }, { "M902", "Imported two", "" } };
			for (int r = 0; r < cells.length; r++) {
				Row row = sheet.createRow(r);
				for (int c = 0; c < 3; c++) {
					row.createCell(c).setCellValue(cells[r][c]);
				}
			}
			wb.write(out);
		}
		// The workbook is stored in the temp file cache and addressed by the returned URL, as an
		// upload would be.
		String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl("materials.xlsx",
				new ByteArrayInputStream(out.toByteArray()), 3600);
		try {
			String pageId = open("demo_material");
			int before = grid(call(pageId, "", "loadData")).getIntValue("datacount");
			String reply = call(pageId, "", "importData", List.of(url), "new");
			assertTrue(reply.contains("No licence for bos_importprogress."), reply);
			// The task is dispatched before its progress page is refused: its rows reach the list.
			JSONObject data = null;
			// Each round opens a fresh page so loadData reads the list anew; it stops once two
			// rows more than before show, after at most 50 rounds of 100 ms.
			for (int i = 0; i < 50 && (data == null || data.getIntValue("datacount") != before + 2); i++) {
				Thread.sleep(100);
				data = grid(call(open("demo_material"), "", "loadData"));
			}
			assertEquals(before + 2, data.getIntValue("datacount"));
			assertTrue(data.toJSONString().contains("Imported one"), data.toJSONString());
			// The imported materials are expected to be saved with status A and enable 1.
			assertTrue(DemoData.rows("demo_material").stream().filter(r -> String.valueOf(r.get("number")).startsWith("M90"))
					.allMatch(r -> "A".equals(r.get("status")) && "1".equals(r.get("enable"))));
			// The lookup route finds both by the search text.
			String found = get("/kd/bos/kwcform/demo_material/lookupdatas?search=Imported", "1").body();
			assertTrue(found.contains("M901") && found.contains("M902"), found);
			// Its task id went only to the refused progress page, so a second import is dispatched as importData does.
			JobInfo job = new JobInfo();
			job.setTaskClassname(ImportDataTask.class.getName());
			// The same type, form and file as the importData call above.
			job.setParams(Map.of("Type", "new", "BillFormId", "demo_material", "Urls", List.of(url)));
			// JobClient.dispatch runs under user 1's context, which is removed once dispatch
			// returns.
			RequestContext ctx = new RequestContext();
			ctx.setUserId("1");
			RequestContext.set(ctx);
			String again = JobClient.dispatch(job);
			RequestContext.remove();
			for (int i = 0; i < 50 && !"COMPLETED".equals(HostScheduler.state(again)); i++) {
				Thread.sleep(100);
			}
			// Both numbers already exist by now, so the second run saves none and reports the
			// duplicate.
			assertEquals(0, HostScheduler.customData(again).get("success"));
			assertTrue(HostScheduler.customData(again).get("messages").toString().contains("number M901 already exists"));
		} finally {
			// Removes every material whose number starts with M90 so other tests see the original
			// rows, even when an assertion failed.
			DemoData.rows("demo_material").removeIf(row -> String.valueOf(row.get("number")).startsWith("M90"));
		}
	}

	@Test
	void printPreviewPdfHoldsThePageRows() throws Exception {
		String pageId = open("demo_order");
		JSONArray rows = grid(call(pageId, "", "loadData")).getJSONArray("rows");
		String reply = call(pageId, "", "printPreview");
		try (PDDocument pdf = Loader.loadPDF(file(reply).readAllBytes())) {
			String text = new PDFTextStripper().getText(pdf);
			assertTrue(text.contains("Bill no"), text);
			// Columns 1 to 4 of the first row, joined by spaces, must appear as one run of text in
			// the PDF.
			assertTrue(text.contains(rows.getJSONArray(0).stream().skip(1).limit(4).map(String::valueOf).collect(Collectors.joining(" "))), text);
			// Rows 0 and 19 check both ends of the loaded page.
			assertTrue(text.contains(rows.getJSONArray(0).getString(1)) && text.contains(rows.getJSONArray(19).getString(1)), text);
		}
	}
}
