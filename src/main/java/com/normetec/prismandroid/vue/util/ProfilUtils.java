package com.normetec.prismandroid.vue.util;

import com.normetec.prismandroid.MapDescription;
import com.normetec.prismandroid.MetierCommun;
import com.normetec.prismandroid.model.ModuleMetier;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.model.evenements.Nature;
import com.normetec.prismandroid.model.evenements.NatureOuRaccourci;
import com.normetec.prismandroid.model.evenements.champs.Champ;
import com.normetec.prismandroid.model.evenements.champs.restrictions.RestrictionProfil;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismcentral.beans.Profil;

public class ProfilUtils {

    /**
     * Cherche si une action est autorisée par le profil utilisateur.
     *
     * @param action
     */
    public static boolean peutFaire(int action) {
        return MetierCommun.canDo(IdentificationControleurFactory.getInstance().getProfil(), action);
    }

    /**
     * Contrôle si l'utilisateur possède les droits sur le module astreinte.
     */
    public static boolean peutUtiliserAstreinte() {
        // When the user has no on-call module, what is passed to canDoMM comes from
        // getModuleMetierAstreinte's lookup over the user's modules.
        return MetierCommun.instanceOf().canDoMM(IdentificationControleurFactory.getInstance().getProfil(), MetierCommun.getModuleMetierAstreinte(IdentificationControleurFactory.getInstance().getModulesMetier()));
    }

    /**
     * Contrôle si l'utilisateur possède les droit sur un module métier.
     *
     * @param metier
     */
    public static boolean peutUtiliser(ModuleMetier metier) {
        return MetierCommun.instanceOf().canDoMM(IdentificationControleurFactory.getInstance().getProfil(), metier);
    }

    /**
     * Contrôle si l'utilisateur peut basculer sur un événément intervention.
     */
    public static boolean peutBasculerEnIntervention() {
        // Requires both an intervention module among the user's modules and the PrismUtils
        // switch-to-intervention condition; the profile rights are not consulted here.
        return MetierCommun.getModuleMetierIntervention(IdentificationControleurFactory.getInstance().getModulesMetier()) != null && PrismUtils.estMMBasculeIntervention();
    }

    /**
     * Vérifie que l'utilisateur soit habilité à modifier le champ dynamique donné
     * selon le profil courant.
     *
     * @param champ
     */
    public static boolean peutModifierChamp(final Champ champ) {
        final RestrictionProfil restrictionProfil = MetierCommun.getRestrictionProfil(champ);
        if (restrictionProfil != null) {
            return restrictionProfil.accept(IdentificationControleurFactory.getInstance().getProfil());
        }
        return true;
    }

    /**
     * Vérifie que l'utilisateur soit habilité à afficher le champ dynamique donné
     * selon le profil courant.
     *
     * @param champ
     */
    public static boolean peutAfficherChamp(final Champ champ) {
        final RestrictionProfil restrictionProfil = MetierCommun.getRestrictionProfil(champ);
        if (restrictionProfil != null) {
            if (!restrictionProfil.accept(IdentificationControleurFactory.getInstance().getProfil())) {
            // Reached only when the profile fails the restriction: the restriction then decides
            // whether the field is still shown, read-only. With no restriction, or when the
            // profile passes it, the field is always displayed.
            return restrictionProfil.peutAfficherChamp();
            }
        }
        return true;
    }

    /**
     * Vérifie si la nature d'un événement peut être modifiée par une utilisateur
     * compte tenu de son profil courant.
     *
     * @param nature
     */
    public static boolean peutModifierEvenement(final Nature nature) {
        if (nature != null) {
            // A non-null nature must pass both the action right and the per-nature/module lists
            // for action 42. Without a nature, only the action right is checked.
            return ProfilUtils.peutFaire(42) && estNatureAutorisee(42, nature);
        }
        return (ProfilUtils.peutFaire(42));
    }

    /**
     * Vérifie si la nature d'un événement peut être clôturée par un utilisateur
     * compte tenu de son profil courant.
     *
     * @param nature
     */
    public static boolean peutCloturerEvenement(final Nature nature) {
        if (nature != null) {
            // Same rule as modification, applied to action 43.
            return ProfilUtils.peutFaire(43) && estNatureAutorisee(43, nature);
        }
        return (ProfilUtils.peutFaire(43));
    }

    /**
     * Vérifie si la nature d'un événement peut être modifiée par un utilisateur
     * compte tenu de son profil courant.
     *
     * @param evenement
     */
    public static boolean peutModifierEvenement(final Evenement evenement) {
        // An event without a nature value falls back to the action-only check instead of resolving
        // a nature.
        if (evenement != null && evenement.getValeurNature() != null) {
            return peutModifierEvenement(PrismUtils.getNature(evenement));
        }
        return peutModifierEvenement((Nature) null);
    }

    /**
     * Vérifie si la nature d'un événement peut être clôtureé par un utilisateur
     * compte tenu de son profil courant.
     *
     * @param evenement
     */
    public static boolean peutCloturerEvenement(final Evenement evenement) {
        if (evenement != null && evenement.getValeurNature() != null) {
            return peutCloturerEvenement(PrismUtils.getNature(evenement));
        }
        return peutCloturerEvenement((Nature) null);
    }

    /**
     * Vérifie si un utilisateur peut associer un évenement à un autre évenement
     *
     * @param evenement
     */
    public static boolean peutAssocierEvenement(final Evenement evenement) {
        if (evenement != null && evenement.getValeurNature() != null) {
            return peutAssocierEvenement(PrismUtils.getNature(evenement));
        }
        return peutAssocierEvenement((Nature) null);
    }

    /**
     * Vérifie si un utilisateur peut ajouter un ddp à la nature d'un événement
     *
     * @param evenement
     */
    public static boolean peutAjouterDDP(final Evenement evenement) {
        if (evenement != null && evenement.getValeurNature() != null) {
            // Unlike the DDP overload taking a Nature, this one applies the association rule
            // (action 49 plus nature rights), not the option lists.
            return peutAssocierEvenement(PrismUtils.getNature(evenement));
        }
        return peutAssocierEvenement((Nature) null);
    }

    /**
     * Vérifie si on peut ajouter un DDP à la creation d'un événement
     * selon la nature
     *
     * @param nature
     */
    public static boolean peutAjouterDDP(final Nature nature) {
        // Two paths grant the DDP option. On an intervention nature, nature rights for action 49
        // are enough and "ddp" is allowed unless listed otherwise. Otherwise action 49 itself is
        // required, and "ddp" must appear in "options-autorisees", since its default there is
        // false.
        return ((PrismUtils.estNatureIntervention(nature) && (estNatureAutorisee(49, nature) && estOptionAutorisee(49, "ddp", true)))
                || (peutFaire(49) && estOptionAutorisee(49, "ddp", false)));
    }

    /**
     * Vérifie si on peut ajouter un autre événement à la creation d'un événement
     * selon la nature
     *
     * @param nature
     */
    public static boolean peutAjouterUnAutreEvenement(final Nature nature) {
        // The default flips with the nature: adding another event is allowed by default for
        // non-intervention natures and must be listed explicitly for intervention natures.
        return (peutFaire(49) && estOptionAutorisee(49, "ajouter", !PrismUtils.estNatureIntervention(nature)));
    }

    /**
     * Vérifie si un utilisateur peut associer un évenement à un autre évenement
     *
     * @param nature
     */
    public static boolean peutAssocierEvenement(final Nature nature) {
        return (peutFaire(49) && estNatureAutorisee(49, nature));
    }

    /**
     * Vérifie si la nature d'un événement peut être créé par un utilisateur
     * compte tenu de son profil courant.
     *
     * @param evenement
     */
    public static boolean peutCreerEvenement(final Evenement evenement) {
        if (evenement != null && evenement.getValeurNature() != null) {
            return peutCreerEvenement(PrismUtils.getNature(evenement));
        }
        return peutCreerEvenement((Nature) null);
    }

    /**
     * Vérifie si la nature d'un événement peut être créé par un utilisateur
     * compte tenu de son profil courant.
     *
     * @param nature
     */
    public static boolean peutCreerEvenement(Nature nature) {
        return ProfilUtils.peutFaire(44) && estNatureAutorisee(44, nature);
    }

    /**
     * Vérifie si la nature d'un événement peut être créé par un utilisateur
     * compte tenu de son profil courant.
     *
     * @param raccourciEvenement
     */
    public static boolean peutCreerEvenement(NatureOuRaccourci raccourciEvenement) {
        return ProfilUtils.peutFaire(44) && estNatureAutorisee(44, raccourciEvenement.getCode(), raccourciEvenement.getCodeMM());
    }

    /**
     * Vérifie si la nature d'un événément peut être créé par un utilisateur
     * compte tenu de son profil courant.
     *
     * @param profil
     * @param nature
     */
    public static boolean peutCreerEvenement(final Profil profil, final Nature nature) {
        // The action right is read from the given profile, but estNatureAutorisee still reads
        // nature lists from the connected user's profile.
        return MetierCommun.canDo(profil, 44) && estNatureAutorisee(44, nature);
    }

    /**
     * Vérifie si la nature d'un événément peut être créé par un utilisateur
     * compte tenu de son profil courant.
     *
     * @param profil
     * @param raccourciEvenement
     */
    public static boolean peutCreerEvenement(final Profil profil, NatureOuRaccourci raccourciEvenement) {
        // As above, the nature and module lists come from the connected user's profile, not from
        // the profile argument.
        return MetierCommun.canDo(profil, 44) && estNatureAutorisee(44, raccourciEvenement.getCode(), raccourciEvenement.getCodeMM());
    }

    /**
     * Vérifie si la nature ou le raccourci est autorisé au profil de l'utilisateur.
     *
     *
     * @param action
     * @param codeNature si null, vérifie juste l'action
     * @param codeMM
     */
    public static boolean estNatureAutorisee(final int action, final String codeNature, final int codeMM) {
        // A null nature code skips both the nature and module checks, so only the caller's action
        // check applies. The module code is compared as text, e.g. codeMM 7 is looked up as "7".
        return (codeNature == null || (estNatureAutorisee(action, codeNature) && estModuleAutorise(action, String.valueOf(codeMM))));
    }

    /**
     * Vérifie si la nature ou le raccourci est autorisé au profil de l'utilisateur.
     *
     *
     * @param action
     * @param nature si null, vérifie juste l'action
     */
    public static boolean estNatureAutorisee(final int action, final Nature nature) {
        // A null nature is accepted here; callers pair this with peutFaire so that a missing
        // nature still needs the action right.
        return (nature == null || (estNatureAutorisee(action, nature.getCode()) && estModuleAutorise(action, String.valueOf(nature.getCodeMM()))));
    }

    /**
     * Vérifie si l'option est autorisée au profil de l'utilisateur.
     *
     * @param action
     * @param optionEvenement
     * @param defaut
     */
    public static boolean estOptionAutorisee(final int action, final String optionEvenement, final boolean defaut) {
        if (optionEvenement != null) {
            // The refused list always wins: an option found in both "options-autorisees" and
            // "options-refusees" is denied. The default only applies when "options-autorisees" is
            // absent for this action.
            boolean autorise = estParametreActionDansListe(action, "options-autorisees", optionEvenement, defaut);
            final boolean enrefus = estParametreActionDansListe(action, "options-refusees", optionEvenement, false);
            autorise = autorise && !enrefus;
            return autorise;
        }
        return true;
    }

    /**
     * Vérifie si la nature est autorisée au profil de l'utilisateur.
     *
     * @param action
     * @param codeRaccourci
     */
    public static boolean estNatureAutorisee(final int action, final String codeRaccourci) {
        if (codeRaccourci != null) {
            // A code absent from an existing "natures-autorisees" list is denied; with no list at
            // all, every code passes except those in "natures-refusees".
            boolean autorise = estParametreActionDansListe(action, "natures-autorisees", codeRaccourci, true);
            final boolean enrefus = estParametreActionDansListe(action, "natures-refusees", codeRaccourci, false);
            autorise = autorise && !enrefus;
            return autorise;
        }
        return true;
    }

    /**
     * Vérifie si la nature est autorisée pour un module métier.
     *
     * @param modulemetier
     * @param nature
     */
    public static boolean estNatureAutorisee(ModuleMetier modulemetier, final NatureOuRaccourci nature) {
        if (nature != null) {
            return estNatureAutorisee(modulemetier, nature.getCode());
        }
        return true;
    }

    /**
     * Vérifie si la nature est autorisée pour un module métier.
     *
     * @param modulemetier
     * @param codeRaccourci
     */
    public static boolean estNatureAutorisee(ModuleMetier modulemetier, final String codeRaccourci) {
        if (codeRaccourci != null) {
            // Same authorised/refused rule as the profile checks, but it reads the module's own
            // parameters instead of the profile action parameters. modulemetier must not be null
            // when a code is given.
            boolean autorise = estParametreActionDansListe(modulemetier.getParametres(), "natures-autorisees", codeRaccourci, true);
            final boolean enrefus = estParametreActionDansListe(modulemetier.getParametres(), "natures-refusees", codeRaccourci, false);
            autorise = autorise && !enrefus;
            return autorise;
        }
        return true;
    }

    /**
     * Vérifie si le module métier est autorisé au profil de l'utilisateur.
     *
     * @param action
     * @param codeModuleMetier
     */
    public static boolean estModuleAutorise(final int action, final String codeModuleMetier) {
        if (codeModuleMetier != null) {
            boolean autorise = estParametreActionDansListe(action, "modules-autorises", codeModuleMetier, true);
            final boolean enrefus = estParametreActionDansListe(action, "modules-refuses", codeModuleMetier, false);
            autorise = autorise && !enrefus;
            return autorise;
        }
        return true;
    }

    public static boolean estParametreActionDansListe(int action, String parametre, String codeItem, boolean defaut) {
        final MapDescription map = ProfilUtils.getParametresActions(action);
        return estParametreActionDansListe(map, parametre, codeItem, defaut);
    }

    public static boolean moduleMetierAParametreNaturesAutorisees(ModuleMetier modulemetier) {
        return moduleMetierAParametre(modulemetier, "natures-autorisees");
    }

    public static boolean moduleMetierAParametre(ModuleMetier modulemetier, String parametre) {
        // True even when the list under the key is empty, since only the key's presence is tested.
        return modulemetier != null && modulemetier.getParametres() != null && modulemetier.getParametres().containsKey(parametre);
    }

    public static boolean estParametreActionDansListe(MapDescription map, String parametre, String codeItem, boolean defaut) {
        // Rule shared by every authorised/refused check: an absent parameter yields the caller's
        // default, a present one (even an empty list) decides by membership. Callers pass true for
        // "autorisees" lists and false for "refusees" lists, so a missing list neither restricts
        // nor denies.
        if (map != null && map.containsKey(parametre)) {
            return MetierCommun.estDedans(map.getList(parametre), codeItem);
        } else {
            return defaut;
        }
    }

    /**
     * Renvoie 1 si l'élément est dans la liste, 0 sinon, -1 si le paramètre est absent.
     */
    public static int estParametreActionDansListe(MapDescription map, String parametre, String codeItem) {
        if (map != null && map.containsKey(parametre)) {
            return MetierCommun.estDedans(map.getList(parametre), codeItem) ? 1 : 0;
        } else {
            return -1;
        }
    }

    public static MapDescription getParametresActions(int action) {
        // Parameters are keyed by the integer action code. An action with no entry, or a profile
        // without parameters, returns null, which the list checks treat as "use the default".
        if (IdentificationControleurFactory.getInstance().getProfil().getParametres() != null && IdentificationControleurFactory.getInstance().getProfil().getParametres().containsKey(action)) {
            return (MapDescription) IdentificationControleurFactory.getInstance().getProfil().getParametres().get(action);
        }
        return null;

    }

    public static boolean aAccesBulletinVH() {
        return ProfilUtils.peutFaire(520);
    }

}
