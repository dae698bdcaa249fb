// Stand-in for the host platform's basedata service.
package kd.bos.service;

import java.util.List;

import kd.bos.orm.query.QFilter;

public interface IBaseDataService {
	Boolean checkBaseDataCtrl(String entityNumber);

	QFilter getBaseDataFilter(String entityNumber, List<Long> orgIds, boolean includeSelf);
}
