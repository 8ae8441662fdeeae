/*
 * Lays out children left to right and starts a new row when the next child would exceed the
 * available width. onMeasure and onLayout repeat the same wrapping rule, so they must change
 * together. Gone children are skipped, and each row is as tall as its tallest child.
 */
package com.normetec.prismandroid.vue.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Dispose ses enfants de gauche à droite et passe à la ligne quand la largeur est dépassée.
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An unspecified width means no limit, so every child stays on one row.
		int largeurMax = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = 0;
		int hauteurLigne = 0;
		int largeur = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View enfant = getChildAt(i);
			if (enfant.getVisibility() == GONE) {
				continue;
			}
			measureChild(enfant, widthMeasureSpec, heightMeasureSpec);
			// The x > 0 test keeps a child wider than the row on the current row when it comes
			// first, instead of leaving an empty row above it.
			if (x > 0 && x + enfant.getMeasuredWidth() > largeurMax) {
				x = 0;
				y += hauteurLigne;
				hauteurLigne = 0;
			}
			x += enfant.getMeasuredWidth();
			largeur = Math.max(largeur, x);
			hauteurLigne = Math.max(hauteurLigne, enfant.getMeasuredHeight());
		}
		// resolveSize reconciles the content size plus padding with the parent's constraints.
		setMeasuredDimension(resolveSize(largeur + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + hauteurLigne + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Coordinates are relative to this view, so the limit is the inner right edge; a width of
		// 300 with right padding 10 gives 290.
		int largeurMax = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int hauteurLigne = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View enfant = getChildAt(i);
			if (enfant.getVisibility() == GONE) {
				continue;
			}
			if (x > getPaddingLeft() && x + enfant.getMeasuredWidth() > largeurMax) {
				x = getPaddingLeft();
				y += hauteurLigne;
				hauteurLigne = 0;
			}
			enfant.layout(x, y, x + enfant.getMeasuredWidth(), y + enfant.getMeasuredHeight());
			x += enfant.getMeasuredWidth();
			hauteurLigne = Math.max(hauteurLigne, enfant.getMeasuredHeight());
		}
	}
}
