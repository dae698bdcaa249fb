// Stand-in for the host platform's form data model; the project's FormDataModel and FlexModel implement it.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.IDataModelListener;

public interface IDataModel {
	MainEntityType getDataEntityType();

	IDataEntityProperty getProperty(String name);

	<T> T getService(Class<T> type);

	void beginInit();

	void endInit();

	DynamicObject createNewData();

	boolean isDataLoaded();

	DynamicObject getDataEntity();

	DynamicObject getDataEntity(boolean includeEntry);

	DynamicObject getEntryRowEntity(String entryKey, int rowIndex, int parentRowIndex);

	int getEntryRowCount(String entryKey);

	Object getValue(String name);

	Object getValue(String name, int rowIndex);

	void setValue(String name, Object value);

	void setValue(String name, Object value, int rowIndex);

	boolean getDataChanged();

	String getChangeDesc();

	Object getContextVariable(String name);

	void putContextVariable(String name, Object value);

	void removeContextVariable(String name);

	String getCurrUserSetting(String key);

	void addDataModelListener(IDataModelListener listener);

	void addDataModelChangeListener(IDataModelChangeListener listener);

	void updateCache();

	void cacheExpireAfter(int timeout);

	void setDataChanged(boolean dataChanged);
}
