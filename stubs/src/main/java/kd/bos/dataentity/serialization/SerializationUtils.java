// Stand-in for the host platform's serialization helpers: JSON through fastjson, Base64 through Java serialization.
package kd.bos.dataentity.serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class SerializationUtils {
	public static String toJsonString(Object value) {
		return JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect);
	}

	public static String toJsonString(Object value, boolean prettyFormat) {
		return prettyFormat
				? JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.PrettyFormat)
				: toJsonString(value);
	}

	public static <T> T fromJsonString(String json, Class<T> type) {
		if (type == ArrayList.class || type == HashMap.class) {
			// A plain collection asked for: plain collections all the way down, as the platform's serializer gives.
			return type.cast(plain(JSON.parse(json)));
		}
		return JSON.parseObject(json, type);
	}

	private static Object plain(Object value) {
		if (value instanceof Map) {
			Map<String, Object> map = new LinkedHashMap<>();
			((Map<?, ?>) value).forEach((k, v) -> map.put(String.valueOf(k), plain(v)));
			return map;
		}
		if (value instanceof List) {
			List<Object> list = new ArrayList<>();
			((List<?>) value).forEach(v -> list.add(plain(v)));
			return list;
		}
		return value;
	}

	public static <T> List<T> fromJsonStringToList(String json, Class<T> type) {
		return JSON.parseArray(json, type);
	}

	public static String serializeToBase64(Object value) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	public static Object deSerializeFromBase64(String value) {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(value)))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
