// Stand-in for the host platform's basedata service: the demo basedata has no control strategies.
package kd.bos.servicehelper.basedata;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.service.IBaseDataService;

public class BaseDataService implements IBaseDataService {
	@Override
	public Boolean checkBaseDataCtrl(String entityNumber) {
		return Boolean.FALSE;
	}

	@Override
	public QFilter getBaseDataFilter(String entityNumber, List<Long> orgIds, boolean includeSelf) {
		return null;
	}
}
