// Stand-in for the host platform's recycle-bin service: the confirmation text shown before a delete.
package kd.bos.service.operation.trash;

public class DataTrashViewService {
	public static DataTrashViewService create() {
		return new DataTrashViewService();
	}

	public String getBillDelTipMsg(String entityNumber) {
		return "Delete this record? It cannot be restored.";
	}

	public String getListDelTipMsg(String entityNumber) {
		return "Delete the selected records? They cannot be restored.";
	}
}
