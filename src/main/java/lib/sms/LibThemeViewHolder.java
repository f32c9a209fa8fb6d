/*
 * Draws one theme cell. ThemeUtil styles image and text for the theme, and image_large gets an
 * oval filled with ThemeUtil.getBGDard only when the theme equals SettingHelper's current theme. A
 * click reports the theme from the latest bind and the adapter position to OnItemClick. A holder
 * built without a callback is display only.
 */
package lib.sms;

import aba.giang.lib.SettingHelper;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hit.util.ViewUtil;

import lib.popupsms.R;

public class LibThemeViewHolder extends RecyclerView.ViewHolder {
    protected ImageView image;
    protected ImageView image_large;
    protected TextView text;
    protected TextView phone;
    protected String theme;
    private OnItemClick onItemClick;

    /**
     * Attaches no click listener, since setUpEvent is only called from the two-argument
     * constructor.
     */
    public LibThemeViewHolder(View itemView) {
        super(itemView);
        onGetView(itemView);
    }

    public LibThemeViewHolder(View itemView, OnItemClick onItemClick) {
        super(itemView);
        onGetView(itemView);
        this.onItemClick = onItemClick;
        setUpEvent(itemView);
    }


    private void onGetView(View itemView) {
        image = ViewUtil.findView(itemView, R.id.image);
        image_large = ViewUtil.findView(itemView, R.id.image_large);
        text = ViewUtil.findView(itemView, R.id.text);

    }

    /**
     * Does nothing when the callback is null. theme is read when the click happens, so a recycled
     * holder reports its current binding. getAdapterPosition can be RecyclerView.NO_POSITION while
     * a layout update is pending.
     */
    public void setUpEvent(final View itemView) {
        if (onItemClick != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick.onItemCLick(itemView, theme, getAdapterPosition());
                }
            });
        }
    }


    public void bind(String theme) {
        this.theme = theme;
        ThemeUtil.updateTheme(image, text, theme);

        // TextUtils.equals is null-safe, so a missing stored theme just marks no cell as selected.
        boolean isSelected = TextUtils.equals(theme, SettingHelper.getInstance().getTheme());

        GradientDrawable gradientDrawable = new GradientDrawable();
        // Colour 0 is fully transparent, so cells that are not selected show no ring.
        gradientDrawable.setColor(isSelected ? ThemeUtil.getBGDard(theme) : 0);
        gradientDrawable.setShape(GradientDrawable.OVAL);
        image_large.setImageDrawable(gradientDrawable);
    }


    public interface OnItemClick {
        void onItemCLick(View itemView, String item, int position);
    }
}
