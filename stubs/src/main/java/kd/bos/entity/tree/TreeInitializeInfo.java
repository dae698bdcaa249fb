// Stand-in for the host platform's tree initialization info.
package kd.bos.entity.tree;

public class TreeInitializeInfo {
}
