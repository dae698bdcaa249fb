// Stand-in for the host platform's simple (scalar) ORM property.
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
	boolean isPrimaryKey();

	int getDbType();

	boolean isEncrypt();
}
