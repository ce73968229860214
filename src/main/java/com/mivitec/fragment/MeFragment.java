/*
 * Renders the user's personal page: a profile header with avatar, nickname, login prompt and
 * unread-message badge, and a list of rows that open other screens. onCreateView loads the
 * "UserInfo" preferences and binds every view. onResume then calls initdata, so the header is
 * rebuilt from the stored user data each time the page comes back into view. The rows decide their
 * target from the stored "islogin" flag, and some also check the network first. islogin and
 * isNetOk do more than report: they open the login screen or show a toast, so each click handler
 * only has to start its own screen.
 */
package com.mivitec.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.mivitec.R;
import com.mivitec.activities.AccountActivity;
import com.mivitec.activities.HomeActivity;
import com.mivitec.activities.LoginActivity;
import com.mivitec.activities.MessagesActivity;
import com.mivitec.activities.MyActiviteActivity;
import com.mivitec.activities.MyArticleActivity;
import com.mivitec.activities.MyBusinessCardActivity;
import com.mivitec.activities.MyIntegralActivity;
import com.mivitec.activities.SettingActivity;
import com.mivitec.activities.CollegeWebActivity;
import com.mivitec.beans.UserInfo;
import com.mivitec.customview.CircleImageView;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.Utils;

@SuppressLint("ResourceAsColor")
public class MeFragment extends BaseFragment {


    /**
     * Set in onCreateView. Its "islogin" flag is read by initdata and by the click handlers, and
     * the messages row writes "newmsg" back to it.
     */
    private SharedPreferences usersp;
    /**
     * Reloaded in onResume, and again inside initdata when logged in, so the header always
     * reflects what is stored rather than an older copy.
     */
    private UserInfo userinfo;

    private CircleImageView my_img;
    private TextView my_nick;
    private TextView state_tv;
    private TextView msgnum_tv;

    private LayoutInflater imginflater;
    private Context context;

    public RelativeLayout lay0;
    public RelativeLayout lay1;
    public RelativeLayout lay2;
    public RelativeLayout lay3;
    public RelativeLayout lay4;
    public RelativeLayout lay5;
    public RelativeLayout lay6;
    public RelativeLayout lay7;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context outlives the hosting activity. It is used for the preferences,
        // the user lookup and the Picasso avatar load.
        context = getActivity().getApplicationContext();
        usersp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        userinfo = Utils.getUserinfoFromSP(context);
        imginflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.fragment_me, container, false);
        initView(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume always follows onCreateView, so usersp and the views that initdata touches are
        // already set here.
        userinfo = Utils.getUserinfoFromSP(getActivity());
        MobclickAgent.onPageStart("MainScreen"); //统计页面
        initdata();
        // Records this page as the current tab in HomeActivity's static field.
        HomeActivity.currFragTag = "我";
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    public void initdata() {
        // A missing key defaults to false, so a fresh install shows the logged-out header.
        if (usersp.getBoolean("islogin", false)) {
            userinfo = Utils.getUserinfoFromSP(context);
            my_nick.setText(userinfo.nickname + "");
            state_tv.setVisibility(View.GONE);
            //初始化用户头像
            my_img.setImageResource(R.drawable.default_user_head);
            if (!TextUtils.isEmpty(userinfo.headimgurl)) {
                Picasso.with(context)
                        .load(userinfo.headimgurl)
                        .placeholder(R.drawable.default_user_head)
                        .error(R.drawable.default_user_head)
                        .into(my_img);
            }
            //处理消息
            if (!TextUtils.isEmpty(userinfo.smessage_num) && !TextUtils.isEmpty(userinfo.comment_num)) {
                // Non-numeric text makes Integer.valueOf throw NumberFormatException, which is not
                // caught here. For example, "4" and "7" give 11, which the badge shows as "9+",
                // while "3" and "2" give "5".
                int m_num = Integer.valueOf(userinfo.smessage_num) + Integer.valueOf(userinfo.comment_num);
                Log.d("GGG", "m_num: " + m_num);
                if (m_num > 0) {
                    msgnum_tv.setVisibility(View.VISIBLE);
                    String txt = m_num + "";
                    if (m_num > 9) {
                        txt = "9+";
                    }
                    msgnum_tv.setText(txt);
                } else {
                    msgnum_tv.setVisibility(View.GONE);
                    String txt = m_num + "";
                    if (m_num > 9) {
                        txt = "9+";
                    }
                    msgnum_tv.setText(txt);
                }
            } else {
                msgnum_tv.setVisibility(View.GONE);
            }
        } else {
            my_nick.setText("未登录");
            my_img.setImageResource(R.drawable.unlogout_user_head);
            state_tv.setVisibility(View.VISIBLE);
            state_tv.setText("点击登录");
            msgnum_tv.setVisibility(View.GONE);
        }
    }

    /**
     * Every id must exist in fragment_me, otherwise findViewById returns null and the
     * setOnClickListener calls below throw.
     */
    private void initView(View v) {
        my_img = (CircleImageView) v.findViewById(R.id.my_img);
        my_nick = (TextView) v.findViewById(R.id.my_nick);
        state_tv = (TextView) v.findViewById(R.id.state_tv);
        msgnum_tv = (TextView) v.findViewById(R.id.msgnum_tv);
        lay0 = (RelativeLayout) v.findViewById(R.id.lay0);
        lay1 = (RelativeLayout) v.findViewById(R.id.lay1);
        lay2 = (RelativeLayout) v.findViewById(R.id.lay2);
        lay3 = (RelativeLayout) v.findViewById(R.id.lay3);
        lay4 = (RelativeLayout) v.findViewById(R.id.lay4);
        lay5 = (RelativeLayout) v.findViewById(R.id.lay5);
        lay6 = (RelativeLayout) v.findViewById(R.id.lay6);
        lay7 = (RelativeLayout) v.findViewById(R.id.lay7);

        // The header row sends logged-in users to their account and everyone else to login. Unlike
        // islogin, it starts login without the vfcode extra.
        lay0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Boolean.valueOf(usersp.getBoolean("islogin", false))) {
                    Intent in = new Intent(getActivity(), AccountActivity.class);
                    startActivity(in);
                } else {
                    Intent lin = new Intent(getActivity(), LoginActivity.class);
                    startActivity(lin);
                }
            }
        });

        lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // && short-circuits, so when not logged in islogin has already opened login and
                // the network is never checked, which means no toast appears.
                if (islogin() && isNetOk()) {
                    Intent m_in = new Intent(getActivity(), MessagesActivity.class);
                    startActivity(m_in);
                    // Once the messages screen is started, the stored "newmsg" marker is reset to
                    // "0" with a synchronous commit. The badge above is driven by userinfo's
                    // counts, not by this key.
                    SharedPreferences.Editor edit = usersp.edit();
                    edit.putString("newmsg", "0");
                    edit.commit();
                }

            }
        });
        lay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (islogin() && isNetOk()) {
                    Intent m_in = new Intent(getActivity(), MyIntegralActivity.class);
                    startActivity(m_in);
                }
            }
        });
        lay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (islogin() && isNetOk()) {
                    Intent m_in = new Intent(getActivity(), MyArticleActivity.class);
                    startActivity(m_in);
                }
            }
        });
        lay4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (islogin() && isNetOk()) {
                    Intent m_in = new Intent(getActivity(), MyBusinessCardActivity.class);
                    startActivity(m_in);
                }
            }
        });
        lay5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row requires login only and skips the network check.
                if (islogin()) {
                    Intent m_in = new Intent(getActivity(), MyActiviteActivity.class);
                    startActivity(m_in);
                }

            }
        });
        lay6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings opens whether or not the user is logged in.
                Intent m_in = new Intent(getActivity(), SettingActivity.class);
                startActivity(m_in);
            }
        });

        lay7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent m_in = new Intent(getActivity(), CollegeWebActivity.class);
                // Passes the page title under "Text" and the address under "wurl" to the web
                // screen; no login or network check is made.
                m_in.putExtra("Text", "云服务导航");
                m_in.putExtra("wurl", "http://cloud.portal.example/");
                startActivity(m_in);
            }
        });

    }

    /**
     * Returns true when logged in. Otherwise it starts the login screen with vfcode set to 1 and
     * returns false, so callers just skip their own navigation.
     */
    public Boolean islogin() {
        if (Boolean.valueOf(usersp.getBoolean("islogin", false))) {
            return true;
        } else {
            Intent lin = new Intent(getActivity(), LoginActivity.class);
            lin.putExtra("vfcode", 1);
            startActivity(lin);
        }
        return false;
    }

    /**
     * Shows the net_not_ailable string as a short toast and returns false when CLNetCheckUtil
     * reports no network; otherwise returns true.
     */
    public Boolean isNetOk() {
        if (!CLNetCheckUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
