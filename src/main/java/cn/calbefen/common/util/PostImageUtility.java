/*
 * Appends multipart/form-data parts to a byte buffer. Text fields go first with paramToUpload,
 * then the files and the closing boundary with imageContentToUpload, which must be called last.
 */
package cn.calbefen.common.util;

import cn.calbefen.common.JoyOpParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Writes a multipart/form-data body with the boundary that the connections set in Content-Type.
 */
public class PostImageUtility {

	private static final String BOUNDARY = "c9152e99a2d6487fb0bfd02adec3aa16";

	public static void paramToUpload(ByteArrayOutputStream bos, JoyOpParams params) throws IOException {
		for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
			// Keys and values are written as they are, and each part ends in CRLF before the next
			// boundary.
			write(bos, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"\r\n\r\n" + entry.getValue() + "\r\n");
		}
	}

	/**
	 * One part a file, then the closing boundary.
	 */
	public static void imageContentToUpload(ByteArrayOutputStream bos, Map<String, File> files) throws IOException {
		for (Map.Entry<String, File> entry : files.entrySet()) {
			File file = entry.getValue();
			write(bos, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			// Files are copied in 8 KB chunks. A missing file throws FileNotFoundException, which
			// leaves the buffer with a part header but no content.
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					bos.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			write(bos, "\r\n");
		}
		// This is written even when the map is empty, so the body always ends with the closing
		// boundary.
		write(bos, "--" + BOUNDARY + "--\r\n");
	}

	private static void write(ByteArrayOutputStream bos, String s) throws IOException {
		bos.write(s.getBytes(StandardCharsets.UTF_8));
	}
}
