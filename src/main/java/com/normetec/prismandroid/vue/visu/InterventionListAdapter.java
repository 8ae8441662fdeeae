/*
 * Feeds a ListView with the user's current on-call interventions (AstreinteEnCours). Each row
 * shows a nature icon, a first line with the nature label, the creation date and time and an
 * optional event code, optional icons for site arrival and tow trucks, and a second line with the
 * location or its error. The constructor starts a one-thread scheduler that fetches
 * PrismUtils.getMesAstreintesEnCours every 5 seconds and passes it to update, which swaps the list
 * on the UI thread. The owner must call dispose to stop that scheduler. Row buttons hand the row's
 * item to the host.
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
import com.normetec.prismandroid.model.Voie;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.model.evenements.Nature;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampDateHeure;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampMultiCheckBox;
import com.normetec.prismandroid.service.evenement.EvenementAvecDistance;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.service.ressources.RessourcesControleurFactory;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.neogls.prismandroid.R;

import gls.localisation.pr.LocalisantPr;
import gls.outils.GLS;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Adapteur entre la liste des interventions et la liste graphique. Cela concerne la mise a jour (relancee
 * periodiquement par cette classe) et l'affichage.
 *
 */
public class InterventionListAdapter extends BaseAdapter {
	private static final String LOGCAT_TAG = "IntervListAdapter";

	private LocationManager locationManager;
	/**
	 * Current rows. update replaces the whole reference on the UI thread and never copies it. The
	 * field is null until the first update has run.
	 */
	private List<AstreinteEnCours> mEvenements;
	private LayoutInflater inflater;
	private Location positionCourante;

	private ScheduledThreadPoolExecutor scheduledThreadPoolExecutor;

	private DecimalFormat df;

	private Activity context;

	/**
	 * Receives the edit, call and go-to actions from each row's buttons.
	 */
	private ListeDesInterventionsFragment.HotePourListeDesInterventions hote;

	boolean rechercheEnCours = false;

	/**
	 * Pure red, used for the second line when the event state is 3.
	 */
	private int COULEUR_TEXT_ERREUR = Color.rgb(255, 0, 0);

	/**
	 * Initie la liste et lance son actualisation toutes les 5 secondes.
	 * 
	 * @param context
	 * @param hote
	 * @param list
	 */
	public InterventionListAdapter(Activity context, ListeDesInterventionsFragment.HotePourListeDesInterventions hote,
			List<AstreinteEnCours> list) {
		super();

		this.context = context;
		this.hote = hote;

		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A single worker thread, so periodic refreshes never overlap; each one only hands its
		// list to update.
		scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
		// The first refresh runs 5 s after construction and then every 5 s, until dispose calls
		// shutdownNow.
		scheduledThreadPoolExecutor.scheduleAtFixedRate(new Runnable() {

			@Override
			public void run() {
				update(PrismUtils.getMesAstreintesEnCours());

			}
		}, 5000, 5000, TimeUnit.MILLISECONDS);

		// The initial list goes through the same UI-thread path as the periodic refreshes. Until
		// that path runs, mEvenements is null and getCount reports 0.
		update(list);

	}

	/**
	 * Remplace la liste affichee, sur le thread graphique.
	 * @param liste
	 */
	public void update(final List<AstreinteEnCours> liste) {
		Log.d(LOGCAT_TAG, "Lancement de l'actualisation de la liste des interventions...");
		// The worker thread only posts to the UI thread, so the assignment and
		// notifyDataSetChanged both happen on the thread the ListView reads from. That is why
		// update can be called from the scheduler thread as well as from the UI thread.
		final Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				context.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mEvenements = liste;
						notifyDataSetChanged();

					}
				});
			}
		});
		t.start();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mEvenements == null ? 0 : mEvenements.size();
	}

	@Override
	public Object getItem(int position) {
		// No bounds or null check: this throws when position is out of range or before the first
		// update.
		return mEvenements.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change whenever a refresh reorders the rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The list can shrink between the ListView reading the count and asking for a view. Rather
		// than failing, the code logs and either returns null on an empty list or falls back to
		// item 0. For example, with count 3 and position 5, the row shows item 0.
		if (position >= getCount()) {
			Log.wtf(LOGCAT_TAG, "demande vue "+position+" alors que count="+getCount());
			if (getCount() == 0) {
				Log.wtf(LOGCAT_TAG, "list is empty, returning null");
				return null;
			} 
			Log.wtf(LOGCAT_TAG, "returning item 0...");
			position = 0;
		}
		final ViewHolder holder;
		final AstreinteEnCours e = mEvenements.get(position);
		// Backgrounds alternate by parity: position 4 gets the even colour and position 5 the odd
		// one.
		final int couleurLigne = (position % 2 == 0) ? PrismUtils.COULEUR_LIGNE_PAIRE : PrismUtils.COULEUR_LIGNE_IMPAIRE;
		// Child views are looked up only for a newly inflated row. A recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.astreintelistitem, null);

			holder = new ViewHolder();
			holder.nature = (ImageView) convertView.findViewById(R.id.imagenature);
			holder.arriveeSite = (ImageView) convertView.findViewById(R.id.imagearriveesite);
			holder.arriveeDepanneuse = (ImageView) convertView.findViewById(R.id.imagearriveedepanneurs);
			holder.premiereLigne = (TextView) convertView.findViewById(R.id.textepremiereligne);
			holder.secondeLigne = (TextView) convertView.findViewById(R.id.textesecondeligne);
			holder.modif = (Button) convertView.findViewById(R.id.btModif);
			holder.appel = (Button) convertView.findViewById(R.id.btAjoutAppel);
			holder.gotoInter = (ImageView) convertView.findViewById(R.id.btGotoInter);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Les actions sont rattachees a l'intervention affichee, y compris quand la vue est recyclee.
		holder.modif.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hote.onEditEvenement(e);

			}
		});
		holder.appel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hote.onAppelEvenement(e);
			}
		});
		holder.gotoInter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hote.onGotoInter(e);

			}
		});

		// Colours are reapplied on every bind because a recycled row may have had the other
		// parity.
		convertView.setBackgroundColor(couleurLigne);
		holder.nature.setBackgroundColor(couleurLigne);
		holder.premiereLigne.setBackgroundColor(couleurLigne);
		holder.secondeLigne.setBackgroundColor(couleurLigne);

		convertView.setVisibility(View.VISIBLE);
		// The nature is found from the code in the event's nature value. It is null when the code
		// is unknown, and the else branch then shows the error text and image.
		final Nature nature = IdentificationControleurFactory.getInstance().natureForCode(
				e.e.getValeurNature().getCode());
		// Both icons are hidden first so a recycled row does not keep the previous item's icons.
		// getPremiereLigne then recomputes the flags that decide whether they are shown.
		holder.arriveeSite.setVisibility(View.GONE);
		holder.arriveeDepanneuse.setVisibility(View.GONE);

		if (nature != null) {
			
			// L'image de la nature dans la partie gauche.
			holder.nature.setImageBitmap((Bitmap) RessourcesControleurFactory.getInstance().getNatureImage(nature));
			// La premiere ligne de texte.
			holder.premiereLigne.setText(getPremiereLigne(holder, e.e));
			// This depends on getPremiereLigne having just run, because it resets and refills
			// holder.dateArriveeSite and holder.dateArriveeDepanneuse for this row.
			if (holder.dateArriveeSite != null)
				holder.arriveeSite.setVisibility(View.VISIBLE);
			if (holder.dateArriveeDepanneuse != null)
				holder.arriveeDepanneuse.setVisibility(View.VISIBLE);

			// La deuxieme ligne de texte : localisation.
			remplirSecondeLigne(holder.secondeLigne, e.e);
			convertView.setVisibility(View.VISIBLE);

		} else {

			// The arrival icons stay hidden and the location line is cleared for an unknown
			// nature.
			holder.premiereLigne.setText(R.string.erreurnatureintrouvable);
			holder.secondeLigne.setText("");
			holder.nature.setImageResource(R.drawable.erreurphoto);
		}

		return convertView;
	}

	private int getImageEtat(EvenementAvecDistance e) {

		// On va prendre l'état le plus critique
		// Distribution de priorité / erreur (3) > programme > traite / lu / non lu
		if (e.e.getType() == 2)
			return e.e.isProgramme() ? R.drawable.programme : R.drawable.usager;
		if (e.e.getEtat() == 3)
			return R.drawable.erreur;
		else if (e.e.isProgramme()) {
			return R.drawable.programme;
		}
		if (PrismUtils.estEtatEvenementTraiteActive()) {
			if (e.e.isTraite())
				return R.drawable.traite;
			else if (e.e.isLu())
				return R.drawable.lu;
			else
				return R.drawable.nonlu;
		} else {
			if (e.e.isLu())
				return R.drawable.lu;
			else
				return R.drawable.nonlu;
		}
	}

	/**
	 * Construit la premiere ligne (nature, date et heure de creation, code) et renseigne dans le holder
	 * l'arrivee sur site et la presence de depanneurs.
	 * 
	 * @param holder
	 * @param e
	 *            l'évenement
	 * @return le texte de la premiere ligne
	 */
	private String getPremiereLigne(final ViewHolder holder, final Evenement e) {

		// The date and time formats follow the device's locale and 12/24-hour settings.
		DateFormat df = android.text.format.DateFormat.getDateFormat(context);
		DateFormat tf = android.text.format.DateFormat.getTimeFormat(context);
		final Nature natureinterv = IdentificationControleurFactory.getInstance().natureForCode(
				e.getValeurNature().getCode());
		StringBuffer buf = new StringBuffer();
		if (natureinterv != null) {

			// Result shape: "<label> le <date> à <time> " with a trailing space. Because of that
			// space, an appended code gives two spaces before the dash. An unknown nature falls
			// back to the raw nature code.
			buf.append(natureinterv.getLabel() + " le " + df.format(new Date(e.getDateCreation())) + " à "
					+ tf.format(new Date(e.getDateCreation())) + " ");
		} else {
			buf.append(e.getValeurNature().getCode() + " le " + df.format(new Date(e.getDateCreation())) + " à "
					+ tf.format(new Date(e.getDateCreation())) + " ");

		}
		// These fields are reset on each call so a recycled holder never carries another event's
		// values.
		holder.dateArriveeSite = null;
		holder.dateArriveeDepanneuse = null;
		holder.dateRetourBase = null;
		// Any exception leaves the flag null, for example a cast failure when the field is not a
		// date-time value.
		try {
			ValeurChampDateHeure vDh = (ValeurChampDateHeure) MetierCommun.getValeurChamp(e, "dateArriveeSite");
			// Only a positive date value counts as an arrival on site.
			if (null != vDh && 0 < MetierCommun.getValeurDateLong(vDh)) {
				// Builds a zero-padded HHMM string, e.g. hour 9 and minute 5 give "0905". getView
				// only tests it for null.
				String heure = vDh.getHeure() < 10 ? "0" + vDh.getHeure() : String.valueOf(vDh.getHeure());
				String minute = vDh.getMinute() < 10 ? "0" + vDh.getMinute() : String.valueOf(vDh.getMinute());
				holder.dateArriveeSite = heure + minute;
			}

		} catch (Exception exp) {
		}

		try {
			ValeurChampMultiCheckBox vDepan = (ValeurChampMultiCheckBox) MetierCommun.getValeurChamp(e,
					"depanneurs");
			// The flag becomes "1" when the multi-checkbox's selected values contain the
			// "Dépanneurs" entry. getView only tests it for null.
			if (null != vDepan) {
				boolean estDedans = MetierCommun.estDedans(vDepan.getValeursSelectionnee(), "Dépanneurs");
				if (MetierCommun.estDedans(vDepan.getValeursSelectionnee(), "Dépanneurs")) {
					holder.dateArriveeDepanneuse = "1";
				}
			}
		} catch (Exception exp) {
		}

		// The event code is appended only when the configuration enables it and the event has one.
		if (ConfigurationControleurFactory.getInstance().isAfficheIdEvenement() && e.getCodeEvenement() != null) {

			buf.append(" - " + e.getCodeEvenement());

		}

		final String string = buf.toString();

		return string;
	}

	/**
	 * Retourne un texte indiquant la localisation de l'évenement, en tenant compte des classes
	 * métiers paramétrées.
	 * 
	 * @param nature
	 * @param e
	 * @return
	 */
	public String getAffichageLocalisation(Nature nature, Evenement e) {
		// Gives the position of the event's voie in the nature's configured voies, or -1 when it
		// is absent. In that case no PR part is added.
		int indiceVoie = MetierCommun.getIndiceObjetListe(nature.getLocalisation().getVoies(), e
				.getLocalisation().getVoie());
		boolean voiePr = (indiceVoie > -1) ? (((Voie) nature.getLocalisation().getVoies().get(indiceVoie)).isPr())
				: false;

		// The axis is replaced by the location complement when it is a SIG road name and the
		// complement is not empty.
		String affichageAxe = (MetierCommun.estNomRouteSIG(e.getLocalisation().getAxe()) && !MetierCommun
				.estVide(e.getLocalisation().getComplementLocalisation())) ? e.getLocalisation()
				.getComplementLocalisation() : e.getLocalisation().getAxe();

		// For a PR voie the text is "<axis> - <PR text>". getLocalisationPr returns "" when the
		// start PR is -1, which leaves "<axis> - ".
		return voiePr ? affichageAxe + " - " + getLocalisationPr(e) : affichageAxe;
	}

	/**
	 * Affiche la commune / la voie / un complément de localisation s'il y a. Ce complément
	 * dépend du type de la voie (pr ou tunnel), et comme la valeur est paramétrable cela ne
	 * peut pas être configuré autrement que dans le code.
	 * 
	 * @param tv
	 * @param e
	 */
	private void remplirSecondeLigne(final TextView tv, final Evenement e) {
		// When the nature code is unknown, the TextView is left as it was.
		Nature nature = IdentificationControleurFactory.getInstance().natureForCode(e.getValeurNature().getCode());
		if (nature != null) {

			String secondeligneSBB = "";
			// Etat de localisation : 2 = localise, 1 = non localise, 3 = erreur
			if (e.getEtat() == 2) {
				// Builds "<location> / <commune> / <tunnel text>", skipping empty parts.
				secondeligneSBB += getAffichageLocalisation(nature, e);
				// The commune stands alone when the location text is empty; otherwise it is joined
				// with " / ".
				if (!GLS.estVide(e.getLocalisation().getCommune()))
					secondeligneSBB += secondeligneSBB.isEmpty() ? e.getLocalisation().getCommune() : " / "
							+ e.getLocalisation().getCommune();

				final String stringLocalisationSpecifiqueVoie = getLocalisationSpecifiqueVoie(e);
				if (!GLS.estVide(stringLocalisationSpecifiqueVoie))
					secondeligneSBB += " / " + stringLocalisationSpecifiqueVoie;
				// On colorie en noir
				tv.setTextColor(context.getResources().getColor(R.color.presquenoir));
			} else if (e.getEtat() == 1) {

				secondeligneSBB += context.getString(R.string.non_localise);
				// On colorie en rouge
				tv.setTextColor(context.getResources().getColor(R.color.red));
			} else if (e.getEtat() == 3) {

				// Shows the event's own error message in COULEUR_TEXT_ERREUR.
				secondeligneSBB += e.getErreur();
				tv.setTextColor(COULEUR_TEXT_ERREUR);
			}
			// For a state other than 1, 2 or 3 the text is empty and the colour keeps whatever the
			// recycled view had.
			tv.setText(secondeligneSBB);
		}
	}

	private String getLocalisationSpecifiqueVoie(Evenement e) {

		StringBuffer serieSousLignes = new StringBuffer();

		// Only tunnel voies produce text: the tunnel location of the event's point particulier
		// among PrismUtils.getTunnels, followed by a space. Any other voie yields "".
		if (Voie.isTunnel(e.getLocalisation().getVoie())) {

			StringBuffer buffer = MetierCommun.getLocalisationTunnel(e.getLocalisation().getPointParticulier(),
					PrismUtils.getTunnels());
			serieSousLignes.append(buffer.toString());
			serieSousLignes.append(" ");
		}
		return serieSousLignes.toString();

	}

	private String getLocalisationPr(Evenement e) {

		int prDebut = e.getLocalisation().getPrDebut();
		int prFin = e.getLocalisation().getPrFin();
		int absDebut = e.getLocalisation().getAbsPrDebut();
		int absFin = e.getLocalisation().getAbsPrFin();
		String deptDebut = e.getLocalisation().getDeptDebut();
		String deptFin = e.getLocalisation().getDeptFin();

		// A department is prefixed through LocalisantPr.toString only when it is non-empty and not
		// "-1". Otherwise the bare PR number is used.
		String strDebut = (!GLS.estVide(deptDebut) && !deptDebut.equals("-1")) ? LocalisantPr.toString(
				String.valueOf(prDebut), deptDebut) : String.valueOf(prDebut);
		String strFin = "";
		if (!GLS.estVide(deptFin) && !deptFin.equals("-1")) {

			strFin = LocalisantPr.toString(String.valueOf(prFin), deptFin);
		} else {
			strFin = String.valueOf(prFin);
		}

		// A start PR of -1 means no PR, so nothing is shown.
		if (prDebut == -1) {
			return "";
		}
		// Only the start point is displayed. For example, PR 12 with no department and abscissa
		// 350 gives "PR12+350".
		return "PR" + strDebut + getLibelleAbscissePr(absDebut);
	}

	private String getLibelleAbscissePr(int pk) {

		String libelle = "";
		// A negative abscissa keeps its own minus sign, e.g. -20 gives "PR12-20". Zero gives "+0".
		if (pk < 0) {
			libelle = String.valueOf(pk);
		} else {
			libelle = "+" + pk;
		}
		return libelle;
	}

	/**
	 * Le ViewHolder est un objet associé a chaque vue item : la première ligne est
	 * composée d'une icone et d'un texte, la deuxième ligne contient aussi un texte.
	 * 
	 */
	class ViewHolder {

		public ImageView nature; // Image de la nature (cote gauche)

		/**
		 * Shown only when dateArriveeSite is non-null after getPremiereLigne.
		 */
		public ImageView arriveeSite;
		/**
		 * Shown only when dateArriveeDepanneuse is non-null after getPremiereLigne.
		 */
		public ImageView arriveeDepanneuse;
		public TextView premiereLigne;
		public TextView secondeLigne; // localisation (cote droite)
		public TextView distance; // distance

		public Button modif;
		public Button appel;
		public EvenementAvecDistance e;
		/**
		 * HHMM arrival time, or null. It is filled by getPremiereLigne and only its nullness is
		 * read.
		 */
		public String dateArriveeSite;
		/**
		 * "1" when the tow-truck checkbox is selected, otherwise null.
		 */
		public String dateArriveeDepanneuse;
		public String dateRetourBase;
		public ImageView gotoInter;
	}

	

	private void afficherPhotosEvenement(final AstreinteEnCours e) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater li = LayoutInflater.from(context);

		View v = li.inflate(R.layout.displayphotospopup, null);
		ImageView image = (ImageView) v.findViewById(R.id.image);
		image.setImageBitmap(BitmapFactory.decodeFile(getCheminPhotosEvenement(e.e) + e.e.getPhotos().get(0)));
		// build dialog
		builder.setView(v);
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

	private static String getCheminPhotosEvenement(Evenement e) {
		return MetierCommun.getCheminPhotosEvenement(RessourcesControleurFactory.getInstance()
				.getCheminRepertoirePhotoEvenements(), e);
	}

	/**
	 * Stops the periodic refresh and interrupts one that is running. Without this call, the
	 * scheduler thread keeps calling update every 5 seconds after the list is gone.
	 */
	public void dispose() {
		scheduledThreadPoolExecutor.shutdownNow();
	}

	public void ouvrirEvenement(final AstreinteEnCours e) {

	}

}
