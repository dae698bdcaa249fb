// The host's demo content: JSON files under demo/ on the class path, with rows kept in memory.
package kd.bos.standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

public class DemoData {
	private static final Map<String, List<Map<String, Object>>> tables = new ConcurrentHashMap<>();

	/** The parsed JSON file demo/{path}, or null when there is none. */
	public static Object json(String path) {
		try (InputStream in = DemoData.class.getClassLoader().getResourceAsStream("demo/" + path)) {
			return in == null ? null : JSON.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(path, e);
		}
	}

	/** The metadata of an entity or form, demo/meta/{id}.json, or null. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> meta(String id) {
		return id == null ? null : (Map<String, Object>) json("meta/" + id + ".json");
	}

	/** The live rows of an entity, first read from demo/data/{entity}.json. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> rows(String entity) {
		return tables.computeIfAbsent(entity, e -> {
			Object rows = json("data/" + e + ".json");
			return rows == null ? new ArrayList<>() : new ArrayList<>((List<Map<String, Object>>) rows);
		});
	}
}
