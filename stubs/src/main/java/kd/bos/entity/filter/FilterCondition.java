// Stand-in for the host platform's filter condition (the state of a filter grid), kept as JSON.
package kd.bos.entity.filter;

public class FilterCondition {
}
