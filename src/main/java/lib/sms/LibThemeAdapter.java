/*
 * Turns each colour string in themes into a LibThemeViewHolder inflated from lib_item_theme and
 * gives every holder the same click callback. It keeps the caller's list reference, and the item
 * count follows that list's size.
 */
package lib.sms;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import lib.popupsms.R;

public class LibThemeAdapter extends RecyclerView.Adapter<LibThemeViewHolder> {
    private List<String> themes;
    private LibThemeViewHolder.OnItemClick onItemClick;

    public LibThemeAdapter(List<String> themes, LibThemeViewHolder.OnItemClick onItemClick) {
        this.themes = themes;
        this.onItemClick = onItemClick;
    }

    @Override
    public LibThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_item_theme, parent, false);
        return new LibThemeViewHolder(listItemView, onItemClick);
    }

    @Override
    public void onBindViewHolder(LibThemeViewHolder holder, int position) {
        // The adapter position indexes themes directly, and bind stores the string the holder's
        // click will report.
        String theme = themes.get(position);
        holder.bind(theme);
    }



    @Override
    public int getItemCount() {
        return themes.size();
    }
}
