// Stand-in for the host platform's form metadata cache, read from demo/meta/{form}.json.
package kd.bos.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.rule.AbstractRule;
import kd.bos.entity.rule.BR;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.field.BasedataPropEdit;
import kd.bos.form.field.BillTypeEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.EntityOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.ShowBillOperate;
import kd.bos.list.BillList;
import kd.bos.report.ReportForm;
import kd.bos.report.ReportList;
import kd.bos.report.ReportTree;
import kd.bos.report.filter.ReportFilter;
import kd.bos.standin.DemoData;

public class FormMetadataCache {
	private static Map<String, Object> meta(String formId) {
		Map<String, Object> meta = DemoData.meta(formId);
		if (meta == null) {
			throw new KDException(new ErrorCode("bos.metadataNotFound", "Metadata not found: %s"), formId);
		}
		return meta;
	}

	public static FormConfig getFormConfig(String formId) {
		return new FormConfig(meta(formId));
	}

	/** The entity's config with the keys of its "list" section laid over it. */
	@SuppressWarnings("unchecked")
	public static FormConfig getListFormConfig(String billFormId) {
		Map<String, Object> meta = new HashMap<>(meta(billFormId));
		Object list = meta.get("list");
		if (list instanceof Map) {
			meta.putAll((Map<String, Object>) list);
		}
		return new FormConfig(meta);
	}

	public static FormConfig getMobListFormConfig(String billFormId) {
		return getListFormConfig(billFormId);
	}

	/** The list's analysis view; the demo metadata defines none. */
	public static Object getListQingView(String billFormId) {
		return null;
	}

	/** The form's control tree, built from the metadata's "controls". */
	public static FormRoot getRootControl(String formId) {
		FormRoot root = new FormRoot();
		if ("report".equals(meta(formId).get("modelType"))) {
			ReportForm reportForm = new ReportForm();
			reportForm.setAsynQuery(Boolean.TRUE.equals(meta(formId).get("asynQuery")));
			root = reportForm;
		}
		root.setKey(formId);
		addControls(root, meta(formId).get("controls"));
		return root;
	}

	@SuppressWarnings("unchecked")
	private static void addControls(Container container, Object items) {
		if (!(items instanceof List)) {
			return;
		}
		for (Map<String, Object> item : (List<Map<String, Object>>) items) {
			Control control = createControl(item);
			control.setKey((String) item.get("key"));
			control.setParent(container);
			if (control instanceof Container) {
				addControls((Container) control, item.get("items"));
			}
			container.getItems().add(control);
		}
	}

	private static Control createControl(Map<String, Object> item) {
		String type = String.valueOf(item.get("type"));
		switch (type) {
			case "button":
				Button button = new Button();
				button.setOperationKey((String) item.get("operationKey"));
				return button;
			case "field":
			case "basedata":
			case "billtype":
				FieldEdit field = "field".equals(type) ? new FieldEdit() : "basedata".equals(type) ? new BasedataPropEdit() : new BillTypeEdit();
				field.setFieldKey((String) item.get("fieldKey"));
				return field;
			case "entry":
				return new EntryGrid();
			case "tab":
				return new Tab();
			case "tabpage":
				return new TabPage();
			case "toolbar":
				return new Toolbar();
			case "tree":
				return new TreeView();
			case "filtergrid":
				return new FilterGrid();
			case "progressbar":
				return new ProgressBar();
			case "container":
				return new Container();
			case "reportfilter":
				return new ReportFilter();
			case "reportlist":
				ReportList reportList = new ReportList();
				reportList.setDataPlugin((String) item.get("dataPlugin"));
				reportList.setLargeData(Boolean.TRUE.equals(item.get("largeData")));
				return reportList;
			case "reporttree":
				ReportTree reportTree = new ReportTree();
				reportTree.setDataPlugin((String) item.get("dataPlugin"));
				reportTree.setBaseEntityId((String) item.get("baseEntityId"));
				return reportTree;
			case "billlist":
				return new BillList();
			default:
				return new Control();
		}
	}

	/** The entity's operation with the given key, from the metadata's "operations". */
	@SuppressWarnings("unchecked")
	public static Object getFormOperation(String entityId, String operationKey) {
		Object ops = meta(entityId).get("operations");
		if (ops instanceof List) {
			for (Map<String, Object> op : (List<Map<String, Object>>) ops) {
				if (operationKey != null && operationKey.equalsIgnoreCase((String) op.get("key"))) {
					String type = (String) op.get("type");
					FormOperate operate = "modify".equals(type) || "view".equals(type) ? new ShowBillOperate()
							: Arrays.asList("save", "submit", "audit", "delete").contains(type) ? new EntityOperate() : new FormOperate();
					operate.setOperateKey((String) op.get("key"));
					operate.setType((String) op.get("type"));
					operate.setConfirmMessage((String) op.get("confirmMessage"));
					operate.setSuccessMessage((String) op.get("successMessage"));
					operate.setPermissionItemId((String) op.get("permissionItemId"));
					operate.setNeedSelectData(Boolean.TRUE.equals(op.get("needSelectData")));
					return operate;
				}
			}
		}
		throw new KDException(new ErrorCode("bos.operationNotFound", "Operation %s not found in %s"), operationKey, entityId);
	}

	/** The form's business rules, keyed by the entity they apply to (the main entity unless "entity" says otherwise). */
	@SuppressWarnings("unchecked")
	public static Map<String, List<AbstractRule>> getAllEntityRules(String formId) {
		Map<String, Object> meta = meta(formId);
		Map<String, List<AbstractRule>> rules = new HashMap<>();
		Object list = meta.get("rules");
		if (list instanceof List) {
			for (Map<String, Object> rule : (List<Map<String, Object>>) list) {
				BR br = new BR();
				br.setId((String) rule.get("id"));
				br.setPreCondition((String) rule.get("precondition"));
				br.setEnabled(!Boolean.FALSE.equals(rule.get("enabled")));
				br.setTrueActions((List<Map<String, Object>>) rule.getOrDefault("trueActions", new ArrayList<>()));
				br.setFalseActions((List<Map<String, Object>>) rule.getOrDefault("falseActions", new ArrayList<>()));
				String entity = rule.get("entity") != null ? (String) rule.get("entity") : (String) meta.get("id");
				rules.computeIfAbsent(entity, k -> new ArrayList<>()).add(br);
			}
		}
		return rules;
	}
}
