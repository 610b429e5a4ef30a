// Replaces d.a.c.a.l (obfuscated response of the maker's HTTP layer): status, raw body, and the body as the converter made it (a()).
package d.a.c.a;

public final class l {
    public final int code;
    public final byte[] bytes;
    private final Object body;

    public l(int code, byte[] bytes, Object body) {
        this.code = code;
        this.bytes = bytes;
        this.body = body;
    }

    public Object a() {
        return body;
    }
}
