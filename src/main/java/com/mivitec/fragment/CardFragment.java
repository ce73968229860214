/*
 * Shows the signed-in user's own card: name, city, company and position, head image, up to three
 * recent-visitor avatars, and the work and education lists. onCreateView binds the views and then
 * initcache fills them from the last server reply saved in SharedPreferences, so something shows
 * before the network answers. Each onResume with the "islogin" flag set calls loadCardInfo, which
 * posts to the server, caches the raw reply and hands it to relultjsonMsgParse to refill the same
 * views. Both paths replace the shared cardinfo field, which the visitor, share and edit click
 * handlers read later. A share popup, built once by initShareWindow, is opened by the share button
 * and sends the card through the Umeng share API.
 */
package com.mivitec.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.mivitec.R;
import com.mivitec.activities.CardSearchActivity;
import com.mivitec.activities.EditCardActivity;
import com.mivitec.activities.HomeActivity;
import com.mivitec.activities.LoginActivity;
import com.mivitec.activities.PersonCardActivity;
import com.mivitec.activities.RecentVisitsActivity;
import com.mivitec.adapter.EduAdapter;
import com.mivitec.adapter.JobsAdapter;
import com.mivitec.beans.CardInfo;
import com.mivitec.beans.Education;
import com.mivitec.beans.UserInfo;
import com.mivitec.beans.Work;
import com.mivitec.common.NetConstant;
import com.mivitec.customview.CircleImageView;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

@SuppressLint("ResourceAsColor")
public class CardFragment extends BaseFragment {

	private Context context;

	private RelativeLayout top_view;
	private LinearLayout unlogin_lay;
	private Button lg_btn;
	private ScrollView mscrollview;
	private ListView joblistview;
	private ListView edulistview;

	private Button search_btn;
	private Button edit_btn;
	private Button share_btn;

	private TextView uname;
	private TextView ujob;
	private TextView ucity;
	private CircleImageView uhead;
	private CircleImageView u_civ1;
	private CircleImageView u_civ2;
	private CircleImageView u_civ3;

	private TextView visits_tv;

	private JobsAdapter jobsAdapter;
	private EduAdapter eduadapter;

	private SharedPreferences CacheSP;
	private SharedPreferences usersp;

	private UserInfo userinfo;
	/**
	 * Starts as an empty CardInfo rather than null, so the share button's check on shareurl works
	 * before any reply arrives; initcache and relultjsonMsgParse each replace it wholesale.
	 */
	private CardInfo cardinfo = new CardInfo();
	/**
	 * These two lists are handed to the adapters in initView and are refilled in place with clear
	 * then addAll, never reassigned, so the object each adapter was given is the one that changes.
	 */
	public List<Work> workslist = new ArrayList<Work>();
	public List<Education> edulist = new ArrayList<Education>();

	/**
	 * Only a message with what equal to 111 does anything: it shows the network-unavailable toast.
	 * The handler is passed to JobsAdapter in initView.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 111) {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.net_not_ailable),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 分享窗口控件
	private PopupWindow sharepop;
	private LinearLayout sharepoplay;

	// 微信、朋友圈、邮件
	private ImageView weixin_iv;
	private ImageView cirle_iv;
	private ImageView email_iv;

	private String shareurl;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Needs the fragment attached, since getActivity() is dereferenced; the application
		// context is what Picasso, the adapters and the preference lookups below use.
		context = getActivity().getApplicationContext();

		// CacheSP and usersp must be set before initcache and onResume read them, which this
		// ordering inside onCreateView gives.
		CacheSP = Utils.getCacheSP(context);
		userinfo = Utils.getUserinfoFromSP(context);
		usersp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

		View layoutView = inflater.inflate(R.layout.fragment_card, container,
				false);
		// initView has to run first because initcache writes into the views and adapters it
		// creates.
		initView(layoutView);
		initcache();

		// Config.OpenEditor is a static setting of the Umeng share SDK, so setting it here affects
		// every ShareAction in the process, not just this fragment's.
		Config.OpenEditor = true;

		// Builds the share popup now so showShareMenu can assume sharepop is non-null.
		initShareWindow();

		return layoutView;
	}

	/**
	 * Reads the raw reply that loadCardInfo stored under "CardInfo_Json" and fills the views with
	 * the same steps as relultjsonMsgParse; with no cached string the views keep their layout
	 * defaults.
	 */
	public void initcache() {
		if (CacheSP != null) {
			String list_json = CacheSP.getString("CardInfo_Json", null);
			Log.d("AACache", "list_json: " + list_json);

			if (!TextUtils.isEmpty(list_json)) {
				JSONObject _json = JSONObject.parseObject(list_json);
				int code = _json.getIntValue("code");
				String msg = _json.getString("msg");
				String data = _json.getString("data");

				// Any other code leaves every view untouched.
				if (code == 10000) {
					cardinfo = JSON.parseObject(data, CardInfo.class);
					// A reply without data shows an empty card.
					if (cardinfo == null) {
						cardinfo = new CardInfo();
					}

					if (cardinfo != null
							&& !TextUtils.isEmpty(cardinfo.name)) {
						uname.setText(cardinfo.name);
					} else {
						uname.setText("");
					}

					if (cardinfo != null
							&& !TextUtils.isEmpty(cardinfo.city)) {
						ucity.setText(cardinfo.city);
					} else {
						ucity.setText("");
					}

					// Company and position are joined with two spaces: company "A" and position
					// "B" give "A  B"; only "B" gives "  B" with the leading spaces; neither gives
					// an empty line.
					String _datastr = "";
					if (cardinfo != null
							&& !TextUtils.isEmpty(cardinfo.company)) {
						_datastr = _datastr + cardinfo.company;
					}

					if (cardinfo != null
							&& !TextUtils.isEmpty(cardinfo.position)) {
						_datastr = _datastr + "  " + cardinfo.position;
					}

					ujob.setText(_datastr);

					// With no head image URL the image view is not reset, so it keeps whatever it
					// showed before.
					if (!TextUtils.isEmpty(cardinfo.headimgurl)) {
						Picasso.with(context).load(cardinfo.headimgurl)
								.placeholder(R.drawable.default_user_head)
								.error(R.drawable.default_user_head)
								.into(uhead);
					}

					// Visitor avatars follow the list size: 1 shows the first, 2 the first two, 0
					// none, and 3 or more the first three, ignoring the rest. INVISIBLE keeps
					// their space, unlike the GONE set in initView before any data.
					if (cardinfo.visitmes != null) {
						if (cardinfo.visitmes.size() == 1) {
							u_civ1.setVisibility(View.VISIBLE);
							u_civ2.setVisibility(View.INVISIBLE);
							u_civ3.setVisibility(View.INVISIBLE);
							setImg(cardinfo.visitmes.get(0).headimgurl, u_civ1);
						} else if (cardinfo.visitmes.size() == 2) {
							u_civ1.setVisibility(View.VISIBLE);
							u_civ2.setVisibility(View.VISIBLE);
							u_civ3.setVisibility(View.INVISIBLE);
							setImg(cardinfo.visitmes.get(0).headimgurl, u_civ1);
							setImg(cardinfo.visitmes.get(1).headimgurl, u_civ2);
						} else if (cardinfo.visitmes.size() == 0) {
							u_civ1.setVisibility(View.INVISIBLE);
							u_civ2.setVisibility(View.INVISIBLE);
							u_civ3.setVisibility(View.INVISIBLE);
						} else {
							u_civ1.setVisibility(View.VISIBLE);
							u_civ2.setVisibility(View.VISIBLE);
							u_civ3.setVisibility(View.VISIBLE);
							setImg(cardinfo.visitmes.get(0).headimgurl, u_civ1);
							setImg(cardinfo.visitmes.get(1).headimgurl, u_civ2);
							setImg(cardinfo.visitmes.get(2).headimgurl, u_civ3);
						}
					} else {
						u_civ1.setVisibility(View.INVISIBLE);
						u_civ2.setVisibility(View.INVISIBLE);
						u_civ3.setVisibility(View.INVISIBLE);
					}

					// 工作经历
					if (cardinfo.works != null) {
						workslist.clear();
						workslist.addAll(cardinfo.works);
						jobsAdapter.notifyDataSetChanged();
						// The list height is recomputed after the data changes because, inside the
						// ScrollView, each list is sized to show all its rows. A null works list
						// leaves the previous rows in place.
						setListViewHeightBasedOnChildren(joblistview);
					}

					// 教育经历
					if (cardinfo.educations != null) {
						edulist.clear();
						edulist.addAll(cardinfo.educations);
						eduadapter.notifyDataSetChanged();
						setListViewHeightBasedOnChildren(edulistview);
					}

				}
			}
		}
	}

	/**
	 * Runs on every return to this screen, for example after EditCardActivity closes, so the card
	 * is refetched each time while signed in. userinfo is reloaded first so loadCardInfo posts the
	 * uid of whoever is signed in now.
	 */
	@Override
	public void onResume() {
		super.onResume();
		userinfo = Utils.getUserinfoFromSP(getActivity());

		// Must pair with onPageEnd in onPause using the same page name, "MainScreen".
		MobclickAgent.onPageStart("MainScreen");

		// Signed in shows the card and scroll area; otherwise only the login prompt layout is
		// shown and no request is made.
		if (Boolean.valueOf(usersp.getBoolean("islogin", false)) == true) {
			top_view.setVisibility(View.VISIBLE);
			mscrollview.setVisibility(View.VISIBLE);
			unlogin_lay.setVisibility(View.GONE);
			/**
			 * 加载网络数据
			 */
			loadCardInfo();

		} else {
			top_view.setVisibility(View.GONE);
			mscrollview.setVisibility(View.GONE);
			unlogin_lay.setVisibility(View.VISIBLE);
		}

		// Records this tab in HomeActivity's static currFragTag each time the fragment resumes.
		HomeActivity.currFragTag = "名片";
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	private void initView(View layoutView) {
		top_view = (RelativeLayout) layoutView.findViewById(R.id.top_view);
		unlogin_lay = (LinearLayout) layoutView.findViewById(R.id.unlogin_lay);
		lg_btn = (Button) layoutView.findViewById(R.id.lg_btn);
		mscrollview = (ScrollView) layoutView.findViewById(R.id.mscrollview);
		joblistview = (ListView) layoutView.findViewById(R.id.joblistview);
		edulistview = (ListView) layoutView.findViewById(R.id.edulistview);

		search_btn = (Button) layoutView.findViewById(R.id.search_btn);
		edit_btn = (Button) layoutView.findViewById(R.id.edit_btn);
		share_btn = (Button) layoutView.findViewById(R.id.share_btn);

		uname = (TextView) layoutView.findViewById(R.id.uname);
		ujob = (TextView) layoutView.findViewById(R.id.ujob);
		ucity = (TextView) layoutView.findViewById(R.id.ucity);
		uhead = (CircleImageView) layoutView.findViewById(R.id.uhead);
		u_civ1 = (CircleImageView) layoutView.findViewById(R.id.u_civ1);
		u_civ2 = (CircleImageView) layoutView.findViewById(R.id.u_civ2);
		u_civ3 = (CircleImageView) layoutView.findViewById(R.id.u_civ3);
		visits_tv = (TextView) layoutView.findViewById(R.id.visits_tv);

		// Visitor avatars start GONE and stay so until a reply with visitor data arrives.
		u_civ1.setVisibility(View.GONE);
		u_civ2.setVisibility(View.GONE);
		u_civ3.setVisibility(View.GONE);

		jobsAdapter = new JobsAdapter(context, handler, workslist, false);
		joblistview.setAdapter(jobsAdapter);
		// Keeps the nested lists from taking focus, which would let the ScrollView jump to them
		// instead of staying at the top.
		joblistview.setFocusable(false);
		setListViewHeightBasedOnChildren(joblistview);

		eduadapter = new EduAdapter(context, edulist);
		edulistview.setAdapter(eduadapter);
		edulistview.setFocusable(false);
		setListViewHeightBasedOnChildren(edulistview);

		// 设置滚动到初始位置
		mscrollview.smoothScrollTo(0, 0);

		// Opens login with the extra "vfcode" set to 1, the same extra islogin sends.
		lg_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("vfcode", 1);
				startActivity(intent);
			}
		});

		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CardSearchActivity.class);
				startActivity(intent);
			}
		});

		edit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// islogin starts the login screen itself when the user is not signed in, so
				// nothing else is needed on false.
				if (islogin()) {
					Intent intent = new Intent(getActivity(), EditCardActivity.class);
					startActivity(intent);
				}
			}
		});

		share_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL checks come first, so the login redirect inside islogin happens only
				// when the card has a non-empty share URL.
				if (!TextUtils.isEmpty(cardinfo.shareurl) && islogin()
						&& Utils.isURL(cardinfo.shareurl)) {
					showShareMenu();
				}
			}
		});

		visits_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (islogin()) {
					Intent intent = new Intent(getActivity(),
							RecentVisitsActivity.class);
					startActivity(intent);
				}
			}
		});

		// Each avatar opens PersonCardActivity for the visitor at its own index, passing that uid
		// as "Pid". An avatar is made visible only when visitmes holds that index, and invisible
		// or gone views receive no taps.
		u_civ1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pid = cardinfo.visitmes.get(0).uid;
				Log.d("ZZZ", "pid: " + pid);
				if (!TextUtils.isEmpty(pid)) {
					Intent intent = new Intent(getActivity(),
							PersonCardActivity.class);
					intent.putExtra("Pid", pid);
					startActivity(intent);
				}
			}
		});

		u_civ2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pid = cardinfo.visitmes.get(1).uid;
				Log.d("ZZZ", "pid: " + pid);
				if (!TextUtils.isEmpty(pid)) {
					Intent intent = new Intent(getActivity(),
							PersonCardActivity.class);
					intent.putExtra("Pid", pid);
					startActivity(intent);
				}
			}
		});

		u_civ3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pid = cardinfo.visitmes.get(2).uid;
				Log.d("ZZZ", "pid: " + pid);
				if (!TextUtils.isEmpty(pid)) {
					Intent intent = new Intent(getActivity(),
							PersonCardActivity.class);
					intent.putExtra("Pid", pid);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 获取名片信息
	 */
	public void loadCardInfo() {

		// Without a network only a toast is shown and no request is made; the views keep whatever
		// initcache put there.
		if (!(CLNetCheckUtil.isNetworkAvailable(getActivity()))) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.net_not_ailable),
					Toast.LENGTH_SHORT).show();
		} else {

			FormBody.Builder builder = null;
			FormBody body = null;
			// uid, token and type are each passed through Des3.encode before being sent as form
			// fields.
			try {
				builder = new FormBody.Builder()
						.add("uid", Des3.encode(userinfo.uid))
						.add("token", Des3.encode(""))
						.add("type", Des3.encode("0"));
				body = builder.build();
			} catch (Exception e) {
				e.printStackTrace();
			}

			StringParser allParse = new StringParser();
			Request request = new Request.Builder()
					.url(NetConstant.SERVER_HOST_PERSONSINDEX).post(body).build();

			// The call runs asynchronously through the shared OkHttp client; parsing of the body
			// is done by StringParser through the project's Callback.
			OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(
					new com.mivitec.http.Callback<String>(allParse) {
						@Override
						public void onResponse(String response) {
							Log.d("HttpLog", response);

							// The raw reply is cached before parsing, whatever code it carries, so
							// initcache shows it on the next view creation; commit writes it
							// synchronously.
							SharedPreferences.Editor editor = CacheSP.edit();
							editor.putString("CardInfo_Json", response);
							editor.commit();

							relultjsonMsgParse(response);
						}
					});

		}
	}

	/**
	 * Parses a server reply and refreshes the whole card; a reply that parses to null returns
	 * early and leaves everything as it was.
	 */
	@SuppressLint("InlinedApi")
	public void relultjsonMsgParse(String jsonmsg) {
		JSONObject _json = JSONObject.parseObject(jsonmsg);
		if (_json == null) {
			return;
		}
		int code = _json.getIntValue("code");
		String msg = _json.getString("msg");
		String data = _json.getString("data");

		// Only code 10000 updates the views; other codes change nothing, and msg is read but not
		// shown.
		if (code == 10000) {
			cardinfo = JSON.parseObject(data, CardInfo.class);
			// A reply without data shows an empty card.
			if (cardinfo == null) {
				cardinfo = new CardInfo();
			}

			if (cardinfo != null && !TextUtils.isEmpty(cardinfo.name)) {
				uname.setText(cardinfo.name);
			} else {
				uname.setText("");
			}

			if (cardinfo != null && !TextUtils.isEmpty(cardinfo.city)) {
				ucity.setText(cardinfo.city);
			} else {
				ucity.setText("");
			}

			// Builds the job line exactly as initcache does: company, then two spaces and the
			// position.
			String _datastr = "";
			if (cardinfo != null && !TextUtils.isEmpty(cardinfo.company)) {
				_datastr = _datastr + cardinfo.company;
			}

			if (cardinfo != null && !TextUtils.isEmpty(cardinfo.position)) {
				_datastr = _datastr + "  " + cardinfo.position;
			}

			ujob.setText(_datastr);

			if (!TextUtils.isEmpty(cardinfo.headimgurl)) {
				Picasso.with(context).load(cardinfo.headimgurl)
						.placeholder(R.drawable.default_user_head)
						.error(R.drawable.default_user_head).into(uhead);
			}

			// Same visitor-avatar rule as initcache: 0, 1, 2, or 3 and more visitors decide how
			// many avatars show.
			if (cardinfo.visitmes != null) {
				if (cardinfo.visitmes.size() == 1) {
					u_civ1.setVisibility(View.VISIBLE);
					u_civ2.setVisibility(View.INVISIBLE);
					u_civ3.setVisibility(View.INVISIBLE);
					setImg(cardinfo.visitmes.get(0).headimgurl, u_civ1);
				} else if (cardinfo.visitmes.size() == 2) {
					u_civ1.setVisibility(View.VISIBLE);
					u_civ2.setVisibility(View.VISIBLE);
					u_civ3.setVisibility(View.INVISIBLE);
					setImg(cardinfo.visitmes.get(0).headimgurl, u_civ1);
					setImg(cardinfo.visitmes.get(1).headimgurl, u_civ2);
				} else if (cardinfo.visitmes.size() == 0) {
					u_civ1.setVisibility(View.INVISIBLE);
					u_civ2.setVisibility(View.INVISIBLE);
					u_civ3.setVisibility(View.INVISIBLE);
				} else {
					u_civ1.setVisibility(View.VISIBLE);
					u_civ2.setVisibility(View.VISIBLE);
					u_civ3.setVisibility(View.VISIBLE);
					setImg(cardinfo.visitmes.get(0).headimgurl, u_civ1);
					setImg(cardinfo.visitmes.get(1).headimgurl, u_civ2);
					setImg(cardinfo.visitmes.get(2).headimgurl, u_civ3);
				}
			} else {
				u_civ1.setVisibility(View.INVISIBLE);
				u_civ2.setVisibility(View.INVISIBLE);
				u_civ3.setVisibility(View.INVISIBLE);
			}

			// 工作经历
			if (cardinfo.works != null) {
				workslist.clear();
				workslist.addAll(cardinfo.works);
				jobsAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(joblistview);
			}

			// 教育经历
			if (cardinfo.educations != null) {
				edulist.clear();
				edulist.addAll(cardinfo.educations);
				eduadapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(edulistview);
			}
		}

	}

	/**
	 * An empty or null URL leaves the image view unchanged; otherwise Picasso shows the default
	 * head while loading and on error.
	 */
	public void setImg(String url, CircleImageView imageview) {
		if (!TextUtils.isEmpty(url)) {
			Picasso.with(context).load(url)
					.placeholder(R.drawable.default_user_head)
					.error(R.drawable.default_user_head).into(imageview);
		}
	}

	/**
	 * 重新计算ListView的高度，解决ScrollView和ListView两个View都有滚动的效果，在嵌套使用时起冲突的问题
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// A list without an adapter keeps its current height.
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// Passing null as the convert view makes the adapter build a fresh row for each
			// position just for measuring.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Rows are summed and one divider is added between each pair: 3 rows of 120 px with a 2 px
		// divider give 360 + 2 × 2 = 364.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	// 判断是否已经登录
	public Boolean islogin() {
		// Returns true when the "islogin" flag is set; otherwise it opens the login screen with
		// "vfcode" 1 and returns false, so callers act only on true.
		if (Boolean.valueOf(usersp.getBoolean("islogin", false)) == true) {
			return true;
		} else {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("vfcode", 1);
			startActivity(intent);
		}

		return false;
	}

	/**
	 * Builds the popup only once, guarded by sharepop being null; its width is the full screen
	 * width and its height wraps the inflated layout.
	 */
	public void initShareWindow() {

		int screenW = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();

		if (sharepop == null) {
			sharepoplay = (LinearLayout) getActivity().getLayoutInflater()
					.inflate(R.layout.share_containerbord, null);

			weixin_iv = (ImageView) sharepoplay.findViewById(R.id.weixin_iv);

			cirle_iv = (ImageView) sharepoplay.findViewById(R.id.cirle_iv);
			email_iv = (ImageView) sharepoplay.findViewById(R.id.email_iv);

			weixin_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each share target uses the head image as media, the card name plus a fixed
					// suffix as title, and the card's share URL as target, then closes the popup.
					UMImage image = new UMImage(getActivity(), ""
							+ cardinfo.headimgurl);
					String title1 = cardinfo.name + "的名片";
					new ShareAction(getActivity())
							.setPlatform(SHARE_MEDIA.WEIXIN)
							.setCallback(umShareListener).withMedia(image)
							.withText(title1).withTitle(title1)
							.withTargetUrl(cardinfo.shareurl).share();
					sharepop.dismiss();
				}
			});

			cirle_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UMImage image = new UMImage(getActivity(), ""
							+ cardinfo.headimgurl);
					String title2 = cardinfo.name + "的名片";
					new ShareAction(getActivity())
							.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
							.setCallback(umShareListener).withMedia(image)
							.withText(title2).withTitle(title2)
							.withTargetUrl(cardinfo.shareurl).share();
					sharepop.dismiss();
				}
			});

			// The email target puts the share link into the body text as well as the target URL.
			email_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UMImage image = new UMImage(getActivity(), ""
							+ cardinfo.headimgurl);
					String title = cardinfo.name + "的名片";
					String content = "分享连接： " + cardinfo.shareurl;

					new ShareAction(getActivity())
							.setPlatform(SHARE_MEDIA.EMAIL)
							.setCallback(umShareListener).withMedia(image)
							.withText(content).withTitle(title)
							.withTargetUrl(cardinfo.shareurl).share();
					sharepop.dismiss();
				}
			});

			/**
			 * 创建一个PopupWindow 参数1：contentView 指定PopupWindow的内容 参数2：width 指定PopupWindow的宽度
			 * 参数3：height 指定PopupWindow的高度
			 */
			sharepop = new PopupWindow(sharepoplay, screenW,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// 设置PopupWindow的背景
			sharepop.setBackgroundDrawable(new ColorDrawable(0x00000000));

			// 设置PopupWindow的动画
			sharepop.setAnimationStyle(R.style.popwin_anim_style);

			// 设置PopupWindow可外部点击
			sharepop.setOutsideTouchable(true);
			// With the transparent background set above, being outside-touchable and focusable
			// lets a tap outside the popup or the back key close it.
			sharepop.setTouchable(true);
			sharepop.setFocusable(true);
		}

	}

	/**
	 * 显示分享菜单（弹出框）
	 */
	public void showShareMenu() {
		// Anchored to the hosting activity's home_root_layout at the bottom right, so the host
		// must contain that view id; at full screen width it spans the bottom edge.
		sharepop.showAtLocation(
				(View) getActivity().findViewById(R.id.home_root_layout),
				Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
	}

	/**
	 * Success does nothing; an error or a cancel shows a toast naming the share platform.
	 */
	UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(getActivity(), platform + " 分享失败啦",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(getActivity(), platform + " 分享取消了",
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Passes results on to UMShareAPI so the share SDK can finish flows that come back through an
	 * activity result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(getActivity()).onActivityResult(requestCode,
				resultCode, data);
	}
}
