// Stand-in for the TextFieldBoxes library (studio.carbonylgroup.textfieldboxes), which no
// reachable registry serves: a box around an ExtendedEditText (its child in the layout) with an
// end icon button (a clear "x") over the field's end; the activities make the button clear the
// field.
package studio.carbonylgroup.textfieldboxes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;

public class TextFieldBoxes extends FrameLayout {

    private final ImageButton endIconButton;

    public TextFieldBoxes(Context context) {
        this(context, null);
    }

    public TextFieldBoxes(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextFieldBoxes(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        endIconButton = new ImageButton(context);
        endIconButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        endIconButton.setBackground(null);
        endIconButton.setContentDescription("Clear");
        // The field, not the button, takes the focus the box is given.
        endIconButton.setFocusable(false);
        addView(endIconButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The field from the layout is added after the button: keep the button drawn on top.
        endIconButton.bringToFront();
    }

    public ImageButton getEndIconImageButton() {
        return endIconButton;
    }
}
