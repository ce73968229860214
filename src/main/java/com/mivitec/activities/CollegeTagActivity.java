/*
 * Loads two groups of tags from the server, shows each group as a titled tag list, and turns the
 * checked tags plus any typed text into a search handed to CollegeSearchActivity. onCreate binds
 * the views, then getTagList posts a request whose response goes to tagsjsonMsgParse, which
 * rebuilds tagslist and calls setFenzuLay. setFenzuLay inflates one block per group, and setUpData
 * turns each group's rows into Tag objects. setUpData also appends every Tag to allTags, the flat
 * list that the confirm button and the keyboard search action scan for checked tags. Both search
 * paths build the same extras, so a change to one should be mirrored in the other.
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
import com.mivitec.beans.CollegeTag;
import com.mivitec.beans.FileInfoEntity;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.NetConstant;
import com.mivitec.http.Callback;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.tagwidget.Tag;
import com.mivitec.tagwidget.TagListView;
import com.mivitec.tagwidget.TagView;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class CollegeTagActivity  extends Activity {
    private Context context;

    private Button cancle_btn, sure_btn;


    /**
     * One entry per tag group, in display order; tagsjsonMsgParse fills it with the "fenlei" group
     * (flag "1") and then the "hangye" group (flag "2").
     */
    private List<CollegeTag> tagslist = new ArrayList<>();

    /**
     * Every Tag across all groups, filled by setUpData. Both search handlers read checked state
     * from this list rather than from the views, so it must be cleared whenever the groups are
     * rebuilt.
     */
    private List<Tag> allTags = new ArrayList<>();


    // 搜素文本
    private EditText search_et;

    private UserInfo userinfo;

    private int page = 1;
    private Boolean is_last_page = false;
    private String sid = "0";

    // view
    private LinearLayout fenzulay;

    private List<FileInfoEntity> files_list = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_filetags);
        context = getApplicationContext();

        userinfo = Utils.getUserinfoFromSP(context);

        // initView must run before the response is handled, since setFenzuLay adds group views to
        // fenzulay, which is bound there.
        initView();

        getTagList();


    }

    @SuppressWarnings("deprecation")
    public void initView() {
        cancle_btn = (Button) findViewById(R.id.cancle_btn);
        search_et = (EditText) findViewById(R.id.search_et);
        fenzulay = (LinearLayout) findViewById(R.id.fenzulay);
        sure_btn=(Button)findViewById(R.id.sure_btn);

        cancle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the checked tags. Each one adds "#name# " to the display string, and
                // adds its id plus a comma to fenlei_str when flagged "1" or to hangye_str when
                // flagged "2". Example: checked tags A (id 3, flag 1) and B (id 7, flag 2) give
                // search_str "#A# #B# ", fenlei_str "3," and hangye_str "7,"; the trailing comma
                // is kept.
                String title = search_et.getText().toString();

                // 分类
                String fenlei_str = "";
                // 行业类型
                String hangye_str = "";
                //搜索框显示
                String search_str = "";
                for (int i = 0; i < allTags.size(); i++) {
                    Tag tag = allTags.get(i);
                    if (tag.isChecked()) {
                        // [关键字显示]
                        search_str = search_str + "#" + tag.college_name + "# ";

                        if (tag.college_flag.equals("1")) {

                            fenlei_str = fenlei_str + tag.college_id + ",";
                        } else if (tag.college_flag.equals("2")) {
                            hangye_str = hangye_str + tag.college_id + ",";

                        }
                    }
                }
                Log.d("GGG", "fenlei_str: " + fenlei_str);
                Log.d("GGG", "hangye_str: " + hangye_str);
                // A search starts when there is typed text or at least one checked tag; with only
                // tags, Title is passed as an empty string. With neither, only a toast is shown.
                if (!TextUtils.isEmpty(title)) {
                    Intent intent = new Intent(CollegeTagActivity.this, CollegeSearchActivity.class);
                    intent.putExtra("Title", title);
                    intent.putExtra("Fenlei", fenlei_str);//分类
                    intent.putExtra("Hangye", hangye_str);//行业
                    intent.putExtra("search_str", search_str);//搜索关键词
                    startActivity(intent);

                } else if (!TextUtils.isEmpty(fenlei_str + hangye_str)) {
                    Intent intent = new Intent(CollegeTagActivity.this, CollegeSearchActivity.class);
                    intent.putExtra("Title", title);
                    intent.putExtra("Fenlei", fenlei_str);//分类
                    intent.putExtra("Hangye", hangye_str);//行业
                    intent.putExtra("search_str", search_str);//搜索关键词
                    startActivity(intent);
                } else {
                    Toast.makeText(CollegeTagActivity.this, "请输入正确搜索条件", Toast.LENGTH_SHORT).show();
                }



            }
        });

        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The event may be null for soft keyboard actions, so it is checked before its key
                // code is read; the hardware Enter key arrives with an event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Same tag collection and launch rules as the confirm button above.
                    String title = search_et.getText().toString();


                    // 分类
                    String fenlei_str = "";
                    // 行业类型
                    String hangye_str = "";
                    //搜索框显示
                    String search_str = "";
                    for (int i = 0; i < allTags.size(); i++) {
                        Tag tag = allTags.get(i);
                        if (tag.isChecked()) {
                            // [关键字显示]
                            search_str = search_str + "#" + tag.college_name + "# ";

                            if (tag.college_flag.equals("1")) {


                                fenlei_str = fenlei_str + tag.college_id + ",";
                            } else if (tag.college_flag.equals("2")) {
                                hangye_str = hangye_str + tag.college_id + ",";

                            }
                        }
                    }
                    if (!TextUtils.isEmpty(title)) {
                        Intent intent = new Intent(CollegeTagActivity.this, CollegeSearchActivity.class);
                        intent.putExtra("Title", title);
                        intent.putExtra("Fenlei", fenlei_str);
                        intent.putExtra("Hangye", hangye_str);
                        intent.putExtra("search_str", search_str);//搜索关键词
                        startActivity(intent);

                    } else if (!TextUtils.isEmpty(hangye_str + fenlei_str)) {
                        Intent intent = new Intent(CollegeTagActivity.this, CollegeSearchActivity.class);
                        intent.putExtra("Title", title);
                        intent.putExtra("Fenlei", fenlei_str);
                        intent.putExtra("Hangye", hangye_str);
                        intent.putExtra("search_str", search_str);//搜索关键词
                        startActivity(intent);
                    } else {
                        Toast.makeText(CollegeTagActivity.this, "请输入正确搜索条件", Toast.LENGTH_SHORT).show();
                    }





                    // Returning true consumes the search or Enter action; any other action falls
                    // through to default handling.
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * 设置分组标签
     */
    public void setFenzuLay() {
        // Inflates one tag_fenzu block per group, titled with the group's rows_name and filled
        // with Tags from setUpData, and appends it to fenzulay in list order.
        for (int i = 0; i < tagslist.size(); i++) {
            final CollegeTag tag = tagslist.get(i);
            View cv_tags = LayoutInflater.from(context).inflate(
                    R.layout.tag_fenzu, null);
            final TextView tgtitle = (TextView) cv_tags
                    .findViewById(R.id.tgtitle);
            final TagListView tagview = (TagListView) cv_tags
                    .findViewById(R.id.tgview);
            // A null group still gets an empty block added, since this check covers only the title
            // and tags.
            if (tag != null) {
                tgtitle.setText("" + tag.rows_name);
                final List<Tag> list_tags = setUpData(tag.flag, tag.rows);
                if (list_tags != null && list_tags.size() > 0) {
                    tagview.setTags(list_tags);
                }
            }
            // The listener only logs the clicked tag; it does not change the checked state that
            // the search handlers later read.
            tagview.setOnTagClickListener(new TagListView.OnTagClickListener() {

                @Override
                public void onTagClick(TagView view, Tag bean) {
                    Boolean is_checked = bean.isChecked();
                    Log.d("GGG", "tag_id:" + bean.tag_id + " ,tag:" + bean.tag
                            + " ,college_id:" + bean.college_id
                            + " ,college_name:" + bean.college_name
                            + " ,checked:" + is_checked);
                }
            });

            fenzulay.addView(cv_tags);
        }

    }

    /**
     * 设置标签数据
     *
     * @param tags_flag 分组标识
     * @param rows      分组中的条目
     * @return 该分组的标签
     */
    private List<Tag> setUpData(String tags_flag, List<CollegeTag.RowsInfo> rows) {
        List<Tag> list = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            Tag t = new Tag();
            // View ids are the numeric row id offset by 10000, so id "25" becomes 10025; a
            // non-numeric id makes parseInt throw NumberFormatException.
            int tg_id = 10000 + Integer.parseInt(rows.get(i).id);
            t.setId(tg_id);
            t.setChecked(false);
            t.setTitle(rows.get(i).name);
            // The raw id string, name and group flag are kept on the Tag because the search
            // handlers build their query strings from them.
            t.college_id = rows.get(i).id;
            t.college_name = rows.get(i).name;
            t.college_cname = rows.get(i).cname;
            t.college_flag = tags_flag;

            list.add(t);
            // Each tag goes both into its group's own list and into the shared allTags.
            allTags.add(t);
        }
        return list;
    }

    public void getTagList() {
        // Without a network, only a toast is shown and no request is made.
        if (!CLNetCheckUtil.isNetworkAvailable(this)) {

            Toast.makeText(CollegeTagActivity.this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
            return;

        }
        FormBody form = null;
        try {
            // The POST carries an empty form body.
            form = new FormBody.Builder()
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringParser parser = new StringParser();
        Request request = new Request.Builder()
                .url(NetConstant.SERVER_HOST_WALKERFIELDS)  //设置网络请求的URL地址
                .post(form)
                .build();
        Call call = OkHttpClientManager.mOkHttpClient.newCall(request);
        // The response string is passed to tagsjsonMsgParse, which rebuilds the tag data and
        // views.
        call.enqueue(new Callback<String>(parser) {
            @Override
            public void onResponse(String response) {

                Log.d("HttpLog", response);
                tagsjsonMsgParse(response);

            }
        });
    }

    /**
     * 解析标签数据
     *
     * @param response 接口返回内容
     */
    @SuppressLint("InlinedApi")
    public void tagsjsonMsgParse(String response) {

        JSONObject jsonObjects = JSONObject.parseObject(response);
        if (jsonObjects == null) {
            return;
        }
        // Only code 10000 counts as success; any other code leaves the current tags and views
        // unchanged.
        int code = jsonObjects.getIntValue("code");
        String data_str = jsonObjects.getString("data");
        if (code == 10000) {
            // 获取成功
            allTags.clear();
            tagslist.clear();
            JSONObject data_json = JSONObject.parseObject(data_str);
            String fenlei_str = data_json.getString("fenlei");
            String hangye_str = data_json.getString("hangye");

            CollegeTag ftag = JSON.parseObject(fenlei_str, CollegeTag.class);
            CollegeTag htag = JSON.parseObject(hangye_str, CollegeTag.class);
            // A group missing from data or lacking rows is skipped. The flag set here is what
            // setUpData copies onto each Tag, and the search handlers use it to choose fenlei_str
            // or hangye_str.
            if (ftag != null && ftag.rows != null) {
                ftag.flag = "1";
                tagslist.add(ftag);
            }
            if (htag != null && htag.rows != null) {
                htag.flag = "2";
                tagslist.add(htag);
            }

            setFenzuLay();

        }
    }
}
