// Stand-in for the host platform's entry shown in a list, identified by its entity key.
package kd.bos.entity;

import java.io.Serializable;
import java.util.Objects;

public class EntryEntityDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private String entityKey;

	public EntryEntityDto() {
	}

	public EntryEntityDto(String entityKey) {
		this.entityKey = entityKey;
	}

	public String getEntityKey() {
		return entityKey;
	}

	public void setEntityKey(String entityKey) {
		this.entityKey = entityKey;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof EntryEntityDto && Objects.equals(entityKey, ((EntryEntityDto) o).entityKey);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(entityKey);
	}
}
