/*
 * Binds MessageBean items to conversation list rows showing the sender avatar, nickname, an unread
 * count badge, emoticon-rich content, time and location. Rows are recycled through a MessageView
 * holder kept in the view tag, and avatars load through an AsyncImageLoader whose callback finds
 * the ImageView in listView by its URL tag. Message text has each emoticon tag rewritten to an img
 * element holding a drawable resource id, then Html.fromHtml renders it with an ImageGetter that
 * turns those ids back into drawables.
 */
package com.oblevel.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevel.bean.MessageBean;
import com.oblevel.util.AsyncImageLoader;
import com.oblevel.util.Constants;
import com.oblevel.util.MessageView;
import com.oblevel.util.Util;

import java.util.List;

import org.oblevel.telua.R;
import org.oblevel.telua.ui.ViewUserActivity;

public class MessageListAdapter extends ArrayAdapter<MessageBean> {

	private ListView listView;
	private AsyncImageLoader asyncImageLoader;
	private Activity mContext = null;

	public MessageListAdapter(Activity activity, List<MessageBean> texts,
			ListView listView) {
		super(activity, 0, texts);
		this.listView = listView;
		mContext = activity;
		asyncImageLoader = new AsyncImageLoader();
	}

	public @Override
	View getView(int position, View convertView, ViewGroup parent) {

		final Activity activity = (Activity) getContext();
		LayoutInflater inflater = activity.getLayoutInflater();

		View rowView;
		MessageView msgView;
		if (convertView == null) {
			rowView = inflater.inflate(R.layout.message_row, null);

			msgView = new MessageView(rowView);
			rowView.setTag(msgView);
		} else {
			rowView = convertView;
			msgView = (MessageView) rowView.getTag();
		}

		final MessageBean msgBean = getItem(position);

		final String count = msgBean.getCount();
		String vnickName = msgBean.getNickName();

		ImageView msgImageView = msgView.getMsgImageView();
		String imageUrl = msgBean.getPhotosmall1();
		// The URL tag is how the async callback locates this view again; a row reused for another
		// message carries a different tag and is skipped.
		msgImageView.setTag(imageUrl);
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

		// Sex "0" picks the male placeholder; anything else, null included, picks the female one.
		if (cachedImage == null) {
			if ("0".equals(msgBean.getSex())){
				msgImageView.setImageResource(R.drawable.default_image_m);
			}else{
				msgImageView.setImageResource(R.drawable.default_image_f);
			}
		} else {
			msgImageView.setImageDrawable(cachedImage);
		}
		
		//点击用户头像进入个人资料
		msgImageView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Only the user id travels here, with flag "1" and source "2"; no profile fields
				// are passed from this row.
				intent.putExtra("flag", "1");
				System.out.println(msgBean.getUserId());
				intent.putExtra("userid", msgBean.getUserId());
				intent.putExtra("source", "2");
				intent.setClass(mContext, ViewUserActivity.class);
				mContext.startActivity(intent);
			}
		});

		// Any count other than the string "0", null included, shows the badge with that text; the
		// nickname is set in both branches.
		if (!"0".equals(count)) {
			msgView.getMsgCountRelativeLayout().setVisibility(View.VISIBLE);
			TextView mct = msgView.getMsgCount();
			mct.setText(count);

			TextView username = msgView.getMsgNickName();
			username.setText(vnickName);
		} else {
			msgView.getMsgCountRelativeLayout().setVisibility(View.GONE);

			TextView username = msgView.getMsgNickName();
			username.setText(vnickName);
		}

		// imagetext
		String content = msgBean.getContent();
		// Tags and ids are matched by index, so Constants.mImageIds needs an entry for every index
		// of mImageTags.
		String mImageTags[] = Constants.mImageTags;
		for (int i = 0; i < mImageTags.length; i++) {
			content = Util.replaceStr(content, mImageTags[i],
					"<img src='" + Constants.mImageIds[i] + "'/>");
		}

		TextView textview = msgView.getMsgContent();
		Html.ImageGetter imageGetter = new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				Drawable d;
				try {
					// A src that is not an integer or names no resource yields null instead of an
					// exception.
					int id = Integer.parseInt(source);
					d = activity.getBaseContext().getResources()
							.getDrawable(id);
				} catch (NumberFormatException e) {
					return null;
				} catch (Resources.NotFoundException e) {
					return null;
				}
				if (d == null) {
					return null;
				}
				// A drawable's bounds start empty, so without this the emoticon would take no
				// space in the text.
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				return d;
			}
		};

		textview.setText(Html.fromHtml(content, imageGetter, null));

		TextView mt = msgView.getMsgTime();
		mt.setText(msgBean.getMsgTime());

		TextView location = msgView.getMsgLocation();
		location.setText(msgBean.getVoiceLocaton());

		return rowView;
	}

}
