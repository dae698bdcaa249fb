/*
 * Parses the date text of a kwc request argument: yyyy-MM-dd, yyyy-MM-dd HH:mm[:ss], the same with
 * a T, and ISO-8601 with an offset or Z.
 */
package kd.bos.mvc.kwc.v1.handler;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Date;

final class DateParserUtil {

	private DateParserUtil() {
	}

	/**
	 * @throws IllegalArgumentException when the text is in none of the formats
	 */
	public static Date parseDate(String text) {
		String value = text.trim();
		try {
			if (value.length() == 10) {
				return Date.from(LocalDate.parse(value).atStartOfDay(ZoneId.systemDefault()).toInstant());
			}
			String iso = value.replace(' ', 'T');
			if (iso.endsWith("Z") || iso.matches(".*[+-]\\d\\d:\\d\\d$")) {
				return Date.from(OffsetDateTime.parse(iso).toInstant());
			}
			return Date.from(LocalDateTime.parse(iso).atZone(ZoneId.systemDefault()).toInstant());
		} catch (DateTimeParseException exp) {
			throw new IllegalArgumentException("Unparseable date: " + text, exp);
		}
	}
}
