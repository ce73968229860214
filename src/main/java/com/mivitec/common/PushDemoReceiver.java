/*
 * Handles broadcasts from the push SDK and picks a branch by the integer "action" extra. A payload
 * message (10001) is acknowledged, parsed as JSON with "type" and "content" fields, and turned
 * into a delayed start of a document or meeting page; the static Constant.isinPage flag lets only
 * one page be pending at a time. A client-id message (10002) uploads the id through clientidUpdate
 * unless one is already stored, and clientjsonParse stores it only after the server accepts it, so
 * later broadcasts skip the upload. Online-state (10007) and tag-result (10009) messages are only
 * logged.
 */
package com.mivitec.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.mivitec.activities.MeetingPageActivity;
import com.mivitec.activities.PageInfoActivity;
import com.mivitec.app.Application;
import com.mivitec.beans.InfoEntity;
import com.mivitec.beans.MeetingEntity;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class PushDemoReceiver extends BroadcastReceiver {

    public static StringBuilder payloadData = new StringBuilder();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("GGG", "onReceive() action=" + bundle.getInt("action"));
        // getInt returns 0 when the extras lack "action", which lands in the default branch and
        // does nothing.
        switch (bundle.getInt("action")) {

            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");

                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                // The acknowledgement result is only printed; the payload below is handled whether
                // it succeeded or not.
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
                // Constant.isinPage acts as a gate. It is set here and cleared by the timer tasks
                // below, so any payload arriving before a task runs is dropped. A payload that
                // opens no page clears it at once.
                if (payload != null && !Constant.isinPage) {
                    // The bytes are decoded with the platform default charset before JSON parsing.
                    String data = new String(payload);
                    Log.d("GGG", "receiver payload : " + data);
                    Constant.isinPage = true;

                    JSONObject jsonObject = JSONObject.parseObject(data);
                    if (jsonObject != null)
                    {
                        // type is matched case-sensitively: "doc" opens PageInfoActivity,
                        // "meeting" opens MeetingPageActivity, and any other or missing type
                        // clears the flag at once. content stays a JSON string until the task
                        // runs.
                        String type = jsonObject.getString("type");
                        final String content = jsonObject.getString("content");

                        if(type!=null && type.equals("doc"))
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // The flag is cleared before parsing and starting the
                                    // activity, so later payloads are accepted again from this
                                    // moment even if the steps below fail.
                                    Constant.isinPage=false;
                                    InfoEntity info = JSON.parseObject(content,InfoEntity.class);
                                    Intent intent = new Intent();
                                    intent.setClass(Application.context, PageInfoActivity.class);
                                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is
                                    // started from the application context, not from an activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Bundle bundle=new Bundle();
                                    // The parsed entity is passed as a Serializable extra under
                                    // the key "CurrentEntity".
                                    bundle.putSerializable("CurrentEntity", info);
                                    intent.putExtras(bundle);
                                    Application.context.startActivity(intent);
                                }
                            }, 2200);
                        else if(type!=null && type.equals("meeting"))
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    Constant.isinPage=false;
                                    // Same sequence as the document branch, but content is parsed
                                    // as a MeetingEntity and MeetingPageActivity is started.
                                    MeetingEntity info = JSON.parseObject(content,MeetingEntity.class);
                                    Intent intent = new Intent();
                                    intent.setClass(Application.context, MeetingPageActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Bundle bundle=new Bundle();
                                    bundle.putSerializable("CurrentEntity", info);
                                    intent.putExtras(bundle);
                                    Application.context.startActivity(intent);
                                }
                            }, 2200);
                        else
                            Constant.isinPage=false;
                    }
                    else
                        Constant.isinPage=false;

                }
                break;
            case 10002:
                String cid = bundle.getString("clientid");
                Log.d("GGG", "cid : " + cid);

                SharedPreferences sp = Utils.getKeySP(context, "ClientSP");
                // The stored id acts as a done-marker. Only clientjsonParse writes it, after a
                // successful server reply, so a failed or rejected upload is tried again on the
                // next client-id broadcast. The check tests presence only, so once any id is
                // stored a different cid is not uploaded.
                if (TextUtils.isEmpty(sp.getString("clientid", null)))
                clientidUpdate(cid);
                break;

            case 10007:
                // The online state is only logged and changes nothing else here.
                boolean online = bundle.getBoolean("onlineState");
                Log.d("GetuiSdkDemo", "online = " + online);
                break;

            case 10009:
                String sn = bundle.getString("sn");
                String code = bundle.getString("code");

                // The text starts as the unknown-error message, so codes outside the listed cases
                // still get a message.
                String text = "设置标签失败, 未知异常";
                // The result code arrives as a string and is parsed to choose the message; for
                // example "20003" selects the duplicate-tag text.
                switch (Integer.valueOf(code)) {
                    case 0:
                        text = "设置标签成功";
                        break;

                    case 20001:
                        text = "设置标签失败, tag数量过大, 最大不能超过200个";
                        break;

                    case 20002:
                        text = "设置标签失败, 频率过快, 两次间隔应大于1s";
                        break;

                    case 20003:
                        text = "设置标签失败, 标签重复";
                        break;

                    case 20004:
                        text = "设置标签失败, 服务未初始化成功";
                        break;

                    case 20005:
                        text = "设置标签失败, 未知异常";
                        break;

                    case 20006:
                        text = "设置标签失败, tag 为空";
                        break;

                    case 20008:
                        text = "还未登陆成功";
                        break;

                    case 20009:
                        text = "该应用已经在黑名单中,请联系售后支持!";
                        break;

                    case 20010:
                        text = "已存 tag 超过限制";
                        break;

                    default:
                        break;
                }

                // The sn, the raw code and its message are only logged; nothing else acts on the
                // result.
                Log.d("GetuiSdkDemo", "settag result sn = " + sn + ", code = " + code);
                Log.d("GetuiSdkDemo", "settag result sn = " + text);
                break;
            default:
                break;
        }
    }

    /**
     * Uploads the push client id to SERVER_HOST_GETCID. With no network it returns without sending
     * or storing anything, which leaves the id unstored so a later broadcast can try again.
     */
    public void clientidUpdate(final String cid) {
        if (!CLNetCheckUtil.isNetworkAvailable(com.mivitec.app.Application.context)) {
            return;
        }
        FormBody body = null;
        try {
            // Each field is encoded with Des3.encode, with uid fixed at "0" and type at "1". An
            // exception while encoding is printed and not rethrown.
            body = new FormBody.Builder()
                    .add("cid", Des3.encode(cid))
                    .add("uid", Des3.encode("0"))
                    .add("type", Des3.encode("1"))
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringParser parser = new StringParser();
        Request request = new Request.Builder()
                .url(NetConstant.SERVER_HOST_GETCID)
                .post(body)
                .build();
        // enqueue sends the request asynchronously, so onReceive returns before any reply arrives;
        // the callback passes the raw response text on to clientjsonParse.
        Call call = OkHttpClientManager.mOkHttpClient.newCall(request);
        call.enqueue(new com.mivitec.http.Callback<String>(parser)
        {
            // Failures are ignored, and because nothing is stored the next client-id broadcast
            // tries the upload again.
            @Override
            public void onFailure(IOException e) {
            }
            @Override
            public void onResponse(String response) {
                Log.d("HttpLog",response);
                clientjsonParse(response,cid);
            }
        });
    }
    /**
     * Stores cid in the "ClientSP" preferences only when the reply's code is 10000 and its data
     * field is non-empty. For example {"code":10000,"data":"1"} stores the id. A missing code
     * reads as 0 through getIntValue and stores nothing, as does a null parse result.
     */
    public void  clientjsonParse(String response,String cid)
    {
        JSONObject responseObj = JSONObject.parseObject(response);
        if (responseObj==null)
            return;
        int code = responseObj.getIntValue("code");
        String result = responseObj.getString("data");
        if (code == 10000 && !TextUtils.isEmpty(result)) {
            SharedPreferences sp = Utils.getKeySP(com.mivitec.app.Application.context, "ClientSP");
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("clientid", cid);
            // commit writes synchronously, and its boolean result is not checked.
            editor.commit();
        }
    }
}
