/*
 * The device location of the current session, as the mobile client last sent it (longitude,
 * latitude, cityId, cityName, address). It is kept in the session, so every page of the session
 * sees it; without one the location is null and the city id 0.
 */
package kd.bos.mvc.form;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MobLocation;
import kd.bos.session.SessionDAO;
import kd.bos.session.SessionDAOFactory;

public class MobLocationProvider {

	private static final String LOCATION_KEY = "mob.location";

	public static long getCurrentCityId() {
		MobLocation location = getMobLocation();
		return location == null ? 0L : location.getCityId();
	}

	public static MobLocation getMobLocation() {
		String location = session().getAttribute(LOCATION_KEY);
		return location == null ? null : SerializationUtils.fromJsonString(location, MobLocation.class);
	}

	/**
	 * Replaces the session's location; a null map clears it.
	 */
	public static void setLocation(Map<String, String> location) {
		session().setAttribute(LOCATION_KEY, location == null ? null
				: SerializationUtils.toJsonString(SerializationUtils.fromJsonString(SerializationUtils.toJsonString(location), MobLocation.class)));
	}

	private static SessionDAO session() {
		return SessionDAOFactory.getSessionDAO(RequestContext.get().getGlobalSessionId());
	}
}
