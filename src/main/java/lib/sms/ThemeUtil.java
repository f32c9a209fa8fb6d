/*
 * Maps a theme color string to matching popup colors by index. The four lists are parallel with
 * twenty entries each, and the theme's position in color_theme picks the dark background and the
 * text colors from the other three. The updateTheme overloads paint either an oval swatch or a
 * whole popup (card, toolbar, button bar and edit field) from one theme string. When the custom
 * background setting is on, they use SettingHelper's background images instead.
 */
package lib.sms;

import aba.giang.lib.SettingHelper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lib.popupsms.R;

public class ThemeUtil {

    /**
     * Base theme colors. The index of a string here is the key into the three lists below, so any
     * added or moved entry must stay aligned across all four lists.
     */
    public final static List<String> color_theme = new ArrayList<String>(){{
        add("#F44336");
        add("#E91E63");
        add("#9C27B0");
        add("#673AB7");
        add("#3F51B5");
        add("#2196F3");
        add("#03A9F4");
        add("#00BCD4");
        add("#009688");
        add("#4CAF50");
        add("#8BC34A");
        add("#CDDC39");
        add("#FFEB3B");
        add("#FFC107");
        add("#FF9800");
        add("#FF5722");
        add("#9E9E9E");
        add("#795548");
        add("#607D8B");
        add("#107fa4");
    }};

    /**
     * Dark variant of the color_theme entry at the same index, used for the toolbar when no custom
     * background is set.
     */
    public final static List<String> color_theme_dark = new ArrayList<String>(){{
        add("#D32F2F");
        add("#C2185B");
        add("#7B1FA2");
        add("#512DA8");
        add("#303F9F");
        add("#1976D2");
        add("#0288D1");
        add("#0097A7");
        add("#00796B");
        add("#388E3C");
        add("#689F38");
        add("#AFB42B");
        add("#FBC02D");
        add("#FFA000");
        add("#F57C00");
        add("#E64A19");
        add("#616161");
        add("#5D4037");
        add("#455A64");
        add("#0c5f7b");
    }};

    /**
     * Text color for the color_theme entry at the same index; all twenty entries are the same.
     */
    public final static List<String> color_theme_text = new ArrayList<String>(){{
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
    }};

    /**
     * Toolbar title color for the color_theme entry at the same index.
     */
    public final static List<String> color_theme_text_dard = new ArrayList<String>(){{
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
        add("#ffffff");
    }};

    public static void updateTheme(ImageView background, TextView text, String theme){
        // The swatch is a filled oval in the theme color, and the text is colored from the same
        // theme.
        GradientDrawable imageDrawable = new GradientDrawable();
        imageDrawable.setColor(Color.parseColor(theme));
        imageDrawable.setShape(GradientDrawable.OVAL);
        background.setImageDrawable(imageDrawable);

        text.setTextColor(getTextColor(theme));
    }
    public static void updateTheme(CardView popup, ImageView custom_background, ImageView custom_header, Toolbar toolbar, View buttons, EditText edit, String theme){
        Context context = popup.getContext();
        // With a custom background, SettingHelper draws the background and blurred header images,
        // and the toolbar and button bar use fixed drawables instead of theme colors.
        if(SettingHelper.getInstance().isUsingCustomBackground()) {
            SettingHelper.getInstance().setUpBackground(context, custom_background);
            SettingHelper.getInstance().setUpBackgroundBlurHeader(context, custom_header);
            toolbar.setBackgroundResource(R.drawable.bg_popup_toolbar);
            toolbar.setTitleTextColor(getTextColorDard(theme));

            buttons.setBackgroundResource(R.drawable.bg_popup_edit);
            edit.setTextColor(getTextColor(theme));
        }else{
            // Without a custom background, the header image is hidden, the toolbar takes the dark
            // variant and the button bar is made transparent.
            custom_header.setVisibility(View.GONE);
            toolbar.setBackgroundColor(getBGDard(theme));
            toolbar.setTitleTextColor(getTextColorDard(theme));

            buttons.setBackgroundColor(Color.parseColor("#00000000"));
            edit.setTextColor(getTextColor(theme));

        }
        // The card always takes the base theme color, whichever branch ran.
        popup.setCardBackgroundColor(Color.parseColor(theme));

    }

    public static  int getTextColor(String color){
        // color must match a color_theme entry exactly, case included. Otherwise indexOf returns
        // -1 and get(-1) throws IndexOutOfBoundsException. For "#2196F3", pos is 5 and the result
        // comes from color_theme_text.get(5).
        int pos = color_theme.indexOf(color);
        return Color.parseColor(color_theme_text.get(pos));
    }

    public static  int getTextColorDard(String color){
        int pos = color_theme.indexOf(color);
        return Color.parseColor(color_theme_text_dard.get(pos));
    }

    public static  int getBGDard(String color){
        int pos = color_theme.indexOf(color);
        return Color.parseColor(color_theme_dark.get(pos));
    }
}
