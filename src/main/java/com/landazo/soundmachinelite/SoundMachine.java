/*
 * Shows a gallery of looping ambient sounds, with a countdown timer that limits how long playback
 * runs. Picking a gallery item starts playback: startMedia builds a ring of Sound objects for the
 * selected Image, and the bound SoundMachineService counts down and reports back through onTick
 * and onFinished. The fields state (0 stopped, 1 running), length, lengthPreference and the
 * timeRemaining fields are shared by control, stop, the click listeners and the service callbacks,
 * so each of those paths must leave them consistent. Up to four favorites and the chosen timer
 * length are saved in SharedPreferences, and a wake lock is held while sound plays.
 */
package com.landazo.soundmachinelite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Main Sound Machine activity.
 */
public class SoundMachine extends Activity implements IFeedbackListener {
   /**
    * TAG is also the SharedPreferences file name and the wake lock tag, so renaming the class
    * changes which preferences file is read.
    */
   public final String TAG = getClass().getSimpleName();
   /**
    * Each _POS value is an index into sounds: initSounds adds images in exactly this numeric
    * order, so element i carries position i. startMedia and the click listener switch on the same
    * values, so a change here needs a matching change in initSounds.
    */
   private static final int AIRPLANE_POS = 0;
   private static final int APPLAUSE_POS = 1;
   private static final int CHIMES_POS = 2;
   private static final int CRICKET_POS = 3;
   /**
    * This slot plays no sound: a click on it opens a store page, and startMedia has no case for
    * it.
    */
   private static final int AD_POS = 4;
   private static final int FAN_POS = 5;
   private static final int FIRE_POS = 6;
   private static final int FROG_POS = 7;
   private static final int HEAVYRAIN_POS = 8;
   private static final int LAPPINGWAVES_POS = 9;
   private static final int LIGHTRAIN_POS = 10;
   private static final int OCEANWAVES_POS = 11;
   private static final int RAINFOREST_POS = 12;
   private static final int SEASHORE_POS = 13;
   private static final int STREAM_POS = 15;
   private static final int STATIC_POS = 14;
   private static final int THUNDER_POS = 16;
   private static final int TRAFFIC_POS = 17;
   private static final int VACUUM_POS = 18;
   private static final int WATERFALL_POS = 19;
   private static final int WHALE_POS = 20;
   private static final int WIND_POS = 21;

   /**
    * Passed to showDialog and matched in onCreateDialog.
    */
   static final int TIME_DIALOG_ID = 0;
   /**
    * Replaced by getPowerLock on each start; releasePowerLock acts only on the lock currently
    * stored here.
    */
   PowerManager.WakeLock wl = null;
   private TimePicker timePicker;
   private AdView adView;
   /**
    * The same list instance is handed to ImageAdapter and read by getFavorites, so its order and
    * size must not change after initSounds.
    */
   private List<Image> sounds = new ArrayList<Image>();
   private Gallery soundGallery;
   private FavoriteImageAdapter favoriteImageAdapter;
   private Button pickTimeButton;
   private SoundMachineService mSoundMachineService;

   /**
    * -1 means nothing has been selected yet; gallery selection, item clicks and the time dialog
    * set it.
    */
   private int currentPosition = -1;
   /**
    * Shown on the timer button whenever stop resets the countdown.
    */
   private final String TIMEOUT = "00 : 00 : 00";
   /**
    * Current countdown length in milliseconds; 15 min × 60 s × 1000 ms = 900000.
    */
   long length = 900000; // 15 min (in milliseconds)
   /**
    * control reads this to decide whether to start or pause, then flips it.
    */
   int state = 0; // 0 = stopped, 1 = running
   private final static String STATE = "state";
   private final String COUNT = "count";
   private final String FAV1 = "fav1";
   private final String FAV2 = "fav2";
   private final String FAV3 = "fav3";
   private final String FAV4 = "fav4";
   private final String TIMEREMAINING = "timeRemaining";
   private final String RESTART = "restart";
   /**
    * Read from the saved bundle; when true, onCreate and onRestart force a fresh start through
    * control.
    */
   boolean restart = false;
   boolean newInstance = false;
   /**
    * When false, onTick stops writing to the button. A touch during playback clears it, and a
    * selection or click sets it again.
    */
   boolean updateTimer = true;
   /**
    * Set by startMedia so that, if the service binds after playback has begun, onServiceConnected
    * calls play.
    */
   private boolean startOnConnected = false;

   /** Flag indicating whether we have called bind on the service. */
   private boolean mIsBound = false;

   /**
    * The user's chosen length; stop copies it back into length.
    */
   long lengthPreference = 0;
   /**
    * Zero means the countdown has not been paused since its last reset, so updateTimeState
    * measures from length instead.
    */
   long prevTimeRemaining = 0;
   long timeRemaining = 0;
   long startTime = 0;
   long currentTime = 0;
   long timeElapsed = 0;
   
   /** Called when the activity is first created. */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.main);

      // On recreation, the saved remaining time becomes the new length, so the countdown resumes
      // from where it was.
      if (savedInstanceState != null) {
         timeRemaining = savedInstanceState.getLong(TIMEREMAINING, timeRemaining);
         length = timeRemaining;
         state = savedInstanceState.getInt(STATE);
         restart = savedInstanceState.getBoolean(RESTART);
      } else {
         // Marks a fresh launch so that the stored COUNT below may override length.
         newInstance = true;
      }

      List<Integer> favoritePositions = new ArrayList<Integer>();
      // get shared preferences
      SharedPreferences pref = getSharedPreferences(TAG, MODE_PRIVATE);
      if (pref != null) {
         // On a fresh launch the stored length replaces the default and playback starts stopped;
         // on recreation the bundle's value is kept and only lengthPreference is loaded.
         if (pref.contains(COUNT)) {
            lengthPreference = pref.getLong(COUNT, length);
            if (newInstance) {
               length = lengthPreference;
               newInstance = false;
               state = 0;
            }
         } else {
            lengthPreference = length;
         }

         // Favorites are read in FAV1 to FAV4 order; initSounds drops any index outside the list.
         if (pref.contains(FAV1)) {
            favoritePositions.add(pref.getInt(FAV1, -1));
         }
         if (pref.contains(FAV2)) {
            favoritePositions.add(pref.getInt(FAV2, -1));
         }
         if (pref.contains(FAV3)) {
            favoritePositions.add(pref.getInt(FAV3, -1));
         }
         if (pref.contains(FAV4)) {
            favoritePositions.add(pref.getInt(FAV4, -1));
         }
      } else {
         lengthPreference = length;
      }

      // This must run before the adapter is built, because the adapter keeps this same list.
      initSounds(favoritePositions);

      soundGallery = (Gallery) findViewById(R.id.gallery);

      // create a new gallery of sounds
      Gallery.LayoutParams soundImageLayout = new Gallery.LayoutParams(new ViewGroup.LayoutParams(
         ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
      soundGallery.setAdapter(new ImageAdapter(this, sounds, soundImageLayout, 0));
      // Selection callbacks are held until a fling settles, so currentPosition follows only the
      // item the gallery stops on.
      soundGallery.setCallbackDuringFling(false);
      soundGallery.setOnItemClickListener(soundClickListener);
      soundGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

         @Override
         public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
            // Scrolling to an item only records it and re-enables the timer display; playback
            // changes only on a click.
            currentPosition = position;
            updateTimer = true;
         }

         @Override
         public void onNothingSelected(AdapterView<?> parent) {
         }
      });

      // Touching the gallery while sound plays freezes the timer text. Returning false lets the
      // gallery still handle the touch.
      soundGallery.setOnTouchListener(new View.OnTouchListener() {

         @Override
         public boolean onTouch(View v, MotionEvent event) {
            // only update timer if not playing
            if (mSoundMachineService != null && mSoundMachineService.isPlaying()) {
               updateTimer = false;
            }

            return false;
         }
      });

      pickTimeButton = (Button) findViewById(R.id.pickTime);
      pickTimeButton.setOnClickListener(pickTimeButtonListener);

      // Starting the service before binding keeps it alive beyond this binding. The binding result
      // arrives later through mConnection.
      startService(new Intent(this, SoundMachineService.class));
      doBindService();

      // need to reset length based on shared preferences
      if (length == 0) {
         if (lengthPreference == 0) {
            length = 900000;
            lengthPreference = length;
         } else {
            length = lengthPreference;
         }
      }

      // The service reference is set only in onServiceConnected, which runs after onCreate
      // returns, so here it is normally still null and the play count is pushed on connect
      // instead.
      if (mSoundMachineService != null) {
         mSoundMachineService.setPlayCount(length);
      }

      if (updateTimer) {
         pickTimeButton.setText(formatTime(length));
      }
      // Setting state to 0 makes control take its start branch.
      if (restart) {
         state = 0;
         control(null);
      }

      // Registers the emulator as an ad test device.
      AdManager.setTestDevices(new String[] { "emulator" }); // Put the IMEI
                                                       // number of your device
                                                       // here

      adView = (AdView) findViewById(R.id.ad);
      adView.requestFreshAd();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // stop resets the timer and halts the service and media before unbinding. After that, each
      // Image's cached sound resources are released.
      stop();
      doUnbindService();
      // release resources of the cached sounds
      for (Image sound : sounds) {
         sound.destroy();
      }
   }

   @Override
   protected void onPause() {
      super.onPause();
   }

   @Override
   protected void onRestart() {
      super.onRestart();
      // Replays after the activity comes back, if the saved restart flag was set.
      if (restart) {
         state = 0;
         control(null);
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Counterpart of onUserLeaveHint, which clears this flag while playing.
      if (mSoundMachineService != null) {
         mSoundMachineService.setInForeground(true);
      }

   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
   }

   /**
    * Toggles the favorite flag of the sound at currentPosition and swaps the star image. It then
    * refreshes the favorite strip and rewrites every FAV key from the new favorites list.
    */
   public void onStarClick(View view) {
      if (view instanceof ImageView) {
         ImageView starView = (ImageView) view;
         Image currentSound = sounds.get(currentPosition);
         if (currentSound.isFavorite()) {
            currentSound.setFavorite(false);
            starView.setImageResource(R.drawable.star_off);
         } else {
            List<Image> updatedFavorites = getFavorites(sounds);
            // The four-favorite limit is checked before adding; at the limit, a dialog is shown
            // and the sound stays unmarked.
            if (updatedFavorites.size() >= 4) {
               AlertDialog alertDialog = new AlertDialog.Builder(this).create();
               alertDialog.setMessage("Too many favorites.  Only four sounds can be selected as a favorite.");
               alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                  }
               });

               alertDialog.show();
            } else {
               currentSound.setFavorite(true);
               starView.setImageResource(R.drawable.star_on);
            }
         }
         // update top display
         if (favoriteImageAdapter != null) {
            favoriteImageAdapter.updateFavorites(sounds);
         }
         // Recomputed after the toggle, in gallery order, so FAV1 always holds the lowest-index
         // favorite.
         List<Image> updatedFavorites = getFavorites(sounds);

         // update Shared Preferences
         SharedPreferences pref = getSharedPreferences(TAG, MODE_PRIVATE);
         if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
               // The first n keys are written and the rest removed, so a removed favorite cannot
               // come back on the next launch. For example, favorites at positions 2 and 7 give
               // FAV1=2 and FAV2=7, and FAV3 and FAV4 are removed.
               switch (updatedFavorites.size()) {
               case 0:
                  editor.remove(FAV1).remove(FAV2).remove(FAV3).remove(FAV4);
                  break;
               case 1:
                  editor.putInt(FAV1, updatedFavorites.get(0).getPosition())
                     .remove(FAV2).remove(FAV3).remove(FAV4);
                  break;
               case 2:
                  editor.putInt(FAV1, updatedFavorites.get(0).getPosition())
                     .putInt(FAV2, updatedFavorites.get(1).getPosition())
                     .remove(FAV3).remove(FAV4);
                  break;
               case 3:
                  editor.putInt(FAV1, updatedFavorites.get(0).getPosition())
                     .putInt(FAV2, updatedFavorites.get(1).getPosition())
                     .putInt(FAV3, updatedFavorites.get(2).getPosition())
                     .remove(FAV4);
                  break;
               case 4:
                  editor.putInt(FAV1, updatedFavorites.get(0).getPosition())
                     .putInt(FAV2, updatedFavorites.get(1).getPosition())
                     .putInt(FAV3, updatedFavorites.get(2).getPosition())
                     .putInt(FAV4, updatedFavorites.get(3).getPosition());
                  break;
               }
               // commit writes synchronously before the method returns.
               editor.commit();
            }
         }

      }
   }

   /**
    * Builds the 22 gallery entries in position order, with a large and a small image for each,
    * then marks the restored favorites. STATIC_POS (14) is added before STREAM_POS (15) to keep
    * each index equal to its constant.
    */
   private void initSounds(List<Integer> favoritePositions) {
      sounds.add(new Image(R.drawable.airplane, R.drawable.airplane_small,
         false, AIRPLANE_POS));
      sounds.add(new Image(R.drawable.applause, R.drawable.applause_small,
         false, APPLAUSE_POS));
      sounds.add(new Image(R.drawable.chimes, R.drawable.chimes_small, false,
         CHIMES_POS));
      sounds.add(new Image(R.drawable.cricket, R.drawable.cricket_small, false,
         CRICKET_POS));
      sounds.add(new Image(R.drawable.inappad, R.drawable.blank_favorite_small, false,
         AD_POS));
      sounds.add(new Image(R.drawable.fan, R.drawable.fan_small, false,
         FAN_POS));
      sounds.add(new Image(R.drawable.fire, R.drawable.fire_small, false,
         FIRE_POS));
      sounds.add(new Image(R.drawable.frog, R.drawable.frog_small, false,
         FROG_POS));
      sounds.add(new Image(R.drawable.heavy_rain, R.drawable.heavy_rain_small,
         false, HEAVYRAIN_POS));
      sounds.add(new Image(R.drawable.lapping_waves,
         R.drawable.lapping_waves_small, false, LAPPINGWAVES_POS));
      sounds.add(new Image(R.drawable.light_rain, R.drawable.light_rain_small,
         false, LIGHTRAIN_POS));
      sounds.add(new Image(R.drawable.ocean_waves, R.drawable.ocean_waves_small,
         false, OCEANWAVES_POS));
      sounds.add(new Image(R.drawable.rainforest, R.drawable.rainforest_small,
         false, RAINFOREST_POS));
      sounds.add(new Image(R.drawable.seashore, R.drawable.seashore_small,
         false, SEASHORE_POS));
      sounds.add(new Image(R.drawable.staticy, R.drawable.static_small, false,
         STATIC_POS));
      sounds.add(new Image(R.drawable.stream, R.drawable.stream_small, false,
         STREAM_POS));
      sounds.add(new Image(R.drawable.thunder, R.drawable.thunder_small, false,
         THUNDER_POS));
      sounds.add(new Image(R.drawable.traffic, R.drawable.traffic_small, false,
         TRAFFIC_POS));
      sounds.add(new Image(R.drawable.vacuum, R.drawable.vacuum_small, false,
         VACUUM_POS));
      sounds.add(new Image(R.drawable.waterfall, R.drawable.waterfall_small,
         false, WATERFALL_POS));
      sounds
         .add(new Image(R.drawable.whale, R.drawable.whale_small, false, WHALE_POS));
      sounds.add(new Image(R.drawable.wind, R.drawable.wind_small, false,
         WIND_POS));

      for (int favoritePosition : favoritePositions) {
         // Negative or too-large stored indices are skipped instead of throwing.
         if (favoritePosition >= 0 && favoritePosition < sounds.size()) {
            sounds.get(favoritePosition).setFavorite(true);
         }
      }
   }

   /**
    * Returns a new list of the favorites in gallery order; the input list is not changed.
    */
   private List<Image> getFavorites(List<Image> sounds) {
      List<Image> favorites = new ArrayList<Image>();
      for (Image sound : sounds) {
         if (sound.isFavorite()) {
            favorites.add(sound);
         }
      }
      return favorites;
   }

   /**
    * Resets the picker to the saved preference before showing the dialog again. The picker exists
    * only after onCreateDialog has run once, so on the first call the dialog initializes it
    * itself. For example, 5400000 ms shows as hour 1, minute 30.
    */
   public void onTimerClick(View v) {
      if (timePicker != null) {
         Time selectedTime = getTimeFromMillis(lengthPreference);
         timePicker.setCurrentMinute(selectedTime.getMinute());
         timePicker.setCurrentHour(selectedTime.getHour());
      }
      showDialog(TIME_DIALOG_ID);
   }

   private View.OnClickListener pickTimeButtonListener = new View.OnClickListener() {
      @Override
      public void onClick(View pickTimeButtonView) {
         // start time picker
         onTimerClick(pickTimeButtonView);
      }
   };

   /**
    * A click on AD_POS opens a store page. Clicking the item that is already playing sets
    * updateSound to false, so control only pauses it; clicking another item while playing pauses
    * the current sound, then starts the new one. When nothing is playing, the click just starts
    * the item.
    */
   private AdapterView.OnItemClickListener soundClickListener = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position,
         long id) {
         boolean updateSound = true;
         if (position == AD_POS) {
            Uri uri = Uri.parse("market://details?id=com.landazo.soundmachine");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
         } else {
            if (currentPosition == position && mSoundMachineService != null
               && mSoundMachineService.isPlaying()) {
               updateSound = false;
            }
            currentPosition = position;
            updateTimer = true;
            if (mSoundMachineService != null
               && mSoundMachineService.isPlaying()) {
               state = 1;
               control(null);
            }
            if (updateSound) {
               state = 0;
               control(null);
            }
            if (adView != null) {
               adView.requestFreshAd();
            }
         }
      }
   };

   // the listener for 'OK' click on time picker dialog
   private DialogInterface.OnClickListener mOkTimeSetListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dInterface, int dialogId) {
         if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "'OK' button was clicked.");
         }
         int newLength = getMillisFromTime(timePicker.getCurrentHour(),
            timePicker.getCurrentMinute());
         // Plays whatever the gallery shows as selected, falling back to the first item when there
         // is no selection.
         currentPosition = soundGallery.getSelectedItemPosition();
         if (currentPosition == -1) {
            currentPosition = 0;
         }
         
         if (newLength != 0) {
            // Current media and the service countdown are stopped before the new play count is
            // set, so the service starts from the new length when control calls play.
            pauseMedia();
            releasePowerLock();
            lengthPreference = newLength;
            length = lengthPreference;
            if (mSoundMachineService != null) {
               mSoundMachineService.stop();
               mSoundMachineService.setPlayCount(length);
            }
            state = 0;
            // Clearing this makes the next pause measure elapsed time against the new length.
            prevTimeRemaining = 0;
            control(null);
         } else {
            stop();
         }

         // save new length as the preferred time
         SharedPreferences pref = getSharedPreferences(TAG, MODE_PRIVATE);
         if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
               if (newLength != 0) {
                  editor.putLong(COUNT, length);
               } else {
                  editor.remove(COUNT);
               }
               editor.commit();
            }
         }
      }
   };

   @Override
   protected void onUserLeaveHint() {
      // When the user navigates away during playback, the service is told the activity is no
      // longer in the foreground.
      super.onUserLeaveHint();
      if (mSoundMachineService != null) {
         if (mSoundMachineService.isPlaying()) {
            mSoundMachineService.setInForeground(false);
         }
      }
   }

   /**
    * Builds the timer dialog for TIME_DIALOG_ID; any other id returns null. A 24-hour picker lets
    * the hour field map straight to timer hours, so the longest selectable length is 23:59.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog = null;

      switch (id) {
      case TIME_DIALOG_ID:
         AlertDialog.Builder timePickerBuilder = new AlertDialog.Builder(this);
         timePicker = new TimePicker(this);
         timePicker.setIs24HourView(true);
         Time selectedTime = getTimeFromMillis(lengthPreference);
         timePicker.setCurrentMinute(selectedTime.getMinute());
         timePicker.setCurrentHour(selectedTime.getHour());

         timePickerBuilder.setView(timePicker);
         timePickerBuilder.setCancelable(true);
         timePickerBuilder.setNegativeButton(R.string.cancel, null);
         timePickerBuilder.setPositiveButton(R.string.ok, mOkTimeSetListener);
         dialog = timePickerBuilder.create();
         break;
      }
      return dialog;
   }

   /**
    * Maps currentPosition to a loop time in milliseconds and two raw sound resources; some sounds
    * use the same resource for both. Any unlisted position falls back to the airplane sounds.
    */
   private void startMedia() {
      int loopTime;
      int soundID;
      int soundID2;
      
      switch (currentPosition) {
      case AIRPLANE_POS:
         loopTime = 9500;
         soundID = R.raw.airplane;
         soundID2 = R.raw.airplane2;
         break;
      case APPLAUSE_POS:
         loopTime = 7000;
         soundID = R.raw.applause;
         soundID2 = R.raw.applause2;
         break;
      case CHIMES_POS:
         loopTime = 9950;
         soundID = R.raw.chimes;
         soundID2 = R.raw.chimes2;
         break;
      case CRICKET_POS:
         loopTime = 9950;
         soundID = R.raw.crickets;
         soundID2 = R.raw.crickets;
         break;
      case FAN_POS:
         loopTime = 8000;
         soundID = R.raw.fan;
         soundID2 = R.raw.fan;
         break;
      case FIRE_POS:
         loopTime = 8000;
         soundID = R.raw.fire;
         soundID2 = R.raw.fire;
         break;
      case FROG_POS:
         loopTime = 8200;
         soundID = R.raw.frog;
         soundID2 = R.raw.frog2;
         break;
      case HEAVYRAIN_POS:
         loopTime = 11800;
         soundID = R.raw.heavy_rain;
         soundID2 = R.raw.heavy_rain2;
         break;
      case LAPPINGWAVES_POS:
         loopTime = 8600;
         soundID = R.raw.lapping;
         soundID2 = R.raw.lapping2;
         break;
      case LIGHTRAIN_POS:
         loopTime = 11000;
         soundID = R.raw.light_rain;
         soundID2 = R.raw.light_rain2;
         break;
      case OCEANWAVES_POS:
         loopTime = 24000;
         soundID = R.raw.ocean_waves;
         soundID2 = R.raw.ocean_waves2;
         break;
      case RAINFOREST_POS:
         loopTime = 13000;
         soundID = R.raw.rainforest;
         soundID2 = R.raw.rainforest2;
         break;
      case SEASHORE_POS:
         loopTime = 8600;
         soundID = R.raw.seashore;
         soundID2 = R.raw.seashore2;
         break;
      case STATIC_POS:
         loopTime = 10500;
         soundID = R.raw.static_tv;
         soundID2 = R.raw.static_tv;
         break;
      case STREAM_POS:
         loopTime = 8500;
         soundID = R.raw.stream;
         soundID2 = R.raw.stream;
         break;
      case THUNDER_POS:
         loopTime = 29000;
         soundID = R.raw.thunder;
         soundID2 = R.raw.thunder2;
         break;
      case TRAFFIC_POS:
         loopTime = 16500;
         soundID = R.raw.traffic;
         soundID2 = R.raw.traffic2;
         break;
      case VACUUM_POS:
         loopTime = 8800;
         soundID = R.raw.vacuum;
         soundID2 = R.raw.vacuum;
         break;
      case WATERFALL_POS:
         loopTime = 27000;
         soundID = R.raw.waterfall;
         soundID2 = R.raw.waterfall;
         break;
      case WHALE_POS:
         loopTime = 18000;
         soundID = R.raw.whale;
         soundID2 = R.raw.whale2;
         break;
      case WIND_POS:
         loopTime = 8000;
         soundID = R.raw.wind;
         soundID2 = R.raw.wind2;
         break;
      default:
         loopTime = 9500;
         soundID = R.raw.airplane;
         soundID2 = R.raw.airplane2;
         break;
      }

      // Set before the service check, so a service that binds later still starts counting.
      startOnConnected = true;
      if (sounds != null && sounds.size() > 0) {
         // Four MediaPlayers back six Sound objects, which are linked into a ring from sound1 to
         // sound6 and back to sound1. The selected Image receives sound1 as its starting sound and
         // the whole list to own, and destroy in onDestroy releases them.
         MediaPlayer mp = MediaPlayer.create(this, soundID);
         MediaPlayer mp2 = MediaPlayer.create(this, soundID2);
         MediaPlayer mp12 = MediaPlayer.create(this, soundID);
         MediaPlayer mp22 = MediaPlayer.create(this, soundID2);
         Sound sound1 = new Sound(mp, loopTime, this, soundID);
         Sound sound2 = new Sound(mp2, loopTime, this, soundID2);
         Sound sound3 = new Sound(mp, loopTime, this, soundID);
         Sound sound4 = new Sound(mp12, loopTime, this, soundID);
         Sound sound5 = new Sound(mp2, loopTime, this, soundID2);
         Sound sound6 = new Sound(mp22, loopTime, this, soundID2);
         sound1.setNextSound(sound2);
         sound2.setNextSound(sound3);
         sound3.setNextSound(sound4);
         sound4.setNextSound(sound5);
         sound5.setNextSound(sound6);
         sound6.setNextSound(sound1);
         List<Sound> soundResources = new ArrayList<Sound>();
         soundResources.add(sound1);
         soundResources.add(sound2);
         soundResources.add(sound3);
         soundResources.add(sound4);
         soundResources.add(sound5);
         soundResources.add(sound6);
         sounds.get(currentPosition).setSound(sound1);
         sounds.get(currentPosition).setSoundResource(soundResources);
         sounds.get(currentPosition).start();
      }

      // start secondary service
      if (mSoundMachineService != null) {
         // The listener is set again on every start, so ticks and the finish call reach this
         // activity.
         mSoundMachineService.setFeedbackListener(this);
         mSoundMachineService.play();
      }
      
      // Keeps the screen dimly on while sound plays; pauseMedia and stop release it.
      getPowerLock();
   }

   /**
    * Stops every Image, not just the current one, so switching sounds leaves only one playing. It
    * also clears startOnConnected so a late bind does not start play.
    */
   private void pauseMedia() {
      startOnConnected = false;
      for (Image sound : sounds) {
         sound.stop();
      }
      releasePowerLock();
   }
   
   /**
    * Resets the countdown to the preferred length, shows zero on the button, resets the service's
    * count and silences all sounds.
    */
   private void stop() {
      timeRemaining = 0;
      prevTimeRemaining = 0;
      length = lengthPreference;
      pickTimeButton.setText(TIMEOUT);
      state = 0;
      
      if (mSoundMachineService != null) {
         mSoundMachineService.stop();
         mSoundMachineService.setPlayCount(length);
      }
      
      pauseMedia();
      releasePowerLock();
   }
   
   private void getPowerLock() {
      PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
      if (pm != null) {
         // Each call creates and acquires a new lock and stores it in wl.
         wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
         if (wl != null) {
            wl.acquire();
         }
      }
   }
   
   private void releasePowerLock() {
      // The isHeld check avoids releasing a lock that is not held, which makes the platform throw.
      if (wl != null && wl.isHeld()) {
         wl.release();
      }
   }

   /**
    * Class for interacting with the main interface of the service.
    */
   private ServiceConnection mConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName className, IBinder service) {
         // The LocalBinder cast works only because the service runs in this process.
         mSoundMachineService = ((SoundMachineService.LocalBinder) service).getService();

         // secondary service connected, can set the play count 
         // need to set the feedback listener to the context of the parent activity
         if (mSoundMachineService != null) {
            // Pushes the current length and this activity as listener, then starts counting if
            // startMedia already ran before the bind completed.
            mSoundMachineService.setPlayCount(length);
            mSoundMachineService.setFeedbackListener(getSoundMachineInstance());
            if (startOnConnected) {
               mSoundMachineService.play();
               startOnConnected = false;
            }
            mSoundMachineService.setInForeground(true);
         }
      }

      @Override
      public void onServiceDisconnected(ComponentName className) {
         // This is called when the connection with the service has been
         // unexpectedly disconnected -- that is, its process crashed.
         mSoundMachineService = null;
      }
   };

   void doBindService() {
      // Establish a connection with the service using an explicit
      // class name.
      mIsBound = bindService(new Intent(SoundMachine.this,
         SoundMachineService.class), mConnection, Context.BIND_AUTO_CREATE);
   }

   void doUnbindService() {
      if (mIsBound) {
         // Detach our existing connection.
         unbindService(mConnection);
         mIsBound = false;
      }
   }

   private int getMillisFromTime(int hours, int minutes) {
      // For example, 1 h 30 min gives 3600000 + 1800000 = 5400000. The largest picker value,
      // 23:59, is 86340000, which fits in an int.
      int millis = (hours * 60 * 60 * 1000) + (minutes * 60 * 1000);
      return millis;
   }

   private Time getTimeFromMillis(long millis) {
      // Seconds are truncated, and the hour is wrapped to 0–23. For example, 900000 ms becomes 900
      // s, then 15 min, giving Time(0, 15).
      long seconds = millis / 1000;
      int minute = (int) (seconds / 60);
      int hour = minute / 60;
      return new Time(hour % 24, minute % 60);
   }

   private String formatTime(long millis) {
      // For example, 5400000 ms becomes 5400 s, then 90 min, then 1 h, with the remainders giving
      // "01 : 30 : 00". Each value below 10 gets a leading zero.
      long seconds = millis / 1000;
      long minutes = seconds / 60;
      long hours = minutes / 60;
      seconds %= 60;
      minutes %= 60;
      hours %= 60;

      String secondsD = String.valueOf(seconds);
      String minutesD = String.valueOf(minutes);
      String hoursD = String.valueOf(hours);

      if (seconds < 10)
         secondsD = "0" + seconds;
      if (minutes < 10)
         minutesD = "0" + minutes;
      if (hours < 10)
         hoursD = "0" + hours;

      String timeStr = hoursD + " : " + minutesD + " : " + secondsD;
      return timeStr;
   }

   private SoundMachine getSoundMachineInstance() {
      // Lets the anonymous ServiceConnection pass the activity, since inside it "this" is the
      // connection.
      return this;
   }

   @Override
   public void onFinished() {
      // Called by the service when the countdown ends; stop returns everything to the preferred
      // length.
      stop();
   }

   @Override
   public void onTick(long millisUntilFinished) {
      // setTextKeepState updates the text while keeping the view's saved state.
      if (updateTimer) {
         pickTimeButton.setTextKeepState(formatTime(millisUntilFinished));
      }
   }

   /**
    * Starts or pauses playback according to state, then flips state. The view argument is not
    * read, so code passes null. A pause stores the remaining time in the service, so the next
    * start continues from it.
    */
   public void control(View view) {
      switch (state) {
      case 0:
         // play
         startTime = System.currentTimeMillis();
         startMedia();
         state = 1;
         break;
      case 1:
         // stop
         updateTimeState();
         pickTimeButton.setText(formatTime(timeRemaining));
         if (mSoundMachineService != null) {
            mSoundMachineService.stop();
            // The service is stopped before its count is set to the remaining time, so the next
            // play resumes from there.
            mSoundMachineService.setPlayCount(timeRemaining);
         }
         pauseMedia();
         state = 0;
         break;
      }
   }

   /**
    * Subtracts the time since startTime from the previous remaining time, or from length if there
    * was no earlier pause. For example, length 900000 with a 60000 ms run leaves 840000; a later
    * 30000 ms run leaves 810000.
    */
   private void updateTimeState() {
      currentTime = System.currentTimeMillis();
      timeElapsed = currentTime - startTime;
      if (prevTimeRemaining == 0) {
         timeRemaining = length - timeElapsed;
      } else {
         timeRemaining = prevTimeRemaining - timeElapsed;
      }
      prevTimeRemaining = timeRemaining;
   }

   /**
    * Supplies the main gallery with views, using positions as items and ids. getView inflates a
    * new gallery_image layout on every call and puts the sound's large image in its first child.
    */
   public class ImageAdapter extends BaseAdapter {
      int mGalleryItemBackground;
      private List<Image> sounds;

      private ViewGroup.LayoutParams imageLayout;

      public ImageAdapter(SoundMachine c, List<Image> sounds,
         ViewGroup.LayoutParams imageLayout, int backgroundResource) {
         this.sounds = sounds;
         this.imageLayout = imageLayout;
         mGalleryItemBackground = backgroundResource;
      }

      @Override
      public int getCount() {
         return sounds.size();
      }

      @Override
      public Object getItem(int position) {
         return position;
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         Image sound = sounds.get(position);
         LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         RelativeLayout i = (RelativeLayout) inflater.inflate(
            R.layout.gallery_image, null);
         i.setLayoutParams(imageLayout);
         ImageView soundImage = (ImageView) i.getChildAt(0);
         soundImage.setImageResource(sound.getImageResourceId());
         return i;
      }
   }

   /**
    * Supplies a fixed strip of four favorite slots. Slots beyond the current favorites show the
    * blank image.
    */
   public class FavoriteImageAdapter extends BaseAdapter {
      int mGalleryItemBackground;
      private SoundMachine mContext;
      private List<Image> currentFavorites;

      private ViewGroup.LayoutParams imageLayout;

      public FavoriteImageAdapter(SoundMachine c, List<Image> sounds,
         ViewGroup.LayoutParams imageLayout, int backgroundResource) {
         mContext = c;
         // Takes a snapshot of the favorites; updateFavorites recomputes it and notifies the view.
         this.currentFavorites = getFavorites(sounds);
         this.imageLayout = imageLayout;
         mGalleryItemBackground = backgroundResource;
      }

      @Override
      public int getCount() {
         return 4;
      }

      @Override
      public Object getItem(int position) {
         return position;
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         ImageView i = new ImageView(mContext);
         i.setLayoutParams(imageLayout);
         i.setScaleType(ImageView.ScaleType.FIT_XY);

         if (position < currentFavorites.size()) {
            i.setImageResource(currentFavorites.get(position)
               .getFavoriteImageResourceId());
         } else {
            i.setImageResource(R.drawable.blank_favorite_small);
         }

         return i;
      }

      public void updateFavorites(List<Image> sounds) {
         this.currentFavorites = getFavorites(sounds);
         notifyDataSetChanged();
      }
   }

   /**
    * Holds an hour and minute for the time picker; the getters wrap them to 0–23 and 0–59.
    */
   public class Time {
      int hour;
      int minute;

      public Time(int hour, int minute) {
         this.hour = hour;
         this.minute = minute;
      }

      public int getHour() {
         return this.hour % 24;
      }

      public int getMinute() {
         return this.minute % 60;
      }
   }
}
