package hote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;

import centralserver.ServeurCentral;

import com.neogls.prismandroid.R;
import com.normetec.prismandroid.service.bluetoothgps.BluetoothGpsService;
import com.normetec.prismandroid.service.localisation.LocalisationService;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.service.saleuse.SaleuseService;
import com.normetec.prismandroid.vue.PrismAndroidActivity;
import com.normetec.prismandroid.vue.util.PrismUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import onedrive.OneDriveStub;
import scoopstub.ScoopMetierStubService;
import tuiles.ServeurTuiles;

/**
 * HOST: stands in for the users' device (a tablet) and runs the app on it, with Robolectric as
 * its Android. From a settings file (stubs/hote/appareil.properties, or -Dappareil.reglages) it
 * sets the screen, gives the device its external storage and the app's sounds (res/raw, for the media player),
 * grants the app's permissions as the device user would, starts the central-server stand-in on
 * localhost (its data plus the file's "serveur." lines) and points the "serveur" preference at it,
 * saves the file's preferences, copies the sample cartography to the device storage, starts the
 * tile stand-in, the OneDrive stand-in (on the file's sample drive folder, with the server's
 * OneDrive keys pointing at it) and the companion-app stand-in when the file asks for them, then
 * starts the app:
 * its application, the services it starts or binds, and the launcher activity, built and resumed.
 * Each screen shown (activity or dialog) is drawn to target/ecran-N-name.png.
 * <p>
 * Start: mvn -B test -Dtest=Appareil -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Onglets.class)
public class Appareil {

	public static final String REGLAGES = "stubs/hote/appareil.properties";

	private final Application app = RuntimeEnvironment.getApplication();
	private final Properties reglages = new Properties();
	private final Map<ComponentName, Service> services = new HashMap<ComponentName, Service>();
	private final List<ActivityController<? extends Activity>> ecrans = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Dialog> dialogues = new ArrayList<Dialog>();
	private ServeurCentral serveur;
	private ServeurTuiles tuiles;
	private OneDriveStub onedrive;
	private ScoopMetierStubService compagnon;

	@Test
	public void demarrer() throws Exception {
		ShadowLog.stream = System.out;
		Appareil appareil = demarrer(new File(System.getProperty("appareil.reglages", REGLAGES)));
		appareil.arreter();
	}

	/**
	 * Démarre l'application sur l'appareil décrit par le fichier de réglages et dessine ses écrans.
	 */
	public static Appareil demarrer(File fichierReglages) throws Exception {
		Appareil appareil = new Appareil();
		try (Reader lecteur = new InputStreamReader(new FileInputStream(fichierReglages), StandardCharsets.UTF_8)) {
			appareil.reglages.load(lecteur);
		}
		appareil.preparer();
		appareil.lancer();
		return appareil;
	}

	/** Écran, permissions, serveurs de remplacement, préférences, cartographie et application compagnon. */
	private void preparer() throws Exception {
		RuntimeEnvironment.setQualifiers(reglages.getProperty("ecran", ""));
		// la mémoire de stockage de l'appareil (Robolectric n'en donne aucune)
		ShadowEnvironment.addExternalDir("stockage");
		// les sons de l'application (res/raw), que l'appareil joue : chacun avec sa durée, lue dans son fichier WAV
		for (Field son : R.raw.class.getFields()) {
			try (InputStream wav = new BufferedInputStream(app.getResources().openRawResource(son.getInt(null)))) {
				AudioFileFormat format = AudioSystem.getAudioFileFormat(wav);
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + son.getInt(null)),
						new ShadowMediaPlayer.MediaInfo((int) (format.getFrameLength() * 1000L / (long) format.getFormat().getFrameRate()), 0));
			}
		}
		// Every requested permission is granted at once, with no dialog. On a device, dangerous
		// permissions are granted only through the user's answer to the request.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		StringBuilder donnees = new StringBuilder(new String(Files.readAllBytes(new File("stubs/centralserver/donnees.properties").toPath()), StandardCharsets.UTF_8));
		if (Boolean.parseBoolean(reglages.getProperty("tuiles"))) {
			tuiles = new ServeurTuiles(0);
			donnees.append("\nconfiguration.mce.carte.tuiles.port=").append(tuiles.getPort());
			for (String cle : new String[] { "mce.carte.osm", "mce.carte.wms.plan", "mce.carte.wms.ortho", "mce.carte.wms.fauchage", "serveurWMSPrism" }) {
				donnees.append("\nconfiguration.").append(cle).append("=localhost");
			}
		}
		if (!reglages.getProperty("onedrive", "").isEmpty()) {
			// le dossier donné est le drive ; le client de l'application reçoit un secret neuf
			File drive = new File(reglages.getProperty("onedrive"));
			String secret = UUID.randomUUID().toString();
			onedrive = new OneDriveStub(0, drive.getAbsoluteFile().getParentFile(), "prism", secret);
			onedrive.start();
			String url = "http://localhost:" + onedrive.getPort();
			donnees.append("\nconfiguration.mce.onedrive.login.url=").append(url).append("\nconfiguration.mce.onedrive.graph.url=").append(url)
					.append("\nconfiguration.mce.onedrive.drive=").append(drive.getName()).append("\nconfiguration.oneDriveClientID=prism")
					.append("\nconfiguration.oneDriveClientSecret=").append(secret).append("\nconfiguration.oneDriveSiteID=prism")
					.append("\nconfiguration.oneDriveAuthorityID=prism");
		}
		SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(app).edit();
		for (String cle : reglages.stringPropertyNames()) {
			String valeur = reglages.getProperty(cle);
			if (cle.startsWith("serveur.")) {
				donnees.append('\n').append(cle.substring("serveur.".length())).append('=').append(valeur);
			} else if (cle.startsWith("preference.") && ("true".equals(valeur) || "false".equals(valeur))) {
				preferences.putBoolean(cle.substring("preference.".length()), Boolean.parseBoolean(valeur));
			} else if (cle.startsWith("preference.")) {
				preferences.putString(cle.substring("preference.".length()), valeur);
			}
		}
		File fichierDonnees = File.createTempFile("donnees", ".properties");
		fichierDonnees.deleteOnExit();
		Files.write(fichierDonnees.toPath(), donnees.toString().getBytes(StandardCharsets.UTF_8));
		serveur = new ServeurCentral(0, fichierDonnees);
		preferences.putString("serveur", serveur.getUrl()).commit();
		if (!reglages.getProperty("carto", "").isEmpty()) {
			File carto = new File(PrismUtils.getCheminStockageSystem(), "carto");
			carto.mkdirs();
			for (File f : new File(reglages.getProperty("carto")).listFiles()) {
				Files.copy(f.toPath(), new File(carto, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		if (ConfigurationControleurFactory.getInstance().isScoopActive()) {
			installerCompagnon();
		}
	}

	/**
	 * L'application compagnon du véhicule, installée sur l'appareil : son service répond à l'action
	 * que l'application lie ; son état vient des clés "scoop." des réglages.
	 */
	private void installerCompagnon() throws Exception {
		compagnon = Robolectric.buildService(ScoopMetierStubService.class).create().get();
		for (String cle : reglages.stringPropertyNames()) {
			if (cle.startsWith("scoop.")) {
				Field champ = ScoopMetierStubService.class.getField(cle.substring("scoop.".length()));
				String valeur = reglages.getProperty(cle);
				champ.set(compagnon, champ.getType() == long.class ? Long.valueOf(valeur) : champ.getType() == int.class ? Integer.valueOf(valeur) : valeur);
			}
		}
		ComponentName composant = new ComponentName(app, ScoopMetierStubService.class);
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(composant);
		shadowOf(app.getPackageManager()).addIntentFilterForService(composant, new IntentFilter(ScoopMetierStubService.ACTION));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ScoopMetierStubService.ACTION).setComponent(composant),
				composant, compagnon.onBind(new Intent()));
	}

	/**
	 * Démarre l'application. Robolectric a créé l'application avant que l'hôte ne pose les
	 * préférences : son onCreate est repris, comme le processus démarre sur l'appareil avec les
	 * préférences déjà enregistrées. Robolectric ne crée pas un service qu'on lie, l'appareil si :
	 * les services du manifeste que l'application lie (localisation, GPS Bluetooth, saleuse) sont
	 * créés d'abord.
	 */
	private void lancer() throws Exception {
		for (Class<?> lie : new Class<?>[] { LocalisationService.class, BluetoothGpsService.class, SaleuseService.class }) {
			// These services are created before Application.onCreate runs again below. On a device
			// the application object is always created before any of its services.
			service(new Intent(app, lie), false);
		}
		app.onCreate();
		ecrans.add(Robolectric.buildActivity(PrismAndroidActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, PrismAndroidActivity.class)).setup());
		long fin = System.currentTimeMillis() + Long.parseLong(reglages.getProperty("attente.ms", "10000"));
		while (System.currentTimeMillis() < fin && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing())) {
			demarrerDemandes();
			Thread.sleep(50);
		}
		demarrerDemandes();
		int n = 0;
		for (ActivityController<? extends Activity> ecran : ecrans) {
			dessiner(ecran.get().getWindow().getDecorView(), ++n + "-" + ecran.get().getClass().getSimpleName());
		}
		for (Dialog dialogue : ShadowDialog.getShownDialogs()) {
			if (dialogue.isShowing()) {
				dialogues.add(dialogue);
				dessiner(dialogue.getWindow().getDecorView(), ++n + "-" + dialogue.getClass().getSimpleName());
			}
		}
	}

	/**
	 * Fait tourner le fil principal, démarre les services et ouvre les activités demandés ; les
	 * écrans du système (intention sans composant : demande de permission, réglages) sont laissés.
	 */
	private void demarrerDemandes() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
				service(intent, true);
			}
		}
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			if (intent.getComponent() == null) {
				continue;
			}
			@SuppressWarnings("unchecked")
			Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ecrans.add(Robolectric.buildActivity(classe, intent).setup());
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Crée le service de l'intention (une fois), le démarre si demandé et le rend joignable. */
	private void service(Intent intent, boolean demarrer) throws Exception {
		ComponentName composant = intent.getComponent();
		Service service = services.get(composant);
		if (service == null) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> classe = (Class<? extends Service>) Class.forName(composant.getClassName());
			service = Robolectric.buildService(classe, intent).create().get();
			services.put(composant, service);
			// One binder per component, taken from the first intent. Android calls onBind again
			// for an intent that is not filter-equal to one already bound.
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(composant), composant, service.onBind(intent));
		}
		if (demarrer) {
			// Flags are always 0 and startId always 1 here. Android gives each start request its
			// own increasing startId.
			service.onStartCommand(intent, 0, 1);
		}
	}

	/** Dessine la vue d'une fenêtre à la taille de l'écran (un dialogue à sa taille) en PNG. */
	private static void dessiner(View vue, String nom) throws Exception {
		DisplayMetrics ecran = vue.getResources().getDisplayMetrics();
		boolean pleinEcran = vue.getLayoutParams() == null || vue.getLayoutParams().height == -1;
		vue.measure(View.MeasureSpec.makeMeasureSpec(ecran.widthPixels, pleinEcran ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(ecran.heightPixels, pleinEcran ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
		vue.layout(0, 0, vue.getMeasuredWidth(), vue.getMeasuredHeight());
		Bitmap image = Bitmap.createBitmap(vue.getMeasuredWidth(), vue.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		vue.draw(new Canvas(image));
		File png = new File("target", "ecran-" + nom + ".png");
		try (OutputStream sortie = new FileOutputStream(png)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, sortie);
		}
		System.out.println("Écran : " + png.getPath());
	}

	/** L'application compagnon installée (null sans scoopActive). */
	public ScoopMetierStubService getCompagnon() {
		return compagnon;
	}

	/** Les dialogues à l'écran au dernier dessin. */
	public List<Dialog> getDialogues() {
		return dialogues;
	}

	/** Ferme les activités, arrête les services et les serveurs de remplacement. */
	public void arreter() {
		for (ActivityController<? extends Activity> ecran : ecrans) {
			ecran.pause().stop().destroy();
		}
		for (Service service : services.values()) {
			service.onDestroy();
		}
		serveur.arreter();
		if (tuiles != null) {
			tuiles.arreter();
		}
		if (onedrive != null) {
			onedrive.stop();
		}
	}
}
