/*
 * Screen for decorating one friend's photo, whose file path and date text arrive as Intent extras.
 * The photo is painted as the ImageView's background, which is swapped when a VFX filter is
 * picked; a frame is set as its foreground image. A horizontal list switches between a filter
 * adapter and a frame adapter, and the click handler reads the current adapter to tell what a
 * position means. Save captures the ImageView's drawing cache, scales it to the photo's size,
 * stamps the date, writes it under C.image_Path and returns to Act4_4_Friends; back does the same
 * without saving.
 */
package iBV.camera.act;

import andon.common.C;
import andon.common.ControlActivity;
import andon.common.ImageProcess;
import andon.common.Log;
import andon.common.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import iBV.camera.model.Act4_4_3_FriendsEditPhotoModel;
import iBV.camera.model.Act4_4_FriendsModel;
import iBV.util.HorizontalListView;
import iBV.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 	friends编辑photo
 *	1.对ui事件进行监听
 *	2.设置ui显示效果
 *	3.处理业务逻辑
 *  						
 */
public class Act4_4_3_FriendsEditPhoto extends ControlActivity{
	
	//Log tag
	private String TAG = "Act4_4_3_FriendsEditPhoto" ;
	
	
		
	private Button btn_title_friends_edit_photo_left;			//退回按钮
	private Button btn_title_friends_edit_phot_right;			//保存按钮
	
	private HorizontalListView gallery;							//相框列表控件
	
	private ImageView is;										//照片框
	
	private Button btn_friends_edit_photo_VFX;					//VFX按钮(特技)
	private Button btn_friends_edit_photo_rahmen;				//Rahmen按钮(相框)
	
	private Bitmap bitmap ;										//照片
	
	private ImageAdapter adapter;								//相框列表适配器
	private VfxAdapter vfxAdapter;							//特技列表适配器
	private BitmapFactory.Options opts;							// 解码bitmap
	
	
	
	
	/**
	 * Position i here must match frame_name[i] because ImageAdapter indexes both with one
	 * position; entry 0 is not a drawable id, so position 0 is handled as "None" with the photo
	 * itself as its thumbnail.
	 */
	private Integer[] mThumbIds = {
			0,														//空相框					
			R.drawable.friends_beautify_frame_bee,					//蜜蜂相框	
			R.drawable.friends_beautify_frame_cat,					//猫相框
			R.drawable.friends_beautify_frame_crocodile,			// 鳄鱼相框
			R.drawable.friends_beautify_frame_dog,					// 狗相框
			R.drawable.friends_beautify_frame_elephant,				// 大象相框
			R.drawable.friends_beautify_frame_fish,					// 鱼相框
			R.drawable.friends_beautify_frame_giraffe,				// 长颈鹿相框
			R.drawable.friends_beautify_frame_lion,					// 狮子相框
			R.drawable.friends_beautify_frame_rabbit };				// 兔子相框
	
	private String[] frame_name = new String[]{
			"None",													//无相框
			"Bee",													// 蜜蜂相框
			"Cat",													// 猫相框
			"Crocodile",											// 鳄鱼相框
			"Dog",													// 狗相框
			"Elephant",												// 大象相框
			"Fish",													// 鱼相框
			"Giraffe",												// 长颈鹿相框
			"Lion",													// 狮子相框
			"Rabbit" };												// 兔子相框
	
	
	/**
	 * Must hold as many names as bitmaps_vfx holds bitmaps (12), since VfxAdapter reads a name for
	 * each list position.
	 */
	private String []Vfx_name=new String[]{						//特技列表名称
			"Normal",												//普通的 
			"X-Pro",												
			"Impression",
			"Vintage",
			"Warm",
			"Lime",
			"Jazz",
			"Fantasy",
			"Party",
			"Sharpen",
			"Art",
			"Dawn"};		
	
	/**
	 * Thumbnails for the filter list: index 0 is unfiltered and index n is editPhoto(temp, n), so
	 * a list position doubles as the filter code.
	 */
	private List<Bitmap> bitmaps_vfx = new ArrayList<Bitmap>();		//暂存照片
	
	private Act4_4_3_FriendsEditPhotoModel editPhotoModel = new Act4_4_3_FriendsEditPhotoModel();	//编辑Model层对象
	private String photoUrl= "";			//显示的照片路径
	private String date = "";				//照片上显示的时间
	/**
	 * Size of the saved image; 220 stays only when the photo could not be decoded, otherwise
	 * onCreate replaces both with the photo's real size.
	 */
	private int height = 220;				//照片高度
	private int width = 220;				//照片宽度
	/**
	 * Screen density, passed to createBitmap where it is only logged.
	 */
	private float density = 0;
	
	
	private float viewWidth = 0;//手机屏幕宽度
	
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friends_edit_photo);
		
		DisplayMetrics dm = new DisplayMetrics();  
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Used in initView to scale the photo's minimum height to the screen width.
		viewWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		density = dm.density;
		
		//获取传递过来参数的包
		Intent intent = getIntent();
		this.photoUrl = intent.getStringExtra("photoUrl");
		date = intent.getStringExtra("date");	
		
		Log.d(TAG+":onCreate", "date=="+date+"    photoUrl=="+photoUrl);
		
		//解析照片 
		bitmap = ImageProcess.getImage(this.photoUrl);
		// The full-size bitmap stays null if the file cannot be read; later code checks for null
		// before using it.
		if(bitmap != null) {
			this.height = bitmap.getHeight();
			this.width  = bitmap.getWidth();
		}
		
		opts = new BitmapFactory.Options();
		// Thumbnails are decoded with sample size 6 to keep the twelve filtered copies small; the
		// same opts also serve ImageAdapter's thumbnails.
		opts.inSampleSize = 6;
		Bitmap temp = BitmapFactory.decodeResource(getResources(), R.drawable.alert_list_child_photo,opts);// 显示默认的图片
		// temp starts as the placeholder and is replaced by a thumbnail of the file only when the
		// full decode succeeded.
		if (bitmap != null) {
			
			temp = BitmapFactory.decodeFile(photoUrl, opts);
		}

		//将照片转化成特技列表的展示照片
		bitmaps_vfx.add(temp);
		bitmaps_vfx.add(editPhotoModel.editPhoto(temp, 1));
		bitmaps_vfx.add(editPhotoModel.editPhoto(temp, 2));
		bitmaps_vfx.add(editPhotoModel.editPhoto(temp, 3));
		bitmaps_vfx.add(editPhotoModel.editPhoto(temp, 4));
		bitmaps_vfx.add(editPhotoModel.editPhoto(temp, 5));
		bitmaps_vfx.add(editPhotoModel.editPhoto(temp, 6));
		bitmaps_vfx.add(editPhotoModel.editPhoto(temp, 7));
		bitmaps_vfx.add(editPhotoModel.editPhoto(temp, 8));
		bitmaps_vfx.add(editPhotoModel.editPhoto(temp, 9));
		bitmaps_vfx.add(editPhotoModel.editPhoto(temp, 10));
		bitmaps_vfx.add(editPhotoModel.editPhoto(temp, 11));
		
		this.initView();
	}

	/**
	 * 	初始化
	 */
	private void initView(){
		
		//退回键的监听
		btn_title_friends_edit_photo_left = (Button) findViewById(R.id.btn_title_friends_edit_photo_left);
		btn_title_friends_edit_photo_left.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0){
				Act4_4_3_FriendsEditPhoto.this.startActivityForResult(new Intent(Act4_4_3_FriendsEditPhoto.this, Act4_4_Friends.class), 4);
				Act4_4_3_FriendsEditPhoto.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				Act4_4_3_FriendsEditPhoto.this.finish();
			}
		});
		
		//保存按钮的监听
		btn_title_friends_edit_phot_right = (Button) findViewById(R.id.btn_title_friends_edit_phot_right);
		btn_title_friends_edit_phot_right.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				
				// Enabling the cache just before the capture makes getDrawingCache return the
				// current background and frame together.
				is.setDrawingCacheEnabled(true);
				
				Bitmap obmp;
				try{
					// The capture is copied and then scaled to the photo's original size, so the
					// saved file keeps its width and height whatever size the view has on screen.
					obmp = Bitmap.createScaledBitmap(Bitmap.createBitmap(is.getDrawingCache()),  (int)width,(int)height, true);
					is.setDrawingCacheEnabled(false);
					new Act4_4_FriendsModel(Act4_4_3_FriendsEditPhoto.this);
					// substring(index) keeps the leading "/", so the file name passed on is
					// "/name.jpg"; a path with no "/" makes index -1, substring throws, and the
					// catch below handles it.
					int index = photoUrl.lastIndexOf("/");//lastIndexOf():返回指定字符串的最后一次出现时的索引
					Log.d(TAG, index+"==="+photoUrl.substring(index, photoUrl.length()));
					ImageProcess.SaveImageToPath(C.image_Path,photoUrl.substring(index, photoUrl.length()), createBitmap(obmp,date,density));
				}
				catch(Exception e) {
					Log.e(TAG+":btn_title_friends_edit_phot_right.setOnClickListener", e.getMessage());
				} 
				catch (OutOfMemoryError e) {
					Log.e(TAG+":btn_title_friends_edit_phot_right.setOnClickListener", e.getMessage());
				} finally{
					//跳转到friends界面
					Act4_4_3_FriendsEditPhoto.this.startActivityForResult(new Intent(Act4_4_3_FriendsEditPhoto.this, Act4_4_Friends.class), 4);
					Act4_4_3_FriendsEditPhoto.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					Act4_4_3_FriendsEditPhoto.this.finish();
				}
			}	
		});
	
		//图片控件
		is = (ImageView) findViewById(R.id.iv_friends_edit_photo_photo);
		is.setDrawingCacheEnabled(true);
		
		if(bitmap != null){
			
			int  bitmapwidth=bitmap.getWidth();	//原宽度													
			int  bitmapheight=bitmap.getHeight();//原高度
			
			// Keeps the photo's aspect ratio at screen width, e.g. a 640×480 photo on a
			// 1080-pixel-wide screen gives 480*1080/640 = 810.
			is.setMinimumHeight((int)(bitmapheight*viewWidth/bitmapwidth));//按屏幕宽度等比例设置最小高度
			
			@SuppressWarnings("deprecation")
			Drawable bd = new BitmapDrawable(this.getResources(), bitmap);
			// The photo is the background, so setImageResource can lay a frame over it without
			// replacing it.
			is.setBackgroundDrawable(bd);
		}else{
			is.setBackgroundResource(R.drawable.alert_list_child_photo);	//无照片时显示默认头像
		}

		gallery = (HorizontalListView) findViewById(R.id.gallery_friends_edit_photo_browse);
		adapter = new ImageAdapter(this, mThumbIds, R.layout.friends_frame_item);
		vfxAdapter = new VfxAdapter(this, bitmaps_vfx, R.layout.friends_frame_item);
		// The list starts on filters; the VFX and frame buttons swap adapters, and onItemClick
		// checks the adapter type to decide the meaning of a position.
		gallery.setAdapter(vfxAdapter);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (gallery.getAdapter() instanceof ImageAdapter) {
					// A frame goes in as the foreground image and leaves the filtered background
					// in place, so filter and frame combine.
					is.setImageResource(mThumbIds[arg2]);// 设置相框
				} else {//特技列表
					// Filters run on the full-size bitmap, not the thumbnail, and each pick starts
					// again from the original; picks never stack.
					if(arg2 == 0){
						Drawable bd = new BitmapDrawable(getResources(), bitmap);
						is.setBackgroundDrawable(bd);
					}else{
						Drawable bd = new BitmapDrawable(getResources(), editPhotoModel.editPhoto(bitmap, arg2));
						is.setBackgroundDrawable(bd);
					}
				}

			}
		});

		//特技按钮
		btn_friends_edit_photo_VFX = (Button) findViewById(R.id.btn_friends_edit_photo_VFX);
		btn_friends_edit_photo_VFX.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				gallery.setBackgroundResource(R.drawable.friends_beautify_bg_left);
				gallery.setAdapter(vfxAdapter);
			}
		});
		
		//相框按钮
		btn_friends_edit_photo_rahmen = (Button) findViewById(R.id.btn_friends_edit_photo_rahmen);
		btn_friends_edit_photo_rahmen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				gallery.setBackgroundResource(R.drawable.friends_beautify_bg_right);
				gallery.setAdapter(adapter);
			}
		});
	}
	
		
	/** 通过bitmap生成新的带有时间的bitmap*/
	 public Bitmap createBitmap( Bitmap src, String str, float density) {  
        try{  
			Log.d(TAG+"createBitmap", "文字===="+str+"    "+density);
			Log.d(TAG+"createBitmap", "src.getWidth()" + src.getWidth() + "     src.getHeight()"+ src.getHeight());
        	// w is the width less 6%, e.g. 1000 px gives 1000 - 60 = 940.
        	int w = (int) ((int)(src.getWidth()) - (src.getWidth() * 0.06));
			int d = src.getDensity();
			int h = src.getHeight();
			Log.d("ww", "w-------"+w+"-----d-----"+d);
            //创建一个bitmap  
            Bitmap newb = src.copy(Bitmap.Config.ARGB_8888, true); // 创建一个新的和SRC长度宽度一样的位图  
            Canvas cv = new Canvas(newb);  
            //在源图片上写入字符串  
            Paint p = new Paint() ; 
            // Integer division, e.g. 940/16 = 58 px text size.
            p.setTextSize(w/16);  
            // Places the text so it ends near w, taking each character as half the text size wide:
            // 10 characters at size 58 start at 940 - 10*58/2 = 650; a null str already throws
            // here, so the method returns null from the catch.
            float textx = w - str.length()* p.getTextSize() / 2.0F;//要对齐什么地方就设定
            
            // 设置字体
            Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);

            p.setColor(Color.BLACK);
            p.setTypeface(font); 
            // Alpha 80 of 255 gives a faint black stamp.
            p.setAlpha(80);
            Log.d(TAG, density+"");
            // The baseline y equals the text size, so the text sits along the top edge; an empty
            // str leaves a plain copy.
            if(str!=null && !str.equals("")) cv.drawText(str, textx, p.getTextSize() , p);  
            
            cv.save(Canvas.ALL_SAVE_FLAG);
            cv.restore();

            return newb;  
        } catch (Exception e) {  
            e.printStackTrace();
            return null;
        }  
    }  
	 
	 
	
	
	
	/**
	 * The back key behaves like the title's back button: open the friends list, slide right,
	 * finish, and return true so the default back handling does not also run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivityForResult(new Intent(Act4_4_3_FriendsEditPhoto.this, Act4_4_Friends.class), 4);
			Act4_4_3_FriendsEditPhoto.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			Act4_4_3_FriendsEditPhoto.this.finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
		
	}
	
	/**
	 * 行为：列表适配器
	 * 内容：相框列表的适配器
	 */
	public class ImageAdapter extends BaseAdapter {
		private Integer[] mThumbIds;
		private LayoutInflater inflater;
        private int listviewItem;


		public ImageAdapter(Context c, Integer[] mThumbIds, int listviewItem) {
			this.mThumbIds = mThumbIds;//列表资源
            this.listviewItem = listviewItem;//列表显示Item
			this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return mThumbIds.length;
		}

		@Override
		public Object getItem(int position) {
			return position;// 返回在数组中位置
		}

		@Override
		public long getItemId(int position) {
			// For position 0 this returns 0, the "None" entry's placeholder, not a drawable id.
			return (long) mThumbIds[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused, and every field is set again below, so no data from an
			// earlier position stays on screen.
			if (convertView == null) {//为了优化内存显示，使用convertView来保存该Item的显示情况，并修改适配器的指向。
				convertView = inflater.inflate(this.listviewItem, null);
			}

			ImageView iv_friends_frame = ViewHolder.get(convertView,R.id.iv_friends_frame);// 用于显示数据的ImageView  相框列表中的photo
			if (position == 0) {
				// The "None" entry previews the photo itself; it is decoded again from the file
				// each time the row is drawn.
				iv_friends_frame.setImageBitmap(BitmapFactory.decodeFile(photoUrl,opts));
			} else {
				iv_friends_frame.setImageBitmap(BitmapFactory.decodeResource(getResources(), mThumbIds[position], opts));// 显示相框图片
			}
			final TextView tv_friends_frame_name = ViewHolder.get(convertView,R.id.tv_friends_frame_name);// 用于显示数据的TextView  相框列表中的text
			tv_friends_frame_name.setText(frame_name[position]);// 根据位置取字符串数组中的名称 显示在控件上
			return convertView;
		}

	}
	
	
	/**
	 * 行为：列表适配器——特技，滤镜
	 * 内容：Vfx列表的适配器
	 */
	public class VfxAdapter extends BaseAdapter {
		private List<Bitmap> list;
		private LayoutInflater inflater;
       private int listviewItem;
		
		public VfxAdapter(Context c, List<Bitmap> list, int listviewItem) {
			this.list = list;//列表资源
           this.listviewItem = listviewItem;//列表显示Item
			this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
	
			@Override
			public int getCount() {
				return list.size();
			}
	
			@Override
			public Object getItem(int position) {
				return list.get(position);// 返回该位置的照片
			}
	
			@Override
			public long getItemId(int position) {
				// Returns the position, which matches the filter code the click handler passes to
				// editPhoto.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				if (convertView == null) {//为了优化内存显示，使用convertView来保存该Item的显示情况，并修改适配器的指向。
					convertView = inflater.inflate(this.listviewItem, null);
				}
				
				ImageView iv_friends_frame = ViewHolder.get(convertView,R.id.iv_friends_frame);// 用于显示数据的ImageView  特技列表中的photo
				iv_friends_frame.setImageBitmap(list.get(position));
				final TextView tv_friends_frame_name = ViewHolder.get(convertView,R.id.tv_friends_frame_name);// 用于显示数据的TextView  特技列表中的text
				tv_friends_frame_name.setText(Vfx_name[position]);// 根据位置取字符串数组中的名称 显示在控件上
				return convertView;
			}
	}
	
	
	
}
