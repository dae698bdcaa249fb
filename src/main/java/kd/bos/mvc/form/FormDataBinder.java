/*
 * Writes the model's values to the client: every field control bound to a header field gets its
 * value ("v"), and every entry grid gets its whole row list ("data"), which replaces the rows the
 * client holds, each row as [row key, seq, field values in the entry's field order]. A basedata
 * value is sent as its primary key.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormDataBinder;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;

public class FormDataBinder implements IFormDataBinder {

	private IFormView view;

	public FormDataBinder(IFormView view) {
		this.view = view;
	}

	@Override
	public void updateView() {
		updateControls(view.getRootControl().getItems());
	}

	private void updateControls(List<Control> controls) {
		for (Control control : controls) {
			if (control instanceof Container && !(control instanceof EntryGrid)) {
				updateControls(((Container) control).getItems());
			} else {
				updateView(control.getKey());
			}
		}
	}

	@Override
	public void updateView(String key) {
		IDataModel model = view.getModel();
		IDataEntityProperty property = model.getProperty(key);
		if (property == null || model.getDataEntity() == null) {
			return;
		}
		ClientViewProxy proxy = (ClientViewProxy) view.getService(IClientViewProxy.class);
		if (property instanceof EntryProp) {
			DynamicObjectCollection rows = model.getDataEntity().getDynamicObjectCollection(key);
			Map<String, Object> data = new HashMap<>();
			data.put("rows", new ArrayList<>());
			data.put("pagerows", rows.size());
			data.put("pageindex", 1);
			data.put("isSplitPage", false);
			proxy.setEntryProperty(key, "data", data);
			for (int row = 0; row < rows.size(); row++) {
				proxy.appendRow(key, rowData((EntryProp) property, rows.get(row), row));
			}
		} else if (property.getParent() instanceof MainEntityType) {
			proxy.setFieldProperty(key, "v", clientValue(model.getValue(key)));
		}
	}

	@Override
	public void updateView(String key, int row) {
		updateView(key, row, -1);
	}

	/**
	 * Refreshes one entry row: the key is the entry grid's or one of its fields'.
	 */
	@Override
	public void updateView(String key, int row, int parentRow) {
		IDataModel model = view.getModel();
		IDataEntityProperty property = model.getProperty(key);
		if (property == null) {
			return;
		}
		EntryProp entry = (EntryProp) (property instanceof EntryProp ? property
				: model.getProperty(property.getParent().getName()));
		DynamicObject rowEntity = model.getEntryRowEntity(entry.getName(), row, parentRow);
		if (rowEntity != null) {
			((ClientViewProxy) view.getService(IClientViewProxy.class)).updateEntryRowData(entry.getName(), row,
					rowData(entry, rowEntity, row));
		}
	}

	private static List<Object> rowData(EntryProp entry, DynamicObject row, int index) {
		List<Object> data = new ArrayList<>();
		data.add(row.getPkValue() == null ? index : row.getPkValue());
		data.add(index + 1);
		for (IDataEntityProperty field : entry.getItemType().getProperties()) {
			data.add(clientValue(row.get(field.getName())));
		}
		return data;
	}

	private static Object clientValue(Object value) {
		return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
	}
}
