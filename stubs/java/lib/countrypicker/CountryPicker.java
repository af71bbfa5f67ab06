// Stand-in for a country picker library, which no reachable registry serves: the picker dialog.
// It lists the countries of Country.getAllCountries() by name under the title given as the
// argument "dialogTitle"; a tap tells the listener and closes the picker.
package lib.countrypicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.List;

public class CountryPicker extends DialogFragment {

    public CountryPickerListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<Country> countries = Country.getAllCountries();
        String[] names = new String[countries.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = countries.get(i).name;
        }
        Bundle arguments = getArguments();
        String title = arguments != null ? arguments.getString("dialogTitle") : null;
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Country country = countries.get(which);
                        if (listener != null) {
                            listener.onSelectCountry(country.name, country.code, country.flag);
                        }
                        dismiss();
                    }
                })
                .create();
    }
}
