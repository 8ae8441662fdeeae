package positions;

import android.location.Location;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * STAND-IN for the device's mock-location support (location test providers), which Robolectric's
 * LocationManager leaves out: addTestProvider, setTestProviderEnabled and setTestProviderLocation
 * of ExternalGpsProvider and PrismMockProvider create, enable and feed a provider of Robolectric's
 * LocationManager, so that getProvider, getLastKnownLocation and the location listeners see it.
 * A location without its time or accuracy is refused, as on the device.
 * <p>
 * Use: {@code @Config(shadows = FournisseursDeTest.class)}.
 */
@Implements(LocationManager.class)
public class FournisseursDeTest extends ShadowLocationManager {

	@Implementation
	protected void addTestProvider(String name, boolean requiresNetwork, boolean requiresSatellite, boolean requiresCell,
			boolean hasMonetaryCost, boolean supportsAltitude, boolean supportsSpeed, boolean supportsBearing, int powerUsage, int accuracy) {
		// No mock-location check here. Android throws SecurityException unless the app may mock
		// locations.
		setProviderProperties(name, new ProviderProperties(requiresNetwork, requiresSatellite, requiresCell, hasMonetaryCost,
				supportsAltitude, supportsSpeed, supportsBearing, powerUsage, accuracy));
	}

	@Implementation
	protected void setTestProviderEnabled(String provider, boolean enabled) {
		setProviderEnabled(provider, enabled);
	}

	@Implementation
	protected void setTestProviderLocation(String provider, Location location) {
		if (!location.isComplete()) {
			throw new IllegalArgumentException("incomplete location object, missing timestamp or accuracy?");
		}
		simulateLocation(provider, location);
	}
}
