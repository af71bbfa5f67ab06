// Stand-in for an emoji keyboard library (obfuscated package d.k.a), which no reachable registry
// serves: the emoji popup. A PopupWindow (f) with a grid of emoji opens at the bottom of the
// root view once the keyboard is up (see g_2); tapping an emoji puts it in the EditText (g) in
// place of the selection, the last key (BACKSPACE) deletes the selection or the character
// before the cursor. Dismissing it (a()) restores the ime options saved in p.
// Constructor arguments after the EditText: the emoji to offer (null: the installed set), their
// typeface (null: default), the popup's background colour (0: none), the number of columns
// (0: 8), the emoji size in sp (0: 28), the popup's animation style (0: default) and its enter
// transition (null: none).
package d.k.a;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.transition.Transition;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class e_2 {

    public static final String BACKSPACE = "\u232B";

    public final View a;
    public final Activity b;
    public final PopupWindow f;
    public final EditText g;
    public boolean h;
    public int p = -1;
    public final g_2 q;
    // Listeners: j popup shown, k popup dismissed, l emoji tapped (the emoji), m backspace tapped,
    // n keyboard shown, o keyboard hidden.
    public Runnable j;
    public Runnable k;
    public Consumer<String> l;
    public Runnable m;
    public Runnable n;
    public Runnable o;

    public e_2(View rootView, EditText editText, List<String> emoji, final Typeface typeface,
               int backgroundColor, int columns, int emojiSizeSp, int animationStyle,
               Transition enterTransition) {
        a = rootView;
        b = activityOf(rootView.getContext());
        g = editText;
        q = new g_2(new Handler(Looper.getMainLooper()));
        q.b = this;

        // The last key of the grid is backspace.
        final List<String> items = new ArrayList<>(emoji != null ? emoji : c_2.f.emoji);
        items.add(BACKSPACE);
        final int textSize = emojiSizeSp != 0 ? emojiSizeSp : 28;
        GridView grid = new GridView(b);
        grid.setNumColumns(columns != 0 ? columns : 8);
        grid.setAdapter(new ArrayAdapter<String>(b, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextSize(textSize);
                view.setGravity(Gravity.CENTER);
                if (typeface != null) {
                    view.setTypeface(typeface);
                }
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = items.get(position);
                int start = Math.max(g.getSelectionStart(), 0);
                int end = Math.max(g.getSelectionEnd(), 0);
                if (item.equals(BACKSPACE)) {
                    if (start == end && start > 0) {
                        start = Character.offsetByCodePoints(g.getText(), start, -1);
                    }
                    g.getText().delete(Math.min(start, end), Math.max(start, end));
                    if (m != null) {
                        m.run();
                    }
                } else {
                    g.getText().replace(Math.min(start, end), Math.max(start, end), item);
                    if (l != null) {
                        l.accept(item);
                    }
                }
            }
        });

        f = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        f.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        if (backgroundColor != 0) {
            f.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        }
        if (animationStyle != 0) {
            f.setAnimationStyle(animationStyle);
        }
        if (enterTransition != null) {
            f.setEnterTransition(enterTransition);
        }
        f.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (p != -1) {
                    g.setImeOptions(p);
                    InputMethodManager imm = (InputMethodManager) b.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.restartInput(g);
                    }
                    p = -1;
                }
                if (k != null) {
                    k.run();
                }
            }
        });
    }

    public void a() {
        f.dismiss();
    }

    public boolean b() {
        return f.isShowing();
    }

    // Opens the popup over the bottom half of the root view.
    public void c() {
        int height = a.getHeight() / 2;
        if (height <= 0) {
            height = Math.round(250 * b.getResources().getDisplayMetrics().density);
        }
        f.setHeight(height);
        f.showAtLocation(a, Gravity.BOTTOM, 0, 0);
        if (j != null) {
            j.run();
        }
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new IllegalArgumentException("The root View is not in an Activity");
    }
}
