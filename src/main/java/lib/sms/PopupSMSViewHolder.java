/*
 * Binds one SMS to a chat row that holds two bubble layouts: the to side for the other party and
 * the from side for the user. Each message shows exactly one of them. Views are looked up once in
 * the constructor and reused on every bind, so each bind must set visibility, avatar, time and
 * text for the side it shows.
 */
package lib.sms;

import aba.giang.lib.data.Contact;
import aba.giang.lib.data.SMS;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import hit.util.ViewUtil;

import lib.popupsms.R;

public class PopupSMSViewHolder extends RecyclerView.ViewHolder {

    private ImageView avatar_from;
    private ImageView avatar_to;
    private View layout_to;
    private View layout_from;
    private TextView time_to;
    private TextView time_from;
    private TextView to;
    private TextView from;

    public PopupSMSViewHolder(View rowView) {
        super(rowView);
        initView(rowView);
    }

    private void initView(View rowView){
        avatar_from = ViewUtil.findView(rowView, R.id.avatar_from);
        avatar_to = ViewUtil.findView(rowView, R.id.avatar_to);
        layout_to = ViewUtil.findView(rowView, R.id.layout_to);
        layout_from = ViewUtil.findView(rowView, R.id.layout_from);
        time_to = ViewUtil.findView(rowView, R.id.time_to);
        time_from = ViewUtil.findView(rowView, R.id.time_from);
        to = ViewUtil.findView(rowView, R.id.to);
        from = ViewUtil.findView(rowView, R.id.from);
    }

    public void bind(SMS sms){
        boolean isMe = sms.isMe();

        // Both visibilities are set on every bind because a recycled row still carries the
        // previous message's state.
        layout_to.setVisibility(isMe ? View.GONE : View.VISIBLE);
        layout_from.setVisibility(isMe ? View.VISIBLE : View.GONE);

        Contact contact = sms.getContact();
        // When no contact is set, an empty Uri lets Picasso fall back to the ic_contact error
        // image. The same image also serves as the placeholder while loading.
        Uri uri = contact != null ? contact.getAvatarUri() : Uri.parse("");
        // The avatar goes only to the visible side's ImageView.
        Picasso.with(itemView.getContext()).load(uri).placeholder(R.drawable.ic_contact).error(R.drawable.ic_contact).into(isMe ? avatar_from : avatar_to);

        if(isMe){
            time_from.setText(TimeUtil.formatSMS(sms.getTime()));
            from.setText(sms.getSms());
        }else{
            time_to.setText(TimeUtil.formatSMS(sms.getTime()));
            to.setText(sms.getSms());
        }
    }

}
