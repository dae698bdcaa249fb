// Stand-in for the host platform's application log record.
package kd.bos.log.api;

public class AppLogInfo {
}
