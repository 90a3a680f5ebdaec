/*
 * Tests the request-signing helpers of HttpTools. The sign is expected to be the MD5 of the pairs
 * joined as key=value with &, in the map's insertion order, with the raw values unencoded and a
 * null value written as nothing. jointUrl is expected to put the same pairs URL-encoded after the
 * base, and appendUrl to add the sign as one more parameter.
 */
package com.mobile.btyouxi.http;

import org.junit.Test;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class HttpToolsTest {

    /**
     * Reference digest as 32 lowercase hex digits: BigInteger with signum 1 reads the bytes as a
     * positive number, and %032x pads back the leading zeros that a plain toString would drop.
     */
    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void signCoversTheParametersInInsertionOrderAndTheUrlCarriesThem() throws Exception {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("m", "api");
        map.put("c", "game");
        map.put("a", "searchgame");
        map.put("keyword", "三国 & co");
        // A null value is expected to sign as "securecode=", with nothing after the equals sign.
        map.put("securecode", null);
        String sign = HttpTools.getMD5(map);
        // The expected text is left unencoded, so the sign covers the raw value, its spaces and
        // its & included.
        assertEquals(md5("m=api&c=game&a=searchgame&keyword=三国 & co&securecode="), sign);

        LinkedHashMap<String, String> reordered = new LinkedHashMap<>();
        reordered.put("c", "game");
        reordered.put("m", "api");
        reordered.put("a", "searchgame");
        reordered.put("keyword", "三国 & co");
        reordered.put("securecode", null);
        // The same pairs in another order must give another sign, which shows the map's order is
        // part of the signed text.
        assertNotEquals(sign, HttpTools.getMD5(reordered));

        map.put("sign", sign);
        // In the URL the values are encoded: the Chinese characters become UTF-8 percent bytes,
        // spaces become + and & becomes %26. The sign comes last because it was put into the map
        // last.
        assertEquals("http://api.example/index.php?m=api&c=game&a=searchgame&keyword=%E4%B8%89%E5%9B%BD+%26+co&securecode=&sign=" + sign,
                HttpTools.jointUrl("http://api.example/index.php?", map));
        assertEquals("http://h.example/index.php?m=api&sign=abc", HttpTools.appendUrl("http://h.example/index.php?m=api", "abc"));
    }

    @Test
    public void fileNameIsTheLastPathSegmentWithoutQuery() {
        // The query after ? is dropped, and only the last path segment is kept.
        assertEquals("game_12.apk", HttpTools.getFileNameFromUrl("http://dl.example/files/game_12.apk?v=3"));
        assertEquals("a.apk", HttpTools.getFileNameFromUrl("http://dl.example/a.apk"));
    }
}
