/*
 * Builds a modal dialog that asks the user for a list of patrol parameters, or for a free comment
 * when no parameters are given, then stores the answers and runs a follow-up action picked by an
 * action code. Static entry points prepare the ParametrePatrouille list and create the builder.
 * The constructor binds to LocalisationService, inflates the layout and turns each parameter into
 * one or more ComposantManager views. On validation, valider gathers the values of the visible
 * fields into a name-to-value map and saves them through the bound service; fermer then unbinds
 * and runs executerAction. The binder arrives asynchronously in the shared service field, and
 * several validation branches depend on whether it is already set.
 */
package com.normetec.prismandroid.vue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normetec.prismandroid.MapDescription;
import com.normetec.prismandroid.MetierCommun;
import com.normetec.prismandroid.PrismApplication;
import com.normetec.prismandroid.logs.PrismLogs;
import com.normetec.prismandroid.model.ParametrePatrouille;
import com.normetec.prismandroid.model.evenements.champs.Champ;
import com.normetec.prismandroid.model.evenements.champs.ChampDateHeure;
import com.normetec.prismandroid.model.evenements.champs.ChampDropListe;
import com.normetec.prismandroid.model.evenements.champs.ChampMultiCheckBox;
import com.normetec.prismandroid.model.evenements.champs.ChampOneDrive;
import com.normetec.prismandroid.model.evenements.champs.ChampTexte;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChamp;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampCollectionChoixUnique;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampDateHeure;
import com.normetec.prismandroid.scoop.ScoopUtils;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.localisation.LocalisationService;
import com.normetec.prismandroid.service.onedrive.OneDriveUtils;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.service.ressources.RessourcesControleurFactory;
import com.normetec.prismandroid.vue.evenements.ComposantOneDriveItemAdapter;
import com.normetec.prismandroid.vue.evenements.manager.ComposantDateHeureManager;
import com.normetec.prismandroid.vue.evenements.manager.ComposantDropListeManager;
import com.normetec.prismandroid.vue.evenements.manager.ComposantManager;
import com.normetec.prismandroid.vue.evenements.manager.ComposantMultiCheckBoxManager;
import com.normetec.prismandroid.vue.evenements.manager.ComposantOneDriveFolderSelectFileManager;
import com.normetec.prismandroid.vue.evenements.manager.ComposantTextManager;
import com.normetec.prismandroid.vue.map.PrismMapsActivity;
import com.normetec.prismandroid.vue.util.ActionUtils;
import com.normetec.prismandroid.vue.util.MultiSpinner;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.normetec.prismcentral.beans.ListeDestinataireMail;
import com.normetec.prismcentral.beans.onedrive.PrismOneDriveFile;
import com.normetec.prismcentral.beans.onedrive.PrismOneDriveFolder;
import com.normetec.prismcentral.beans.onedrive.PrismOneDriveItem;
import com.neogls.prismandroid.R;

import gls.outils.GLS;
import gls.outils.GLSDate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance is a one-shot builder: the constructor builds the whole form, and afficher creates
 * and shows the dialog. The MultiSpinner listener callback is implemented but empty.
 */
public class SaisieParametres extends AlertDialog.Builder implements MultiSpinner.MultiSpinnerListener {

	private static String LOGCAT_TAG = "AjoutCommentaire";

	/**
	 * Action codes given to the constructor. This class only compares them for equality, in
	 * executerAction and in the two estSaisieParametres predicates.
	 */
	public final static int ACTION_AUCUNE = 0;
	public final static int ACTION_QUITTER = 1;
	public final static int ACTION_DECONNECTER = 2;
	public final static int ACTION_REFRESH = 4;
	public final static int ACTION_FIN_MISSION = 18;
	public final static int ACTION_OUVRIR_CLIENT_MAIL = 300;
	public final static int ACTION_LOCALISATION_NOUVELLE_INTERVENTION = 609;

	/**
	 * These parameter names also serve as keys in the shared parameter map, where envoieMail reads
	 * back the chosen recipients and files.
	 */
	public static final String NOM_COMPOSANT_LISTE_DESTINATAIRE = "listeDestinataires";
	public static final String NOM_COMPOSANT_LISTE_FICHIERS = "listeFichiers";

	/**
	 * ACTION_INIT and ACTION_REFRESH both count as the service-start phase when date fields are
	 * locked. ACTION_INIT has no case in executerAction, so it triggers nothing after closing.
	 */
	public static final int ACTION_INIT = 10;
	public static final int ACTION_DEBUT_TRANSFERT = 11;
	public static final int ACTION_VALIDATION_POINT_PASSAGE = 12;

	/**
	 * These three codes only act when the dialog's context is an ActionInterventionActivity.
	 */
	public static final int ACTION_NOUVELLE_INTERVENTION = 501;
	public static final int ACTION_NOUVELLE_REPRISE_PATROUILLE = 502;
	public static final int ACTION_NOUVELLE_REPRISE_ASTREINTE = 503;

	private LinearLayout listeChamps;
	private EditText commentaire;
	private List<ParametrePatrouille> parametres;
	/**
	 * Managers actually placed in the layout, in display order. Stays null when the dialog has no
	 * parameters, which valider checks for.
	 */
	private List<ComposantManager> vuesParametres;
	private int action;
	private Context activity;
	private Map<String, List<ComposantManager>> mapAgents;
	/**
	 * Folder in which updateListeFichier and addFolder look up the parent of the folder being
	 * shown.
	 */
	private PrismOneDriveFolder root;
	/**
	 * When true, valider also pushes each visible field's text value to
	 * PrismUtils.miseAJourParametresInterventionAgents.
	 */
	private boolean majAgents;
	/**
	 * Set while ajoutParametres runs, so it must be final before the constructor decides whether
	 * to add a cancel button.
	 */
	private boolean aUnParametreObligatoire = false;
	/**
	 * Optional context object. When it is a MiseAJourLocalisationTempReelActivity, validation goes
	 * to passage-point validation instead of a plain comment.
	 */
	private Object objetAssocie;

	/**
	 * With a null parameter list, only the comment box is shown and no action follows.
	 */
	private SaisieParametres(Context context) {
		this(context, null, ACTION_AUCUNE, false, null);
	}

	private SaisieParametres(Context context, List<ParametrePatrouille> parametres, int action, boolean majAgents) {
		this(context, parametres, action, majAgents, null);
	}

	/**
	 * Binding is asynchronous. service stays null until onServiceConnected runs, so a click that
	 * arrives earlier goes down the no-service branches of valider.
	 */
	private SaisieParametres(Context context, List<ParametrePatrouille> parametres, int action, boolean majAgents,
			Object objetAssocie) {
		super(context);
		this.action = action;
		this.activity = context;
		this.parametres = parametres;
		this.majAgents = majAgents;
		this.objetAssocie = objetAssocie;
		connectLocalisationService();

		// on créé le layout du dialog box :
		View dialogLayout = View.inflate(activity, R.layout.dialog_ajouter_commentaire, null);

		listeChamps = (LinearLayout) dialogLayout.findViewById(R.id.liste);

		// Only one of the two is ever shown: the parameter list when parameters exist, otherwise
		// the free comment box.
		if (!GLS.estVide(parametres)) {
			ajoutParametres(listeChamps, parametres);
			listeChamps.setVisibility(View.VISIBLE);
		} else {
			listeChamps.setVisibility(View.GONE);
		}

		commentaire = (EditText) dialogLayout.findViewById(R.id.commentaireIntervention);
		commentaire.setHint(R.string.hintCommentaire);
		if (GLS.estVide(parametres)) {
			commentaire.setVisibility(View.VISIBLE);
		} else {
			commentaire.setVisibility(View.GONE);
		}

		this.setNegativeButton(R.string.valider, new DialogInterface.OnClickListener() {
			// Bouton Valider.
			public void onClick(DialogInterface dialog, int whichButton) {
				// fermer and the follow-up action run only when valider returns true.
				if (valider()) {
					fermer(false);
					dialog.dismiss();
				}
			}
		});

		// This relies on ajoutParametres having already run above. If any field is mandatory,
		// there is no cancel button, and setCancelable(false) also blocks the back key, so the
		// user can only validate.
		if (!aUnParametreObligatoire) {
			this.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
				// Bouton Annuler.
				public void onClick(DialogInterface dialog, int whichButton) {
					fermer(true);
					dialog.dismiss();
				}
			});
		}

		setCancelable(false);

		// on associe le layout au AlertDialog :
		setView(dialogLayout);
	}

	/**
	 * FIN_SERVICE date fields are locked only when the dialog precedes quitting or disconnecting.
	 */
	private boolean estSaisieParametresFinService() {
		return action == ACTION_QUITTER || action == ACTION_DECONNECTER;
	}

	/**
	 * PRISE_SERVICE date fields are locked only for the init and refresh actions.
	 */
	private boolean estSaisieParametresPriseService() {
		return action == ACTION_INIT || action == ACTION_REFRESH;
	}

	/**
	 * Parameters are laid out in MetierCommun.trier order, and one parameter can expand into
	 * several managers (DYNAMIQUE, AGENT). A manager without a view is skipped completely, so it
	 * is neither displayed nor validated. A divider is added after every parameter, even one that
	 * produced no view.
	 */
	private void ajoutParametres(LinearLayout liste, List<ParametrePatrouille> parametres) {
		View composantView;
		vuesParametres = new ArrayList<ComposantManager>();
		if (!GLS.estVide(parametres)) {
			for (ParametrePatrouille p : MetierCommun.trier(parametres)) {
				List<ComposantManager> managers = getComposantsManager(p);
				for (ComposantManager manager : managers) {
					if (manager != null && manager.getView() != null) {
						vuesParametres.add(manager);
						composantView = manager.getView();
						liste.addView(composantView);
						if (!aUnParametreObligatoire && manager.getChamp().estObligatoire()) {
							aUnParametreObligatoire = true;
						}
					}
				}
				liste.addView(View.inflate(activity, R.layout.divider, null));
			}
		}
	}

	/**
	 * Chooses the component by field type. A type not handled here yields an empty list. For
	 * DYNAMIQUE and AGENT, the definition is split into child type names; each is resolved by
	 * PrismUtils.getParametrePatrouilleDynamique and expanded recursively, and null results are
	 * skipped.
	 */
	private List<ComposantManager> getComposantsManager(ParametrePatrouille parametre) {
		List<ComposantManager> managers = new ArrayList<ComposantManager>();
		if (parametre.getTypeChamp().equals(ParametrePatrouille.TypeChamp.DATE_ET_HEURE)) {
			managers.add(createDateTime(parametre));
		} else if (parametre.getTypeChamp().equals(ParametrePatrouille.TypeChamp.TEXTE)) {
			managers.add(createTexte(parametre));
		} else if (parametre.getTypeChamp().equals(ParametrePatrouille.TypeChamp.MULTICHECKBOX)) {
			managers.add(createMultiCheckBox(parametre));
		} else if (parametre.getTypeChamp().equals(ParametrePatrouille.TypeChamp.COMBO)) {
			managers.add(createDropListe(parametre));
		} else if (parametre.getTypeChamp().equals(ParametrePatrouille.TypeChamp.ENTIER)) {
			managers.add(createNumerique(parametre));
		} else if (parametre.getTypeChamp().equals(ParametrePatrouille.TypeChamp.DYNAMIQUE)) {
			for (String nomTypeChamp : MetierCommun.getListe(parametre.getDefinition())) {
				ParametrePatrouille par = PrismUtils.getParametrePatrouilleDynamique(parametre, nomTypeChamp);
				if (par != null) {
					managers.addAll(getComposantsManager(par));
				}

			}
		} else if (parametre.getTypeChamp().equals(ParametrePatrouille.TypeChamp.ONEDRIVE)) {
			managers.add(createOneDrive(parametre));
		} else if (parametre.getTypeChamp().equals(ParametrePatrouille.TypeChamp.AGENT)) {
			for (String nomTypeChamp : MetierCommun.getListe(parametre.getDefinition())) {
				ParametrePatrouille par = PrismUtils.getParametrePatrouilleDynamique(parametre, nomTypeChamp);
				if (par != null) {
					managers.addAll(getComposantsManager(par));
				}
			}

			// The agent's managers are registered under the same key that activeSaisieAgent later
			// looks up from the drop list's name. Example: parameter "agent1" gives key
			// "agent1-nom".
			if (mapAgents == null) {
				mapAgents = new HashMap<String, List<ComposantManager>>();
			}
			mapAgents.put(getChampNomAgent(parametre), managers);
		}

		return managers;
	}

	/**
	 * Example: a parent named "agent1" gives "agent1-nom".
	 */
	private String getChampNomAgent(ParametrePatrouille parent) {
		return parent.getNom().concat("-").concat("nom");
	}

	/**
	 * Returns the text before the first dash, so "agent1-nom" gives "agent1". A name without a
	 * dash makes indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
	 */
	private String getChampParent(ParametrePatrouille enfant) {
		return enfant.getNom().substring(0, enfant.getNom().indexOf("-"));
	}

	/**
	 * Matches names such as "agent1-nom". Drop lists whose names match get the manager that
	 * toggles the agent's other fields.
	 */
	private boolean estChampNomAgent(ParametrePatrouille parametre) {
		return parametre.getNom() != null && parametre.getNom().startsWith("agent")
				&& parametre.getNom().endsWith("nom");
	}

	/**
	 * Builds a date-time field in three steps: a value saved earlier takes priority, then the
	 * description decides whether the date is forced checked, and finally, with no saved value, a
	 * default time can be set from "delta" or from style 2.
	 */
	private ComposantManager createDateTime(ParametrePatrouille parametre) {
		ValeurChampDateHeure value;
		final ChampDateHeure champDate = new ChampDateHeure(parametre.getNom());
		MapDescription d = MapDescription.parse(parametre.getDescription());
		champDate.setLibelle(parametre.getLibelle());
		// onTraite is true when the shared map already holds a value for this name. The
		// default-time step below is then skipped, so the saved value is kept.
		boolean onTraite = miseAJourValeurChampParametre(champDate);
		// la date est non modifiable
		if (d.getBoolean("obligatoire", true)
				&& (parametre.getTypeSaisie() == ParametrePatrouille.TypeSaisie.FIN_SERVICE
						&& estSaisieParametresFinService()
						|| parametre.getTypeSaisie() == ParametrePatrouille.TypeSaisie.PRISE_SERVICE
								&& estSaisieParametresPriseService())) {
			// Reached when "obligatoire" (default true) holds and the field's save phase matches
			// the current action; && binds tighter than ||, so the phase test is one OR group. The
			// date is forced checked, its checkbox is hidden, and style 2 makes it default to the
			// current time below.
			value = (ValeurChampDateHeure) champDate.getValeurChamp();
			value.setChecked(true);
			champDate.setAfficheCheckBox(false);
			champDate.setStyle(2);
		} else if (!d.getBoolean("afficheCheckBox", false)) {
			value = (ValeurChampDateHeure) champDate.getValeurChamp();
			value.setChecked(true);
			champDate.setAfficheCheckBox(false);
		}
		if (!onTraite) {
			// delta is in minutes. For example, delta=30 adds 30 × 60000 = 1,800,000 ms to now;
			// the result is formatted and parsed back through parseValeur.
			int delta = d.getInt("delta", 0);
			if (delta != 0) {
				long now = System.currentTimeMillis();
				now = now + delta * 60000;
				champDate.setValeurChamp(champDate.parseValeur(GLS.getDate().toDate(GLS.getDate().toDate(now))));
				// An optional date that received a delta default is shown unchecked, so the user
				// must tick it before it counts.
				if (!champDate.estObligatoire())
					((ValeurChampDateHeure) champDate.getValeurChamp()).setChecked(false);
			} else if (champDate.getStyle() == 2) {
				champDate.setValeurChamp(champDate.parseValeur(GLS.getDate().toDate(GLS.getDate().maintenant())));
			}
		}

		return new ComposantDateHeureManager(champDate, activity, false, null) {
			@Override
			protected void initDateIfNotChecked() {
				// When the field already holds a date, the widget starts from it instead of the
				// default; a failure is logged with the date parts rather than thrown.
				if (aUneDateRemplie()) {
					try {
						initDateWithChamp();
					} catch (Exception e) {
						PrismLogs.log("ERREUR INIT DATE - " + champDate.getNom() + " -- " + champDate.getAnnee() + "-"
								+ champDate.getMois() + "-" + champDate.getJour() + " " + champDate.getHeure() + ":"
								+ champDate.getMinute(), e);
					}
				} else {
					super.initDateIfNotChecked();
				}
			}
		};
	}

	/**
	 * Looks the field name up in the shared map from PrismUtils.getParametresActionInterventions.
	 * When found, it parses that text into the field and returns true; otherwise it leaves the
	 * field unchanged and returns false.
	 */
	private static boolean miseAJourValeurChampParametre(Champ c) {
		Map<String, String> parametresPatrouille = PrismUtils.getParametresActionInterventions();
		if (parametresPatrouille.containsKey(c.getNom())) {
			c.setValeurChamp(c.parseValeur(parametresPatrouille.get(c.getNom())));
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds two fixed parameters: a combo of the configured provenance values joined with ";",
	 * and a date whose description "afficheCheckBox=false" makes createDateTime force it checked.
	 * Their names become keys in the saved map.
	 */
	private static List<ParametrePatrouille> getParametreDeclenchementNouvelleIntervention() {
		List<ParametrePatrouille> parametres = new ArrayList<ParametrePatrouille>();
		ParametrePatrouille p = new ParametrePatrouille();
		String[] valeursProvenance = ConfigurationControleurFactory.getInstance().getProvenanceInformation();
		p.setDefinition(GLS.getString(valeursProvenance, ";"));
		p.setLibelle(PrismUtils.getString(R.string.libelleDeclenchement));
		p.setTypeSaisie(ParametrePatrouille.TypeSaisie.OPTION_MODULE);
		p.setTypeChamp(ParametrePatrouille.TypeChamp.COMBO);
		p.setNom("declenchementIntervention");
		p.setModule(-1);
		parametres.add(p);
		ParametrePatrouille p2 = new ParametrePatrouille();
		p2.setDescription("afficheCheckBox=false");
		p2.setLibelle(PrismUtils.getString(R.string.libelleDateDeclenchement));
		p2.setTypeSaisie(ParametrePatrouille.TypeSaisie.OPTION_MODULE);
		p2.setTypeChamp(ParametrePatrouille.TypeChamp.DATE_ET_HEURE);
		p2.setNom("dateDeclenchementIntervention");
		p2.setModule(-1);
		parametres.add(p2);
		return parametres;
	}

	/**
	 * A single multi-checkbox whose choices are the list's recipients joined with ";".
	 */
	private static List<ParametrePatrouille> getParametrePatrouilleListeMails(ListeDestinataireMail l) {
		List<ParametrePatrouille> parametres = new ArrayList<ParametrePatrouille>();
		String libelle = "Liste des destinataires";
		String description = "Choix des destinataires";
		ParametrePatrouille p1 = new ParametrePatrouille();
		p1.setDefinition(GLS.getString(l.getDestinataires(), ";"));
		p1.setDescription(description);
		p1.setLibelle(libelle);
		p1.setTypeSaisie(ParametrePatrouille.TypeSaisie.OPTION_MODULE);
		p1.setTypeChamp(ParametrePatrouille.TypeChamp.MULTICHECKBOX);
		p1.setNom(SaisieParametres.NOM_COMPOSANT_LISTE_DESTINATAIRE);
		p1.setModule(-1);
		parametres.add(p1);
		return parametres;
	}

	/**
	 * Only the files of the given folder are listed, not its subfolders; their names are joined
	 * with ";" into the definition.
	 */
	private static List<ParametrePatrouille> getParametrePatrouilleListeFichiersOneDrive(
			PrismOneDriveFolder prismOneDriveFolder) {
		List<ParametrePatrouille> parametres = new ArrayList<ParametrePatrouille>();
		String libelle = "Liste des fichiers";
		String description = "Choix des fichiers";
		ParametrePatrouille p1 = new ParametrePatrouille();
		List<String> fileNames = new ArrayList<String>();
		for (PrismOneDriveFile prismOneDriveFile : prismOneDriveFolder.getFilesMap().values()) {
			fileNames.add(prismOneDriveFile.getFileName());
		}
		p1.setDefinition(GLS.getString(fileNames, ";"));
		p1.setDescription(description);
		p1.setLibelle(libelle);
		p1.setTypeSaisie(ParametrePatrouille.TypeSaisie.OPTION_MODULE);
		p1.setTypeChamp(ParametrePatrouille.TypeChamp.ONEDRIVE);
		p1.setNom(SaisieParametres.NOM_COMPOSANT_LISTE_FICHIERS);
		p1.setModule(-1);
		parametres.add(p1);
		return parametres;
	}

	/**
	 * With a description, the description is inserted at index 0 as a placeholder entry, and
	 * valueOf reports nothing while index 0 is selected. miseAJourMapParametres then stores
	 * nothing for an untouched list. The saved value is applied after the insertion, so it is
	 * parsed against the list that includes the placeholder.
	 */
	private ComposantManager createDropListe(final ParametrePatrouille parametre) {
		ChampDropListe drop;
		if (!GLS.estVide(parametre.getDescription())) {
			drop = new ChampDropListe(parametre.getNom()) {
				@Override
				public List<String[]> valueOf(final ValeurChamp value) {
					final List<String[]> list = new ArrayList<String[]>();
					if (((ValeurChampCollectionChoixUnique) value).getIndexSelectionnee() > 0) {
						list.add(valueOf(nom, valeurs.get(((ValeurChampCollectionChoixUnique) value)
								.getIndexSelectionnee())));
					}
					return list;
				}
			};
			drop.setLibelle(parametre.getLibelle());
			drop.setValeurs(PrismUtils.getValeurs(parametre.getDefinition(), MetierCommun.getListe(parametre
					.getDefinition())));
			drop.getValeurs().add(0, parametre.getDescription());
		} else {

			drop = new ChampDropListe(parametre.getNom());
			drop.setLibelle(parametre.getLibelle());
			drop.setValeurs(PrismUtils.getValeurs(parametre.getDefinition(), MetierCommun.getListe(parametre
					.getDefinition())));
		}
		miseAJourValeurChampParametre(drop);
		// Agent name drop lists count as filled only past the placeholder, and each refilter shows
		// or hides the agent's other fields. This relies on the list being named exactly "<agent
		// parameter>-nom", so that mapAgents holds its managers.
		if (estChampNomAgent(parametre))
			return new ComposantDropListeManager(drop, activity, false, null) {
				@Override
				public boolean estRenseigne() {
					return champ.getIndexSelectionnee() > 0;
				}

				public void refilter() {
					activeSaisieAgent(this);
				}
			};
		else
			return new ComposantDropListeManager(drop, activity, false, null);
	}

	/**
	 * Choices come from the definition through PrismUtils.getValeurs; a value saved earlier, if
	 * any, is applied over them.
	 */
	private ComposantManager createMultiCheckBox(final ParametrePatrouille parametre) {
		ChampMultiCheckBox drop;
		drop = new ChampMultiCheckBox(parametre.getNom());
		drop.setLibelle(parametre.getLibelle());
		drop.setValeurs(PrismUtils.getValeurs(parametre.getDefinition(),
				MetierCommun.getListe(parametre.getDefinition())));
		miseAJourValeurChampParametre(drop);
		return new ComposantMultiCheckBoxManager(drop, activity, false, null);
	}

	/**
	 * Every other manager of the same agent is shown once a name is chosen and hidden otherwise.
	 * Hidden fields are skipped by valider, so their values are neither saved nor summarised.
	 */
	private void activeSaisieAgent(ComposantDropListeManager drop) {
		List<ComposantManager> definitionChampsAgentAssocie = mapAgents.get(drop.getChamp().getNom());
		for (ComposantManager c : definitionChampsAgentAssocie) {
			if (!GLS.egal(c.getChamp().getNom(), drop.getChamp().getNom())) {
				c.getView().setVisibility(
						((ComposantDropListeManager) drop).estRenseigne() ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Unlike dates, text fields read their options from the definition, not the description. The
	 * "defaut" value applies only when nothing was saved earlier and it is not empty.
	 */
	private ComposantManager createTexte(ParametrePatrouille parametre) {
		ChampTexte champ = new ChampTexte(parametre.getNom());
		champ.setLibelle(parametre.getLibelle());
		MapDescription d = MapDescription.parse(parametre.getDefinition());
		if (d.containsKey("style")) {
			champ.setStyle(d.getInt("style", 0));
		}
		if (!miseAJourValeurChampParametre(champ) && !GLS.estVide(d.getString("defaut", "")))
			champ.setValeurChamp(champ.parseValeur(d.getString("defaut", "")));

		return new ComposantTextManager(champ, activity, false, null);
	}

	/**
	 * A numeric field is a text field of type "decimal". It honours "style" but has no default
	 * value, only a saved one.
	 */
	private ComposantManager createNumerique(final ParametrePatrouille parametre) {
		ChampTexte chp = new ChampTexte(parametre.getNom());
		chp.setType("decimal");
		chp.setLibelle(parametre.getLibelle());
		MapDescription d = MapDescription.parse(parametre.getDefinition());
		if (d.containsKey("style")) {
			chp.setStyle(d.getInt("style", 0));
		}
		miseAJourValeurChampParametre(chp);
		return new ComposantTextManager(chp, activity, false, null);
	}

	/**
	 * The drive field reads nothing from the definition or description; it only gets a label and
	 * any saved value.
	 */
	private ComposantManager createOneDrive(final ParametrePatrouille parametre) {
		ChampOneDrive chp = new ChampOneDrive(parametre.getNom());
		chp.setLibelle(parametre.getLibelle());
		miseAJourValeurChampParametre(chp);
		return new ComposantOneDriveFolderSelectFileManager(chp, activity, false, null, true);
	}

	private void updateListeFichier(final LinearLayout listeFichier, PrismOneDriveFolder folder) {
		// An expire of 0 triggers a refetch one level deep. If it fails, the stack trace is
		// printed and the original folder is kept. The refreshed folder has its parent id copied
		// back because the refetch does not keep it.
		if (folder.getExpire() == 0) {
			try {
				PrismOneDriveFolder refreshfolder = OneDriveUtils.getInstance().getFolder(folder.getDriveId(),
						folder.getFolderId(), 1, false);
				refreshfolder.setParentId(folder.getParentId()); // le refresh perd l'id parent
				folder = refreshfolder;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Insertion order is kept: the parent entry first, then the files. Subfolders are typed
		// but never added here, so only file entries produce rows below.
		final LinkedHashMap<String, PrismOneDriveItem> fichiersDossiers = new LinkedHashMap<String, PrismOneDriveItem>();
		PrismOneDriveItem parent = OneDriveUtils.rechercheFolder(root, folder.getParentId());
		if (parent == null)
			Log.d(
					LOGCAT_TAG,
					"PARENT NULL : " + folder.getDriveId() + " " + folder.getFolderId() + " "
							+ folder.getFolderName());
		else {
			parent.setType(folder.TYPE_PARENT);
			fichiersDossiers.put(folder.getParentId(), parent);

		}

		for (PrismOneDriveFolder f : folder.getFoldersMap().values()) {
			f.setType(folder.TYPE_FOLDER);
		}
		fichiersDossiers.putAll(folder.getFilesMap());

		final Iterator<PrismOneDriveItem> it = fichiersDossiers.values().iterator();
		PrismOneDriveItem file;
		while (it.hasNext()) {
			file = it.next();
			// One plain TextView row per file, appended to the given layout without clearing what
			// it already holds.
			if (file.getType() == file.TYPE_FILE) {
				TextView txt = new TextView(activity);
				txt.setText(((PrismOneDriveFile) file).getFileName());
				txt.setTextColor(ScoopUtils.getColorText());
				txt.setBackgroundColor(activity.getResources().getColor(R.color.C3));
				listeFichier.addView(txt);
				Log.d(LOGCAT_TAG, "DEBUG TN 1809 : addLayout " + ((PrismOneDriveFile) file).getFileName());
			}
		}
	}

	private void addFolder(final GridView graphiqueOneDrive, PrismOneDriveFolder folder) {
		// Same refetch rule as updateListeFichier: the cached folder is refreshed only when expire
		// is 0.
		if (folder.getExpire() == 0) {
			try {
				// le dossier vient du cache, il faut vérifier s'il n'a pas changé !
				PrismOneDriveFolder refreshfolder = OneDriveUtils.getInstance().getFolder(folder.getDriveId(),
						folder.getFolderId(), 1, false);
				refreshfolder.setParentId(folder.getParentId()); // le refresh perd l'id parent
				folder = refreshfolder;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Grid entries in order: the parent (marked TYPE_PARENT), then subfolders, then files.
		// Entries with the same key overwrite earlier ones.
		final LinkedHashMap<String, PrismOneDriveItem> fichiersDossiers = new LinkedHashMap<String, PrismOneDriveItem>();
		PrismOneDriveItem parent = OneDriveUtils.rechercheFolder(root, folder.getParentId());
		if (parent == null)
			Log.d(
					LOGCAT_TAG,
					"PARENT NULL : " + folder.getDriveId() + " " + folder.getFolderId() + " "
							+ folder.getFolderName());
		else {
			parent.setType(folder.TYPE_PARENT);
			fichiersDossiers.put(folder.getParentId(), parent);

		}

		for (PrismOneDriveFolder f : folder.getFoldersMap().values()) {
			f.setType(folder.TYPE_FOLDER);
		}
		fichiersDossiers.putAll(folder.getFoldersMap());
		fichiersDossiers.putAll(folder.getFilesMap());

		final ComposantOneDriveItemAdapter adapter = new ComposantOneDriveItemAdapter(activity, fichiersDossiers);

		graphiqueOneDrive.setAdapter(adapter);
		final ViewGroup.LayoutParams layoutParams = graphiqueOneDrive.getLayoutParams();
		// Height is the row count, ceil(n / 3), later multiplied by 190. For example, 7 entries
		// give 7/3 + 1 = 3 rows and a height of 570; 6 entries give 2 rows and a height of 380.
		if (fichiersDossiers.size() % 3 == 0) {
			layoutParams.height = (int) (fichiersDossiers.size() / 3);
		} else {
			layoutParams.height = (int) (fichiersDossiers.size() / 3 + 1);
		}

		View item = adapter.getView(0, null, graphiqueOneDrive);
		item.measure(0, 0);
		layoutParams.height = layoutParams.height * 190; // 190 cest la hauteur dun item !
		graphiqueOneDrive.setLayoutParams(layoutParams);

		graphiqueOneDrive.setBackgroundColor(activity.getResources().getColor(R.color.C1));
		// Clicking the parent or a subfolder calls addFolder again on that folder, which replaces
		// the grid's adapter and height.
		graphiqueOneDrive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View clickedView, final int position,
					final long id) {
				final PrismOneDriveItem item = (PrismOneDriveItem) graphiqueOneDrive.getItemAtPosition(position);
				if (item.getType() == item.TYPE_PARENT) {
					PrismOneDriveFolder f = (PrismOneDriveFolder) item;
					f.setType(f.TYPE_PARENT);
					addFolder(graphiqueOneDrive, (PrismOneDriveFolder) item);
				} else if (item.getType() == item.TYPE_FOLDER) {
					PrismOneDriveFolder f = (PrismOneDriveFolder) item;
					addFolder(graphiqueOneDrive, (PrismOneDriveFolder) item);
				} else {
					final PrismOneDriveFile file = (PrismOneDriveFile) item;
					final Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
						}
					});
					t.start();

				}
			}
		});
	}

	/**
	 * Does nothing when the view has no R.id.titre child.
	 */
	private void miseAJourTitreParametre(View composantView, ParametrePatrouille parametre) {
		TextView titre = (TextView) composantView.findViewById(R.id.titre);
		if (titre != null) {
			// le libelle prend la priorite
			if (parametre.getLibelle() != null) {
				titre.setText(parametre.getLibelle());
			} // la description sinon
			else if (parametre.getDescription() != null) {
				titre.setText(parametre.getDescription());
			} else {
				// le nom sinon
				titre.setText(parametre.getNom());
			}
		}
	}

	/**
	 * The binder is unbound only if it was received, then cleared so a later call does not unbind
	 * twice. An unbind failure is logged, and the follow-up action still runs.
	 */
	private void fermer(boolean annulation) {
		if (service != null) {
			try {
				activity.getApplicationContext().unbindService(conn);
			} catch (Exception e) {
				Log.e(LOGCAT_TAG, "err unbind serv ajoutcomm close", e);
			}
			service = null;
		}
		executerAction(annulation);
	}

	private void executerAction(boolean annulation) {
		// Only ACTION_OUVRIR_CLIENT_MAIL looks at the cancel flag. For every other code, the
		// action runs whether the dialog was validated or cancelled.
		switch (action) {
		case ACTION_QUITTER:
			quitter();
			break;
		case ACTION_DECONNECTER:
			deconnexion();
			break;
		case ACTION_REFRESH:
			refresh();
			break;
		// Fin-mission confirmation is delegated to the main activity, when that activity exists.
		case ACTION_FIN_MISSION:
			if (PrismAndroidActivity.getInstance() != null) {
				PrismAndroidActivity.getInstance().confirmFinMission();
			}
			break;
		case ACTION_OUVRIR_CLIENT_MAIL:
			if (!annulation) {
				envoieMail();
			}
			break;
		case ACTION_LOCALISATION_NOUVELLE_INTERVENTION:
			// Only the tab switch is in a try block; a null instance skips the map activation.
			try {
				PrismAndroidActivity.getInstance().getTabHost().setCurrentTabByTag("map");
			} catch (Exception e) {
				Log.e(LOGCAT_TAG, "err changement onglet map ", e);
			}
			// The map screen is found by its "map" tag in the main activity's
			// LocalActivityManager, and astreinte mode is switched on only if it is a
			// PrismMapsActivity.
			Activity a = PrismAndroidActivity.getInstance() != null ? PrismAndroidActivity.getInstance()
					.getLocalActivityManager().getActivity("map") : null;
			if (a != null && a instanceof PrismMapsActivity) {
				((PrismMapsActivity) a).activerAstreinteMode();
			}
			break;
		case ACTION_NOUVELLE_INTERVENTION:
			if (activity != null && activity instanceof ActionInterventionActivity) {
				((ActionInterventionActivity) activity).nouvelleIntervention(true);
			}
			break;
		// The current intervention is ended before the patrol resumes; the astreinte case below
		// follows the same order.
		case ACTION_NOUVELLE_REPRISE_PATROUILLE:
			if (activity != null && activity instanceof ActionInterventionActivity) {
				((ActionInterventionActivity) activity).finIntervention(null, false);
				((ActionInterventionActivity) activity).reprisePatrouille(null);
			}
			break;
		case ACTION_NOUVELLE_REPRISE_ASTREINTE:
			if (activity != null && activity instanceof ActionInterventionActivity) {
				((ActionInterventionActivity) activity).finIntervention(null, false);
				((ActionInterventionActivity) activity).repriseAstreinte();
			}
			break;
		case ACTION_AUCUNE:
		default:
			break;
		}
	}

	/**
	 * Reads the recipients and files that valider stored in the shared map, so it sees the current
	 * choices only if the service was bound at validation time. Each file entry that is not an
	 * existing local path is treated as a drive file name and downloaded to the temporary
	 * directory; its entry becomes the local path, or null if the download fails.
	 */
	private void envoieMail() {
		String destinataires = PrismUtils.getParametresActionInterventions().get(
				SaisieParametres.NOM_COMPOSANT_LISTE_DESTINATAIRE);
		String fichiers = PrismUtils.getParametresActionInterventions().get(
				SaisieParametres.NOM_COMPOSANT_LISTE_FICHIERS);
		String[] arr_destinataires = GLS.getTableauString(destinataires);
		String[] arr_fichiers = GLS.getTableauString(fichiers);
		// un fichier choisi sur OneDrive (son nom) est d'abord copié sur la tablette
		for (int i = 0; i < arr_fichiers.length; i++) {
			// A name that already exists as a local file is passed on unchanged.
			if (!new File(arr_fichiers[i]).exists()) {
				try {
					arr_fichiers[i] = OneDriveUtils.getInstance().telechargerFichier(arr_fichiers[i],
							new File(RessourcesControleurFactory.getInstance().getCheminRepertoireTemporaire())).getPath();
				} catch (Exception e) {
					Log.e(LOGCAT_TAG, "Copie du fichier OneDrive " + arr_fichiers[i] + " impossible", e);
					arr_fichiers[i] = null;
				}
			}
		}
		// The array is passed even if some entries were set to null by failed downloads.
		PrismUtils.envoiMail(getContext(), arr_destinataires, arr_fichiers);
	}

	private static void quitter() {
		if (PrismAndroidActivity.getInstance() != null) {
			PrismAndroidActivity.getInstance().prepareExit();
		} else {
			Log.e(LOGCAT_TAG, "ACT NULL SAISIE PARAM QUIT");
		}
	}

	private static void refresh() {
		if (PrismAndroidActivity.getInstance() != null) {
			PrismAndroidActivity.getInstance().refresh();
		} else {
			Log.e(LOGCAT_TAG, "ACT NULL SAISIE PARAM REFRESH");
		}
	}

	/**
	 * Called only after valider has checked that objetAssocie is a
	 * MiseAJourLocalisationTempReelActivity.
	 */
	private void validationPointPassage(String commentaire) {
		MiseAJourLocalisationTempReelActivity obj = (MiseAJourLocalisationTempReelActivity) objetAssocie;
		ActionUtils.validationPointPassageProche(PrismUtils.getPrismContext(), obj, obj.getPointPassageProche().z,
				obj.getBoutonValidationPointPassage(), commentaire);
	}

	private static void deconnexion() {
		if (PrismAndroidActivity.getInstance() != null) {
			// Both calls go through the same static instance: finish first, then
			// prepareDeconnexion.
			PrismAndroidActivity.getInstance().finish();
			PrismAndroidActivity.getInstance().prepareDeconnexion();
		} else {
			Log.e(LOGCAT_TAG, "ACT NULL SAISIE PARAM DECO");
		}
	}

	/**
	 * create() turns this builder into the dialog, which PrismUtils.afficherDialog shows over the
	 * activity returned by PrismApplication.getActivity.
	 */
	public void afficher() {
		PrismUtils.afficherDialog(PrismApplication.getActivity(activity), create(), 250, 30);
	}

	/**
	 * Null until onServiceConnected runs, and again after a disconnection or after fermer.
	 */
	private LocalisationService.LocalisationBinder service;

	/**
	 * The same connection object must be passed to bindService and unbindService, so it is a
	 * single field shared by both.
	 */
	final ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(LOGCAT_TAG, "Le service de localisation est maintenant déconnecté");
			service = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			Log.d(LOGCAT_TAG, "Le service de localisation est connecté !");
			service = (LocalisationService.LocalisationBinder) binder;
		}
	};

	/**
	 * Only the first [name, value] pair from valueOf is used. Example:
	 * ["declenchementIntervention", "X"] appends "<label> : X_ " to the summary and stores X under
	 * that name. Pairs with fewer than two elements are ignored.
	 */
	private void miseAJourMapParametres(Map<String, String> actionInterventions, Champ champ, StringBuffer affichage) {
		List<String[]> valeurs = champ.valueOf();
		if (!GLS.estVide(valeurs) && valeurs.size() > 0) {
			String[] tab = valeurs.get(0);
			if (tab != null && tab.length > 1) {
				affichage.append(champ.getLibelle() + " : " + tab[1] + "_ ");
				actionInterventions.put(tab[0], tab[1]);
			}
		} else if (champ.getNom().equals("ras")) {
			// A field named "ras" that has no value is still recorded, as "RAS".
			affichage.append(champ.getLibelle() + " : RAS _ ");
			actionInterventions.put(champ.getNom(), "RAS");
		}
	}

	/**
	 * Builds the message and the value map from the visible fields, then chooses the result. It
	 * returns false only when there is text to send as a comment and no bound service, so fermer
	 * and the action are skipped in that case.
	 */
	private boolean valider() {
		StringBuffer msg = new StringBuffer();
		if (vuesParametres != null && !vuesParametres.isEmpty()) {
			Map<String, String> actionsInterventions = new HashMap<String, String>();
			for (ComposantManager c : vuesParametres) {
				final Champ champ = c.getChamp();
				// on ne dialogue qu'avec les composants affichés
				if (c.getView().getVisibility() == View.VISIBLE) {
					// The parameter summary goes into msg. With any filled field, msg is therefore
					// non-empty even when the comment box is hidden.
					miseAJourMapParametres(actionsInterventions, champ, msg);
					// The agent update does not depend on the service, so it runs even when the
					// values below are not saved.
					if (majAgents) {
						PrismUtils.miseAJourParametresInterventionAgents(c.getChamp().getNom(),
								PrismUtils.getValeurChampTexte(c.getChamp()));
					}
				}
			}
			// Values reach the shared map, and are saved, only when the binder is present. During
			// astreinte they are also copied into the identification controller's actions.
			if (service != null) {
				PrismUtils.getParametresActionInterventions().putAll(actionsInterventions);
				if (PrismUtils.estEnAstreinte()) {
					IdentificationControleurFactory.getInstance().getActionsInterventions().putAll(actionsInterventions);
				}
				PrismUtils.sauvegarderParametresPatrouille(service);
			}

		}
		// The comment box is visible only when there are no parameters, so the typed text is sent
		// alone.
		if (commentaire.getVisibility() == View.VISIBLE) {
			msg.append(commentaire.getText().toString());
		}

		// Passage-point validation needs the service. Without it, the method returns true and the
		// dialog closes with nothing validated.
		if (objetAssocie != null && objetAssocie instanceof MiseAJourLocalisationTempReelActivity) {
			if (service != null) {
				validationPointPassage(msg.toString());
			} else {
				return true;
			}
		} else {
			// An empty message sends nothing and still counts as success.
			if (msg.length() > 0) {
				if (service != null) {
					service.ajoutCommentaire(msg.toString());
				} else {
					return false;
				}
			}
		}
		return true;

	}

	/**
	 * The service is bound on the application context with BIND_AUTO_CREATE, which creates it if
	 * needed. fermer unbinds on the same context.
	 */
	private void connectLocalisationService() {
		Intent intentService = new Intent(activity.getApplicationContext(), LocalisationService.class);
		// A failed bind is only logged. service then stays null, and valider takes its no-service
		// branches.
		if (!activity.getApplicationContext().bindService(intentService, conn, Context.BIND_AUTO_CREATE)) {
			Log.e(LOGCAT_TAG, "Impossible de bind le service.");
		}
	}

	/**
	 * Comment-only dialog with no follow-up action.
	 */
	public static void ajout() {
		SaisieParametres dc = new SaisieParametres(PrismUtils.getPrismContext());
		dc.afficher();

	}

	public static void saisieParametresFinDeServiceEtQuitter() {
		saisieParametresEtQuitter(PrismUtils.getParametresPatrouilleFinService());

	}

	/**
	 * Without parameters the app quits at once, with no dialog.
	 */
	public static void saisieParametresEtQuitter(List<ParametrePatrouille> lstPar) {
		if (!GLS.estVide(lstPar)) {
			saisieParametres(lstPar, ACTION_QUITTER, true);
		} else {
			quitter();
		}
	}

	public static void saisieParametresEtSeDeconnecter(List<ParametrePatrouille> lstPar) {

		if (!GLS.estVide(lstPar)) {
			saisieParametres(lstPar, ACTION_DECONNECTER, true);
		} else {
			deconnexion();
		}
	}

	/**
	 * Returns true only when a dialog was shown. Otherwise the parameters are saved right away
	 * with the no-argument overload.
	 */
	@SuppressWarnings("deprecation")
	public static boolean saisieParametresPriseService() {
		boolean isSaisie = false;
		if (!GLS.estVide(PrismUtils.getParametresPatrouillePriseService())) {
			saisieParametres(PrismUtils.getParametresPatrouillePriseService(), ACTION_INIT, true);
			isSaisie = true;
		} else {
			PrismUtils.sauvegarderParametresPatrouille();
		}
		return isSaisie;
	}

	/**
	 * Saisie des paramètres à renseigner au lancement du module.
	 **/
	public static void saisieParametresLancementModule() {
		// The lancement-module list is fetched from PrismUtils and handled by the overload below.
		saisieParametresLancementModule(PrismUtils.getParametresPatrouilleLancementModule());

	}

	/**
	 * After validation the REFRESH action runs, which counts as the service-start phase for date
	 * locking.
	 */
	public static void saisieParametresLancementModule(List<ParametrePatrouille> params) {
		if (!GLS.estVide(params)) {
			saisieParametres(params, ACTION_REFRESH, true);
		} else {
			PrismUtils.sauvegarderParametresPatrouille();
		}
	}

	/**
	 * Saisie des paramètres optionnels du module.
	 **/
	public static void saisieParametresOptionsModule() {
		// Optional parameters trigger no action and no agent update.
		saisieParametres(PrismUtils.getParametresPatrouilleOptionnels(), ACTION_AUCUNE, false);
	}

	/**
	 * Définit la liste des paramètres à renseigner.
	 **/
	public static void saisieParametres(List<ParametrePatrouille> lstPar, boolean majAgents) {
		// Same dialog as below, with no follow-up action.
		SaisieParametres.saisieParametres(lstPar, ACTION_AUCUNE, majAgents);
	}

	/**
	 * Affiche la saisie des paramètres de fin de module d'intervention.
	 **/
	public static void saisieParametresFinModuleIntervention(ActionInterventionActivity activiteCallBack,
			List<ParametrePatrouille> params, int action) {
		// The callback activity is used as the context, so the instanceof
		// ActionInterventionActivity branches in executerAction can reach it. An empty list shows
		// nothing and triggers no action.
		if (!GLS.estVide(params)) {
			SaisieParametres dialog = new SaisieParametres(activiteCallBack, params, action, true);
			dialog.afficher();
		}
	}

	@SuppressWarnings("deprecation")
	public static void saisieParametres(List<ParametrePatrouille> lstPar, final int action, boolean majAgents) {
		// A null or empty list shows no dialog and runs no action.
		if (!GLS.estVide(lstPar)) {
			SaisieParametres dc = new SaisieParametres(PrismUtils.getPrismContext(), lstPar, action, majAgents);
			dc.afficher();
		}

	}

	public static void saisieValidationPointPassage(MiseAJourLocalisationTempReelActivity obj) {
		// With no parameters, the comment box is shown, and its text goes to passage-point
		// validation.
		if (obj != null) {
			SaisieParametres dc = new SaisieParametres(PrismUtils.getPrismContext(), null,
					SaisieParametres.ACTION_AUCUNE, false, obj);
			dc.afficher();
		}
	}

	public static void saisieListeDestinataireMailAvantEnvoi(ListeDestinataireMail listeDestinataireMail, PrismOneDriveFolder root) {
		// The dialog opens only when there are recipients, and the file list is added only when a
		// folder is given. The mail list becomes objetAssocie, which does not match the
		// passage-point type, so valider takes the comment branch.
		if (listeDestinataireMail != null && !GLS.estVide(listeDestinataireMail.getDestinataires())) {
			List<ParametrePatrouille> pp = getParametrePatrouilleListeMails(listeDestinataireMail);
			if(root!=null){
				List<ParametrePatrouille> ppListeFichier = getParametrePatrouilleListeFichiersOneDrive(root);
				pp.addAll(ppListeFichier);
			}
			SaisieParametres dc = new SaisieParametres(PrismUtils.getPrismContext(), pp, ACTION_OUVRIR_CLIENT_MAIL,
					false, listeDestinataireMail);
			dc.afficher();
		}
	}

	public static void saisieDeclenchementNouvelleIntervention(AstreinteActivity obj) {
		// The list always has two entries, so no emptiness check is needed before building the
		// dialog.
		List<ParametrePatrouille> lst = SaisieParametres.getParametreDeclenchementNouvelleIntervention();
		SaisieParametres dc = new SaisieParametres(PrismUtils.getPrismContext(), lst,
				SaisieParametres.ACTION_LOCALISATION_NOUVELLE_INTERVENTION, false, obj);
		dc.afficher();
	}

	/**
	 * Required by MultiSpinnerListener; selection changes need no handling here.
	 */
	@Override
	public void onItemsSelected(boolean[] selected) {
	}

}
