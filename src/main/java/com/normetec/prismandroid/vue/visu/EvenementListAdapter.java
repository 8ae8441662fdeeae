/*
 * Keeps a list of events refreshed from a background loop and fills one row per event. The
 * constructor registers the adapter for location updates, which only store the latest fix. It also
 * schedules update() once per second. update() starts a worker thread that queries the event
 * manager, around the current fix when the host asks for GPS filtering or with 100 otherwise,
 * filters the result by the host's module code, and hands it to the UI thread, which replaces
 * mEvenements and notifies the list. getView reads that list and the same fix to draw distance,
 * heading, state icon and two text lines. dispose() stops both the location listener and the loop.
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
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.normetec.prismandroid.MetierCommun;
import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.model.Utilisateur;
import com.normetec.prismandroid.model.Voie;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.model.evenements.Nature;
import com.normetec.prismandroid.service.PositionFactory;
import com.normetec.prismandroid.service.evenement.EvenementAvecDistance;
import com.normetec.prismandroid.service.evenement.EvenementManagerFactory;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.service.ressources.RessourcesControleurFactory;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.normetec.prismandroid.vue.util.ProfilUtils;
import com.neogls.prismandroid.R;

import gls.localisation.pr.LocalisantPr;
import gls.outils.GLS;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Gère l'affichage de la liste des evenements.
 */
public class EvenementListAdapter extends BaseAdapter implements
		LocationListener {
	
	/** Tag utilisé pour les LogCat */
	private static final String LOGCAT_TAG = "EvenementListAdapter";
	
	/** Couleur du texte des événements en erreur */
	private int COULEUR_TEXT_ERREUR = Color.rgb(255, 0, 0);
	
	/**
	 * Activity used for system services, strings, the UI-thread hand-off and the photo dialog.
	 */
	private Activity context;
	/**
	 * Host queried on every refresh for the GPS and module filters, and called back when the user
	 * asks to edit an event from the photo dialog.
	 */
	private ListeDesEvenementsFragment.HotePourListeDesEvenement hote;
	/**
	 * Latest filtered result; null until the first refresh reaches the UI thread, and only ever
	 * replaced whole, on the UI thread.
	 */
	private List<EvenementAvecDistance> mEvenements;
	private LayoutInflater inflater;
	/**
	 * Formats kilometre values with exactly one decimal and no grouping, e.g. 1.94 gives 1.9, with
	 * the locale's decimal separator.
	 */
	private DecimalFormat df;
	/**
	 * Last fix delivered by the location provider, read by the worker thread for the query and by
	 * getView for the relative heading.
	 */
	private Location positionCourante;
	private LocationManager locationManager;
	/**
	 * Radius in metres passed to the proximity query, and the threshold above which getView hides
	 * a row.
	 */
	private int maxDistance;
	/**
	 * Set while a worker thread is querying, so the one-second tick skips a new query instead of
	 * stacking them.
	 */
	private boolean rechercheEnCours;
	/**
	 * Single-thread scheduler driving update(); stopped by dispose().
	 */
	private ScheduledThreadPoolExecutor scheduledThreadPoolExecutor;

	/**
	 * Constructeur
	 * @param context Activité contenant la liste d'événements
	 * @param hote Pour avoir certaines réponses de l'utilisateur
	 */
	public EvenementListAdapter(Activity context, ListeDesEvenementsFragment.HotePourListeDesEvenement hote) {
		this.context = context;
		this.hote = hote;
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// A minimum time and distance of 0 ask for every update the configured provider emits.
		locationManager.requestLocationUpdates(
				ConfigurationControleurFactory.getInstance()
						.getLocalisationProvider(), 0, 0, this);
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Read once here, so a changed threshold only applies to adapters built afterwards.
		maxDistance = ConfigurationControleurFactory.getInstance()
				.getSeuilAffichageEvenementProches();
		df = new DecimalFormat();
		df.setMaximumFractionDigits(1);
		df.setMinimumFractionDigits(1);
		df.setGroupingUsed(false);
		rechercheEnCours = false;

		// boucle de mise a jour
		scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
		// The first tick runs immediately, then every 1000 ms; each tick only starts a worker
		// thread, so the scheduler thread returns quickly.
		scheduledThreadPoolExecutor.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				update();
			}
		}, 0, 1000, TimeUnit.MILLISECONDS);

	}

	/**
	 * Libère les ressources : retire l'écoute de la position et arrête la boucle de mise à jour.
	 */
	public void dispose() {
		// Unregisters this listener so the location service drops its reference to the adapter.
		locationManager.removeUpdates(this);
		locationManager = null;
		notifyDataSetInvalidated();
		// shutdown() stops further periodic runs; a worker thread already started still completes
		// and posts its result.
		scheduledThreadPoolExecutor.shutdown();
	}

	/**
	 * Relance la requêtage pour lister les événements.
	 */
	private void update() {
		// Only the scheduler's single thread calls update(), so at most one query runs at a time.
		if (!rechercheEnCours) {
			rechercheEnCours = true;
			Log.d(LOGCAT_TAG, "Lancement de l'actualisation de la liste des événements...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					long tps = System.currentTimeMillis();
					List<EvenementAvecDistance> list;
					// With GPS filtering but no fix yet, the list is emptied rather than falling
					// back to the unfiltered query.
					if (hote.filtreEvenementParGps()) {
						if (positionCourante != null) {
							Position p = PositionFactory
									.positionDepuisLocation(positionCourante);
							list = EvenementManagerFactory.getInstance(context)
									.listerEvenements(p, maxDistance);
						} else {
							list = new ArrayList<EvenementAvecDistance>(0);
						}
					} else {
						list = EvenementManagerFactory.getInstance(context)
								.listerEvenements(100);
					}
					// Built fresh on each refresh so the UI thread receives a list that the worker
					// no longer touches.
					final List<EvenementAvecDistance> listeEvtTmp = new ArrayList<EvenementAvecDistance>();
					int codeModuleMetier = hote.filtreModuleMetier();
					// -1 means no module filter: every queried event is kept.
					if (codeModuleMetier == -1) {
						listeEvtTmp.addAll(list);
					} else if (PrismUtils
							.signalementEvenementPatrouillageSiCreationAutorisee()) {
						// When patrol event creation is allowed, events with module code 0 are
						// kept alongside the chosen module; e.g. with chosen code 5, codes 5 and 0
						// pass and 3 is dropped.
						for (EvenementAvecDistance e : list) {
							if (e.codeMM == codeModuleMetier || e.codeMM == 0) {
								listeEvtTmp.add(e);
							}
						}
					} else if (ProfilUtils.moduleMetierAParametreNaturesAutorisees(IdentificationControleurFactory.getInstance().getModuleMetier())) {
						//filtrage du modul metier de l'utilisateur par les natures
						for (EvenementAvecDistance e : list) {
							// Here the chosen code is not compared; an event must be in the user's
							// current module and its nature code must be allowed for that module.
							if (PrismUtils.estEnMM(e.codeMM) && ProfilUtils.estNatureAutorisee(IdentificationControleurFactory.getInstance().getModuleMetier(), e.e.getValeurNature().getCode())) {
								listeEvtTmp.add(e);
							}
						}						
					} else {
						// Default case: only an exact match on the chosen module code is kept.
						for (EvenementAvecDistance e : list) {
							if (e.codeMM == codeModuleMetier) {
								listeEvtTmp.add(e);
							}
						}
					}

					// Cleared before posting, so the next tick may start a new query while this
					// result still waits for the UI thread.
					rechercheEnCours = false;
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Swapping the reference on the UI thread keeps getCount and getView
							// consistent within one layout pass.
							mEvenements = listeEvtTmp;
							notifyDataSetChanged();
						}
					});
					Log.d(LOGCAT_TAG,"Recherche des événements terminée en "
							+ (System.currentTimeMillis() - tps) + "ms. Nombre d'événements trouvés : " + listeEvtTmp.size());

				}
			}).start();
		}
	}

	@Override
	public int getCount() {
		// Zero before the first refresh, so the list draws empty instead of reading a null list.
		return (mEvenements == null) ? 0 : mEvenements.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the wrapped event, not the distance wrapper.
		return mEvenements.get(position).e;
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids do not follow an event across refreshes.
		return position;
	}

	/**
	 * Remplit la vue d'un evenement dans la liste
	 */
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// Handles a position past the current size: an empty list returns null, otherwise row 0 is
		// drawn in its place.
		if (position >= getCount()) {
			Log.wtf(LOGCAT_TAG, "demande vue " + position + " alors que count=" + getCount());
			if (getCount() == 0) {
				Log.wtf(LOGCAT_TAG, "list is empty, returning null");
				return null;
			} else {
				Log.wtf(LOGCAT_TAG, "returning item 0...");
				position = 0;	
			}
		}

		// Even rows and odd rows get alternating background colours.
		final EvenementAvecDistance evt = mEvenements.get(position);
		//coloriage des lignes paires ou impaires
		final int couleurfond = (position % 2 == 0) ? PrismUtils.COULEUR_LIGNE_PAIRE
				: PrismUtils.COULEUR_LIGNE_IMPAIRE;

		ViewHolder viewHolder;

		// New rows inflate the layout and cache their child views in a ViewHolder kept as the tag;
		// recycled rows reuse that holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.evenementlistitem, null);
			viewHolder = new ViewHolder();
			viewHolder.cap = (ImageView) convertView
					.findViewById(R.id.imagecap);
			viewHolder.distance = (TextView) convertView
					.findViewById(R.id.textedistanceevenement);
			viewHolder.nature = (ImageView) convertView
					.findViewById(R.id.imagenature);
			viewHolder.premiereLigne = (TextView) convertView
					.findViewById(R.id.textepremiereligne);
			viewHolder.secondeLigne = (TextView) convertView
					.findViewById(R.id.textesecondeligne);
			viewHolder.layoutDistance = convertView
					.findViewById(R.id.layoutDistance);
			viewHolder.buttonPhoto = convertView
					.findViewById(R.id.buttonVoirPhoto);
			viewHolder.imageetat = (ImageView) convertView
					.findViewById(R.id.imageetat);
			final ViewHolder holder = viewHolder;
			// The listener reads holder.e at click time, so a recycled row opens the photos of the
			// event it currently shows, as set further down.
			viewHolder.buttonPhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					afficherPhotosEvenement(holder.e);
				}
			});
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Background is reset on every bind because a recycled row may come from the other parity.
		convertView.setBackgroundColor(couleurfond);
		viewHolder.nature.setBackgroundColor(couleurfond);
		viewHolder.premiereLigne.setBackgroundColor(couleurfond);
		viewHolder.secondeLigne.setBackgroundColor(couleurfond);

		// On met la distance et la direction de l'evenement
		if (evt.avecDistance) {

			float angle;
			float bearing;
			
			// Negative bearings are mapped into 0–360, e.g. -90 becomes 270.
			if (evt.bearing < 0) {
				bearing = 360 + evt.bearing;
			} else {
				bearing = evt.bearing;
			}
			
			// Angle relative to the device heading; e.g. event bearing 30 and heading 350 give
			// -320, wrapped to 40.
			angle = bearing - positionCourante.getBearing();
			if (angle < 0) {
				angle = 360 + angle;
			}
			Log.v(LOGCAT_TAG,"direction=" + positionCourante.getBearing() + " bearing="
					+ bearing + " angle=" + angle);
			viewHolder.layoutDistance.setVisibility(View.VISIBLE);
			viewHolder.cap.setVisibility(View.VISIBLE);
			// The arrow drawable picks its frame from the level, here the angle truncated to whole
			// degrees.
			viewHolder.cap.setImageLevel((int) angle);

			viewHolder.distance.setVisibility(View.VISIBLE);
			// Beyond the threshold the text is set in kilometres with the km unit, but the whole
			// row is set GONE.
			if (evt.distance > maxDistance) {
				// Avoir des entiers si float : 1900m --> 1,9km au lieu de 1km
				float km = evt.distance / 1000;
				df.format(km);
				viewHolder.distance.setText(df.format(km)
						+ context.getString(R.string.unitekilometres));
				// On n'affiche pas ceux qui sont trop loin
				convertView.setVisibility(View.GONE);
			} else {
				// Within range the distance is shown in whole metres, truncated, e.g. 249.8 gives
				// 249.
				viewHolder.distance.setText("" + (int) evt.distance
						+ context.getString(R.string.unitemetres));
				convertView.setVisibility(View.VISIBLE);
			}
		} else {
			// S'il n'y a pas de distance on cache la distance et la direction
			viewHolder.layoutDistance.setVisibility(View.GONE);
			viewHolder.cap.setVisibility(View.INVISIBLE);
			viewHolder.distance.setVisibility(View.INVISIBLE);
			// Visibility is reset because a recycled row may have been hidden as too far away.
			convertView.setVisibility(View.VISIBLE);
		}

		// affichage du bouton loupe
		if (evt.e.getPhotos().size() > 0) {
			viewHolder.buttonPhoto.setVisibility(View.VISIBLE);
			viewHolder.e = evt;
		} else {
			viewHolder.buttonPhoto.setVisibility(View.GONE);
		}

		viewHolder.imageetat.setImageResource(getImageEtat(evt));

		// Mises à jour de la première et seconde ligne
		Nature n = IdentificationControleurFactory.getInstance().natureForCode(
				evt.e.getValeurNature().getCode());
		// For an unknown nature code, the row shows the error text and image and its visibility is
		// left as set above.
		if (n != null) {
			viewHolder.nature.setImageBitmap((Bitmap) RessourcesControleurFactory
					.getInstance().getNatureImage(n));
			viewHolder.premiereLigne.setText(getPremiereLigne(evt.e));
			remplirSecondeLigne(viewHolder.secondeLigne, evt.e);
			convertView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.premiereLigne.setText(R.string.erreurnatureintrouvable);
			viewHolder.secondeLigne.setText("");
			viewHolder.nature.setImageResource(R.drawable.erreurphoto);
		}

		return convertView;
	}

	/**
	 * Get de la bonne image d'état de la notification.
	 * 
	 * @param evt
	 * @return
	 */
	private int getImageEtat(EvenementAvecDistance evt) {
		// Starts from the scheduled icon; a type 2 event gets the user icon unless scheduled;
		// other types get the error icon in state 3, or a read-status icon when not scheduled.
		int valeurImage = R.drawable.programme;
		// type 2 : evenement usager
		if (evt.e.getType() == 2) {
			if (!evt.e.isProgramme()) {
				valeurImage = R.drawable.usager;
			}
		} else {
			// etat 3 : erreur
			if (evt.e.getEtat() == 3) {
				valeurImage = R.drawable.erreur;
			} else if (!evt.e.isProgramme()) {
				// E.g. a type 1 event in state 2, not scheduled, read but not processed, with the
				// processed state enabled, gives lu.
				valeurImage = R.drawable.nonlu;
				// When the processed state is enabled, processed takes precedence over read;
				// otherwise only read and unread are distinguished.
				if (PrismUtils.estEtatEvenementTraiteActive()) {
					if (evt.e.isTraite()) {
						valeurImage = R.drawable.traite;
					} else if (evt.e.isLu()) {
						valeurImage = R.drawable.lu;
					}
				} else {
					if (evt.e.isLu()) {
						valeurImage = R.drawable.lu;
					}
				}

			}
		}
		return valeurImage;

	}

	/**
	 * On va chercher la premiere ligne à mettre dans la cellule
	 * 
	 * @param e
	 */
	private String getPremiereLigne(Evenement e) {
		// Both formats follow the device locale and its 12/24-hour setting.
		@SuppressWarnings("deprecation")
		java.text.DateFormat dateFormat = android.text.format.DateFormat
				.getDateFormat(context);
		java.text.DateFormat timeFormat = android.text.format.DateFormat
				.getTimeFormat(context);

		StringBuffer premiereLigne = new StringBuffer();
		Nature nature = IdentificationControleurFactory.getInstance()
				.natureForCode(e.getValeurNature().getCode());
		Utilisateur u = IdentificationControleurFactory.getInstance()
				.getUtilisateur(e.getCodeUtilisateur());
		String loginAffiche;
		// Falls back to the raw user code when the user is not known locally.
		if (u == null) {
			loginAffiche = e.getCodeUtilisateur();
		} else {
			loginAffiche = u.getNom();
		}

		// creation de la premiere ligne
		if (nature != null) {
			// Nature label, or its code when the nature is unknown, then creation date, time and
			// author name.
			premiereLigne.append(nature.getLabel() + " le "
					+ dateFormat.format(new Date(e.getDateCreation())) + " à "
					+ timeFormat.format(new Date(e.getDateCreation())) + " "
					+ loginAffiche);
		} else {
			premiereLigne.append(e.getValeurNature().getCode() + " le "
					+ dateFormat.format(new Date(e.getDateCreation())) + " à "
					+ timeFormat.format(new Date(e.getDateCreation())) + " "
					+ loginAffiche);
		}
		// Ajouté l'id si necessaire
		if (ConfigurationControleurFactory.getInstance().isAfficheIdEvenement()
				&& e.getCodeEvenement() != null) {
			// The event code is appended only when the setting is on and the event has a code.
			premiereLigne.append(" - " + e.getCodeEvenement());
		}
		return premiereLigne.toString();
	}

	/**
	 * On va rechercher la seconde ligne à mettre dans la cellule
	 * 
	 * @param textViewSecondeLigne
	 * @param e
	 */
	private void remplirSecondeLigne(TextView textViewSecondeLigne, Evenement e) {
		Nature nature;
		String secondeLigne = "";
		// Creation de la seconde ligne peut etre changée si besoin
		nature = IdentificationControleurFactory.getInstance().natureForCode(
				e.getValeurNature().getCode());
		// Nothing is written when the nature is unknown; getView then clears the line itself.
		if (nature != null) {
			try {
				// Prefers the event's own description value; otherwise the nature's first
				// description value marked [!], or [!!] when the nature has none; any exception,
				// such as an empty value list, gives [!!!].
				if (e.getValeurNature() != null
						&& e.getValeurNature().getDescription() != null) {
					secondeLigne = e.getValeurNature().getDescription()
							.getValeur() + " ";
				} else {
					if (nature.getDescription() != null) {
						secondeLigne = "[!] "
								+ nature.getDescription().getValeurs().get(0);
					} else {
						secondeLigne = "[!!] "
							+ nature.getDescription();
					}
				}
			} catch (Throwable t) {
				Log.e(LOGCAT_TAG, "[ERR DESC 2NDE LIGNE] " + e.getCodeEvenement()
						+ " " + nature.getCode(), t);
				secondeLigne = "[!!!] ";
			}

			// etat 2 : localise
			if (e.getEtat() == 2) {
				// Seulement si ce n'est pas vide, evite ceci : Axe : [aucune]
				if (!GLS.estVide(e.getLocalisation().getAxe()))
					secondeLigne += context.getString(R.string.prefix_axe) + " "
							+ e.getLocalisation().getAxe() + " - ";
				// Computed here but appended last, after the commune and the tunnel location.
				String localisationPr = getLocalisationPr(e);
				// Seulement si ce n'est pas vide, evite ceci : Commune : [aucune]
				if (!GLS.estVide(e.getLocalisation().getCommune()))
					secondeLigne += context
							.getString(R.string.prefix_commune)
							+ " "
							+ e.getLocalisation().getCommune();

				String localisationSpecifiqueVoie = getLocalisationSpecifiqueVoie(e);
				if (!GLS.estVide(localisationSpecifiqueVoie))
					secondeLigne += " - " + localisationSpecifiqueVoie;
				if (!GLS.estVide(localisationPr))
					secondeLigne += " - " + localisationPr;
				// A located event (state 2) reads as description, axis, commune, tunnel location
				// and PR range, each joined by " - " when present.
				textViewSecondeLigne.setTextColor(context.getResources()
						.getColor(R.color.presquenoir));

			// etat 1 : non localise
			} else if (e.getEtat() == 1) {
				// A non-located event (state 1) gets the fixed label in red.
				secondeLigne += context.getString(R.string.non_localise);
				textViewSecondeLigne.setTextColor(context.getResources()
						.getColor(R.color.red));

			// etat 3 : erreur
			} else if (e.getEtat() == 3) {
				// An event in error (state 3) shows its error text in the error colour.
				secondeLigne += e.getErreur();
				textViewSecondeLigne.setTextColor(COULEUR_TEXT_ERREUR);
			}
			// For states other than 1, 2 and 3, only the description is shown and the text colour
			// is left unchanged.
			textViewSecondeLigne.setText(secondeLigne);
		}
	}

	/**
	 * Si la voie est un tunnel, on met la localisation dans le tunnel
	 * 
	 * @param e
	 * @return
	 */
	private String getLocalisationSpecifiqueVoie(Evenement e) {
		StringBuffer sb = new StringBuffer();

		// Empty unless the road is a tunnel; then the tunnel location text followed by a space.
		if (Voie.isTunnel(e.getLocalisation().getVoie())) {
			sb.append(MetierCommun.getLocalisationTunnel(
					e.getLocalisation().getPointParticulier(),
					PrismUtils.getTunnels()).toString());
			sb.append(" ");
		}

		return sb.toString();
	}

	/**
	 * On va retourner localisation PR
	 * 
	 * @param e
	 */
	private String getLocalisationPr(Evenement e) {
		String lprDebut = "";
		String lprFin = "";

		int prDebut = e.getLocalisation().getPrDebut();
		int prFin = e.getLocalisation().getPrFin();
		int absprDebut = e.getLocalisation().getAbsPrDebut();
		int absprFin = e.getLocalisation().getAbsPrFin();
		String kDebut = e.getLocalisation().getDeptDebut();
		String kFin = e.getLocalisation().getDeptFin();

		// A department that is neither empty nor "-1" is passed to LocalisantPr for formatting;
		// otherwise the bare PR number is used.
		if (!GLS.estVide(kDebut) && !kDebut.equals("-1")){
			lprDebut = LocalisantPr.toString(String.valueOf(prDebut), kDebut);
		} else {
			lprDebut = String.valueOf(prDebut);
		}
		
		if (!GLS.estVide(kFin) && !kFin.equals("-1")){
			lprFin = LocalisantPr.toString(String.valueOf(prFin), kFin);
		} else {
			lprFin = String.valueOf(prFin);
		}			

		// -1 on both ends means no PR, so nothing is shown.
		if (prDebut == -1 && prFin == -1) {
			return "";
		}
		// Si longueur 0 donc pas pr fin, mais si pr debut different de pr fin
		// ou abscisses differentes on met la fin
		if (prFin == -1 || (prDebut == prFin && absprDebut == absprFin)) {
			// A single point when there is no end PR or both PR and abscissa match, e.g. PR 12 and
			// abscissa 300 with no department give " au PR12+300"; otherwise a range such as " du
			// PR12+300 au PR13+0".
			return " au PR" + lprDebut + getLibelleAbscissePr(absprDebut);
		} else {
			return " du PR" + lprDebut + getLibelleAbscissePr(absprDebut)
					+ " au PR" + lprFin + getLibelleAbscissePr(absprFin);
		}
	}

	/**
	 * 
	 * @param absPr
	 * @return Si l'abscisse PR est negative, on retourne juste le nombre.
	 * Si elle est positive on rajoute un signe plus.
	 */
	private String getLibelleAbscissePr(int absPr) {
		// Zero counts as positive and gets a plus sign, e.g. 0 gives +0 and -20 gives -20.
		if (absPr < 0)
			return String.valueOf(absPr);
		return "+" + absPr;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Only stored here; the next refresh tick and the next getView read it.
		this.positionCourante = location;
	}

	/**
	 * Provider state changes are ignored, and the last fix stays in use.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	/**
	 * Shows only the first photo, decoded from the event's photo path joined with the photo name;
	 * the button that opens this is only visible when the event has photos.
	 */
	private void afficherPhotosEvenement(final EvenementAvecDistance evt) {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);

		View view = LayoutInflater.from(context).inflate(
				R.layout.displayphotospopup, null);
		// seule la premiere photo est affichee

		ImageView imageView = (ImageView) view.findViewById(R.id.image);

		imageView.setImageBitmap(BitmapFactory
				.decodeFile(getCheminPhotosEvenement(evt)
						+ evt.e.getPhotos().get(0)));
		builderSingle.setView(view);
		builderSingle.setNeutralButton(R.string.closepreview,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// System.gc() asks the runtime to reclaim memory, such as the decoded
						// bitmap's, once the dialog is closed.
						System.gc();
					}
				});
		builderSingle.setPositiveButton(R.string.modifierevenement,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Hands the event to the host, which opens it for editing.
						hote.onEditEvenement(evt.e);
					}
				});
		builderSingle.setTitle(R.string.previewtitle);
		PrismUtils.afficherDialog(context, builderSingle);
	}

	/**
	 * On cherche les photos d'un evenement
	 * 
	 * @param evt
	 * @return
	 */
	private static String getCheminPhotosEvenement(final EvenementAvecDistance evt) {
		// Builds the event's photo path from the configured photo root; the result is concatenated
		// directly with the file name, so it serves as a directory prefix.
		return MetierCommun.getCheminPhotosEvenement(
				RessourcesControleurFactory.getInstance()
						.getCheminRepertoirePhotoEvenements(), evt.e);
	}

	/**
	 * Contient les vues pour ne pas les re-chercher
	 */
	class ViewHolder {
		/**
		 * Direction arrow whose image level is set to the relative angle.
		 */
		public ImageView cap;
		public TextView distance;
		public ImageView nature;
		public TextView premiereLigne;
		public TextView secondeLigne;
		/**
		 * Event whose photo button is shown; read by the button's click listener.
		 */
		public EvenementAvecDistance e;
		public View buttonPhoto;
		public View layoutDistance;
		public ImageView imageetat;

	}
}
