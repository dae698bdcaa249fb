/*
 * Turns a report's numeric cell into an Excel value and a matching cell style, taking precision
 * from a currency or unit in the row, the field scale, or the column's display format. formatValue
 * drives everything: it resolves precision through getAmountPrecision or getDecimalPrecision and
 * trims it through calculatePrecision. It then writes text for values that cannot go out as a
 * number, or a double plus a style whose format ensureCurrencySymbol builds. The display format,
 * its DecimalFormat, the regex and the replacement range are cached in fields on first use, so an
 * instance keeps the first format it saw.
 */
package kd.bos.mvc.export;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.IColumn;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.format.CurrencyFormatObject;
import kd.bos.entity.format.CurrencyPrefixType;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FormulaProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.report.DecimalReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.poi.ss.usermodel.CellStyle;

class RptDecimalColExcelExporter extends RptColExcelExporter {
	private static final Log log = LogFactory.getLog(RptDecimalColExcelExporter.class);
	/**
	 * Built once from the first display format and reused for every later row; formatValue also
	 * changes its minimum fraction digits per row.
	 */
	private DecimalFormat decimalFormat;
	private Pattern pattern;
	/**
	 * Combined with the column's own flag in formatValue: when this is false, trailing zero
	 * decimals are dropped even if the column asks to keep them.
	 */
	private boolean isShowZero;
	/**
	 * Holds only the first section before ';' of the column's display format; getFormatString
	 * fills it once and never recomputes it while it is non-empty.
	 */
	private String displayFormatString;
	/**
	 * Span of the first run of non-format characters in the display format; it stays null when the
	 * format holds only format characters, and ensureCurrencySymbol then just prefixes the symbol.
	 */
	private ReplacementInfo replacementInfo;

	public RptDecimalColExcelExporter(IColumn column) {
		super(column);
	}

    // 预计算格式化字符集合
    private static final Set<Character> FORMATTING_CHARS = new HashSet<>();
    static {
    	// Characters treated as number-format syntax; any other character in a display format
    	// counts as literal text to be cut out before a currency symbol is added.
    	FORMATTING_CHARS.add('#');
        FORMATTING_CHARS.add('0');
        FORMATTING_CHARS.add('.');
        FORMATTING_CHARS.add(',');
        FORMATTING_CHARS.add(';');
        FORMATTING_CHARS.add('-');
        FORMATTING_CHARS.add('+');
        FORMATTING_CHARS.add('_');
        FORMATTING_CHARS.add('E');
        FORMATTING_CHARS.add('e');
        FORMATTING_CHARS.add('%');
        FORMATTING_CHARS.add('‰');
        FORMATTING_CHARS.add('¤');
        FORMATTING_CHARS.add(' ');
        FORMATTING_CHARS.add('\t');
        FORMATTING_CHARS.add('(');
        FORMATTING_CHARS.add(')');
    }

	public void setShowZero(boolean showZero) {
		this.isShowZero = showZero;
	}

	/**
	 * Asks the provider for this field's rounding setting for the row; returns null when there is
	 * no provider or the lookup throws, and formatValue then builds one from the raw value.
	 */
	private NumberPrecision getNumberPrecision(DynamicObject rowData, NumberFormatProvider numberFormatProvider) {
		NumberPrecision numberPrecision = null;
		if (numberFormatProvider != null) {
			try {
				numberPrecision = numberFormatProvider.getFormatPrecision(getReportColumn().getFieldProperty().getName(),
						rowData);
			} catch (Exception e) {
				// 取整设置不是所有界面都定义了，此处可能抛出异常
			}
		}
		return numberPrecision;
	}

	@Override
	protected Object formatValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider, Object value) {
		ReportColumn reportCol = getReportColumn();
		boolean noDisplayScaleZero = reportCol.isNoDisplayScaleZero() || !isShowZero;
		NumberPrecision numberPrecision = getNumberPrecision(rowData,numberFormatProvider);
		Object srcValue = rowData.get(reportCol.getFieldKey());
		DynamicProperty fieldProperty = reportCol.getFieldProperty();
		FormatObject userFormat = reportCol.getUserFormat();
		int precision = 0;
		String currencySymbols = null;
		// Amounts take precision and symbol from the row's currency, quantities and other decimals
		// take it from the unit or the field scale, and any other type keeps precision 0.
		if (fieldProperty instanceof AmountProp) {
			AmountProp amountProp = (AmountProp) reportCol.getFieldProperty();
			Tuple<Integer, String> amountPrecision = getAmountPrecision(rowData, amountProp, userFormat);
			precision = amountPrecision.item1;
			currencySymbols = amountPrecision.item2;
		} else if (fieldProperty instanceof QtyProp || srcValue instanceof BigDecimal) {
			DecimalProp decimalProp = (DecimalProp) reportCol.getFieldProperty();
			precision = getDecimalPrecision(rowData, decimalProp);
		}

		if (value != null) {
			// Array values carry the number at index 1; formula fields use the passed value itself
			// instead of the row's stored field.
			if (value instanceof Object[]) {
				Object[] val = (Object[]) value;
				srcValue = val[1];
			} else if(fieldProperty instanceof FormulaProp) {
				srcValue = value;
			}

			// A null value and a zero with a negative exponent, whose text looks like 0E-10, both
			// become a plain zero so the string checks below see a simple number.
			if (srcValue == null || srcValue.toString().startsWith("0E-")) {
				srcValue = new BigDecimal(0);
			}

			try {
				// Without a provider setting, the value itself becomes the rounding source; the
				// resolved precision then overrides whatever it carried.
				if (numberPrecision == null) {
					BigDecimal bd = new BigDecimal(srcValue.toString());
					numberPrecision = new NumberPrecision(bd);
				}
				numberPrecision.setPrecision(precision);

				String plainString = (srcValue instanceof BigDecimal) ? ((BigDecimal) srcValue).toPlainString()
						: srcValue.toString();

				String displayFormatString = getFormatString(reportCol);
				int realPrecision = calculatePrecision(displayFormatString, numberPrecision, noDisplayScaleZero);

				// Three outcomes: text when the string fails the numeric pattern, formatted text
				// when the rounded value is too long, otherwise a double with an Excel number
				// style.
				if (!checkIsNumric(plainString)) {
					value = srcValue.toString();
				} else if (isDecimalTooBig(numberPrecision.getResult().setScale(realPrecision, BigDecimal.ROUND_HALF_UP).toPlainString())) {
					if (StringUtils.isEmpty(displayFormatString)) {
						value = numberPrecision.getResult().setScale(realPrecision, BigDecimal.ROUND_HALF_UP).toPlainString();
					} else {
						numberPrecision.setFormatObject(new FormatObject());
						DecimalFormat decimalFormat = getDecimalFormat(displayFormatString);
						// Setting the minimum fraction digits to the computed precision keeps
						// trailing zeros, so with precision 2 a value of 1.5 is written as 1.50.
						decimalFormat.setMinimumFractionDigits(realPrecision);
						value = decimalFormat.format(numberPrecision.getResult());
					}
				} else {
					// The style goes into the inherited cellStyle, and indexOldStyle records which
					// style family was chosen: 1 formula, 2 decimal, 3 common.
					value = numberPrecision.getResult().doubleValue();
					boolean isFormulaField = "formula".equalsIgnoreCase(reportCol.getFieldType());
					if (isFormulaField) {
						cellStyle = getFormulaStyle(getAlign());
						indexOldStyle = 1;
					} else {
						cellStyle = getDecimalStyle(reportCol, realPrecision, getAlign(), displayFormatString, currencySymbols);
						indexOldStyle = 2;
					}
				}
			} catch (Exception e) {
				log.warn("reportExport formatValue error", e);
				value = srcValue.toString();
			}
		} else {
			// A null value gets the common style and is returned as null.
			cellStyle = getCommonStyle();
			indexOldStyle = 3;
		}
		return value;

	}

	/*
	 * 判断字符串是否为数字
	 */
	private boolean checkIsNumric(String str) {
		// Compiled lazily once per exporter and reused across rows; a string that fails it is
		// exported as plain text.
		if (pattern == null) {
			pattern = Pattern.compile("-?[0-9]+\\.?[0-9]*");
		}
		Matcher m = pattern.matcher(str);
		return m.matches();
	}

	/**
	 * Measures the string up to its last significant character, not counting trailing fractional
	 * zeros or a leading minus. E.g. "12345.6700" ends at index 7, so false; a 17-digit integer
	 * ends at index 16, so true. A true result makes formatValue export text instead of a double.
	 */
	private boolean isDecimalTooBig(String decimalStr) {
		int i = decimalStr.lastIndexOf('.');
		int j = decimalStr.length() - 1;
		if (i >= 0) {
			while (j > i) {
				if (decimalStr.charAt(j) == '0') {
					j--;
				} else {
					break;
				}
			}
		}
		if (decimalStr.startsWith("-")) {
			j--;
		}
		return j > 15;
	}

	/**
	 * Returns the fraction digits and the currency text for an amount: the defaults come from the
	 * main currency's format, and the row's currency overrides both when the field names a
	 * controlling currency property.
	 */
	private Tuple<Integer, String> getAmountPrecision(DynamicObject rowData, AmountProp prop, FormatObject userFormat) {

		String precisionField = "amtprecision";
		if (prop instanceof PriceProp) {
			precisionField = "priceprecision";
		}

		int minimumFractionDigits = prop.getScale();

		// 先从本位币获取默认精度
		if (prop instanceof PriceProp) {
			// Prices read the "pp" entry and other amounts read the "ap" entry of the main
			// currency format, replacing the field scale.
			minimumFractionDigits = Integer.parseInt(String.valueOf(FmtInfoUtils.getMainCurrencyFmt().get("pp")));
		} else {
			minimumFractionDigits = Integer.parseInt(String.valueOf(FmtInfoUtils.getMainCurrencyFmt().get("ap")));
		}
		// 根据用户格式决定人民币显示形式
		Boolean showSign = this.isCnyShowPrefix(userFormat);
		// TRUE gives "¥", FALSE gives "CNY", and null leaves no symbol, so ensureCurrencySymbol
		// returns the format untouched.
		String currencySymbols = showSign == null ? null : showSign ? "¥" : "CNY";
		if (prop.getControlPropName() != null) {

			IDataEntityType dt = prop.getParent();
			DynamicObject currency = null;
			// The currency field is looked up by the most qualified path first: entry plus
			// sub-entry, then entry, then the bare name, each fallback taken when the ORM rejects
			// the path.
			if (dt instanceof SubEntryType) {
				// 二级分录
				try {
					currency = (DynamicObject) rowData
							.get(dt.getParent().getName() + "." + dt.getName() + "." + prop.getControlPropName());
				} catch (OrmException e) {
					try {
						currency = (DynamicObject) rowData.get(dt.getParent().getName() + "." + prop.getControlPropName());
					} catch (OrmException e1) {
						currency = (DynamicObject) rowData.get(prop.getControlPropName());
					}
				}
			} else if (dt instanceof EntryType) {
				// 一级分录
				try {
					currency = (DynamicObject) rowData.get(dt.getName() + "." + prop.getControlPropName());
				} catch (OrmException e) {
					currency = (DynamicObject) rowData.get(prop.getControlPropName());
				}
			} else {
				try {
					currency = (DynamicObject) rowData.get(prop.getControlPropName());
				} catch (KDException e) {
					currency = null;
				}
			}

			// A found currency supplies its own precision and, depending on showSign, its sign or
			// its number, while a null showSign keeps the symbol null; a missing currency or a
			// read failure yields a single space, which ensureCurrencySymbol leaves unquoted.
			if (currency != null) {
				try {
					minimumFractionDigits = currency.getInt(precisionField);
					if(showSign != null) {
						currencySymbols = showSign ? currency.getString("sign") : currency.getString("number");
					}
				} catch (KDException e) {
					currencySymbols = " ";
					log.error(e);
				}
			}else{
				currencySymbols = " ";
			}
		}
		return new Tuple<>(minimumFractionDigits, currencySymbols);
	}

	/**
	 * Quantities with a controlling unit take the unit's "precision"; everything else, and a unit
	 * that fails to read, keeps the field scale. The unit path is resolved with the same fallbacks
	 * as the currency.
	 */
	private int getDecimalPrecision(DynamicObject rowData, DecimalProp prop) {
		int minimumFractionDigits = prop.getScale();
		if (prop.getControlPropName() != null && prop instanceof QtyProp) {
			IDataEntityType dt = prop.getParent();
			DynamicObject unit = null;
			if (dt instanceof SubEntryType) {
				// 二级分录
				try {
					unit = (DynamicObject) rowData
							.get(dt.getParent().getName() + "." + dt.getName() + "." + prop.getControlPropName());
				} catch (OrmException e) {
					try {
						unit = (DynamicObject) rowData.get(dt.getParent().getName() + "." + prop.getControlPropName());
					} catch (OrmException e1) {
						unit = (DynamicObject) rowData.get(prop.getControlPropName());
					}
				}
			} else if (dt instanceof EntryType) {
				// 一级分录
				try {
					unit = (DynamicObject) rowData.get(dt.getName() + "." + prop.getControlPropName());
				} catch (OrmException e) {
					unit = (DynamicObject) rowData.get(prop.getControlPropName());
				}
			} else {
				try {
					unit = (DynamicObject) rowData.get(prop.getControlPropName());
				} catch (OrmException e) {
					unit = null;
				}
			}
			if (unit != null) {
				try {
					minimumFractionDigits = unit.getInt("precision");
				} catch (KDException e2) {
					log.error(e2);
				}
			}
		}
		return minimumFractionDigits;
	}

	/**
	 * 获取格式化字符串
	 */
	private String getFormatString(ReportColumn reportColumn) {
		// Runs only while nothing is cached and the column is a DecimalReportColumn with a
		// non-blank format; later calls return the cached section.
		if (reportColumn instanceof DecimalReportColumn && StringUtils.isEmpty(displayFormatString) && StringUtils.isNotBlank(((DecimalReportColumn) reportColumn).getDisplayFormatString())) {
			String formatString = ((DecimalReportColumn) reportColumn).getDisplayFormatString();
			displayFormatString = formatString.split(";")[0];
			// 只包含格式化字符的话说明只是格式化数字，数字前面不加 货币符号，直接跳过
			if (!containsOnlyFormattingChars(displayFormatString)) {
				// The range is searched in the full format string, including any later sections.
				replacementInfo = findReplacementInfo(((DecimalReportColumn) reportColumn).getDisplayFormatString());
			}
		}
		return displayFormatString;
	}

	/**
	 * 根据格式化字符串返回DecimalFormat
	 */
	private DecimalFormat getDecimalFormat(String displayFormatString) {
		// Only the first string ever passed is compiled; later calls return that instance whatever
		// argument they get.
		if (decimalFormat == null) {
			decimalFormat = new DecimalFormat(displayFormatString);
		}
		return decimalFormat;
	}

	/**
	 * 计算精度
	 *
	 * @param displayFormatString 格式
	 * @param numberPrecision     精度
	 * @param noDisplayScaleZero  是否显示0小数位
	 */
	private int calculatePrecision(String displayFormatString, NumberPrecision numberPrecision, boolean noDisplayScaleZero) {
		// Starts from the resolved precision, lets a display format's maximum fraction digits
		// replace it, and then, when zeros are hidden, shrinks it to the value's real scale. E.g.
		// precision 4 and value 1.2 round to 1.2000, strip to 1.2 and give 1.
		int precision = numberPrecision.getPrecision();
		if (StringUtils.isNotEmpty(displayFormatString)) {
			DecimalFormat decimalFormat = getDecimalFormat(displayFormatString);
			precision = decimalFormat.getMaximumFractionDigits();
		}
		if (noDisplayScaleZero) {
			precision = numberPrecision.getResult().setScale(precision, RoundingMode.HALF_UP)
					.stripTrailingZeros().scale();
		}
		return precision;
	}


	/**
	 * 判断是否需要加币种符号
	 */
	private Boolean isCnyShowPrefix(FormatObject userFormat) {
		// TRUE by default, so a column with no currency format still shows the symbol; the user
		// format can switch to the number form (FALSE) or to no prefix (null).
		Boolean showSign = Boolean.TRUE;
		if (userFormat != null && userFormat.getCurrencyFormat() != null) {// 根据实际功能 判断是否走了界面格式化
			// 当为false 显示不带符号形式 当为null 不显示 如果为True为带符号
			String cnyShowPrefix = userFormat.getCurrencyFormat().getCnyShowPrefix();
			if (StringUtils.equals(CurrencyPrefixType.CurrencyNumber.getValue(), cnyShowPrefix)) {
				showSign = Boolean.FALSE;
			} else if (StringUtils.equals(CurrencyPrefixType.CurrencyNone.getValue(), cnyShowPrefix)) {
				showSign = null;
			}
		}
		return showSign;
	}

	/**
	 * 判断格式化字符串中是否只包含格式化字符
	 *
	 * @return true - 只包含格式化字符，false - 包含非格式化字符
	 */
	private boolean containsOnlyFormattingChars(String format) {
		int len = format.length();
		for (int i = 0; i < len; i++) {
			char c = format.charAt(i);
			//不是预定义的格式化字符，或者是中文字符，返回false
			if (!FORMATTING_CHARS.contains(c)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 确保货币符号格式化
	 */
	public String ensureCurrencySymbol(ReportColumn column, String format, String currencySymbol) {
		EntityTraceSpan span = EntityTracer.create("export", "ColExcelExporter.ensureCurrencySymbol");
		Throwable e = null;
		try {
			//1.入参
			span.addLocaleTag("fieldKey", column.getFieldKey());
			span.addLocaleTag("format", format);
			span.addLocaleTag("currencySymbol", currencySymbol);

			//2.特殊情况下，currencySymbol为null，不加货币符号
			if (currencySymbol == null) {
				// null means no prefix at all, unlike a blank symbol, which still gets the
				// positive and negative sections built below.
				return format;
			}

			// 添加双引号包裹货币符号
			if (StringUtils.isNotBlank(currencySymbol)) {
				// Quoting makes Excel treat the symbol as literal text inside the number format.
				currencySymbol = String.format("\"%s\"", currencySymbol);
			}

			StringBuilder result = new StringBuilder();
			// When a replacement range exists, the characters from start to end inclusive are cut
			// out and the rest is prefixed. E.g. "USD#,##0.00" with range 0..2 becomes
			// "¥"#,##0.00;"¥"-#,##0.00.
			if (StringUtils.isNotBlank(format)) { // 有格式字符串的，格式化字符直接追加
				// 数字间是否有不需要格式化的内容
				// 如果只有格式化内容，在格式化前加币符号
				if (replacementInfo == null) {
					// With only format characters the result is a positive and a negative section,
					// each prefixed by the symbol; e.g. "#,##0.00" with ¥ becomes
					// "¥"#,##0.00;"¥"-#,##0.00.
					result.append(currencySymbol).append(format).append(";").append(currencySymbol).append("-").append(format);
					return result.toString();
				}
				// 如果还有其他非格式化内容，替换后，再加币符号
				return result.append(currencySymbol)
						.append(format.substring(0, replacementInfo.start))
						.append(format.substring(replacementInfo.end + 1))
						.append(";")
						.append(currencySymbol).append("-")
						.append(format.substring(0, replacementInfo.start))
						.append(format.substring(replacementInfo.end + 1)).toString();
			}

			// With no display format, the pattern comes from the user's currency format,
			// defaulting to a bare ¥ placeholder on both sides that convertCurrencySymbol replaces
			// with the symbol.
			String positiveFormat = "¥";
			String negativeFormat = "¥";
			if (column.getUserFormat() != null && column.getUserFormat().getCurrencyFormat() != null) {
				CurrencyFormatObject currencyFormat = column.getUserFormat().getCurrencyFormat();
				positiveFormat = currencyFormat.getCurrPosFormat();
				negativeFormat = currencyFormat.getNegativeFormat();
				span.addLocaleTag("positiveFormat", positiveFormat);
				span.addLocaleTag("negativeFormat", negativeFormat);
			}

			result.append(convertCurrencySymbol(positiveFormat, currencySymbol, "_(#,##0.00_)"));
			// An empty negative format falls back to a pattern carrying its own minus; the default
			// ¥ on both sides yields "¥"_(#,##0.00_);"¥"_(#,##0.00_).
			result.append(";").append(convertCurrencySymbol(negativeFormat, currencySymbol, StringUtils.isEmpty(negativeFormat) ? "_(-#,##0.00_)" : "_(#,##0.00_)"));

			String resultFormat = result.toString();
			span.addLocaleTag("resultFormat", resultFormat);
			return resultFormat;
		} catch (Throwable e1) {
			e = e1;
			throw e1;
		} finally {
			// The span is always closed; a close failure during an exception is attached as
			// suppressed, so the original error is still the one thrown.
			if (span != null) {
				if (e != null) {
					try {
						span.close();
					} catch (Throwable ex) {
						e.addSuppressed(ex);
					}
				} else {
					span.close();
				}
			}
		}
	}

	/**
	 * 获取数字格式化
	 */
	private CellStyle getDecimalStyle(ReportColumn column, int precision, String align, String format, String currencySymbol) {
		// Builds the Excel format with the currency prefix, then passes it to the inherited style
		// builder with the precision and alignment.
		format = ensureCurrencySymbol(column, format, currencySymbol);
		return getDecimalStyle(precision, align, format);
	}

	/**
	 * 将货币映射为literal
	 */
	private String convertCurrencySymbol(String formatCurrency, String currencySymbol, String displayFormatString) {
		// Replaces the ¥ placeholder with the symbol and splits on commas: the first part becomes
		// the prefix and the second the suffix around the number pattern, and any further parts
		// are dropped.
		if (formatCurrency == null) {
			formatCurrency = "";
		}
		formatCurrency = StringUtils.replace(formatCurrency, "¥", currencySymbol);
		String[] split = formatCurrency.split(",");
		StringBuilder formatStr = new StringBuilder();
		formatStr.append(split.length > 0 ? StringUtils.defaultString(split[0]) : "")
				.append(displayFormatString)
				.append(split.length > 1 ? StringUtils.defaultString(split[1]) : "");
		return formatStr.toString();
	}

	/**
	 * 查找并返回非格式化内容的范围
	 */
	private ReplacementInfo findReplacementInfo(String format) {
		// Finds the first contiguous run of characters outside FORMATTING_CHARS and stops at the
		// next format character; both indices stay -1 if there is none. E.g. "USD#,##0.00" gives
		// 0..2.
		int firstNonFormattingStart = -1;
		int firstNonFormattingEnd = -1;
		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			if (!FORMATTING_CHARS.contains(c)) {
				if (firstNonFormattingStart == -1) {
					firstNonFormattingStart = i;
				}
				firstNonFormattingEnd = i;
			} else if (firstNonFormattingStart != -1) {
				break;
			}
		}
		return new ReplacementInfo(firstNonFormattingStart, firstNonFormattingEnd);
	}


	/**
	 * 一个简单的数据结构来保存非格式化内容的信息
	 */
	class ReplacementInfo {
		final int start;
		final int end;

		public ReplacementInfo(int start, int end) {
			this.start = start;
			this.end = end;
		}
	}

}
