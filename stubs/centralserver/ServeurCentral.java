package centralserver;

import com.normetec.prismandroid.MapDescription;
import com.normetec.prismandroid.model.Centre;
import com.normetec.prismandroid.model.Circuit;
import com.normetec.prismandroid.model.Delegation;
import com.normetec.prismandroid.model.ModuleMetier;
import com.normetec.prismandroid.model.Utilisateur;
import com.normetec.prismandroid.model.Vehicule;
import com.normetec.prismandroid.model.Voie;
import com.normetec.prismandroid.model.echanges.AuthentificationReponse;
import com.normetec.prismandroid.model.echanges.AuthentificationRequete;
import com.normetec.prismandroid.model.echanges.MainCouranteReponse;
import com.normetec.prismandroid.model.echanges.MainCouranteRequete;
import com.normetec.prismandroid.model.echanges.PreInitReponse;
import com.normetec.prismandroid.model.echanges.PreInitRequete;
import com.normetec.prismandroid.model.evenements.Nature;
import com.normetec.prismandroid.model.evenements.NatureOuRaccourci;
import com.normetec.prismandroid.model.Direction;
import com.normetec.prismandroid.model.ParametrePatrouille;
import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.model.Troncon;
import com.normetec.prismandroid.model.ValeurSens;
import com.normetec.prismandroid.model.ZoneSensible;
import com.normetec.prismandroid.model.evenements.champs.Champ;
import com.normetec.prismandroid.model.evenements.champs.ChampAbstrait;
import com.normetec.prismandroid.model.evenements.champs.ChampChoixImage;
import com.normetec.prismandroid.model.evenements.champs.ChampCoucheBox;
import com.normetec.prismandroid.model.evenements.champs.ChampDateHeure;
import com.normetec.prismandroid.model.evenements.champs.ChampDecimal;
import com.normetec.prismandroid.model.evenements.champs.ChampDropListe;
import com.normetec.prismandroid.model.evenements.champs.ChampEntier;
import com.normetec.prismandroid.model.evenements.champs.ChampLocalisation;
import com.normetec.prismandroid.model.evenements.champs.ChampMultiCheckBox;
import com.normetec.prismandroid.model.evenements.champs.ChampOneDrive;
import com.normetec.prismandroid.model.evenements.champs.ChampTexte;
import com.normetec.prismandroid.model.evenements.champs.restrictions.RestrictionChoixUnique;
import com.normetec.prismandroid.model.evenements.champs.restrictions.RestrictionDefinition;
import com.normetec.prismandroid.model.tunnel.PointParticulier;
import com.normetec.prismandroid.model.tunnel.Tube;
import com.normetec.prismandroid.model.tunnel.Tunnel;
import com.normetec.prismandroid.service.HttpCommunication;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.service.localisation.LocalisationService;
import com.normetec.prismandroid.service.synchro.SynchroControleur;
import com.normetec.prismcentral.beans.Astreinte;
import com.normetec.prismcentral.beans.BarreauVH;
import com.normetec.prismcentral.beans.ListeDestinataireMail;
import com.normetec.prismcentral.beans.AxeVH;
import com.normetec.prismcentral.beans.BulletinVH;
import com.normetec.prismcentral.beans.Profil;
import com.normetec.prismcentral.beans.SecteurVH;
import com.normetec.prismcentral.beans.TypeAxeVH;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import gls.outils.GLSDate;

/**
 * STAND-IN for the central PRISM server (the servlet the "serveur" preference names, not
 * available here): a small HTTP server on the JDK's com.sun.net.httpserver. POST
 * /prism/servlet/Prism takes a Java-serialised request bean and answers a Java-serialised reply
 * bean: authentication (user and password checked against its data file), pre-init data since a
 * date, the day book of a service, PR localisation of a point on its roads, and the uploads and
 * downloads of the day log, events and road sections (barreaux), which it keeps in memory (an
 * event received without a code gets the next number as its code), and each centre's CT/CG
 * bulletin (its structure from the data file, then the last one saved by a tablet). POST
 * /logs and /stacktraces take the app's log files and crash reports (form posts), kept in memory.
 * Its data file (donnees.properties) holds users with password hashes (not handed out when an
 * LDAP directory is configured), vehicles, profiles with their action parameters, business modules
 * with their parameters and circuits (with their road sections), natures with their fields,
 * delegations with centres, configuration keys, business data (patrol parameters, on-call duties,
 * sensitive zones (by PR or by their own points), passage points, tunnels, road directions and
 * characteristics, visit report recipients), roads with their PR points, road sections
 * (barreaux) and the bulletins' structure per centre.
 * <p>
 * Start: java -cp target/classes:&lt;stub classes&gt; centralserver.ServeurCentral [port] [data file]
 * (defaults 8080, stubs/centralserver/donnees.properties), then set the app's "serveur" preference
 * to the printed URL.
 */
public class ServeurCentral {
	public static final String CHEMIN_SERVLET = "/prism/servlet/Prism";

	private final HttpServer serveur;
	private final File fichierDonnees;
	/** main courante (id) -> lignes du journal recu */
	private final Map<String, List<MainCouranteReponse.EntreeDeMainCourante>> journaux = new HashMap<String, List<MainCouranteReponse.EntreeDeMainCourante>>();
	/** evenements recus (id de reference -> dernier envoi) */
	private final Map<String, EvenementRecu> evenements = new LinkedHashMap<String, EvenementRecu>();
	/** barreaux recus (id -> dernier envoi, date de reception dans majDate) */
	private final Map<String, BarreauVH> barreauxRecus = new HashMap<String, BarreauVH>();
	/** numero du dernier evenement recu, qui donne son code au suivant */
	private int dernierCode;
	/** bulletins CT/CG recus (centre -> dernier envoi) */
	private final Map<String, BulletinVH> bulletins = new HashMap<String, BulletinVH>();
	/** date de la derniere reception, strictement croissante */
	private long derniereDate;
	/** "logs" ou "stacktraces" -> formulaires recus */
	private final Map<String, List<Map<String, String>>> postsRecus = new HashMap<String, List<Map<String, String>>>();

	public ServeurCentral(int port, File fichierDonnees) throws IOException {
		this.fichierDonnees = fichierDonnees;
		serveur = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		serveur.createContext(CHEMIN_SERVLET, this::servlet);
		serveur.createContext("/logs", echange -> formulaire(echange, "logs"));
		serveur.createContext("/stacktraces", echange -> formulaire(echange, "stacktraces"));
		serveur.start();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File donnees = new File(args.length > 1 ? args[1] : "stubs/centralserver/donnees.properties");
		ServeurCentral serveur = new ServeurCentral(port, donnees);
		System.out.println("Serveur central : " + serveur.getUrl());
	}

	/** adresse a mettre dans la preference "serveur" */
	public String getUrl() {
		return getBase() + CHEMIN_SERVLET;
	}

	private String getBase() {
		return "http://localhost:" + serveur.getAddress().getPort();
	}

	public void arreter() {
		serveur.stop(0);
	}

	/** formulaires recus sur /logs ou /stacktraces */
	public synchronized List<Map<String, String>> getPostsRecus(String type) {
		return postsRecus.containsKey(type) ? new ArrayList<Map<String, String>>(postsRecus.get(type)) : new ArrayList<Map<String, String>>();
	}

	// ------------------------------------------------------------------ transport

	private void servlet(HttpExchange echange) throws IOException {
		Object reponse;
		try {
			Object requete = new ObjectInputStream(echange.getRequestBody()).readObject();
			reponse = traiter(requete);
		} catch (Exception e) {
			e.printStackTrace();
			repondre(echange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (reponse == null) {
			repondre(echange, 400, "requete inconnue".getBytes(StandardCharsets.UTF_8));
			return;
		}
		ByteArrayOutputStream corps = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(corps);
		out.writeObject(reponse);
		out.close();
		echange.getResponseHeaders().set("Content-Type", HttpCommunication.CONTENT_TYPE);
		repondre(echange, 200, corps.toByteArray());
	}

	private void repondre(HttpExchange echange, int statut, byte[] corps) throws IOException {
		echange.sendResponseHeaders(statut, corps.length);
		OutputStream out = echange.getResponseBody();
		out.write(corps);
		out.close();
	}

	private void formulaire(HttpExchange echange, String type) throws IOException {
		String corps = new String(echange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> champs = new LinkedHashMap<String, String>();
		for (String paire : corps.split("&")) {
			int egal = paire.indexOf('=');
			if (egal > 0) {
				champs.put(URLDecoder.decode(paire.substring(0, egal), "UTF-8"), URLDecoder.decode(paire.substring(egal + 1), "UTF-8"));
			}
		}
		synchronized (this) {
			postsRecus.computeIfAbsent(type, t -> new ArrayList<Map<String, String>>()).add(champs);
		}
		repondre(echange, 200, "OK".getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Reponse a une requete, selon sa classe ; null pour une requete inconnue.
	 */
	Object traiter(Object requete) throws Exception {
		Properties donnees = lireDonnees();
		if (requete instanceof AuthentificationRequete) {
			return authentification((AuthentificationRequete) requete, donnees);
		} else if (requete instanceof PreInitRequete) {
			return preInit((PreInitRequete) requete, donnees);
		} else if (requete instanceof MainCouranteRequete) {
			return mainCourante((MainCouranteRequete) requete);
		} else if (requete instanceof HttpCommunication.LocalisationPrRequete) {
			return localisationPr((HttpCommunication.LocalisationPrRequete) requete, donnees);
		} else if (requete instanceof LocalisationService.JournalRequete) {
			return journal((LocalisationService.JournalRequete) requete);
		} else if (requete instanceof SynchroControleur.EvenementsRequete) {
			return evenements((SynchroControleur.EvenementsRequete) requete);
		} else if (requete instanceof SynchroControleur.BarreauxVHRequete) {
			return barreaux((SynchroControleur.BarreauxVHRequete) requete, donnees);
		} else if (requete instanceof HttpCommunication.BulletinVHRequete) {
			return bulletin((HttpCommunication.BulletinVHRequete) requete, donnees);
		}
		return null;
	}

	private Properties lireDonnees() throws IOException {
		Properties donnees = new Properties();
		Reader in = new InputStreamReader(new FileInputStream(fichierDonnees), StandardCharsets.UTF_8);
		try {
			donnees.load(in);
		} finally {
			in.close();
		}
		return donnees;
	}

	private static List<String> liste(Properties donnees, String cle) {
		List<String> liste = new ArrayList<String>();
		for (String valeur : donnees.getProperty(cle, "").split(";")) {
			if (!valeur.trim().isEmpty()) {
				liste.add(valeur.trim());
			}
		}
		return liste;
	}

	// ------------------------------------------------------------------ authentification

	/**
	 * Dechiffre le mot de passe (AES/CBC, vecteur en tete, Base64) et compare son empreinte SHA-1
	 * a celle du compte.
	 */
	private AuthentificationReponse authentification(AuthentificationRequete requete, Properties donnees) throws Exception {
		AuthentificationReponse reponse = new AuthentificationReponse();
		String empreinte = donnees.getProperty("utilisateur." + requete.getLogin() + ".motDePasseSha1");
		if (empreinte != null && requete.getHashMdp() != null) {
			byte[] message = Base64.getDecoder().decode(requete.getHashMdp());
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			byte[] cle = donnees.getProperty("cle.chiffrement").getBytes(StandardCharsets.US_ASCII);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cle, "AES"), new IvParameterSpec(message, 0, 16));
			String motDePasse = new String(cipher.doFinal(message, 16, message.length - 16), StandardCharsets.UTF_8);
			reponse.setOk(!motDePasse.isEmpty() && empreinte.equalsIgnoreCase(sha1(motDePasse)));
		}
		return reponse;
	}

	private static String sha1(String texte) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(texte.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ pre-init

	/**
	 * Referentiel complet quand la tablette n'a rien ou une copie plus ancienne que le fichier de
	 * donnees ; sinon une reponse dont tous les champs sont nuls (rien n'a change).
	 */
	private PreInitReponse preInit(PreInitRequete requete, Properties donnees) throws IOException {
		PreInitReponse reponse = new PreInitReponse();
		long dateDonnees = fichierDonnees.lastModified();
		if (requete.getDerniereMiseAJour() >= dateDonnees) {
			return reponse;
		}
		reponse.setDerniereMiseAJour(dateDonnees);
		reponse.setLibelleZone(donnees.getProperty("zone.libelle"));
		// avec un annuaire LDAP, les mots de passe ne sont pas donnes aux tablettes
		boolean ldap = Boolean.parseBoolean(donnees.getProperty("configuration.mce.ldap"));
		List<Utilisateur> utilisateurs = new ArrayList<Utilisateur>();
		for (String code : liste(donnees, "utilisateurs")) {
			String p = "utilisateur." + code + ".";
			Utilisateur u = new Utilisateur();
			u.setId(utilisateurs.size() + 1);
			u.setCode(code);
			u.setNom(donnees.getProperty(p + "nom"));
			u.setPasswordHash(ldap ? "" : donnees.getProperty(p + "motDePasseSha1"));
			u.setIdProfil(Long.valueOf(donnees.getProperty(p + "profil")));
			u.setDelegation(donnees.getProperty(p + "delegation"));
			u.setCentre(donnees.getProperty(p + "centre"));
			u.setTelephone(donnees.getProperty(p + "telephone"));
			utilisateurs.add(u);
		}
		reponse.setUtilisateurs(utilisateurs);
		List<Vehicule> vehicules = new ArrayList<Vehicule>();
		for (String code : liste(donnees, "vehicules")) {
			Vehicule v = new Vehicule();
			v.setId(vehicules.size() + 1);
			v.setCode(code);
			v.setImmatriculation(donnees.getProperty("vehicule." + code + ".immatriculation"));
			v.setDescription(donnees.getProperty("vehicule." + code + ".description"));
			vehicules.add(v);
		}
		reponse.setVehicules(vehicules);
		List<Profil> profils = new ArrayList<Profil>();
		for (String id : liste(donnees, "profils")) {
			Profil profil = new Profil();
			profil.setId(Long.valueOf(id));
			profil.setName(donnees.getProperty("profil." + id + ".nom"));
			List<Integer> actions = new ArrayList<Integer>();
			for (String action : liste(donnees, "profil." + id + ".actions")) {
				actions.add(Integer.valueOf(action));
			}
			profil.setActions(actions);
			HashMap<Integer, MapDescription> parametres = new HashMap<Integer, MapDescription>();
			for (String cle : donnees.stringPropertyNames()) {
				if (cle.startsWith("profil." + id + ".parametres.")) {
					parametres.put(Integer.valueOf(cle.substring(("profil." + id + ".parametres.").length())), MapDescription.parse(donnees.getProperty(cle)));
				}
			}
			profil.setParametres(parametres);
			profils.add(profil);
		}
		reponse.setProfils(profils);
		List<ModuleMetier> modules = new ArrayList<ModuleMetier>();
		for (String code : liste(donnees, "modules")) {
			String p = "module." + code + ".";
			ModuleMetier module = new ModuleMetier();
			module.setCode(Integer.parseInt(code));
			module.setNom(donnees.getProperty(p + "nom"));
			module.setLibelle(donnees.getProperty(p + "libelle"));
			module.setParametres(MapDescription.parse(donnees.getProperty(p + "parametres")));
			List<Circuit> circuits = new ArrayList<Circuit>();
			for (String id : liste(donnees, p + "circuits")) {
				Circuit circuit = new Circuit();
				circuit.setId(id);
				circuit.setNom(donnees.getProperty("circuit." + id + ".nom"));
				List<Troncon> troncons = new ArrayList<Troncon>();
				for (String idTroncon : liste(donnees, "circuit." + id + ".troncons")) {
					String t = "troncon." + idTroncon + ".";
					Troncon troncon = new Troncon();
					troncon.setId(idTroncon);
					troncon.setAxe(donnees.getProperty(t + "axe"));
					troncon.setDescription(donnees.getProperty(t + "description"));
					troncon.setPrDebut(Integer.parseInt(donnees.getProperty(t + "prDebut")));
					troncon.setAbscissePrDebut(0);
					troncon.setPrFin(Integer.parseInt(donnees.getProperty(t + "prFin")));
					troncon.setAbscissePrFin(0);
					float[][] xy = points(donnees, troncon.getAxe(), troncon.getPrDebut(), troncon.getPrFin());
					troncon.setX(xy[0]);
					troncon.setY(xy[1]);
					troncons.add(troncon);
				}
				circuit.setTroncons(troncons);
				circuits.add(circuit);
			}
			module.setCircuits(circuits);
			modules.add(module);
		}
		reponse.setModulesMetiers(modules);
		List<Delegation> delegations = new ArrayList<Delegation>();
		for (String nom : liste(donnees, "delegations")) {
			Delegation delegation = new Delegation();
			delegation.setNom(nom);
			List<Centre> centres = new ArrayList<Centre>();
			for (String nomCentre : liste(donnees, "delegation." + nom + ".centres")) {
				Centre centre = new Centre();
				centre.setNom(nomCentre);
				centres.add(centre);
			}
			delegation.setCentres(centres);
			delegations.add(delegation);
		}
		reponse.setDelegations(delegations);
		List<NatureOuRaccourci> natures = new ArrayList<NatureOuRaccourci>();
		Map<String, Map<String, byte[]>> choixImageImage = new HashMap<String, Map<String, byte[]>>();
		for (String code : liste(donnees, "natures")) {
			String p = "nature." + code + ".";
			Nature nature = new Nature();
			nature.setCode(code);
			nature.setLabel(donnees.getProperty(p + "libelle"));
			nature.setCodeMM(Integer.parseInt(donnees.getProperty(p + "codeMM")));
			nature.setImage(Files.readAllBytes(new File(donnees.getProperty(p + "image")).toPath()));
			List<Champ> champs = new ArrayList<Champ>();
			for (String nom : liste(donnees, p + "champs")) {
				champs.add(champ(nom, MapDescription.parse(donnees.getProperty(p + "champ." + nom)), choixImageImage));
			}
			nature.setChamps(champs);
			natures.add(nature);
		}
		reponse.setNatures(natures);
		Map<String, String> configuration = new HashMap<String, String>();
		configuration.put("mce.config.monitoring.logs.url", getBase() + "/logs");
		configuration.put("mce.config.monitoring.stacktraces.url", getBase() + "/stacktraces");
		for (String cle : donnees.stringPropertyNames()) {
			if (cle.startsWith("configuration.")) {
				configuration.put(cle.substring("configuration.".length()), donnees.getProperty(cle));
			}
		}
		reponse.setConfiguration(configuration);
		reponse.setDonneesMetiers(donneesMetiers(donnees, utilisateurs));
		reponse.setChoixImageImage(choixImageImage);
		return reponse;
	}

	/**
	 * Champ d'une nature decrit par "type=...;libelle=...;obligatoire=true|false" et, selon le
	 * type, "valeurs" (liste), "images" (un fichier PNG par valeur), "min"/"max", "couche" et
	 * "colonne", "voies" ; "restriction=champ=valeur,valeur" (ou "!=") n'affiche le champ que
	 * pour ces valeurs d'un autre champ.
	 */
	private static Champ champ(String nom, MapDescription d, Map<String, Map<String, byte[]>> choixImageImage) throws IOException {
		ChampAbstrait champ;
		switch (d.getString("type", "")) {
		case "Entier":
			ChampEntier entier = new ChampEntier(nom);
			entier.setValeurMin(d.getInt("min", entier.getValeurMin()));
			entier.setValeurMax(d.getInt("max", entier.getValeurMax()));
			champ = entier;
			break;
		case "Decimal":
			ChampDecimal decimal = new ChampDecimal(nom);
			decimal.setValeurMin(Double.parseDouble(d.getString("min", String.valueOf(decimal.getValeurMin()))));
			decimal.setValeurMax(Double.parseDouble(d.getString("max", String.valueOf(decimal.getValeurMax()))));
			champ = decimal;
			break;
		case "DropListe":
			champ = new ChampDropListe(nom);
			((ChampDropListe) champ).setValeurs(d.getList("valeurs"));
			break;
		case "ChoixImage":
			champ = new ChampChoixImage(nom);
			((ChampChoixImage) champ).setValeurs(d.getList("valeurs"));
			Map<String, byte[]> images = new HashMap<String, byte[]>();
			for (int i = 0; i < d.getList("images").size(); i++) {
				images.put(d.getList("valeurs").get(i), Files.readAllBytes(new File(d.getList("images").get(i)).toPath()));
			}
			choixImageImage.put(nom, images);
			break;
		case "MultiCheckBox":
			champ = new ChampMultiCheckBox(nom);
			((ChampMultiCheckBox) champ).setValeurs(d.getList("valeurs"));
			break;
		case "OneDrive":
			champ = new ChampOneDrive(nom);
			break;
		case "DateHeure":
			champ = new ChampDateHeure(nom);
			break;
		case "CoucheBox":
			champ = new ChampCoucheBox(nom);
			((ChampCoucheBox) champ).setNomCouche(d.get("couche"));
			((ChampCoucheBox) champ).setChampCouche(d.getInt("colonne", 0));
			break;
		case "Localisation":
			ChampLocalisation localisation = new ChampLocalisation(nom);
			List<Voie> voies = new ArrayList<Voie>();
			for (String voie : d.getList("voies")) {
				voies.add(new Voie(voie, true, true));
			}
			localisation.setVoies(voies);
			champ = localisation;
			break;
		default:
			champ = new ChampTexte(nom);
		}
		champ.setLibelle(d.get("libelle"));
		champ.setObligatoire(d.getBoolean("obligatoire", false));
		String restriction = d.get("restriction");
		if (restriction != null) {
			int egal = restriction.indexOf('=');
			boolean different = restriction.charAt(egal - 1) == '!';
			RestrictionDefinition definition = new RestrictionDefinition();
			definition.put(RestrictionDefinition.CHAMP, restriction.substring(0, different ? egal - 1 : egal));
			definition.put(RestrictionDefinition.OPERATEUR, different ? "!=" : "=");
			definition.put(RestrictionDefinition.VALEUR, restriction.substring(egal + 1));
			champ.getRestrictions().add(new RestrictionChoixUnique(definition));
		}
		return champ;
	}

	/**
	 * Points (longitudes, latitudes) de la route entre deux de ses PR, bornes comprises.
	 */
	private static float[][] points(Properties donnees, String axe, int prDebut, int prFin) {
		List<Float> xs = new ArrayList<Float>(), ys = new ArrayList<Float>();
		for (String point : liste(donnees, "route." + axe + ".pr")) {
			String[] pr = point.split(":");
			int numero = Integer.parseInt(pr[0]);
			if (numero >= prDebut && numero <= prFin) {
				xs.add(Float.valueOf(pr[1]));
				ys.add(Float.valueOf(pr[2]));
			}
		}
		float[][] xy = new float[2][xs.size()];
		for (int i = 0; i < xs.size(); i++) {
			xy[0][i] = xs.get(i);
			xy[1][i] = ys.get(i);
		}
		return xy;
	}

	/**
	 * Zone sensible ou point de passage : code, description, axe, PR de debut et de fin (points de
	 * la route) ou ses points ("longitude,latitude;...", a cote de la route), longueur en metres.
	 */
	private static ZoneSensible zone(Properties donnees, String id) {
		String p = "zone." + id + ".";
		ZoneSensible zone = new ZoneSensible();
		zone.setId(id);
		zone.setCode(donnees.getProperty(p + "code"));
		zone.setDescription(donnees.getProperty(p + "description"));
		zone.setAxe(donnees.getProperty(p + "axe"));
		zone.setLongueur(Integer.parseInt(donnees.getProperty(p + "longueur", "0")));
		List<String> points = liste(donnees, p + "points");
		float[][] xy = points.isEmpty() ? points(donnees, zone.getAxe(), Integer.parseInt(donnees.getProperty(p + "prDebut")), Integer.parseInt(donnees.getProperty(p + "prFin")))
				: new float[2][points.size()];
		for (int i = 0; i < points.size(); i++) {
			xy[0][i] = Float.parseFloat(points.get(i).split(",")[0]);
			xy[1][i] = Float.parseFloat(points.get(i).split(",")[1]);
		}
		zone.setX(xy[0]);
		zone.setY(xy[1]);
		return zone;
	}

	/**
	 * Donnees metier : parametres de patrouille, astreintes, zones sensibles, points de passage
	 * des circuits, tunnels, sens et caracteristiques des routes, destinataires du rapport de
	 * visite.
	 */
	private static HashMap<String, Object> donneesMetiers(Properties donnees, List<Utilisateur> utilisateurs) {
		HashMap<String, Object> metiers = new HashMap<String, Object>();
		ArrayList<ParametrePatrouille> parametres = new ArrayList<ParametrePatrouille>();
		for (String nom : liste(donnees, "parametresPatrouille")) {
			String p = "parametre." + nom + ".";
			ParametrePatrouille parametre = new ParametrePatrouille();
			parametre.setNom(nom);
			parametre.setLibelle(donnees.getProperty(p + "libelle"));
			parametre.setDescription(donnees.getProperty(p + "description"));
			parametre.setDefinition(donnees.getProperty(p + "definition"));
			parametre.setTypeChamp(ParametrePatrouille.TypeChamp.valueOf(donnees.getProperty(p + "typeChamp")));
			parametre.setTypeSaisie(ParametrePatrouille.TypeSaisie.valueOf(donnees.getProperty(p + "typeSaisie")));
			parametre.setModule(Integer.parseInt(donnees.getProperty(p + "module", "-1")));
			parametre.setOrdre(parametres.size());
			parametres.add(parametre);
		}
		metiers.put("parametresPatrouille", parametres);
		ArrayList<Astreinte> astreintes = new ArrayList<Astreinte>();
		for (String id : liste(donnees, "astreintes")) {
			String p = "astreinte." + id + ".";
			Astreinte astreinte = new Astreinte();
			for (Utilisateur u : utilisateurs) {
				if (u.getCode().equals(donnees.getProperty(p + "utilisateur"))) {
					astreinte.setUser(u);
				}
			}
			astreinte.setTypeAstreinte(donnees.getProperty(p + "type"));
			astreinte.setDateDebut(GLSDate.toDate(donnees.getProperty(p + "debut"), GLSDate.formatDate).getTimeInMillis());
			astreinte.setDateFin(GLSDate.toDate(donnees.getProperty(p + "fin"), GLSDate.formatDate).getTimeInMillis());
			astreinte.setDelegation(donnees.getProperty(p + "delegation"));
			astreinte.setCentre(donnees.getProperty(p + "centre"));
			astreintes.add(astreinte);
		}
		metiers.put("astreintes", astreintes);
		ArrayList<ZoneSensible> zones = new ArrayList<ZoneSensible>();
		for (String id : liste(donnees, "zonesSensibles")) {
			zones.add(zone(donnees, id));
		}
		metiers.put("zonesSensibles", zones);
		HashMap<String, List<ZoneSensible>> pointsPassage = new HashMap<String, List<ZoneSensible>>();
		for (String cle : donnees.stringPropertyNames()) {
			if (cle.startsWith("circuit.") && cle.endsWith(".pointsPassage")) {
				List<ZoneSensible> points = new ArrayList<ZoneSensible>();
				for (String id : liste(donnees, cle)) {
					points.add(zone(donnees, id));
				}
				pointsPassage.put(cle.substring("circuit.".length(), cle.length() - ".pointsPassage".length()), points);
			}
		}
		metiers.put("pointsPassage", pointsPassage);
		ArrayList<Tunnel> tunnels = new ArrayList<Tunnel>();
		for (String id : liste(donnees, "tunnels")) {
			Tunnel tunnel = new Tunnel();
			tunnel.setNom(donnees.getProperty("tunnel." + id + ".nom"));
			List<Tube> tubes = new ArrayList<Tube>();
			for (String idTube : liste(donnees, "tunnel." + id + ".tubes")) {
				Tube tube = new Tube();
				tube.setNom(donnees.getProperty("tube." + idTube + ".nom"));
				List<PointParticulier> pp = new ArrayList<PointParticulier>();
				for (String idPoint : liste(donnees, "tube." + idTube + ".points")) {
					String p = "point." + idPoint + ".";
					PointParticulier point = new PointParticulier();
					point.setId(Integer.parseInt(idPoint));
					point.setNom(donnees.getProperty(p + "nom"));
					point.setAxe(donnees.getProperty(p + "axe"));
					point.setPr(donnees.getProperty(p + "pr"));
					float[][] xy = points(donnees, point.getAxe(), Integer.parseInt(point.getPr()), Integer.parseInt(point.getPr()));
					Position position = new Position();
					position.setX(xy[0][0]);
					position.setY(xy[1][0]);
					point.setCoordonnees(position);
					pp.add(point);
				}
				tube.setPp(pp);
				tubes.add(tube);
			}
			tunnel.setTubes(tubes);
			tunnels.add(tunnel);
		}
		metiers.put("tunnels", tunnels);
		HashMap<String, Direction> directions = new HashMap<String, Direction>();
		HashMap<String, String[]> caracteristiques = new HashMap<String, String[]>();
		for (String route : liste(donnees, "routes")) {
			String p = "route." + route + ".";
			Direction direction = new Direction();
			for (String sens : liste(donnees, p + "sens")) {
				direction.getListeSens().add(new ValeurSens(sens.split(":")[1], Integer.parseInt(sens.split(":")[0])));
			}
			directions.put(route, direction);
			caracteristiques.put(route, new String[] { donnees.getProperty(p + "trafic", ""), donnees.getProperty(p + "categorie", "") });
		}
		metiers.put("directions", directions);
		metiers.put("caracteristiques", caracteristiques);
		ListeDestinataireMail destinataires = new ListeDestinataireMail();
		destinataires.setDestinataires(liste(donnees, "destinatairesRapportVisite"));
		metiers.put("destinatairesRapportVisite", destinataires);
		return metiers;
	}

	// ------------------------------------------------------------------ main courante

	/**
	 * Journal recu pour cette main courante (id), precede de la prise de service.
	 */
	private synchronized MainCouranteReponse mainCourante(MainCouranteRequete requete) {
		MainCouranteReponse reponse = new MainCouranteReponse();
		List<MainCouranteReponse.EntreeDeMainCourante> valeurs = new ArrayList<MainCouranteReponse.EntreeDeMainCourante>();
		if (requete.getMc() != null) {
			MainCouranteReponse.EntreeDeMainCourante debut = reponse.new EntreeDeMainCourante();
			debut.date = requete.getMc().getDateDebut();
			debut.valeur = "Prise de service " + requete.getMc().getCodeUtilisateur() + " - " + requete.getMc().getCodeVehicule();
			valeurs.add(debut);
			List<MainCouranteReponse.EntreeDeMainCourante> recues = journaux.get(requete.getMc().getId());
			if (recues != null) {
				for (MainCouranteReponse.EntreeDeMainCourante recue : recues) {
					MainCouranteReponse.EntreeDeMainCourante entree = reponse.new EntreeDeMainCourante();
					entree.date = recue.date;
					entree.valeur = recue.valeur;
					valeurs.add(entree);
				}
			}
		}
		reponse.setValeurs(valeurs);
		return reponse;
	}

	/**
	 * Garde les lignes du journal d'une main courante ; repond le nombre de lignes gardees.
	 */
	private synchronized Serializable journal(LocalisationService.JournalRequete requete) {
		List<MainCouranteReponse.EntreeDeMainCourante> lignes = journaux.computeIfAbsent(requete.mainCourante.getId(), id -> new ArrayList<MainCouranteReponse.EntreeDeMainCourante>());
		MainCouranteReponse support = new MainCouranteReponse();
		for (LocalisationService.EntreeJournal entree : requete.entrees) {
			MainCouranteReponse.EntreeDeMainCourante ligne = support.new EntreeDeMainCourante();
			ligne.date = entree.date;
			ligne.valeur = entree.type + " " + (entree.valeur == null ? "" : entree.valeur);
			lignes.add(ligne);
		}
		return Integer.valueOf(lignes.size());
	}

	// ------------------------------------------------------------------ evenements et barreaux

	private static class EvenementRecu {
		Evenement evenement;
		long date;
		String zoneRoutiere;
		String centre;
	}

	private long maintenant() {
		derniereDate = Math.max(System.currentTimeMillis(), derniereDate + 1);
		return derniereDate;
	}

	private static boolean egal(String a, String b) {
		return a == null || a.isEmpty() || b == null || b.isEmpty() || a.equals(b);
	}

	/**
	 * Garde les evenements envoyes (avec la zone et le centre de la tablette), numerote ceux qui
	 * arrivent sans code (une nouvelle version garde le code de l'evenement) et repond ceux recus
	 * apres "depuis" pour la zone et le centre demandes, avec la date du serveur.
	 */
	private synchronized SynchroControleur.EvenementsReponse evenements(SynchroControleur.EvenementsRequete requete) {
		long date = maintenant();
		if (requete.evenements != null) {
			for (Evenement evenement : requete.evenements) {
				EvenementRecu precedent = evenements.get(evenement.getIdReference());
				if (evenement.getCodeEvenement() == null) {
					evenement.setCodeEvenement(precedent != null ? precedent.evenement.getCodeEvenement() : String.valueOf(++dernierCode));
				}
				EvenementRecu recu = new EvenementRecu();
				recu.evenement = evenement;
				recu.date = date;
				recu.zoneRoutiere = requete.zoneRoutiere;
				recu.centre = requete.centre;
				evenements.put(evenement.getIdReference(), recu);
			}
		}
		SynchroControleur.EvenementsReponse reponse = new SynchroControleur.EvenementsReponse();
		reponse.evenements = new ArrayList<Evenement>();
		for (EvenementRecu recu : evenements.values()) {
			if (recu.date > requete.depuis && egal(recu.zoneRoutiere, requete.zoneRoutiere) && egal(recu.centre, requete.centre)) {
				reponse.evenements.add(recu.evenement);
			}
		}
		reponse.dateServeur = date;
		return reponse;
	}

	/**
	 * Garde l'etat des barreaux envoyes (CCH saisi) et repond les barreaux du centre modifies apres
	 * "depuis" : ceux du fichier de donnees (dates de ce fichier), avec le dernier etat recu.
	 */
	private synchronized SynchroControleur.BarreauxVHReponse barreaux(SynchroControleur.BarreauxVHRequete requete, Properties donnees) {
		long date = maintenant();
		if (requete.barreaux != null) {
			for (BarreauVH recu : requete.barreaux) {
				String cch = recu.getCch2() != null && !recu.getCch2().isEmpty() && !"-".equals(recu.getCch2()) ? recu.getCch2() : recu.getCch();
				recu.setStatus(cch == null ? recu.getStatus() : cch);
				recu.setMajDate(new Date(date));
				recu.setMisAJour(false);
				barreauxRecus.put(recu.getId(), recu);
			}
		}
		SynchroControleur.BarreauxVHReponse reponse = new SynchroControleur.BarreauxVHReponse();
		reponse.barreaux = new ArrayList<BarreauVH>();
		for (String id : liste(donnees, "barreaux")) {
			String p = "barreau." + id + ".";
			if (!egal(donnees.getProperty(p + "centre"), requete.centre)) {
				continue;
			}
			BarreauVH barreau = new BarreauVH();
			barreau.setId(id);
			barreau.setTronconID(id);
			barreau.setIdGroupe(donnees.getProperty(p + "groupe"));
			barreau.setLibelle(donnees.getProperty(p + "libelle"));
			barreau.setAxe(donnees.getProperty(p + "axe"));
			barreau.setPrDebut(Integer.parseInt(donnees.getProperty(p + "prDebut")));
			barreau.setPrFin(Integer.parseInt(donnees.getProperty(p + "prFin")));
			float[][] xy = points(donnees, barreau.getAxe(), barreau.getPrDebut(), barreau.getPrFin());
			barreau.setX(xy[0]);
			barreau.setY(xy[1]);
			barreau.setStatus("NR");
			barreau.setMajDate(new Date(fichierDonnees.lastModified()));
			BarreauVH recu = barreauxRecus.get(id);
			if (recu != null) {
				barreau.updateBarreauVH(recu);
				barreau.setStatus(recu.getStatus());
				barreau.setMajDate(recu.getMajDate());
				barreau.setMisAJour(false);
			}
			if (barreau.getMajDate().getTime() > requete.depuis) {
				reponse.barreaux.add(barreau);
			}
		}
		reponse.dateServeur = date;
		return reponse;
	}

	// ------------------------------------------------------------------ bulletin CT/CG

	/**
	 * Garde le bulletin envoye pour son centre ; repond le dernier bulletin recu du centre, sinon
	 * un bulletin neuf (situation 1) avec la structure du centre dans le fichier de donnees :
	 * types de reseau, leurs axes et les secteurs de chaque axe ("niveau de service:nom").
	 */
	private synchronized BulletinVH bulletin(HttpCommunication.BulletinVHRequete requete, Properties donnees) {
		if (requete.bulletin != null) {
			bulletins.put(requete.centre, requete.bulletin);
		}
		if (bulletins.containsKey(requete.centre)) {
			return bulletins.get(requete.centre);
		}
		BulletinVH bulletin = new BulletinVH();
		bulletin.setNomCT(requete.centre);
		bulletin.setNumSituation(1);
		List<TypeAxeVH> types = new ArrayList<TypeAxeVH>();
		for (String id : liste(donnees, "bulletins")) {
			String p = "bulletin." + id + ".";
			if (!String.valueOf(requete.centre).equals(donnees.getProperty(p + "centre"))) {
				continue;
			}
			for (String nomType : liste(donnees, p + "types")) {
				TypeAxeVH type = new TypeAxeVH();
				type.setId(types.size() + 1);
				type.setNom(nomType);
				type.setAxes(new ArrayList<AxeVH>());
				for (String nomAxe : liste(donnees, p + "type" + type.getId() + ".axes")) {
					AxeVH axe = new AxeVH();
					axe.setId(type.getAxes().size() + 1);
					axe.setOrdre(axe.getId());
					axe.setNom(nomAxe);
					axe.setSecteurs(new ArrayList<SecteurVH>());
					for (String secteurDonne : liste(donnees, p + "axe." + nomAxe + ".secteurs")) {
						SecteurVH secteur = new SecteurVH();
						secteur.setId(axe.getSecteurs().size() + 1);
						secteur.setOrdre(secteur.getId());
						secteur.setNiveauService(secteurDonne.split(":", 2)[0]);
						secteur.setNom(secteurDonne.split(":", 2)[1]);
						axe.getSecteurs().add(secteur);
					}
					type.getAxes().add(axe);
				}
				types.add(type);
			}
		}
		bulletin.setTypesAxe(types);
		return bulletin;
	}

	// ------------------------------------------------------------------ localisation PR

	/**
	 * Projette le point sur la route la plus proche (du type de voie demande) : PR precedant la
	 * projection et abscisse en metres depuis ce PR. Au-dela de 1000 m, aucun PR ("-1").
	 */
	private HashMap<String, Object> localisationPr(HttpCommunication.LocalisationPrRequete requete, Properties donnees) {
		HashMap<String, Object> reponse = new HashMap<String, Object>();
		double meilleure = Double.MAX_VALUE;
		for (String route : liste(donnees, "routes")) {
			String voie = donnees.getProperty("route." + route + ".voie");
			if (requete.voie != null && voie != null && !voie.equalsIgnoreCase(requete.voie)) {
				continue;
			}
			List<String> points = liste(donnees, "route." + route + ".pr");
			for (int i = 0; i + 1 < points.size(); i++) {
				String[] a = points.get(i).split(":");
				String[] b = points.get(i + 1).split(":");
				double ax = Double.parseDouble(a[1]), ay = Double.parseDouble(a[2]);
				double bx = Double.parseDouble(b[1]), by = Double.parseDouble(b[2]);
				// coordonnees locales en metres autour du point
				double kx = 111320 * Math.cos(Math.toRadians(requete.y)), ky = 110540;
				double ux = (bx - ax) * kx, uy = (by - ay) * ky;
				double px = (requete.x - ax) * kx, py = (requete.y - ay) * ky;
				double t = Math.max(0, Math.min(1, (px * ux + py * uy) / (ux * ux + uy * uy)));
				double distance = Math.hypot(px - t * ux, py - t * uy);
				if (distance < meilleure) {
					meilleure = distance;
					float x = (float) (ax + t * (bx - ax));
					float y = (float) (ay + t * (by - ay));
					reponse.put("axe", route);
					reponse.put("pr", a[0]);
					reponse.put("abscissepr", String.valueOf(Math.round(t * Math.hypot(ux, uy))));
					reponse.put("departementpr", donnees.getProperty("route." + route + ".departement"));
					reponse.put("commune", donnees.getProperty("route." + route + ".commune"));
					reponse.put("x", String.valueOf(x));
					reponse.put("y", String.valueOf(y));
					reponse.put("coorodonnees", new float[][] { { x }, { y } });
				}
			}
		}
		if (meilleure > 1000) {
			reponse.clear();
			reponse.put("pr", "-1");
			reponse.put("axe", "");
			reponse.put("commune", "");
			reponse.put("x", String.valueOf(requete.x));
			reponse.put("y", String.valueOf(requete.y));
		}
		reponse.put("retour", "ok");
		return reponse;
	}
}
