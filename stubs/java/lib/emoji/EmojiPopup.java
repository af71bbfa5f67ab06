// Stand-in for an emoji keyboard library, which no reachable registry serves in the form the app
// calls: the emoji popup. A PopupWindow (popupWindow) with a grid of emoji opens at the bottom of
// the root view once the keyboard is up (see EmojiResultReceiver); tapping an emoji puts it in the
// EditText in place of the selection, the last key (BACKSPACE) deletes the selection or the
// character before the cursor. Dismissing it restores the ime options saved in
// originalImeOptions.
// Constructor arguments after the EditText: the emoji to offer (null: the installed set), their
// typeface (null: default), the popup's background colour (0: none), the number of columns
// (0: 8), the emoji size in sp (0: 28), the popup's animation style (0: default) and its enter
// transition (null: none).
package lib.emoji;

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

public class EmojiPopup {

    public static final String BACKSPACE = "\u232B";

    public final View rootView;
    public final Activity activity;
    public final PopupWindow popupWindow;
    public final EditText editText;
    public boolean showWhenKeyboardOpens;
    public int originalImeOptions = -1;
    public final EmojiResultReceiver resultReceiver;
    // Listeners: the popup shown or dismissed, an emoji tapped (onEmojiClick gets the emoji),
    // backspace tapped, the keyboard shown or hidden.
    public Runnable onPopupShown;
    public Runnable onPopupDismissed;
    public Consumer<String> onEmojiClick;
    public Runnable onBackspaceClick;
    public Runnable onKeyboardOpen;
    public Runnable onKeyboardClose;

    public EmojiPopup(View rootView, EditText editText, List<String> emoji, final Typeface typeface,
               int backgroundColor, int columns, int emojiSizeSp, int animationStyle,
               Transition enterTransition) {
        this.rootView = rootView;
        activity = activityOf(rootView.getContext());
        this.editText = editText;
        resultReceiver = new EmojiResultReceiver(new Handler(Looper.getMainLooper()));
        resultReceiver.popup = this;

        // The last key of the grid is backspace.
        final List<String> items = new ArrayList<>(emoji != null ? emoji : EmojiManager.INSTANCE.emoji);
        items.add(BACKSPACE);
        final int textSize = emojiSizeSp != 0 ? emojiSizeSp : 28;
        GridView grid = new GridView(activity);
        grid.setNumColumns(columns != 0 ? columns : 8);
        grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items) {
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
                int start = Math.max(editText.getSelectionStart(), 0);
                int end = Math.max(editText.getSelectionEnd(), 0);
                if (item.equals(BACKSPACE)) {
                    if (start == end && start > 0) {
                        start = Character.offsetByCodePoints(editText.getText(), start, -1);
                    }
                    editText.getText().delete(Math.min(start, end), Math.max(start, end));
                    if (onBackspaceClick != null) {
                        onBackspaceClick.run();
                    }
                } else {
                    editText.getText().replace(Math.min(start, end), Math.max(start, end), item);
                    if (onEmojiClick != null) {
                        onEmojiClick.accept(item);
                    }
                }
            }
        });

        popupWindow = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        if (backgroundColor != 0) {
            popupWindow.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        }
        if (animationStyle != 0) {
            popupWindow.setAnimationStyle(animationStyle);
        }
        if (enterTransition != null) {
            popupWindow.setEnterTransition(enterTransition);
        }
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (originalImeOptions != -1) {
                    editText.setImeOptions(originalImeOptions);
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.restartInput(editText);
                    }
                    originalImeOptions = -1;
                }
                if (onPopupDismissed != null) {
                    onPopupDismissed.run();
                }
            }
        });
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    // Opens the popup over the bottom half of the root view.
    public void showAtBottom() {
        int height = rootView.getHeight() / 2;
        if (height <= 0) {
            height = Math.round(250 * activity.getResources().getDisplayMetrics().density);
        }
        popupWindow.setHeight(height);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        if (onPopupShown != null) {
            onPopupShown.run();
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
