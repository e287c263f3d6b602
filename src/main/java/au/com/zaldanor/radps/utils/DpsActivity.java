package au.com.zaldanor.radps.utils;

import android.support.v7.app.AppCompatActivity;

/**
 * The base of the app's activities; purchases are made on behalf of one.
 */
public class DpsActivity extends AppCompatActivity
{
}
