/*
 * Numeric input made of a minus button, an EditText and a plus button laid out in a row. A click
 * reads the current text, adds or subtracts the step, and writes back the result clamped to [min,
 * max] and formatted with the format string. Typed text is not clamped, and getNumber returns it
 * with a dot as decimal separator.
 */
package com.normetec.prismandroid.vue.util;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Locale;

/**
 * Saisie d'un nombre décimal : [-] valeur [+], bornée et par pas.
 */
public class DecimalPicker extends LinearLayout {

	private final Button moins;
	private final Button plus;
	private final EditText valeur;
	private String format = "%.1f";
	/**
	 * These defaults leave the value effectively unbounded until setRange is called.
	 */
	private double min = -Double.MAX_VALUE;
	private double max = Double.MAX_VALUE;
	private double pas = 1;

	public DecimalPicker(Context context) {
		this(context, null);
	}

	public DecimalPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		moins = new Button(context);
		moins.setText("-");
		plus = new Button(context);
		plus.setText("+");
		valeur = new EditText(context);
		valeur.setGravity(Gravity.CENTER);
		valeur.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		addView(moins);
		// Zero width with weight 1 lets the text field take all the space left between the two
		// buttons.
		addView(valeur, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(plus);
		moins.setOnClickListener(v -> setNumber(lire() - pas));
		plus.setOnClickListener(v -> setNumber(lire() + pas));
	}

	private double lire() {
		try {
			// A comma is accepted as decimal separator, so "2,5" parses as 2.5.
			return Double.parseDouble(valeur.getText().toString().trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			// Empty or unparsable text falls back to 0 clamped to the range; with range [5, 10], a
			// click on plus starts from 5 and shows 6.0.
			return Math.max(min, Math.min(max, 0));
		}
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setRange(double min, double max, double pas) {
		this.min = min;
		this.max = max;
		this.pas = pas;
	}

	public void setNumber(String nombre) {
		valeur.setText(nombre);
	}

	public void setNumber(double nombre) {
		// Locale.ROOT keeps a dot separator whatever the device locale; with the default format,
		// 3.14159 shows as "3.1".
		valeur.setText(String.format(Locale.ROOT, format, Math.max(min, Math.min(max, nombre))));
	}

	public String getNumber() {
		return valeur.getText().toString().trim().replace(',', '.');
	}

	public void setButtonBackgroundColor(int fond, int couleurTexte, int couleurValeur) {
		moins.setBackgroundResource(fond);
		plus.setBackgroundResource(fond);
		moins.setTextColor(couleurTexte);
		plus.setTextColor(couleurTexte);
		valeur.setBackgroundColor(couleurValeur);
		valeur.setTextColor(Color.BLACK);
	}
}
