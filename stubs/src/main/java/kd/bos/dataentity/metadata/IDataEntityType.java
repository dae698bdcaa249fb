// Stand-in for the host platform's ORM entity type.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {
	String getName();

	default DataEntityPropertyCollection getProperties() {
		return new DataEntityPropertyCollection();
	}

	default IDataEntityType getParent() {
		return null;
	}

	default ISimpleProperty getPrimaryKey() {
		return null;
	}
}
