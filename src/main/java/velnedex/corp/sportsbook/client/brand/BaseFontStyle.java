package velnedex.corp.sportsbook.client.brand;

import android.content.Context;
import android.graphics.Typeface;

import androidx.annotation.FontRes;
import androidx.core.content.res.ResourcesCompat;

import velnedex.corp.sportsbook.client.R;

/**
 * Brand fonts. Fonts are loaded from resources on first use and kept; the bold font is the
 * regular font in its bold style unless a brand gives its own bold font resource.
 */
public class BaseFontStyle {

    @FontRes
    private final int mRegularFontRes;
    @FontRes
    private final int mBoldFontRes;
    @FontRes
    private final int mItalicFontRes;

    private Typeface mRegular;
    private Typeface mBold;
    private Typeface mItalic;

    public BaseFontStyle() {
        this(R.font.font_din_pro_reg, 0, R.font.font_veneer_clean_reg_it);
    }

    /**
     * @param regularFontRes regular font
     * @param boldFontRes    bold font, 0 to derive it from the regular one
     * @param italicFontRes  italic font
     */
    public BaseFontStyle(@FontRes int regularFontRes, @FontRes int boldFontRes, @FontRes int italicFontRes) {
        mRegularFontRes = regularFontRes;
        mBoldFontRes = boldFontRes;
        mItalicFontRes = italicFontRes;
    }

    public Typeface getRegularFont(Context context) {
        if (mRegular == null) {
            mRegular = ResourcesCompat.getFont(context, mRegularFontRes);
        }
        return mRegular;
    }

    public Typeface getBoldFont(Context context) {
        if (mBold == null) {
            mBold = mBoldFontRes != 0
                    ? ResourcesCompat.getFont(context, mBoldFontRes)
                    : Typeface.create(getRegularFont(context), Typeface.BOLD);
        }
        return mBold;
    }

    public Typeface getItalicFont(Context context) {
        if (mItalic == null) {
            mItalic = ResourcesCompat.getFont(context, mItalicFontRes);
        }
        return mItalic;
    }
}
