// Stand-in for the host platform's domain model types: bill and basedata models are entity objects, dynamic
// forms are pages.
package kd.bos.metadata.domainmodel;

public class DomainModelType {
	public static String getVersion() {
		return "";
	}

	public static PageType getPageTypeByModelType(String modelType) {
		if ("BillFormModel".equals(modelType) || "BaseFormModel".equals(modelType)) {
			return PageType.EntityObject;
		}
		return "DynamicFormModel".equals(modelType) ? PageType.Page : PageType.Other;
	}
}
