// Stand-in for a country picker library (obfuscated package d.m.a), which no reachable registry
// serves: the picker dialog. It lists the countries of a_2.a() by name under the title given as
// the argument "dialogTitle"; a tap tells the listener m0 and closes the picker.
package d.m.a;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.List;

public class c_2 extends DialogFragment {

    public d_2 m0;

    public void R(Bundle arguments) {
        setArguments(arguments);
    }

    public void Y(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<a_2> countries = a_2.a();
        String[] names = new String[countries.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = countries.get(i).b;
        }
        Bundle arguments = getArguments();
        String title = arguments != null ? arguments.getString("dialogTitle") : null;
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        a_2 country = countries.get(which);
                        if (m0 != null) {
                            m0.a(country.b, country.a, country.d_4);
                        }
                        dismiss();
                    }
                })
                .create();
    }
}
