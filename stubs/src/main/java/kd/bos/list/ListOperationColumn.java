// Stand-in for the host platform's list column of operation links.
package kd.bos.list;

public class ListOperationColumn extends ListColumn {
}
