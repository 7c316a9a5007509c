/*
 * Shows one image downloaded over HTTP full screen and lets the user drag and pinch-zoom it by
 * editing the ImageView's matrix. onCreate reads the "photobig" extra, measures the screen and
 * runs a Task: its start callback downloads the bitmap and posts it to the view through h, and its
 * success callback fits the bitmap to the screen and centres it. onTouch then drives a
 * NONE/DRAG/ZOOM state. One finger drags a damped offset clamped to the image edges, two fingers
 * scale around their midpoint, and lifting after a zoom clamps the scale between fitScale and 1
 * and recentres the image. savedMatrix snapshots the matrix at each gesture start so moves are
 * applied to it rather than accumulated.
 */
package org.oblevel.telua.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.oblevel.loading.IAsyncTaskCallback;
import com.oblevel.loading.Task;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.oblevel.telua.R;

//图片放大
public class ViewPhotoActivity extends Activity implements View.OnTouchListener {
	/**
	 * Set in start and read in success; stays null when photo is empty or the download fails, and
	 * then success only dismisses the dialog.
	 */
	private Bitmap bitmap;
	/**
	 * Screen size in pixels, used for fitting and for edge clamping.
	 */
	private int displayW, displayH;
	private ImageView imView;
	private ProgressDialog myDialog;
	private String photo;
	/**
	 * matrix is the transform shown on imView; savedMatrix is its copy taken when a gesture
	 * starts.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	// 动作标志
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode = NONE;
	// 缩放开始的距离
	float oldDist = 1f, fitScale;
	// 拖动开始位置
	PointF start = new PointF();
	// 缩放中心
	PointF mid = new PointF();
	// 移动原始坐标
	float moveX, moveY;
	/**
	 * Natural bitmap size, multiplied by the current scale to find the image edges.
	 */
	private int bitMapW, bitMapH;

	private Handler h = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_photo);
		// 获取提供的地址
		photo = this.getIntent().getExtras().getString("photobig");
		// 获取屏幕的高和宽
		WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		w.getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		displayW = dm.widthPixels;
		displayH = dm.heightPixels;

		// 初始化数据
		imView = (ImageView) findViewById(R.id.myview);
		// Indeterminate dialog that stays up until success dismisses it.
		myDialog = ProgressDialog.show(this, null, "正在加载信息......", true);
		final Task task = new Task();
		task.setCallback(new IAsyncTaskCallback() {

			@Override
			public void start() {
				// 初始化bitmap
				if (!"".equals(photo) && photo != null) {
					// The URL is a fixed base plus photo; an empty or null photo skips the
					// download.
					bitmap = returnBitMap("http://www.photo-host.example:7001/"
							+ photo);
					// The view gets the bitmap through the Handler rather than directly from this
					// callback.
					h.post(new Runnable() {
						@Override
						public void run() {
							imView.setImageBitmap(bitmap);
						}
					});

				}
			}

			@Override
			public void success(Object result) {
				if (bitmap != null) {
					bitMapW = bitmap.getWidth();
					bitMapH = bitmap.getHeight();
					// The smaller ratio wins so the whole image fits. For a 480x800 screen and a
					// 960x1200 bitmap: x = 0.5, y ≈ 0.667, fitScale = 0.5, the scaled image is
					// 480x600, moveX = 0 and moveY = 100.
					float x = (float) displayW / bitmap.getWidth(),
							y = (float) displayH / bitmap.getHeight();
					fitScale = x > y ? y : x;
					matrix.setScale(fitScale, fitScale);
					moveX = (displayW - bitMapW * fitScale) / 2;
					moveY = (displayH - bitMapH * fitScale) / 2;
					// The same offsets as moveX and moveY, centring the scaled image.
					matrix.postTranslate((displayW - bitMapW * fitScale) / 2,
							(displayH - bitMapH * fitScale) / 2);
					imView.setImageMatrix(matrix);
				}
				myDialog.dismiss();
			}

		});
		task.execute();

		// 设置触摸效果
		imView.setOnTouchListener(this);
	}

	// 从网络地址中获取图片
	public Bitmap returnBitMap(String url) {
		// Returns null when the stream cannot be read or decoded.
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	// 处理拖动与缩放
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		// ACTION_MASK strips the pointer index, so POINTER_DOWN and POINTER_UP match whichever
		// finger moves.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			Log.d("ViewPhotoActivity", "mode=DRAG");
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// 开始缩放
			oldDist = spacing(event);
			Log.d("ViewPhotoActivity", "oldDist=" + oldDist);
			// Fingers under 10 px apart do not start a zoom, which keeps the later newDist /
			// oldDist ratio from blowing up.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
				Log.d("ViewPhotoActivity", "mode=ZOOM");
			}
			break;
		case MotionEvent.ACTION_UP:
			Log.d("ViewPhotoActivity", "mode=ACTION_UP");
			if (mode == ZOOM) {
				// Index 0 of the values is the x scale, the only scale used since scaling is
				// always uniform.
				float[] tt = new float[9];
				matrix.getValues(tt);
				// setScale replaces the whole matrix, so translation is rebuilt below. With
				// fitScale 0.5, a pinch to 1.4 snaps back to 1; for a 480 px wide screen and a 960
				// px bitmap, moveX becomes (480 - 960) / 2 = -240.
				if (tt[0] > 1) {
					matrix.set(savedMatrix);
					matrix.setScale(1f, 1f);
				} else if (tt[0] < fitScale) {
					matrix.set(savedMatrix);
					matrix.setScale(fitScale, fitScale);
				} else {
					matrix.setScale(tt[0], tt[0]);
				}
				// Reread after clamping so the recentring uses the final scale.
				matrix.getValues(tt);
				moveX = (displayW - bitMapW * tt[0]) / 2;
				moveY = (displayH - bitMapH * tt[0]) / 2;
				matrix.postTranslate((displayW - bitMapW * tt[0]) / 2,
						(displayH - bitMapH * tt[0]) / 2);

			}
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			Log.d("ViewPhotoActivity", "mode=ACTION_POINTER_UP");
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				// Drag is damped to a sixth of finger travel, and anything under 10 after damping
				// (60 px of raw travel) counts as no move.
				float mx = (event.getX() - start.x) / 6, my = (event.getY() - start.y) / 6;
				mx = Math.abs(mx) < 10 ? 0 : mx;
				my = Math.abs(my) < 10 ? 0 : my;
				// 已移动的部分从起点中扣除，下次只加新的位移
				if (mx != 0)
					start.x = event.getX();
				if (my != 0)
					start.y = event.getY();
				// 获取现在比例
				float[] scal = new float[9];
				matrix.getValues(scal);
				// 向右拖动
				if (mx > 0) {
					// 图片左边在屏幕左边之外时
					if (moveX < 0) {
						// 移动后左边仍在屏幕之外
						if (moveX + mx < 0) {
							// Moves right only while the left edge is off screen, stopping at 0.
							// Example: moveX -240 with mx 30 gives -210; moveX -20 with mx 30
							// gives 0.
							moveX += mx;
						}
						// 否则左边对齐屏幕左边
						else {
							moveX = 0;
						}
					}
				}
				// 向左拖动
				else {
					// 图片右边超出屏幕右边的距离
					float temp = moveX + bitMapW * scal[0] - displayW;
					// Moves by the smaller of |mx| and the right-edge overhang temp, so the right
					// edge never comes inside the screen. Example: moveX -200 with a 960 px image
					// on a 480 px screen gives temp 280, and mx -30 gives -230.
					if (temp > 0) {
						// 拖动距离超过超出部分时只移动超出部分
						if (Math.abs(mx) - temp > 0) {
							moveX -= temp;
						} else {
							moveX -= Math.abs(mx);
						}
					}
				}
				// 向下拖动
				if (my > 0) {
					// 图片上边在屏幕上边之外时
					if (moveY < 0) {
						// 移动后上边仍在屏幕之外
						if (moveY + my < 0) {
							// Vertical drags follow the same rules as horizontal ones, using
							// moveY, bitMapH and displayH.
							moveY += my;
						}
						// 否则上边对齐屏幕上边
						else {
							moveY = 0;
						}
					}
				}
				// 向上拖动
				else {
					// 图片下边超出屏幕下边的距离
					float temp = moveY + bitMapH * scal[0] - displayH;
					if (temp > 0) {
						// 拖动距离超过超出部分时只移动超出部分
						if (Math.abs(my) - temp > 0) {
							moveY -= temp;
						} else {
							moveY -= Math.abs(my);
						}
					}
				}
				// Rebuilt from the scale and the clamped offsets, so savedMatrix only contributes
				// its scale here.
				matrix.setScale(scal[0], scal[0]);
				matrix.postTranslate(moveX, moveY);
			} else if (mode == ZOOM && event.getPointerCount() > 1) {
				float newDist = spacing(event);
				Log.d("ViewPhotoActivity", "newDist=" + newDist);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Scale is relative to the gesture's starting distance and applied to
					// savedMatrix, so it does not compound. oldDist 100 and newDist 150 give 1.5
					// times the saved scale.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}
		// Returning true consumes the event, so this view keeps getting the MOVE and UP events of
		// the gesture.
		view.setImageMatrix(matrix);
		return true;
	}

	// 计算两点之间的距离
	private float spacing(MotionEvent event) {
		// Uses pointers 0 and 1, so callers need at least two fingers down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	// 计算两点的中点，为了确定图像中心点
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

}
