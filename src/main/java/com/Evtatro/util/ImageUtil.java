/*
 * Scales an image file to a JPEG thumbnail. imageScaleZoom calls startZoom to decode the file
 * subsampled towards the target size, then fills in a missing dimension from the aspect ratio. It
 * scales and crops with ThumbnailUtils and writes the result through getOrCreateFile, which
 * creates missing parent directories and the output file.
 */
package com.Evtatro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ImageUtil
{
  public static File getOrCreateFile(String path, Context context)
  {
    File file = null;
    try
    {
        // A path with no "/" makes substring throw, and any failure here returns null instead of a
        // file.
        File dir = new File(path.substring(0, path.lastIndexOf("/")));
        file = new File(path);
        if(!dir.exists())
            dir.mkdirs();
        if(!file.exists())
            file.createNewFile(); 
    }catch(Exception e){
        file = null;
    }
    
    return file;
  }
  
  /**
   * Decoding errors, including a missing or undecodable source, propagate to the caller. Errors
   * while building or writing the thumbnail are only printed.
   */
  public static void imageScaleZoom(String path, String outPath,int width, int height, int quality, Context context) throws Exception
  {
    Bitmap srcBmp  =  startZoom(path,  width,  height);

    int srcWidth = srcBmp.getWidth();
    int srcHeight  = srcBmp.getHeight();

    // Targets are clamped to the decoded size. A target of zero or less is then derived from the
    // other target and the aspect ratio: decoded 800x600 with width 400 and height 0 gives height
    // 400 / 1.333 = 300.
    width  =  width > srcWidth ?  srcWidth : width;  
    height =  height >  srcHeight ?  srcHeight : height;

    float wh = (float) srcWidth / srcHeight;
    if(height <=  0) 
      height = (int) (width / wh);
    
    if(width <=  0) 
        width = (int) (height * wh);
    
    try        {
        // Scales and center-crops to exactly width x height. OPTIONS_RECYCLE_INPUT frees srcBmp,
        // so it must not be used after this call.
        Bitmap thumbnail  = ThumbnailUtils.extractThumbnail(srcBmp, width,height, 
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        
        FileOutputStream out  =  new  FileOutputStream(getOrCreateFile(outPath,context));
        
        // quality is the JPEG quality from 0 to 100, and the stream is flushed only when compress
        // reports success.
        if(thumbnail.compress(Bitmap.CompressFormat.JPEG,  quality,  out))
        {
            out.flush();
        }
        out.close();
        
    }catch (Exception e) {
        e.printStackTrace();
    }
  }
  
  /**
   * Throws when the second decode fails.
   */
  protected static Bitmap startZoom(String path,  int width, int height) throws Exception
  {
      // The first pass decodes only the bounds into op.outWidth and op.outHeight and returns no
      // bitmap. The second pass reuses op with the sample size. A missing file throws at this
      // first open, outside the try, so that error is not wrapped.
      BitmapFactory.Options op  =  new BitmapFactory.Options();
      op.inJustDecodeBounds  =  true;  //get out width and height 
      
      FileInputStream in  =  new FileInputStream(path);
      Bitmap
      bitmap  =  BitmapFactory.decodeStream(in,null,  op); 
      in.close();
      
      int  ratio;
      try  {
          //设置好缩放比例后，加载图片进内容，若大图片则不触发异常
          op.inJustDecodeBounds  =  false;  
          int  srcWidth  =  op.outWidth;
          int  srcHeight  =  op.outHeight;
          
          // The ratio uses integer division, and a sample size below 1 acts as 1. If both width
          // and height are 0, the division throws.
          if(width > 0)
              ratio  =  srcWidth  /  width;
          else
              ratio  =  srcHeight  /  height;
          // A 4000-pixel-wide source with width 1000 gives 4. The decoder rounds sample sizes down
          // to a power of two, so 3 acts as 2.
          op.inSampleSize  =  ratio;
          in  =  new FileInputStream(path);
          bitmap  =  BitmapFactory.decodeStream(in,null,  op);
          in.close();
      }
      catch(Throwable  t)
      {
          // Any Throwable, including an OutOfMemoryError from the full decode, reaches callers
          // wrapped in an Exception.
          throw new Exception(t);
      }
      return  bitmap;
  }
}
