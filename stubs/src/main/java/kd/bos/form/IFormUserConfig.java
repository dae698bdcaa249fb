// Stand-in for the host platform's form user configuration service.
package kd.bos.form;

public interface IFormUserConfig {
}
