/*
 * Lets a Unity script show a native alert fetched by id. showAlert moves to the UI thread of
 * Unity's current activity and requests JSON with alertmessage and alerturl fields. On success it
 * shows the message in a dialog whose Yes button opens the URL with a view intent.
 */
package com.talsavia.unityplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAlertPlugin
{
    public void showAlert(final String aid)
    {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.v("com.talsavia.unityplugin","\ufffd\ufffd\ufffd\ufffd\ufffd\ua0bd\ufffd[\ufffd[\ufffd[\ufffd[");

                AsyncHttpClient client = new AsyncHttpClient();
                // aid is appended to the query string unchanged.
                client.get("http://alerts.example/api/alert_a.php?aid="+aid, new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onStart()
                    {
                        Log.v("com.talsavia.unityplugin","");
                    }

                    @Override
                    public void onSuccess(String response)
                    {
                        String alertmessage = "";
                        String alerturl = "";
                        try
                        {
                            // Both keys are required: a malformed body or a missing key throws
                            // JSONException, which is printed, and no dialog is shown.
                            JSONObject obj = new JSONObject(response);

                            alertmessage = obj.get("alertmessage").toString();

                            alerturl = obj.get("alerturl").toString();
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            return;
                        }

                        // Copied to a final local so the click listener can capture it.
                        final String url = alerturl;
                        //アラートダイアログ作成・表示処理
                        new AlertDialog.Builder(activity)
                                .setTitle("")
                                .setMessage(alertmessage)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        Log.v("com.talsavia.unityplugin","URL="+url);
                                        // The parsed URL goes to any activity that handles a view
                                        // intent for it; if none does, startActivity throws.
                                        Uri uri = Uri.parse(url);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        activity.startActivity(intent);
                                    }
                                })
                                .setNegativeButton("", new DialogInterface.OnClickListener()
                                {
                                    // The negative button only dismisses the dialog.
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                    }
                                })
                                .show();
                    }

                    @Override
                    public void onFailure(Throwable e, String response)
                    {
                        // Failures are only logged; the user sees nothing.
                        Log.v("com.talsavia.unityplugin","");
                    }

                    @Override
                    public void onFinish()
                    {
                        Log.v("com.talsavia.unityplugin","");
                    }
                });
            }
        });
    }
}
