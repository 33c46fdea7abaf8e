/*
 * Converts between UTF-8 strings and GZIP byte arrays for data exchanged with the server.
 */
package com.galnorix.xiyuanxiaoxue.helper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP压缩与解压（服务端的gz数据）
 */
public class MessageGZIP {

	public static byte[] compressToByte(String str) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			// UTF-8 here must match the UTF-8 decode in uncompressToString. close() writes the
			// GZIP trailer into out, so toByteArray is read only after it.
			gzip.write(str.getBytes("UTF-8"));
			gzip.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	public static String uncompressToString(byte[] bytes) {
		// Null or empty input gives null, not an empty string.
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			GZIPInputStream gunzip = new GZIPInputStream(new ByteArrayInputStream(bytes));
			byte[] buffer = new byte[1024];
			int n;
			// read returns -1 at the end of the stream. Only the n bytes actually read are copied,
			// so short reads are kept intact.
			while ((n = gunzip.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
