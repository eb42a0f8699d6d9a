/*
 * RelativeLayout that releases floating "like" icons. Each addImageView call adds a randomly
 * chosen drawable as a new child. The child moves along a cubic Bézier path from near the bottom
 * centre toward a random point in the top band, while a separate animator set fades it out and
 * scales it up. When that set ends, the child is removed. The size recorded in onMeasure feeds
 * both the path's end points and the random control points that BezierEvaluator picks when it is
 * built.
 */
package com.renlario.childrenpalace.app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renlario.childrenpalace.R;

import java.util.Random;

/**
 * A custom layout for Like bubble effect
 */
public class MeipaiLayout extends RelativeLayout {
    private static final String TAG = MeipaiLayout.class.getSimpleName();
    /**
     * Compared with the decoded bitmap's pixel width to choose the scale range.
     */
    private static final int BIG_SIZE = 128;
    /**
     * Margin subtracted from the layout size for path bounds, and the height of the top band where
     * paths end and the first control point lies.
     */
    private static final int SMALL_SIZE = 64;
    /**
     * Both animations run for DURATION + 1000, i.e. 4000 ms.
     */
    private static final int DURATION = 3000;
    private int mLayoutWidth;
    private int mLayoutHeight;
    /**
     * Filled once per icon by the global layout listener after the icon is laid out; here they are
     * only logged.
     */
    private int mImageWidth;
    private int mImageHeight;

    //表情ID
    private int[] likeArray = new int[]{R.drawable.ic_praise_sm1, R.drawable.ic_praise_sm2, R.drawable.ic_praise_sm3, R.drawable.ic_praise_sm4, R.drawable.ic_praise_sm5, R.drawable.ic_praise_sm6, R.drawable.ic_praise_sm7, R.drawable.ic_praise_sm8};
    //Interpolator动画数组
    private Interpolator[] inteceptors = new Interpolator[]{new DecelerateInterpolator(), new LinearInterpolator(), new OvershootInterpolator()};
    /**
     * One Random is shared by icon choice, interpolator choice, end point and the evaluator's
     * control points.
     */
    private Random random = new Random();
    public MeipaiLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Read after super.onMeasure so the measured size is current; every later bubble uses the
        // latest values.
        mLayoutWidth = getMeasuredWidth();
        mLayoutHeight = getMeasuredHeight();
    }

    public void addImageView() {
        // new imageview and add it to Layout
        final ImageView imageView = new ImageView(getContext());
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),likeArray[random.nextInt(likeArray.length)]);
        imageView.setImageBitmap(bitmap);
        ViewTreeObserver vto = imageView.getViewTreeObserver();
        //布局完成之前无法获取宽高，所以监听视图布局的变化
        //这里的监听器只使用一次，就把它移除
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so it runs only on the icon's first layout.
                imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mImageWidth =  imageView.getWidth();
                mImageHeight = imageView.getHeight();
                Log.d(TAG,"the mImageWidth is :" +mImageWidth+"===the mImageHeight is :" +mImageHeight);
            }
        });
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(imageView, params);

        //alpha
        ObjectAnimator alpha = ObjectAnimator.ofFloat(imageView, View.ALPHA, 1f, 0f);

        //scaleX,scaleY
        ObjectAnimator scaleX ;
        ObjectAnimator scaleY ;
        // The size checked here is the new icon's own bitmap width, known before layout.
        if(bitmap.getWidth() == BIG_SIZE){
             // A 128-pixel icon grows from half size to full size.
             scaleX = ObjectAnimator.ofFloat(imageView, View.SCALE_X, 0.5f, 1.0f);
             scaleY= ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 0.5f, 1.0f);
        }else {
             // Any other width grows from 0.5 to 0.8.
             scaleX = ObjectAnimator.ofFloat(imageView, View.SCALE_X, 0.5f, 0.8f);
             scaleY= ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 0.5f, 0.8f);

        }


        //设置随机的X终点
        int imgX = 0;
        // Usable width is the layout width minus SMALL_SIZE, e.g. 720 gives 656. When the layout
        // is not wider than SMALL_SIZE, the difference is taken the other way round, so a zero
        // width before the first measure gives 64.
        if(mLayoutWidth-SMALL_SIZE > 0){
            imgX = mLayoutWidth - SMALL_SIZE ;
        }else{
            imgX = SMALL_SIZE - mLayoutWidth;

        }
        int imgY = 0;
        if(mLayoutHeight -SMALL_SIZE> 0){
            imgY = mLayoutHeight - SMALL_SIZE ;
        }else{
            imgY = SMALL_SIZE - mLayoutHeight;

        }
        // The start is (imgX / 2, imgY), using integer halving. With a 720 × 1280 layout that is
        // (328, 1216). The end has a random x below 656 and a random y below 64. A new evaluator
        // per call gives every bubble its own control points.
        ValueAnimator valueAnimator = ObjectAnimator.ofObject(new BezierEvaluator(), new PointF(imgX / 2, imgY), new PointF(random.nextInt(imgX), random.nextInt(SMALL_SIZE)));
        valueAnimator.setDuration(DURATION + 1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF pointF = (PointF) animation.getAnimatedValue();
                // setX/setY move the icon's top-left corner relative to this layout, overriding
                // its RelativeLayout position.
                imageView.setX(pointF.x);
                imageView.setY(pointF.y);
            }
        });
        valueAnimator.setTarget(imageView);
        valueAnimator.setRepeatCount(1);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        // Each bubble gets a random interpolator, so its speed along the same kind of curve
        // varies.
        valueAnimator.setInterpolator(inteceptors[random.nextInt(inteceptors.length)]);
        valueAnimator.start();



        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(DURATION + 1000);
        animatorSet.setInterpolator(new LinearInterpolator());
        // The fade from 1 to 0 and both scales run together with the same 4000 ms linear timing.
        animatorSet.playTogether(alpha, scaleX, scaleY);
        animatorSet.setTarget(imageView);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Removing the child when the set ends stops finished icons from piling up in the
                // layout.
                removeView(imageView);
            }
        });
        animatorSet.start();
    }

    //曲线计算
    class BezierEvaluator implements TypeEvaluator<PointF> {
        private PointF point1;
        private PointF point2;
        public BezierEvaluator() {
            super();
            point1 = new PointF();
            point2 = new PointF();
            int imgX = 0;
            if(mLayoutWidth - SMALL_SIZE > 0 ){
                imgX = mLayoutWidth - SMALL_SIZE ;
            }else{
                imgX = SMALL_SIZE-mLayoutWidth;

            }
            int imgY = 0;
            if(mLayoutHeight -SMALL_SIZE > 0 ){
                imgY = mLayoutHeight - SMALL_SIZE ;
            }else{
                imgY = SMALL_SIZE -mLayoutHeight;
            }
            //设置贝塞尔曲线的中间两个锚点
            point1.set(random.nextInt(imgX/2), random.nextInt(SMALL_SIZE));
            point2.set(random.nextInt((mLayoutWidth+SMALL_SIZE)/2), random.nextInt(imgY));

        }

        @Override
        public PointF evaluate(float time, PointF startValue, PointF endValue) {
            // Cubic Bézier: the weights (1-t)³, 3(1-t)²t, 3(1-t)t² and t³ apply to start, point1,
            // point2 and end. At t = 0 the result is the start, and at t = 1 it is the end. At t =
            // 0.5 the weights are 0.125, 0.375, 0.375 and 0.125.
            float timeLeft = 1.0f - time;
            // A fresh PointF per frame, so no frame's value is shared with the update listener.
            PointF point = new PointF();
            PointF point0 = startValue;
            PointF point3 = endValue;
            point.x = timeLeft * timeLeft * timeLeft * (point0.x)
                    + 3 * timeLeft * timeLeft * time * (point1.x)
                    + 3 * timeLeft * time * time * (point2.x)
                    + time * time * time * (point3.x);
            point.y = timeLeft * timeLeft * timeLeft * (point0.y)
                    + 3 * timeLeft * timeLeft * time * (point1.y)
                    + 3 * timeLeft * time * time * (point2.y)
                    + time * time * time * (point3.y);
            return point;
        }

    }


}
