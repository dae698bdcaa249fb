// Stand-in for the host platform's helpers that read a list's columns and entries.
package kd.bos.list;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryEntityDto;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.standin.DemoData;

public class ViewCommonUtil {
	/** The columns found in the bill list's control tree, else one per header field of the entity's metadata. */
	@SuppressWarnings("unchecked")
	public static BeforeCreateListColumnsArgs createBeforeCreateListColumnArgs(BillList billList) {
		BeforeCreateListColumnsArgs args = new BeforeCreateListColumnsArgs(billList);
		collectColumns(billList, args);
		Map<String, Object> meta = billList.getEntityId() == null ? null : DemoData.meta(billList.getEntityId());
		if (args.getListColumns().isEmpty() && meta != null) {
			// the columns of the metadata sit in the grid's own grid view
			ListGridView gridView = new ListGridView();
			gridView.setKey(billList.getListGridViewKey());
			for (Map<String, Object> field : (List<Map<String, Object>>) meta.get("fields")) {
				if (!"entry".equals(field.get("type"))) {
					ListColumn column = new ListColumn();
					column.setKey((String) field.get("key"));
					column.setListFieldKey((String) field.get("key"));
					column.setCaption(new LocaleString((String) field.get("caption")));
					column.setParent(gridView);
					column.setParentViewKey(gridView.getKey());
					args.getListColumns().add(column);
				}
			}
		}
		return args;
	}

	/** The columns found in a container beside the list, such as its analysis view. */
	public static BeforeCreateListColumnsArgs createContainerListColumns(Container container, ControlContext context) {
		BeforeCreateListColumnsArgs args = new BeforeCreateListColumnsArgs(container);
		collectColumns(container, args);
		return args;
	}

	private static void collectColumns(Container container, BeforeCreateListColumnsArgs args) {
		for (Control control : container.getItems()) {
			if (control instanceof IListColumn) {
				args.getListColumns().add((IListColumn) control);
			} else if (control instanceof ListColumnGroup) {
				args.getListGroupColumns().add((ListColumnGroup) control);
			}
			if (control instanceof Container) {
				collectColumns((Container) control, args);
			}
		}
	}

	/** The entries that columns such as "entryentity.qty" show, in column order. */
	public static List<EntryEntityDto> getValidEntryListByListColumn(EntityType type, List<IListColumn> columns) {
		Set<String> entries = new LinkedHashSet<>();
		for (IListColumn column : columns) {
			String key = column.getListFieldKey();
			int dot = key == null ? -1 : key.indexOf('.');
			if (dot > 0 && type.findProperty(key.substring(0, dot)) != null) {
				entries.add(key.substring(0, dot));
			}
		}
		List<EntryEntityDto> dtos = new ArrayList<>();
		for (String entry : entries) {
			dtos.add(new EntryEntityDto(entry));
		}
		return dtos;
	}

	/** The first entry the list shows, or null when it shows header fields only. */
	public static String getFirstEntryEntity(EntityType type, List<EntryEntityDto> entryEntityDtos) {
		return entryEntityDtos == null || entryEntityDtos.isEmpty() ? null : entryEntityDtos.get(0).getEntityKey();
	}
}
