package com.normetec.prismandroid.vue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrismAndroidActivityTest {

	@Test
	public void sansPermissionLeLanceurOuvreLeParcoursDesPermissions() {
		PrismAndroidActivity activity = Robolectric.buildActivity(PrismAndroidActivity.class).setup().get();

		Intent suivant = shadowOf(activity).getNextStartedActivity();

		assertEquals(PermissionsActivity.class.getName(), suivant.getComponent().getClassName());
		assertEquals(activity, PrismAndroidActivity.getInstance());
	}

	@Test
	public void leBoutonPermanentPasseDUnModeALAutreEtTransmetLesNotifications() {
		PrismAndroidActivity activity = Robolectric.buildActivity(PrismAndroidActivity.class).setup().get();
		final List<String> recues = new ArrayList<String>();
		activity.setActionPermanenteListener(new IActionPermanente() {
			@Override
			public void init() {
			}

			@Override
			public void setActionPermanente(Button bouton) {
			}

			@Override
			public void notifyAction(ACTION_TYPE type, int etat, String message, Object donnee) {
				recues.add(type + " " + etat + " " + message);
			}
		});

		activity.notifyActionPermanente(IActionPermanente.ACTION_TYPE.SPEED, 12);
		activity.notifyActionPermanente(IActionPermanente.ACTION_TYPE.POINT_PASSAGE, 1, "Pont", null);
		shadowOf(Looper.getMainLooper()).idle();
		activity.getActionPermanenteView().initVuePointParticulier("Pont");

		assertEquals("[SPEED 12 null, POINT_PASSAGE 1 Pont]", recues.toString());
		assertEquals(ActionPermanenteView.TAG_POINT_PASSAGE, activity.getActionPermanente().getTag());
		assertEquals("Pont", activity.getActionPermanente().getText().toString());
	}
}
