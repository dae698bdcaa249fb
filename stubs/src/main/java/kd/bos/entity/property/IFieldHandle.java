// Stand-in for the host platform's handle of a field property (passed to default-value providers).
package kd.bos.entity.property;

public interface IFieldHandle {
}
