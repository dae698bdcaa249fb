// Stand-in for the host platform's ORM property holding a collection of entities.
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {
	IDataEntityType getItemType();
}
