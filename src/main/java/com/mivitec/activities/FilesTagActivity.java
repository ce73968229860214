/*
 * Lets the user type a title and pick tags grouped by class, then opens FilesSearchActivity with
 * those criteria. onCreate calls getTagList, which posts an empty form to the tags endpoint.
 * tagsjsonMsgParse replaces tagslist with the parsed groups, and setFenzuLay inflates one titled
 * TagListView per group into fenzulay, while setUpData adds each Tag to allTags. The confirm
 * button and the keyboard search action both read the checked state in allTags to build a
 * comma-separated id list and a "#label# " display string. searchFilesList and infojsonMsgParse
 * keep their own paging state and files_list inside this class.
 */
package com.mivitec.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivitec.R;
import com.mivitec.beans.FileInfoEntity;
import com.mivitec.beans.TagEntity;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.NetConstant;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.tagwidget.Tag;
import com.mivitec.tagwidget.TagListView;
import com.mivitec.tagwidget.TagView;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 查询干货页面
 * 
 *
 */
public class FilesTagActivity extends Activity{

	private Context context;
	private Button cancle_btn;
	private EditText search_et;
	private Button sure_btn;
	/**
	 * Holds the tag groups from the last successful tags reply; each such reply replaces the list.
	 */
	private List<TagEntity> tagslist = new ArrayList<TagEntity>();
	private LinearLayout fenzulay;

	/**
	 * A flat list of every Tag across all groups, in display order; it is the only source read for
	 * checked state when a search is submitted.
	 */
	private List<Tag> allTags = new ArrayList<Tag>();

	private UserInfo userinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_filetags);
		context = getApplicationContext();
		userinfo = Utils.getUserinfoFromSP(context);
		initView();
		getTagList();
	}

	public void initView() {
		cancle_btn = (Button) findViewById(R.id.cancle_btn);
		search_et = (EditText) findViewById(R.id.search_et);
		fenzulay = (LinearLayout) findViewById(R.id.fenzulay);
		sure_btn = (Button) findViewById(R.id.sure_btn);

		cancle_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				FilesTagActivity.this.finish();
			}
		});

		sure_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String title = search_et.getText().toString();
				String tags_str = "";
				String search_str = "";
				// For example, checked tags "A" with id 3 and "B" with id 7 give tags_str "3,7"
				// and search_str "#A# #B# ".
				for(int i=0;i<allTags.size();i++){
					Tag tag  = allTags.get(i);
					boolean checkeds = tag.isChecked();
					if(checkeds){
						search_str = search_str+"#"+tag.tag+"# ";
						if(tags_str.isEmpty()){
							tags_str = tags_str+tag.tag_id;
						}else{
							tags_str = tags_str+","+tag.tag_id;
						}
					}
				}
									
				// A search goes ahead if there is a title or at least one checked tag; with tags
				// only, an empty "Title" extra is sent.
				if(!TextUtils.isEmpty(title)){
					Intent loin = new Intent(FilesTagActivity .this,FilesSearchActivity.class);
					loin.putExtra("Title", title);
					loin.putExtra("Tags", tags_str);
					loin.putExtra("search_str", search_str);
					FilesTagActivity.this.startActivity(loin);
				}else if(!TextUtils.isEmpty(tags_str)){
					Intent loin = new Intent(FilesTagActivity .this,FilesSearchActivity.class);
					loin.putExtra("Title", title);
					loin.putExtra("Tags", tags_str);
					loin.putExtra("search_str", search_str);
					FilesTagActivity.this.startActivity(loin);
				}else{
					Toast.makeText(FilesTagActivity.this, "请输入正确搜索条件", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard search or enter key runs the same steps as the confirm button and
				// consumes the event.
				if (actionId == EditorInfo.IME_ACTION_SEARCH ||(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String title = search_et.getText().toString();
					String tags_str = "";
					String search_str = "";
					for(int i=0;i<allTags.size();i++){
						Tag tag  = allTags.get(i);
						boolean checkeds = tag.isChecked();
						if(checkeds){
							search_str = search_str+"#"+tag.tag+"# ";
							if(tags_str.isEmpty()){
								tags_str = tags_str+tag.tag_id;
							}else{
								tags_str = tags_str+","+tag.tag_id;
							}
						}
					}
										
					if(!TextUtils.isEmpty(title)){
						Intent loin = new Intent(FilesTagActivity .this,FilesSearchActivity.class);
						loin.putExtra("Title", title);
						loin.putExtra("Tags", tags_str);
						loin.putExtra("search_str", search_str);
						FilesTagActivity.this.startActivity(loin);
					}else if(!TextUtils.isEmpty(tags_str)){
						Intent loin = new Intent(FilesTagActivity .this,FilesSearchActivity.class);
						loin.putExtra("Title", title);
						loin.putExtra("Tags", tags_str);
						loin.putExtra("search_str", search_str);
						FilesTagActivity.this.startActivity(loin);
					}else{
						Toast.makeText(FilesTagActivity.this, "请输入正确搜索条件", Toast.LENGTH_SHORT).show();
					}
					return true;
				}
				return false;
			}
		});
	}

	public void setFenzuLay(){
		for(int i=0;i<tagslist.size();i++){
			TagEntity info = tagslist.get(i);
			// One inflated group layout is appended per TagEntity, so groups appear in tagslist
			// order.
			View layout = LayoutInflater.from(context).inflate(R.layout.tag_fenzu, null);
			final TextView tgtitle = (TextView) layout.findViewById(R.id.tgtitle);
			final TagListView tgview = (TagListView) layout.findViewById(R.id.tgview);
			tgtitle.setText(info.class_name);
			// class_id is parsed with Integer.parseInt, so a non-numeric value throws
			// NumberFormatException here.
			List<Tag> tags = setUpData(Integer.parseInt(info.class_id),info.tags);
			
			if(tags!=null && tags.size()>0){
				tgview.setTags(tags);
			}

			// The listener only logs; the checked state stays on the Tag object and is read later
			// from allTags.
			tgview.setOnTagClickListener(new TagListView.OnTagClickListener() {
				@Override
				public void onTagClick(TagView view, Tag t) {
					Boolean checked = t.isChecked();
					Log.d("GGG","tag_id:"+t.tag_id+" ,tag:"+t.tag+" ,class_id:"+t.class_id+" ,checked:"+checked);
				}
			});

			fenzulay.addView(layout);
		}
	}
	
	private List<Tag> setUpData(int class_id,List<TagEntity.Taginfo> arraylist) {
		List<Tag> tagls = new ArrayList<Tag>();
		for (int i = 0; i < arraylist.size(); i++) {
			Tag hotTag = new Tag();
			// The id is class_id*1000 plus the index, e.g. the third tag of class 2 gets 2002; ids
			// stay distinct across groups while a group has fewer than 1000 tags.
			hotTag.setId((class_id * 1000) + i);
			hotTag.setChecked(false);
			hotTag.setTitle(arraylist.get(i).tag);
			hotTag.tag_id = arraylist.get(i).tag_id;
			hotTag.tag = arraylist.get(i).tag;
			hotTag.class_id = arraylist.get(i).class_id;
			tagls.add(hotTag);
			allTags.add(hotTag);
		}
		return tagls;
	}
	
	public void getTagList(){
		if(!CLNetCheckUtil.isNetworkAvailable(this)){
			Toast.makeText(this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
		}else{
			FormBody formBody = null;
			try {
				// The form has no fields, so the tags request is a POST with an empty body.
				formBody = new FormBody
						.Builder()
						.build();
			} catch (Exception e) {
				e.printStackTrace();
			}
			StringParser infoParser= new StringParser();
			Request request = new Request.Builder().url(NetConstant.SERVER_HOST_TAGS).post(formBody).build();
			OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new com.mivitec.http.Callback<String>(infoParser) {
				@Override
				public void onResponse(String msg) {
					Log.d("HttpLog",msg);
					tagsjsonMsgParse(msg);
				}
			});
		}
	}

	@SuppressLint("InlinedApi")
	public void tagsjsonMsgParse(String msg) {
		JSONObject json = JSONObject.parseObject(msg);
		if (json == null)
			return;

		int code = json.getIntValue("code");
		String data = json.getString("data");
		// Only code 10000 is handled; other replies are dropped without a toast.
		if (code==10000) {
			// allTags is cleared before setFenzuLay refills it through setUpData, so a submit
			// reads only the current tags.
			allTags.clear();
			tagslist.clear();
			tagslist = JSON.parseArray(data, TagEntity.class);
			setFenzuLay();
		}
	}

	/**
	 * This paging state is used only by searchFilesList and infojsonMsgParse in this class.
	 */
	private int page = 1 ;
	private Boolean is_last_page = false;
	private String attachment_id = "0";
	private List<FileInfoEntity> files_list = new ArrayList<FileInfoEntity>();

	public void searchFilesList(){
		if(!CLNetCheckUtil.isNetworkAvailable(this)){
			Toast.makeText(this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
		}else{
			String tags_str = "";
			// Checked tag ids are joined with commas, just as in the submit handlers.
			for(int i=0;i<allTags.size();i++){
				Tag tag  = allTags.get(i);
				boolean checkeds = tag.isChecked();
				if(checkeds){
					if(tags_str.isEmpty()){
						tags_str = tags_str+tag.tag_id;
					}else{
						tags_str = tags_str+","+tag.tag_id;
					}
				}
			}

			Log.d("HttpLog","tags_str: "+tags_str);
			
			FormBody formBody = null;
			try {
				formBody = new FormBody
						.Builder()
						.add("page",Des3.encode(""+page))
						.add("title", Des3.encode(search_et.getText().toString()))
						.add("tags", Des3.encode(tags_str))
						.add("attachment_id", Des3.encode(attachment_id))
						.build();
			} catch (Exception e) {
				e.printStackTrace();
			}
			StringParser infoParser= new StringParser();
			Request request = new Request.Builder().url(NetConstant.SERVER_HOST_FILESSEARCH).post(formBody).build();
			OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new com.mivitec.http.Callback<String>(infoParser) {
				@Override
				public void onResponse(String msg) {
					Log.d("HttpLog",msg);
					infojsonMsgParse(msg);
				}
			});
		}
	}

	@SuppressLint("InlinedApi")
	public void infojsonMsgParse(String msg) {
		JSONObject json = JSONObject.parseObject(msg);
		if (json == null)
			return;

		int code = json.getIntValue("code");
		String message = json.getString("msg");
		String data = json.getString("data");
		if (code==10000) {
			List<FileInfoEntity> tmp = JSON.parseArray(data, FileInfoEntity.class);

			// No adapter is bound to files_list here, so appended rows are not displayed by this
			// class.
			if(!is_last_page){
				if(page==1) {
					files_list.clear();
				}
				if(tmp!=null && tmp.size()>0){
					files_list.addAll(tmp);
				}
			}
			// attachment_id is never updated from the reply here, so each request sends "0"; page
			// still moves on while more pages remain.
			is_last_page = json.getBoolean("is_last_page");
			if(!is_last_page){
				page+=1;
			}
		}else{
			Toast.makeText(this, message+"", Toast.LENGTH_SHORT).show();
		}
	}

}
