/*
 * An activity that keeps the operator details and app data in static fields, so every caller in
 * the process shares them.
 */
package com.soltelin.globocomtapp.Activities;

import android.app.Activity;

import com.soltelin.globocomtapp.Model.AppDataSklModel;
import com.soltelin.globocomtapp.Model.OperatorDetailsModel;

public class BootUpActivity extends Activity {
    public static OperatorDetailsModel operatorDetailsModel;
    public static AppDataSklModel appMainDataSkl;
}
