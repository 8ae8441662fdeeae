/*
 * Refreshes a status bar once a second for as long as run() keeps going: the GPS and network
 * icons, the clock, the user/vehicle/module line, the salt-spreader or thermoprobe values and the
 * list of on-call shifts. run() binds the location and spreader services through the application
 * context, reads the business module and alert settings once, then loops: it reads state on its
 * own thread and posts every view change through runOnUiThread. The two ServiceConnection
 * callbacks fill or clear the binder fields that the loop and the public getters read. stop() ends
 * the loop after the current sleep and unbinds whichever binders are still set.
 */
package com.normetec.prismandroid.vue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.normetec.prismandroid.MetierCommun;
import com.normetec.prismandroid.logs.PrismLogs;
import com.normetec.prismandroid.model.DonneesSaleuse;
import com.normetec.prismandroid.model.ModuleMetier;
import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.model.Utilisateur;
import com.normetec.prismandroid.model.Vehicule;
import com.normetec.prismandroid.service.audio.AudioServiceFactory;
import com.normetec.prismandroid.service.evenement.EvenementManagerFactory;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.localisation.LocalisationService;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.service.saleuse.SaleuseService;
import com.normetec.prismandroid.service.synchro.SynchroControleurFactory;
import com.normetec.prismandroid.service.thermosonde.MessageAlerte;
import com.normetec.prismandroid.service.thermosonde.ThermosondeAlerteFactory;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.normetec.prismcentral.beans.Astreinte;
import com.neogls.prismandroid.R;

import gls.outils.GLS;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Cette classe permet de mettre à jour les différentes informations contenues
 * dans la barre d'état.
 */
public class MiseAJourBarreEtat implements Runnable
{
	public static final String LOGCAT_TAG = "MiseAJourBarreEtat";
	/**
	 * Pause between two passes of the loop, in milliseconds, so a refresh comes roughly every
	 * second plus the time a pass takes.
	 */
	private static final int INTERVALLE_MISEAJOUR_BARRE_ETAT = 1000;
	
	/**
	 * Age in milliseconds past which spreader data counts as stale: data received 16000 ms ago is
	 * hidden, data received exactly 15000 ms ago is still shown.
	 */
	private static final int DURE_VALIDITE_DONNEE_SALEUSE = 15000;
	
	private ImageView gpsImage;
	private ImageView netImage;
	
	private ImageView thermoState;
	
	private ImageView saleuseState;
	
	private Activity context;

	private LocalisationService.LocalisationBinder serviceLocalisation;
	
	/**
	 * Last spreader data shown. It is set to null as soon as the data goes stale, so readers
	 * through the getter never see an outdated reading.
	 */
	public DonneesSaleuse derniereDonneesSaleuse;
	
	private SaleuseService.SaleuseBinder serviceSaleuse;

	// Infos
	private String heureEnCours;
	private String vehiculeEnCours;
	private String libelleMmEnCours;
	private String utilisateurEnCours;
	/**
	 * Result of the previous thermoprobe test. alerteThermosonde() compares it with the new result
	 * to tell a new alert from one already raised.
	 */
	private MessageAlerte dernierMessageAlerte=null;
	private boolean alerteThermosondeActivee;
	
	private int seuilAlerteSonore;
	private boolean alerteSonoreActive;
	private boolean alerteSonoreMm;
	private boolean signaleEvenementsProgrammes;
	private boolean gestionAstreinte;

	
	/*
	 * Les différentes images affichées selon l'état des différentes composantes
	 * (Localisation, Synchro, Thermosonde...).
	 */
	private int imageGpsEnCours = Integer.MIN_VALUE;
	private int imageNetEnCours = Integer.MIN_VALUE;
	private int imageThermoEnCours = Integer.MIN_VALUE;
	private int imageSaleuseEnCours = Integer.MIN_VALUE;
	
	/**
	 * Updated on each pass from the location binder, and reset to null while the binder is not
	 * connected.
	 */
	private Position dernierePosition = null;
	
	/**
	 * Called on the main thread. It sets or clears the binder that the loop thread checks for null
	 * before each use.
	 */
	final ServiceConnection connLocalisation = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			Log.d(LOGCAT_TAG, "Le service de localisation est maintenant déconnecté");
			serviceLocalisation = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			Log.d(LOGCAT_TAG, "Le service de localisation est connecté !");
			serviceLocalisation = (LocalisationService.LocalisationBinder) service;
		}
	};
	
	/**
	 * Same pattern for the spreader service: serviceSaleuse stays null until the bind completes
	 * and returns to null on disconnection.
	 */
	final ServiceConnection connSaleuse = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			Log.d(LOGCAT_TAG, "Le service de saleuse est maintenant déconnecté");
			serviceSaleuse = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			Log.d(LOGCAT_TAG, "Le service de saleuse est connecté !");
			serviceSaleuse = (SaleuseService.SaleuseBinder) service;
		}
	};
	
	public MiseAJourBarreEtat(Activity context, ImageView gpsImage, ImageView netImage, ImageView thermoState, ImageView saleuseState)
	{
		this.gpsImage = gpsImage;
		this.netImage = netImage;
		this.thermoState=thermoState;
		this.saleuseState=saleuseState;
		this.context = context;
	}
	
	private boolean stop = false;
	
	/**
	 * Cette méthode génère des données de saleuse aléatoires (températures et taux d'humidité) pour le mode debug.
	 */
	private DonneesSaleuse  getDonneesSaleuseDebug(){
		DonneesSaleuse d=new DonneesSaleuse();
		d.setTemperature((float)GLS.getNombre().getNombre(GLS.genereFloatAleatoire(-20,5),1));
		d.setTemperatureSol((float)GLS.getNombre().getNombre(GLS.genereFloatAleatoire(-20,5),1));
		d.setTemperatureAir((float)GLS.getNombre().getNombre(GLS.genereFloatAleatoire(-20,5),1));
		d.setTauxHumidite((float)GLS.getNombre().getNombre(GLS.genereFloatAleatoire(50,100),1));
		d.setTemperaturePointRose((float)GLS.getNombre().getNombre(GLS.genereFloatAleatoire(-19,5),1));
		return d;
	}
	
	public LocalisationService.LocalisationBinder getServiceLocalisation()
	{
		return serviceLocalisation;
	}

	public SaleuseService.SaleuseBinder getSaleuseService()
	{
		return serviceSaleuse;
	}
	
	/**
	 * Sets the flag that the loop tests at the top of each pass, so the loop ends after its
	 * current sleep, up to about one second later.
	 */
	public void stop()
	{
		stop = true;
		imageGpsEnCours = R.drawable.gps_nok;
		imageNetEnCours = R.drawable.net_nok;
		
		// Unbinding goes through the application context because binding was done there. A binder
		// that was never connected is skipped.
		if (serviceLocalisation != null)
		{
			try
			{
				context.getApplicationContext().unbindService(connLocalisation);
			}
			catch (IllegalArgumentException e)
			{
				Log.wtf(LOGCAT_TAG, "Erreur service non connecté alors que non null !!!");
			}
		}
		
		if (serviceSaleuse != null)
		{
			try
			{
				context.getApplicationContext().unbindService(connSaleuse);
			}
			catch (IllegalArgumentException e)
			{
				Log.wtf(LOGCAT_TAG, "Erreur service non connecté alors que non null !!!");
			}
		}
	}
	
	/**
	 * Boucle de mise à jour de la barre d'état, exécutée jusqu'à l'appel de stop().
	 */
	@Override
	public void run()
	{
		// Resets the flag so the same instance can be run again after a stop().
		stop = false;
		
		connectLocalisationService();
		connectSaleuseService();
		// Récupération des composants
		final TextView tair = (TextView) context.findViewById(R.id.textViewTAir);
		final TextView trose = (TextView) context.findViewById(R.id.textViewTRose); // temperature point de rosée
		final TextView sal = (TextView) context.findViewById(R.id.textViewSalage);
				
		final TextView sau = (TextView) context.findViewById(R.id.textViewSaumure);
		final TextView embsal = (TextView) context.findViewById(R.id.textViewEmbsal);
		final TextView embsau = (TextView) context.findViewById(R.id.textViewEmbsau);
		final TextView largeur = (TextView) context.findViewById(R.id.textViewLargeur);
		final TextView tsol = (TextView) context.findViewById(R.id.textViewTSol);
		final TextView phumid = (TextView)context.findViewById(R.id.textViewPHumid); // taux d'humidite
		final View zoneDonneeSaleuse = context.findViewById(R.id.zoneDonneesSaleuses);
		final View noVhPlaceholder = context.findViewById(R.id.noVhPlaceholder);
		final String nc = context.getString(R.string.nc);
		
		final TextView heure = (TextView) context.findViewById(R.id.textViewHeure);
		final TextView infoVehicule = (TextView) context.findViewById(R.id.infoVehicule);
		final TextView mmEnCours = (TextView) context.findViewById(R.id.mmEnCours);
		final TextView infoUtilisateur = (TextView) context.findViewById(R.id.infoUtilisateurConnexion);

		final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		final TextView textViewAstreinte = (TextView) context.findViewById(R.id.textViewAstreinte);

		final View zoneastreinte=context.findViewById(R.id.zoneAstreinte);
		final View zonetemperature=context.findViewById(R.id.zoneTemperature);
		final View zonesalage=context.findViewById(R.id.zoneSalage);

		
		// Filtered by delegation/centre once per run; the date filter is applied again on every
		// pass in getAstreintesEnCours().
		final List<Astreinte> astreintesEnCours=PrismUtils.filtrerAstreintesParDelegationCentre(PrismUtils.getAstreintes());
		
		// Variables pour la recherche d'événements à
		// proximité 
		signaleEvenementsProgrammes=PrismUtils.getBooleanConfig( "mce.alerte.evenement.programme",false);
		// The business module and the alert settings are read once per run(). When the module
		// changes, PrismAndroidActivity.refresh() stops this loop and starts a new one.
		ModuleMetier moduleMetier=IdentificationControleurFactory.getInstance().getModuleMetier();
		seuilAlerteSonore=ConfigurationControleurFactory.getInstance().getSeuilAlerteEvenementProches();
		alerteSonoreActive=ConfigurationControleurFactory.getInstance().isAlertSonoreEvenementProcheActive();
		// False when no business module is selected, which turns off the proximity search for the
		// whole run.
		alerteSonoreMm=moduleMetier!=null&&PrismUtils.isAlerteSonoreMm(moduleMetier.getNom());
		gestionAstreinte=ConfigurationControleurFactory.getInstance().isGestionAstreinte();
		alerteThermosondeActivee=PrismUtils.estAlerteThermosondeActivee();

		// Boucle de rafraichissement
		while (!stop)
		{
				// Etat des services
				int imageGps = (serviceLocalisation != null && serviceLocalisation.isGpsConnecte()) ? R.drawable.gps_ok : R.drawable.gps_nok;
				int imageNet;
				// ENVOI, RECEPTION and OK each have their own icon; every other sync state falls
				// back to net_nok.
				switch (SynchroControleurFactory.getInstance().getEtatSynchro())
				{
					case ENVOI:
						imageNet = R.drawable.net_send;
						break;
					case RECEPTION:
						imageNet = R.drawable.net_receive;
						break;
					case OK:
						imageNet = R.drawable.net_ok;
						break;
					default:
						imageNet = R.drawable.net_nok;
				}
			
				changerImageGps(imageGps);
				changerImageNet(imageNet);
				
				// Valeurs textuelles
				heureEnCours = format.format(new Date());
				Utilisateur utilisateur = IdentificationControleurFactory.getInstance().getUtilisateur();
				// With no user logged in, all three labels are emptied, so the bottom line shows
				// "/ ()".
				if (utilisateur == null)
				{
					utilisateurEnCours = "";
					vehiculeEnCours = "";
					libelleMmEnCours="";
				}
				else
				{
					utilisateurEnCours = MetierCommun.getLibelleUtilisateur(utilisateur);
					vehiculeEnCours = MetierCommun.getLibelleVehicule(IdentificationControleurFactory.getInstance().getVehicule());
					if (moduleMetier!=null)
					{
						// Labels of 15 characters or more are cut to their first 15: a
						// 20-character label keeps characters 0 to 14, and a 14-character label is
						// kept whole.
						if (moduleMetier.getLibelle().length()<15)
						{
							libelleMmEnCours=moduleMetier.getLibelle();
						}
						else
						{
							
							libelleMmEnCours=moduleMetier.getLibelle().substring(0, 15);
						}
					}
					else
					{
						libelleMmEnCours="";
					}
					
					
				}		
				
				// Recherche dernier position
				
				if(serviceLocalisation!=null)
				{
					// Read on every pass so that getDernierePosition() gives callers the latest
					// fix.
					dernierePosition=serviceLocalisation.getDernierePosition();
					
					// The proximity search runs only with a module, a logged-in user and the
					// module's sound alert on, and then on every pass where a position is known.
					if(moduleMetier!=null&&utilisateur!=null&&alerteSonoreMm)
					{
						// Recherche d'un événément à proximité
						PrismLogs.log("seuil recherche d'événements proches : "+seuilAlerteSonore);
						if(dernierePosition!=null)
						{
							long t0=System.currentTimeMillis();
							boolean nouveauEvenementsProches=EvenementManagerFactory.getInstance(PrismUtils.getPrismContext()).nouveauEvenementsProches(dernierePosition,seuilAlerteSonore,moduleMetier.getCode(),false,signaleEvenementsProgrammes);
							PrismLogs.log("recherche alerte en "+(System.currentTimeMillis()-t0)+"ms");
							// A sound plays only when the event manager reports new nearby events.
							if(nouveauEvenementsProches)
							{
								AudioServiceFactory.getInstance().alertEvent();
								
							}
						}
					}
					
				}
				else
				{
					dernierePosition=null;
				}
				
				if(gestionAstreinte)
				{
					// Selection is set on the UI thread on the astreinte TextView, presumably
					// so that a marquee scrolls long text.
					context.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							textViewAstreinte.setSelected(true);
						}
					});
				}

				// All view changes for this pass run in one runnable on the UI thread, after the
				// values above have been computed off it.
				context.runOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{
						try
						{
							// Re-reads the module on the UI thread at each pass, while the
							// moduleMetier local stays fixed for the whole run.
							boolean actif = (IdentificationControleurFactory.getInstance().getModuleMetier() != null) && (PrismUtils.estEnVH() || PrismUtils.estEnESH());
							// On récupère le paramétrage pour l'utilisation de la saleuse ou/et thermosonde
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context); 
							// Both flags come from the default shared preferences and are read
							// again on every pass, so a changed setting applies within a second.
							boolean isSaleuseUtilisee = prefs.getBoolean("saleuseUtilisee", false);
							boolean isThermosondeUtilisee = prefs.getBoolean("thermosondeUtilisee", false);

							// Affichage des zones selon le module métier : température en VH, salage en ESH
							noVhPlaceholder.setVisibility(View.VISIBLE);
							boolean thermosonde=false;
							boolean saleuse=false;
							// VH shows the temperature zone and may show the thermoprobe icon. ESH
							// shows the salting zone and may show the spreader icon. Any other
							// mode hides both icons and the data zone.
							if (PrismUtils.estEnVH())
							{
								zonetemperature.setVisibility(View.VISIBLE);
								zonesalage.setVisibility(View.GONE);
								if (isThermosondeUtilisee)
								{
									thermosonde=true;
									MiseAJourBarreEtat.this.thermoState.setVisibility(View.VISIBLE);
								}
								else
								{
									MiseAJourBarreEtat.this.thermoState.setVisibility(View.GONE);
								}
								saleuseState.setVisibility(View.GONE);
							}
							else if (PrismUtils.estEnESH())
							{
								zonetemperature.setVisibility(View.GONE);
								zonesalage.setVisibility(View.VISIBLE);
								thermoState.setVisibility(View.GONE);
								
								if (isSaleuseUtilisee)
								{
									saleuse=true;
									saleuseState.setVisibility(View.VISIBLE);
								}
								else
								{
									saleuseState.setVisibility(View.GONE);
								}
								
							}
							else
							{
								zoneDonneeSaleuse.setVisibility(View.GONE);
								thermoState.setVisibility(View.GONE);
								saleuseState.setVisibility(View.GONE);
							}

							
							// The data zone is shown only when a module is active, the device for
							// the current mode is in use, the spreader service is bound and its
							// data is fresh.
							if (!actif || (!(thermosonde || saleuse)) )
							{
								zoneDonneeSaleuse.setVisibility(View.GONE);
							}
							else if (serviceSaleuse != null)
							{
								long dateSaleuse=serviceSaleuse.getDateDerniereDonnee();
								// Vérification de la validité de la donnée
								long now = System.currentTimeMillis();
								// Example: with the last data at t, a pass at t+16000 gives 16000
								// > 15000, so the zone is hidden and the mode's icon switches to
								// nok.
								if (now - dateSaleuse > DURE_VALIDITE_DONNEE_SALEUSE)
								{
									// La donnée n'est plus valide : on n'affiche plus les résultats
									zoneDonneeSaleuse.setVisibility(View.GONE);
									if (PrismUtils.estEnVH())
									{
										changerImageThermo(R.drawable.thermo_nok);
									}
									else if (PrismUtils.estEnESH())
									{
										changerImageSaleuse(R.drawable.saleuse_nok);
									}
									derniereDonneesSaleuse = null;
								}
								else
								{
									/*
									 *  On change l'icone de l'état thermo ou saleuse et on la masque
									 *  au profit de l'affichage des valeurs.
									 */
									if (PrismUtils.estEnVH())
									{
										changerImageThermo(R.drawable.thermo_ok);
										MiseAJourBarreEtat.this.thermoState.setVisibility(View.GONE);
									}
									else if (PrismUtils.estEnESH())
									{
										changerImageSaleuse(R.drawable.saleuse_ok);
										saleuseState.setVisibility(View.GONE);
									}
									
									// On affiche des données de la saleuse
									zoneDonneeSaleuse.setVisibility(View.VISIBLE);
									// Debug mode replaces the service reading with random values,
									// which are then displayed and stored in the same way.
									if (!PrismUtils.isDebugMode())
									{
										derniereDonneesSaleuse=serviceSaleuse.getDerniereDonnee();
									}
									else
									{
										derniereDonneesSaleuse=getDonneesSaleuseDebug();
									}
									DonneesSaleuse donneesSaleuse = derniereDonneesSaleuse;
									// Affectations des valeurs
									sal.setText(""+ (donneesSaleuse.getDebitSel() == DonneesSaleuse.INCONNU ? nc : floatToString(donneesSaleuse.getDebitSel())));
									sau.setText(""+ (donneesSaleuse.getDebitSaumure() == DonneesSaleuse.INCONNU ? nc : floatToString(donneesSaleuse.getDebitSaumure())));
									embsau.setText(""+ (donneesSaleuse.getEmbrayageSaumure() == DonneesSaleuse.INCONNU ? nc : floatToString(donneesSaleuse.getEmbrayageSaumure())));
									embsal.setText(""+ (donneesSaleuse.getEmbrayageSaleuse() == DonneesSaleuse.INCONNU ? nc : floatToString(donneesSaleuse.getEmbrayageSaleuse())));
									largeur.setText(""+ (donneesSaleuse.getLargeurTravail() == DonneesSaleuse.INCONNU ? nc : floatToString(donneesSaleuse.getLargeurTravail())));
									tair.setText(""+ (donneesSaleuse.getTemperatureAir() == DonneesSaleuse.INCONNU ? nc : floatToString(donneesSaleuse.getTemperatureAir())));
									tsol.setText(""+ (donneesSaleuse.getTemperatureSol() == DonneesSaleuse.INCONNU ? nc : floatToString(donneesSaleuse.getTemperatureSol())));
									phumid.setText(""+ (donneesSaleuse.getTauxHumidite() == DonneesSaleuse.INCONNU ? nc : floatToString(donneesSaleuse.getTauxHumidite())));
									trose.setText(""+ (donneesSaleuse.getTemperaturePointRose() == DonneesSaleuse.INCONNU ? nc : floatToString(donneesSaleuse.getTemperaturePointRose())));
									
									// The alert check runs only on fresh data, and the red border
									// it may set goes on the temperature zone.
									if (alerteThermosondeActivee)
									{
										alerteThermosonde (donneesSaleuse, zonetemperature);
									}									
								}
							}
							else
							{
								zoneDonneeSaleuse.setVisibility(View.GONE);
							}
							
							if(gestionAstreinte)
							{
								// The configuration key defaults to true, so the zone is shown
								// unless the key explicitly turns it off.
								if (PrismUtils.getBooleanConfig("mce.astreinte.afficher", true))
								{
									zoneastreinte.setVisibility(View.VISIBLE);
								}
								else
								{
									zoneastreinte.setVisibility(View.GONE);
								}
								textViewAstreinte.setText(getAstreintesEnCours(astreintesEnCours));
							}
							else
							{
								zoneastreinte.setVisibility(View.GONE);
								textViewAstreinte.setText("");
							}
						
							// Builds "utilisateur/véhicule (libellé module)" from the fields set
							// earlier in the pass.
							StringBuffer sb = new StringBuffer();
							heure.setText(heureEnCours);
							sb.append(utilisateurEnCours);
							sb.append("/");
							sb.append(vehiculeEnCours);
							sb.append(" (").append(libelleMmEnCours).append(")");
							mmEnCours.setText(sb.toString());
							
						}
						catch (Exception e)
						{
							Log.e(LOGCAT_TAG, "", e);
						}
					}
				});

				try
				{
					Thread.sleep(INTERVALLE_MISEAJOUR_BARRE_ETAT);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
		}
		Log.d(LOGCAT_TAG, "STOP");
	}
	
	public Position getDernierePosition()
	{
		return dernierePosition;
	}
	/**
	 * Cette méthode permet de formater un libellé de véhicule.
	 */
	private String getLibelleVehicule(Vehicule vehicule)
	{
		if (vehicule.getCode().length()<15)
		{
			return vehicule.getCode();
		}
		
		if (!MetierCommun.estVide(vehicule.getImmatriculation()))
		{
			return vehicule.getImmatriculation();
		}
		else if (vehicule.getDescription()!=null)
		{
			if ( vehicule.getDescription().length()<15)
			{
				return vehicule.getDescription();
			}
			else
			{
				return vehicule.getDescription().substring(0, 15);
			}
		}
		else
		{
			return "";
		}

	}

	
	/**
	 * Rounds to one decimal: 2.0 gives 20 and shows "2.0"; -3.46 gives -34.6, which Math.round
	 * makes -35, and -35 / 10 gives "-3.5". The int result is cast to float before dividing so the
	 * decimal is kept.
	 */
	String floatToString(float f){
		
		return String.valueOf((float)Math.round(f*10)/10);
	}
	/**
	 * Retourne le libellé des astreintes de la liste passée en paramètre qui se trouvent à la date du jour
	 * 
	 */
	private String getAstreintesEnCours( List<Astreinte> astreintes)
	{
		List<Astreinte> astreintesEnCours=PrismUtils.filtrerAstreintesParDate(astreintes);
		StringBuffer buffer=new StringBuffer();
		if(astreintesEnCours.size()==0)
		{
			buffer.append(PrismUtils.getPrismContext().getString(R.string.noastreinte));
		}
		else
		{
			for(int i=0;i<astreintesEnCours.size();i++)
			{
				Astreinte astreinte=astreintesEnCours.get(i);
				buffer.append(astreinte.getUser().getNom());
				if(astreinte.getUser().getTelephone()!=null&&!astreinte.getUser().getTelephone().isEmpty())
				{
					buffer.append(" - "+astreinte.getUser().getTelephone());		
				}
				buffer.append(" ("+astreinte.getTypeAstreinte()+")");
				// Writes the separator only between entries, so the last one has no trailing
				// comma.
				if(i<astreintesEnCours.size()-1)
				{
					buffer.append(", ");
				}
			}

		}
		return buffer.toString();
		
	}
	
	/** 
	 * Cette méthode teste les alertes de la thermosonde sur les données reçues et déclenche
	 * l'alerte sonore et/ou visuelle sur la vue passée en paramètre.
	 */
	private void alerteThermosonde(DonneesSaleuse donneesSaleuse, View bg)
	{
		
		MessageAlerte messageAlerte= ThermosondeAlerteFactory.instanceOf().testAlerte(donneesSaleuse);
		
		// Alerte en cours : on ne fait rien
		if(!ThermosondeAlerteFactory.aAlerteEnCours(dernierMessageAlerte))
		{
			if(messageAlerte!=null)
			{
				// Nouvelle alerte
				if(dernierMessageAlerte==null)
				{
					// On déclenche l'alerte sonore si elle est activée
					if(ThermosondeAlerteFactory.instanceOf().estSonore())
					{
						AudioServiceFactory.getInstance().alertThermosonde();
					}
					// On déclenche le visuel
					if(ThermosondeAlerteFactory.instanceOf().estVisuel())
					{
						// Draws a red border 10 pixels wide around the given view in place of its
						// background.
						GradientDrawable gd=new GradientDrawable();
						gd.setStroke(10,context.getResources().getColor(R.color.red));
						bg.setBackground(gd);
					}
				}
			}
			// L'alerte n'a plus de sens on enleve le fond
			else
			{	
				bg.setBackground(null);
			}
			dernierMessageAlerte=messageAlerte;
		}
	
	}
	
	private void changerImageNet(final int imageNet)
	{
		// The field is written before posting, and the runnable reads the field rather than the
		// parameter, so every queued runnable shows the latest value set.
		this.imageNetEnCours = imageNet;
		
		context.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				netImage.setImageResource(imageNetEnCours);
			}
		});
	}
	
	private void changerImageGps(final int imageGps)
	{
		this.imageGpsEnCours = imageGps;
		
		context.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				gpsImage.setImageResource(imageGpsEnCours);
			}
		});
	}
	
	private void changerImageThermo(final int imageThermo)
	{
		this.imageThermoEnCours = imageThermo;
		
		context.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				thermoState.setImageResource(imageThermoEnCours);
			}
		});
	}
	
	
	private void changerImageSaleuse(final int imageSaleuse)
	{
		this.imageSaleuseEnCours = imageSaleuse;
		
		context.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				saleuseState.setImageResource(imageSaleuseEnCours);
			}
		});
	}
		
	/**
	 * BIND_AUTO_CREATE starts the service if it is not running. serviceLocalisation stays null
	 * until onServiceConnected is called, and stays null for good if bindService returns false.
	 */
	private void connectLocalisationService()
	{
		/*
		 * On appelle le service de localisation s'il n'est pas déjà 
		 * démarré, puis on exécute le bind afin de pouvoir récupérer
		 * directement l'objet LocalisationBinder.
		 */
		Intent intent = new Intent(context.getApplicationContext(), LocalisationService.class);
		 if (!context.getApplicationContext().bindService(intent, connLocalisation, Context.BIND_AUTO_CREATE))
		{
			Log.e(LOGCAT_TAG, "Impossible de bind le service localisation.");
		}
	}
	
	private void connectSaleuseService()
	{
		// Same binding as for location; while it has not succeeded, the data zone stays hidden.
		Intent intent = new Intent(context.getApplicationContext(), SaleuseService.class);
		if (!context.getApplicationContext().bindService(intent, connSaleuse, Context.BIND_AUTO_CREATE))
		{
			Log.e(LOGCAT_TAG, "Impossible de bind le service saleuse.");
		}
	}

	/**
	 * Can return null before the first fresh reading, or after the data goes stale.
	 */
	public DonneesSaleuse getDerniereDonneesSaleuse() {
		return derniereDonneesSaleuse;
	}

	public void setDerniereDonneesSaleuse(DonneesSaleuse derniereDonneesSaleuse) {
		this.derniereDonneesSaleuse = derniereDonneesSaleuse;
	}
}
