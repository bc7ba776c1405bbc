package com.bravalio.platform.android.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Crop view of PhotoClipWindow: draws the bitmap at its own size, darkens everything outside a
 * crop frame, and lets the user drag the frame or resize it by its bottom-right corner.
 * getCropedImage cuts the framed part out of the bitmap. With isSquare the frame stays square,
 * since avatars are saved as square icons; message images get a free rectangle.
 */
public class MyCropView extends View {
	private static final float MIN_CROP_SIZE = 60f;
	private static final float HANDLE_SIZE = 40f;
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_MOVE = 1;
	private static final int TOUCH_RESIZE = 2;

	private Bitmap bitmap;
	private boolean isSquare;
	// Crop frame in bitmap coordinates.
	private RectF cropRect = new RectF();
	private Paint shadePaint = new Paint();
	private Paint borderPaint = new Paint();
	private int touchMode = TOUCH_NONE;
	private float lastX;
	private float lastY;

	public MyCropView(Context context, boolean isSquare) {
		super(context);
		this.isSquare = isSquare;
		shadePaint.setColor(Color.argb(160, 0, 0, 0));
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(3f);
	}

	/**
	 * Shows the bitmap and puts the frame in its middle: 80% of the shorter side when square,
	 * else 80% of each side.
	 */
	public void setBitmap(Bitmap bm) {
		this.bitmap = bm;
		if (bm != null) {
			float width = bm.getWidth();
			float height = bm.getHeight();
			float cropWidth = isSquare ? Math.min(width, height) * 0.8f : width * 0.8f;
			float cropHeight = isSquare ? cropWidth : height * 0.8f;
			float left = (width - cropWidth) / 2;
			float top = (height - cropHeight) / 2;
			cropRect.set(left, top, left + cropWidth, top + cropHeight);
		}
		requestLayout();
		invalidate();
	}

	/**
	 * The framed part of the bitmap, or null when there is no bitmap.
	 */
	public Bitmap getCropedImage() {
		if (bitmap == null) {
			return null;
		}
		int left = Math.max(0, Math.round(cropRect.left));
		int top = Math.max(0, Math.round(cropRect.top));
		int width = Math.min(bitmap.getWidth() - left, Math.round(cropRect.width()));
		int height = Math.min(bitmap.getHeight() - top, Math.round(cropRect.height()));
		if (width <= 0 || height <= 0) {
			return null;
		}
		return Bitmap.createBitmap(bitmap, left, top, width, height);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (bitmap == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(bitmap.getWidth(), widthMeasureSpec),
				resolveSize(bitmap.getHeight(), heightMeasureSpec));
	}

	// The bitmap is centred in the view; these are its offsets.
	private float offsetX() {
		return bitmap == null ? 0 : (getWidth() - bitmap.getWidth()) / 2f;
	}

	private float offsetY() {
		return bitmap == null ? 0 : (getHeight() - bitmap.getHeight()) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null) {
			return;
		}
		float ox = offsetX();
		float oy = offsetY();
		float right = ox + bitmap.getWidth();
		float bottom = oy + bitmap.getHeight();
		canvas.drawBitmap(bitmap, ox, oy, null);
		// 裁剪框外变暗
		RectF frame = new RectF(cropRect);
		frame.offset(ox, oy);
		canvas.drawRect(ox, oy, right, frame.top, shadePaint);
		canvas.drawRect(ox, frame.bottom, right, bottom, shadePaint);
		canvas.drawRect(ox, frame.top, frame.left, frame.bottom, shadePaint);
		canvas.drawRect(frame.right, frame.top, right, frame.bottom, shadePaint);
		canvas.drawRect(frame, borderPaint);
		// 右下角拖拽点
		canvas.drawRect(frame.right - HANDLE_SIZE / 2, frame.bottom - HANDLE_SIZE / 2,
				frame.right, frame.bottom, borderPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		float x = event.getX() - offsetX();
		float y = event.getY() - offsetY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (Math.abs(x - cropRect.right) < HANDLE_SIZE && Math.abs(y - cropRect.bottom) < HANDLE_SIZE) {
					touchMode = TOUCH_RESIZE;
				} else if (cropRect.contains(x, y)) {
					touchMode = TOUCH_MOVE;
				} else {
					touchMode = TOUCH_NONE;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchMode == TOUCH_MOVE) {
					moveFrame(x - lastX, y - lastY);
				} else if (touchMode == TOUCH_RESIZE) {
					resizeFrame(x, y);
				}
				invalidate();
				break;
			default:
				touchMode = TOUCH_NONE;
				break;
		}
		lastX = x;
		lastY = y;
		return true;
	}

	// Moves the frame, keeping it inside the bitmap.
	private void moveFrame(float dx, float dy) {
		dx = Math.max(-cropRect.left, Math.min(dx, bitmap.getWidth() - cropRect.right));
		dy = Math.max(-cropRect.top, Math.min(dy, bitmap.getHeight() - cropRect.bottom));
		cropRect.offset(dx, dy);
	}

	// Puts the bottom-right corner at (x, y), within the bitmap and no smaller than MIN_CROP_SIZE.
	private void resizeFrame(float x, float y) {
		float maxWidth = bitmap.getWidth() - cropRect.left;
		float maxHeight = bitmap.getHeight() - cropRect.top;
		float width = x - cropRect.left;
		float height = y - cropRect.top;
		if (isSquare) {
			float size = Math.max(width, height);
			size = Math.min(size, Math.min(maxWidth, maxHeight));
			width = size;
			height = size;
		}
		width = Math.max(Math.min(MIN_CROP_SIZE, maxWidth), Math.min(width, maxWidth));
		height = Math.max(Math.min(MIN_CROP_SIZE, maxHeight), Math.min(height, maxHeight));
		if (isSquare) {
			width = Math.min(width, height);
			height = width;
		}
		cropRect.right = cropRect.left + width;
		cropRect.bottom = cropRect.top + height;
	}
}
