/*
 * Publishes fixes from a Bluetooth GPS service to Android's location system as a mock (test)
 * location provider. The constructor binds to BluetoothGpsService. Once the binding connects, this
 * object registers with the service, and onLocationReceived keeps the latest non-null Position.
 * start() registers and enables the test provider and schedules a timer that republishes that
 * position every second. stop() cancels the timer and unbinds and stops the service. The position
 * field is written by the service callback and read on the timer's thread.
 */
package com.normetec.prismandroid.service.bluetoothgps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.service.gps.ExternalGpsListener;
import com.normetec.prismandroid.vue.util.PrismUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ExternalGpsProvider implements ExternalGpsListener {

	public static final String BLUETOOTH_GPS_PROVIDER = "bluetoothGpsProvider";

	public static final String LOGCAT_TAG = "ExternalGpsProvider";

	private static ExternalGpsProvider instance;
	
	private Timer timer;
	
	private Thread thread;
	
	private BluetoothGpsService.GpsBinder gpsBinder;
	
	private LocationManager mLocManager;
	
	private Position position;
	
	/**
	 * Creates the single instance on the first call; construction reads the location manager from
	 * the application context and starts the service binding.
	 */
	public static ExternalGpsProvider getInstance() {
		if (instance == null) {
			instance = new ExternalGpsProvider();
		}
		return instance;
	}

	private ExternalGpsProvider() {
		mLocManager = (LocationManager) PrismUtils.getPrismContext().getSystemService(Context.LOCATION_SERVICE);
		initialize();
	}

	/**
	 * gpsBinder is assigned only when onServiceConnected runs, so it stays null until the
	 * asynchronous binding completes or after a disconnect or stop.
	 */
	private void initialize() {
		if(gpsBinder == null) {
			bindGpsService();
		}
	}

	/**
	 * The timer doubles as the running flag, so further calls do nothing while started; the test
	 * provider is added only when the location manager doesn't already know the name.
	 */
	public void start() {
		if(timer == null) {
			initialize();
			if(mLocManager.getProvider(BLUETOOTH_GPS_PROVIDER) == null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					mLocManager.addTestProvider(BLUETOOTH_GPS_PROVIDER, false, false, false, false, false, false, false, Criteria.POWER_HIGH, Criteria.ACCURACY_FINE);
				}
				else {
					mLocManager.addTestProvider(BLUETOOTH_GPS_PROVIDER, false, false, false, false, false, false, false, Criteria.POWER_HIGH, Criteria.ACCURACY_FINE);
				}
			}
			mLocManager.setTestProviderEnabled(BLUETOOTH_GPS_PROVIDER, true);
			timer = new Timer();
			// The first push happens after 5000 ms and then every 1000 ms; until a position has
			// arrived, each run does nothing.
			timer.scheduleAtFixedRate(new LocationUpdateTimeTask(), 5000, 1000);

		}
	}


	/**
	 * The timer field is cleared after cancel, so a later start() schedules a new task and binds
	 * the service again.
	 */
	public void stop() {
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		if(thread != null) {
			thread.interrupt();
		}
		stopService();
	}

	/**
	 * The service is both started and bound, so it can outlive the binding; stopService() later
	 * undoes both steps.
	 */
	private void bindGpsService() {
		if (PrismUtils.getPrismContext() != null) {
			Intent in = new Intent(PrismUtils.getPrismContext(), BluetoothGpsService.class);
			ComponentName componentName = PrismUtils.getPrismContext().startService(in);
			Log.i(LOGCAT_TAG, "service de gps lanc\ufffd. componentName="+componentName);

			if (!PrismUtils.getPrismContext().bindService(in, this.connGps, Context.BIND_AUTO_CREATE)) {
				Log.e(LOGCAT_TAG,"Impossible de bind le service du gps bluetooth");
			} else {
				Log.v(LOGCAT_TAG,"GPS bluetooth : bind ok");
			}
		} else {
			Log.e(LOGCAT_TAG,"Impossible de bind le service gps : application en cours de lancement");
		}
	}


	/**
	 * On connect, this provider registers for updates so that fixes reach onLocationReceived; a
	 * disconnect clears the binder so the next initialize() binds again.
	 */
	public ServiceConnection connGps = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(LOGCAT_TAG, "Le service de gps bluetooth est maintenant d\ufffdconnect\ufffd");
			gpsBinder = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			Log.d(LOGCAT_TAG, "Le service de saleuse est connect\ufffd !");

			gpsBinder = (BluetoothGpsService.GpsBinder) binder;
			gpsBinder.registerForGpsUpdate(ExternalGpsProvider.this);
		}
	};

	@Override
	public void onLocationReceived(Position position) {
		System.out.println("Test "+position);
		if(position != null) {
			this.position = position;
		}
	}
	
	/**
	 * Does nothing when no binder is held; unbind and stop each catch their own exception, so a
	 * failed unbind still lets the stop run.
	 */
	private void stopService() {
		if(gpsBinder != null) {
			gpsBinder.stop();
			if (PrismUtils.getPrismContext() != null) {
				try {
					PrismUtils.getPrismContext().unbindService(connGps);
				}
				catch(Exception e) {
					Log.e(LOGCAT_TAG, "ERROR UNBIND SERVICE SALEUSE", e);
				}
				try {
					PrismUtils.getPrismContext().stopService(new Intent(PrismUtils.getPrismContext(), BluetoothGpsService.class));
				}
				catch(Exception e) {
					Log.e(LOGCAT_TAG, "ERROR STOP SERVICE SALEUSE", e);
				}
			}
			gpsBinder = null;
		}
	}

	/**
	 * Runs on the Timer's thread and turns the shared Position into a complete Location for the
	 * mock provider.
	 */
	class LocationUpdateTimeTask extends TimerTask{
		@Override
		public void run() {
			if(position != null) {
				Location location = new Location(BLUETOOTH_GPS_PROVIDER);
				// Position X is the longitude and Y the latitude.
				location.setLatitude(position.getY());
				location.setLongitude(position.getX());
				// The time is stamped at each push, not at the fix, so an unchanged position is
				// reported as fresh every second; the elapsed-realtime nanos are also set because
				// mock locations must carry both clocks.
				location.setTime(System.currentTimeMillis());
				// The accuracy is a fixed 10 metres whatever the receiver reports.
				location.setAccuracy(10);
				location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
				if(mLocManager != null) {
					mLocManager.setTestProviderLocation(BLUETOOTH_GPS_PROVIDER, location);
				}
			}
		}}



}
