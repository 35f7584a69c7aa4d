/*
 * Presents the app's settings screen and gives static access to each setting kept in the default
 * SharedPreferences. Every getter pairs a key with a default. The numeric settings are stored as
 * text and parsed to float, falling back to a fixed value when the text will not parse. Initialize
 * copies the current values into the library classes SIO and Preferences. It runs on every click
 * or change of a listed preference and again when the screen pauses, so the library tracks what
 * the user last saw.
 */
package com.braranex.dynoscan;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.EditText;

import com.braranex.dynoscan.common.Preferences;
import com.braranex.dynoscan.common.SIO;

public class PreferencesScreen extends PreferenceActivity
        implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Each key is matched with the default returned when that key has never been stored. The
     * numeric settings keep string defaults because they are edited as text.
     */
    private static boolean MetricDefault = false;
    private static String MetricKey = "metric";
    private static boolean CAN6xDefault = false;
    private static String CAN6xKey = "can6x";
    private static boolean FastSamplingDefault = false;
    private static String FastSamplingKey = "fastSampling";
    private static boolean DemoModeDefault = false;
    private static String DemoModeKey = "demoMode";
    private static boolean HideWelcomeDefault = false;
    private static String HideWelcomeKey = "hideWelcome";
    private static String MpgCorrDefault = "0.0";
    private static String MpgCorrKey = "mpgCorr";
    private static String DistanceCorrDefault = "0.0";
    private static String DistanceCorrKey = "distanceCorr";
    private static String VehicleSpeedCorrDefault = "0.0";
    private static String VehicleSpeedCorrKey = "speedCorr";
    private static String BoostCalDefault = "14.7";
    private static String BoostCalKey = "boostCal";
    private static String EngineSizeDefault = "3.0";
    private static String EngineSizeKey = "engineSize";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Every key looked up below must exist in R.xml.settings; otherwise findPreference returns
        // null and the next call throws.
        addPreferencesFromResource(R.xml.settings);

        Preference pref = (Preference)findPreference(MetricKey);
        pref.setOnPreferenceClickListener(this);
        pref.setOnPreferenceChangeListener(this);

        pref = (Preference)findPreference(CAN6xKey);
        pref.setOnPreferenceClickListener(this);
        pref.setOnPreferenceChangeListener(this);

        pref = (Preference)findPreference(DemoModeKey);
        pref.setOnPreferenceClickListener(this);
        pref.setOnPreferenceChangeListener(this);

        pref = (Preference)findPreference(FastSamplingKey);
        pref.setOnPreferenceClickListener(this);
        pref.setOnPreferenceChangeListener(this);

        pref = (Preference)findPreference(HideWelcomeKey);
        pref.setOnPreferenceClickListener(this);
        pref.setOnPreferenceChangeListener(this);

        pref = (Preference)findPreference(MpgCorrKey);
        pref.setOnPreferenceClickListener(this);
        pref.setOnPreferenceChangeListener(this);
        // Only these five text preferences are cast to EditTextPreference; the casts fail if the
        // settings resource gives one of these keys another type. Each takes a decimal number;
        // the three corrections may also be negative.
        EditTextPreference editTextPref = (EditTextPreference)pref;
        EditText editText = editTextPref.getEditText();
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
    
        pref = (Preference)findPreference(DistanceCorrKey);
        pref.setOnPreferenceClickListener(this);
        pref.setOnPreferenceChangeListener(this);
        editTextPref = (EditTextPreference)pref;
        editText = editTextPref.getEditText();
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

        pref = (Preference)findPreference(VehicleSpeedCorrKey);
        pref.setOnPreferenceClickListener(this);
        pref.setOnPreferenceChangeListener(this);
        editTextPref = (EditTextPreference)pref;
        editText = editTextPref.getEditText();
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

        pref = (Preference)findPreference(BoostCalKey);
        pref.setOnPreferenceClickListener(this);
        pref.setOnPreferenceChangeListener(this);
        editTextPref = (EditTextPreference)pref;
        editText = editTextPref.getEditText();
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        pref = (Preference)findPreference(EngineSizeKey);
        pref.setOnPreferenceClickListener(this);
        pref.setOnPreferenceChangeListener(this);
        editTextPref = (EditTextPreference)pref;
        editText = editTextPref.getEditText();
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

     }

    public static void Initialize(Context context)
    {
        //update saved preferences for the library
        SIO.SetDemoMode(getDemoMode(context));
        Preferences.SetCAN6x(getCAN6x(context));
        Preferences.SetMetric(getMetric(context));
        Preferences.SetFastSampling(getFastSampling(context));
        Preferences.SetMpgCorrection(getMpgCorr(context));
        Preferences.SetDistanceCorrection(getDistanceCorr(context));
        Preferences.SetSpeedCorrection(getVehicleSpeedCorr(context));
        Preferences.SetBoostCalibration(getBoostCal(context));
        Preferences.SetEngineSize(getEngineSize(context));
    }

    public static boolean getCAN6x(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Like the other boolean getters, this returns the default while the key is unset. A value
        // of another type stored under the key makes getBoolean throw ClassCastException.
        return prefs.getBoolean(CAN6xKey, CAN6xDefault);
    }
    
    public static boolean getMetric(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(MetricKey, MetricDefault);
    }
    
    public static boolean getFastSampling(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(FastSamplingKey, FastSamplingDefault);
    }

    public static boolean getDemoMode(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(DemoModeKey, DemoModeDefault);
    }

    public static boolean getHideWelcome(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(HideWelcomeKey, HideWelcomeDefault);
    }
    
    public static void setHideWelcome(Context context, Boolean hide)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(HideWelcomeKey, hide);
        // commit writes the change synchronously before returning, so a following getHideWelcome
        // sees the new value.
        edit.commit();
    }

    public static float getMpgCorr(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String valStr = prefs.getString(MpgCorrKey, MpgCorrDefault);
        
        // Text that does not parse as a float, such as "abc", is ignored and 0.0f is returned
        // instead of throwing.
        float retVal = 0.0f;

        try 
        {
            retVal = Float.parseFloat(valStr);
        }
        catch (Exception ex)
        {
            //do nothing
        }       
        
        return retVal;
    }

    public static float getDistanceCorr(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String valStr = prefs.getString(DistanceCorrKey, DistanceCorrDefault);

        // Same parsing rule as getMpgCorr: unparsable text yields 0.0f.
        float retVal = 0.0f;

        try
        {
            retVal = Float.parseFloat(valStr);
        }
        catch (Exception ex)
        {
            //do nothing
        }

        return retVal;
    }

    public static float getVehicleSpeedCorr(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String valStr = prefs.getString(VehicleSpeedCorrKey, VehicleSpeedCorrDefault);

        // Same parsing rule: unparsable text yields 0.0f.
        float retVal = 0.0f;

        try
        {
            retVal = Float.parseFloat(valStr);
        }
        catch (Exception ex)
        {
            //do nothing
        }

        return retVal;
    }

    public static float getBoostCal(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String valStr = prefs.getString(BoostCalKey, BoostCalDefault);

        // The fallback matches the string default, so an unset key and unparsable text both give
        // 14.7.
        float retVal = 14.7f;
        try
        {
            retVal = Float.parseFloat(valStr);
        }
        catch (Exception ex)
        {
            //do nothing
        }

        return retVal;
    }
    
    public static float getEngineSize(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String valStr = prefs.getString(EngineSizeKey, EngineSizeDefault);

        // Unparsable text falls back to 3.0, the same value as the string default.
        float retVal = 3.0f;
        try
        {
            retVal = Float.parseFloat(valStr);
        }
        catch (Exception ex)
        {
            //do nothing
        }

        return retVal;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        // A click re-pushes every setting, not just the one clicked.
        Initialize(preference.getContext());
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // Returning true accepts the new value so the preference stores it.
        Initialize(preference.getContext());
        return true;
    }

    @Override
    public void onPause ()
    {
        super.onPause();
        // The metric preference is looked up here only to get a Context for Initialize; the final
        // values are pushed to the library as the screen leaves.
        Preference pref = (Preference)findPreference(MetricKey);
        Initialize(pref.getContext());
    }
}
