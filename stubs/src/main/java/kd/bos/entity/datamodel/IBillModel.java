// Stand-in for the host platform's bill data model.
package kd.bos.entity.datamodel;

public interface IBillModel extends IDataModel {
	void setPKValue(Object pkValue);

	void load(Object pkValue);
}
