// Stand-in for an emoji keyboard library (obfuscated package d.k.a), which no reachable registry
// serves: the emoji manager. a(Context) installs the emoji set once (the Unicode emoticons
// block, U+1F600 to U+1F64F); f.b() checks that it was installed before a popup is made.
package d.k.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class c_2 {

    public static final c_2 f = new c_2();

    public volatile List<String> emoji;

    public static synchronized void a(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (f.emoji == null) {
            List<String> list = new ArrayList<>();
            for (int codePoint = 0x1F600; codePoint <= 0x1F64F; codePoint++) {
                list.add(new String(Character.toChars(codePoint)));
            }
            f.emoji = Collections.unmodifiableList(list);
        }
    }

    public void b() {
        if (emoji == null) {
            throw new IllegalStateException("Please install an EmojiProvider through the EmojiManager.install() method first.");
        }
    }
}
