package cn.uc.paysdk.common.security;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class StreamUtil {

	private final static int BUFFER_SIZE = 1024 * 8;

	public static void io(InputStream in, OutputStream out) throws IOException {
		io(in, out, -1);
	}

	public static void io(InputStream in, OutputStream out, int bufferSize)
			throws IOException {

		byte[] buffer = new byte[bufferSize == -1 ? BUFFER_SIZE : bufferSize];
		int amount;
		while ((amount = in.read(buffer)) >= 0) {
			out.write(buffer, 0, amount);
		}
	}

	public static void io(Reader in, Writer out) throws IOException {
		io(in, out, -1);
	}

	public static void io(Reader in, Writer out, int bufferSize)
			throws IOException {

		char[] buffer = new char[bufferSize == -1 ? BUFFER_SIZE / 2
				: bufferSize];
		int amount;
		while ((amount = in.read(buffer)) >= 0) {
			out.write(buffer, 0, amount);
		}
	}

	public static OutputStream synchronizedOutputStream(OutputStream out) {
		return new SynchronizedOutputStream(out);
	}

	public static OutputStream synchronizedOutputStream(OutputStream out,
			Object lock) {
		return new SynchronizedOutputStream(out, lock);
	}

	/**
	 * 以默认字符集读取InputStream，转化为为字符串
	 * 
	 * @param in
	 *            输入流
	 * @throws IOException
	 */
	public static String readText(InputStream in) throws IOException {

		return readText(in, null, -1);
	}

	/**
	 * 以指定字符集读取InputStream，转化为为字符串
	 * 
	 * @param in
	 *            输入流
	 * @param charsetName
	 *            字符集名
	 * @throws IOException
	 */
	public static String readText(InputStream in, String charsetName)
			throws IOException {

		return readText(in, charsetName, -1);
	}

	/**
	 * 以指定字符集、指定缓存大小读取InputStream，转化为为字符串
	 * 
	 * @param in
	 *            输入流
	 * @param charsetName
	 *            字符集名
	 * @param bufferSize
	 *            缓存大小
	 * @throws IOException
	 */
	public static String readText(InputStream in, String charsetName,
			int bufferSize) throws IOException {

		Reader reader = charsetName == null ? new InputStreamReader(in)
				: new InputStreamReader(in, charsetName);

		return readText(reader, bufferSize);
	}

	/**
	 * 以使用默认缓存大小的方式，读取Reader
	 * 
	 * @param in
	 *            输入Reader
	 * @throws IOException
	 */
	public static String readText(Reader in) throws IOException {

		return readText(in, -1);
	}

	/**
	 * 以指定的缓存大小，读取Reader
	 * 
	 * @param in
	 *            输入Reader
	 * @param bufferSize
	 *            缓存大小
	 * @throws IOException
	 */
	public static String readText(Reader in, int bufferSize) throws IOException {

		StringWriter out = new StringWriter();
		io(in, out, bufferSize);
		return out.toString();
	}

	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ce) {
				ce.printStackTrace();
			}
		}
	}

	public static byte[] toByteArray(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			copy(input, output);
		} finally {
			close(input);
		}
		byte[] bytes = output.toByteArray();
		close(output);
		return bytes;
	}

	/**
	 * Copy bytes from an <code>InputStream</code> to an
	 * <code>OutputStream</code>.
	 * <p>
	 * This method buffers the input internally, so there is no need to use a
	 * <code>BufferedInputStream</code>.
	 * <p>
	 * Large streams (over 2GB) will return a bytes copied value of
	 * <code>-1</code> after the copy has completed since the correct number of
	 * bytes cannot be returned as an int. For large streams use the
	 * <code>copyLarge(InputStream, OutputStream)</code> method.
	 * 
	 * @param input
	 *            the <code>InputStream</code> to read from
	 * @param output
	 *            the <code>OutputStream</code> to write to
	 * @return the number of bytes copied
	 * @throws NullPointerException
	 *             if the input or output is null
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	public static int copy(InputStream input, OutputStream output)
			throws IOException {
		long count = copyLarge(input, output);
		if (count > Integer.MAX_VALUE) {
			return -1;
		}
		return (int) count;
	}

	/**
	 * Copy bytes from a large (over 2GB) <code>InputStream</code> to an
	 * <code>OutputStream</code>.
	 * <p>
	 * This method buffers the input internally, so there is no need to use a
	 * <code>BufferedInputStream</code>.
	 * 
	 * @param input
	 *            the <code>InputStream</code> to read from
	 * @param output
	 *            the <code>OutputStream</code> to write to
	 * @return the number of bytes copied
	 * @throws NullPointerException
	 *             if the input or output is null
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	public static long copyLarge(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		long count = 0;
		int n = 0;
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

	private static class SynchronizedOutputStream extends OutputStream {

		private OutputStream out;
		private Object lock;

		SynchronizedOutputStream(OutputStream out) {
			this(out, out);
		}

		SynchronizedOutputStream(OutputStream out, Object lock) {
			this.out = out;
			this.lock = lock;
		}

		@Override
		public void write(int b) throws IOException {
			synchronized (lock) {
				this.out.write(b);
			}
		}

		@Override
		public void write(byte[] buffer) throws IOException {
			synchronized (lock) {
				this.out.write(buffer);
			}
		}

		@Override
		public void write(byte[] buffer, int off, int len) throws IOException {
			synchronized (lock) {
				this.out.write(buffer, off, len);
			}
		}

		@Override
		public void flush() throws IOException {
			synchronized (lock) {
				this.out.flush();
			}
		}

		@Override
		public void close() throws IOException {
			synchronized (lock) {
				this.out.close();
			}
		}
	}
}
