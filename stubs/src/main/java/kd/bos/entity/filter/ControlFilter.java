// Stand-in for the host platform's filter a filter control applies to one field.
package kd.bos.entity.filter;

public class ControlFilter {
}
