/*
 * Splash screen that fetches the remote app config and copies its ad switches and notice texts
 * into public static fields that other screens read. It then offers an update or continues to the
 * main screen. onCreate calls init, which enqueues a GET of the config URL. onResponse parses the
 * config, fills the statics and compares the remote version with Appver. A newer version gets a
 * download dialog; otherwise ShowKp shows the splash ad or waits a second, then startMain opens
 * main and closes this screen. A network or parse failure shows a retry or exit dialog, and retry
 * calls init again.
 */
package com.melsatra.comiccms.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.melsatra.comiccms.R;
import com.melsatra.comiccms.Uitl.BrowserUtils;
import com.melsatra.comiccms.Uitl.ShowUtw;
import com.yinli.sspad.sdk.YLAdSdk;
import com.yinli.sspad.sdk.bean.AdInfo;
import com.yinli.sspad.sdk.listener.YLAdLoadAdapter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class start extends AppCompatActivity {
    public static final String APP_JSON_URL="https://config.example/shijie/app.json";//APP配置文件URL
    public static final String ADD_IP="https://config.example/shijie/addip.php";//IP记录接口地址
    public static final String API="https://service.example/api.php";//源请求API
    public static final int LIST_MOD=3;
    public static final String AD_CP="1226";//广告位ID
    public static final String AD_XXL="1227";//广告位ID
    public static final String AD_KP="1223";//开屏广告位ID
    public static final String AD_JL="1224";//广告位ID
    public static final String AD_HF="1225";//横幅广告位ID
    /**
     * Read from the ad object's "adcs" key, and 0 when that key is absent.
     */
    public static int AD_CS=0;
    public static String SHOW_CP;//是否展示广告位
    public static String SHOW_XXL;//是否展示广告位
    public static String SHOW_JL;//是否展示广告位
    public static String SHOW_HF;//是否展示横幅广告位
    public static String SHOW_KP;//是否展示开屏广告位
    public static String SHOW_GG;
    public static String GG_BT;
    public static String GG_TEXT;
    public static String DAY_AD;
    /**
     * Set in onCreate to "dayad/" followed by the eight-digit yyyyMMdd date from the device clock
     * and ".txt".
     */
    public static String YMD_FILE;//按天记录的txt文件路径
    /**
     * Compared with the remote "ver"; only a strictly greater remote number offers an update.
     */
    private int Appver=101;//当前APP版本
    private OkHttpClient client;
    private Handler handler;
    private ViewGroup ad_kp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        this.setContentView(R.layout.start);
        handler=new Handler(Looper.getMainLooper());
        client=new OkHttpClient();
        ad_kp=findViewById(R.id.ad_kp);
        init(this,this);
        // Computed after init is called, but init only posts work, so this runs before any
        // response is handled.
        YMD_FILE="dayad/"+new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date())+".txt";//按天生成记录文件
    }

    /**
     * May run many times through the retry buttons; each call sends a fresh request.
     */
    private void init(Activity activity,Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Request req=new Request.Builder().get().url(APP_JSON_URL).build();
                client.newCall(req).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        runOnUiThread(() -> {
                            // The first button retries the whole fetch and the second closes the
                            // splash screen.
                            ShowUtw.show(context,"启动失败","1.服务器可能响应失败\n2.网络可能未连接！", "重试", "退出", new ShowUtw.UtwOnclickB() {
                                @Override
                                public void clickA() {
                                    init(activity,context);
                                }

                                @Override
                                public void clickB() {
                                    finish();
                                }
                            });
                        });
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        try {
                            // The statics below are written on OkHttp's worker thread before any
                            // UI work is posted.
                            JSONObject json=new JSONObject(response.body().string().trim());
                            // appinfo and ad are read as strings and parsed again, so a config
                            // lacking either key parses "" and lands in the parse-failure dialog.
                            JSONObject appinfo=new JSONObject(json.optString("appinfo"));
                            //广告标志
                            JSONObject ad=new JSONObject(json.optString("ad"));//该JSON存放广告信息
                            // optString gives "" for a missing key, so after a successful parse
                            // each flag is non-null and an absent one fails the "ok" checks.
                            start.SHOW_CP=ad.optString("cp");
                            start.SHOW_XXL=ad.optString("xxl");
                            start.SHOW_JL=ad.optString("jl");
                            start.SHOW_HF=ad.optString("hf");//横幅广告
                            start.SHOW_KP=ad.optString("kp");//开屏广告
                            start.DAY_AD=ad.optString("dayad");
                            start.SHOW_GG=json.optString("ggswitch");
                            start.GG_TEXT=json.optString("gg");
                            start.GG_BT=json.optString("ggbt");
                            start.AD_CS=ad.optInt("adcs",0);

                            // Example: a remote ver of 102 is above 101 and opens the dialog,
                            // while 101 or a missing ver (read as 0) goes on to the splash ad.
                            int ver=appinfo.optInt("ver");
                            if(ver>Appver){
                                runOnUiThread(() -> {
                                    // This dialog has a single button and no path to the main
                                    // screen: it opens the link and closes the app's splash.
                                    ShowUtw.show(context,"App更新了！=> "+appinfo.optString("ver"),appinfo.optString("text"), "下载", new ShowUtw.UtwOnclickA() {
                                        @Override
                                        public void click() {
                                            BrowserUtils.openBrowser(context,appinfo.optString("link"));
                                            finish();
                                        }
                                    });
                                });
                            }else {
                                //展示启动页开屏广告
                                // The ad renders into ad_kp, so it loads on the UI thread.
                                runOnUiThread(() -> ShowKp(activity,context,SHOW_KP));
                            }
                        } catch (JSONException e) {
                            runOnUiThread(() -> {
                                ShowUtw.show(context,"启动失败","App数据解析失败！\n"+e.getMessage(), "重试", "退出", new ShowUtw.UtwOnclickB() {
                                    @Override
                                    public void clickA() {
                                        init(activity,context);
                                    }

                                    @Override
                                    public void clickB() {
                                        finish();
                                    }
                                });
                            });
                        }
                    }
                });
            }
        });

    }

    /**
     * Finishing after the start means Back from main does not return to the splash.
     */
    private void startMain(Context context) {
        context.startActivity(new Intent(context,main.class));
        finish();
    }

    /**
     * show_kp is the SHOW_KP value filled from optString, so it is non-null here. A load error, a
     * close and a click on the ad each lead to the main screen.
     */
    private void ShowKp(Activity activity,Context context,String show_kp) {
        if(show_kp.contains("ok")){
            YLAdSdk.loadSplashAd(activity,ad_kp, AD_KP, new YLAdLoadAdapter(){
                @Override
                public void onError(int code, String message) {
                    super.onError(code, message);
                    startMain(context);//广告加载失败直接跳转主页面
                }

                @Override
                public void onAdClose(@NonNull AdInfo adInfo) {
                    super.onAdClose(adInfo);
                    startMain(context);
                }

                @Override
                public void onAdClick(@NonNull AdInfo adInfo) {
                    super.onAdClick(adInfo);
                    startMain(context);
                }
            });
        }else {//未开启开屏广告时延迟跳转主页面
            // With splash ads off, main opens after a 1000 ms delay posted on the main thread.
            handler.postDelayed(()->{
                startMain(context);
            },1000);
        }
    }

    private void log(String msg){
        Log.d("startlog",msg);
    }
}
