/*
 * Bridges this app and a separately installed bound service through Android Messenger IPC.
 * connect() resolves exactly one service for a fixed intent action and binds it. On connection the
 * class registers its own Messenger with the supported protocol version, then resends the saved
 * saturation state and the pause list. Incoming messages are handled on a dedicated HandlerThread:
 * notifications are reposted to the main looper as ScoopListener callbacks, while replies are
 * stored in per-request result fields that wake a thread blocked in the matching getCurrent*
 * method. Outgoing setters each send one Message only while mService is non-null and swallow any
 * send failure.
 */
package com.normetec.prismandroid.scoop;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.util.Log;

import com.normetec.prismandroid.model.ModuleMetier;
import com.normetec.prismandroid.model.evenements.NatureOuRaccourci;
import com.normetec.prismandroid.service.evenement.EvenementAvecDistance;
import com.normetec.prismandroid.service.evenement.EvenementManagerFactory;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.service.scoop.ScoopService;
import com.neogls.scooptablette.beans.DayBookElement;
import com.neogls.scooptablette.beans.MetierBarreauVH;
import com.neogls.scooptablette.beans.MetierEvent;
import com.neogls.scooptablette.beans.MetierEventType;
import com.neogls.scooptablette.beans.MetierLocalisation;
import com.neogls.scooptablette.beans.PauseCause;
import com.neogls.scooptablette.beans.PrismPause;
import com.neogls.scooptablette.beans.ScoopCircuit;
import com.neogls.scooptablette.beans.ScoopEvent;
import com.neogls.scooptablette.beans.ScoopSensorData;
import com.neogls.scooptablette.beans.ScoopShadowZone;
import com.neogls.scooptablette.beans.ScoopUser;
import com.neogls.scooptablette.beans.ScoopVehicle;
import com.neogls.scooptablette.beans.VehiclePosition;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one context and one listener for its whole lifetime; every notification branch in
 * IncomingHandler calls the listener without a null check, which is why the constructor rejects a
 * null listener.
 */
public class ScoopConnectionImpl implements ScoopConnection {

    private static final String LOGCAT_TAG = "ScoopConnectionImpl";
    /**
     * Milliseconds that each blocking getCurrent* method waits for the service's reply before
     * returning whatever its result field holds.
     */
    private static final int WAIT_TIME = 2000;

    /**
     * The MSG_ constants are Message.what codes shared with the service and grouped by topic
     * (activity 10-12, user 20-24, circuit 30-32, and so on); both sides must use the same
     * numbers, because an unknown code simply falls to the default branch of handleMessage and is
     * dropped.
     */
    static final int MSG_REGISTER = 1;
    static final int MSG_UNREGISTER = 2;
    static final int MSG_KEEPALIVE = 3;
    static final int MSG_EXIT = 4;
    static final int MSG_CONNECTIVITY_STATUS = 5;
    static final int MSG_POSITION_NOTIFICATION = 6;
    static final int MSG_SCOOP_PROTOCOL_VERSION = 7;

    static final int MSG_ACTIVITY_CHANGED_NOTIFICATION = 10;
    static final int MSG_ACTIVITY_REQUEST = 11;
    static final int MSG_ACTIVITY_RESPONSE = 12;

    static final int MSG_USER_CHANGED_NOTIFICATION = 20;
    static final int MSG_USER_REQUEST = 21;
    static final int MSG_USER_RESPONSE = 22;
    static final int MSG_COMPANIONS_REQUEST = 23;
    static final int MSG_COMPANIONS_RESPONSE = 24;

    static final int MSG_CIRCUIT_CHANGED_NOTIFICATION = 30;
    static final int MSG_CIRCUIT_REQUEST = 31;
    static final int MSG_CIRCUIT_RESPONSE = 32;

    static final int MSG_EVENT_CREATED_OR_UPDATED_NOTIFICATION = 40;
    static final int MSG_EVENT_LIST_REQUEST = 44;
    static final int MSG_EVENT_LIST_RESPONSE = 45;

    static final int MSG_PAUSE_BEGIN_NOTIFICATION = 50;
    static final int MSG_PAUSE_END_NOTIFICATION = 51;

    static final int MSG_VEHICLE_CHANGED_NOTIFICATION = 80;
    static final int MSG_VEHICLE_REQUEST = 81;
    static final int MSG_VEHICLE_RESPONSE = 82;

    static final int MSG_SENSOR_NOTIFICATION = 71;

    static final int MSG_METIER_EVENT_SET_LIST = 60;
    static final int MSG_METIER_EVENT_ADD_OR_REPLACE = 61;
    static final int MSG_METIER_EVENT_REMOVE = 62;
    static final int MSG_METIER_EVENT_ASK_EDIT = 63;
    static final int MSG_METIER_EVENT_EDITED_FROM_SCOOP = 64;
    static final int MSG_METIER_EVENT_CANCELLED_FROM_SCOOP = 65;
    static final int MSG_METIER_EVENT_CREATE_FROM_SCOOP = 66;
    static final int MSG_METIER_EVENT_SET_TYPES = 69;

    static final int MSG_PAUSE_SET_LIST = 90;

    static final int MSG_CCH_CHANGE_REQUEST = 100;
    static final int MSG_CCH_CHANGE_NOTIFICATION = 101;
    static final int MSG_MC_GET_NOTIFICATION = 102;
    static final int MSG_MC_GET_RESPONSE = 103;

    static final int MSG_SHADOW_ZONE_NOTIFICATION = 104;
    static final int MSG_ACTIVITY_DAY_BOOK_NOTIFICATION = 105;
    static final int MSG_SATURATION_STATUS_NOTIFICATION = 106;
    static final int MSG_TRONCON_VH_SET = 107;
    static final int MSG_BARREAU_VH_EDITED_REQUEST = 108;
    static final int MSG_METIER_LOCALISATION_NOTIFICATION = 109;
    static final int MSG_METIER_BARREAU_VH_NOTIFICATION = 110;
    static final int MSG_SET_DARKMODE = 111;

    /**
     * The overlay codes sit outside the topic ranges: the service sends CHECK, and this class
     * answers with RESPONSE carrying 1 or 0 in arg1.
     */
    static final int MSG_OVERLAY_PERMISSION_CHECK = 9998;
    static final int MSG_OVERLAY_PERMISSION_RESPONSE = 9999;

    /**
     * Passed as the limit argument to listerEvenements in sendMetierEventsList; how that value is
     * interpreted is decided inside that method.
     */
    private static final int LIMIT_EVENT = 0;

    /**
     * Static, so it is shared by every instance; it stays 0 until a MSG_SCOOP_PROTOCOL_VERSION
     * message arrives, and it is then written on the handler thread from that message's arg1.
     */
    public static int USED_PROTOCOL_VERSION;
    /**
     * Sent in arg1 of MSG_REGISTER so the service learns which protocol version this side
     * understands.
     */
    private static final int SUPPORTED_PROTOCOL_VERSION = 2;

    private Context context;
    private ScoopListener listener;
    /**
     * Starts true and is changed only through setDayLight, which the MSG_SET_DARKMODE branch
     * calls; isDayLight reports it.
     */
    private boolean dayLight = true;
    /**
     * saturated and blocked keep the last values passed to setSaturationStatus, even while
     * disconnected, so onServiceConnected can replay them to the service after each bind.
     */
    private boolean saturated;
    private boolean blocked;

    /**
     * Messenger for communicating with service.
     */
    Messenger mService = null;

    /**
     * While true, the no-argument sendMetierEventsList sends nothing. It is set to true when the
     * service reports an edited event, and it goes back to false only when a caller passes false
     * to notifyEvenetCreationInProgress.
     */
    private boolean creationInProgress;
    /**
     * Thread dédié au traitement des messages entrants.
     */
    static class MyHandlerThread extends HandlerThread {
        /**
         * start() must run before IncomingHandler asks for the looper: HandlerThread.getLooper
         * returns null for a thread that was never started, and a Handler cannot be built on a
         * null looper.
         */
        public MyHandlerThread() {
            super("ScoopConnectionIncomingHandler");
            start();
        }
    }

    /**
     * Runs every message from the service on the background HandlerThread, not on the UI thread.
     * Reply messages are stored and their waiting getter is woken directly here, while
     * notifications are handed to the main looper so listener code runs on the UI thread.
     */
    class IncomingHandler extends Handler {
        HandlerThread thread;

        public IncomingHandler(MyHandlerThread thread) {
            super(thread.getLooper());
            this.thread = thread;
        }

        @Override
        public void handleMessage(Message msg) {
        	
        	Log.d("ScoopConnectionImpl", "handleMessage : " + msg.what);
            switch (msg.what) {
            case MSG_ACTIVITY_CHANGED_NOTIFICATION: {
                final int activityId = msg.arg1;
                Log.d(LOGCAT_TAG, "MSG_ACTIVITY_CHANGED_NOTIFICATION ");
                // A fresh main-looper Handler is used for each post, so listener callbacks run on
                // the UI thread in arrival order while this thread goes on to the next message;
                // the same pattern repeats in every notification branch below.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onActivityChanged(activityId);
                    }
                });
                // After an activity change, the current barreaux setting from the configuration is
                // pushed back to the service. This send happens on the handler thread and can
                // reach the service before the posted onActivityChanged callback has run.
                setTronconsVHDisplay(ConfigurationControleurFactory.getInstance().isBarreauxEnable());
                break;
            }

            case MSG_ACTIVITY_RESPONSE: {
                // Stores the reply under the same lock the requester waits on and wakes it; if no
                // one is waiting, the value simply stays in the field until the next request
                // resets it to -2.
                synchronized (getCurrentActivityLock) {
                    getCurrentActivityResult = msg.arg1;
                    getCurrentActivityLock.notifyAll();
                }
                break;
            }

            case MSG_USER_CHANGED_NOTIFICATION: {
                // The user is rebuilt from the bundle keys id, nom and prenom; by Bundle defaults,
                // a missing key gives 0 for the id and null for the strings.
                final ScoopUser user = new ScoopUser();
                user.setId(msg.getData().getLong("id"));
                user.setNom(msg.getData().getString("nom"));
                user.setPrenom(msg.getData().getString("prenom"));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUserChanged(user);
                    }
                });
                break;
            }

            // Builds the same fields as the notification above, but hands the user to the thread
            // blocked in getCurrentUser instead of to the listener.
            case MSG_USER_RESPONSE: {
                final ScoopUser user = new ScoopUser();
                user.setId(msg.getData().getLong("id"));
                user.setNom(msg.getData().getString("nom"));
                user.setPrenom(msg.getData().getString("prenom"));
                synchronized (getCurrentUserLock) {
                    getCurrentUserResult = user;
                    getCurrentUserLock.notifyAll();
                }
                break;
            }

            case MSG_COMPANIONS_RESPONSE: {
                // The bundle lookup replaces this initial empty list, so the stored result is null
                // whenever the reply has no companions entry.
                ArrayList<Integer> companionsList = new ArrayList<Integer>();

                companionsList = msg.getData().getIntegerArrayList("companions");
                synchronized (getCurrentCompanionsLock) {
                    getCurrentCompanionsResult = companionsList;
                    getCurrentCompanionsLock.notifyAll();
                }
                break;
            }

            case MSG_CIRCUIT_CHANGED_NOTIFICATION: {
                final ScoopCircuit circuit = new ScoopCircuit();
                circuit.setId(msg.getData().getLong("id"));
                circuit.setNom(msg.getData().getString("nom"));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCircuitChanged(circuit);
                    }
                });
                break;
            }

            case MSG_CIRCUIT_RESPONSE: {
                ScoopCircuit circuit = new ScoopCircuit();
                circuit.setId(msg.getData().getLong("id"));
                circuit.setNom(msg.getData().getString("nom"));
                synchronized (getCurrentCircuitLock) {
                    getCurrentCircuitResult = circuit;
                    getCurrentCircuitLock.notifyAll();
                }
                break;
            }

            case MSG_VEHICLE_CHANGED_NOTIFICATION: {
                final ScoopVehicle vehicle = new ScoopVehicle();
                vehicle.setId(msg.getData().getLong("id"));
                vehicle.setNom(msg.getData().getString("nom"));
                vehicle.setImmatriculation(msg.getData().getString("immatriculation"));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVehicleChanged(vehicle);
                    }
                });
                break;
            }

            case MSG_VEHICLE_RESPONSE: {
                ScoopVehicle vehicle = new ScoopVehicle();
                vehicle.setId(msg.getData().getLong("id"));
                vehicle.setNom(msg.getData().getString("nom"));
                vehicle.setImmatriculation(msg.getData().getString("immatriculation"));
                synchronized (getCurrentVehicleLock) {
                    getCurrentVehicleResult = vehicle;
                    getCurrentVehicleLock.notifyAll();
                }
                break;
            }

            case MSG_EVENT_CREATED_OR_UPDATED_NOTIFICATION: {
                // An arg1 of 1 asks the listener to open the business app; the value is copied
                // into a final local so the posted Runnable can capture it.
                boolean openScoop = (msg.arg1== 1);
                // The Bundle must be given this app's class loader before getParcelable, otherwise
                // it cannot rebuild the library's Parcelable classes when it unmarshals the data
                // sent from the other process.
                msg.getData().setClassLoader(ScoopConnectionImpl.class.getClassLoader());
                final ScoopEvent event = msg.getData().getParcelable("scoopEvent");
                Log.d("ScoopConnectionImpl", "MSG_EVENT_CREATED_OR_UPDATED_NOTIFICATION - " +
                        event.getEventType() + " - " + event.getTabletId()
                );
                final boolean openMetierApp = openScoop;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEventCreated(event, openMetierApp);
                    }
                });
                break;
            }

            case MSG_EVENT_LIST_RESPONSE: {
                synchronized (getCurrentEventsLock) {
                    // Same class-loader step as for single events, done inside the lock, before
                    // the list is read and the waiting getCurrentEvents thread is woken.
                    msg.getData().setClassLoader(ScoopConnectionImpl.class.getClassLoader());
                    getCurrentEventsResult = msg.getData().getParcelableArrayList("events");
                    getCurrentEventsLock.notifyAll();
                }
                break;
            }

            /*
             * Traitement du message contenant les infos de capteur
             */
            case MSG_SENSOR_NOTIFICATION: {
                // The class loader is set here so ScoopSensorData can be unparcelled from the
                // bundle entry "sensor".
                msg.getData().setClassLoader(ScoopConnectionImpl.class.getClassLoader());
                final ScoopSensorData sensorData = msg.getData().getParcelable("sensor");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSensorDataUpdate(sensorData);
                    }
                });
                break;
            }
            /**
             * Traitement du message contenant les infos de position
             */
            case MSG_POSITION_NOTIFICATION: {
                // The same class-loader step lets the VehiclePosition under "vehiclePosition" be
                // unparcelled before it is posted to the listener.
                msg.getData().setClassLoader(ScoopConnectionImpl.class.getClassLoader());
                final VehiclePosition pos = msg.getData().getParcelable("vehiclePosition");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVehiclePositionUpdate(pos);
                    }
                });
                break;
            }

            case MSG_EXIT: {
                // Only relays the exit request to the listener; no disconnect or unbind happens
                // here.
                Log.d(LOGCAT_TAG, "MSG_EXIT Received");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onApplicationMustExit();
                    }
                });
                break;
            }

            case MSG_KEEPALIVE: {
                // The counter in arg1 is passed to the listener unchanged.
                final int counter = msg.arg1;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onKeepAlive(counter);
                    }
                });
                break;
            }

            case MSG_SCOOP_PROTOCOL_VERSION: {
                // The version is stored as sent, without any comparison against
                // SUPPORTED_PROTOCOL_VERSION.
                USED_PROTOCOL_VERSION = msg.arg1;
                break;
            }

            case MSG_PAUSE_BEGIN_NOTIFICATION: {
                // The cause comes from the "cause" bundle string and is null when that key is
                // missing.
                final String cause = msg.getData().getString("cause");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPauseBegin(cause);
                    }
                });
                break;
            }

            case MSG_PAUSE_END_NOTIFICATION: {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPauseEnd();
                    }
                });
                break;
            }

            case MSG_METIER_EVENT_ASK_EDIT:
                // Each of the three event-id branches reads the same "eventid" bundle key.
                final String eventIdedit = msg.getData().getString("eventid");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMetierEventEditionAsked(eventIdedit);
                    }
                });
                break;

            case MSG_METIER_EVENT_EDITED_FROM_SCOOP:
                // The creation flag is raised before the edit is posted, so any call to the
                // no-argument sendMetierEventsList made after this point sends nothing until a
                // caller clears the flag.
                notifyEvenetCreationInProgress(true);
                final String eventIdfs = msg.getData().getString("eventid");
                // Coordinates come from the "lat" and "lon" doubles; a missing key gives 0.0.
                final double lat = msg.getData().getDouble("lat");
                final double lon = msg.getData().getDouble("lon");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMetierEventPositionEdited(eventIdfs, lat, lon);
                    }
                });
                break;

            case MSG_METIER_EVENT_CANCELLED_FROM_SCOOP:
                final String eventIdcs = msg.getData().getString("eventid");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMetierEventCancellationRequested(eventIdcs);
                    }
                });
                break;

            case MSG_METIER_EVENT_CREATE_FROM_SCOOP:
                Log.d("ScoopConnectionImpl", "MSG_METIER_EVENT_CREATE_FROM_SCOOP - " +
                        msg.getData().getString("code")
                );
                // An arg1 of 1 means the listener should open another activity for the creation.
                boolean openAnotherActivity = (msg.arg1 == 1);

                final String eventTypeId = msg.getData().getString("code");
                final double latCreation = msg.getData().getDouble("lat");
                final double lonCreation = msg.getData().getDouble("lon");
                final boolean openMetierApp = openAnotherActivity;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Here the listener receives longitude before latitude, which is the
                        // reverse of the order onMetierEventPositionEdited receives in the edit
                        // branch above.
                        listener.onMetierEventCreateFromScoop(eventTypeId, lonCreation, latCreation, openMetierApp);
                    }
                });
                break;

            case MSG_MC_GET_NOTIFICATION: {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDayBookAsked();
                    }
                });
                break;
            }

            case MSG_CCH_CHANGE_REQUEST: {
                // The CCH number is passed as received in arg1; on the sending side, setCCHChanged
                // encodes C1 to C4 as 1 to 4 and anything else as -1.
                final int cch = msg.arg1;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCCHChanged(cch);
                    }
                });
                break;
            }

            // This code is accepted and ignored here; this class uses it only for sending, in
            // setCCHChanged.
            case MSG_CCH_CHANGE_NOTIFICATION:
                break;

            case MSG_BARREAU_VH_EDITED_REQUEST: {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBarreauVHEditAsked();
                    }
                });
                break;
            }

            case MSG_OVERLAY_PERMISSION_CHECK: {
                // The service asks for the overlay permission and gets arg1 = 1 when
                // canDrawOverlays is true and 0 otherwise; with no connection, nothing is sent
                // back.
                if(mService != null) {
                    try {
                        Log.d(LOGCAT_TAG, "handleMessage send : " + MSG_OVERLAY_PERMISSION_RESPONSE);
                        Message m = Message.obtain(null, MSG_OVERLAY_PERMISSION_RESPONSE);
                        m.arg1 = canDrawOverlays() ? 1 : 0;
                        mService.send(m);
                    }catch(Throwable t) {
                        //something went wrong, but we can't do much more... Take an Aspirin...
                    }
                }
                break;
            }

            case MSG_SET_DARKMODE:{
                // An arg1 of 1 sets dayLight to true, and any other value sets it to false.
                setDayLight(msg.arg1==1);
                break;
            }

            default:
                // Unlisted codes, including the *_REQUEST codes this side only sends, reach
                // Handler's default handleMessage, which does nothing with them.
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Target we publish for clients to send messages to IncomingHandler.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler(new MyHandlerThread()));

    /**
     * Class for interacting with the main interface of the service.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        // Called on the main thread once bindService succeeds. Wrapping the binder gives the
        // Messenger that every setter and getter uses. MSG_REGISTER carries replyTo = mMessenger
        // so the service knows where to send its notifications. Event types are not pushed here;
        // only the saturation state and the pause list are.
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);

            if (mService != null) {
                try {
                    Message msg = Message.obtain(null, MSG_REGISTER);
                    msg.arg1 = SUPPORTED_PROTOCOL_VERSION;
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                }catch (Throwable t) { //NOSONAR
                    //something went wrong, but we can't do much more... Take an Aspirin...
                }
            }

            // Replays the saturation values stored while disconnected, so a status set before
            // binding, or before a rebind, still reaches the service.
            setSaturationStatus(saturated, blocked);

            initialisationPauseList();
        }

        // With mService null, every setter becomes a no-op, and every getter fails on send, logs
        // the error and returns its reset value (-2 or null).
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mService = null;
        }
    };

    /**
     * The context is used later for binding, PackageManager lookups, the overlay setting, event
     * queries and pause conversion.
     */
    public ScoopConnectionImpl(Context context, ScoopListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener cannot be null");
        }
        this.context = context;
        this.listener = listener;
    }

    /**
     * Converts every nature from the identification controller, with no filtering, and sends them
     * as types. It returns without sending when there is no connection, and also sends nothing
     * when natures is null.
     */
    public void initialisationEventTypes() {
        Log.d("ScoopConnectionImpl", "initialiseMetierEvents debut ");

        if (mService == null) {
            return;
        }

        List<MetierEventType> metierEventsList = new ArrayList<MetierEventType>();
        Log.d("ScoopConnectionImpl", "initialiseMetierEvents types init");
        if (IdentificationControleurFactory.getInstance().getNatures() != null) {
            Log.d("ScoopConnectionImpl",
                    "initialiseMetierEvents IdentificationControleurFactory.getInstance().getNatures() != null");
            for (NatureOuRaccourci natureOuRaccourci : IdentificationControleurFactory.getInstance()
                    .getNatures()) {
                metierEventsList.add(Convert.toScoop(natureOuRaccourci));
            }

            Log.d("ScoopConnectionImpl",
                    "initialiseMetierEvents types : "
                            + metierEventsList.size());
            setMetierEventsType(new ArrayList<MetierEventType>(metierEventsList));

        }
    }

    /**
     * Sends the natures of the activity's business module first, then the other natures only when
     * the "voir plus" preference is on. For example, if the activity maps to module code 7 and
     * natures have codes 7, 2 and 7, the list is n1, n3, plus n2 when the preference is set. An
     * activityId of 0 or less, or null natures, sends an empty list; an unknown module logs an
     * error and also sends an empty list.
     */
    public void initialisationEventTypesByModuleMetier(int activityId) {
        Log.d("ScoopConnectionImpl", "initialiseMetierEvents debut ");

        if (mService == null) {
            return;
        }

        ArrayList<MetierEventType> metierEventsList = new ArrayList<>();
        ArrayList<MetierEventType> metierEventsAutreList = new ArrayList<>();
        Log.d("ScoopConnectionImpl", "initialiseMetierEvents types init activityId : " + activityId);

        if (activityId > 0 && IdentificationControleurFactory.getInstance().getNatures() != null) {
            ModuleMetier moduleMetier = null;
            try {
                moduleMetier = ScoopUtils.instanceOf().getModuleMetier(activityId);
            } catch (ScoopException e) {
                Log.e("ScoopConnectionImpl", "Module métier inconnu");
                setMetierEventsType(metierEventsList);
                return;
            }
            Log.d("ScoopConnectionImpl",
                    "initialiseMetierEvents IdentificationControleurFactory.getInstance().getNatures() != null");
            for (NatureOuRaccourci natureOuRaccourci : IdentificationControleurFactory.getInstance()
                    .getNatures()) {
                // Natures whose module code matches go straight into the main list, while the rest
                // go to a side list so they can be appended after all matching ones.
                if (natureOuRaccourci.getCodeMM() == moduleMetier.getCode())
                    metierEventsList.add(Convert.toScoop(natureOuRaccourci));
                else {
                    //on filtre les natures pour ne pas afficher les autres natures que si activé dans les préférences
                    if (ConfigurationControleurFactory.getInstance().isAfficheVoirPlus()) {
                        metierEventsAutreList.add(Convert.toScoop(natureOuRaccourci));
                    }
                }
            }
            // Appending the side list last keeps every nature of the current module ahead of the
            // others in the order the service receives.
            metierEventsList.addAll(metierEventsAutreList);
        }
        Log.d("ScoopConnectionImpl",
                "initialiseMetierEvents types : "
                        + metierEventsList.size());
        setMetierEventsType(metierEventsList);
    }

    /**
     * Does nothing while an event creation is in progress. Otherwise it takes the current module
     * from the ScoopService singleton when that exists, or else asks the remote service for the
     * activity (blocking up to WAIT_TIME) and converts it. A null module is sent as code -1, which
     * produces an empty event list.
     */
    @Override
    public void sendMetierEventsList() {
        ModuleMetier moduleMetier = null;
        if (!creationInProgress) {
            if(ScoopService.getInstance()!=null)
                moduleMetier= ScoopService.getInstance().getModuleMetierCourant();
            else {
                int activityId = getCurrentActivity();
                moduleMetier = Convert.fromScoop(activityId);
            }
            Log.d("ScoopConnectionImpl", "sendMetrierEventsList moduleMetier : " + moduleMetier);
            if(moduleMetier!=null)
                sendMetierEventsList(moduleMetier.getCode());
            else
                sendMetierEventsList(-1);
        }
    }

    @Override
    public void sendMetierEventsList(int code_mm) {
        ArrayList<MetierEvent> metierEventsList = new ArrayList<MetierEvent>();
        // The three arrays are parallel: column name, value, then comparison operator, so here it
        // means code_mm = code.
        List<EvenementAvecDistance> listeEvts = EvenementManagerFactory.getInstance(context).listerEvenements(
                LIMIT_EVENT, new String[]{"code_mm"},
                new String[]{code_mm + ""}, new String[]{"="});
        Log.d("ScoopConnectionImpl", "sendMetierEventsList : nbEvtInBDD " + listeEvts.size());
        Log.d("ScoopConnectionImpl", "sendMetierEventsList : code_mm " + code_mm);
        for (EvenementAvecDistance evenementAvecDistance : listeEvts)
            //si pas un module métier ne pas effectuer la liste
            if (code_mm != -1) {
                MetierEvent metierEvent = Convert.toScoopMetierEvent(evenementAvecDistance.e);
                Log.d("ScoopConnectionImpl", "evenement idReference : " + evenementAvecDistance.e.getIdReference());
                Log.d("ScoopConnectionImpl", "metierEvent id : " + metierEvent.getId());
                Log.d("ScoopConnectionImpl", "metierEvent tabletId : " + metierEvent.getTabletId());
                metierEventsList.add(metierEvent);
            }
        Log.d("ScoopConnectionImpl", "sendMetierEventsList : setMetierEventsList");
        setMetierEventsList(new ArrayList<MetierEvent>(metierEventsList));
        Log.d("ScoopConnectionImpl", "sendMetierEventsList : nbEvt " + metierEventsList.size());
    }

    /**
     * Each blocking request has its own lock object and result field, so replies of different
     * kinds never wake the wrong waiter.
     */
    private Object getCurrentActivityLock = new Object();
    /**
     * -2 marks "no reply yet"; getCurrentActivity returns it when the wait runs out or the send
     * fails.
     */
    private int getCurrentActivityResult = -2;

    /**
     * Resets the result, sends the request with replyTo so the answer reaches IncomingHandler,
     * then waits up to WAIT_TIME on the lock. The reset and the send happen outside the lock, so a
     * reply that lands before wait() is stored but wakes no one; the wait then runs its full time
     * and still returns the stored value. Calling this on the IncomingHandler thread would block
     * the thread that handles the reply, so the wait would always run out.
     */
    @Override
    public int getCurrentActivity() {
        int result;
        try {
            getCurrentActivityResult = -2;
            Message msg = Message.obtain(null, MSG_ACTIVITY_REQUEST);
            msg.replyTo = mMessenger;
            mService.send(msg);
            synchronized (getCurrentActivityLock) {
                try {
                    getCurrentActivityLock.wait(WAIT_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            result = getCurrentActivityResult;
        } catch (Exception e) {
            Log.e(LOGCAT_TAG, "Unable to communicate with scoop", e);
            synchronized (getCurrentActivityLock) {
                // On a failed send, notify wakes at most one other thread waiting on this lock,
                // and the method returns the reset value -2.
                getCurrentActivityLock.notify();
            }
            result = getCurrentActivityResult;
        }
        return result;
    }

    private Object getCurrentUserLock = new Object();
    private ScoopUser getCurrentUserResult = null;

    /**
     * Same request-and-wait pattern as getCurrentActivity; it returns null when no
     * MSG_USER_RESPONSE arrives within WAIT_TIME or when the send fails.
     */
    @Override
    public ScoopUser getCurrentUser() {
        ScoopUser result;
        try {
            getCurrentUserResult = null;
            Message msg = Message.obtain(null, MSG_USER_REQUEST);
            msg.replyTo = mMessenger;
            mService.send(msg);
            synchronized (getCurrentUserLock) {
                try {
                    getCurrentUserLock.wait(WAIT_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            result = getCurrentUserResult;
        } catch (Exception e) {
            Log.e(LOGCAT_TAG, "Unable to communicate with scoop", e);
            synchronized (getCurrentUserLock) {
                getCurrentUserLock.notify();
            }
            result = getCurrentUserResult;
        }
        return result;
    }

    private Object getCurrentCircuitLock = new Object();
    private ScoopCircuit getCurrentCircuitResult = null;

    /**
     * Same request-and-wait pattern; null on timeout or failure, otherwise the circuit built from
     * the reply's id and nom.
     */
    @Override
    public ScoopCircuit getCurrentCircuit() {
        ScoopCircuit result;
        try {
            getCurrentCircuitResult = null;
            Message msg = Message.obtain(null, MSG_CIRCUIT_REQUEST);
            msg.replyTo = mMessenger;
            mService.send(msg);
            synchronized (getCurrentCircuitLock) {
                try {
                    getCurrentCircuitLock.wait(WAIT_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            result = getCurrentCircuitResult;
        } catch (Exception e) {
            Log.e(LOGCAT_TAG, "Unable to communicate with scoop", e);
            synchronized (getCurrentCircuitLock) {
                getCurrentCircuitLock.notify();
            }
            result = getCurrentCircuitResult;
        }
        return result;
    }

    private Object getCurrentEventsLock = new Object();
    private List<ScoopEvent> getCurrentEventsResult = null;

    /**
     * Same request-and-wait pattern; the result is the "events" parcelable list from the reply, or
     * null on timeout or failure.
     */
    @Override
    public List<ScoopEvent> getCurrentEvents() {
        List<ScoopEvent> result;
        try {
            getCurrentEventsResult = null;
            Message msg = Message.obtain(null, MSG_EVENT_LIST_REQUEST);
            msg.replyTo = mMessenger;
            mService.send(msg);
            synchronized (getCurrentEventsLock) {
                try {
                    getCurrentEventsLock.wait(WAIT_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            result = getCurrentEventsResult;
        } catch (Exception e) {
            Log.e(LOGCAT_TAG, "Unable to communicate with scoop", e);
            synchronized (getCurrentEventsLock) {
                getCurrentEventsLock.notify();
            }
            result = getCurrentEventsResult;
        }
        return result;
    }


    private Object getCurrentVehicleLock = new Object();
    private ScoopVehicle getCurrentVehicleResult = null;

    /**
     * Same request-and-wait pattern; the vehicle carries id, nom and immatriculation from the
     * reply, or the method returns null on timeout or failure.
     */
    @Override
    public ScoopVehicle getCurrentVehicle() {
        ScoopVehicle result;
        try {
            getCurrentVehicleResult = null;
            Message msg = Message.obtain(null, MSG_VEHICLE_REQUEST);
            msg.replyTo = mMessenger;
            mService.send(msg);
            synchronized (getCurrentVehicleLock) {
                try {
                    getCurrentVehicleLock.wait(WAIT_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            result = getCurrentVehicleResult;
        } catch (Exception e) {
            Log.e(LOGCAT_TAG, "Unable to communicate with scoop", e);
            synchronized (getCurrentVehicleLock) {
                getCurrentVehicleLock.notify();
            }
            result = getCurrentVehicleResult;
        }
        return result;
    }

    private Object getCurrentCompanionsLock = new Object();
    private List<Integer> getCurrentCompanionsResult = null;

    /**
     * Same request-and-wait pattern; the result can also be null when a reply arrives without the
     * companions entry.
     */
    @Override
    public List<Integer> getCurrentCompanions() {
        List<Integer> result;
        try {
            getCurrentCompanionsResult = null;
            Message msg = Message.obtain(null, MSG_COMPANIONS_REQUEST);
            msg.replyTo = mMessenger;
            mService.send(msg);
            synchronized (getCurrentCompanionsLock) {
                try {
                    getCurrentCompanionsLock.wait(WAIT_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            result = getCurrentCompanionsResult;
        } catch (Exception e) {
            Log.e(LOGCAT_TAG, "Unable to communicate with scoop", e);
            synchronized (getCurrentCompanionsLock) {
                getCurrentCompanionsLock.notify();
            }
            result = getCurrentCompanionsResult;
        }
        return result;
    }

    // METIER Methods

    @Override
    public void setMetierEventsType(ArrayList<MetierEventType> metierEventsList) {
        // Sends the whole type list under the key "types"; send errors are swallowed, so the
        // caller gets no signal of failure.
        if (mService != null) {
            try {
                Message msg = Message.obtain(null, MSG_METIER_EVENT_SET_TYPES);
                msg.getData().putParcelableArrayList("types", metierEventsList);
                mService.send(msg);
            } catch (Throwable t) { //NOSONAR
                //something went wrong, but we can't do much more... Take an Aspirin...
            }
        }
    }

    @Override
    public void setMetierEventsList(ArrayList<MetierEvent> metierEventsList) {
        // Sends the full event list under "events"; an empty list is still sent.
        if (mService != null) {
            try {
                Message msg = Message.obtain(null, MSG_METIER_EVENT_SET_LIST);
                msg.getData().putParcelableArrayList("events", metierEventsList);
                mService.send(msg);
            } catch (Throwable t) { //NOSONAR
                //something went wrong, but we can't do much more... Take an Aspirin...
            }
        }
    }

    @Override
    public void addorUpdateMetierEvent(MetierEvent metierEvent) {
        // Sends a single event under "event"; the service decides whether to add it or replace an
        // existing one.
        if (mService != null) {
            try {
                Message msg = Message.obtain(null, MSG_METIER_EVENT_ADD_OR_REPLACE);
                msg.getData().putParcelable("event", metierEvent);
                mService.send(msg);
            } catch (Throwable t) { //NOSONAR
                //something went wrong, but we can't do much more... Take an Aspirin...
            }
        }
    }

    @Override
    public void removeMetierEvents(String eventId) {
        // Identifies the event to remove only by its id string under "eventid".
        if (mService != null) {
            try {
                Message msg = Message.obtain(null, MSG_METIER_EVENT_REMOVE);
                msg.getData().putString("eventid", eventId);
                mService.send(msg);
            } catch (Throwable t) { //NOSONAR
                //something went wrong, but we can't do much more... Take an Aspirin...
            }
        }
    }

    // END METIER METHODS

    @Override
    public void setConnectivityStatus(boolean status) {
        // The boolean is encoded as 1 or 0 in arg1, and arg2 is always 0.
        if (mService != null) {
            try {
                Message msg = Message
                        .obtain(null, MSG_CONNECTIVITY_STATUS,
                                (status ? 1 : 0), 0);
                mService.send(msg);
            } catch (Throwable t) { //NOSONAR
                //something went wrong, but we can't do much more... Take an Aspirin...
            }
        }
    }

    @Override
    public void connect() {
        Log.d("ScoopConnectionImpl", "connect");
        Intent implicitIntent = new Intent(
                "com.neogls.scoop.SCOOP_METIER_SERVICE");
        Intent explicitIntent = convertImplicitIntentToExplicitIntent(
                implicitIntent, context);

        if (explicitIntent != null) {
            context.bindService(explicitIntent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Convertit une intent implicite en intent explicite lorsqu'un seul service y répond.
     *
     * @param implicitIntent intent implicite à convertir
     * @param context contexte utilisé pour résoudre le service
     * @return l'intent explicite, ou null si aucun service unique n'est trouvé
     */
    public static Intent convertImplicitIntentToExplicitIntent(
            Intent implicitIntent, Context context) {
        // Only services are queried, with no flags, for the given intent.
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent,
                0);

        // Both zero and several matches give null, and the log line names the fixed action
        // whatever intent was passed in.
        if (resolveInfo == null || resolveInfo.size() != 1) {
            Log.e("ScoopConnectionImpl", "com.neogls.scoop.SCOOP_METIER_SERVICE not found");
            return null;
        }

        // The single match supplies the package and class names that make the copied intent
        // explicit.
        ResolveInfo serviceInfo = resolveInfo.get(0);
        ComponentName component = new ComponentName(
                serviceInfo.serviceInfo.packageName, serviceInfo.serviceInfo.name);
        // Create a new intent. Use the old one for extras and such reuse
        Intent explicitIntent = new Intent(implicitIntent);

        // Set the component to be explicit
        explicitIntent.setComponent(component);

        return explicitIntent;
    }

    @Override
    public void disconnect() {
        Log.d("ScoopConnectionImpl", "disconnect");
        if (mService != null) {
            try {
                Message msg = Message.obtain(null, MSG_UNREGISTER);
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (Throwable t) { //NOSONAR
                //something went wrong, but we can't do much more... Take an Aspirin...
            }
        }
        try {
            // Unbinding is tried only when a Messenger exists; an exception, for example from a
            // connection that is not bound, is only logged.
            if (mService != null && mConnection != null) {
                context.unbindService(mConnection);
            }
        } catch (Exception e) {
            Log.d("ScoopConnectionImpl", "disconnect -- unbindService exception");
        }

    }

    @Override
    public void setPauseList(ArrayList<PauseCause> pauseCause) {
        if (mService != null) {
            try {
                Message msg = Message.obtain(null, MSG_PAUSE_SET_LIST);
                msg.getData().putParcelableArrayList("pauseCause", pauseCause);
                mService.send(msg);
            } catch (Throwable t) { //NOSONAR
                //something went wrong, but we can't do much more... Take an Aspirin...
            }
        }
    }

    /**
     * Converts each pause from the identification controller with the context and sends the
     * result, even an empty list when there are no pauses. It returns without sending when there
     * is no connection.
     */
    public void initialisationPauseList() {

        Log.d("ScoopConnectionImpl", "initialisationPauseList debut ");

        if (mService == null) {
            return;
        }

        List<PauseCause> pausefullList = new ArrayList<PauseCause>();
        Log.d("ScoopConnectionImpl", "initialisationPauseList types init");
        if (IdentificationControleurFactory.getInstance().getPauseList() != null) {
            Log.d("ScoopConnectionImpl",
                    "initialisationPauseList IdentificationControleurFactory.getInstance().getPauseList() != null");
            // getPauseList is cast to List<PrismPause> without a check; an element of another type
            // would fail inside the loop.
            for (PrismPause prismPause : (List<PrismPause>) IdentificationControleurFactory.getInstance()
                    .getPauseList()) {
                pausefullList.add(Convert.toScoop(prismPause, context));
            }
        }

        Log.d("ScoopConnectionImpl",
                "initialisationPauseList types : "
                        + pausefullList.size());
        setPauseList(new ArrayList<PauseCause>(pausefullList));
    }

    @Override
    public void setCCHChanged(String c) {
        if (mService != null) {
            try {
                Message msg = Message.obtain(null, MSG_CCH_CHANGE_NOTIFICATION);
                msg.arg1 = convertCCHToInt(c);
                mService.send(msg);
            } catch (Throwable t) { //NOSONAR
                //something went wrong, but we can't do much more... Take an Aspirin...
            }
        }
    }

    /**
     * Maps "C1" to "C4" onto 1 to 4, and anything else onto -1; for example, "C3" gives 3 and "c3"
     * gives -1. Calling equals on the literal means a null label also gives -1.
     */
    private int convertCCHToInt(String cch) {
        if ("C1".equals(cch)) {
            return 1;
        }
        if ("C2".equals(cch)) {
            return 2;
        }
        if ("C3".equals(cch)) {
            return 3;
        }
        if ("C4".equals(cch)) {
            return 4;
        }

        return -1;
    }



    @Override
    public void setDayBook(ArrayList<DayBookElement> data) {
        Log.d(LOGCAT_TAG, "setDayBook -- " + data.size());
        if (mService != null) {
            try {
                Message msg = Message.obtain(null, MSG_MC_GET_RESPONSE);
                msg.getData().putParcelableArrayList("daybook", data);
                mService.send(msg);
            } catch (Throwable t) { //NOSONAR
                //something went wrong, but we can't do much more... Take an Aspirin...
            }
        }
    }

    @Override
    public void setShadowZone(boolean enable, int startPoint,
                              boolean autoDirection, int direction) {
        Log.d(LOGCAT_TAG, "setShadowZone");
        if (mService != null) {
            try {
                Message msg = Message.obtain(null, MSG_SHADOW_ZONE_NOTIFICATION);
                ScoopShadowZone data = new ScoopShadowZone(enable, startPoint, autoDirection,
                        direction);
                msg.getData().putParcelable("shadowZone", data);
                mService.send(msg);
            } catch (Throwable t) { //NOSONAR
                //something went wrong, but we can't do much more... Take an Aspirin...
            }
        }

    }

    @Override
    public void setActivityDayBookEnabled(boolean enable) {
        Log.d(LOGCAT_TAG, "setShadowZone");
        if (mService != null) {
            try {
                Message msg = Message.obtain(null, MSG_ACTIVITY_DAY_BOOK_NOTIFICATION);
                msg.arg1 = enable ? 1 : 0;
                mService.send(msg);
            } catch (Throwable t) { //NOSONAR
                //something went wrong, but we can't do much more... Take an Aspirin...
            }
        }

    }

    @Override
    public void setSaturationStatus(boolean status, boolean blocage) {
        Log.d(LOGCAT_TAG, "setSaturationStatus:"+status+" - "+blocage);
        this.saturated = status;
        this.blocked = blocage;
        if (mService != null) {
            try {
                Message msg = Message.obtain(null, MSG_SATURATION_STATUS_NOTIFICATION);
                msg.arg1 = status ? 1 : 0;
                msg.arg2 = blocage ? 1 : 0;
                mService.send(msg);
            } catch (Throwable t) { //NOSONAR
                //something went wrong, but we can't do much more... Take an Aspirin...
            }
        }
    }


    /**
     * Sends an overlay response with arg1 fixed at 0 whenever called, without consulting
     * canDrawOverlays.
     */
    public void setOVerlayPermissionRequest() {
        Log.d("ScoopConnectionImpl", "setOVerlayPermissionREquest");
        if (mService != null) {
            try {
                Message msg = Message.obtain(null, MSG_OVERLAY_PERMISSION_RESPONSE);
                msg.arg1 = 0;
                mService.send(msg);
            } catch (Throwable t) { //NOSONAR
                //something went wrong, but we can't do much more... Take an Aspirin...
            }
        }
    }

    /**
     * Returns the value of Settings.canDrawOverlays for this app's context, which is the platform
     * check for the overlay permission.
     */
    public boolean canDrawOverlays() {
        if (!Settings.canDrawOverlays(context)) {
            return false;
        }
        return true;
    }


    /**
     * Sets troncons VH status
     * @param t
     */
    @Override
    public void setTronconsVHDisplay(boolean t) {
        // Besides direct callers, this is also invoked from the activity-change branch of
        // IncomingHandler with the configured barreaux flag.
        Log.d("ScoopConnectionImpl", "initialiserTronconVHStatus");
        if (mService != null) {
            try {
                Log.d("ScoopConnectionImpl", "setTronconsVHDisplay: " + t);
                Message msg = Message.obtain(null, MSG_TRONCON_VH_SET);
                msg.arg1 = t ? 1 : 0;
                mService.send(msg);
            } catch (Throwable t2) { //NOSONAR
                //something went wrong, but we can't do much more... Take an Aspirin...
            }
        }
    }

    @Override
    public void notifyEvenetCreationInProgress(boolean inProgress) {
        this.creationInProgress = inProgress;
    }

    @Override
    public boolean isCreationInProgress() {
        return creationInProgress;
    }

    @Override
    public void setLocalisation(MetierLocalisation localisation) {
        Log.d("ScoopConnectionImpl", "setLocalisation");
        if (mService != null) {
            try {
                Message msg = Message.obtain(null, MSG_METIER_LOCALISATION_NOTIFICATION);
                msg.getData().putParcelable("localisation", localisation);
                mService.send(msg);
            } catch (Throwable t) { //NOSONAR
                //something went wrong, but we can't do much more... Take an Aspirin...
            }
        }
    }

    @Override
    public void setBarreauVH(MetierBarreauVH barreauVH) {
        Log.d("ScoopConnectionImpl", "setBarreauVH -> " + barreauVH.getNom());
        if (mService != null) {
            try {
                Message msg = Message.obtain(null, MSG_METIER_BARREAU_VH_NOTIFICATION);
                msg.getData().putParcelable("barreauVH", barreauVH);
                mService.send(msg);
            } catch (Throwable t) { //NOSONAR
                //something went wrong, but we can't do much more... Take an Aspirin...
            }
        }
    }

    /**
     * Local state only; nothing is sent to the service.
     */
    public void setDayLight(boolean dayLight) {
        this.dayLight = dayLight;
    }

    @Override
    public boolean isDayLight() {
       return dayLight;
    }
}
