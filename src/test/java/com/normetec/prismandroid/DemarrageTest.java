package com.normetec.prismandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.neogls.prismandroid.R;
import com.normetec.prismandroid.vue.PrismAndroidActivity;

import hote.Appareil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemarrageTest {

	@Test
	public void leLanceurSOuvreSurLIdentificationAvecLesUtilisateursDuServeur() throws Exception {
		Appareil appareil = Appareil.demarrer(new File(Appareil.REGLAGES));
		try {
			assertEquals(1, appareil.getDialogues().size());
			AlertDialog identification = (AlertDialog) appareil.getDialogues().get(0);
			assertEquals(PrismAndroidActivity.getInstance().getString(R.string.identification) + " - Zone de demonstration",
					shadowOf(identification).getTitle().toString());
		} finally {
			appareil.arreter();
		}
	}
}
