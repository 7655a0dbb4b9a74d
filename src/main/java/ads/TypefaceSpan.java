/*
 * A text span that applies one typeface to the spanned text in both measurement and drawing, so
 * measured widths match the glyphs drawn.
 */
package ads;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public final class TypefaceSpan extends MetricAffectingSpan {

    public final Typeface typeface;

    public TypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(this.typeface);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(this.typeface);
    }
}
