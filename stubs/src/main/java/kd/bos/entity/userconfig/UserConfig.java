// Stand-in for the host platform's user configuration class (only loaded by name at start).
package kd.bos.entity.userconfig;

public class UserConfig {
}
