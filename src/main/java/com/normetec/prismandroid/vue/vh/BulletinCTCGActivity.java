/*
 * Screen for viewing and saving a bulletin for one centre. onCreate reads the logged-in user's
 * name, delegation and centre, turning null into "". It seeds the chosen delegation and centre
 * from them, loads the bulletin and builds the two spinners. Choosing a centre, resuming, or
 * saving then runs getBulletinVH followed by initBulletinView, which redraws the header, the
 * type-axe rows and the truck counts. mapTypeAxeLayout links each type-axe name to its drawn
 * layout, so enregistrerBulletin can read the entered values back before saving through
 * PrismUtils.
 */
package com.normetec.prismandroid.vue.vh;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.normetec.prismandroid.model.Centre;
import com.normetec.prismandroid.model.Delegation;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.vue.evenements.ActionEnCours;
import com.normetec.prismandroid.vue.util.ActivityLocalisation;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.normetec.prismandroid.vue.vh.bulletin.TypeAxeLayout;
import com.normetec.prismcentral.beans.AxeVH;
import com.normetec.prismcentral.beans.BulletinVH;
import com.normetec.prismcentral.beans.SecteurVH;
import com.normetec.prismcentral.beans.TypeAxeVH;
import com.neogls.prismandroid.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BulletinCTCGActivity extends ActivityLocalisation implements ActionEnCours {

    /**
     * Tag used for every Log call in this activity.
     */
    private static final String TAG_LOGCAT = "BulletinCTCGActivity";

    private ScrollView mainView;

    // attributs de l'activity
    private String delegation = "";
    /**
     * The selected delegation and centre; every bulletin fetch uses these. They start as the
     * user's own values and the spinners change them.
     */
    private String delegationChoisie = "";
    private String centreChoisi = "";
    private String centre = "";
    private String nomUtilisateur = "";

    /**
     * Current bulletin, replaced by each getBulletinVH call; initBulletinView and
     * enregistrerBulletin both need it loaded first.
     */
    private BulletinVH bulletin;

    private ArrayAdapter<String> spinnerCentreAdapter;
    private ArrayAdapter<String> spinnerDelegationAdapter;
    /**
     * Keyed by type-axe name and filled by initBulletinView. Entries are overwritten but never
     * removed, so two types sharing a name share one entry and the last layout wins.
     */
    private HashMap<String, TypeAxeLayout> mapTypeAxeLayout = new HashMap<String, TypeAxeLayout>();

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_bulletin_ctcg);

        // layour scroll
        mainView = (ScrollView) findViewById(R.id.main_scrollview);

        // CCH des types axe
        findViewById(R.id.linearLayout_type_axe);

        // utilisateur
        nomUtilisateur = IdentificationControleurFactory.getInstance().getUtilisateur().getNom();

        // A null delegation or centre is stored as "" because the rest of the class tests
        // equals("") to mean the user is not tied to one, which shows the spinner instead of fixed
        // text.
        if (IdentificationControleurFactory.getInstance().getUtilisateur().getDelegation() != null) {
            delegation = IdentificationControleurFactory.getInstance().getUtilisateur().getDelegation();
        } else {
            delegation = "";
        }

        if (IdentificationControleurFactory.getInstance().getUtilisateur().getCentre() != null) {
            centre = IdentificationControleurFactory.getInstance().getUtilisateur().getCentre();
        } else {
            centre = "";
        }
        // Before any spinner selection, the choices are the user's assignments, possibly "".
        delegationChoisie = delegation;
        centreChoisi = centre;

        // -----------------------
        // récup du bulletin
        // -----------------------
        initBulletinVH();

        // -----------------------------------
        // personnalisation des zones
        // -----------------------------------
        initView();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads and redraws on every resume, including the first one right after onCreate, so
        // the bulletin is fetched once by initBulletinVH and again here.
        rafraichirBulletin(null);
    }

    /**
     * Builds the delegation and centre spinners and decides, for each one, whether the user sees a
     * spinner or read-only text. The centres list is shared: the delegation listener clears and
     * refills it, and the centre adapter displays it.
     */
    private void initView() {

        // le spinner des délégations
        Spinner spinnerDelegation = (Spinner) findViewById(R.id.spinner_delegation);
        TextView tvDelegation = (TextView) findViewById(R.id.tv_delegation);
        tvDelegation.setText(delegation);

        // le spinner des centres
        final Spinner spinnerCentreBulletin = (Spinner) findViewById(R.id.spinner_centre);
        TextView tvCentre = (TextView) findViewById(R.id.tv_centre);
        tvCentre.setText(centre);

        // -----------
        // LISTES
        // -----------
        final List<String> delegations = new ArrayList<String>();
        final List<String> centres = new ArrayList<String>();

        // Delegation names are listed in the order the factory returns them.
        for (Delegation uneDelegation : IdentificationControleurFactory.getInstance().getDelegations()) {
            delegations.add(uneDelegation.getNom());
        }

        spinnerDelegationAdapter = new ArrayAdapter<String>(BulletinCTCGActivity.this, android.R.layout.simple_spinner_item, delegations);
        spinnerDelegationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDelegation.setAdapter(spinnerDelegationAdapter);

        // When a delegation is picked, the centre list is rebuilt from that delegation only and
        // the first centre is selected. For example, picking a delegation with centres A and B
        // gives the list [A, B] and sets centreChoisi to A.
        spinnerDelegation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                delegationChoisie = (String) parent.getSelectedItem();

                // reset liste des centres et sélecttion
                centres.clear();

                for (Delegation uneDelegation : IdentificationControleurFactory.getInstance().getDelegations()) {

                    if (delegationChoisie.equals(uneDelegation.getNom())) {
                        for (Centre unCentre : uneDelegation.getCentres()) {
                            centres.add(unCentre.getNom());
                        }
                    }

                }

                spinnerCentreAdapter = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_spinner_item, centres);
                spinnerCentreAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerCentreBulletin.setAdapter(spinnerCentreAdapter);

                // If the delegation has no centres, nothing is selected and centreChoisi keeps its
                // previous value.
                if (centres.size() > 0) {
                    spinnerCentreBulletin.setSelection(0);
                    centreChoisi = centres.get(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // -------------------------------------------
        // LOAD DONNEES DES LISTES :
        // - d'âbord on parcourt les délégations
        // - ensuite les centres
        // ------------------------------------------
        // delegation à 1ere valeur si non connecté
        if (!delegations.isEmpty() && delegationChoisie.equals("")) {
            // A user with no delegation starts on the first delegation in the list.
            delegationChoisie = delegations.get(0);
        }

        // The initial centre list is filled only when the user has no delegation, or has a
        // delegation but no centre. A user with a fixed centre gets an empty list, but that
        // spinner is hidden anyway.
        if (delegation.equals("")) {
            for (Delegation uneDelegation : IdentificationControleurFactory.getInstance().getDelegations()) {
                if (delegationChoisie.equals(uneDelegation.getNom())) {
                    for (Centre unCentre : uneDelegation.getCentres()) {
                        centres.add(unCentre.getNom());
                    }
                }
            }
        } else {
            if (centre.equals("")) {
                for (Delegation uneDelegation : IdentificationControleurFactory.getInstance().getDelegations()) {
                    if (delegationChoisie.equals(uneDelegation.getNom())) {

                        for (Centre unCentre : uneDelegation.getCentres()) {
                            centres.add(unCentre.getNom());
                        }
                    }
                }
            }
        }
        // This adapter wraps the same centres list that the delegation listener later clears and
        // refills.
        spinnerCentreAdapter = new ArrayAdapter<String>(BulletinCTCGActivity.this, android.R.layout.simple_spinner_item, centres);
        spinnerCentreAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCentreBulletin.setAdapter(spinnerCentreAdapter);

        // reaction en cas de changement de la liste des centre
        spinnerCentreBulletin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a centre fetches that centre's bulletin and redraws the whole bulletin
                // area.
                centreChoisi = (String) parent.getSelectedItem();

                // modif bulletin
                getBulletinVH(delegationChoisie, centreChoisi);

                // rafraichissement vue
                initBulletinView();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // centre à 1ere valeur si non connecté
        if (!centres.isEmpty() && centreChoisi.equals("")) {
            // With no assigned centre, the first listed centre becomes the choice.
            centreChoisi = centres.get(0);
        }

        // délégation
        if (delegation.equals("")) {
            // The spinner is shown only when the user has no delegation; otherwise the delegation
            // is shown as fixed text. The centre block below follows the same rule.
            spinnerDelegation.setVisibility(View.VISIBLE);
            tvDelegation.setVisibility(View.GONE);
        } else {
            spinnerDelegation.setVisibility(View.GONE);
            tvDelegation.setVisibility(View.VISIBLE);
        }

        // centre
        if (centre.equals("")) {
            spinnerCentreBulletin.setVisibility(View.VISIBLE);
            tvCentre.setVisibility(View.GONE);
        } else {
            spinnerCentreBulletin.setVisibility(View.GONE);
            tvCentre.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Redraws everything from the current bulletin. It fills the header, rebuilds one
     * TypeAxeLayout per type of axe, and fills the two truck counters.
     */
    private void initBulletinView() {
        Log.d(TAG_LOGCAT, "initBulletinView");

        // The date, hour and datetime are copied from a newly constructed BulletinVH, so the
        // header shows those defaults and not the loaded bulletin's values.
        BulletinVH nouveauBulletin = new BulletinVH();
        bulletin.setDate(nouveauBulletin.getDate());
        bulletin.setHeure(nouveauBulletin.getHeure());
        bulletin.setDatetime(nouveauBulletin.getDatetime());

        /**
         * PARTIE HAUTE DE L'ECRAN
         */
        // entête du bulletin
        ((TextView) findViewById(R.id.titre_bulletin_ctcg)).setText(getString(R.string.bulletin_ctcg_titre) + " (" + bulletin.getNomCT() + ")");
        ((TextView) findViewById(R.id.date_bulletin_ctcg)).setText(getString(R.string.bulletin_ctcg_date) + " : " + bulletin.getDate() + " " + bulletin.getHeure());
        ((TextView) findViewById(R.id.situation_bulletin_ctcg)).setText(getString(R.string.bulletin_ctcg_situation) + " : " + bulletin.getNumSituation());

        /**
         * ----------------------------
         * PARTIE PRINCIPALE : settings
         * ----------------------------
         * 1 - types axe | axes | secteurs
         * 2 - camions | camion avec DATI
         */
        // ----------------------------
        // 1 - types axe | axes | secteurs
        // ----------------------------
        // supp des composants avant ajout
        LinearLayout cchTypesAxe = (LinearLayout) findViewById(R.id.linearLayout_type_axe);
        // The old rows are removed first; otherwise each refresh would append a second copy of
        // every type-axe row.
        cchTypesAxe.removeAllViews();

        if (bulletin.getTypesAxe() != null) {
            // A 1-based position is passed to each TypeAxeLayout, so the second type of axe
            // receives 2.
            int i = 1;
            for (TypeAxeVH tmp_typeAxe : bulletin.getTypesAxe()) {
                TypeAxeLayout typeAxe = new TypeAxeLayout(this, tmp_typeAxe, i, bulletin.getNumSituation());
                cchTypesAxe.addView(typeAxe);
                // This registers the layout under its type name so enregistrerBulletin can collect
                // what the user entered.
                mapTypeAxeLayout.put(tmp_typeAxe.getNom(), typeAxe);

                i++;
            }
        }

        // ----------------------------
        // 2 - camions | camion avec DATI
        // ----------------------------
        EditText nbCamion = (EditText) findViewById(R.id.bulletin_camion_valeur);
        EditText nbCamionDati = (EditText) findViewById(R.id.bulletin_camion_dati_valeur);

        // en sit 1 : saisie camion | camion dati
        if (bulletin.getNumSituation() > 1) {
            // When the situation is above 1, the stored counts are shown, for example situation 2
            // with 5 trucks shows "5". Situation 1 or lower always starts both fields at "0".
            nbCamion.setText(bulletin.getNbCamion() + "");
            nbCamionDati.setText(bulletin.getNbCamionDATI() + "");
        } else {
            nbCamion.setText("0");
            nbCamionDati.setText("0");
        }
    }

    /**
     * Fetches the bulletin by centre name only; delegationNom is just logged. Any failure is
     * rethrown unchecked, so it propagates out of the caller and the current bulletin is left
     * unchanged.
     */
    private void getBulletinVH(String delegationNom, String centreNom) {
        Log.d(TAG_LOGCAT, "get Bulletin " + delegationNom + " - " + centreNom);
        try {
            // recup du bulletin != Delegation
            bulletin = PrismUtils.getBulletinVH(centreNom);
            // The current user is recorded as the writer of every fetched bulletin.
            bulletin.setRedacteur(nomUtilisateur);

        } catch (Exception e1) {
            throw new RuntimeException(e1);
        }
    }

    /**
     * Public with a View parameter so it can serve as a click handler. Every type of axe in the
     * bulletin must have a layout in mapTypeAxeLayout, which means initBulletinView must have
     * drawn this bulletin before this runs.
     */
    public void enregistrerBulletin(View w) {
        Log.d(TAG_LOGCAT, "enregistrerBulletin");

        // save saisie sur types axe
        List<TypeAxeVH> typesAxeVH = new ArrayList<TypeAxeVH>();
        for (TypeAxeVH tmp_typeAxe : bulletin.getTypesAxe()) {
            typesAxeVH.add(mapTypeAxeLayout.get(tmp_typeAxe.getNom()).getTypeAxeVH());
        }
        // The bulletin's types of axe are replaced in memory, in the bulletin's own order, before
        // the counts are checked.
        bulletin.setTypesAxe(typesAxeVH);

        // If either count is not an integer, including an empty field, a warning is logged and the
        // method returns without saving. The types of axe, and nbCamion if it parsed, stay set on
        // the in-memory bulletin.
        try {
            // save saisie nb Camion
            int nbCamion = Integer.valueOf(((EditText) findViewById(R.id.bulletin_camion_valeur)).getText().toString());
            bulletin.setNbCamion(nbCamion);

            // save saisie nb Camion Dati
            int nbCamionDati = Integer.valueOf(((EditText) findViewById(R.id.bulletin_camion_dati_valeur)).getText().toString());
            bulletin.setNbCamionDATI(nbCamionDati);
        } catch (NumberFormatException e) {
            Log.w(TAG_LOGCAT, "nombre de camions invalide", e);
            return;
        }

        // sauvegarde du bulletin
        try {
            // A save failure is rethrown unchecked. On success, the bulletin is reloaded from
            // storage and redrawn.
            PrismUtils.sauvegardeBulletinVH(bulletin);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // refresh
        rafraichirBulletin(null);
    }

    /**
     * Also usable as a click handler. It fetches using the current delegation and centre choices,
     * redraws, and scrolls back to the top.
     */
    public void rafraichirBulletin(View w) {
        Log.d(TAG_LOGCAT, "rafraichirBulletin");

        getBulletinVH(delegationChoisie, centreChoisi);
        initBulletinView();

        // retour en haut de scroll
        mainView.scrollTo(0, 0);
    }

    /**
     * The first load, run in onCreate before any view has been filled.
     */
    private void initBulletinVH() {
        getBulletinVH(delegationChoisie, centreChoisi);
    }

    /**
     * Builds a fixed in-memory bulletin: situation 1, zero trucks, and two types of axe. The first
     * type has two axes with three and one sectors; the second has one axe with three sectors.
     */
    private void initBulletinVHMock() {
        bulletin = new BulletinVH();
        bulletin.setNomCT("Altkirch");
        bulletin.setNumSituation(1);
        bulletin.setNbCamion(0);
        bulletin.setNbCamionDATI(0);

        List<TypeAxeVH> listTypeAxe = new ArrayList<TypeAxeVH>();
        // type 1
        TypeAxeVH type1 = new TypeAxeVH();
        type1.setNom("Réseau principal");
        type1.setId(1);
        // ----------------------------------------
        // liste d'axes type 1
        // ----------------------------------------
        List<AxeVH> listAxeType1 = new ArrayList<AxeVH>();
        // axe 1 réseau 1
        AxeVH axeReseau1RN2Axe1 = new AxeVH();
        axeReseau1RN2Axe1.setNom("D 149");
        axeReseau1RN2Axe1.setOrdre(1);
        axeReseau1RN2Axe1.setId(1);
        // ---------------
        // Ajout secteurs
        // ---------------
        List<SecteurVH> listSecteursReseau1RN2Axe1 = new ArrayList<SecteurVH>();
        // ordre, niveauService, nom
        listSecteursReseau1RN2Axe1.add(addSecteur(1, "S2", "Altkirch <-> \"Trois maisons\""));
        listSecteursReseau1RN2Axe1.add(addSecteur(2, "S2", "Hésingue <-> \"Trois maisons\""));
        listSecteursReseau1RN2Axe1.add(addSecteur(3, "S2", "Altkirch <-> Territoire de Belfort"));
        axeReseau1RN2Axe1.setSecteurs(listSecteursReseau1RN2Axe1);

        listAxeType1.add(axeReseau1RN2Axe1);

        // axe 2 réseau 1
        AxeVH axeReseau1RN2Axe2 = new AxeVH();
        axeReseau1RN2Axe2.setNom("D 432");
        axeReseau1RN2Axe2.setOrdre(2);
        axeReseau1RN2Axe2.setId(2);

        // ---------------
        // Ajout secteurs
        // ---------------
        List<SecteurVH> listSecteursReseau1RN2Axe2 = new ArrayList<SecteurVH>();
        // ordre, niveauService, nom
        listSecteursReseau1RN2Axe2.add(addSecteur(1, "S2", "Liaison Didenheim-Altkirch"));
        axeReseau1RN2Axe2.setSecteurs(listSecteursReseau1RN2Axe2);

        listAxeType1.add(axeReseau1RN2Axe2);

        type1.setAxes(listAxeType1);
        listTypeAxe.add(type1);
        // ----------------------------------------

        List<AxeVH> listAxes = new ArrayList<AxeVH>();
        // ----------------------------------------
        // type 2 : réseau 2
        // ----------------------------------------
        TypeAxeVH type2 = new TypeAxeVH();
        type2.setNom("Réseau secondaire");
        type2.setId(2);
        // ----------------------------------------
        // liste d'axes type 2
        // ----------------------------------------
        List<AxeVH> listAxeType2 = new ArrayList<AxeVH>();
        // axe 1 réseau 2 sundgau
        AxeVH axe1ReseauSundgau = new AxeVH();
        axe1ReseauSundgau.setNom("Sundgau");
        axe1ReseauSundgau.setOrdre(1);
        axe1ReseauSundgau.setId(1);

        // ---------------
        // Ajout secteurs
        // ---------------
        List<SecteurVH> listSecteursAxe1 = new ArrayList<SecteurVH>();
        // ordre, niveauService, nom
        listSecteursAxe1.add(addSecteur(1, "S2", ""));
        listSecteursAxe1.add(addSecteur(2, "S3", ""));
        listSecteursAxe1.add(addSecteur(3, "S4", ""));

        axe1ReseauSundgau.setSecteurs(listSecteursAxe1);

        listAxeType2.add(axe1ReseauSundgau);

        // on balance la liste des axes
        type2.setAxes(listAxeType2);
        listTypeAxe.add(type2);

        bulletin.setTypesAxe(listTypeAxe);

    }

    /**
     * Makes a sector whose id equals its order, with fixed condition C1, intervention, road state
     * and snow flag.
     */
    private SecteurVH addSecteur(int ordre, String niveauService, String nom) {
        SecteurVH sec1 = new SecteurVH();
        sec1.setOrdre(ordre);
        sec1.setId(ordre);
        sec1.setNiveauService(niveauService);
        sec1.setNom(nom);

        sec1.setConditionCirculation("C1");

        sec1.setIntervention("En cours");

        sec1.setEtatChaussee("Sèche");

        sec1.setPrecipitationNeige(true);

        return sec1;
    }

    /**
     * The connection hooks from ActivityLocalisation do nothing here.
     */
    @Override
    protected void onPauseAfterDisconnect() {

    }

    @Override
    protected void onResumeAfterConnect() {

    }

    /**
     * The screen always reports no action in progress, and action always returns false.
     */
    @Override
    public boolean aActionEnCours() {
        return false;
    }

    @Override
    public boolean action(int direction, Object arg) {
        return false;
    }

    @Override
    public void setActionEnCours() {

    }

    @Override
    public void setActionTerminee() {

    }
}
