/*
 * Fills the menu for one event with up to four entries, each added only when its check passes, in
 * a fixed order: associate, close, modify, navigate. Associating and closing need both the
 * profile's right on the event and the configuration switch. Modifying needs only the profile
 * right. Navigation needs the configuration switch and a location with at least one X coordinate.
 * When no check passes, the menu is empty.
 */
package com.normetec.prismandroid.vue.menu;

import android.app.Activity;

import com.neogls.prismandroid.R;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.service.preferences.IConfigurationControleur;
import com.normetec.prismandroid.vue.util.ProfilUtils;

/**
 * Menu contextuel d'un événement de la liste : associer, clôturer, modifier, naviguer, selon les
 * droits du profil et la configuration.
 */
public class EvenementContextMenuListAdapter extends MenuListAdapter {

	public EvenementContextMenuListAdapter(Evenement e, Activity context) {
		super(context);
		IConfigurationControleur<Activity> config = ConfigurationControleurFactory.getInstance();
		if (ProfilUtils.peutAssocierEvenement(e) && config.isAssociationEvenementAutorisee()) {
			items.add(new MenuItem(context, R.string.menuAssocierEvenement, android.R.drawable.ic_menu_add, R.id.menuItemAssocierEvt));
		}
		if (ProfilUtils.peutCloturerEvenement(e) && config.isClotureEvenementAutorisee()) {
			items.add(new MenuItem(context, R.string.menuCloturerEvenement, android.R.drawable.ic_menu_close_clear_cancel, R.id.menuItemCloturerEvt));
		}
		if (ProfilUtils.peutModifierEvenement(e)) {
			items.add(new MenuItem(context, R.string.modifierevenement, android.R.drawable.ic_menu_edit, R.id.menuItemModifierEvt));
		}
		// The checks short-circuit left to right, so getX() is never read on a null location.
		if (config.isNagivationAutorisee() && e.getLocalisation() != null && e.getLocalisation().getX() != null
				&& e.getLocalisation().getX().length > 0) {
			items.add(new MenuItem(context, R.string.menuNavigation, R.drawable.nav, R.id.menuItemNavigation));
		}
	}
}
