// Stand-in for a country picker library, which no reachable registry serves: the listener told
// which country was picked.
package lib.countrypicker;

public interface CountryPickerListener {

    void onSelectCountry(String name, String code, int flagDrawableResID);
}
