// Stand-in for the host platform's temporary file store: files are kept under target/tempfile and named by their URL.
package kd.bos.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

public class TempFileCache {
	private static final Path DIR = Paths.get("target", "tempfile");
	private static final String URL = "tempfile/download.do?configKey=redis.serversConfig&id=";

	/** Stores the stream as the file name (kept for the whole run) and returns its download URL. */
	public String saveAsUrl(String name, InputStream in, int timeoutSeconds) {
		String id = "tempfile-" + UUID.randomUUID();
		try (InputStream input = in) {
			Path file = DIR.resolve(id).resolve(Paths.get(name).getFileName());
			Files.createDirectories(file.getParent());
			Files.copy(input, file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return URL + id;
	}

	/** The file a URL of this store names; an unknown URL throws. */
	public InputStream getInputStream(String url) {
		int at = url.indexOf("id=");
		Path dir = DIR.resolve(at < 0 ? "" : url.substring(at + 3).split("&")[0]);
		try (var files = Files.list(dir)) {
			return Files.newInputStream(files.findFirst().orElseThrow());
		} catch (IOException | RuntimeException e) {
			throw new IllegalArgumentException("No temporary file for " + url, e);
		}
	}
}
