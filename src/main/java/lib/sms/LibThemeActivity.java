package lib.sms;

import aba.giang.lib.SettingHelper;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import lib.popupsms.R;
import lib.widgets.HITActivity;

/**
 * Three-column grid of theme colours. A tap stores the choice in SettingHelper immediately; the
 * settings screen re-reads it on REQUEST_THEME without needing a result.
 */
public class LibThemeActivity extends HITActivity {

    private Toolbar toolbar;
    private RecyclerView list;

    private List<String> colors = new ArrayList<>();

    private LibThemeViewHolder.OnItemClick onItemClick = new LibThemeViewHolder.OnItemClick() {
        @Override
        public void onItemCLick(View itemView, String theme, int position) {
            SettingHelper.getInstance().setTheme(theme);
            // A full refresh is used because two cells change: the old selection loses its ring
            // and the new one gains it.
            list.getAdapter().notifyDataSetChanged();
        }
    };

    @Override
    public void onGetView() {
        enter_anim_in = R.anim.in_from_right;
        enter_anim_out = R.anim.out_to_left;
        exit_anim_in = R.anim.in_from_left;
        exit_anim_out = R.anim.out_to_right;

        list = findView(R.id.list);
        toolbar = findView(R.id.toolbar);
    }

    @Override
    public void onSetUpView(Bundle savedInstanceState) {
        // The adapter gets this same list; a click reports the colour its cell is bound to.
        colors = ThemeUtil.color_theme;
        setStatusBarColor(getResources().getColor(R.color.hit_primary_dark));
        list.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        list.setAdapter(new LibThemeAdapter(colors, onItemClick));


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    @Override
    public int getLayout() {
        return R.layout.lib_activity_theme;
    }
}
