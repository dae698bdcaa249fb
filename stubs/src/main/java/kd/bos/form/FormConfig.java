// Stand-in for the host platform's form configuration, built from the host's demo metadata.
package kd.bos.form;

import java.util.Map;

public class FormConfig {
	private final Map<String, Object> meta;

	public FormConfig(Map<String, Object> meta) {
		this.meta = meta;
	}

	public String getBizAppNumber() {
		return (String) meta.get("bizAppNumber");
	}
}
