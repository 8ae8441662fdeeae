/*
 * Reads folders and files from a SharePoint site's drives through Microsoft Graph and copies files
 * to local storage. The public calls run on a shared thread pool and wait up to twice DELAI_MS for
 * the result. The folder reads and the file copies are synchronized on the single instance, so
 * they share the token and the folder cache one at a time. A file can only be copied once
 * getFolder has read and cached its folder, because copierFichier searches the cached folders by
 * file name.
 */
package com.normetec.prismandroid.service.onedrive;

import android.util.Log;

import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.service.preferences.IConfigurationControleur;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.normetec.prismcentral.beans.onedrive.PrismOneDriveFile;
import com.normetec.prismcentral.beans.onedrive.PrismOneDriveFolder;
import com.normetec.prismcentral.beans.onedrive.PrismOneDriveItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Dossiers OneDrive d'un site SharePoint par Microsoft Graph : jeton d'application
 * (client_credentials, identifiants de la configuration) puis liste des enfants d'un dossier et
 * contenu d'un fichier. Les
 * adresses viennent de la configuration du serveur ("mce.onedrive.login.url",
 * "mce.onedrive.graph.url") ; un dossier lu est gardé getOneDriveValidityDelay() secondes.
 */
public class OneDriveUtils {

	private static final String LOGCAT_TAG = "OneDriveUtils";

	/**
	 * Sets both the connect timeout and the read timeout of each connection. The public calls wait
	 * twice this value (60000 ms) for their whole task.
	 */
	private static final int DELAI_MS = 30000;

	/**
	 * Threads are created as needed, so the network work runs off the calling thread. The caller
	 * still blocks in get until the task ends or the wait times out.
	 */
	private static final ExecutorService EXECUTEUR = Executors.newCachedThreadPool();

	private static OneDriveUtils instance;

	/**
	 * Read and written only through ouvrirElement, which is called from synchronized methods, so
	 * the instance lock guards the token fields.
	 */
	private String jeton;
	private long expirationJeton;

	/**
	 * Keyed "driveId/folderId". It holds only folders actually read from Graph, never the
	 * placeholders created for subfolders that were not read.
	 */
	private final Map<String, PrismOneDriveFolder> cache = new HashMap<String, PrismOneDriveFolder>();

	public static synchronized OneDriveUtils getInstance() {
		if (instance == null) {
			instance = new OneDriveUtils();
		}
		return instance;
	}

	/**
	 * Le dossier et ses enfants sur profondeur niveaux (1 = ses fichiers et sous-dossiers).
	 * 
	 * @param forcer relire le dossier même s'il est encore valide
	 */
	public PrismOneDriveFolder getFolder(final String driveId, final String folderId, final int profondeur, final boolean forcer) throws Exception {
		// If the read takes more than 60 s, get throws TimeoutException while the task keeps
		// running and holding the lock. Errors raised inside the task reach the caller wrapped in
		// ExecutionException.
		return EXECUTEUR.submit(new Callable<PrismOneDriveFolder>() {
			@Override
			public PrismOneDriveFolder call() throws Exception {
				return lireDossier(driveId, folderId, null, profondeur, forcer);
			}
		}).get(DELAI_MS * 2, TimeUnit.MILLISECONDS);
	}

	/**
	 * Copie dans le dossier local le fichier de ce nom d'un dossier déjà lu.
	 * 
	 * @return la copie locale
	 */
	public File telechargerFichier(final String nom, final File dossierLocal) throws Exception {
		return EXECUTEUR.submit(new Callable<File>() {
			@Override
			public File call() throws Exception {
				return copierFichier(nom, dossierLocal);
			}
		}).get(DELAI_MS * 2, TimeUnit.MILLISECONDS);
	}

	/**
	 * Synchronized like lireDossier, so the cache cannot change while it is being iterated.
	 */
	private synchronized File copierFichier(String nom, File dossierLocal) throws Exception {
		// The first cached folder holding a file of this name wins, even if that folder has
		// expired. HashMap order is unspecified, so when two folders hold the same name, either
		// file may be copied.
		for (PrismOneDriveFolder dossier : cache.values()) {
			for (PrismOneDriveFile fichier : dossier.getFilesMap().values()) {
				if (nom.equals(fichier.getFileName())) {
					HttpURLConnection connexion = ouvrirElement(dossier.getDriveId(), fichier.getFileId(), "content");
					File copie = new File(dossierLocal, nom);
					try (InputStream in = connexion.getInputStream()) {
						// An earlier local copy with the same name is overwritten.
						Files.copy(in, copie.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
					return copie;
				}
			}
		}
		// Thrown when no cached folder lists the name, for example before any getFolder call.
		throw new FileNotFoundException("OneDrive : " + nom);
	}

	/**
	 * @return le dossier de cet identifiant dans l'arbre, null s'il n'y est pas
	 */
	public static PrismOneDriveItem rechercheFolder(PrismOneDriveFolder racine, String id) {
		// A null root or a null id returns null without searching.
		if (racine == null || id == null) {
			return null;
		}
		// Depth-first search on folder ids only. File ids are never compared, so a file id returns
		// null.
		if (id.equals(racine.getFolderId())) {
			return racine;
		}
		if (racine.getFoldersMap() != null) {
			for (PrismOneDriveFolder dossier : racine.getFoldersMap().values()) {
				PrismOneDriveItem trouve = rechercheFolder(dossier, id);
				if (trouve != null) {
					return trouve;
				}
			}
		}
		return null;
	}

	/**
	 * Recursive calls for subfolders re-enter the same lock, which Java allows.
	 */
	private synchronized PrismOneDriveFolder lireDossier(String driveId, String folderId, String nom, int profondeur, boolean forcer) throws Exception {
		PrismOneDriveFolder enCache = cache.get(driveId + "/" + folderId);
		// A cached entry is reused only when not forced and its expiry is still in the future.
		if (!forcer && enCache != null && enCache.getExpire() > System.currentTimeMillis()) {
			return enCache;
		}
		IConfigurationControleur<?> configuration = ConfigurationControleurFactory.getInstance();
		HttpURLConnection connexion = ouvrirElement(driveId, folderId, "children");
		JSONArray enfants = new JSONObject(lire(connexion)).getJSONArray("value");

		PrismOneDriveFolder dossier = new PrismOneDriveFolder();
		dossier.setType(PrismOneDriveItem.TYPE_FOLDER);
		dossier.setDriveId(driveId);
		dossier.setFolderId(folderId);
		// The root call passes a null name, so a folder read for the first time as root takes its
		// id as its name. A later read keeps the name already cached, for example one recorded
		// when it was read as a subfolder.
		dossier.setFolderName(nom != null ? nom : enCache != null ? enCache.getFolderName() : folderId);
		// The validity delay is in seconds. With 3600, the folder expires one hour after this
		// read.
		dossier.setExpire(System.currentTimeMillis() + configuration.getOneDriveValidityDelay() * 1000L);
		dossier.setFoldersMap(new LinkedHashMap<String, PrismOneDriveFolder>());
		dossier.setFilesMap(new LinkedHashMap<String, PrismOneDriveFile>());
		for (int i = 0; i < enfants.length(); i++) {
			JSONObject enfant = enfants.getJSONObject(i);
			String id = enfant.getString("id");
			// Graph marks folders with a "folder" property. Every other child is recorded as a
			// file.
			if (enfant.has("folder")) {
				PrismOneDriveFolder sousDossier;
				// With profondeur 2, the root and each subfolder are read, and the subfolders' own
				// children become placeholders. forcer is passed down, so a forced read also
				// refetches every level it reaches.
				if (profondeur > 1) {
					sousDossier = lireDossier(driveId, id, enfant.getString("name"), profondeur - 1, forcer);
				} else {
					// pas encore lu : expire 0
					sousDossier = new PrismOneDriveFolder();
					// Not cached and with no expiry set, so a later read with a greater depth
					// always fetches this folder.
					sousDossier.setType(PrismOneDriveItem.TYPE_FOLDER);
					sousDossier.setDriveId(driveId);
					sousDossier.setFolderId(id);
					sousDossier.setFolderName(enfant.getString("name"));
					sousDossier.setFoldersMap(new LinkedHashMap<String, PrismOneDriveFolder>());
					sousDossier.setFilesMap(new LinkedHashMap<String, PrismOneDriveFile>());
				}
				// Also set on a subfolder object returned from the cache, which changes that
				// cached entry.
				sousDossier.setParentId(folderId);
				dossier.getFoldersMap().put(id, sousDossier);
			} else {
				PrismOneDriveFile fichier = new PrismOneDriveFile();
				fichier.setType(PrismOneDriveItem.TYPE_FILE);
				fichier.setFileId(id);
				fichier.setFileName(enfant.getString("name"));
				dossier.getFilesMap().put(id, fichier);
			}
		}
		// Replaces any older entry for this folder, including one that a forced read has
		// refreshed.
		cache.put(driveId + "/" + folderId, dossier);
		Log.d(LOGCAT_TAG, "Dossier " + folderId + " : " + dossier.getFoldersMap().size() + " dossiers, " + dossier.getFilesMap().size() + " fichiers");
		return dossier;
	}

	/**
	 * Jeton d'application, redemandé une minute avant son expiration.
	 */
	private String getJeton() throws Exception {
		// A token is fetched when none is held or once the refresh time has passed.
		if (jeton == null || System.currentTimeMillis() > expirationJeton) {
			IConfigurationControleur<?> configuration = ConfigurationControleurFactory.getInstance();
			HttpURLConnection connexion = ouvrir(PrismUtils.getString("mce.onedrive.login.url", "https://login.microsoftonline.com") + "/"
					+ URLEncoder.encode(configuration.getOneDriveAuthorityID(), "UTF-8") + "/oauth2/v2.0/token");
			connexion.setRequestMethod("POST");
			connexion.setDoOutput(true);
			connexion.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Each form value is URL-encoded so that reserved characters in the configured
			// identifiers do not break the body.
			String corps = "grant_type=client_credentials&client_id=" + URLEncoder.encode(configuration.getOneDriveClientID(), "UTF-8")
					+ "&client_secret=" + URLEncoder.encode(configuration.getOneDriveClientSecret(), "UTF-8")
					+ "&scope=" + URLEncoder.encode("https://graph.microsoft.com/.default", "UTF-8");
			OutputStream out = connexion.getOutputStream();
			out.write(corps.getBytes("UTF-8"));
			out.close();
			JSONObject reponse = new JSONObject(lire(connexion));
			jeton = reponse.getString("access_token");
			// Refreshes 60 s early. With expires_in 3600, requests made after 3540 s fetch a new
			// token.
			expirationJeton = System.currentTimeMillis() + (reponse.getLong("expires_in") - 60) * 1000L;
		}
		return jeton;
	}

	/**
	 * Requête Graph authentifiée sur un élément d'un drive du site ("children" ou "content").
	 */
	private HttpURLConnection ouvrirElement(String driveId, String itemId, String suite) throws Exception {
		// The site, drive and item ids are URL-encoded. suite is appended as given.
		HttpURLConnection connexion = ouvrir(PrismUtils.getString("mce.onedrive.graph.url", "https://graph.microsoft.com") + "/v1.0/sites/"
				+ URLEncoder.encode(ConfigurationControleurFactory.getInstance().getOneDriveSiteID(), "UTF-8") + "/drives/"
				+ URLEncoder.encode(driveId, "UTF-8") + "/items/" + URLEncoder.encode(itemId, "UTF-8") + "/" + suite);
		connexion.setRequestProperty("Authorization", "Bearer " + getJeton());
		return connexion;
	}

	private static HttpURLConnection ouvrir(String url) throws Exception {
		HttpURLConnection connexion = (HttpURLConnection) new URL(url).openConnection();
		connexion.setConnectTimeout(DELAI_MS);
		connexion.setReadTimeout(DELAI_MS);
		return connexion;
	}

	private static String lire(HttpURLConnection connexion) throws Exception {
		// Any status other than 200 becomes an IllegalStateException carrying the status code and
		// the URL.
		if (connexion.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IllegalStateException("OneDrive : " + connexion.getResponseCode() + " " + connexion.getURL());
		}
		InputStream in = connexion.getInputStream();
		ByteArrayOutputStream contenu = new ByteArrayOutputStream();
		byte[] tampon = new byte[4096];
		// Reads until read returns -1. The bytes are decoded as UTF-8 in one step at the end, so a
		// multibyte character split across 4096-byte chunks stays whole.
		for (int n; (n = in.read(tampon)) > 0;) {
			contenu.write(tampon, 0, n);
		}
		in.close();
		return contenu.toString("UTF-8");
	}
}
