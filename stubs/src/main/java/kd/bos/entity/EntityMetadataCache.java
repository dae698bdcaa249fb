// Stand-in for the host platform's entity metadata cache, read from demo/meta/{entity}.json.
package kd.bos.entity;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.standin.DemoData;

public class EntityMetadataCache {
	public static MainEntityType getDataEntityType(String entityName) {
		return new MainEntityType(entityName, meta(entityName));
	}

	@SuppressWarnings("unchecked")
	public static PermissionControlType getPermissionControlType(String entityName) {
		Map<String, Object> perm = (Map<String, Object>) meta(entityName).get("permission");
		return perm == null ? null
				: new PermissionControlType(Boolean.TRUE.equals(perm.get("controlFunction")),
						Boolean.TRUE.equals(perm.get("anonymousUserControl")));
	}

	@SuppressWarnings("unchecked")
	public static Set<String> getPermissionItems(String entityName) {
		Map<String, Object> perm = (Map<String, Object>) meta(entityName).get("permission");
		Set<String> items = new LinkedHashSet<>();
		if (perm != null && perm.get("items") != null) {
			for (Object item : (Collection<Object>) perm.get("items")) {
				items.add(item.toString());
			}
		}
		return items;
	}

	private static Map<String, Object> meta(String entityName) {
		Map<String, Object> meta = DemoData.meta(entityName);
		if (meta == null) {
			throw new KDException(new ErrorCode("bos.metadataNotFound", "Metadata not found: %s"), entityName);
		}
		return meta;
	}
}
