/*
 * Binds User objects to profile rows (avatar, nickname, description, location, online icon, age
 * and sex icon) and opens ViewUserActivity when the avatar is tapped. Rows are recycled through a
 * ViewCache stored as the view's tag. Avatars come from one AsyncImageLoader per adapter, whose
 * callback finds the target ImageView inside listView by the URL tag set during binding, so the
 * tag and the later lookup must use the same string.
 */
package com.oblevel.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevel.bean.User;
import com.oblevel.util.AsyncImageLoader;
import com.oblevel.util.ViewCache;

import java.util.List;

import org.oblevel.telua.R;
import org.oblevel.telua.ui.MainTabActivity;
import org.oblevel.telua.ui.ViewUserActivity;

public class ImageAndTextListAdapter extends ArrayAdapter<User> {
	
	private ListView listView;
	private AsyncImageLoader asyncImageLoader;
	private Activity mContext = null;
	
	public ImageAndTextListAdapter(Activity activity,List<User> imageAndTexts,ListView listView) {
		super(activity, 0, imageAndTexts);
		this.listView = listView;
		mContext = activity;
		asyncImageLoader = new AsyncImageLoader();
	}

	public @Override
	View getView(int position, View convertView, ViewGroup parent) {

		Activity activity = (Activity) getContext();
		LayoutInflater inflater = activity.getLayoutInflater();

		View rowView = convertView;
		ViewCache viewCache;
		
		// A new row is inflated only when there is no view to reuse; the ViewCache in its tag
		// spares repeated lookups of the child views.
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.user_row, null);

			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}
		
		

		final User user = getItem(position);

		ImageView imageView = viewCache.getImageView();
		String imageUrl = user.getPhotoSmall();
		// Tagging with the URL lets the callback below find this view; if the row is reused for
		// another user before the image arrives, its tag changes and the late image is not applied
		// to it.
		imageView.setTag(imageUrl);
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
                  public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                      ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
                      if (imageViewByTag != null) {
                          imageViewByTag.setImageDrawable(imageDrawable);
                      }
              	  }
		}); 
		
		
		// Until a drawable is available a placeholder shows: sex "0" picks the male image, and any
		// other value, null included, picks the female one.
		if (cachedImage == null) {
			if ("0".equals(user.getSex())){
				imageView.setImageResource(R.drawable.default_image_m);
			}else{
				imageView.setImageResource(R.drawable.default_image_f);
			}
		} else {
			imageView.setImageDrawable(cachedImage);
		}
				

		TextView nickName = viewCache.getNickName();
		String vnickName = user.getNickName();
		nickName.setText(vnickName);	
		
		TextView description = viewCache.getDescription();
		String vdescription = user.getDescription();
		description.setText(vdescription);	
		
		TextView location = viewCache.getLocation();
		String vlocation = user.getLocation();
		location.setText(vlocation);	
		
		ImageView onlineImageView = viewCache.getImgOnline();
		
		// Only the exact string "1" counts as online.
		if ("1".equals(user.getOnline())) {
			onlineImageView.setImageResource(R.drawable.online);
		}else {
			onlineImageView.setImageResource(R.drawable.unonline);
		}
		
		TextView age = viewCache.getAge();
		// Age is shown with the 岁 suffix appended.
		age.setText(user.getAge()+"岁");
		
		ImageView imgsex = viewCache.getImgSex();
		if ("0".equals(user.getSex())) {
			imgsex.setImageResource(R.drawable.img_sex_m);
		}else {
			imgsex.setImageResource(R.drawable.img_sex_f);
		}
		
		// A fresh listener is set on every bind, so a recycled avatar opens the user now shown in
		// this row, captured through the final user variable.
		imageView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				Bundle userBundle = new Bundle();
				// flag goes straight onto the intent while the rest travels in userBundle;
				// putExtras merges both into the same extras.
				intent.putExtra("flag", "0");
				userBundle.putString("mid", MainTabActivity.getCurrentUserId());
				userBundle.putString("fid", user.getId());
				// Keys are numbered from 1 while the getters are numbered from none, so
				// photoSmall2 carries getPhotoSmall1 and so on; photoBig follows the same offset.
				userBundle.putString("photoSmall1", user.getPhotoSmall());
				userBundle.putString("photoSmall2", user.getPhotoSmall1());
				userBundle.putString("photoSmall3", user.getPhotoSmall2());
				userBundle.putString("photoSmall4", user.getPhotoSmall3());
				userBundle.putString("photoBig1", user.getPhotoBig());
				userBundle.putString("photoBig2", user.getPhotoBig1());
				userBundle.putString("photoBig3", user.getPhotoBig2());
				userBundle.putString("photoBig4", user.getPhotoBig3());
				userBundle.putString("name", user.getNickName());
				userBundle.putString("number", user.getYxNumber());
				userBundle.putString("sex", user.getSex());
				userBundle.putString("age",user.getAge());
				userBundle.putString("city",user.getLivecity());
				userBundle.putString("marry", user.getMarry());
				userBundle.putString("online", user.getOnline());
				userBundle.putString("purpose", user.getPurpose());
				userBundle.putString("description", user.getDescription());
				userBundle.putString("userNickName",MainTabActivity.getNickName());
				userBundle.putString("source", "1");
				
				//勋章信息
				userBundle.putString("identity", user.getMedalIdentity());
				userBundle.putString("progress", user.getMedalProgress());
				userBundle.putString("perseverance", user.getMedalPerseverance());
				userBundle.putString("friends", user.getMedalFriends());
				userBundle.putString("momentum", user.getMedalMomentum());
				userBundle.putString("style", user.getMedalStyle());
				
				userBundle.putString("ziliao", user.getZiliao());
				
				intent.putExtras(userBundle);
				intent.setClass(mContext, ViewUserActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		return rowView;
	}
}
