/*
 * Lists responders as rows with an avatar, a name with age and an invite toggle. getView binds
 * each row from dataSet. The toggle writes the invited flag straight back into that list, and
 * getDataSet returns it with the current choices. Responders invited originally get a disabled
 * toggle. An optional listener goes on the avatar, with the row position in the avatar's tag.
 */
package org.fs.letsgo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.R;
import org.fs.letsgo.core.BaseArrayAdapter;
import org.fs.letsgo.model.Responder;
import org.fs.letsgo.model.User;
import org.fs.letsgo.util.AppUtil;
import org.fs.letsgo.view.CircleNetworkImageView;

public class ResponderAdapter extends BaseArrayAdapter<Responder> {

    private View.OnClickListener listener;
    /**
     * The list passed to the base adapter; invite toggles change its elements in place.
     */
    private List<Responder> dataSet;

    public ResponderAdapter(Context context, List<Responder> objects) {
        super(context, objects);
        this.dataSet = objects;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public List<Responder> getDataSet() {
        return dataSet;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holderView;

        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_responder_item, null);

            final ViewHolder newHolder = new ViewHolder();
            newHolder.imageView = (CircleNetworkImageView) convertView.findViewById(R.id.imageView);
            newHolder.textView = (TextView) convertView.findViewById(R.id.textView);
            newHolder.invitedView = (TextView) convertView.findViewById(R.id.invitedView);
            newHolder.inviteView = (ImageView) convertView.findViewById(R.id.inviteView);
            // The handler is created once per inflated row, so it reads the position from the
            // toggle's tag, which every bind refreshes. A recycled row therefore flips the
            // responder it shows now. A click turns isInvited from false to true or back and
            // mirrors it in the selected state.
            newHolder.inviteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) newHolder.inviteView.getTag();
                    boolean selected = dataSet.get(pos).isInvited();
                    dataSet.get(pos).setInvited(!selected);
                    newHolder.inviteView.setSelected(!selected);
                }
            });
            convertView.setTag(newHolder);
            // Also keeps the toggle as a keyed tag on the row, under the toggle's own id.
            convertView.setTag(R.id.inviteView, newHolder.inviteView);
            holderView = newHolder;
        } else {
            holderView = (ViewHolder) convertView.getTag();
        }

        holderView.inviteView.setTag(position);

        Responder responder = dataSet.get(position);

        User user = responder.getUser();
        holderView.imageView.setImageUrl(user.getPictureMid(), LetsGoApplication.imageLoader);
        holderView.imageView.setDefaultImageResId(R.drawable.default_loader);
        String [] dates = new String[] {AppUtil.parseDate(user.getBirthday())};

        int age = AppUtil.getUserAge(dates);
        // When getUserAge gives a positive value the text is "Name, 25"; zero or less gives just
        // the name.
        String ageText = age > 0 ? String.format(Locale.ENGLISH, "%s, %d", user.getName(), age) : String.format(Locale.ENGLISH, "%s", user.getName());
        holderView.textView.setText(ageText);

        // The position tag and the listener are set only when a listener exists, so the handler
        // can read the tapped row from the avatar's tag.
        if (listener != null) {
            holderView.imageView.setTag(position);
            holderView.imageView.setOnClickListener(listener);
        }

        // Selected state is read from the model on every bind, so a recycled row shows this
        // responder's choice.
        holderView.inviteView.setSelected(responder.isInvited());

        // Enabled is set in both branches, because the row may be reused from one that was
        // disabled.
        if (responder.isInvitedOriginal()) {
            holderView.inviteView.setEnabled(false);
        } else {
            holderView.inviteView.setEnabled(true);
        }

        return convertView;
    }

    LayoutInflater getInflater() {
        return LayoutInflater.from(getContext());
    }

    @Override
    protected boolean isLogEnabled() {
        return false;
    }

    @Override
    protected String getLogTag() {
        return null;
    }

    /**
     * View holder
     */
    private class ViewHolder {
        TextView textView;
        CircleNetworkImageView imageView;
        TextView invitedView;
        ImageView inviteView;
    }
}
