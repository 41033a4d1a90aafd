/*
 * Keeps TagSpans over every #tag of one TextView by re-scanning the whole text after each change.
 * attach registers the TextWatcher, turns on link movement when there is a click listener, and
 * puts the text into a spannable buffer. highlight removes the old spans and adds one per regex
 * match. getHashTags scans the current text with the same pattern, so it needs attach to have run.
 */
package hashtag;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Colours the #tags of a TextView's text, now and whenever the text changes, and with a listener
 * makes each tag clickable. A tag is '#' followed by letters, digits or '_'.
 */
public class HashTagHighlighter {

    /**
     * Group 1 is the tag without '#': in "Hi #sun_day! #2x" the matches are "#sun_day" and "#2x",
     * because '!' ends a tag.
     */
    private static final Pattern HASH_TAG = Pattern.compile("#([\\p{L}\\p{N}_]+)");

    private final int color;
    private final OnHashTagClickListener listener;
    /**
     * Null until attach is called.
     */
    private TextView textView;

    private HashTagHighlighter(int color, OnHashTagClickListener listener) {
        this.color = color;
        this.listener = listener;
    }

    public void attach(TextView textView) {
        this.textView = textView;
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole text is re-scanned on every edit, not just the changed range.
                highlight(s);
            }
        });
        if (listener != null) {
            // Without a listener no movement method is set, so taps do not reach the spans.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        textView.setText(textView.getText(), TextView.BufferType.SPANNABLE);
    }

    /**
     * The tags in the text now, without their '#', in order of appearance.
     */
    public List<String> getHashTags() {
        List<String> tags = new ArrayList<>();
        Matcher matcher = HASH_TAG.matcher(textView.getText());
        while (matcher.find()) {
            tags.add(matcher.group(1));
        }
        return tags;
    }

    private void highlight(Spannable text) {
        // Only this class's spans are removed, so other spans in the text stay; without this step
        // an edited tag would keep its old span.
        for (TagSpan span : text.getSpans(0, text.length(), TagSpan.class)) {
            text.removeSpan(span);
        }
        Matcher matcher = HASH_TAG.matcher(text);
        while (matcher.find()) {
            // Exclusive at both ends so typing next to a tag does not grow the span; the next scan
            // sets the right range anyway.
            text.setSpan(new TagSpan(matcher.group(1)), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Draws a tag in the colour, without the link underline; a tap reaches the listener when the
     * text view has one.
     */
    private class TagSpan extends ClickableSpan {
        private final String tag;

        TagSpan(String tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onHashTagClick(tag);
            }
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // Only the colour is set and super is not called, which is what leaves out the
            // underline.
            paint.setColor(color);
        }
    }

    public static class HashTagHighlighterFactory {
        /**
         * The constructor is private, so this is the only way to get an instance.
         */
        public static HashTagHighlighter create(int color, OnHashTagClickListener listener) {
            return new HashTagHighlighter(color, listener);
        }
    }

    public interface OnHashTagClickListener {
        void onHashTagClick(String hashTag);
    }
}
