/*
 * Html tag handler that gives the text inside a size tag a fixed absolute size, given in dp when
 * the handler is built.
 */
package app.util;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;

import com.ralmerix.dev.manager.App;

import org.xml.sax.XMLReader;

public class SizeTagHandler implements Html.TagHandler {

    private int startIndex = 0;
    private int endIndex = 0;
    private int size;

    public SizeTagHandler(int size) {
        this.size = size;
    }

    public static int dpToPx(float dp) {
        DisplayMetrics displayMetrics = App.getInstance().getResources().getDisplayMetrics();
        // 15 dp at density 1.5 is 22.5; adding 0.5 gives 23.0, which truncates to 23.
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.toLowerCase().equals("size")) {
            if (opening) {
                // The opening tag records where the tagged text starts; the closing tag sets the
                // span from there to the current end of the output.
                startIndex = output.length();
            } else {
                endIndex = output.length();
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(dpToPx(size));
                output.setSpan(sizeSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
