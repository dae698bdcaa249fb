/*
 * The data model of a form page: one data entity of the page's main entity type, its entry rows,
 * context variables and a dirty flag. createNewData fills new data from the default value
 * provider and the context variables; setValue raises beforePropertyChanged to the change
 * listeners (which may refuse the change), changes the value and raises propertyChanged to the
 * change listeners and the plug-ins (not while initialising). The state is written to the page
 * cache by updateCache and read back by a model built for the same page on a later request.
 */
package kd.bos.mvc.form;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.IDataModelListener;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

import org.apache.commons.beanutils.ConvertUtils;

/**
 * getDataEntity restores the state lazily: a model built for the same page on a later request
 * starts with no data and reads the page cache on its first access, so updateCache must have run
 * at the end of the earlier request for the data to survive.
 */
public class FormDataModel implements IDataModel {

	/** Page-cache keys of the model state, after the model's cache prefix. */
	private static final String CACHE_DATA = "data";
	private static final String CACHE_VARIABLES = "variables";
	private static final String CACHE_CHANGED = "changed";
	/**
	 * The fromDatabase flag is kept under a key of its own because toMap writes only property
	 * values, not the data entity's state.
	 */
	private static final String CACHE_FROM_DATABASE = "fromDatabase";

	/**
	 * The name the entity type is looked up by; it also answers getChangeDesc and prefixes the
	 * user-setting key in getCurrUserSetting.
	 */
	private String entityName;
	protected String pageId;
	private String appId;
	private String permissionItem;
	/**
	 * Looked up by the exact class asked for, so a service is found only under the key it was put
	 * with.
	 */
	protected Map<Class<?>, Object> services;
	protected MainEntityType entityType;
	/**
	 * Null until createNewData, setDataEntity or a successful restoreCache sets it.
	 */
	private DynamicObject dataEntity;
	/**
	 * Read by getInitialValue for new data, and written to and restored from the page cache with
	 * the data.
	 */
	private Map<String, Object> contextVariables = new HashMap<>();
	/**
	 * Set only by a setValue that really changes a value outside initialisation; createNewData and
	 * setDataEntity clear it.
	 */
	private boolean dataChanged;
	/**
	 * True between beginInit and endInit; setValue then writes without events and without marking
	 * the data changed.
	 */
	private boolean initializing;
	private boolean cacheExpireAfter;
	private List<IDataModelListener> modelListeners = new ArrayList<>();
	private List<IDataModelChangeListener> changeListeners = new ArrayList<>();

	public FormDataModel(String entityName, String pageId, Map<Class<?>, Object> services) {
		this(entityName, pageId, services, null, null);
	}

	public FormDataModel(String entityName, String pageId, Map<Class<?>, Object> services, String appId,
			String permissionItem) {
		this.entityName = entityName;
		this.pageId = pageId;
		this.services = services;
		this.appId = appId;
		this.permissionItem = permissionItem;
		// A blank name leaves the type null; FlexModel passes null and sets the type itself, and
		// until then getProperty answers null for every name.
		this.entityType = StringUtils.isBlank(entityName) ? null : EntityMetadataCache.getDataEntityType(entityName);
	}

	public MainEntityType getMainEntityType() {
		return entityType;
	}

	@Override
	public MainEntityType getDataEntityType() {
		return getMainEntityType();
	}

	@Override
	public IDataEntityProperty getProperty(String name) {
		return getDataEntityType() == null ? null : getDataEntityType().findProperty(name);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getService(Class<T> type) {
		return (T) services.get(type);
	}

	@Override
	public void beginInit() {
		initializing = true;
	}

	@Override
	public void endInit() {
		initializing = false;
	}

	/**
	 * Every field gets the context variable of its name when there is one, else the default value
	 * provider's value; entries start empty.
	 */
	@Override
	public DynamicObject createNewData() {
		// A fresh entity of the main type, with empty entry collections.
		dataEntity = getDataEntityType().createInstance();
		IDefValueProvider defValueProvider = getService(IDefValueProvider.class);
		for (IDataEntityProperty property : getDataEntityType().getProperties()) {
			// The context variable wins: with a context variable "org" of 100, the field takes 100
			// and the default value provider is not asked. Only IFieldHandle properties get a
			// default.
			Object value = getInitialValue(property);
			if (value == null && defValueProvider != null && property instanceof IFieldHandle) {
				value = defValueProvider.getDefValue((IFieldHandle) property);
			}
			if (value != null) {
				// Converted as setValue would convert, e.g. the text "5" for an Integer field
				// becomes 5; the value is set directly, so no change events are raised.
				dataEntity.set(property.getName(), convertValue(property, value));
			}
		}
		// Initial and default values do not count as user edits.
		dataChanged = false;
		EventObject e = new EventObject(this);
		// The lists are copied, so a listener may register another listener while the event is
		// delivered.
		for (IDataModelListener listener : new ArrayList<>(modelListeners)) {
			listener.afterCreateNewData(e);
		}
		// Plug-ins hear of the new data after the model listeners, and only those that implement
		// IDataModelListener.
		for (IFormPlugin plugin : getPlugIns()) {
			if (plugin instanceof IDataModelListener) {
				((IDataModelListener) plugin).afterCreateNewData(e);
			}
		}
		return dataEntity;
	}

	/**
	 * The value a field of new data takes before its default: the context variable of its name.
	 */
	protected Object getInitialValue(IDataEntityProperty property) {
		return contextVariables.get(property.getName());
	}

	/**
	 * Replaces the data with data read elsewhere (e.g. a stored record); it starts unchanged.
	 */
	protected void setDataEntity(DynamicObject dataEntity) {
		// No events are raised.
		this.dataEntity = dataEntity;
		dataChanged = false;
	}

	@Override
	public boolean isDataLoaded() {
		return getDataEntity() != null;
	}

	@Override
	public DynamicObject getDataEntity() {
		if (dataEntity == null) {
			// If the cache holds no data, the entity stays null and every later call tries the
			// cache again.
			restoreCache();
		}
		return dataEntity;
	}

	@Override
	public DynamicObject getDataEntity(boolean includeEntry) {
		// The flag is ignored; entry rows live inside the one data entity and always come with it.
		return getDataEntity();
	}

	@Override
	public DynamicObject getEntryRowEntity(String entryKey, int rowIndex, int parentRowIndex) {
		DynamicObjectCollection rows = getEntryEntity(entryKey);
		// A missing entry or an index outside 0..size-1 gives null rather than an exception; the
		// parent row index is not used.
		return rows == null || rowIndex < 0 || rowIndex >= rows.size() ? null : rows.get(rowIndex);
	}

	@Override
	public int getEntryRowCount(String entryKey) {
		DynamicObjectCollection rows = getEntryEntity(entryKey);
		return rows == null ? 0 : rows.size();
	}

	public DynamicObjectCollection getEntryEntity(String entryKey) {
		return getDataEntity() == null ? null : getDataEntity().getDynamicObjectCollection(entryKey);
	}

	@Override
	public Object getValue(String name) {
		return getDataEntity() == null ? null : getDataEntity().get(name);
	}

	@Override
	public Object getValue(String name, int rowIndex) {
		IDataEntityProperty property = getProperty(name);
		// The entry is found from the field's parent type, so the field name alone picks the row
		// collection.
		DynamicObject row = property == null ? null
				: getEntryRowEntity(property.getParent().getName(), rowIndex, -1);
		return row == null ? null : row.get(name);
	}

	@Override
	public void setValue(String name, Object value) {
		setValue(name, value, -1);
	}

	/**
	 * A row index of 0 or more sets the field of that entry row; -1 sets a header field.
	 */
	@Override
	public void setValue(String name, Object value, int rowIndex) {
		IDataEntityProperty property = getProperty(name);
		if (property == null) {
			// Unknown fields fail loudly; FormController.applyPostData checks getProperty first
			// and skips them.
			throw new IllegalArgumentException("No such field: " + name);
		}
		DynamicObject row = rowIndex < 0 ? getDataEntity()
				: getEntryRowEntity(property.getParent().getName(), rowIndex, -1);
		Object oldValue = row.get(name);
		// Converting before comparing lets the text "5" and the number 5 count as the same value
		// for an Integer field.
		Object newValue = convertValue(property, value);
		// Setting 100 over 100, or any value while initialising, writes the value without events
		// and leaves the dirty flag alone.
		if (initializing || sameValue(oldValue, newValue)) {
			row.set(name, newValue);
			return;
		}
		PropertyChangedArgs e = new PropertyChangedArgs(this, property,
				new ChangeData[] { new ChangeData(Math.max(rowIndex, 0), -1, row, oldValue, newValue) });
		for (IDataModelChangeListener listener : new ArrayList<>(changeListeners)) {
			// No cancel flag is checked afterwards, so a listener stops the change only by
			// throwing, which leaves the value and the dirty flag untouched.
			listener.beforePropertyChanged(e);
		}
		row.set(name, newValue);
		dataChanged = true;
		// The change listeners hear first, then every plug-in.
		for (IDataModelChangeListener listener : new ArrayList<>(changeListeners)) {
			listener.propertyChanged(e);
		}
		for (IFormPlugin plugin : getPlugIns()) {
			plugin.propertyChanged(e);
		}
	}

	/**
	 * Two values are the same when equal, or when both are data objects with the same primary key.
	 */
	private static boolean sameValue(Object oldValue, Object newValue) {
		if (oldValue instanceof DynamicObject && newValue instanceof DynamicObject) {
			// Primary keys are compared as text, so a key of 5 (number) and "5" (text) match, and
			// two objects without a key both give "null" and count as the same.
			return String.valueOf(((DynamicObject) oldValue).getPkValue())
					.equals(String.valueOf(((DynamicObject) newValue).getPkValue()));
		}
		return oldValue == null ? newValue == null : oldValue.equals(newValue);
	}

	/**
	 * A value as the field keeps it; a value read back from the page cache comes as JSON.
	 */
	@SuppressWarnings("unchecked")
	protected Object convertValue(IDataEntityProperty property, Object value) {
		if (value instanceof Map && property instanceof IComplexProperty) {
			// A complex value read back from the cache arrives as a map and is rebuilt as an
			// object of the property's complex type.
			return fromMap((DynamicObjectType) ((IComplexProperty) property).getComplexType(), (Map<String, Object>) value);
		}
		return convert(property, value);
	}

	private static Object convert(IDataEntityProperty property, Object value) {
		Class<?> type = property.getPropertyType();
		// Null, values of the right type and Object-typed fields pass through unchanged.
		if (value == null || type == null || type.isInstance(value) || type == Object.class) {
			return value;
		}
		if (type == Date.class) {
			// a date comes from the browser as epoch milliseconds or as yyyy-MM-dd[ HH:mm:ss]
			if (value instanceof Number) {
				return new Date(((Number) value).longValue());
			}
			String text = value.toString().trim();
			try {
				// A text of up to 10 characters takes the date-only pattern, a longer one the
				// date-and-time pattern, both in the default time zone.
				return new SimpleDateFormat(text.length() <= 10 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").parse(text);
			} catch (ParseException e) {
				throw new IllegalArgumentException("Not a date: " + text, e);
			}
		}
		// Other values go through ConvertUtils, e.g. the text "12.5" for a BigDecimal field.
		return ConvertUtils.convert(value, type);
	}

	private List<IFormPlugin> getPlugIns() {
		FormViewPluginProxy proxy = getService(FormViewPluginProxy.class);
		// Without a plug-in proxy, the events reach no plug-in.
		return proxy == null ? new ArrayList<>(0) : proxy.getPlugIns();
	}

	@Override
	public boolean getDataChanged() {
		return dataChanged;
	}

	@Override
	public void setDataChanged(boolean dataChanged) {
		this.dataChanged = dataChanged;
	}

	@Override
	public String getChangeDesc() {
		return dataChanged ? entityName : "";
	}

	@Override
	public Object getContextVariable(String name) {
		return contextVariables.get(name);
	}

	@Override
	public void putContextVariable(String name, Object value) {
		contextVariables.put(name, value);
	}

	@Override
	public void removeContextVariable(String name) {
		contextVariables.remove(name);
	}

	@Override
	public String getCurrUserSetting(String key) {
		// The setting key is the entity name followed directly by the key.
		return UserConfigServiceHelper.getSetting(RequestContext.get().getCurrUserId(), entityName + key);
	}

	@Override
	public void addDataModelListener(IDataModelListener listener) {
		modelListeners.add(listener);
	}

	@Override
	public void addDataModelChangeListener(IDataModelChangeListener listener) {
		changeListeners.add(listener);
	}

	/**
	 * Prefix of the model's page-cache keys; a flex model keeps its state apart from the page's.
	 */
	protected String getCachePrefix() {
		// FlexModel overrides this with its own prefix, so a flex model and the page's model can
		// share one page cache.
		return "model.";
	}

	public void setCacheExpireAfter(boolean cacheExpireAfter) {
		this.cacheExpireAfter = cacheExpireAfter;
	}

	/**
	 * Writes the data entity, the context variables and the dirty flag to the page cache.
	 */
	@Override
	public void updateCache() {
		IPageCache pageCache = getService(IPageCache.class);
		// A model that never loaded data writes nothing and so does not overwrite state cached
		// earlier.
		if (pageCache == null || dataEntity == null) {
			return;
		}
		Map<String, String> values = new HashMap<>(3);
		values.put(getCachePrefix() + CACHE_DATA, SerializationUtils.toJsonString(toMap(dataEntity)));
		values.put(getCachePrefix() + CACHE_VARIABLES, SerializationUtils.toJsonString(contextVariables));
		values.put(getCachePrefix() + CACHE_CHANGED, String.valueOf(dataChanged));
		values.put(getCachePrefix() + CACHE_FROM_DATABASE, String.valueOf(dataEntity.getDataEntityState().getFromDatabase()));
		// All four records go to the cache in one put.
		pageCache.put(values);
	}

	@SuppressWarnings("unchecked")
	private void restoreCache() {
		IPageCache pageCache = getService(IPageCache.class);
		String data = pageCache == null ? null : pageCache.get(getCachePrefix() + CACHE_DATA);
		if (StringUtils.isBlank(data) || getDataEntityType() == null) {
			// If no data is cached or the type is unknown, the entity stays null.
			return;
		}
		dataEntity = fromMap(getDataEntityType(), (Map<String, Object>) SerializationUtils.fromJsonString(data, Map.class));
		String variables = pageCache.get(getCachePrefix() + CACHE_VARIABLES);
		if (StringUtils.isNotBlank(variables)) {
			// The restored variables are merged over any already present.
			contextVariables.putAll(SerializationUtils.fromJsonString(variables, Map.class));
		}
		// A missing record parses as false.
		dataChanged = Boolean.parseBoolean(pageCache.get(getCachePrefix() + CACHE_CHANGED));
		dataEntity.getDataEntityState()
				.setFromDatabase(Boolean.parseBoolean(pageCache.get(getCachePrefix() + CACHE_FROM_DATABASE)));
	}

	private static Map<String, Object> toMap(DynamicObject obj) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (IDataEntityProperty property : obj.getDynamicObjectType().getProperties()) {
			Object value = obj.get(property.getName());
			// Entry collections become lists of row maps and referenced objects become nested
			// maps, recursively; other values are kept as they are for the JSON writer.
			if (value instanceof DynamicObjectCollection) {
				List<Object> rows = new ArrayList<>();
				for (DynamicObject row : (DynamicObjectCollection) value) {
					rows.add(toMap(row));
				}
				value = rows;
			} else if (value instanceof DynamicObject) {
				value = toMap((DynamicObject) value);
			}
			map.put(property.getName(), value);
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	private DynamicObject fromMap(DynamicObjectType type, Map<String, Object> map) {
		// Properties missing from the map keep the values the new instance starts with.
		DynamicObject obj = type.createInstance();
		for (IDataEntityProperty property : type.getProperties()) {
			Object value = map.get(property.getName());
			if (property instanceof EntryProp) {
				DynamicObjectCollection rows = obj.getDynamicObjectCollection(property.getName());
				if (value instanceof List) {
					for (Object row : (List<Object>) value) {
						// Each row is rebuilt with the entry's item type and added to the
						// collection of the new instance.
						rows.add(fromMap(((EntryProp) property).getItemType(), (Map<String, Object>) row));
					}
				}
			} else if (value != null) {
				obj.set(property.getName(), convertValue(property, value));
			}
		}
		return obj;
	}

	public void cacheExpireAfter(int timeout) {
		IPageCache pageCache = getService(IPageCache.class);
		if (pageCache != null) {
			// Without a page cache nothing happens.
			pageCache.expireAfter(timeout);
		}
	}

	/**
	 * Drops the data and the model's page-cache records.
	 */
	public void release() {
		// A later getDataEntity finds neither the field nor the cache records, and returns null.
		dataEntity = null;
		contextVariables.clear();
		IPageCache pageCache = getService(IPageCache.class);
		if (pageCache != null) {
			pageCache.remove(getCachePrefix() + CACHE_DATA);
			pageCache.remove(getCachePrefix() + CACHE_VARIABLES);
			pageCache.remove(getCachePrefix() + CACHE_CHANGED);
			pageCache.remove(getCachePrefix() + CACHE_FROM_DATABASE);
		}
	}
}
