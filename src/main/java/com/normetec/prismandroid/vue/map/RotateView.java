package com.normetec.prismandroid.vue.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Conteneur de la carte qui la tourne du cap : l'enfant, agrandi à la diagonale de la vue pour
 * couvrir les coins, est dessiné tourné de -cap autour du centre ; les touchers sont ramenés dans
 * le repère de l'enfant.
 */
public class RotateView extends ViewGroup {

	private float heading;

	private final Matrix inverse = new Matrix();

	private final float[] point = new float[2];

	public RotateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param degrees cap en degrés depuis le nord
	 */
	public void setHeading(float degrees) {
		this.heading = degrees;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int largeur = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int hauteur = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		// The child's side is the diagonal, so it still covers the corners once turned: 300 by 400
		// gives 500.
		int diagonale = (int) Math.hypot(largeur, hauteur);
		int spec = MeasureSpec.makeMeasureSpec(diagonale, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(spec, spec);
		}
		setMeasuredDimension(largeur, hauteur);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View enfant = getChildAt(i);
			// Offsets are negative when the child is larger than this view, keeping it centered.
			int gauche = (getWidth() - enfant.getMeasuredWidth()) / 2;
			int haut = (getHeight() - enfant.getMeasuredHeight()) / 2;
			enfant.layout(gauche, haut, gauche + enfant.getMeasuredWidth(), haut + enfant.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		// Turning by minus the heading puts the heading at the top of the screen.
		canvas.rotate(-heading, getWidth() / 2f, getHeight() / 2f);
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The opposite rotation maps the touch point back into the child's unrotated frame.
		inverse.setRotate(heading, getWidth() / 2f, getHeight() / 2f);
		point[0] = event.getX();
		point[1] = event.getY();
		inverse.mapPoints(point);
		// A copy is moved, so the caller's event is left unchanged; the copy is recycled after
		// dispatch.
		MotionEvent tourne = MotionEvent.obtain(event);
		tourne.setLocation(point[0], point[1]);
		boolean traite = super.dispatchTouchEvent(tourne);
		tourne.recycle();
		return traite;
	}
}
