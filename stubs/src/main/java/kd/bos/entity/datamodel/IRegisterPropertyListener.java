// Stand-in for the host platform's listener that registers extra list properties.
package kd.bos.entity.datamodel;

public interface IRegisterPropertyListener {
}
