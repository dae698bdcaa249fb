// Stand-in for the host platform's form metadata cache, read from demo/meta/{form}.json.
package kd.bos.form;

import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.standin.DemoData;

public class FormMetadataCache {
	public static FormConfig getFormConfig(String formId) {
		Map<String, Object> meta = DemoData.meta(formId);
		if (meta == null) {
			throw new KDException(new ErrorCode("bos.metadataNotFound", "Metadata not found: %s"), formId);
		}
		return new FormConfig(meta);
	}
}
