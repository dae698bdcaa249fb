/*
 * Loads the current user's favorite records of a basic-data form, reusing LoadLookUpDatas and
 * supplying only the parameter check and the search filter. checkParams rejects any formId whose
 * entity is not basic data. buildSearchFilter reads the user's favorite ids bound to formId and
 * turns them into an id "in" filter.
 */
package kd.bos.mvc.kwc.v1.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.userconfig.UserFavorite;
import kd.bos.open.v3.common.http.HttpStatusCode;
import kd.bos.open.v3.common.http.RestApiResponse;
import kd.bos.orm.query.QFilter;
import kd.bos.userfavorite.UserFavoriteDAO;

class LoadFavoriteDatas extends LoadLookUpDatas {
	
	@Override
	protected RestApiResponse checkParams() {
		MainEntityType dt = EntityMetadataCache.getDataEntityType(formId);
		if (!(dt instanceof BasedataEntityType)) {
			return RestApiResponse.of(HttpStatusCode.BAD_REQUEST, "Please pass in the entity code of the basic information.");
		}
		return null;
	}
	
	@Override
	protected QFilter buildSearchFilter() {
		// 执行检索
		UserFavoriteDAO favoriteDAO = new UserFavoriteDAO();
		UserFavorite userFavorite = buildUserFavorite(0, null);
		// Uses a favorite key with status 0 and no data id, so the DAO is queried for the user's
		// favorites of this form.
		List<String> ids = favoriteDAO.getUserFavoriteData(userFavorite);
		
		BasedataEntityType dt = getBasedataEntityType();
		IDataEntityProperty pkProp = dt.getPrimaryKey();
		// Favorite ids come back as strings. For a long primary key each id is parsed with
		// Long.parseLong, which throws on a non-numeric id; otherwise the strings are used as they
		// are.
		if (pkProp instanceof LongProp) {
			List<Long> longIds = new ArrayList<>(ids.size());
			for (String id : ids) {
				longIds.add(Long.parseLong(id));
			}
			return new QFilter("id","in", longIds);
		} else {
			return new QFilter("id","in", ids);
		}
	}
	
	private UserFavorite buildUserFavorite(int status, String dataId) {
		UserFavorite userFavorite = new UserFavorite();
		long userId = RequestContext.get().getCurrUserId();
		userFavorite.setUserId(userId);
		userFavorite.setBinddingNum(formId);
		userFavorite.setStatus(status);
		// The data id is set only when it is not blank; buildSearchFilter passes null, so it is
		// never set on that path.
		if (!StringUtils.isBlank(dataId)) {
			userFavorite.setDataId(dataId);
		}
		return userFavorite;
	}
}
