/*
 * Plain JUnit tests, with no Robolectric runner, for StreamUtil's byte and character helpers:
 * reading a stream into an array, copying with a returned count, decoding text in a named charset,
 * copying a reader to a writer, and wrapping an output stream with a lock object.
 */
package cn.uc.paysdk.common.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;

public class StreamUtilTest {

    @Test
    public void copiesAndReadsStreams() throws Exception {
        // Each byte holds its index cast to byte, cycling through 0 to 255, so a dropped or
        // reordered chunk changes the array.
        byte[] data = new byte[20000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        assertArrayEquals(data, StreamUtil.toByteArray(new ByteArrayInputStream(data)));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // copy returns the number of bytes copied. io then appends the same data again, so out
        // ends up holding it twice.
        assertEquals(data.length, StreamUtil.copy(new ByteArrayInputStream(data), out));
        StreamUtil.io(new ByteArrayInputStream(data), out, 7);
        assertEquals(2 * data.length, out.size());

        // The text is encoded as GBK and decoded with the same named charset.
        assertEquals("中文 text", StreamUtil.readText(new ByteArrayInputStream("中文 text".getBytes("GBK")), "GBK"));
        StringWriter writer = new StringWriter();
        StreamUtil.io(new StringReader("chars"), writer);
        assertEquals("chars", writer.toString());

        ByteArrayOutputStream target = new ByteArrayOutputStream();
        // Single-byte and array writes both reach the target in order.
        OutputStream synced = StreamUtil.synchronizedOutputStream(target, new Object());
        synced.write('a');
        synced.write("bc".getBytes(), 0, 2);
        synced.close();
        assertEquals("abc", target.toString());
    }
}
