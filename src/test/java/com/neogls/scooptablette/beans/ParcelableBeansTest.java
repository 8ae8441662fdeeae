/*
 * Each bean is sent through a Bundle that is written to a Parcel and read back, and the fields set
 * before the trip must come back equal. One test covers the beans received and the other the beans
 * sent, as the test names say.
 */
package com.neogls.scooptablette.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Robolectric runner gives working Android Bundle and Parcel classes on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelableBeansTest {

	/** Passe le bean dans un Bundle écrit puis relu d'un Parcel, comme un message vers le service compagnon. */
	@SuppressWarnings("unchecked")
	private static <T extends Parcelable> T relire(T bean) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("bean", bean);
		Parcel parcel = Parcel.obtain();
		bundle.writeToParcel(parcel, 0);
		// The parcel has to be rewound to the start before reading, or readBundle would begin
		// after the data just written.
		parcel.setDataPosition(0);
		// The test class loader is passed so that the bean classes can be found when the Bundle is
		// read back.
		Bundle relu = parcel.readBundle(ParcelableBeansTest.class.getClassLoader());
		parcel.recycle();
		return (T) relu.getParcelable("bean");
	}

	@Test
	public void lesBeansRecusSeRelisent() {
		ScoopEvent evenement = new ScoopEvent();
		evenement.setEventType("ARRET");
		evenement.setTermination(true);
		evenement.setLon(7.1);
		ScoopEvent evenementLu = relire(evenement);
		assertEquals("ARRET", evenementLu.getEventType());
		assertTrue(evenementLu.isTermination());
		// A zero delta asks for the exact double back, which an unchanged write and read gives.
		assertEquals(7.1, evenementLu.getLon(), 0);

		ScoopSensorData mesure = new ScoopSensorData();
		mesure.setItem("GRAMMAGE_SEL");
		mesure.setValue(15f);
		// The measure is checked through its toString, which prints the item and value as
		// item=value, with 15f shown as 15.0.
		assertEquals("GRAMMAGE_SEL=15.0", relire(mesure).toString());

		VehiclePosition position = new VehiclePosition();
		position.setLat(47.5);
		position.setSpeed(-1f);
		position.setHeading(90);
		VehiclePosition positionLue = relire(position);
		assertEquals(47.5, positionLue.getLat(), 0);
		assertEquals(-1f, positionLue.getSpeed(), 0);
		assertEquals(90, positionLue.getHeading(), 0);
	}

	@Test
	public void lesBeansEnvoyesSeRelisent() {
		// The first, second and fourth constructor arguments are read back as frontInside,
		// frontDistance and rearDistance; the third is not checked.
		ScoopShadowZone zone = relire(new ScoopShadowZone(true, 120, false, -1));
		assertTrue(zone.isFrontInside());
		assertEquals(120, zone.getFrontDistance());
		assertEquals(-1, zone.getRearDistance());

		MetierLocalisation localisation = new MetierLocalisation();
		localisation.setPr("(38)12+350");
		localisation.setSens("croissant");
		assertEquals("(38)12+350", relire(localisation).getPr());

		assertEquals("B12", relire(new MetierBarreauVH("B12")).getNom());

		MetierEventType type = new MetierEventType();
		type.setCode("nid");
		type.setCodeMM(3);
		type.setImage(new byte[] { 1, 2 });
		MetierEventType typeLu = relire(type);
		assertEquals(3, typeLu.getCodeMM());
		// The byte array is checked through its second element, 2.
		assertEquals(2, typeLu.getImage()[1]);

		MetierEvent evenement = new MetierEvent();
		evenement.setTabletId("evt-1");
		evenement.setDate(42L);
		assertEquals("evt-1", relire(evenement).getTabletId());

		DayBookElement ligne = relire(new DayBookElement(1000L, "<b>Prise de service</b>"));
		assertEquals(1000L, ligne.getDate());
		assertEquals("<b>Prise de service</b>", ligne.getValeur());

		PauseCause cause = new PauseCause();
		cause.setLibelle("Repas");
		assertEquals("Repas", relire(cause).getLibelle());
	}
}
