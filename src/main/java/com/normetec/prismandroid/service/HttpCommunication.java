package com.normetec.prismandroid.service;

import android.util.Log;

import com.normetec.prismandroid.model.echanges.AuthentificationReponse;
import com.normetec.prismandroid.model.echanges.AuthentificationRequete;
import com.normetec.prismandroid.model.echanges.MainCouranteReponse;
import com.normetec.prismandroid.model.echanges.MainCouranteRequete;
import com.normetec.prismandroid.model.echanges.PreInitReponse;
import com.normetec.prismandroid.model.echanges.PreInitRequete;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismcentral.beans.BulletinVH;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Echanges avec le serveur central : une seule adresse (preference "serveur"), requete POST dont
 * le corps est l'objet requete serialise (Java), reponse = l'objet reponse serialise. Chaque appel
 * est bloquant, fait sur un thread de travail, et rend null en cas d'echec.
 */
public class HttpCommunication {
	private static final String LOGCAT_TAG = "HttpCommunication";
	public static final String CONTENT_TYPE = "application/x-java-serialized-object";
	private static final long DELAI_REPONSE_S = 75;
	private static final ExecutorService EXECUTEUR = Executors.newCachedThreadPool();

	/**
	 * Demande de localisation PR d'un point (x = longitude, y = latitude) sur un type de voie.
	 */
	public static class LocalisationPrRequete implements Serializable {
		private static final long serialVersionUID = 1L;
		public float x;
		public float y;
		public String voie;
	}

	/**
	 * Demande du bulletin CT/CG d'un centre (bulletin null), ou envoi du bulletin enregistre ; le
	 * serveur repond le bulletin du centre.
	 */
	public static class BulletinVHRequete implements Serializable {
		private static final long serialVersionUID = 1L;
		public String centre;
		public BulletinVH bulletin;
	}

	/**
	 * Resultat d'une localisation PR. Le serveur repond par une Map dont les cles sont les noms
	 * des champs.
	 */
	public class RetourLocalisationPr {
		/** "ok" ou "erreur" */
		public String retour;
		public String pr;
		public String abscissepr;
		public String departementpr;
		public String prfin;
		public String abscisseprfin;
		public String commune;
		public String axe;
		public String complement;
		public String x;
		public String y;
		public String xfin;
		public String yfin;
		/** [0] = longitudes, [1] = latitudes du trace */
		public float[][] coorodonnees;

		/**
		 * Libelle d'une ligne pour une liste de choix : axe, PR+abscisse (departement), commune.
		 */
		public String getAffichageLocalisation() {
			StringBuilder sb = new StringBuilder();
			sb.append(axe);
			if (pr != null && !"-1".equals(pr)) {
				sb.append(" PR ").append(pr).append("+").append(abscissepr);
				if (departementpr != null && !departementpr.isEmpty() && !"-1".equals(departementpr)) {
					sb.append(" (").append(departementpr).append(")");
				}
			}
			if (commune != null && !commune.isEmpty()) {
				sb.append(" - ").append(commune);
			}
			return sb.toString();
		}
	}

	public AuthentificationReponse authentification(AuthentificationRequete requete) {
		return (AuthentificationReponse) envoyer(requete);
	}

	public PreInitReponse chargerPreInit(PreInitRequete requete) {
		return (PreInitReponse) envoyer(requete);
	}

	public MainCouranteReponse chargerMainCouranteHTML(MainCouranteRequete requete) {
		return (MainCouranteReponse) envoyer(requete);
	}

	/**
	 * Localisation PR du point (x = longitude, y = latitude) sur la voie ; null si le serveur ne
	 * repond pas.
	 */
	public RetourLocalisationPr localisationPr(float x, float y, String voie) {
		LocalisationPrRequete requete = new LocalisationPrRequete();
		requete.x = x;
		requete.y = y;
		requete.voie = voie;
		Map<?, ?> reponse = (Map<?, ?>) envoyer(requete);
		if (reponse == null) {
			return null;
		}
		RetourLocalisationPr retour = new RetourLocalisationPr();
		try {
			for (Field champ : RetourLocalisationPr.class.getFields()) {
				if (reponse.containsKey(champ.getName())) {
					champ.set(retour, reponse.get(champ.getName()));
				}
			}
		} catch (Exception e) {
			Log.e(LOGCAT_TAG, "Reponse de localisation illisible", e);
			return null;
		}
		return retour;
	}

	/**
	 * Envoie un objet requete au serveur et rend l'objet reponse, ou null sur toute erreur
	 * (serveur non configure, reseau, delai depasse, reponse illisible).
	 */
	public Object envoyer(final Object requete) {
		final String url = ConfigurationControleurFactory.getInstance().getServeurUrl();
		if (url == null || url.isEmpty()) {
			Log.e(LOGCAT_TAG, "Adresse du serveur non configuree");
			return null;
		}
		Future<Object> reponse = EXECUTEUR.submit(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				ByteArrayOutputStream corps = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(corps);
				out.writeObject(requete);
				out.close();
				HttpPost post = new HttpPost(url);
				ByteArrayEntity entity = new ByteArrayEntity(corps.toByteArray());
				entity.setContentType(CONTENT_TYPE);
				post.setEntity(entity);
				HttpResponse response = new MyHttpClient().execute(post);
				if (response.getStatusLine().getStatusCode() != 200) {
					Log.e(LOGCAT_TAG, "Reponse du serveur : " + response.getStatusLine());
					return null;
				}
				ObjectInputStream in = new ObjectInputStream(response.getEntity().getContent()) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						// seules les classes des echanges sont lues : celles du projet, de java.lang, java.util et java.math
						String nom = desc.getName().replaceFirst("^\\[+L?", "");
						if (nom.length() > 1 && !nom.matches("(java\\.(lang|util|math)|com\\.normetec|com\\.neogls)\\..*")) {
							throw new InvalidClassException(desc.getName(), "classe hors des echanges");
						}
						return super.resolveClass(desc);
					}
				};
				try {
					return in.readObject();
				} finally {
					in.close();
				}
			}
		});
		try {
			return reponse.get(DELAI_REPONSE_S, TimeUnit.SECONDS);
		} catch (Exception e) {
			reponse.cancel(true);
			Log.e(LOGCAT_TAG, "Echange avec le serveur impossible : " + requete.getClass().getSimpleName(), e);
			return null;
		}
	}
}
