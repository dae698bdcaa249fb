// Stand-in for the host platform's store of users' favorite data, read from demo/data/bos_userfavorite.json.
package kd.bos.userfavorite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.userconfig.UserFavorite;
import kd.bos.standin.DemoData;

public class UserFavoriteDAO {
	/** The data ids the user marked on the form with the status (and the data id, when set). */
	public List<String> getUserFavoriteData(UserFavorite key) {
		List<String> ids = new ArrayList<>();
		for (Map<String, Object> row : DemoData.rows("bos_userfavorite")) {
			if (String.valueOf(key.getUserId()).equals(String.valueOf(row.get("userid")))
					&& String.valueOf(key.getBinddingNum()).equals(row.get("binddingnum"))
					&& String.valueOf(key.getStatus()).equals(String.valueOf(row.get("status")))
					&& (key.getDataId() == null || key.getDataId().equals(String.valueOf(row.get("dataid"))))) {
				ids.add(String.valueOf(row.get("dataid")));
			}
		}
		return ids;
	}
}
