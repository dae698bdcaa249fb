// Stand-in for the host platform's severity of an operation message.
package kd.bos.entity.validate;

public enum ErrorLevel {
	Error, Warning, FatalError
}
