/*
 * Binds invited friends to rows showing a nickname and a reward. The list grows page by page
 * through addList and is emptied by clearList.
 */
package com.mobile.btyouxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mobile.btyouxi.R;
import com.mobile.btyouxi.bean.InviteFriend;

import java.util.ArrayList;
import java.util.List;

/**
 * 已邀请的好友：每行昵称和得到的奖励
 */
public class InviteFriendAdapter extends ArrayAdapter<InviteFriend.InviteFriendItem> {

	private LayoutInflater layoutInflater;

	public InviteFriendAdapter(Context context, List<InviteFriend.InviteFriendItem> list) {
		// A null list becomes an empty ArrayList; otherwise the caller's list is the backing list.
		super(context, 0, list == null ? new ArrayList<InviteFriend.InviteFriendItem>() : list);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled but no holder is kept, so both TextViews are looked up with
		// findViewById on every bind.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.invite_friend_item, parent, false);
		}
		InviteFriend.InviteFriendItem item = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getNickname());
		((TextView) convertView.findViewById(R.id.tv_reward)).setText("+" + item.getReward());
		return convertView;
	}

	public void addList(List<InviteFriend.InviteFriendItem> more) {
		if (more != null) {
			addAll(more);
		}
	}

	public void clearList() {
		clear();
	}
}
