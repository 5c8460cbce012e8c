/*
 * A text view that renders an HTML string and turns each of its URL links into an in-app link.
 * setText(String) parses the markup and replaces every URLSpan with a ClickableSpan. On a tap,
 * that span strips the "chronica:" and "wikipedia:" prefixes, URL-decodes the rest, looks up the
 * HistoryEntity by that name and hands it to the activity set by setInteractActivityNew. The
 * activity must therefore be set before any link is tapped.
 */
package ixmetec.chronicbrowser.toolbar;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.net.URLDecoder;

import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryEntity;

public class TextViewerWithLinks extends AppCompatTextView {

    private Context context;
    private InteractActivityNew interactActivityNew;

    public TextViewerWithLinks(Context context) {
        super(context);
        this.context = context;
    }

    public TextViewerWithLinks(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    public TextViewerWithLinks(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
    }

    /**
     * The replacement span takes the original span's start, end and flags, and the URLSpan is then
     * removed, so the link text itself is unchanged.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                // A URL such as "chronica:Julius%20Caesar" becomes "Julius Caesar", and that
                // string is the key passed to HistoryData.getHistoryEntity.
                String decoded =
                URLDecoder.decode(span.getURL().replace("chronica:", "").replace("wikipedia:",""));
                HistoryEntity historyEntity =
                    HistoryData.getHistoryEntity(decoded);
                interactActivityNew.quickSearchItemClicked(historyEntity);
            }
            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // set to false to remove underline
                // Links are drawn without underline, in the text_link_color resource.
                ds.setColor(context.getResources().getColor(R.color.text_link_color));
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }
    public void setInteractActivityNew(InteractActivityNew interactActivityNew)
    {
        this.interactActivityNew = interactActivityNew;
    }
    /**
     * Because the argument is a String, this overload is chosen instead of TextView's CharSequence
     * version. That version is the one called with the builder below.
     */
    public void setText(String text) {
        CharSequence sequence = Html.fromHtml(text);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for(URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        setText(strBuilder);
        // Without LinkMovementMethod, taps would not reach the ClickableSpans.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
