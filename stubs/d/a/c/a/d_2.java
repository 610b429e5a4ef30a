// Replaces d.a.c.a.d_2 (obfuscated response converter of the maker's HTTP layer): turns a UTF-8 body into a String.
package d.a.c.a;

import java.nio.charset.StandardCharsets;

public final class d_2 {
    public Object a(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }
}
