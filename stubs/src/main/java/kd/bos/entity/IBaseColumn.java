// Stand-in for the host platform's grid column (list or report).
package kd.bos.entity;

public interface IBaseColumn {
}
