/*
 * Shows and edits the user's discovery preferences: who they are interested in, an age range, a
 * maximum distance and whether they are discoverable. The setting methods called from onCreate
 * read the stored values from TangleApplication storage, draw them on the widgets and attach
 * listeners. The listeners only change this activity's fields and raise a per-category changed
 * flag. Leaving the screen by the back button, back key, menu key or action-bar arrow calls
 * saveUserPreferences. That method builds a JSON object holding only the changed categories,
 * stores a true flag for each one and hands the JSON to UpdateUserPreferencesService.
 */
package me.tangle.menu.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.api.RESTClient;
import me.tangle.application.AppBaseActivity;
import me.tangle.application.TangleApplication;
import me.tangle.location.WhereTheMagicHappen;
import me.tangle.utility.HandlerUtility;
import me.tangle.utility.RangeSeekBar;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryPreferencesActivity extends AppBaseActivity {

    private static final String TAG = DiscoveryPreferencesActivity.class.getSimpleName();

    private View buttonOn = null;
    private View buttonOff = null;
    private TextView buttonOnText = null;
    private TextView buttonOffText = null;

    private View buttonMale = null;
    private View buttonFemale = null;
    private TextView buttonMaleText = null;
    private TextView buttonFemaleText = null;

    private TextView distanceValue = null;
    private TextView distanceM = null;
    private TextView distanceKm = null;

    private SeekBar distanceSeekBar = null;

    /**
     * Holds "m", "f" or "b" once a gender button is tapped and stays null before that; both click
     * handlers set it in every branch, so it is never null when interestedInChanged is true.
     */
    private String interestedIn = null;
    /**
     * Each of the four changed flags starts false and decides which keys saveUserPreferences puts
     * into the JSON, so untouched preferences are not sent.
     */
    private boolean interestedInChanged = false;
    private TextView labelMale = null;
    private TextView labelFemale = null;
    private TextView labelBoth = null;

    private TextView ageRangeLow = null;
    private TextView ageRangeHigh = null;
    private TextView ageRangePlus = null;
    private RangeSeekBar<Integer> ageSeekBar = null;
    private boolean ageRangeChanged = false;

    /**
     * Maximum distance in metres; it holds the stored value until the slider moves, then the value
     * mapped from the slider position.
     */
    private int distance;
    private boolean distanceChanged = false;

    /**
     * Rebuilt on every save, so it only carries the categories changed in this visit.
     */
    private JSONObject data = null;

    private DiscoveryPreferencesHandler handlerChangeInterestedIn = null;

    /**
     * Only assigned by the age bar's change-complete listener, in the same step that sets
     * ageRangeChanged, so they are never sent unassigned.
     */
    private int ageMin;
    private int ageMax;

    private boolean discoverableChanged = false;
    /**
     * The discoverable value loaded from storage, kept so each On/Off tap can be compared against
     * it; nextDiscoveryModeStatus is the value to send.
     */
    private boolean currentDiscoveryModeStatus;
    private boolean nextDiscoveryModeStatus;

    private ImageView backButton;

    private AnalyticsEventsHandler analyticsEventsHandler;

    @Override
    public void onCreate(final Bundle iSavedInstanceState) {

        super.onCreate(iSavedInstanceState);

        // The handler is set before any save can run, because saveUserPreferences passes it to
        // UpdateUserPreferencesService.
        setChangeInterestedInHandler(new DiscoveryPreferencesHandler(this));

        setContentView(R.layout.discovery_preferences_activity);

        analyticsEventsHandler = new AnalyticsEventsHandler();

        // Each setting method looks up views by id, so they run after setContentView.
        settingInterestedIn();

        settingAgeRange();

        settingDistanceRange();

        settingDiscoveryMode();

        createActionBar();

        // Storing values that track if users set any changes to these preferences
        TangleApplication.getStorage().storeBoolean("interested_in_changed", false);
        // These stored flags are reset to false on every opening; saveUserPreferences sets the
        // matching one to true only when that category changed in this visit.
        TangleApplication.getStorage().storeBoolean("distance_changed", false);
        TangleApplication.getStorage().storeBoolean("age_range_changed", false);
        TangleApplication.getStorage().storeBoolean("discoverable_changed", false);
    }

    @Override
    public void onResume() {
        super.onResume();
        tangleApp.setCurrentActivity(this);
    }

    /**
     * Draws the current gender choice and wires the two toggle buttons so that at least one of
     * them always stays selected.
     */
    private void settingInterestedIn() {

        labelMale = (TextView) findViewById(R.id.interestedin_male);
        labelFemale = (TextView) findViewById(R.id.interestedin_female);
        labelBoth = (TextView) findViewById(R.id.interestedin_both);

        buttonMale = findViewById(R.id.button_gender_male);
        buttonFemale = findViewById(R.id.button_gender_female);

        buttonMaleText = (TextView) findViewById(R.id.button_gender_male_text);
        buttonFemaleText = (TextView) findViewById(R.id.button_gender_female_text);

        // A stored value other than "m" or "f" falls through to the both-selected state.
        if (TangleApplication.getStorage().getString("interested_in").equals("m")) {
            labelFemale.setVisibility(View.GONE);
            buttonFemale.setSelected(false);
            buttonFemaleText.setTextColor(getResources().getColor(R.color.grey));
            labelMale.setVisibility(View.VISIBLE);
            buttonMale.setSelected(true);
            buttonMaleText.setTextColor(getResources().getColor(R.color.blue));
            labelBoth.setVisibility(View.GONE);
        }
        else if (TangleApplication.getStorage().getString("interested_in").equals("f")) {
            labelFemale.setVisibility(View.VISIBLE);
            buttonFemale.setSelected(true);
            buttonFemaleText.setTextColor(getResources().getColor(R.color.pink));
            labelMale.setVisibility(View.GONE);
            buttonMale.setSelected(false);
            buttonMaleText.setTextColor(getResources().getColor(R.color.grey));
            labelBoth.setVisibility(View.GONE);
        }
        else {
            labelFemale.setVisibility(View.GONE);
            buttonFemale.setSelected(true);
            buttonFemaleText.setTextColor(getResources().getColor(R.color.pink));
            labelMale.setVisibility(View.GONE);
            buttonMale.setSelected(true);
            buttonMaleText.setTextColor(getResources().getColor(R.color.blue));
            labelBoth.setVisibility(View.VISIBLE);
        }

        // Tracing from male-only: tapping male deselects it, sets "f" and, since female was not
        // selected, selects female, giving female only. Tapping male while female-only selects it
        // and gives "b".
        buttonMale.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // While offline the tap only shows a toast, so the selection and the changed flag
                // stay as they were.
                if (RESTClient.isOnline()) {
                    interestedInChanged = true;
                    if (!buttonMale.isSelected()) {
                        buttonMale.setSelected(true);
                        buttonMaleText.setTextColor(getResources().getColor(R.color.blue));
                        labelFemale.setVisibility(View.GONE);
                        labelBoth.setVisibility(View.VISIBLE);
                        interestedIn = "b";
                    } else {
                        buttonMale.setSelected(false);
                        buttonMaleText.setTextColor(getResources().getColor(R.color.grey));
                        labelFemale.setVisibility(View.VISIBLE);
                        labelBoth.setVisibility(View.GONE);
                        interestedIn = "f";
                        // If this was showing male only, don't allow everything to be deselected, select female only.
                        if (!buttonFemale.isSelected()) {
                            labelMale.setVisibility(View.GONE);
                            buttonFemale.setSelected(true);
                            buttonFemaleText.setTextColor(getResources().getColor(R.color.pink));
                        }
                    }
                }
                else
                    Toast.makeText(DiscoveryPreferencesActivity.this, R.string.no_connection, Toast.LENGTH_SHORT).show();
            }
        });

        // Mirrors the male listener: tapping a selected female button falls back to male only, and
        // tapping it while unselected gives both.
        buttonFemale.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (RESTClient.isOnline()) {
                    interestedInChanged = true;
                    if (!buttonFemale.isSelected()) {
                        buttonFemale.setSelected(true);
                        buttonFemaleText.setTextColor(getResources().getColor(R.color.pink));
                        labelMale.setVisibility(View.GONE);
                        labelBoth.setVisibility(View.VISIBLE);
                        interestedIn = "b";
                    } else {
                        buttonFemale.setSelected(false);
                        buttonFemaleText.setTextColor(getResources().getColor(R.color.grey));
                        labelMale.setVisibility(View.VISIBLE);
                        labelBoth.setVisibility(View.GONE);
                        interestedIn = "m";
                        // If this was showing female only, don't allow everything to be deselected, select male only.
                        if (!buttonMale.isSelected()) {
                            labelFemale.setVisibility(View.GONE);
                            buttonMale.setSelected(true);
                            buttonMaleText.setTextColor(getResources().getColor(R.color.blue));
                        }
                    }
                }
                else
                    Toast.makeText(DiscoveryPreferencesActivity.this, R.string.no_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the age RangeSeekBar in code from the stored minimum and maximum and adds it to the
     * age_slider layout.
     */
    private void settingAgeRange() {

        ageRangeLow = (TextView) findViewById(R.id.age_range_low);
        ageRangeHigh = (TextView) findViewById(R.id.age_range_high);
        ageRangePlus = (TextView) findViewById(R.id.age_range_plus);

        int oldMinValue = TangleApplication.getStorage().getInt("min_age");
        int oldMaxValue = TangleApplication.getStorage().getInt("max_age");

        ageRangeLow.setText("" + oldMinValue);
        ageRangeHigh.setText("" + oldMaxValue);

        // 65 is the upper value given to the bar below, so the plus marker shows when the top of
        // the range is chosen.
        if (oldMaxValue == 65)
            ageRangePlus.setVisibility(View.VISIBLE);
        else
            ageRangePlus.setVisibility(View.GONE);

        ageSeekBar = new RangeSeekBar<Integer>(18, 65, this);
        ageSeekBar.setSelectedMinValue(oldMinValue);
        ageSeekBar.setSelectedMaxValue(oldMaxValue);
        // With notifyWhileDragging on, the labels follow the thumbs as they move.
        ageSeekBar.setNotifyWhileDragging(true);
        // This listener only updates the labels; the values to save come from the complete
        // listener below.
        ageSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                ageRangeLow.setText("" + minValue);
                ageRangeHigh.setText("" + maxValue);
                if (maxValue == 65)
                    ageRangePlus.setVisibility(View.VISIBLE);
                else
                    ageRangePlus.setVisibility(View.GONE);
            }
        });

        // Records the range only when a change completes; for example, dragging to 25–40 and
        // releasing sets ageMin 25 and ageMax 40 and marks the range changed.
        ageSeekBar.setOnRangeSeekBarChangeCompleteListener(new RangeSeekBar.OnRangeSeekBarChangeCompleteListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                ageRangeChanged = true;
                ageMax = maxValue;
                ageMin = minValue;
            }
        });

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.age_slider);
        layout.addView(ageSeekBar);
    }

    /**
     * Maps the stored distance in metres to one of 33 slider positions and back, and shows it in
     * metres below 1000 or in whole kilometres otherwise.
     */
    private void settingDistanceRange() {
        distanceValue = (TextView) findViewById(R.id.distance_value);
        distanceM = (TextView) findViewById(R.id.distance_m);
        distanceKm = (TextView) findViewById(R.id.distance_km);

        distanceSeekBar = (SeekBar) findViewById(R.id.distance_slider);
        // Steps: 20, 50, 100, 250, 500 m, then 1-10 km by 1 km, then 15-100 km by 5 km
        distanceSeekBar.setMax(32);

        distanceSeekBar.setProgress(1);

        distance = TangleApplication.getStorage().getInt("max_distance");

        // Kilometre display uses integer division, so 7000 shows "7" with the km label, while 250
        // shows "250" with the m label.
        if (distance > 999) {
            distanceM.setVisibility(View.GONE);
            distanceKm.setVisibility(View.VISIBLE);
            distanceValue.setText(distance / 1000 + "");
        }
        else {
            distanceM.setVisibility(View.VISIBLE);
            distanceKm.setVisibility(View.GONE);
            distanceValue.setText(distance + "");
        }

        // Positions 0–4 are 20, 50, 100, 250 and 500 m, 5–14 are 1–10 km, 15–32 are 15–100 km. A
        // stored value outside these steps leaves the position at 0.
        int value = 0;
        if (distance == 20) {
            value = 0;
        } else if (distance == 50) {
            value = 1;
        } else if (distance == 100) {
            value = 2;
        } else if (distance == 250) {
            value = 3;
        } else if (distance == 500) {
            value = 4;
        } else if (distance >= 500 & distance <= 10000) {
            value = 4;
            value += distance / 1000;
        } else if (distance >= 15000 & distance <= 100000) {
            value = 14;
            value += (distance - 10000) / (5000);
        }
        distanceSeekBar.setProgress(value);

        // The listener is only attached when online at the time the screen opens; otherwise the
        // slider can move but nothing is recorded.
        if (RESTClient.isOnline()) {
            distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {

                    // Set on every progress change, including changes not made by the user.
                    distanceChanged = true;

                    if (value == 0) {
                        distance = 20;
                    } else if (value == 1) {
                        distance = 50;
                    } else if (value == 2) {
                        distance = 100;
                    } else if (value == 3) {
                        distance = 250;
                    } else if (value == 4) {
                        distance = 500;
                    } else if (value <= 14 & value >= 5) {
                        distance = 1000;
                        distance += (value - 5) * (1000);
                    } else if (value >= 15 & value <= 33) {
                        distance = 15000;
                        distance += (value - 15) * (5000);
                    }

                    if (distance > 999) {
                        distanceM.setVisibility(View.GONE);
                        distanceKm.setVisibility(View.VISIBLE);
                        distanceValue.setText(distance / 1000 + "");
                    } else {
                        distanceM.setVisibility(View.VISIBLE);
                        distanceKm.setVisibility(View.GONE);
                        distanceValue.setText(distance + "");
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        } else {
            Toast.makeText(DiscoveryPreferencesActivity.this, R.string.no_connection, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws the stored discoverable state on the On/Off buttons and wires them to start or stop
     * the WhereTheMagicHappen service and to record the value to send.
     */
    private void settingDiscoveryMode() {
        buttonOn = findViewById(R.id.button_discovery_on);
        buttonOff = findViewById(R.id.button_discovery_off);
        buttonOnText = (TextView) findViewById(R.id.button_discovery_on_text);
        buttonOffText = (TextView) findViewById(R.id.button_discovery_off_text);

        currentDiscoveryModeStatus = TangleApplication.getStorage().getBoolean("discoverable");

        // Until a button is tapped the value to send equals the stored one.
        nextDiscoveryModeStatus = currentDiscoveryModeStatus;

        if (!currentDiscoveryModeStatus) {
            buttonOn.setSelected(false);
            buttonOnText.setTextColor(getResources().getColor(R.color.grey));
            buttonOff.setSelected(true);
            buttonOffText.setTextColor(getResources().getColor(R.color.red));
        } else if (currentDiscoveryModeStatus) {
            buttonOn.setSelected(true);
            buttonOnText.setTextColor(getResources().getColor(R.color.green));
            buttonOff.setSelected(false);
            buttonOffText.setTextColor(getResources().getColor(R.color.grey));
        }

        buttonOn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (RESTClient.isOnline()) {
                    // The service starts at the tap, before and apart from the save of the
                    // preference.
                    final Intent service = new Intent(DiscoveryPreferencesActivity.this,
                            WhereTheMagicHappen.class);
                    startService(service);

                    nextDiscoveryModeStatus = true;

                    // The flag compares against the loaded value, so toggling back cancels the
                    // change: loaded false, tap On then Off, and discoverableChanged ends up
                    // false.
                    if (!currentDiscoveryModeStatus)
                        discoverableChanged = true;
                    else
                        discoverableChanged = false;

                    if (!buttonOn.isSelected()) {
                        buttonOn.setSelected(true);
                        buttonOnText.setTextColor(getResources().getColor(R.color.green));
                        buttonOff.setSelected(false);
                        buttonOffText.setTextColor(getResources().getColor(R.color.grey));
                    }
                }
                else
                    Toast.makeText(DiscoveryPreferencesActivity.this, R.string.no_connection, Toast.LENGTH_SHORT).show();
            }
        });

        // Stops the WhereTheMagicHappen service and marks a change only when the loaded value was
        // true.
        buttonOff.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (RESTClient.isOnline()) {
                    final Intent service = new Intent(DiscoveryPreferencesActivity.this,
                            WhereTheMagicHappen.class);
                    stopService(service);

                    nextDiscoveryModeStatus = false;

                    if (currentDiscoveryModeStatus)
                        discoverableChanged = true;
                    else
                        discoverableChanged = false;

                    if (!buttonOff.isSelected()) {
                        buttonOff.setSelected(true);
                        buttonOffText.setTextColor(getResources().getColor(R.color.red));
                        buttonOn.setSelected(false);
                        buttonOnText.setTextColor(getResources().getColor(R.color.grey));
                    }
                }
                else
                    Toast.makeText(DiscoveryPreferencesActivity.this, R.string.no_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setChangeInterestedInHandler(DiscoveryPreferencesHandler handlerChangeInterestedIn) {
        this.handlerChangeInterestedIn = handlerChangeInterestedIn;
    }

    /**
     * Collects the changed preferences into data, records a stored changed flag and an analytics
     * message for each, then sends everything in one update when anything changed.
     */
    private void saveUserPreferences() {
        this.data = new JSONObject();
        try {
            if (interestedInChanged) {
				/*
				 * buttonMale.isSelected() && buttonFemale.isSelected() = Both
				 * buttonMale.isSelected() && !buttonFemale.isSelected() = Male
				 * !buttonMale.isSelected() && buttonFemale.isSelected() = Female
				 */
                data.put("interested_in", interestedIn);
                TangleApplication.getStorage().storeBoolean("interested_in_changed", true);

                HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.DISCOVERY_PREFERENCES_INTERESTED_IN_CHANGED);
            }
            if (ageRangeChanged) {
                data.put("max_age", ageMax);
                data.put("min_age", ageMin);
                TangleApplication.getStorage().storeBoolean("age_range_changed", true);

                HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.DISCOVERY_PREFERENCES_AGE_RANGE_CHANGED);
            }
            if (distanceChanged) {
                data.put("max_distance", distance);
                TangleApplication.getStorage().storeBoolean("distance_changed", true);

                HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.DISCOVERY_PREFERENCES_DISTANCE_CHANGED);
            }
            // Unlike the other three categories, a discoverable change sends no category-specific
            // analytics message here, only the general one below.
            if (discoverableChanged) {
                data.put("discoverable", nextDiscoveryModeStatus);
                TangleApplication.getStorage().storeBoolean("discoverable_changed", true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When nothing changed, no general analytics message is sent and no update service is run.
        if (discoverableChanged || interestedInChanged || distanceChanged || ageRangeChanged) {
            HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.DISCOVERY_PREFERENCES_CHANGED);

            // The service gets the handler set in onCreate together with only the changed keys;
            // its run method is called directly here.
            UpdateUserPreferencesService service = new UpdateUserPreferencesService(handlerChangeInterestedIn, data);
            service.run();
        }
    }

    /**
     * Replaces the action bar with a custom layout whose back arrow saves and closes the screen
     * like the back button.
     */
    public void createActionBar() {

        getSupportActionBar().setCustomView(R.layout.actionbar_discovery_preferences);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        backButton = (ImageView) findViewById(R.id.actionbar_discovery_preferences_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveUserPreferences();
                finishActivity();
                overridePendingTransition(R.anim.activity_slide_hold, R.anim.activity_slide_out_dx);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Saves before finishing so the changes are applied on the way out.
     */
    @Override
    public void onBackPressed() {
        saveUserPreferences();
        finishActivity();
        overridePendingTransition(R.anim.activity_slide_hold, R.anim.activity_slide_out_dx);
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {

        boolean click = false;

        // On back click
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveUserPreferences();
            finishActivity();
            click = true;
        }
        return click;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent msg) {

        boolean click = false;

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            saveUserPreferences();
            finishActivity();
            click = true;
        }
        else
            click = super.onKeyUp(keyCode, msg);

        return click;
    }

    /**
     * Shared exit step: finishes the activity and plays the slide-out animation.
     */
    private void finishActivity() {
        DiscoveryPreferencesActivity.this.finish();
        overridePendingTransition(R.anim.activity_slide_hold, R.anim.activity_slide_out_dx);
    }
}
