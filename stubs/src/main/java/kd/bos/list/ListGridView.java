// Stand-in for the host platform's grid view inside a bill list.
package kd.bos.list;

import kd.bos.form.container.Container;

public class ListGridView extends Container implements IListChild {
}
