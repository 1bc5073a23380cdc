/*
 * Shows a list of VideoListBean entries as rows from item_videoview with a title and a start
 * image. Tapping the start image opens PlayVideoActivity with the entry's video URL and title as
 * extras and applies custom enter and exit animations. A null list passed to the constructor is
 * replaced by an empty ArrayList.
 */
package com.velnevik.icolleague2.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.bean.VideoListBean;
import com.velnevik.icolleague2.common.activity.PlayVideoActivity;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseAdapter {

    private List<VideoListBean> videoListBeen;
    Context context;

    public VideoListAdapter(Context context, List<VideoListBean> videoListBean) {
        this.context = context;
        if (videoListBean != null) {
            this.videoListBeen = videoListBean;
        } else {
            this.videoListBeen = new ArrayList<VideoListBean>();
        }
    }

    @Override
    public int getCount() {
        // No null check is needed because the constructor never leaves the list null.
        return videoListBeen.size();
    }

    @Override
    public VideoListBean getItem(int i) {
        return videoListBeen.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewgroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_videoview, null);

            // The holder is tagged while still empty; its views are looked up further down on
            // every call, for new and recycled rows alike.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the click listener can capture it; a fresh listener is set on each
        // bind, so a recycled row opens the entry it currently shows.
        final VideoListBean bean = videoListBeen.get(i);

        viewHolder.startIv = (ImageView) convertView.findViewById(R.id.start);
        viewHolder.thumbIv = (ImageView) convertView.findViewById(R.id.thumb_iv);
        viewHolder.title = (TextView) convertView.findViewById(R.id.title);
        viewHolder.title.setText(bean.title + "");
        viewHolder.startIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PlayVideoActivity.class);
                // The URL and title travel under the keys videoUrl and title.
                intent.putExtra("videoUrl", bean.videoUrl);
                intent.putExtra("title", bean.title);
                // The cast that follows requires the adapter's context to be an Activity; any
                // other Context throws ClassCastException on tap.
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(
                        R.anim.welcome_come_in,
                        R.anim.welcome_come_out
                );
            }
        });
        return convertView;
    }

    public static final String TAG = "JieCaoVideoPlayer";

    class ViewHolder {
        public ImageView startIv;
        public ImageView thumbIv;
        public TextView title;
    }
}
