/*
 * Feeds a list view with the offline readings (relevés) and keeps it current. The constructor
 * starts a single-thread executor that every 5 s pulls PrismUtils.getMesRelevesEnCours() and hands
 * it to update, which posts its work to the UI thread. On that thread, updateDatesVisites rebuilds
 * the day selector of the hosting RelevesActivity, and getListeFiltree keeps only the items its
 * selected Visite accepts. notifyDataSetChanged then has getView bind rows, recycling them through
 * ViewHolder. Edits go to the host's onEditEvenement, either from a row's button or from the photo
 * preview dialog.
 */
package com.normetec.prismandroid.vue.visu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.normetec.prismandroid.MetierCommun;
import com.normetec.prismandroid.model.AstreinteEnCours;
import com.normetec.prismandroid.model.Visite;
import com.normetec.prismandroid.model.Voie;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.model.evenements.Nature;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampTexte;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampVraiFaux;
import com.normetec.prismandroid.service.evenement.EvenementAvecDistance;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.ressources.RessourcesControleurFactory;
import com.normetec.prismandroid.vue.RelevesActivity;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.neogls.prismandroid.R;

import gls.localisation.pr.LocalisantPr;
import gls.outils.GLS;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Classe qui apporte les données à la VueListView de liste des relevé offline en cours
 */
public class RelevesListAdapter extends BaseAdapter {

	private LayoutInflater	inflater;

	private LocationManager	locationManager;

	private Location				positionCourante;

	boolean								rechercheEnCours	= false;

	/**
	 * Filtered list behind the rows. It is assigned only inside update's UI-thread runnable, and
	 * it stays null until that first runs, which getCount treats as empty.
	 */
	private List<EvenementAvecDistance>					mEvenements;

	private Activity									context;

	private static final String						LOGCAT_TAG			= "RelListAdapter";

	private RelevesActivity									relevesActivity;

	private ScheduledThreadPoolExecutor		scheduledThreadPoolExecutor;

	private DecimalFormat									df;

	private int														COULEUR_TEXT_ERREUR	= Color.rgb(255, 0, 0);
	/**
	 * Receives edit requests from both the row button and the photo preview dialog.
	 */
	private ListeDesRelevesFragment.HotePourListeDesReleves				hote;

	/**
	 * The two activities serve different roles: context provides system services, strings and
	 * dialogs, while activ supplies the selected visit and receives the rebuilt visit list.
	 */
	public RelevesListAdapter(RelevesActivity activ, Activity context, ListeDesRelevesFragment.HotePourListeDesReleves hote, List<EvenementAvecDistance> liste) {

		relevesActivity = activ;
		this.context = context;
		this.hote = hote;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Actualisation périodique de la liste des relevés en cours
		this.scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
		// The 5 s refresh runs on the executor's single thread for the lifetime of the executor;
		// dispose() shuts it down, which stops the polling of PrismUtils.getMesRelevesEnCours()
		// once the screen goes away.
		scheduledThreadPoolExecutor.scheduleAtFixedRate(new Runnable() {

			@Override
			public void run() {
				// Runs on the executor thread, so touching views here directly would fail; update
				// moves the work to the UI thread.
				update(PrismUtils.getMesRelevesEnCours());
			}

		}, 5000, 5000, TimeUnit.MILLISECONDS);
		// Applies the initial list at once, so rows appear without waiting for the first 5 s tick,
		// although like every update call it takes effect asynchronously.
		update(liste);

	}

	/**
	 * Any thread may call this. A short-lived thread posts the runnable, so the visit list,
	 * mEvenements and notifyDataSetChanged are always changed together on the UI thread.
	 */
	public void update(final List<EvenementAvecDistance> liste) {
		Log.d(LOGCAT_TAG, "Lancement de l'actualisation de la liste des interventions...");
		Thread t = new Thread(new Runnable() {

			public void run() {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Visits are built from the unfiltered list, so every day stays selectable
						// even while the current visit filter hides its events.
						updateDatesVisites(liste);
						mEvenements = getListeFiltree(liste);
						notifyDataSetChanged();
					}
				});
			}
		});
		t.start();
	}

	/**
	 * Returns the same instance that backs the rows, not a copy, and null before the first
	 * UI-thread update has run.
	 */
	public List<EvenementAvecDistance> getRelevesFiltres() {
		return mEvenements;
	}

	/**
	 * Keeps the accepted items in their original order. Null or empty input, as judged by
	 * MetierCommun.estVide, gives an empty list, never null.
	 */
	private List<EvenementAvecDistance> getListeFiltree(List<EvenementAvecDistance> liste) {
		Visite visiteSelectionnee = relevesActivity.getVisiteSelectionnee();
		List<EvenementAvecDistance> retour = new ArrayList<EvenementAvecDistance>();
		if (!MetierCommun.estVide(liste)) {
			for (EvenementAvecDistance couple : liste) {
				if (visiteSelectionnee.accept(couple)) {
					retour.add(couple);
				}
			}
		}
		return retour;
	}

	/**
	 * Builds one Visite per distinct getJour key of the creation dates. The TreeMap keeps the
	 * first Visite for a given day and returns the days sorted by that key string. Example: two
	 * events on one day and one on the next give three entries, the catch-all followed by two
	 * days.
	 */
	private void updateDatesVisites(List<EvenementAvecDistance> liste) {
		TreeMap<String, Visite> map = new TreeMap<String, Visite>();
		List<Visite> retour = new ArrayList<Visite>();
		Visite toutesLesVisites = new Visite();
		if (!MetierCommun.estVide(liste)) {
			for (EvenementAvecDistance couple : liste) {
				Visite v = new Visite(couple.e.getDateCreation(), PrismUtils.getString(R.string.prefixeVisite));
				if (!map.containsKey(v.getJour())) {
					map.put(v.getJour(), v);
				}
			}
			// The catch-all entry is labelled R.string.toutesVisites when there are events and
			// R.string.aucuneVisite otherwise, so the selector is never empty.
			toutesLesVisites.setLibelle(context.getString(R.string.toutesVisites));
		} else {
			toutesLesVisites.setLibelle(context.getString(R.string.aucuneVisite));
		}
		retour.add(toutesLesVisites);
		for (Visite v : map.values()) {
			retour.add(v);
		}
		this.relevesActivity.miseAJourVisites(retour);
	}

	public int getCount() {
		return mEvenements == null ? 0 : mEvenements.size();
	}

	/**
	 * Has no bounds or null check; positions must stay below getCount.
	 */
	public Object getItem(int position) {
		return mEvenements.get(position);
	}

	/**
	 * The position is used as the id, so an id names a different reading after a refresh reorders
	 * or filters the list.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Child views of one row, stored as the row's tag so that recycled rows skip findViewById.
	 */
	class ViewHolder {

		public TextView	premiereLigne;
		public TextView	secondeLigne;
		public ImageView	photo;
		public EvenementAvecDistance e;
		public TextView	distance;
		public Button modif;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position > getCount()) {
			Log.wtf(LOGCAT_TAG, "demande vue " + position + " alors que count=" + getCount());
			if (getCount() == 0) {
				Log.wtf(LOGCAT_TAG, "list is empty, returning null");
				return null;
			}

			Log.wtf(LOGCAT_TAG, "returning item 0...");
			position = 0;
		}
		final EvenementAvecDistance e = mEvenements.get(position);

		int couleur;
		// Rows alternate colours: positions 0, 2 and 4 get COULEUR_LIGNE_PAIRE, and positions 1, 3
		// and 5 get COULEUR_LIGNE_IMPAIRE. The colour is reapplied on every bind because a
		// recycled row keeps its old one.
		if (position % 2 == 0) {

			couleur = PrismUtils.COULEUR_LIGNE_PAIRE;
		} else {

			couleur = PrismUtils.COULEUR_LIGNE_IMPAIRE;
		}

		ViewHolder viewHolder;

		// Only new rows are inflated and given a listener. The listener reads the reading from the
		// button tag at click time, so it stays right after the row is recycled for another
		// position.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.relevelistitem, null);
			viewHolder = new ViewHolder();
			viewHolder.photo = (ImageView) convertView.findViewById(R.id.photoreleve);
			viewHolder.premiereLigne = (TextView) convertView.findViewById(R.id.textepremiereligne);
			viewHolder.secondeLigne = (TextView) convertView.findViewById(R.id.textesecondeligne);
			viewHolder.modif=(Button)convertView.findViewById(R.id.btModif);
			viewHolder.modif.setOnClickListener(new View.OnClickListener() {

				
				@Override
				public void onClick(View v) {
					// Le relevé affiché par la ligne (recyclée ou non) est porté par le tag du bouton
					hote.onEditEvenement(((EvenementAvecDistance) v.getTag()).e);
				}
			});

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Must run on every bind, for new and recycled rows alike, because the click listener
		// depends on this tag.
		viewHolder.modif.setTag(e);
		convertView.setBackgroundColor(couleur);
		viewHolder.photo.setBackgroundColor(couleur);
		viewHolder.premiereLigne.setBackgroundColor(couleur);
		viewHolder.secondeLigne.setBackgroundColor(couleur);

		convertView.setVisibility(View.VISIBLE);

		// A nature code unknown to IdentificationControleurFactory replaces the normal content
		// with the nature-not-found text and an error drawable.
		if (IdentificationControleurFactory.getInstance().natureForCode(e.e.getValeurNature().getCode()) != null) {

			miseAJourPhotoReleve(e.e, viewHolder.photo);
			remplirPremiereLigne(viewHolder.premiereLigne, e.e);
			remplirSecondeLigne(viewHolder.secondeLigne, e.e);
			convertView.setVisibility(View.VISIBLE);

		} else {
			viewHolder.premiereLigne.setText(R.string.erreurnatureintrouvable);
			viewHolder.secondeLigne.setText("");
			viewHolder.photo.setImageResource(R.drawable.erreurphoto);
		}

		return convertView;

	}

	/**
	 * Decodes the first listed photo from the event's photo directory on each bind, and tapping it
	 * opens the preview of that same photo. With no photos the view turns INVISIBLE, so it still
	 * takes its space in the row.
	 */
	private void miseAJourPhotoReleve(final Evenement e, ImageView photo) {
		if (e.getPhotos() != null && !e.getPhotos().isEmpty()) {

			final Bitmap bitmap = BitmapFactory.decodeFile(getCheminPhotosEvenement(e) + e.getPhotos().get(0));
			photo.setImageBitmap(bitmap);

			photo.setVisibility(View.VISIBLE);
			photo.setOnClickListener(view -> {
				afficherPhotosEvenement(e);
			});
		} else {
			photo.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Shows the first photo in a dialog. Close dismisses it and requests a garbage collection,
	 * while the modify button passes the event to the host for editing.
	 */
	private void afficherPhotosEvenement(final Evenement e) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View viewPopup = LayoutInflater.from(context).inflate(R.layout.displayphotospopup, null);
		final Bitmap bitmap = BitmapFactory.decodeFile(getCheminPhotosEvenement(e) + e.getPhotos().get(0));
		final ImageView image = (ImageView) viewPopup.findViewById(R.id.image);
		image.setImageBitmap(bitmap);

		builder.setView(viewPopup);
		builder.setNeutralButton(R.string.closepreview, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				System.gc();
			}
		});
		builder.setPositiveButton(R.string.modifierevenement, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				hote.onEditEvenement(e);
			}
		});
		builder.setTitle(R.string.previewtitle);
		PrismUtils.afficherDialog(context, builder);
	}

	/**
	 * Builds the directory from the configured photo root through MetierCommun. Callers append
	 * file names from getPhotos to it directly.
	 */
	private static String getCheminPhotosEvenement(Evenement evenement) {
		return MetierCommun.getCheminPhotosEvenement(RessourcesControleurFactory.getInstance().getCheminRepertoirePhotoEvenements(), evenement);
	}

	/**
	 * Picks a status icon in this order. Type 2 gives usager, or programme when programmed.
	 * Otherwise, etat 3 gives erreur, and then a programmed event gives programme. If the treated
	 * state is off, only lu or nonlu apply; if it is on, the order is traite, then lu, then nonlu.
	 */
	private int getImageEtat(EvenementAvecDistance couple) {

		if (couple.e.getType() == 2) {
			if (!couple.e.isProgramme()) {
				return R.drawable.usager;
			} else {
				return R.drawable.programme;
			}
		} else if (couple.e.getEtat() == 3) {
			return R.drawable.erreur;
		} else if (couple.e.isProgramme()) {
			return R.drawable.programme;
		}

		int imageEtat;

		boolean active = PrismUtils.estEtatEvenementTraiteActive();
		if (!active) {
			if (!couple.e.isLu()) {
				return R.drawable.nonlu;
			} else {
				return R.drawable.lu;
			}
		}

		if (couple.e.isTraite()) {
			imageEtat = R.drawable.traite;
		} else if (couple.e.isLu()) {
			imageEtat = R.drawable.lu;
		} else {
			imageEtat = R.drawable.nonlu;
		}

		return imageEtat;

	}

	/**
	 * Builds HTML with three parts separated by br tags. First comes the nature label with the
	 * creation date and time in the device's formats. Then the commentaire field in bold, or an
	 * italic placeholder. Last, the notes in bold red, or a placeholder.
	 */
	private void remplirPremiereLigne(TextView tv, Evenement e) {
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
		DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		Nature nature = IdentificationControleurFactory.getInstance().natureForCode(e.getValeurNature().getCode());
		StringBuffer chaine = new StringBuffer();
		if (nature != null) {
			chaine.append(nature.getLabel() + " du "
					+ dateFormat.format(new Date(e.getDateCreation())) + " à "
					+ timeFormat.format(new Date(e.getDateCreation())) + " ");
		} else {
			chaine.append(" le " + dateFormat.format(new Date(e.getDateCreation())) + " à "
					+ timeFormat.format(new Date(e.getDateCreation())) + " ");
		}

		chaine.append("<br>");
		// If the lookup or the cast fails, the exception is swallowed and that part of the text is
		// left empty after its br.
		try {
			ValeurChampTexte valeurchamp = (ValeurChampTexte) MetierCommun.getValeurChamp(e, "commentaire");
			if (valeurchamp == null || MetierCommun.estVide(valeurchamp.getValeur())) {
				chaine.append("<i>" + PrismUtils.getString(R.string.aucunCommentaire) + "</i>");
			} else {
				chaine.append("<b>" + valeurchamp.getValeur() + "</b>");
			}
		} catch (Exception e1) {
		}
		chaine.append("<br>");
		try {
			ValeurChampTexte valeurchamp = (ValeurChampTexte) MetierCommun.getValeurChamp(e, "notes");
			if (valeurchamp == null || MetierCommun.estVide(valeurchamp.getValeur())) {
				chaine.append("<i>" + PrismUtils.getString(R.string.aucuneNote) + "</i>");
			} else {
				chaine.append("<b><font color=\"#FF0000\">");
				chaine.append(valeurchamp.getValeur());
				chaine.append("</font></b>");
			}
		} catch (Exception e1) {
		}
		// Multi-line and not ellipsized, so all three parts stay visible in the row.
		tv.setEllipsize(null);
		tv.setSingleLine(false);
		tv.setText(Html.fromHtml(chaine.toString()));
		tv.setIncludeFontPadding(false);
	}

	/**
	 * Shows the start X / Y coordinates when the releveGeolocalise boolean field is true, and an
	 * italic placeholder otherwise. If the nature is unknown, the TextView keeps its previous
	 * text.
	 */
	private void remplirSecondeLigne(TextView tv, Evenement e) {
		if (IdentificationControleurFactory.getInstance().natureForCode(e.getValeurNature().getCode()) != null) {
			StringBuffer chaine = new StringBuffer();
			try {
				ValeurChampVraiFaux valeurchamp = (ValeurChampVraiFaux) MetierCommun.getValeurChamp(e, "releveGeolocalise");
				if (valeurchamp == null || !valeurchamp.isValeur()) {
					chaine.append("<i>" + PrismUtils.getString(R.string.aucuneGeolocalisation) + "</i>");
				} else {
					chaine.append(e.getLocalisation().getPositionDebut().getX() + " / " + e.getLocalisation().getPositionDebut().getY());

				}
			} catch (Exception e1) {
			}
			tv.setEllipsize(null);
			tv.setSingleLine(false);
			tv.setText(Html.fromHtml(chaine.toString()));
			tv.setIncludeFontPadding(false);
		}
	}

	/**
	 * For a tunnel road, returns the tunnel text for the particular point followed by a space; for
	 * any other road, returns an empty string.
	 */
	private String getLocalisationSpecifiqueVoie(Evenement e) {
		StringBuffer chaine = new StringBuffer();
		if (Voie.isTunnel(e.getLocalisation().getVoie())) {
			chaine.append(MetierCommun.getLocalisationTunnel(e.getLocalisation().getPointParticulier(), PrismUtils.getTunnels()).toString());
			chaine.append(" ");
		}
		return chaine.toString();
	}

	/**
	 * Returns an empty string when prdebut is -1. Otherwise it returns PR, then the start PR,
	 * qualified by LocalisantPr when the department is set and is not "-1", then the signed
	 * abscissa. Example: PR 12, abscissa 350 and no department give PR12+350.
	 */
	private String getLocalisationPr(Evenement e) {
		int prdebut = e.getLocalisation().getPrDebut();
		int prfin = e.getLocalisation().getPrFin();
		int absdebut = e.getLocalisation().getAbsPrDebut();
		int absfin = e.getLocalisation().getAbsPrFin();
		String valeurgeoDebut = e.getLocalisation().getDeptDebut();
		String valeurgeoFin = e.getLocalisation().getDeptFin();
		String stringDebut = !GLS.estVide(valeurgeoDebut) && !valeurgeoDebut.equals("-1") ? LocalisantPr.toString(String.valueOf(prdebut), valeurgeoDebut) : String.valueOf(prdebut);
		String stringFin = !GLS.estVide(valeurgeoFin) && !valeurgeoFin.equals("-1") ? LocalisantPr.toString(String.valueOf(prfin), valeurgeoFin) : String.valueOf(prfin);
		if (prdebut == -1) {
			return "";
		}
		return "PR" + stringDebut + getLibelleAbscissePr(absdebut);
	}

	/**
	 * Negative values already carry their minus sign, and zero or positive values get a plus: 0
	 * becomes +0 and -20 stays -20.
	 */
	private String getLibelleAbscissePr(int abs) {
		if (abs < 0) {
			return String.valueOf(abs);
		} else {
			return "+" + abs;

		}
	}
	/**
	 * Same preview as the Evenement overload, with the event read from the pair.
	 */
	private void afficherPhotosEvenement(final EvenementAvecDistance e) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View viewPopup=LayoutInflater.from(context).inflate(R.layout.displayphotospopup, null);
		final Bitmap bitmap = BitmapFactory.decodeFile(getCheminPhotosEvenement(e.e)+e.e.getPhotos().get(0) );
		final ImageView image = (ImageView) viewPopup.findViewById(R.id.image);
		image.setImageBitmap(bitmap);
		
		builder.setView(viewPopup);
		builder.setNeutralButton(R.string.closepreview,  new DialogInterface.OnClickListener() {
			
			@Override 
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				System.gc();
			}
		});
		builder.setPositiveButton(R.string.modifierevenement,  new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				hote.onEditEvenement(e.e);
			}
		});
		builder.setTitle(R.string.previewtitle);
		PrismUtils.afficherDialog(context, builder);
	}

	public void ouvrirEvenement(AstreinteEnCours astreinte) {
	}

	/**
	 * shutdownNow also interrupts a refresh tick that is running, but update work already posted
	 * to the UI thread still runs.
	 */
	public void dispose() {
		scheduledThreadPoolExecutor.shutdownNow();
	}

}
