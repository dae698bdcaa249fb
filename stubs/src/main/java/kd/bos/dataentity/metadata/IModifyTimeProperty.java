// Stand-in for the host platform's marker of an entity's modify-time property.
package kd.bos.dataentity.metadata;

public interface IModifyTimeProperty {
}
