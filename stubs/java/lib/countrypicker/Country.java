// Stand-in for a country picker library, which no reachable registry serves: a country.
// getAllCountries() lists every ISO 3166 country the platform knows, with its name in the
// default locale, sorted by name; all share one plain placeholder flag (a platform drawable).
package lib.countrypicker;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Country {

    public String code;
    public String name;
    public int flag;

    public Country(String code, String name, int flag) {
        this.code = code;
        this.name = name;
        this.flag = flag;
    }

    public static List<Country> getAllCountries() {
        List<Country> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            String name = new Locale("", code).getDisplayCountry();
            countries.add(new Country(code, name, android.R.drawable.ic_dialog_map));
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country x, Country y) {
                return collator.compare(x.name, y.name);
            }
        });
        return countries;
    }
}
