// Stand-in for the host platform's serialization helpers: JSON through fastjson, Base64 through Java serialization.
package kd.bos.dataentity.serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.List;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {
	public static String toJsonString(Object value) {
		return JSON.toJSONString(value);
	}

	public static String toJsonString(Object value, boolean prettyFormat) {
		return JSON.toJSONString(value, prettyFormat);
	}

	public static <T> T fromJsonString(String json, Class<T> type) {
		return JSON.parseObject(json, type);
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
