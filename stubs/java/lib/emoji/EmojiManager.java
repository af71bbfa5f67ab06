// Stand-in for an emoji keyboard library, which no reachable registry serves in the form the app
// calls: the emoji manager. install(Context) installs the emoji set once (the Unicode emoticons
// block, U+1F600 to U+1F64F); INSTANCE.verifyInstalled() checks that it was installed before a
// popup is made.
package lib.emoji;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmojiManager {

    public static final EmojiManager INSTANCE = new EmojiManager();

    public volatile List<String> emoji;

    public static synchronized void install(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (INSTANCE.emoji == null) {
            List<String> list = new ArrayList<>();
            for (int codePoint = 0x1F600; codePoint <= 0x1F64F; codePoint++) {
                list.add(new String(Character.toChars(codePoint)));
            }
            INSTANCE.emoji = Collections.unmodifiableList(list);
        }
    }

    public void verifyInstalled() {
        if (emoji == null) {
            throw new IllegalStateException("Please install an EmojiProvider through the EmojiManager.install() method first.");
        }
    }
}
