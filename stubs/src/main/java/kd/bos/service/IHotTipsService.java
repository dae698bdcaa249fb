// Stand-in for the host platform's hot-tips service (older package).
package kd.bos.service;

import java.util.List;

public interface IHotTipsService {
	boolean enableHotTips();

	List<Object> getHotTips(String pageId);
}
