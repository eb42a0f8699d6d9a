/*
 * Shows a person's avatar in an ImageView, using a bundled default head image as the fallback and
 * passing a non-empty photo URL to FinalBitmap to load. The getBitmap and getRes helpers choose
 * that default: for a CustomerVo, sex "1" selects the male head and any other value selects the
 * female head, while a MyFriendsVo always gets the generic head. When no default can be obtained,
 * the display methods leave the view untouched, even if a URL is present.
 */
package com.renlario.childrenpalace.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.vo.CustomerVo;
import com.renlario.childrenpalace.app.vo.MyFriendsVo;

import net.tsz.afinal.FinalBitmap;

/**
 * final bitmap加载图片.
 *
 */
public class FinalOnloadBitmap {


    public static void finalDisplay(Context context,CustomerVo customerVo, ImageView dstView,FinalBitmap finalBitmap){

        String photoUrl = customerVo.getHead();

        Bitmap showBitmap = getBitmap(context,customerVo);

        if( showBitmap != null ){
            if( TextUtils.isEmpty(photoUrl)){
                dstView.setImageBitmap(showBitmap);
            }else{
                // The default bitmap is given as both the loading and the failure image, so it
                // shows until the download replaces it.
                finalBitmap.display(dstView, customerVo.getHead(), showBitmap, showBitmap);
            }
        }
    }

    public static void finalDisplay(Context context,MyFriendsVo customerVo, ImageView dstView,FinalBitmap finalBitmap){
        String photoUrl = customerVo.getImgUrl();

        Bitmap showBitmap = getBitmap(context,customerVo);

        if( showBitmap != null ){
            if( TextUtils.isEmpty(photoUrl)){
                dstView.setImageBitmap(showBitmap);
            }else{
                finalBitmap.display(dstView,
                        customerVo.getImgUrl(),
                        showBitmap,
                        showBitmap);
            }
        }
    }


    /**
     * Like the CustomerVo finalDisplay but with a resource id instead of a decoded bitmap; when a
     * URL is present, the two-argument display is called, so no default is shown while it loads.
     */
    public static void finalDisplayWithUIL(Context context,CustomerVo customerVo, ImageView dstView,FinalBitmap finalBitmap){

        String photoUrl = customerVo.getHead();

        int showBitmap = getRes(context,customerVo);

        // getRes returns 0 only when its lookup threw, for example on a null customerVo.
        if( showBitmap != 0 ){
            if( TextUtils.isEmpty(photoUrl)){
                dstView.setImageResource(showBitmap);
            }else{
                finalBitmap.display(dstView, photoUrl);

            }
        }
    }

    public static void finalDisplay(Context context, ImageView dstView, String photoUrl, FinalBitmap finalBitmap) {

        finalBitmap.display(dstView, photoUrl);
    }


    public static Bitmap getBitmap(Context context, CustomerVo customerVo) {

        Bitmap retBitmap = null;

        try {

            // Putting the literal first keeps a null sex from throwing and sends it to the female
            // head.
            if( "1".equals(customerVo.getSex())){
                // The cast requires the resource to be a bitmap drawable; any other drawable type
                // or a missing resource throws, the exception is swallowed, and null is returned.
                BitmapDrawable bd = (BitmapDrawable)context.getResources().getDrawable(R.drawable.head_man);
                retBitmap =  bd.getBitmap();
            }else{
                BitmapDrawable bd = (BitmapDrawable)context.getResources().getDrawable(R.drawable.head_woman);
                retBitmap =  bd.getBitmap();
            }

        } catch (Exception e) {
        }


        return retBitmap;
    }

    public static Bitmap getBitmap(Context context, MyFriendsVo customerVo) {

        Bitmap retBitmap = null;

        try {

            BitmapDrawable bd = (BitmapDrawable)context.getResources().getDrawable(R.drawable.default_head);
            retBitmap =  bd.getBitmap();
        } catch (Exception e) {
        }


        return retBitmap;
    }

    /**
     * Returns only the drawable id without loading the image, so the caller decides how to decode
     * or show it.
     */
    public static int getRes(Context context, CustomerVo customerVo) {

        int retBitmap = 0;

        try {

            if( "1".equals(customerVo.getSex())){
                retBitmap = R.drawable.head_man;
            }else{
                retBitmap = R.drawable.head_woman;
            }

        } catch (Exception e) {
        }


        return retBitmap;
    }

}
