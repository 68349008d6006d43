/*
 * Renders a list of audio topics in three row layouts chosen by each topic's view type: 1 is an
 * image with a description, 2 is a titled list of audio books, and 3 is a titled set of sub-topic
 * entries. The type is read in getContentItemViewType to create the holder and read again at bind
 * time to choose the cast, so the two reads must agree for a position. Types 2 and 3 clear and
 * rebuild child views inside a GroupLayout on every bind. Tapping a book opens its detail screen,
 * and tapping a sub-topic opens another topic screen.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.AudioBookItem;
import com.jaltelio.QDReader.component.entity.AudioSquareTopicAreaItem;
import com.jaltelio.QDReader.component.entity.AudioTopic;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.imageloader.ImageLoader;
import com.jaltelio.QDReader.framework.widget.grouplayout.GroupAdapter;
import com.jaltelio.QDReader.framework.widget.grouplayout.GroupLayout;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.AudioTopicActivity;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.QDAudioDetailActivity;
import com.jaltelio.QDReader.ui.view.AudioPlayCountView;

import java.util.ArrayList;
import java.util.List;

public class AudioTopicAdapter extends BaseRecyclerAdapter {

	private ArrayList<AudioTopic> topics ;
	/**
	 * The constructor casts the context, so it throws ClassCastException unless it is given a
	 * BaseActivity.
	 */
	private BaseActivity activity ;
	private LayoutInflater inflater ;

	public AudioTopicAdapter(Context context, ArrayList<AudioTopic> debts) {
		super(context);
		activity = (BaseActivity) context ;
		// The list is kept by reference; an item's type and contents are read from it at both
		// create and bind time.
		this.topics = debts ;
		inflater = LayoutInflater.from(context) ;
	}

	@Override
	public Object getItem(int position) {
		return getTopic(position);
	}

	@Override
	protected int getContentItemCount() {
		// A null list gives 0; the size check gives the same result as returning the size
		// directly.
		return topics != null && topics.size() > 0 ? topics.size() : 0 ;
	}

	public AudioTopic getTopic(int pos){
		// A null list yields null, but an index past the end throws.
		return topics == null ? null : topics.get(pos) ;
	}

	@Override
	protected int getContentItemViewType(int position) {
		// Null entries map to view type 0, for which onCreateContentViewHolder returns an empty holder.
		AudioTopic audioTopic = topics.get(position);
		return audioTopic != null ? audioTopic.getViewType(): 0 ;
	}

	// 1: 图片专题, 2: 音频列表, 3: 专题分组
	@Override
	protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null ;
		// Any other type, including 0 for a null topic, gets a holder around a bare View, so
		// RecyclerView never receives a null holder.
		if(viewType == 1){
			View view = inflater.inflate(R.layout.item_audio_topic_ad, parent, false) ;
			holder = new TopicAdViewHolder(view) ;
		}else if(viewType == 2){
			View view = inflater.inflate(R.layout.item_audio_topic_list, parent, false) ;
			holder = new TopicBookListViewHolder(view) ;
		}else if(viewType == 3){
			View view = inflater.inflate(R.layout.item_audio_topic_topic, parent, false) ;
			holder = new TopicGroupViewHolder(view) ;
		}else{
			holder = new RecyclerView.ViewHolder(new View(activity)) {} ;
		}
		return holder ;
	}

	@Override
	protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		AudioTopic audioTopic = getTopic(position);
		// A null topic has no layout to fill and matches the blank holder made for type 0.
		if (audioTopic == null) return ;
		// Each cast assumes this topic had the same view type when its holder was created; if the
		// type changed in between, the cast throws ClassCastException.
		if (audioTopic.getViewType() == 1) {
			bindAdTopic((TopicAdViewHolder) holder , audioTopic) ;
		} else if (audioTopic.getViewType() == 2) {
			bindBookListTopic((TopicBookListViewHolder) holder , position) ;
		} else if (audioTopic.getViewType() == 3) {
			bindGroupTopic((TopicGroupViewHolder) holder , position) ;
		}
	}

	/**
	 * Replaces the GroupLayout's adapter with one that only looks up area items, then builds the
	 * visible children by hand from the same list.
	 */
	private void bindGroupTopic(TopicGroupViewHolder holder, int pos) {
		AudioTopic audioTopic = topics.get(pos) ;
		final List<AudioSquareTopicAreaItem> areaItems = audioTopic.getTopicAreaItems() ;
		holder.container.setAdapter(new GroupAdapter() {
			@Override
			public Object getItem(int pos) {
				return getAreaItem(pos);
			}

			public AudioSquareTopicAreaItem getAreaItem(int pos) {
				return areaItems == null ? null : areaItems.get(pos) ;
			}
		});
		holder.topicName.setText(audioTopic.getTopicName());
		if (areaItems != null && areaItems.size() > 0) {
			// The holder is recycled, so the previous topic's children must be cleared or the new
			// entries would be appended after them.
			holder.container.removeAllViews();
			for (int i = 0; i < areaItems.size(); i++) {
				final AudioSquareTopicAreaItem item = areaItems.get(i);
				// The view is inflated with attachToRoot false so the GroupLayout's layout params
				// apply, then added explicitly after it is filled.
				View view = LayoutInflater.from(activity).inflate(R.layout.view_audio_topic, holder.container, false);
				ImageView imageView = (ImageView) view.findViewById(R.id.iv_topic_url);
				TextView textView = (TextView) view.findViewById(R.id.tv_topic_title);
				if (item != null && !TextUtils.isEmpty(item.getImageUrl()))
					ImageLoader.load(imageView, item.getImageUrl());
				// A null item, which the image check above allows for, shows an empty name.
				textView.setText(item == null || TextUtils.isEmpty(item.getName()) ? "" : item.getName());
				holder.container.addView(view);
				// Each listener captures its own item; a null item makes the click do nothing.
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(item != null){
							UedasUidLoader.track("qd_C150", false);
							AudioTopicActivity.start(activity, item.getTopicId());
							// When this adapter already lives in a topic screen, that screen is
							// finished after the new one starts, so moving from topic to topic
							// does not stack screens.
							if(activity instanceof AudioTopicActivity){
								activity.finish();
							}
						}
					}
				});
			}
		}
	}

	private void bindBookListTopic(TopicBookListViewHolder holder , int pos) {
		AudioTopic audioTopic = topics.get(pos);
		// The group name is put into the R.string.audio_topic_list_title format string to make the
		// heading.
		holder.title.setText(String.format(activity.getString(R.string.audio_topic_list_title),audioTopic.getGroupName()));
		final List<AudioBookItem> audioItems = audioTopic.getAudioBookItems() ;
		holder.container.setAdapter(new GroupAdapter() {
			@Override
			public Object getItem(int i) {
				return getAudioItem(i);
			}

			public AudioBookItem getAudioItem(int i) {
				return audioItems == null ? null : audioItems.get(i);
			}
		});
		if (audioItems != null && audioItems.size() > 0) {
			holder.container.removeAllViews();
			for (int i = 0; i < audioItems.size(); i++) {
				final AudioBookItem item = audioItems.get(i);
				// Null books get no view, so the shown rows can be fewer than the list size.
				if (item == null) continue ;
             	// Pos is the index in the full list, counting skipped nulls. For [A, null, B], B
             	// gets Pos 2 even though it is the second row shown.
             	item.Pos = i ;
				View view = inflater.inflate(R.layout.view_audio_topic_book_list, holder.container, false);
				AudioPlayCountView playCountView = (AudioPlayCountView) view.findViewById(R.id.playCountView);
				playCountView.setPlayCount(item.ClickCounts, true);
				ImageView imageView = (ImageView) view.findViewById(R.id.iv_pic);
				TextView audioName = (TextView) view.findViewById(R.id.tv_audio_name);
				TextView audioDes = (TextView) view.findViewById(R.id.tv_audio_des);
				TextView author = (TextView) view.findViewById(R.id.tv_author);
				GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.AUDIO_SQUARE, item.Adid, imageView, R.drawable.defaultcover, R.drawable.defaultcover);
				audioName.setText(item.AudioName);
				audioDes.setText(item.Intro);
				author.setText(item.AnchorName);
				// Added only after all of its fields are set, in list order.
				holder.container.addView(view);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(item != null){
							UedasUidLoader.track("qd_C149", false);
							QDAudioDetailActivity.start(activity, item.Adid);
						}
					}
				});
			}
		}
	}

	private void bindAdTopic(TopicAdViewHolder holder , AudioTopic audioTopic) {
		// An empty or null description is shown as "".
		holder.description.setText(TextUtils.isEmpty(audioTopic.getDescription()) ? "" : audioTopic.getDescription());
		ImageLoader.load(holder.cover, audioTopic.getImageUrl());
	}

	/**
	 * Holds the views of the type 1 layout.
	 */
	private class TopicAdViewHolder extends RecyclerView.ViewHolder {

		ImageView cover ;
		TextView description ;

		public TopicAdViewHolder(View itemView) {
			super(itemView);
			cover = (ImageView) itemView.findViewById(R.id.iv_cover) ;
			description = (TextView) itemView.findViewById(R.id.tv_des) ;
		}
	}

	/**
	 * Holds the views of the type 2 layout; container receives the book rows built in
	 * bindBookListTopic.
	 */
	private class TopicBookListViewHolder extends RecyclerView.ViewHolder {

		TextView title ;
		GroupLayout container ;

		public TopicBookListViewHolder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.tv_title) ;
			container = (GroupLayout) itemView.findViewById(R.id.container_layout) ;
		}
	}

	/**
	 * Holds the views of the type 3 layout; container receives the entries built in
	 * bindGroupTopic.
	 */
	private class TopicGroupViewHolder extends RecyclerView.ViewHolder {

		private TextView topicName ;
		private GroupLayout container ;

		public TopicGroupViewHolder(View itemView) {
			super(itemView);
			topicName = (TextView) itemView.findViewById(R.id.group_title) ;
			container = (GroupLayout) itemView.findViewById(R.id.ll_container) ;
		}
	}
}
