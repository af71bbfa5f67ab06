// Stand-in for a country picker library (obfuscated package d.m.a), which no reachable registry
// serves: a country. a() lists every ISO 3166 country the platform knows, with its name in the
// default locale, sorted by name; all share one plain placeholder flag (a platform drawable).
package d.m.a;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class a_2 {

    public String a;
    public String b;
    public int d_4;

    public a_2(String code, String name, int flag) {
        a = code;
        b = name;
        d_4 = flag;
    }

    public static List<a_2> a() {
        List<a_2> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            String name = new Locale("", code).getDisplayCountry();
            countries.add(new a_2(code, name, android.R.drawable.ic_dialog_map));
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, new Comparator<a_2>() {
            @Override
            public int compare(a_2 x, a_2 y) {
                return collator.compare(x.b, y.b);
            }
        });
        return countries;
    }
}
