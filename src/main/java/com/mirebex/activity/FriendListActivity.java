/*
 * Shows the logged-in user's frequent contacts, fetched from the server, and hands the ones the
 * user checks back to the calling activity. showFriend reads the user id and login flag from
 * shared preferences and sends a signed request through the getFriend task. Its onPostExecute
 * stores the reply and builds the list adapter. The confirm button reads the checked items from
 * that adapter and returns them in the result intent.
 */
package com.mirebex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mirebex.adapter.ListFriendAdapter;
import com.mirebex.bean.Friend;
import com.mirebex.bean.User;
import com.mirebex.common.StringUtils;
import com.mirebex.common.UIhelper;
import com.mirebex.network.FriendServiceImpl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 选择常用联系人列表页面
 */
public class FriendListActivity extends BaseActivity {

	private TextView tv_title;
	private ListView lv_list;
	private Button bt_cancel;
	private Button bt_confirm;
	private String mid;
	
	/**
	 * friendlist holds the last server reply; friendSelList holds the items checked when confirm
	 * is pressed.
	 */
	private List<Friend> friendlist,friendSelList;
	/**
	 * This is null until the server returns a non-empty list.
	 */
	private ListFriendAdapter lvFriendsAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetView(R.layout.dialog_list);
		// This may finish the activity at once when no user is logged in.
		showFriend();
	}

	@Override
	protected void GetDataFromIntent() {
	}

	@Override
	protected void GetView() {
		tv_title = (TextView)findViewById(R.id.dialoglist_title);
		lv_list = (ListView)findViewById(R.id.dialoglist_lv);
		bt_cancel = (Button)findViewById(R.id.dialoglist_cancel_bt);
		bt_confirm = (Button)findViewById(R.id.dialoglist_confirm_bt);
	}

	@Override
	protected void InitUI() {
		tv_title.setText(getString(R.string.xzcylxr));
	}

	@Override
	protected void setListener() {
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		bt_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFriendList();
			}
		});
	}

	/**
	 * If nothing is checked, no result is set, so the caller receives the default cancelled
	 * result.
	 */
	protected void getFriendList() {
		//获取选择的联系人
		friendSelList = lvFriendsAdapter.getchecked();
		if(friendSelList!=null&&!friendSelList.isEmpty()){
			Intent intent = new Intent();
			// The caller reads the list back under the key "friendlist".
			intent.putExtra("friendlist",(Serializable)friendSelList);
			setResult(RESULT_OK,intent);
		}
		finish();
	}

	@Override
	protected void refresh() {
		
	}
	
	/**
	 * 加载联系人
	 */
	private void showFriend() {
		mid = StringUtils.getStringFromSharedPre(this, User.USER_CONFIG, User.USER_USERID);
		boolean islogin = StringUtils.getBooleanFromSharedPre(this, User.USER_CONFIG, User.USER_ISLOGIN);
		// A missing user id or a false login flag opens the login screen and closes this one.
		if(StringUtils.isEmpty(mid) || !islogin){
			showToast("您还未登陆，登录后可查看您的常用联系人");
			UIhelper.showUserLogin(this);
			finish();
			// The return is needed because finish() does not stop this method, and the request
			// below needs a user id.
			return ;
		}
			
		showLoading("正在加载...");
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("mid", mid);
		params.put("AgentNo", "99999");
		// The sign is an MD5 of the agent number, the user id and the key, joined in this order
		// with no separators.
		params.put("sign", StringUtils.MD5("99999"+mid+"YOUR_SIGN_KEY"));
		new getFriend(this).execute(params);
	}
	
	/**
	 * The adapter is built from the friendlist field, which onPostExecute sets to the same list it
	 * passes here.
	 */
	private void showFriend(List<Friend> friendList){
		lvFriendsAdapter = new ListFriendAdapter(this,friendlist,R.layout.friend_list_item);
		lv_list.setAdapter(lvFriendsAdapter);
		DismissLoading();
	}
	
	/**
	 * 获取联系人
	 */
	class getFriend extends FriendServiceImpl {

		public getFriend(Context context) {
			super(context);
		}
		
		@Override
		protected void onPostExecute(List<Friend> result) {
			super.onPostExecute(result);
			// The reply is stored in the field first, because showFriend(List) reads the field. A
			// null or empty reply shows a toast and closes the screen without a result.
			friendlist = result;
			if(friendlist == null || friendlist.isEmpty()){
				showToast("未找到常用联系人");
				finish();
			}else
				showFriend(friendlist);
			DismissLoading();
		}
		
	}
}
