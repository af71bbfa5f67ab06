// Stand-in for a country picker library (obfuscated package d.m.a), which no reachable registry
// serves: the listener told which country was picked.
package d.m.a;

public interface d_2 {

    void a(String name, String code, int flagDrawableResID);
}
