/*
 * Binds MessageBean items to voice feed rows showing avatar, nickname, time, location and
 * emoticon-rich content, and opens ViewUserActivity with the poster's id when the avatar is
 * tapped. Rows are recycled through a VoiceRowView kept in the tag. The avatar image comes from an
 * AsyncImageLoader whose callback finds its ImageView in listView by URL tag. addItem puts a bean
 * at the top of the list and add appends a batch at the bottom; both refresh the view.
 */
package com.oblevel.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevel.bean.MessageBean;
import com.oblevel.util.AsyncImageLoader;
import com.oblevel.util.Constants;
import com.oblevel.util.Util;
import com.oblevel.util.VoiceRowView;

import java.util.List;

import org.oblevel.telua.R;
import org.oblevel.telua.ui.ViewUserActivity;

public class VoiceListAdapter extends BaseAdapter {
	Context mContext;
	private List list;
	private LayoutInflater mInflater;
	private ListView listView;
	private AsyncImageLoader asyncImageLoader;

	
	public VoiceListAdapter(Context c,ListView comListView,List comList) {
		mContext = c;
		listView = comListView;
		list = comList;
		mInflater = LayoutInflater.from(c);
		asyncImageLoader = new AsyncImageLoader();
	}
	
    public int getCount() {
        // A null list reports zero rows, so the list shows empty and no items are requested.
        return list != null ? list.size() : 0;
    }

    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }
    
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView = convertView;

		VoiceRowView voiceRowView;
		if (rowView == null) {
			rowView = mInflater.inflate(
				R.layout.voice_view_row, null);
			voiceRowView = new VoiceRowView(rowView);
			rowView.setTag(voiceRowView);

		} else {
			voiceRowView = (VoiceRowView) rowView.getTag();
		}
		
		final MessageBean msgBean = (MessageBean)getItem(position);
		
		String imageUrl = msgBean.getUrl();
		ImageView imageView = voiceRowView.getVoiceImg();
		// The avatar is keyed by getUrl; the callback applies the image only to a view still
		// tagged with that URL, so recycled rows are not overwritten.
		imageView.setTag(imageUrl);
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) listView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});

		// Until the image is available, sex "0" shows the male placeholder and any other value
		// shows the female one.
		if (cachedImage == null) {
			if ("0".equals(msgBean.getSex())){
				imageView.setImageResource(R.drawable.default_image_m);
			}else{
				imageView.setImageResource(R.drawable.default_image_f);
			}
		} else {
			imageView.setImageDrawable(cachedImage);
		}
		
		TextView nickName  = voiceRowView.getVoiceUserName();
		nickName.setText(msgBean.getNickName());
		
		TextView voiceTime = voiceRowView.getVoiceTime();
		voiceTime.setText(msgBean.getMsgTime());
		
		TextView voiceLocation = voiceRowView.getVoiceLocation();
		voiceLocation.setText(msgBean.getVoiceLocaton());
		
		String content = msgBean.getContent();
		String mImageTags[] = Constants.mImageTags;
		// Each emoticon tag becomes an img element whose src is the drawable id at the same index
		// of Constants.mImageIds.
		for (int i = 0; i < mImageTags.length; i++) {
			content = Util.replaceStr(content, mImageTags[i],
					"<img src='" + Constants.mImageIds[i] + "'/>");
		}
		
		TextView voiceContent = voiceRowView.getVoiceContent();
		Html.ImageGetter imageGetter = new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				Drawable d;
				try {
					// Non-numeric sources and unknown ids return null instead of throwing.
					int id = Integer.parseInt(source);
					d = mContext.getResources()
							.getDrawable(id);
				} catch (NumberFormatException e) {
					return null;
				} catch (Resources.NotFoundException e) {
					return null;
				}
				if (d == null) {
					return null;
				}
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				return d;
			}
		};

		voiceContent.setText(Html.fromHtml(content, imageGetter, null));
		
		
		// Set on every bind so the recycled avatar opens the user of the current bean; flag "1"
		// sends only the user id, with source "1".
		imageView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.putExtra("flag", "1");
				intent.putExtra("userid", msgBean.getUserId());
				intent.putExtra("source", "1");
				intent.setClass(mContext, ViewUserActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		return rowView;

	}
	
	public void addItem(MessageBean mb) {
		// Index 0 puts the new bean at the top.
		list.add(0, mb);
		notifyDataSetChanged();
	}
	
	/**
	 * Appends the batch in order to the shared list, then redraws once.
	 */
	public void add(List msgContentList) {
		for (int i = 0; i < msgContentList.size(); i++) {
	    		list.add(msgContentList.get(i));
	    }
		notifyDataSetChanged();
	}
	
}
