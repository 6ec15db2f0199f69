/*
 * Keeps OpenGL ES textures for bitmaps and drawable resources, reference-counted by a long image
 * id. Each add call either raises the count for an id already loaded, or copies the image into a
 * power-of-two texture sized by a quality level. It then records the texture's GL name, source
 * size and a texture-coordinate buffer, and drops the source image. del lowers the count and
 * deletes the GL texture on the last release, and all GL calls go through the GL10 given at
 * construction.
 */
package com.cyratia.livewallpaper.lib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedHashMap;

import javax.microedition.khronos.opengles.GL10;

public class MyContentImages {
	/**
	 * Quality levels passed as the quality argument; any other value takes the high branch of
	 * getGLHeight.
	 */
	private static final int QUALITY_HIGH=0;
	private static final int QUALITY_NOMAL=1;
	private static final int QUALITY_LOW=2;

	private GL10 gl = null;
	/**
	 * Reference count per image id, kept in step with images: keys are added and removed in both
	 * maps together.
	 */
	private LinkedHashMap<Long, Integer> imageCounter =new LinkedHashMap<Long, Integer>();
	private LinkedHashMap<Long, imageData> images =new LinkedHashMap<Long, imageData>();
	private Resources res=null;

	public MyContentImages(Resources res,GL10 gl){
		this.res=res;
		this.gl=gl;
	}

	public Long add(Bitmap bitmap,int uniqId,int quality,boolean isNoAlphaTexture){
		// Bitmap ids are the caller's uniqId shifted left 16 bits, e.g. uniqId 3 gives 196608,
		// while the resource add uses resource ids unshifted, so both kinds share one key space.
		Long imageId=((long)uniqId) << 16;
		if(images.containsKey(imageId)){
			//カウンタを増やす
			imageCounter.put(imageId, imageCounter.get(imageId)+1);
		}else{
			//テクスチャ新規作成
			imageData tmp=new imageData();
			tmp.bitmap=bitmap;
			tmp.width=tmp.bitmap.getWidth();
			tmp.height=tmp.bitmap.getHeight();
			images.put(imageId,tmp);
			imageCounter.put(imageId,1);
			// createTexture reads the source from the stored entry, so the entry must be put into
			// images first; the bitmap reference is cleared afterwards because the texture now
			// holds the pixels.
			createTexture(imageId,quality,isNoAlphaTexture);
			tmp.bitmap=null;
		}
		return imageId;
	}

	public Long add(int resId,int quality,boolean isNoAlphaTexture){
		Long imageId=null;
		if(images.containsKey((long)resId)){
			//カウンタを増やす
			imageCounter.put((long)resId, imageCounter.get((long)resId)+1);
			imageId=(long)resId;
		}else{
			// Only drawable resources are loaded; for any other resource type nothing is stored
			// and null is returned.
			if(res.getResourceTypeName(resId).equals("drawable")){
				//テクスチャ新規作成
				imageData tmp=new imageData();
				tmp.drawable=res.getDrawable(resId);
				tmp.width=tmp.drawable.getIntrinsicWidth();
				tmp.height=tmp.drawable.getIntrinsicHeight();
				images.put((long)resId,tmp);
				imageCounter.put((long)resId,1);
				createTexture(resId,quality,isNoAlphaTexture);
				tmp.drawable=null;
				imageId=(long)resId;
			}
		}
		return imageId;
	}

	/**
	 * imageId must currently be registered; at a count of 1 the GL texture and both map entries
	 * are freed, otherwise the count only drops by one.
	 */
	public void del(long imageId){
		Integer counter=imageCounter.get(imageId);
		if(counter<=1){
			deleteTexture(imageId);
			images.remove(imageId);
			imageCounter.remove(imageId);
		}else{
			imageCounter.put(imageId, counter-1);
		}
	}

	public  int getWidth(long imageId){
		return images.get(imageId).width;
	}

	public  int getHeight(long imageId){
		return images.get(imageId).height;
	}

	public  int getOpenGLID(long imageId){
		return images.get(imageId).openGLID;
	}

	public  FloatBuffer getTextureBuffer(long imageId){
		return images.get(imageId).textureBaseBuffer;
	}

	public  int getCounter(long imageId){
		return imageCounter.get(imageId);
	}

	/**
	 * Unlike del, this only lowers the count and never frees the texture, even when it reaches
	 * zero.
	 */
	public  void decCounter(long imageId){
		imageCounter.put(imageId, imageCounter.get(imageId)-1);
	}

	public void createTexture(long imageId,int quality,boolean isNoAlphaTexture) {
		imageData data=images.get(imageId);
		int[] textures=new int[1];
		gl.glGenTextures(1, textures, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D,textures[0]);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,  GL10.GL_TEXTURE_WRAP_S,  GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,  GL10.GL_CLAMP_TO_EDGE);

		// The source is stretched to a power-of-two size per axis, e.g. a 300x100 image at
		// QUALITY_NOMAL becomes a 256x128 texture.
		int gl_width=getGLWidth(data.width, quality);
		int gl_height=getGLHeight(data.height, quality);

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		Bitmap tmpBitmap;
		// RGB_565 uses half the memory of ARGB_8888 but keeps no transparency.
		if(isNoAlphaTexture){
			tmpBitmap=Bitmap.createBitmap(gl_width, gl_height, Bitmap.Config.RGB_565);
		}else{
			tmpBitmap=Bitmap.createBitmap(gl_width, gl_height, Bitmap.Config.ARGB_8888);
		}

		Canvas c=new Canvas(tmpBitmap);
		// Entries from the resource add carry a drawable and no bitmap; a drawable scales through
		// its bounds, a bitmap through the destination rect.
		if(data.bitmap==null){
			data.drawable.setBounds(0, 0, gl_width, gl_height);
			data.drawable.draw(c);
		}else{
			c.drawBitmap(data.bitmap, new Rect(0,0,data.width,data.height), new Rect(0,0,gl_width,gl_height), paint);
		}

		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, tmpBitmap, 0);

		// texImage2D has already copied the pixels to GL, so the scaled copy can be recycled.
		tmpBitmap.recycle();
		data.openGLID=textures[0];

		// Four vertices of three floats at 4 bytes each give 48 bytes, in a direct native-order
		// buffer as GL pointer calls need; the coordinates are in the source image's pixel size,
		// not 0 to 1.
		ByteBuffer vb = ByteBuffer.allocateDirect(4 * 12);
		vb.order(ByteOrder.nativeOrder());
		data.textureBaseBuffer = vb.asFloatBuffer();
		float[] texCoordinate = new float[]{
				0,              0,                        0,
				data.width, 0,                        0,
				0,              data.height, 0,
				data.width, data.height, 0};
		data.textureBaseBuffer.put(texCoordinate);
		// Rewinds so a reader starts at the first float.
		data.textureBaseBuffer.position(0);
	}

	private void deleteTexture(long imageId){
		int[] textures={
			images.get(imageId).openGLID
		};
		gl.glDeleteTextures(1, textures , 0);
	}

	/**
	 * Width uses the same size table as height.
	 */
	private int getGLWidth(int nomal_w,int quality){
		return getGLHeight(nomal_w,quality);
	}

	private int getGLHeight(int nomal_h,int quality){
		int ret;
		// The chained comparisons reduce to one lower bound, above 16 (above 32 for QUALITY_LOW),
		// and anything at or below it gives 16. Example for 100: HIGH 128, NOMAL 128, LOW 64; for
		// 600: HIGH 1024, NOMAL 512, LOW 512.
		switch(quality){
		case QUALITY_LOW:
			if(
				(nomal_h>2)
			 && (nomal_h>4)
			 && (nomal_h>8)
			 && (nomal_h>16)
			 && (nomal_h>32)
			 ){
				if(nomal_h <= 64){
					ret=32;
				}else if(nomal_h <= 128){
					ret=64;
				}else if(nomal_h <= 256){
					ret=128;
				}else if(nomal_h <= 512){
					ret=256;
				}else{
					ret=512;
				}
			}else{
				ret=16;
			}
			break;
		case QUALITY_NOMAL:
			if(
				(nomal_h>2)
			 && (nomal_h>4)
			 && (nomal_h>8)
			 && (nomal_h>16)
			 ){
				if(nomal_h <= 32){
					ret=32;
				}else if(nomal_h <= 64){
					ret=64;
				}else if(nomal_h <= 128){
					ret=128;
				}else if(nomal_h <= 256){
					ret=256;
				}else if(nomal_h <= 512){
					ret=256;
				}else if(nomal_h <= 1024){
					ret=512;
				}else{
					ret=1024;
				}
			}else{
				ret=16;
			}
			break;
		case QUALITY_HIGH:
		default:
			if(
				(nomal_h>2)
			 && (nomal_h>4)
			 && (nomal_h>8)
			 && (nomal_h>16)
			 ){
				if(nomal_h <= 32){
					ret=32;
				}else if(nomal_h <= 64){
					ret=64;
				}else if(nomal_h <= 128){
					ret=128;
				}else if(nomal_h <= 256){
					ret=256;
				}else if(nomal_h <= 512){
					ret=512;
				}else{
					ret=1024;
				}
			}else{
				ret=16;
			}
		}
		return ret;
	}

	/**
	 * Per-image record; bitmap or drawable is set only while its texture is being built.
	 */
	private class imageData{
		public Bitmap bitmap=null;
		public Drawable drawable=null;
		public int width=0;
		public int height=0;
		public Integer openGLID=null;
		public FloatBuffer textureBaseBuffer=null;
	}
}
