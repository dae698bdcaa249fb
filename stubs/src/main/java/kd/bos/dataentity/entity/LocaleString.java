// Stand-in for the host platform's multi-language text: values by language, read in the default language.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

public class LocaleString extends HashMap<String, String> implements ILocaleString {
	private static final long serialVersionUID = 1L;
	private static final String DEFAULT_LANG = "zh_CN";

	public LocaleString() {
	}

	public LocaleString(String value) {
		put(DEFAULT_LANG, value);
	}

	public static LocaleString fromMap(Map<?, ?> map) {
		LocaleString ls = new LocaleString();
		if (map != null) {
			map.forEach((k, v) -> ls.put(String.valueOf(k), v == null ? null : v.toString()));
		}
		return ls;
	}

	@Override
	public String getLocaleValue() {
		String value = get(DEFAULT_LANG);
		return value != null || isEmpty() ? value : values().iterator().next();
	}

	public String getDefaultItem() {
		return getLocaleValue();
	}

	@Override
	public String toString() {
		String value = getLocaleValue();
		return value == null ? "" : value;
	}
}
