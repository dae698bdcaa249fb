// Stand-in for the host platform's data-model helper class (only loaded by name at start).
package kd.bos.entity.datamodel;

public class DirtyManager {
}
