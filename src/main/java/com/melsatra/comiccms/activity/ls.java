/*
 * Lists the records saved as JSON files in the "ls" storage folder in a vertical list, in the
 * order returned by a time-based directory listing. onCreate creates the shared storage helper and
 * finds the list view. initLsbook then rebuilds the list from disk when the screen is created,
 * each time it starts, and after the clear button deletes the folder. Both fields are static, so
 * an instance must have set them before initLsbook can work.
 */
package com.melsatra.comiccms.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.comiccms.R;
import com.melsatra.comiccms.Uitl.FileStorageUtils;
import com.melsatra.comiccms.adapter.lsadapter;
import com.melsatra.comiccms.list.list_book;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ls extends AppCompatActivity {

    /**
     * Static so initLsbook can be called from outside this activity; it stays bound to whichever
     * instance set it last, until that one is destroyed.
     */
    public static RecyclerView lslist;
    /**
     * Replaced by every onCreate; while it is still null, initLsbook logs an error and returns
     * without touching the list.
     */
    public static FileStorageUtils fileStorageUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.ls);

        // 初始化 fileStorageUtils，确保它不是 null
        fileStorageUtils = new FileStorageUtils(this); // 使用当前上下文

        lslist = findViewById(R.id.lslist);
        findViewById(R.id.end).setOnClickListener(v -> {
            ls.this.finish();
        });
        findViewById(R.id.clear).setOnClickListener(v -> {
            // Deletes the whole folder, then reloads so the list shows the now-empty folder.
            fileStorageUtils.deleteDir("ls");
            try {
                initLsbook(ls.this);
            } catch (JSONException e) {
                // Handle exception silently
            }
        });

        try {
            // onStart follows onCreate and loads again, so the first display reads the folder
            // twice.
            initLsbook(this);
        } catch (JSONException e) {
            // Handle exception silently
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Reloads whenever the screen becomes visible again, picking up records written while
            // it was hidden.
            initLsbook(this);
        } catch (JSONException e) {
            // Handle exception silently
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static list is let go with its screen, unless a newer screen has set its own.
        if (lslist == findViewById(R.id.lslist)) lslist = null;
    }
    /**
     * Builds a new list on each call and expects lslist to have been set by onCreate. A
     * JSONException from any one malformed file stops the whole rebuild, so the old adapter stays,
     * and every caller here ignores it.
     */
    public static void initLsbook(Context context) throws JSONException {
        if (fileStorageUtils == null) {
            Log.e("ls", "fileStorageUtils is null in initLsbook");
            return;
        }

        List<list_book> list = new ArrayList<>();
        // Names are relative to the "ls" folder, so each one is given the "ls/" prefix below.
        List<String> files = fileStorageUtils.getDirListByTime("ls", false);

        for (String file : files) {
            if (file != null && !file.isEmpty() && fileStorageUtils.isFileExists("ls/" + file)) {
                String json = fileStorageUtils.readFile("ls/" + file);
                // Skipped rather than parsed, since new JSONObject("") throws.
                if (json == null || json.isEmpty()) continue;

                JSONObject jsonobj = new JSONObject(json);
                // optString yields "" for a missing key, so an incomplete record still becomes a
                // row.
                list_book book = new list_book(
                        jsonobj.optString("title"),
                        jsonobj.optString("pic"),
                        jsonobj.optString("uptext"),
                        jsonobj.optString("id"),
                        jsonobj.optString("this"),
                        jsonobj.optString("count")
                );
                list.add(book);
            }
        }

        // A new adapter replaces the old one, so rows from a previous load never linger.
        lsadapter adapter = new lsadapter(context, list);
        lslist.setAdapter(adapter);
        lslist.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }
}
