/*
 * Fills the voucher-number columns of a list page when no column service answered for them: the
 * vouchers whose source bill is one of the page's rows give each row its voucher numbers, joined
 * by commas, keyed by the row's primary key as the column services key them.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

final class VoucherNoUtil {

	private static final String VOUCHER_NO_COLUMN = "VoucherNoListColumn";

	private static final String VOUCHER_ENTITY = "gl_voucher";

	private VoucherNoUtil() {
	}

	static void fillVoucherNo(DynamicObjectCollection pageData, List<AbstractColumnDesc> cols, String entityId) {
		List<AbstractColumnDesc> voucherCols = new ArrayList<>(1);
		for (AbstractColumnDesc col : cols) {
			if (VOUCHER_NO_COLUMN.equals(col.getColumnServiceName())) {
				voucherCols.add(col);
			}
		}
		if (voucherCols.isEmpty() || pageData == null || pageData.isEmpty()) {
			return;
		}
		List<Object> pkIds = new ArrayList<>(pageData.size());
		for (DynamicObject row : pageData) {
			pkIds.add(row.getPkValue());
		}
		QFilter[] filters = { new QFilter("sourcebilltype", "=", entityId),
				new QFilter("sourcebill", "in", pkIds) };
		Map<String, Object> voucherNos = new HashMap<>(pkIds.size());
		for (DynamicObject voucher : BusinessDataServiceHelper
				.loadFromCache(VOUCHER_ENTITY, "billno,sourcebill", filters).values()) {
			String pk = String.valueOf(voucher.get("sourcebill"));
			Object old = voucherNos.get(pk);
			voucherNos.put(pk, old == null ? voucher.get("billno") : old + "," + voucher.get("billno"));
		}
		for (AbstractColumnDesc col : voucherCols) {
			col.setPackageServiceResultMap(voucherNos);
		}
	}
}
