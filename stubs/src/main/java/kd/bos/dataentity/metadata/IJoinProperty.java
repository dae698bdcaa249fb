// Stand-in for the host platform's ORM property joined from another entity.
package kd.bos.dataentity.metadata;

public interface IJoinProperty {
}
