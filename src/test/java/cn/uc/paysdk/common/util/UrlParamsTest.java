/*
 * Checks UrlParams' query builders, value readers, parsers, splitters and joiners under
 * Robolectric. Each assertion feeds a small fixed map or string and compares the exact output,
 * which pins down key order, separators, escaping and how empty, null, missing or malformed
 * entries are handled.
 */
package cn.uc.paysdk.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class UrlParamsTest {

    /**
     * The map keeps insertion order sign, b, a, c, so sorted output visibly differs from it. Each
     * call returns a new map, so a test's added key does not reach the next assertion.
     */
    private static Map<String, String> params() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("sign", "s");
        params.put("b", "2 &");
        params.put("a", "1");
        params.put("c", "");
        return params;
    }

    @Test
    public void buildsSortedFilteredAndEncodedQueries() throws Exception {
        // The true flag drops empty c, and "2 &" stays unescaped.
        assertEquals("a=1b=2 &sign=s", UrlParams.buildSortedQuery(params(), true));
        assertEquals("a=1b=2 &c=sign=s", UrlParams.buildSortedQuery(params(), false));
        assertEquals("a=1&b=2 &&c=&sign=s", UrlParams.buildQuery(params()));
        assertEquals("a=1&b=2 &", UrlParams.buildQueryExceptKeys(params(), new String[] {"sign"}, false));
        Map<String, String> withNull = params();
        withNull.put("n", null);
        // Space becomes + and & becomes %26. Null n gives "n=", and insertion order b, a, c, n is
        // kept.
        assertEquals("b=2+%26&a=1&c=&n=", UrlParams.buildUtf8QueryExcept(withNull, new String[] {"sign"}));
        Map<String, String[]> multi = new LinkedHashMap<>();
        multi.put("id", new String[] {"1", "2"});
        multi.put("none", new String[0]);
        // An empty array still yields "none=".
        assertEquals("&id=1&id=2&none=", UrlParams.buildMultiQuery(multi));
    }

    @Test
    public void readsValuesAndParsesSplitsAndJoins() {
        // The key b must not match the tail of ab.
        assertEquals("2", UrlParams.getParamValue("a=1&b=2&ab=3", "b"));
        assertEquals("1", UrlParams.getParamValue("a=1&b=2", "a"));
        assertEquals("1", UrlParams.getParamValue("https://pay.example/cb?a=1&b=2", "a"));
        assertNull(UrlParams.getParamValue("a=1", "x"));
        assertNull(UrlParams.getParamValue("a=1", ""));
        assertNull(UrlParams.getParamValue("a=1&ab=3", "b"));
        assertEquals("", UrlParams.getParamValue("a=&b=2", "a"));

        // "bad" has no =, so it is dropped and size is 2.
        Map<String, String> parsed = UrlParams.parseParams("https://pay.example/cb?a=1&name=%E4%B8%AD+x&bad");
        assertEquals("1", parsed.get("a"));
        assertEquals("中 x", parsed.get("name"));
        assertEquals(2, parsed.size());

        // Only the first ":" splits a pair, so b gives "2:3". The pair c has no ":" and is
        // dropped.
        Map<String, String> split = UrlParams.splitParamsTrimmed(" a : 1 ;b:2:3;c", ";", ":");
        assertEquals("1", split.get("a"));
        assertEquals("2:3", split.get("b"));
        assertEquals(2, split.size());
        assertEquals(" a ", UrlParams.splitParams(" a : 1", ";", ":", false).keySet().iterator().next());

        // TreeMap fixes key order as a, b, sign.
        Map<String, String> map = new TreeMap<>();
        map.put("a", "1");
        map.put("b", "2, {x y}");
        map.put("sign", "s");
        assertEquals("a=1&b=2, {x y}", UrlParams.joinExcept(map, "&", new String[] {"sign"}));
        assertEquals("a=1;b=2, {x y};sign=s", UrlParams.join(map, ";"));
    }
}
