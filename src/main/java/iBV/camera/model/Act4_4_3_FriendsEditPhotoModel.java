/*
 * Applies one of a set of fixed 4x5 color matrices to a photo and draws the result into a new
 * RGB_565 bitmap. editPhoto asks getType for the matrix that matches an integer filter key, loads
 * it into a ColorMatrix and paints the source through a ColorMatrixColorFilter. Both the chosen
 * matrix and the result stay in fields between calls.
 */
package iBV.camera.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class Act4_4_3_FriendsEditPhotoModel {
	/**
	 * Holds the last result. editPhoto returns it even when it draws nothing, so a null source
	 * yields the previous output, or null before any draw.
	 */
	private Bitmap new_bitmap = null;
	/**
	 * Starts empty and keeps the last matched matrix, so a key with no case reuses it.
	 */
	private float[] colorArray = {};
	
	
	
	//高光
	private float[] colormatrix_gaoguang = 
		{
			      1f,  0f,  0f,  0f, 30f, 
			      0f,  1f,  0f,  0f, 30f, 
			      0f,  0f,  1f,  0f, 30f, 
			      0f,  0f,  0f,  1f,  0f 
			      
		};
	
	
	
	//哥特式
	private float[] colormatrix_gete = 
		{
		      1.9f,       -0.3f,	   -0.2f,	      0f,	-87f,
		      -0.2f,	   1.7f,	   -0.1f,	      0f,	-87f,
		      -0.1f,	   -0.6f,	    2f,	          0f,	-87f,
		      0f,	       0f,     0f,	          1f,	   0f
			
		};
	
	//复古
	private float[] colormatrix_fugu = 
	{
			      0.2f, 0.5f,	   0.1f,	0f,	40.8f,
			      0.2f, 0.5f,	   0.1f,	0f,	40.8f,
			      0.2f, 0.5f,	   0.1f,	0f,	40.8f,
			      0f,	0f,	       0f,	    1f,	0f
	
	};
	
	//酒红
	private float[] colormatrix_jiuhong = 
	{
			      1.2f, 0f,   0f,  0f,   0f,
			      0f,  0.9f, 0f,   0f,	 0f,
			      0f,  0f,   0.8f, 0f,	 0f,
			      0f,  0f,   0f,   1f,	 0f
						
	};
	
	
	//清凉
	private float[] colormatrix_qingning = 
	{
			      0.9f, 0f,   0f,   0f,    0f,
			      0f,  1.1f,  0f,   0f,	   0f,
			      0f,  0f,    0.9f, 0f,    0f,
			      0f,  0f,    0f,   1f,	   0f
				  	
	};
	
	//浪漫粉笔
	private float[] colormatrix_landiao = 
	{
			      2.1f, -1.4f, 0.6f, 0f,  -31f,
			      -0.3f, 2.0f,-0.3f, 0f,  -31f,
			      -1.1f, -0.2f,2.6f, 0f,  -31f,
			      0f,     0f,  0.0f, 1f,	  0f
			   
	};
	
	//梦幻
	private float[] colormatrix_menghuan = 
	{
			      0.8f,  0.3f,  0.1f,  0f,  46.5f,
		 	      0.1f,  0.9f,  0.0f,  0f,	46.5f,
			      0.1f,  0.3f,  0.7f,  0f,  46.5f,
			      0f,    0f,      0f,   1f,  0f    	
	};
	
	//夜色
	private float[] colormatrix_yese = 
	{
			      1f,    0f,    0f,    0f,	 -66.6f,
			      0f,    1.1f,  0f,	  0f,	 -66.6f,
			      0f,    0f,    1.0f,  0f,	 -66.6f,
			      0f,    0f,    0f,    1f,	 0f	
				  	
			
	};
	
	//光晕
	private float[] colormatrix_guangyun = 
	{
			    0.9f,	0f,	    0f,	     0f,  64.9f,
			    0f,	     0.9f,	0f,	     0f,	64.9f,
			    0f,	     0f,	0.9f,	 0f,	64.9f,
			    0f,	     0f,	0f,	     1f,	0f
	
	};
	
	//瑞丽
	private float[] colormatrix_ruise = 
	{
			    3.5f,    -0.7f,	 -0.1f,   0f,    -268.4f,
			    -0.1f,   3.4f,		 -0.7f,	 0f,	 -268.4f,
			    -0.7f,   -0.1f,	  	  3.6f,	 0f,	 -268.4f,
			    0f,		 0f,		  0f,	 1f,	 0f	
	
			
	};
	
	//斑画
	private float[] colormatrix_banhua = 
	{
				2.4688f,	4.8752f,	0.656f,	    0f, 	-1376f,
				 2.4688f,   4.8752f,	0.656f,		0f,	    -1376f,
				 2.4688f,   4.8752f,	0.656f,	    0f, 	-1376f,
				 0f,		0f,			0f,			1f,		 0f	
	
	};
	
	//黄昏
	private float[] colormatrix_huanghun = 
	{
			    1.3f,  0f,	 0f,     0f,	-70f,
			    0f,	   1.2f, 0f,	 0f,	-70f,
			    0f,	   0f,	 1.0f,	 0f,	-70f,
			    0f,	   0f,	 0f,	 1f,		 0f
				  	
	
	};
	
	//丹雅
	private float[] colormatrix_danya = 
	{
			    0.6f,	0.3f,	0.1f,	0f,	    73.3f,
			    0.2f,	0.7f,	0.1f,	0f,	    73.3f,
			    0.2f,	0.3f,	0.4f,	0f,	    73.3f,
			    0f,		0f,		0f,		1f,		 0f
	};
	
	//浪漫
	private float[] colormatrix_langman = 
	{
			    0.9f,	0f,		0f,  	0f,	    63f,
			    0f,		0.9f,	0f,  	0f,	    63f,
			    0f,		0f,		0.9f,	0f,	    63f,
			    0f,		0f,		0f,  	1f,		 0f
			    
	};

	
	
	
	public Bitmap editPhoto(Bitmap old_bitmap , int type){
		float[] typeArray = getType(type);
		if(old_bitmap != null ){
			int height = old_bitmap.getHeight();
	        int width = old_bitmap.getWidth();
	        // RGB_565 stores 5/6/5 bits per color and has no alpha, so the alpha row has no
	        // visible effect and colors are quantized.
	        new_bitmap  = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	        Canvas c = new Canvas(new_bitmap);
	        // 创建颜色变换矩阵  
	        ColorMatrix cm = new ColorMatrix();  
	        // 设置矩阵   
	        cm.set(typeArray);
	        // 创建颜色过滤矩阵  
	        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
	        // 创建画笔  
	        Paint paint = new Paint();
	        // Each matrix row computes one output channel as a*R + b*G + c*B + d*A + e, clamped to
	        // 0–255, before the pixel lands on the canvas.
	        paint.setColorFilter(f);
	        // 使用过滤颜色画笔将原位图画到目标位图上  
	        c.drawBitmap(old_bitmap, 0, 0, paint);
		}
		
		return new_bitmap;
	}
	
	private float[] getType(int key){
		
		switch(key){
		case 1:
			// Adds 30 to R, G and B: red 100 becomes 130, and 240 clips to 255.
			colorArray = colormatrix_gaoguang;
			break;
		case 2:
			colorArray = colormatrix_gete;
			break;
		case 3:
			// The three rows are identical, so output is gray: (100,100,100) gives 0.2*100 +
			// 0.5*100 + 0.1*100 + 40.8 = 120.8 in every channel.
			colorArray = colormatrix_fugu;
			break;
		case 4:
			colorArray = colormatrix_jiuhong;
			break;
		case 5:
			colorArray = colormatrix_qingning;
			break;
		case 6:
			colorArray = colormatrix_landiao;
			break;
		case 7:
			colorArray = colormatrix_menghuan;
			break;
		case 8:
			colorArray = colormatrix_yese;
			break;
		case 9:
			colorArray = colormatrix_ruise;
			break;
		case 10:
			// The rows are identical, with weights summing to 8 and an offset of -1376, so it acts
			// like a threshold: gray 100 gives 800 - 1376, which clamps to 0, while gray 200 gives
			// 1600 - 1376 = 224.
			colorArray = colormatrix_banhua;
			break;
		case 11:
			colorArray = colormatrix_huanghun;
			break;
		case 12:
			colorArray = colormatrix_huanghun;
			break;
		case 13:
			colorArray = colormatrix_danya;
			break;
		case 14:
			colorArray = colormatrix_langman;
			break;
		}
		// A key outside 1–14 leaves colorArray as it was.
		return colorArray;
		
		
	}
	
}
