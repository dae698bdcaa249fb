/*
 * The list's print preview: AbstractListView.preview creates it by name and hands it the previewed
 * columns and the queried rows of the page. It writes them as a PDF table, the form's caption as
 * title, one header line of column captions and one line per row, in landscape A4 pages with the
 * header repeated; the file goes to the temporary file store, whose URL is returned. Columns the
 * user hid in the list's column setting ({"<column key>": {"hidden": true}}) are left out; no
 * column left throws reportHeadEmpty. Text the standard PDF font cannot show is printed as "?".
 */
package kd.bos.mvc.export;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.IBaseColumn;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.RowCellStyle;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.print.PaperSetting;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.export.IExporter;
import kd.bos.form.FormMetadataCache;
import kd.bos.list.IListColumn;
import kd.bos.permission.api.FieldControlRules;

/**
 * 列表打印预览导出PDF
 */
public class ListPdfExporter implements IExporter<IBaseColumn> {

	private static final float MARGIN = 36;

	private static final float LINE = 16;

	private static final float FONT_SIZE = 9;

	private final PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);

	@Override
	public String export(FieldControlRules fieldControlRules, String billFormId, List<?> columns,
			QueryResult queryResult, Map<String, Object> columnSetting, PaperSetting paperSetting) {
		List<IListColumn> shown = new ArrayList<>();
		for (Object column : columns) {
			Object setting = columnSetting == null ? null : columnSetting.get(((IListColumn) column).getListFieldKey());
			boolean unreadable = fieldControlRules != null
					&& fieldControlRules.getCanNotReadFields().contains(((IListColumn) column).getListFieldKey());
			if (!unreadable && !(setting instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) setting).get("hidden")))) {
				shown.add((IListColumn) column);
			}
		}
		if (shown.isEmpty()) {
			throw new KDException(BosErrorCode.reportHeadEmpty);
		}
		List<String> header = new ArrayList<>();
		for (IListColumn column : shown) {
			header.add(column.getCaption() == null ? column.getListFieldKey() : column.getCaption().toString());
		}
		List<List<String>> lines = new ArrayList<>();
		DynamicObjectCollection rows = queryResult.getCollection();
		for (DynamicObject row : rows == null ? new ArrayList<DynamicObject>() : rows) {
			List<String> line = new ArrayList<>();
			for (IListColumn column : shown) {
				line.add(text(row, column.getListFieldKey()));
			}
			lines.add(line);
		}
		String caption = String.valueOf(FormMetadataCache.getFormConfig(billFormId).getCaption());
		try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			write(doc, caption, header, lines);
			doc.save(out);
			return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(billFormId + ".pdf",
					new ByteArrayInputStream(out.toByteArray()), 3600);
		} catch (IOException e) {
			throw new KDException(e, BosErrorCode.systemError);
		}
	}

	/** The title and header on each page, then as many lines as fit; the columns share the width. */
	private void write(PDDocument doc, String caption, List<String> header, List<List<String>> lines) throws IOException {
		PDRectangle size = new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth());
		float width = (size.getWidth() - 2 * MARGIN) / header.size();
		int perPage = (int) ((size.getHeight() - 2 * MARGIN) / LINE) - 2;
		int next = 0;
		do {
			PDPage page = new PDPage(size);
			doc.addPage(page);
			try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
				float y = size.getHeight() - MARGIN;
				show(content, caption, MARGIN, y, FONT_SIZE + 3);
				y -= LINE;
				for (int c = 0; c < header.size(); c++) {
					show(content, header.get(c), MARGIN + c * width, y, FONT_SIZE);
				}
				for (int i = 0; i < perPage && next < lines.size(); i++, next++) {
					y -= LINE;
					for (int c = 0; c < header.size(); c++) {
						show(content, lines.get(next).get(c), MARGIN + c * width, y, FONT_SIZE);
					}
				}
			}
		} while (next < lines.size());
	}

	private void show(PDPageContentStream content, String text, float x, float y, float fontSize) throws IOException {
		content.beginText();
		content.setFont(font, fontSize);
		content.newLineAtOffset(x, y);
		content.showText(printable(text));
		content.endText();
	}

	/** The text with each character the font cannot encode replaced by "?". */
	private String printable(String text) {
		StringBuilder sb = new StringBuilder();
		text.codePoints().forEach(cp -> {
			String ch = new String(Character.toChars(cp));
			try {
				font.encode(ch);
				sb.append(ch);
			} catch (IllegalArgumentException | IOException e) {
				sb.append('?');
			}
		});
		return sb.toString();
	}

	/** The row's value of the field (a reference field's dots may be underscores) as text. */
	private static String text(DynamicObject row, String fieldKey) {
		for (String name : new String[] { fieldKey, fieldKey.replace('.', '_') }) {
			if (row.getDynamicObjectType().getProperty(name) != null) {
				Object value = row.get(name);
				return value == null ? "" : value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format(value)
						: value instanceof DynamicObject ? String.valueOf(((DynamicObject) value).getPkValue()) : value.toString();
			}
		}
		return "";
	}

	@Override
	public String export(List<IBaseColumn> columns, DynamicObjectCollection data, NumberFormatProvider numberFormatProvider) {
		return null;
	}

	@Override
	public String export(List<IBaseColumn> columns, DynamicObjectCollection data, NumberFormatProvider numberFormatProvider,
			List<RowCellStyle> rowCellStyles) {
		return null;
	}

	@Override
	public void endExport() {
	}
}
