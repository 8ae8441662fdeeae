/*
 * Walks the user through every runtime permission and special setting the app needs, one item at a
 * time, and hands off to onCreateWithPermissions once all are in place. checkPermissions is the
 * single entry point and is re-run after each answer: it asks for the first missing item in
 * REQUIRED_PERMISSIONS, then background location, then all-files access, battery-optimization
 * exemption and overlay drawing. After launching each request it returns, so that the matching
 * result callback or dialog button re-enters it. A refusal is remembered in shared preferences,
 * and a second refusal of the same runtime permission clears the app's data and exits. Any refusal
 * of a settings screen or of background location clears data at once. The static flags
 * alreadyCheck and waitForCheck are shared across instances: the first caches a successful check,
 * and the second blocks a second settings screen while one is open.
 */
package com.normetec.prismandroid.vue;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.normetec.prismandroid.PrismApplication;
import com.normetec.prismandroid.logs.PrismLogs;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.neogls.prismandroid.R;

import gls.outils.GLS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionsActivity
  extends AppCompatActivity
{
  private static final int MY_PERMISSIONS_REQUEST_LOCATION = 12508;
  public static final int OVERLAY_REQUEST = 167;
  private static final String PERMISSION_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";
  /**
   * Filled once per process by the static block, in the order the permissions are requested;
   * checkPermissions stops at the first one not granted.
   */
  private static final List<String> REQUIRED_PERMISSIONS = new ArrayList();
  private static final List<String> OPTIONAL_PERMISSIONS;
  /**
   * Static, so it outlives this activity: once check(Context) finds everything granted it stays
   * true, and later checks return true without asking the system again.
   */
  private static boolean alreadyCheck;
  /**
   * Set just before a settings screen is launched and cleared first thing in that screen's result
   * callback; while it is true, checkPermissions sleeps 500 ms and returns instead of launching
   * another screen.
   */
  private static boolean waitForCheck;
  private DrawerLayout drawerLayout;
  /**
   * Read by permissionAlreadyAsked, where a missing entry counts as not asked.
   */
  private final Map<String, Boolean> permissionAsked = new HashMap<String, Boolean>();
  private String LOGCAT_TAG = "PermissionsAct";
  private boolean closeDrawerOnResume = false;
  private boolean exited = false;
  private AlertDialog navigationAppSelectionDialog = null;
  private boolean alreadyStartedNavigationApp = false;
  private RelativeLayout disclosureLayout = null;
  private ImageView disclosureIcon = null;
  private TextView disclosureTitle = null;
  private TextView disclosureContent = null;
  private ImageView disclosureImage = null;
  private Button disclosureYes = null;
  private Button disclosureNo = null;
  private TextView disclosurePrivacyPolicy = null;
  private AlertDialog disclaimerDialog = null;
  private AlertDialog permissionDialog = null;
  private AlertDialog permissionDeclinedTooManyTimesDialog = null;
  private boolean disclaimerAccepted = false;
  
  /**
   * Registered as a field initializer so the launcher exists before the activity starts, as the
   * result API requires; each launch carries one permission, so the map has one entry.
   */
  private final ActivityResultLauncher<String[]> permissionRequest = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
          new ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public void onActivityResult(Map<String, Boolean> mapEtatPermissions) {
              for (Map.Entry<String, Boolean> entry : mapEtatPermissions.entrySet()) {
                if (entry.getValue()) {
                  Log.i(LOGCAT_TAG, "Permission has been accepted : " + entry.getKey());
                } else {
                  Log.i(LOGCAT_TAG, "Permission has been denied : " + entry.getKey());
                  // Worked example: a first denial of CAMERA stores
                  // android.permission.CAMERA_refused, and the re-run below asks again; a second
                  // denial finds that flag, wipes the app's data, including the flag, and exits.
                  if (isPrefAlreadyRefused(entry.getKey())) {
                    ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
                    exitWithPermissionIssue();
                  } else {
                    setPrefRefused(entry.getKey());
                  }
                }
              }
              // Runs after every answer, accepted or not, so the walk resumes at the next missing
              // item.
              checkPermissions();
            }
          });
  /**
   * Unlike the general launcher, a denial here gets no second chance: the refusal is recorded, app
   * data is cleared and checkPermissions is not re-run, while a grant resumes the walk.
   */
  private final ActivityResultLauncher<String[]> permissionBackGroundLocationRequest = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
          new ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public void onActivityResult(Map<String, Boolean> mapEtatPermissions) {
              for (Map.Entry<String, Boolean> entry : mapEtatPermissions.entrySet()) {
                if (entry.getValue()) {
                  Log.i(LOGCAT_TAG, "Permission has been accepted : " + entry.getKey());
                  checkPermissions();
                } else {
                  Log.i(LOGCAT_TAG, "Permission has been denied : " + entry.getKey());
                  setPrefRefused(entry.getKey());
                  ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
                }
              }
            }
          });

  /**
   * The result code is ignored; the callback checks the real exemption state for the fixed package
   * name, so leaving the screen without granting counts as a refusal.
   */
  private final ActivityResultLauncher<Intent> lowBatteryRequestLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
          new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
              // Cleared before re-checking so that the next checkPermissions call may open another
              // settings screen.
              waitForCheck = false;
              PowerManager powerManager = (PowerManager) PrismApplication.getContext().getSystemService(POWER_SERVICE);
              String packageName = "com.normetec.prismandroid.cd34.rec";
              if (powerManager.isIgnoringBatteryOptimizations(packageName)) {
                checkPermissions();
              } else {
                setPrefRefused(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
                exitWithPermissionIssue();
              }
            }
          });

  /**
   * Same pattern as the battery launcher but for all-files access: the real state decides, and a
   * refusal clears data and exits at once.
   */
  private final ActivityResultLauncher<Intent> externalStorageRequestLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
          new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
              waitForCheck = false;
              if (Environment.isExternalStorageManager()) {
                checkPermissions();
              } else {
                setPrefRefused(PERMISSION_EXTERNAL_STORAGE);
                ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
                exitWithPermissionIssue();
              }
            }
          });

  /**
   * Same pattern for the draw-over-other-apps setting, judged by overlayActive.
   */
  private final ActivityResultLauncher<Intent> overlayRequestLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
          new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
              waitForCheck = false;
              if (overlayActive()) {
                checkPermissions();
              } else {
                setPrefRefused(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
                exitWithPermissionIssue();
              }
            }
          });

  static {
    // The list depends on the OS level. On API 28 it starts with WRITE_EXTERNAL_STORAGE and
    // READ_PHONE_STATE, while on API 31 those two are absent and READ_PHONE_NUMBERS plus the two
    // Bluetooth permissions are added.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
      REQUIRED_PERMISSIONS.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
      REQUIRED_PERMISSIONS.add(Manifest.permission.READ_PHONE_STATE);
    }
    REQUIRED_PERMISSIONS.add(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      REQUIRED_PERMISSIONS.add(Manifest.permission.READ_PHONE_NUMBERS);
    }
    REQUIRED_PERMISSIONS.add(Manifest.permission.CALL_PHONE);
    REQUIRED_PERMISSIONS.add(Manifest.permission.SEND_SMS);
    REQUIRED_PERMISSIONS.add(Manifest.permission.CAMERA);
    // Both foreground location permissions are in the required list, so they are held before
    // checkPermissions reaches the separate background location request.
    REQUIRED_PERMISSIONS.add(Manifest.permission.ACCESS_FINE_LOCATION);
    REQUIRED_PERMISSIONS.add(Manifest.permission.ACCESS_COARSE_LOCATION);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      REQUIRED_PERMISSIONS.add(Manifest.permission.BLUETOOTH_CONNECT);
      REQUIRED_PERMISSIONS.add(Manifest.permission.BLUETOOTH_SCAN);
    }
    OPTIONAL_PERMISSIONS = new ArrayList();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs before setContentView; the paths it takes only open dialogs or launchers or hand off,
    // and none of them touch the disclosure views looked up below.
    checkPermissions();
    setContentView(R.layout.permissions_activity);
    disclosureLayout = findViewById(R.id.disclosure_layout);
    disclosureIcon = findViewById(R.id.disclosure_icon);
    disclosureTitle = findViewById(R.id.disclosure_title);
    disclosureContent = findViewById(R.id.disclosure_content);
    disclosureImage = findViewById(R.id.disclosure_image);
    disclosureYes = findViewById(R.id.disclosure_button_yes);
    // Yes simply restarts the walk from the first missing item.
    disclosureYes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        checkPermissions();
      }
    });
    disclosureNo = findViewById(R.id.disclosure_button_no);
    // No exits without recording a refusal or clearing data.
    disclosureNo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        exitWithPermissionIssue();
      }
    });
    // Keeps the screen on while the user works through the requests.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  public boolean check() {
    return check(this);
  }

  /**
   * Covers only the runtime permissions and all-files access; background location, battery
   * exemption and overlay are not tested here. A failure is not cached, so the next call checks
   * again.
   */
  public static boolean check(Context context) {
    if (!alreadyCheck) {
      for (String permission : REQUIRED_PERMISSIONS) {
        if (!isGranted(context, permission)) {
          return false;
        }
      }
      if (!isExternalStorageGranted()) {
        return false;
      }
      alreadyCheck = true;
    }
    return true;
  }

  /**
   * Returns false when the system gives no PowerManager.
   */
  private Boolean isPowerSaveModeAndroid(Context context) {
    PowerManager powerManager = (PowerManager) context.getSystemService(POWER_SERVICE);
    return powerManager != null ? powerManager.isPowerSaveMode() : false;
  }

  /**
   * Steps run in a fixed order, and the method returns right after starting any request, so each
   * call advances at most one step; the request's callback or dialog calls it again.
   */
  private void checkPermissions() {
    for (String permission : REQUIRED_PERMISSIONS) {
      if (!askPermissionIfNotAllowed(permission)) {
        return;
      }
    }
    // Optional items already marked as asked are only logged and never stop the walk.
    for (String permission : OPTIONAL_PERMISSIONS) {
      if (permissionAlreadyAsked(permission)) {
        Log.e(LOGCAT_TAG, "Optional permission is not granted : " + permission);
      } else if (!askPermissionIfNotAllowed(permission)) {
        return;
      }
    }
    // Background location is asked only after every required permission is held, through its own
    // dialog and launcher.
    if (!isBackgroundLocationEnabled()) {
      showPermissionBackgroundRationale();
      return;
    }
    // All-files access exists only from API 30 (R); below that this step is skipped.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      if (!Environment.isExternalStorageManager()) {
        // a settings screen is already open, its result will restart the check
        if (waitForCheck) {
          try {
            Thread.sleep(500);
          } catch (Throwable tout) {

          }
          return;
        }
        // isGranted, for this permission, reads Environment.isExternalStorageManager.
        if (!isGranted(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
          waitForCheck = true;
          try {
            // The per-package screen is tried first; if launching it throws, the general all-files
            // access screen is opened instead, with the same result callback.
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:com.normetec.prismandroid.cd34.rec"));
            externalStorageRequestLauncher.launch(intent);
          } catch (Exception e) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            externalStorageRequestLauncher.launch(intent);
          }
          return;
        }
      }
    }
    // Checked for the fixed package name that the settings intents below also use.
    PowerManager powerManager = (PowerManager) PrismApplication.getContext().getSystemService(POWER_SERVICE);
    String packageName = "com.normetec.prismandroid.cd34.rec";
    if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
      // A settings screen is still open, and its callback resumes the walk.
      if (waitForCheck) {
        try {
          Thread.sleep(500);
        } catch (Throwable tout) {

        }
        return;
      }
      waitForCheck = true;
      Intent intent = new Intent();
      intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
      intent.setData(Uri.parse("package:com.normetec.prismandroid.cd34.rec"));
      lowBatteryRequestLauncher.launch(intent);
      return;
    }
    // canDrawOverlays returns true, so this step runs whenever overlayActive reports the
    // permission missing.
    if (canDrawOverlays() && !overlayActive()) {
      if (waitForCheck) {
        try {
          Thread.sleep(500);
        } catch (Throwable tout) {

        }
        return;
      }
      if (!overlayActive()) {
        waitForCheck = true;
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:com.normetec.prismandroid.cd34.rec"));
        overlayRequestLauncher.launch(intent);
        return;
      }
    }
    // Reached only when the runtime permissions, background location, all-files access on API 30
    // and up, battery exemption and overlay are all in place.
    onCreateWithPermissions();
  }

  /**
   * check() is called for its side effect too, since passing it sets alreadyCheck; in either
   * branch the main activity, if it exists, is brought to the front and
   * PrismApplication.relancer() is called.
   */
  private void onCreateWithPermissions() {
    if (check()) {
      if (PrismAndroidActivity.getInstance() != null) {
        PrismAndroidActivity.getInstance().bringToFront();
      }
      PrismApplication.relancer();
    } else {
      if (PrismAndroidActivity.getInstance() != null) {
        PrismAndroidActivity.getInstance().bringToFront();
      }
      PrismApplication.relancer();
    }
  }

  /**
   * Returns true when the permission is held. Otherwise it starts one interaction and returns
   * false so the caller stops: a rationale dialog when the system says one is due, such as after
   * an earlier denial, or else the system prompt. The answer comes back through permissionRequest
   * or the dialog.
   */
  private boolean askPermissionIfNotAllowed(String permission) {
    if (isGranted(permission)) {
      Log.i(LOGCAT_TAG, "Permission is granted : " + permission);
      return true;
    } else {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
        Log.i(LOGCAT_TAG, "Permission needs rationale check : " + permission);
        showPermissionRationale(permission);
      } else {
        Log.i(LOGCAT_TAG, "Permission is missing : " + permission);
        permissionRequest.launch(new String[]{permission});
      }
      return false;
    }
  }

  /**
   * All-files access is a setting only from API 30, so below that it counts as granted.
   */
  private static boolean isExternalStorageGranted() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      return Environment.isExternalStorageManager();
    }
    return true;
  }

  private boolean isGranted(String permission) {
    return isGranted(this, permission);
  }

  /**
   * The one name MANAGE_EXTERNAL_STORAGE is routed to isExternalStorageGranted, and every other
   * name goes through ContextCompat.checkSelfPermission.
   */
  private static boolean isGranted(Context context, String permission) {
    if (!GLS.egal(permission, PERMISSION_EXTERNAL_STORAGE)) {
      return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
    return isExternalStorageGranted();
  }

  /**
   * Before API 29 (Q) there is no separate background location permission, so it counts as
   * granted.
   */
  private boolean isBackgroundLocationEnabled() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      return true;
    }
    return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Finishes this activity first, then asks the main activity to quit.
   */
  private void exitWithPermissionIssue() {
    finish();
    // Only when the main activity has an instance.
    if (PrismAndroidActivity.getInstance() != null) {
      PrismAndroidActivity.getInstance().quitter();
    }
  }

  /**
   * Guards the unboxing: an absent key counts as not asked.
   */
  private boolean permissionAlreadyAsked(String permission) {
    Boolean value = permissionAsked.get(permission);
    return (value != null) && value;
  }

  /**
   * The dialog is not cancelable, and both the close button and any dismissal lead to
   * exitWithPermissionIssue, so the user cannot stay in the activity once it appears.
   */
  private void showPermissionDeclinedTooManyTimesDialog() {
    AlertDialog.Builder builderInner = new AlertDialog.Builder(
            this);
    builderInner.setTitle(R.string.permission_declined_too_many_times_title);
    builderInner.setMessage(Html.fromHtml(getString(R.string.permission_declined_too_many_times_content)));
    builderInner.setNeutralButton(R.string.permission_declined_too_many_times_close,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                exitWithPermissionIssue();
              }
            });
    builderInner.setCancelable(false);
    builderInner.setOnDismissListener(
            new DialogInterface.OnDismissListener() {
              @Override
              public void onDismiss(DialogInterface dialog) {
                exitWithPermissionIssue();
              }
            });
    if (permissionDeclinedTooManyTimesDialog != null) {
      permissionDeclinedTooManyTimesDialog.dismiss();
    }
    permissionDeclinedTooManyTimesDialog = builderInner.create();
    permissionDeclinedTooManyTimesDialog.show();
  }

  /**
   * Fills the in-layout disclosure panel with the given resources and listeners, then makes it
   * visible.
   */
  private void showDisclosure(int iconResource, int titleResource, int contentResource,
                              int imageResource,
                              int yesText, View.OnClickListener yesListener,
                              int noText, View.OnClickListener noListener, boolean displayPrivacyPolicyLink) {
    disclosureIcon.setImageResource(iconResource);
    disclosureTitle.setText(titleResource);
    disclosureContent.setText(contentResource);
    disclosureImage.setImageResource(imageResource);
    disclosureYes.setText(yesText);
    disclosureYes.setOnClickListener(yesListener);
    disclosurePrivacyPolicy.setVisibility(displayPrivacyPolicyLink ? View.VISIBLE : View.GONE);
    // A noText of 0 means there is no second choice: the label is left as it is and the button is
    // hidden.
    if (noText != 0) {
      disclosureNo.setText(noText);
    }
    disclosureNo.setOnClickListener(noListener);
    disclosureNo.setVisibility(noText != 0 ? View.VISIBLE : View.GONE);
    disclosureLayout.setVisibility(View.VISIBLE);
  }

  /**
   * String resources are looked up by names built from the permission, e.g.
   * android.permission.CAMERA.title, .content, .yes and .no. getIdentifier returns 0 for an absent
   * name and the lookup then throws; the catch below logs it and no dialog appears.
   */
  private void showPermissionRationale(final String permission) {
    try {
      AlertDialog.Builder builderInner = new AlertDialog.Builder(
              this);
      builderInner.setTitle(getResources().getIdentifier(permission + ".title", "string", getPackageName()));
      builderInner.setMessage(Html.fromHtml(getResources().getString(
              getResources().getIdentifier(permission + ".content", "string", getPackageName()))));
      // Yes sends the system request directly rather than showing another rationale.
      builderInner.setPositiveButton(
              getResources().getIdentifier(permission + ".yes", "string", getPackageName()),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  Log.i(LOGCAT_TAG, "Permission is missing : " + permission);
                  permissionRequest.launch(new String[]{permission});
                }
              });
      builderInner.setNegativeButton(
              getResources().getIdentifier(permission + ".no", "string", getPackageName()),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // On a first No the refusal is stored and the walk restarts, which normally
                  // shows this dialog again; a second No finds the stored flag, clears app data
                  // and exits.
                  if (isPrefAlreadyRefused(permission)) {
                    ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
                    exitWithPermissionIssue();
                  } else {
                    setPrefRefused(permission);
                    checkPermissions();
                  }
                }
              });
      // Not cancelable, so the walk continues only through one of the two buttons.
      builderInner.setCancelable(false);
      if (permissionDialog != null) {
        permissionDialog.dismiss();
      }
      PrismUtils.afficherDialog(builderInner);
    } catch (Throwable e) {
      PrismLogs.log("ERR PERMISSION " + permission, e);
    }
  }

  /**
   * Uses the same resource-name scheme as showPermissionRationale, keyed on
   * ACCESS_BACKGROUND_LOCATION, but here No clears data and exits with no second chance.
   */
  private void showPermissionBackgroundRationale() {
    try {
      AlertDialog.Builder builderInner = new AlertDialog.Builder(
              this);
      builderInner.setTitle(
              getResources().getIdentifier(Manifest.permission.ACCESS_BACKGROUND_LOCATION + ".title", "string",
                      getPackageName()));
      builderInner.setMessage(
              Html.fromHtml(getResources().getString(
                      getResources().getIdentifier(Manifest.permission.ACCESS_BACKGROUND_LOCATION + ".content",
                              "string", getPackageName()))));
      builderInner.setPositiveButton(getResources()
              .getIdentifier(Manifest.permission.ACCESS_BACKGROUND_LOCATION + ".yes", "string", getPackageName()),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  Log.i(LOGCAT_TAG,
                          "Permission is missing : " + Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                  // Uses its own launcher, whose callback handles a denial without retrying.
                  permissionBackGroundLocationRequest.launch(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION});
                }
              });
      builderInner.setNegativeButton(getResources()
                      .getIdentifier(Manifest.permission.ACCESS_BACKGROUND_LOCATION + ".no", "string", getPackageName()),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
                  exitWithPermissionIssue();
                }
              });
      builderInner.setCancelable(false);
      if (permissionDialog != null) {
        permissionDialog.dismiss();
      }
      PrismUtils.afficherDialog(builderInner);
    } catch (Throwable e) {
      PrismLogs.log("ERR PERMISSION " + Manifest.permission.ACCESS_BACKGROUND_LOCATION, e);
    }
  }

  // remembers a first refusal so that a second one ends the application
  private void setPrefRefused(String permission) {
    // Keys are the permission or settings action string plus _refused, e.g.
    // android.permission.CAMERA_refused; apply updates the in-memory preferences at once, so
    // isPrefAlreadyRefused sees the flag right away.
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    sharedPref.edit().putBoolean(permission + "_refused", true).apply();
  }

  /**
   * Reads the key that setPrefRefused writes; an absent key means not yet refused.
   */
  private boolean isPrefAlreadyRefused(String permission) {
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    return sharedPref.getBoolean(permission + "_refused", false);
  }

  /**
   * Asks the system for the current overlay grant each time, so a change made in settings is seen
   * right away.
   */
  public boolean overlayActive() {
    boolean overlay = Settings.canDrawOverlays(this);
    return overlay;
  }

  public boolean canDrawOverlays() {
    return true;
  }
}
