// Stand-in for the host platform's user-config class UserConfigLocalCache, only preloaded by the project.
package kd.bos.userconfig;

public class UserConfigLocalCache {
}
