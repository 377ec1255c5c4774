// Stand-in for HtmlTextView (org.sufficientlysecure.htmltextview): a TextView that shows the HTML of a raw resource.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HtmlTextView extends TextView {

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHtml(int resId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = getResources().openRawResource(resId)) {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Uses plain Html.fromHtml in this stub, unlike the library, which also applies its own
        // handler for tags such as lists.
        setText(Html.fromHtml(new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8)));
    }
}
