// Replaces d.a.a.a_2 (obfuscated request of the maker's HTTP layer): names the API a request is for.
package d.a.a;

public final class a_2 {
    public final String api;

    public a_2(String api) {
        this.api = api;
    }
}
