/*
 * Builds the form row for a single-choice image field, showing the selected entry's label and
 * bitmap. A button opens DialogChoixImage, which is given this manager and the field, and
 * onChoixImage applies the chosen entry. When the field offers an "other" entry, a free-text box
 * is shown only while that entry's index is selected, and every edit in it is written to the
 * field. onChoixImage must store the new index before activerSaisieTexteLibre reads it, then
 * redraw the row and refilter the adapter.
 */
package com.normetec.prismandroid.vue.evenements.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.normetec.prismandroid.model.evenements.champs.Champ;
import com.normetec.prismandroid.model.evenements.champs.ChampChoixImage;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampCollectionChoixUnique;
import com.normetec.prismandroid.scoop.ScoopUtils;
import com.normetec.prismandroid.service.preferences.ConfigurationUI;
import com.normetec.prismandroid.service.ressources.RessourcesControleurFactory;
import com.normetec.prismandroid.service.scoop.ScoopService;
import com.normetec.prismandroid.vue.evenements.ChampEvenementListAdapter;
import com.neogls.prismandroid.R;

/**
 * Affichage du résumé d'un champ choix unique
 * 
 */
public class ComposantChoixImageManager extends ComposantManager {

	private ChampChoixImage champ;
	/**
	 * Kept here for activerSaisieTexteLibre, which shows the free-text box but leaves it disabled
	 * in read-only mode.
	 */
	private boolean lectureSeule;
	private ImageView image;
	private TextView valeur;

	/**
	 * Only used when champ.estAutreChoix(); in all other cases it is hidden and disabled.
	 */
	private EditText textASaisir;
	private View button;
	private TextView titre;

	public ComposantChoixImageManager(ChampChoixImage champ, final Activity context, boolean lectureSeule, ChampEvenementListAdapter adapter) {
		super(context, adapter, lectureSeule);
		this.champ = champ;
		this.lectureSeule = lectureSeule;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		view = mInflater.inflate(R.layout.composantchoiximage, null);
		titre = (TextView) view.findViewById(R.id.titre);
		view.setTag(this);
		majLibelleTitre();
		image = (ImageView) view.findViewById(R.id.image);
		valeur = (TextView) view.findViewById(androidx.media.R.id.text);
		// The value text takes the Scoop colour only when both the service instance and its
		// connection exist.
		if(ScoopService.getInstance() != null && ScoopService.getInstance().getScoopConnection() != null) {
			valeur.setTextColor(ScoopUtils.getColorText());		
		}
		textASaisir = (EditText) view.findViewById(R.id.valeurImageASaisir);
		button = view.findViewById(R.id.button);
		// Run before any listener is attached so the row first shows the stored selection.
		updateUi();

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogChoixImage dialog = new DialogChoixImage();
				dialog.init(ComposantChoixImageManager.this, champ);
				dialog.show(context.getFragmentManager(), "CHOIX_IMAGE");// $NON-NLS-1$
			}

		});
		textASaisir.setTextSize(ConfigurationUI.instanceOf().getTailleFont());
		textASaisir.setImeOptions(EditorInfo.IME_ACTION_DONE);
		if (champ.estAutreChoix()) {
			// The stored text is set before the watcher is added, so loading it does not write it
			// back through champ.setValeur.
			textASaisir.setText(champ.getValeur());
			textASaisir.setFocusable(true);
			textASaisir.setFocusableInTouchMode(true);
			textASaisir.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence texte, int debut, int avant, int nombre) {
					// Each change replaces the field value with the whole text of the box, not
					// just the typed characters.
					champ.setValeur(texte.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence texte, int debut, int nombre, int apres) {
				}

				@Override
				public void afterTextChanged(Editable texte) {
				}
			});
			if (!lectureSeule) {
				// Passing false shows and enables the box at construction when "other" is already
				// selected, without taking focus or opening the keyboard.
				activerSaisieTexteLibre(false);
			} else {
				// In read-only mode the free-text box stays hidden even when "other" is selected;
				// only the label set by updateUi is shown.
				textASaisir.setVisibility(View.GONE);
				textASaisir.setEnabled(false);
			}
		} else {
			textASaisir.setVisibility(View.GONE);
			textASaisir.setEnabled(false);
		}

	}

	private void updateUi() {
		// When the "other" index is selected, both the label and the image lookup use the list
		// entry at that index instead of getValeurSelectionnee().
		if (champ.getIndexSelectionnee() == champ.getIndiceAutreChoix()) {
			valeur.setText(champ.getValeurs().get(champ.getIndiceAutreChoix()));
			image.setImageBitmap(RessourcesControleurFactory.getInstance().getChoixImageBitmap(champ.getNom(),
					champ.getValeurs().get(champ.getIndiceAutreChoix())));
		} else {
			image.setImageBitmap(RessourcesControleurFactory.getInstance().getChoixImageBitmap(champ.getNom(),
					champ.getValeurSelectionnee()));
			valeur.setText(champ.getValeurSelectionnee());
		}

	}

	@Override
	public Champ getChamp() {
		return champ;
	}

	/**
	 * Selection d'une valeur dans un choix de type image
	 * 
	 * @param indice
	 *            indice de la valeur selectionnée
	 * @param valeur
	 *            valeur selectionnée
	 */
	public void onChoixImage(int indice, String valeur) {
		// The index must be set first because activerSaisieTexteLibre decides visibility from
		// getIndexSelectionnee().
		champ.setIndexSelectionnee(indice);
		activerSaisieTexteLibre(false);
		((ValeurChampCollectionChoixUnique) champ.getValeurChamp()).setValeur(valeur);
		updateUi();
		adapter.refilter();
	}

	/**
	 * Activer l'affichage du champ de saisie texte libre si on a sélectionné "autre"
	 * 
	 * @param setFocus
	 *            acces aux champ de saisie, ce paramètre est positionné à false lors de l'initialisation des champs par exemple
	 */
	private void activerSaisieTexteLibre(boolean setFocus) {
		if (champ.estAutreChoix()) {
			if (champ.getIndexSelectionnee() == champ.getIndiceAutreChoix()) {
				if (!lectureSeule) {
					textASaisir.setEnabled(true);
					if (setFocus) {
						// The Handler posts to the current thread's looper, so focus and the soft
						// keyboard are requested only after the current callback returns.
						Handler handler = new Handler();
						Runnable r = new Runnable() {
							public void run() {
								textASaisir.requestFocus();
								InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.showSoftInput(textASaisir, InputMethodManager.SHOW_IMPLICIT);
							}
						};
						handler.post(r);
					}
				}
				textASaisir.setVisibility(View.VISIBLE);
			} else {
				// Leaving "other" clears the box, which fires the watcher and calls
				// champ.setValeur(""); in onChoixImage this happens before the chosen value is
				// stored on the next line.
				textASaisir.setEnabled(false);
				textASaisir.setVisibility(View.GONE);
				textASaisir.setText("");
			}
		}
	}

	@Override
	protected boolean estRenseigne() {
		// Index 0 never counts as a choice: a mandatory field at index 0 returns false, at index 2
		// true; a non-mandatory field is always filled.
		return !champ.estObligatoire() || champ.getIndexSelectionnee() > 0;
	}

	@Override
	public TextView getTitre() {
		return titre;
	}

}
