/*
 * Searches comics by keyword on the remote API and shows the results in a three-column grid.
 * Pressing Enter in the text box calls search, which hides the keyboard and builds a GET URL with
 * an action and a keyword. It enqueues that URL on OkHttp, and the callback parses the JSON off
 * the main thread. The results are then handed to the UI thread. The sou flag guards against
 * overlapping searches. It is raised before search and lowered on the UI thread when a search ends
 * with results, a server message or an error. A banner ad loads only when the hf flag fetched by
 * the start screen contains "ok".
 */
package com.melsatra.comiccms.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.comiccms.R;
import com.melsatra.comiccms.Uitl.KeyboardUtils;
import com.melsatra.comiccms.adapter.comicadapter;
import com.melsatra.comiccms.list.list_comic;
import com.yinli.sspad.sdk.YLAdSdk;
import com.yinli.sspad.sdk.listener.YLAdLoadAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class search extends AppCompatActivity {
    /**
     * True while a search is running. It is only read and written on the main thread, in onKey,
     * search and the runOnUiThread blocks.
     */
    private boolean sou;
    private OkHttpClient client;
    private Handler handler;
    private EditText edittext;
    private RecyclerView soulist;
    private int spage = 1;
    public LinearLayout rootlayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        this.setContentView(R.layout.search);
        rootlayout=findViewById(R.id.rootlayout);
        soulist=findViewById(R.id.soulist);
        // Bound to the main looper, so work posted from search runs on the UI thread. The request
        // itself runs on OkHttp's threads.
        handler=new Handler(Looper.getMainLooper());
        client=new OkHttpClient();
        edittext=findViewById(R.id.edittext);
        findViewById(R.id.end).setOnClickListener(v -> this.finish());
       edittext.setOnKeyListener(new View.OnKeyListener() {
           @Override
           public boolean onKey(View v, int keyCode, KeyEvent event) {
               // Only the press starts a search, not the release. Enter keys arriving while a
               // search is in flight are ignored. Returning false lets the EditText still handle
               // the key itself.
               if(keyCode==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_DOWN&&!sou){
                   sou=true;
                   search(search.this);
               }
               return false;
           }
       });
        Show_Hf(this);//展示横幅广告位
    }

    /**
     * SHOW_HF stays null if the start screen's config never arrived in this process, and then no
     * banner loads. The ad_hf check also covers a layout without that container.
     */
    private void Show_Hf(Activity activity) {
        if(start.SHOW_HF!=null&&!start.SHOW_HF.isEmpty()&&start.SHOW_HF.contains("ok")) {
            ViewGroup ad_hf = findViewById(R.id.ad_hf);
            if (ad_hf != null) {
                YLAdSdk.loadBannerAd(activity, ad_hf, start.AD_HF, new YLAdLoadAdapter());
            }
        }
    }

    /**
     * An empty keyword only shows a toast and lowers sou, so the next Enter is accepted. A keyword
     * made only of spaces is not empty and is sent as it is.
     */
    private void search(Context context) {
        String keyword= String.valueOf(edittext.getText());
        if(keyword.isEmpty()){
            this.sou=false;
            Toast.makeText(context,"搜索关键词不可为空！",Toast.LENGTH_SHORT).show();
        }else {
            KeyboardUtils.hideSoftKeyboard(context);//收起软键盘
            // Only the URL building and enqueue run here. enqueue returns at once and the response
            // arrives later on a background thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //关键词作为查询参数编码后拼接
                    HttpUrl url=HttpUrl.get(start.API).newBuilder()
                            .addQueryParameter("action","searchComic")
                            .addQueryParameter("keyword",keyword)
                            .build();
                    Request req=new Request.Builder().get().url(url).build();
                    // Both callbacks run on an OkHttp worker thread, so every view change and
                    // every write of sou goes through runOnUiThread.
                    client.newCall(req).enqueue(new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            runOnUiThread(() -> {
                                sou=false;
                                Toast.makeText(context,"服务器未响应或网络未连接！",Toast.LENGTH_SHORT).show();
                            });
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                            if(response.body()==null){
                                runOnUiThread(() -> {
                                    sou=false;
                                    Toast.makeText(context,"响应数据为空",Toast.LENGTH_SHORT).show();
                                });
                            }else {
                                try {
                                    // Reads the whole body into memory. If the connection drops
                                    // here it throws IOException, which is handled at the bottom.
                                    String respond = response.body().string();
                                    if (respond == null || respond.isEmpty()) {
                                        runOnUiThread(() -> {
                                            sou = false;
                                            Toast.makeText(context, "响应数据为空", Toast.LENGTH_SHORT).show();
                                        });
                                    } else {
                                        // Expects an object with a msg text and a data object
                                        // holding a list of comic objects. data is read as a
                                        // string and parsed again, so a missing data key parses ""
                                        // and ends in the parse-failure toast.
                                        JSONObject json = new JSONObject(respond.trim());
                                        String msg=json.optString("msg");
                                            // Success is decided only by msg containing the marker
                                            // text. Any other msg, even an empty one, is shown as
                                            // a toast.
                                            if(msg.contains("成功")){
                                                JSONObject info = new JSONObject(json.optString("data"));
                                                JSONArray list = info.optJSONArray("list");
                                                List<list_comic> comicList = new ArrayList<>();
                                                // A missing or empty list leaves comicList empty.
                                                // The grid is still replaced below, which clears
                                                // older results and shows the not-found toast.
                                                if (list != null && list.length() > 0) {//读取list成功
                                                    for(int i=0;i<list.length();i++){
                                                        // Each element is turned into text and parsed again,
                                                        // so one non-object element throws JSONException and
                                                        // the whole result is dropped.
                                                        JSONObject obj = new JSONObject(list.optString(i));
                                                        list_comic comic = new list_comic(
                                                                obj.optString("name"),
                                                                obj.optString("serialize"),
                                                                obj.optString("pic"),
                                                                obj.optString("id"),
                                                                obj.optString("content")
                                                        );
                                                        comicList.add(comic);
                                                    }
                                                }
                                                    runOnUiThread(() -> {
                                                        comicadapter adapter = new comicadapter(comicList, context);
                                                        soulist.setAdapter(adapter);
                                                        // A new GridLayoutManager with 3 columns is set on
                                                        // each search.
                                                        soulist.setLayoutManager(new GridLayoutManager(context, 3));
                                                        sou=false;
                                                        if(comicList.size()==0){
                                                            Toast.makeText(context,"未找到相关漫画",Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                            }else {
                                                runOnUiThread(() -> {
                                                    sou=false;
                                                    Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                                                });
                                            }
                                    }
                                } catch (JSONException e) {
                                    runOnUiThread(() -> {
                                        sou=false;
                                        Toast.makeText(context,"搜索结果解析失败",Toast.LENGTH_SHORT).show();
                                    });
                                } catch (IOException e) {
                                    // The connection dropped while the body was read.
                                    onFailure(call, e);
                                }
                            }
                        }
                    });
                }
            });
        }
    }
}
