/*
 * Lets the user set the minimum GPS accuracy and the velocity scale, saves both to shared
 * preferences, and controls, saves or loads the run held by LocationService and
 * LocationCollection. onCreate restores the saved values into the seek bar, label and radio group.
 * onResume binds to the service, and onPause, onDestroy or the home button unbind it, with mBound
 * tracking whether mService may be used. Accuracy changes are pushed to a bound service at once,
 * while a velocity-scale change only asks it to redraw the map. Saving and loading run on
 * AsyncTasks that serialize the location lists to and from a private file.
 */
package com.daldelor.daldelor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class SettingsActivity extends ActionBarActivity {
    /**
     * Assigned from the binder in onServiceConnected and meant to be used only while mBound is
     * true.
     */
    private LocationService mService;
    /**
     * Turns true in onServiceConnected and false in unbindLocationService or
     * onServiceDisconnected.
     */
    private boolean mBound;

    private SharedPreferences settings;

    /**
     * Metres; holds the value last written under the minimum-accuracy key.
     */
    private int minimumAccuracy = 0;
    /**
     * Velocity-scale values for the low, mid and hi radio buttons; they are stored as floats and
     * matched back by exact equality in convertVelocityToRadioButtonId.
     */
    private double velocityScaleLow = 72;
    private double velocityScaleMid = 36;
    private double velocityScaleHi = 24.923070907592773;
    /**
     * Name of the private app file that SaveRunTask writes and LoadRunTask reads.
     */
    private String savedRunFileName = "saved-run-data";

    private TextView accuracySettingTextView;

    private SeekBar accuracySeekBar;
    private RadioGroup velocityScaleRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        mBound = false;

        // Must come before the listeners and updateUiWithSavedData, which all read or write this
        // preferences object.
        settings = getSharedPreferences(SharedPreferenceConstants.sharedPreferencesFileName, MODE_PRIVATE);

        findUserInterfaceElements();
        // Listeners are attached before the restore, so setProgress and check in
        // updateUiWithSavedData can fire them and write the same values back to preferences.
        addEventListeners();
        updateUiWithSavedData();
    }

    private void findUserInterfaceElements() {
        accuracySettingTextView = (TextView) findViewById(R.id.current_accuracy_setting);
        accuracySeekBar = (SeekBar) findViewById(R.id.accuracy_seek_bar);
        velocityScaleRadioGroup = (RadioGroup) findViewById(R.id.velocity_scale_radio_group);
    }

    private void addEventListeners() {
        accuracySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so programmatic setProgress calls also take this path.
                minimumAccuracy = getMinimumAccuracy(progress);
                // The service receives the new value only while bound; otherwise the saved
                // preference is the only record of it.
                if(mBound) {
                    mService.setMinimumAccuracy(minimumAccuracy);
                }
                accuracySettingTextView.setText(String.valueOf(minimumAccuracy) + " m");
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt(SharedPreferenceConstants.minimumAccuracy, minimumAccuracy);
                editor.apply();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        velocityScaleRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences.Editor editor = settings.edit();
                // Stored as a float, so the double constants are narrowed here and widened again
                // when read back.
                editor.putFloat(SharedPreferenceConstants.velocityScale, (float) getVelocityScaleFactor(checkedId));
                editor.apply();

                // The scale itself is not passed to the service; the service is only asked to
                // redraw.
                if(mBound) {
                    mService.redrawMap();
                }
            }
        });
    }

    private double getVelocityScaleFactor(int radioButtonCheckedId) {
        double velocityScale;
        if(radioButtonCheckedId == R.id.velocity_scale_low) {
            velocityScale = velocityScaleLow;
        } else if(radioButtonCheckedId == R.id.velocity_scale_mid) {
            velocityScale = velocityScaleMid;
        } else if(radioButtonCheckedId == R.id.velocity_scale_hi) {
            velocityScale = velocityScaleHi;
        } else {
            // Reached only for an ID other than the three velocity buttons.
            throw new RuntimeException(
                    "Invalid radio button ID received in the settings activity for the velocity " +
                    "scale selector radio buttons");
        }

        return velocityScale;
    }

    private int convertVelocityToRadioButtonId(double velocityScaleFactor) {
        int radioButtonId;
        // Compares the widened float exactly: 72 and 36 match their fields, and any value that
        // matches neither selects the hi button.
        if(velocityScaleFactor == velocityScaleLow) {
            radioButtonId = R.id.velocity_scale_low;
        } else if(velocityScaleFactor == velocityScaleMid) {
            radioButtonId = R.id.velocity_scale_mid;
        } else {
            radioButtonId = R.id.velocity_scale_hi;
        }
        return radioButtonId;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent locationServiceIntent = new Intent(this, LocationService.class);
        if(!mBound) {
            // mBound turns true only when onServiceConnected runs, not when bindService returns.
            bindService(locationServiceIntent, mConnection, Context.BIND_DEBUG_UNBIND);
        }
    }

    @Override
    protected void onPause() {
        // Unbinding on every pause pairs with the bind in onResume.
        unbindLocationService();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unbindLocationService();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isItemSelected;
        // The action-bar home button goes back, unbinds, and finishes with RESULT_OK for the
        // caller.
        if (item.getItemId() == android.R.id.home) {
            // manually calling back button behavior
            onBackPressed();

            // unbind location service before finishing
            unbindLocationService();

            setResult(RESULT_OK);
            finish();
            isItemSelected = true;
        } else {
            isItemSelected = super.onOptionsItemSelected(item);
        }
        return isItemSelected;
    }

    /**
     * Guarded by mBound, so onPause, onDestroy and the home button can all call it in any order
     * without unbinding twice.
     */
    private void unbindLocationService() {
        if(mBound && mConnection != null) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    /**
     * These View-taking handlers forward to mService, which is assigned only once the service
     * connection has completed.
     */
    public void resumeRun(View view) {
        mService.resumeRun();
    }

    public void pauseRun(View view) {
        mService.pauseRun();
    }

    public void restartRun(View view) {
        // Clears the shared location store before asking the service to restart.
        LocationCollection locationCollection = LocationCollection.getInstance();
        locationCollection.clearAllLocations();
        mService.restartRun();
    }

    /**
     * Maps seek-bar progress to metres: below 100 it adds 25, so progress 10 gives 35 m, and
     * exactly 100 gives 9999.
     */
    private int getMinimumAccuracy(int percentage) {
        int accuracy;

        if(percentage == 100) {
            accuracy = 9999;
        } else {
            accuracy = 25 + percentage;
        }

        return accuracy;
    }

    /**
     * Inverse of getMinimumAccuracy: 35 m gives progress 10 and 9999 gives 100.
     */
    private int convertAccuracyToProgress(int accuracy) {
        int progress;
        if(accuracy == 9999) {
            progress = 100;
        } else {
            progress = accuracy - 25;
        }
        return progress;
    }

    private void updateUiWithSavedData() {
        // Defaults to 25 m, which maps to progress 0.
        minimumAccuracy = settings.getInt(SharedPreferenceConstants.minimumAccuracy, 25);
        accuracySeekBar.setProgress(convertAccuracyToProgress(minimumAccuracy));
        accuracySettingTextView.setText(String.valueOf(minimumAccuracy) + " m");

        // The default of 36 equals velocityScaleMid, so the mid button is selected when nothing is
        // saved.
        velocityScaleRadioGroup.check(convertVelocityToRadioButtonId(
                settings.getFloat(SharedPreferenceConstants.velocityScale, 36)
        ));
    }

    /** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {

            // Bound to LocationService, cast the IBinder and get the LocationService instance
            LocationService.LocalBinder binder = (LocationService.LocalBinder) service;
            // mService is assigned before mBound is set, so code that checks mBound sees a usable
            // reference.
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; mService keeps its last reference.
            mBound = false;
        }
    };

    public void saveRun(View view) {
        // Each tap creates a new task because an AsyncTask instance can execute only once.
        new SaveRunTask().execute();
    }

    public void loadRun(View view) {
        new LoadRunTask().execute();
    }

    private class SaveRunTask extends AsyncTask<Void, Void, Integer> {

        private int SUCCESS = 1;

        @Override
        protected Integer doInBackground(Void... params) {
            LocationCollection locationCollection = LocationCollection.getInstance();

            try {
                // Overwrites the private file with the serialized list-of-lists snapshot from
                // LocationCollection.
                FileOutputStream fileOutputStream = openFileOutput(savedRunFileName, MODE_PRIVATE);
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeObject(locationCollection.createSerializableLocations());
                objectOutputStream.close();
                fileOutputStream.close();
            } catch(Exception ex) {
                // Any I/O or serialization failure is rethrown on the background thread rather
                // than returned as a result.
                throw new RuntimeException(ex);
            }

            return SUCCESS;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if(result == SUCCESS) {}
        }
    }

    private class LoadRunTask extends AsyncTask<Void, Void, Integer> {
        private int SUCCESS = 1;
        private int FAILURE = 0;

        @Override
        protected Integer doInBackground(Void... params) {
            LocationCollection locationCollection = LocationCollection.getInstance();
            try {
                // A missing save file returns FAILURE before the collection is touched.
                FileInputStream fileInputStream = openFileInput(savedRunFileName);
                ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
                List<List<SerializableLocation>> savedLocations =
                        (List<List<SerializableLocation>>)objectInputStream.readObject();
                // Hands the deserialized lists to the collection before the streams are closed.
                locationCollection.populateWithSerializedLocations(savedLocations);
                objectInputStream.close();
                fileInputStream.close();
            } catch(FileNotFoundException e) {
                return FAILURE;
            } catch(Exception ex) {
                throw new RuntimeException(ex);
            }

            return SUCCESS;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread; only after a successful load is the service restarted and the
            // map redrawn.
            if(result == SUCCESS) {
                mService.restartRun();
                mService.redrawMap();
            }
        }
    }
}
