// Stand-in for the host platform's data-model event proxy (only loaded by name at start).
package kd.bos.entity.datamodel.events;

public class ModelEventProxy {
}
