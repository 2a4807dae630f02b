/*
 * Shows a comic's downloaded chapters page by page from local storage. onCreate finds the views
 * and builds the chapter list from the numbered subdirectories of down/<title>. It then loads
 * chapter 0 through the static loadComicImage, which lists that chapter's image files and installs
 * a fresh page adapter with a vertical or horizontal layout. A seek bar follows the first visible
 * page and jumps to the chosen page on release, and two bottom sheets hold the chapter list and
 * the settings. Views, chapters, the current position and the page count sit in static fields, so
 * loadComicImage works only after setfindId and init have run.
 */
package com.melsatra.comiccms.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.comiccms.R;
import com.melsatra.comiccms.Uitl.FileStorageUtils;
import com.melsatra.comiccms.adapter.downcomicimageadapter;
import com.melsatra.comiccms.adapter.vwdownchapteradapter;
import com.melsatra.comiccms.list.list_chapter;
import com.melsatra.comiccms.list.list_comicimage;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class vwdownchapter extends AppCompatActivity{
	public static RecyclerView downlist,chapterlist,imagelist;
	public static TextView addbooktext,seekbartext;
	public static SeekBar seekbar;
	public static List<list_chapter> chapters;
	public static List<String> imagvwpgpics;
	public static Handler handler;
	public static OkHttpClient client;
	private SwitchMaterial hstswitch;
	public static LinearLayout control_header, control_footer;
	/**
	 * chapterposition is the index into chapters now shown; imagecount is that chapter's page
	 * count and also the seek bar maximum.
	 */
	public static int chapterposition,imagecount;
	public static BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
	public static BottomSheetBehavior<LinearLayout> bottomSheetBehaviorb;
	public static boolean controlshow=true;
	/**
	 * reverseOrder true means the next tap on the order label reverses the chapter list.
	 */
	private boolean reverseOrder = true,hstCheckedOnce = true;
	/**
	 * Last seek bar progress, read when the thumb is released.
	 */
	private  int setprogress=0;

	public static String appuri,Comictitle;
	public static FileStorageUtils fileStorageUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Content draws without system bar limits and the navigation bar is hidden for full-screen
		// reading.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getWindow().getDecorView().setSystemUiVisibility(
			View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		setContentView(R.layout.vwdownchapter);
		
		// Order matters: init uses the views found by setfindId, and loadComicImage needs the
		// chapters, appuri and fileStorageUtils that init sets.
		setfindId();
		init(vwdownchapter.this);
		setclick(vwdownchapter.this);
		//加载漫画图片列表
		loadComicImage(vwdownchapter.this,chapterposition,false,0);
		
		// 获取目录
		LinearLayout bottomSheetLayout = findViewById(R.id.bottomSheetLayout);
		LinearLayout bottomSheetLayoutb = findViewById(R.id.bottomSheetLayoutb);
		// Settings sheet: it peeks at 0, can be hidden, and its callback turns a collapse into
		// hidden, so it settles either expanded or hidden.
		bottomSheetBehaviorb = BottomSheetBehavior.from(bottomSheetLayoutb);
		bottomSheetBehaviorb.setPeekHeight(0);
		bottomSheetBehaviorb.setHideable(true);
		bottomSheetBehaviorb.setState(BottomSheetBehavior.STATE_HIDDEN);
		bottomSheetBehaviorb.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback(){
				@Override
				public void onStateChanged(View bottomSheet, int newState) {
					if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
						bottomSheetBehaviorb.setState(BottomSheetBehavior.STATE_HIDDEN);
					}
				}
				@Override
				public void onSlide(View bottomSheet, float slideOffset) {
				}
			});
			
		// The chapter sheet is set up the same way as the settings sheet.
		bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
		bottomSheetBehavior.setHideable(true);
		bottomSheetBehavior.setPeekHeight(0);
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
		bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback(){
				@Override
				public void onStateChanged(View bottomSheet, int newState) {
					if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
						bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
					}
				}
				@Override
				public void onSlide(View bottomSheet, float slideOffset) {
				}
			});
		
	
	}
		
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open chapter sheet, then an open settings sheet; only with both
			// hidden does it fall through to the default handling.
			if (bottomSheetBehavior.getState()!= BottomSheetBehavior.STATE_HIDDEN) {
				bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
				return true;
			}
			if (bottomSheetBehaviorb.getState()!= BottomSheetBehavior.STATE_HIDDEN) {
				bottomSheetBehaviorb.setState(BottomSheetBehavior.STATE_HIDDEN);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		setprogress=0;
		// Drops pending posts on the shared main-thread handler, including a finish queued by end.
		// controlshow is static, so it is reset for the next instance.
		handler.removeCallbacksAndMessages(null);
		controlshow=true;
	}
	
	private void setclick(final Context context) {
		ImageView syz=findViewById(R.id.syz);
		ImageView xyz=findViewById(R.id.xyz);
		TextView fanzhuan=findViewById(R.id.fanzhuan);
		
		findViewById(R.id.showml).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
				}
			});
			
		fanzhuan.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Each tap switches the chapter list between reversed and normal order by
					// installing a new layout manager, then keeps the chapter sheet open.
					if (reverseOrder) {
						LinearLayoutManager layoutManager = new LinearLayoutManager(context);
						layoutManager.setReverseLayout(true); // 反向布局
						layoutManager.setStackFromEnd(true);
						chapterlist.setLayoutManager(layoutManager);
						fanzhuan.setText("反转");
						reverseOrder = false;
					} else {
						LinearLayoutManager layoutManager = new LinearLayoutManager(context);
						layoutManager.setReverseLayout(false);
						layoutManager.setStackFromEnd(false);
						chapterlist.setLayoutManager(layoutManager);
						fanzhuan.setText("正序");
						reverseOrder = true;
					}
					bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
				}
			});
		
		
		syz.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Previous stops at index 0.
					if (chapterposition-1<0) {
						Toast.makeText(context, "没有上一章了！", Toast.LENGTH_SHORT).show();
					} else {
						chapterposition--;
						loadComicImage(context, chapterposition,false,0);
					}
				}
			});
		xyz.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Next stops at the last index: with 5 chapters at index 4, 5 > 4 shows the
					// toast.
					if (chapterposition+1 >chapters.size()-1) {
						Toast.makeText(context, "没有下一章了！", Toast.LENGTH_SHORT).show();
					} else {
						chapterposition++;
						loadComicImage(context, chapterposition,false,0);
					}
				}
			});
		
		findViewById(R.id.showset).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					bottomSheetBehaviorb.setState(BottomSheetBehavior.STATE_EXPANDED);
				}
			});
		
		findViewById(R.id.end).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	}
	
	private void setfindId() {
		chapterlist=findViewById(R.id.chapterlist);
		downlist=findViewById(R.id.downlist);
		
		addbooktext=findViewById(R.id.addbooktext);
		hstswitch =findViewById(R.id.hstswitch);
		control_header=findViewById(R.id.control_header);
		control_footer=findViewById(R.id.control_footer);
		seekbartext=findViewById(R.id.seekbartext);
		seekbar=findViewById(R.id.seekbar);
		imagelist=findViewById(R.id.imagelist);
	}
	
	private void init(Context context) {
		// Base directory for page paths; loadComicImage appends each listed file name to it.
		appuri=String.valueOf(context.getExternalFilesDir(null));
		// The comic title from the intent names the down/<title> directory that chapters are read
		// from.
		Comictitle =getIntent().getStringExtra("downfile");

		
		fileStorageUtils = new FileStorageUtils(context);
		
		TextView bt = findViewById(R.id.bt);
		LinearLayout showseekbar = findViewById(R.id.seekbarlayout);
		
		bt.setText(Comictitle);
		
		chapterposition = 0;
		main.log("position"+chapterposition);
		
		// Main-looper handler that end uses to post finish.
		handler = new Handler(Looper.getMainLooper());
		client = new OkHttpClient();
		
		chapterlist.setAdapter(vwcomic.chapteradapterb);
		chapterlist.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
		imagelist.addOnScrollListener(new RecyclerView.OnScrollListener(){
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);
					// When the scroll state changes, the seek bar follows the first visible page;
					// a negative position, meaning nothing is visible, is ignored.
					final int firstVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
					if (firstVisible >= 0) {
						  runOnUiThread(() -> seekbar.setProgress(firstVisible));
					}
				}
			});
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				@Override
				public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
					// Records the progress for use on release; the label reads
					// progress/imagecount, for example 5/20.
					seekbartext.setText(progress+"/"+imagecount);
					setprogress=progress;
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar bar) {
					showseekbar.setVisibility(View.VISIBLE);
				}
				@Override
				public void onStopTrackingTouch(SeekBar bar) {
					showseekbar.setVisibility(View.GONE);
					// Progress can reach imagecount because the maximum is the page count, one
					// past the last index; with 20 pages, 20 scrolls to 19.
					if (setprogress==imagecount) {
						imagelist.scrollToPosition(setprogress-1);
					} else {
						imagelist.scrollToPosition(setprogress);
					}
				}
			});
			
		// The switch is on when main.verticalScroll does not contain "ok". Toggling it rewrites
		// main.verticalScroll, which loadComicImage reads to choose the list orientation.
		if (!main.verticalScroll.contains("ok")) {
			hstswitch.setChecked(true);
		}
		hstswitch.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Captures the first visible page before reloading, so the same page stays in
					// view after the orientation switch; the count-to-last-index clamp applies
					// here too.
					final int firstVisible = ((LinearLayoutManager) imagelist.getLayoutManager()).findFirstVisibleItemPosition();
					if (hstswitch.isChecked()) {
						main.verticalScroll="no";
					} else {
						main.verticalScroll="ok";
					}
					
					int target=firstVisible;
					if (firstVisible==imagecount) {
						target=firstVisible-1;
					}
					loadComicImage(context, chapterposition, true, target);
				}
			});
		
		// Each numbered subdirectory of down/<title> becomes a chapter whose title is the
		// directory name.
		List<String> dirs=fileStorageUtils.getDirListByNumber("down/"+Comictitle,true);
		chapters =new ArrayList<>();
		for(String dir:dirs) {
			chapters.add(new list_chapter(dir,"",""));
		}
		// The chapter sheet lists these downloaded chapters through a new adapter.
		vwdownchapteradapter adapterb=new vwdownchapteradapter(context,chapters);
		chapterlist.setAdapter(adapterb);
		chapterlist.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
	}
	
	
	
	/**
	 * Posts finish to the main thread so that it runs after the current call returns; context must
	 * be an Activity for the cast.
	 */
	public static void end(Context context){
		handler.post(()-> ((Activity) context).finish());
	  }
	
	
	
	/**
	 * Loads chapter position into the page list. When selected is true it scrolls to page
	 * selectedposition; otherwise it starts at page 0. With no chapters it shows a message and
	 * closes the activity.
	 */
	public static void loadComicImage(final Context context, final int position,final boolean selected,final int selectedposition) {
		  if(chapters == null || chapters.size()<= 0){
			Toast.makeText(context, "章节列表为空！", Toast.LENGTH_SHORT).show();
			end(context);
		  }else{
			  // A position at or past the size, for example 5 with 5 chapters, also closes the
			  // activity instead of loading.
			  if (chapters.size() <= position){
				Toast.makeText(context, "该章节不存在！", Toast.LENGTH_SHORT).show();
				end(context);
			  }else{
					chapterposition=position;
					chapterlist.scrollToPosition(position);
					// Rebinds every chapter row after the position change.
					chapterlist.getAdapter().notifyDataSetChanged();
					
					// Pages are the files in down/<title>/<chapter title>, kept in the ascending
					// order returned; a null result leaves an empty page list.
					List<String> files=fileStorageUtils.getFileListByNumberAsc("down/"+Comictitle +"/"+chapters.get(position).getBt());
					List<list_comicimage> comicimages = new ArrayList<>();
							if (files != null){
								for(String s:files) {
									String path=appuri+"/"+s;
									comicimages.add(new list_comicimage(path));
									main.log(s);
								}
							}

					// When main.verticalScroll contains "ok", pages scroll vertically at "auto" size.
					// Otherwise they page horizontally at "max" size.
					if (main.verticalScroll.contains("ok")) {
						 downcomicimageadapter adapter = new downcomicimageadapter(context, comicimages,"auto","auto");
						 imagelist.setAdapter(adapter);
						 imagelist.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)); 
					} else {
						 downcomicimageadapter adapter = new downcomicimageadapter(context, comicimages,"max","max");
						 imagelist.setAdapter(adapter);
						 imagelist.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)); 
					}
					// The seek bar maximum equals the page count, one past the last index, which
					// is why both release and selection clamp.
					seekbar.setMax(comicimages.size());
					imagecount=comicimages.size();
				
					if (selected) {
						int target=selectedposition;
						// selectedposition may equal the page count (see the seek bar), so it is
						// clamped to the final index. For 20 pages, 20 becomes 19.
						if (selectedposition==comicimages.size()) {
							target=selectedposition-1;
						}
						imagelist.scrollToPosition(target); 
						seekbar.setProgress(target);
					} else {
						// A plain chapter load starts at page 0.
						seekbar.setProgress(0);
					}
					
				}
			}
	}
	
	
}
