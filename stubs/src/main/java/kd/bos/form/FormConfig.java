// Stand-in for the host platform's form configuration, built from the host's demo metadata.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.plugin.Plugin;

public class FormConfig {
	private final Map<String, Object> meta;

	public FormConfig() {
		this(new HashMap<>());
	}

	public FormConfig(Map<String, Object> meta) {
		this.meta = meta;
	}

	public String getBizAppNumber() {
		return (String) meta.get("bizAppNumber");
	}

	public String getAppId() {
		return (String) meta.get("appId");
	}

	public String getEntityTypeId() {
		Object id = meta.get("entityTypeId");
		return (String) (id != null ? id : meta.get("id"));
	}

	public void setEntityTypeId(String entityTypeId) {
		meta.put("entityTypeId", entityTypeId);
	}

	public String getF7ListFormId() {
		return (String) meta.get("f7ListFormId");
	}

	public String getModelType() {
		return (String) meta.get("modelType");
	}

	public LocaleString getCaption() {
		Object caption = meta.get("caption");
		return caption == null || caption instanceof LocaleString ? (LocaleString) caption : new LocaleString(caption.toString());
	}

	public void setCaption(LocaleString caption) {
		meta.put("caption", caption);
	}

	public String getUserGuide() {
		return (String) meta.get("userGuide");
	}

	public String getListUserOption() {
		return (String) meta.get("listUserOption");
	}

	public String getListOpenLayoutBill() {
		return (String) meta.get("listOpenLayoutBill");
	}

	public boolean isQingView() {
		return Boolean.TRUE.equals(meta.get("qingView"));
	}

	public int getRuleCount() {
		Object rules = meta.get("rules");
		return rules instanceof List ? ((List<?>) rules).size() : 0;
	}

	/** The form plug-ins named in the metadata's "plugins" list. */
	public List<Plugin> getPlugins() {
		List<Plugin> plugins = new ArrayList<>();
		Object names = meta.get("plugins");
		if (names instanceof List) {
			for (Object name : (List<?>) names) {
				Plugin plugin = new Plugin();
				plugin.setClassName((String) name);
				plugins.add(plugin);
			}
		}
		return plugins;
	}
}
