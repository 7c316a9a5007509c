/*
 * Shows one conversation as speech-bubble rows built from a MessageBean list shared with the
 * caller. Each row gets one of three three-part backgrounds: one set when the bean's friend id
 * equals mUserId, another otherwise, and a third for messages whose time text marks them as failed
 * or pending. Content goes through the same tag-to-img rewrite and Html.fromHtml rendering as the
 * other message lists, and add appends to the shared list and refreshes the view.
 */
package com.oblevel.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevel.bean.MessageBean;
import com.oblevel.util.Constants;
import com.oblevel.util.MessageRowView;
import com.oblevel.util.Util;

import java.util.List;

import org.oblevel.telua.R;

public class MessageViewAdapter extends BaseAdapter {
	private Context mContext;
	private List list;
	private String mUserId;
	private String mUserNickName;
	private String mFriendNickName;
	private LayoutInflater mInflater;
	private ListView listView;
	
	public MessageViewAdapter(Context c,ListView comListView,List comList,String userId,String userNickName,String friendNickName) {
		mContext = c;
		listView = comListView;
		list = comList;
		mInflater = LayoutInflater.from(c);
		mUserId = userId;
		mUserNickName = userNickName;
		mFriendNickName = friendNickName;
		
	}
	
    public int getCount() {
        return list != null ? list.size() : -1;
    }

    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }
    
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView = convertView;

		MessageRowView messageRowView;
		
		// The cast assumes every list entry is a MessageBean.
		MessageBean msgBean = (MessageBean)getItem(position);
		if (rowView == null) {
			rowView = mInflater.inflate(
				R.layout.message_view_row, null);
			messageRowView = new MessageRowView(rowView);
			rowView.setTag(messageRowView);

		} else {

			messageRowView = (MessageRowView) rowView.getTag();
		}
		
		TextView msgNickname = messageRowView.getMsgNickname();
		// mUserId must be non-null here. When it matches the bean's friend id, the row uses the
		// plain backgrounds and the name passed as userNickName; otherwise it uses the _w
		// backgrounds and friendNickName.
		if (mUserId.equals(msgBean.getFriendId())) {
			messageRowView.getUpLinearLayout().setBackgroundResource(R.drawable.msg_view_upbg);
			messageRowView.getMiddleLinearLayout().setBackgroundResource(R.drawable.msg_view_middlebg);
			messageRowView.getDownLinearLayout().setBackgroundResource(R.drawable.msg_view_downbg);
			msgNickname.setText(mUserNickName);
		}else{
			messageRowView.getUpLinearLayout().setBackgroundResource(R.drawable.msg_view_upbg_w);
			messageRowView.getMiddleLinearLayout().setBackgroundResource(R.drawable.msg_view_middlebg_w);
			messageRowView.getDownLinearLayout().setBackgroundResource(R.drawable.msg_view_downbg_w);
			msgNickname.setText(mFriendNickName);
		}
		
		// The status strings live in the time field, so this check must follow the sender branch
		// to override the three backgrounds it just set; the nickname stays as chosen.
		if ("发送失败".equals(msgBean.getMsgTime()) || "待发".equals(msgBean.getMsgTime())) {
			messageRowView.getUpLinearLayout().setBackgroundResource(R.drawable.msg_view_upbg_r);
			messageRowView.getMiddleLinearLayout().setBackgroundResource(R.drawable.msg_view_middlebg_r);
			messageRowView.getDownLinearLayout().setBackgroundResource(R.drawable.msg_view_downbg_r);
		}
		
		TextView msgTime= messageRowView.getMsgTime();
		msgTime.setText(msgBean.getMsgTime());
		
		String content = msgBean.getContent();	
		String mImageTags[] = Constants.mImageTags;
		// Each index of mImageTags must also exist in Constants.mImageIds.
		for (int i = 0; i < mImageTags.length; i++) {
			content = Util.replaceStr(content, mImageTags[i],
					"<img src='" + Constants.mImageIds[i] + "'/>");
		}	

		TextView textview = messageRowView.getMsgContent();
		Html.ImageGetter imageGetter = new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				Drawable d;
				try {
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
				// Bounds default to empty, so the drawable is sized to its intrinsic width and
				// height before being placed in the text.
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				return d;
			}
		};

		textview.setText(Html.fromHtml(content, imageGetter, null));

		return rowView;

	}
	
    /**
     * Appends in order to the same list object given to the constructor, which getList also
     * returns, then redraws.
     */
    public void add(List msgContentList) {
    	for (int i = 0; i < msgContentList.size(); i++) {
    		list.add(msgContentList.get(i));
    	}
    	notifyDataSetChanged(); 
	}
    
    public List getList() {
		return list;
	}
}
