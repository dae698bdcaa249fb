// Stand-in for the host platform's ORM entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
	String getName();
}
