/*
 * Lets the user send feedback about shops to the backend: a spinner picks a reason, which reveals
 * that reason's input layout, and the send button posts the visible fields as JSON. Shop data and
 * the sender arrive as intent extras from getStartupIntent, survive recreation through the
 * saved-instance bundle, and decide which reasons are offered. The HTTP call runs through OkHttp;
 * its callbacks hop to the UI thread to hide the progress view and show either a success dialog or
 * a failure dialog offering retry or email. The entered email address is stored on stop and
 * prefilled on create.
 */
package com.melroto.smokeout.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.melroto.smokeout.BuildConfig;
import com.melroto.smokeout.R;
import com.melroto.smokeout.pojo.Shop;
import com.melroto.smokeout.utils.Analytics;
import com.melroto.smokeout.utils.Logger;
import com.melroto.smokeout.utils.communication.UrlBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Contact extends BaseActivity
{
    // Constants
    private static final String ANALYTICS_SCREEN_NAME = "Contact";
    /**
     * Marks that no shop was supplied; it travels as the shopid extra and in the JSON body, and
     * onCreate compares against it to decide whether WRONGINFO is offered.
     */
    public static final int NO_SHOP_ID = -1;
    /**
     * These keys are shared by the intent extras and the saved-instance bundle, so both branches
     * of onCreate read the same names.
     */
    private static final String PARM_SHOPID = "parm_shopid";
    private static final String PARM_SHOPNAME = "parm_shopname";
    private static final String PARM_SHOPADDRESS = "parm_shopaddress";
    private static final String PARM_SHOPTOWN = "parm_shoptown";
    private static final String PARM_SENDER = "parm_sender";
    private static final String SAVE_COUNTMODIFIER = "save_countmodifier";
    public static final String SENDER_MAP = "MAP";
    public static final String SENDER_SEARCH = "SEARCH";

    // member vars
    private List<Reason> mAvailableReasons;

    /**
     * Disabled in onCreate and enabled once a reason other than EMPTY is picked; nothing here
     * disables it again.
     */
    private EditText mEmailEditText;
    /**
     * Filled from the launching intent or from the saved bundle in onCreate, and written back in
     * onSaveInstanceState.
     */
    private int mSuppliedShopId;
    private String mSuppliedShopName;
    private String mSuppliedShopAddress;
    private String mSuppliedShopTown;
    private Sender mSender;
    private Spinner mReasonSpinner;

    /**
     * Each constant ties a title string shown to the user, a value string sent to the backend, and
     * the layout holding its input fields. mValue and mUserText are mutable state on the shared
     * enum constants, refilled from resources by setTextsOnReasons on every onCreate.
     */
    private enum Reason
    {
        EMPTY(R.string.contact_type_empty_title, R.string.contact_type_empty_value, R.id.contact_empty_layout),
        FEEDBACK(R.string.contact_type_generalfeedback_title, R.string.contact_type_generalfeedback_value, R.id.contact_feedback_layout),
        MISSINGFROMAPP(R.string.contact_type_shopnotinlist_title, R.string.contact_type_shopnotinlist_value, R.id.contact_shopnotinlist_layout),
        WRONGINFO(R.string.contact_type_shopwronginfo_title, R.string.contact_type_shopwronginfo_value, R.id.contact_shopwronginfo_layout);

        @StringRes
        final int mUserStringValueResId;
        @StringRes
        final int mStringValueResId;
        @IdRes
        final int mLayoutResId;
        String mValue;
        String mUserText;

        Reason(@StringRes int userStringValueResId, @StringRes int stringValueResId, @IdRes int screenLayoutResId)
        {
            this.mUserStringValueResId = userStringValueResId;
            this.mStringValueResId = stringValueResId;
            this.mLayoutResId = screenLayoutResId;

        }

        public void setValue(String value)
        {
            this.mValue = value;
        }

        public void setText(String text)
        {
            this.mUserText = text;
        }

        /**
         * ArrayAdapter renders items through toString, so the spinner shows the localized title;
         * it is null until setTextsOnReasons has run.
         */
        @Override
        public String toString()
        {
            return this.mUserText;
        }
    }

    /**
     * Shows only the chosen reason's layout and hides the keyboard. Selecting EMPTY, as the
     * initial selection does, leaves the email field disabled.
     */
    private AdapterView.OnItemSelectedListener mReasonSpinnerItemSelected = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            Reason item = (Reason) parent.getSelectedItem();
            Logger.i("klik op " + item.mValue + " met text" + item.mUserText);
            if (item != Reason.EMPTY)
            {
                mEmailEditText.setEnabled(true);
            }
            setVisibilitiesForReason(item);
            hideKeyboard();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
            Logger.i("Zilch");
        }
    };

    /**
     * Only a real reason is sent; a null or EMPTY selection shows a toast instead. The view
     * argument is never read, which lets the failure dialog's retry button call this with null.
     */
    private View.OnClickListener mSendButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Reason reason = (Reason) mReasonSpinner.getSelectedItem();

            if (reason != null && reason != Reason.EMPTY)
            {
                // Built once before the request so the same JSON can be shown in the failure
                // dialog and put in the fallback email.
                final String bodyJson = getUserInput(reason);

                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody requestBody = RequestBody.create(JSON, bodyJson);
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(UrlBuilder.getContactUrl()).post(requestBody);
                final Request request = requestBuilder.build();
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                // A new client is built per send; the 10-second connect, read and write timeouts
                // bound how long the progress view stays up before onFailure runs.
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .addInterceptor(loggingInterceptor)
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .build();

                // Shown on the UI thread here; both callbacks hide it again.
                showSpinner(true);

                // enqueue runs the call off the main thread and invokes the callbacks on an OkHttp
                // worker thread, so every view change below goes through runOnUiThread.
                okHttpClient.newCall(request).enqueue(new Callback()
                {
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        Logger.e("Faillll " + e.getLocalizedMessage());
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showSpinner(false);
                            }
                        });

                        // Called from the worker thread; showFailureDialog posts its own work to
                        // the UI thread.
                        showFailureDialog(bodyJson);

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showSpinner(false);
                            }
                        });
                        // Any status outside 200-299 counts as a failure and offers the same retry
                        // and email options as a network error.
                        if (response.isSuccessful())
                        {
                            Logger.i("Great success!");
                            showSuccessDialog();
                        }
                        else
                        {
                            Logger.w("Faildans: " + response.code());
                            showFailureDialog(bodyJson);
                        }
                        // Closing releases the connection; the body is never read.
                        response.close();
                    }
                });
            }
            else
            {
                Toast.makeText(Activity_Contact.this, R.string.contact_ensure_option, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * For screens without a specific shop, so the form offers no WRONGINFO reason.
     */
    public static Intent getStartupIntent(Context ctx, Sender sender)
    {
        return getStartupIntent(ctx, null, sender);
    }

    /**
     * A null shop becomes NO_SHOP_ID and null strings. The sender is stored by its enum name,
     * which onCreate turns back with Sender.valueOf, so sender must not be null.
     */
    public static Intent getStartupIntent(Context ctx, Shop shop, Sender sender)
    {
        Intent intent = new Intent(ctx, Activity_Contact.class);
        int shopId = shop != null ? shop.mId : NO_SHOP_ID;
        String shopName = shop != null ? shop.mName : null;
        String shopAddress = shop != null ? shop.mAddress : null;
        String shopTown = shop != null ? shop.mTown : null;

        // Shop data and sender indication
        intent.putExtra(PARM_SHOPID, shopId);
        intent.putExtra(PARM_SHOPNAME, shopName);
        intent.putExtra(PARM_SHOPADDRESS, shopAddress);
        intent.putExtra(PARM_SHOPTOWN, shopTown);
        intent.putExtra(PARM_SENDER, sender.toString());

        return intent;
    }

    /**
     * Refills the shared enum constants from resources; it must run before the adapter is created
     * because the adapter displays mUserText.
     */
    private void setTextsOnReasons()
    {
        for (Reason reason : Reason.values())
        {
            reason.setValue(getString(reason.mStringValueResId));
            reason.setText(getString(reason.mUserStringValueResId));
        }
    }

    /**
     * Hides the layouts of all four reasons, including one not offered for this launch, since
     * setVisibilitiesForReason only touches the offered ones.
     */
    private void hideAllVisibilities()
    {

        for (Reason reason : Reason.values()) findViewById(reason.mLayoutResId).setVisibility(View.GONE);

    }

    /**
     * Shows the given reason's layout, hides the other offered ones, and focuses the first direct
     * EditText child of the shown layout. EditTexts nested deeper are not found, and when none
     * exists focus stays where it was.
     */
    private void setVisibilitiesForReason(Reason reason)
    {
        Logger.i("Setting visibilities for " + reason);
        // Make sure the keyboard pops up and focus is on the first EditText of the visible layout
        EditText textFocus = null;
        for (Reason arg : mAvailableReasons)
        {
            ViewGroup target = findViewById(arg.mLayoutResId);
            target.setVisibility(arg == reason ? View.VISIBLE : View.GONE);
            Logger.i("reason " + arg.mValue + " visible: " + (arg == reason));

            if (textFocus == null && arg == reason)
            {
                for (int i = 0; i < target.getChildCount(); i++)
                {
                    View child = target.getChildAt(i);
                    if (child instanceof EditText)
                    {
                        textFocus = (EditText) child;
                        break;
                    }
                }
            }
        }

        if (textFocus != null)
        {
            textFocus.requestFocus();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.i("ONCREATE");

        setContentView(R.layout.layout_a_contact);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        Analytics.showScreen(this, ANALYTICS_SCREEN_NAME, Analytics.ScreenEventType.ONCREATE);

        hideAllVisibilities();

        // A fresh launch reads the intent; a recreation reads the bundle written by
        // onSaveInstanceState.
        if (savedInstanceState == null)
        {
            mSuppliedShopId = getIntent().getIntExtra(PARM_SHOPID, NO_SHOP_ID);
            mSuppliedShopName = getIntent().getStringExtra(PARM_SHOPNAME);
            mSuppliedShopAddress = getIntent().getStringExtra(PARM_SHOPADDRESS);
            mSuppliedShopTown = getIntent().getStringExtra(PARM_SHOPTOWN);
            // Expects the sender extra set by getStartupIntent; Enum.valueOf throws if the string
            // is null or not a Sender name.
            mSender = Sender.valueOf(getIntent().getStringExtra(PARM_SENDER));
        }
        else
        {
            // The default here is 0, not NO_SHOP_ID, but the saved value is always written in
            // onSaveInstanceState, so the default is not used in practice.
            mSuppliedShopId = savedInstanceState.getInt(PARM_SHOPID, 0);
            mSuppliedShopName = savedInstanceState.getString(PARM_SHOPNAME);
            mSuppliedShopAddress = savedInstanceState.getString(PARM_SHOPADDRESS);
            mSuppliedShopTown = savedInstanceState.getString(PARM_SHOPTOWN);
            mSender = Sender.valueOf(savedInstanceState.getString(PARM_SENDER));
        }

        setTextsOnReasons();
        // Whether a shop was supplied decides if WRONGINFO is offered; prefilling afterwards
        // writes the shop data into its fields.
        mAvailableReasons = getAvailableReasonsForSender(mSender, mSuppliedShopId != NO_SHOP_ID);
        prefillViewsForReasons(mAvailableReasons);

        mReasonSpinner = findViewById(R.id.contact_reason_spinner);
        // Reports one item fewer than the list, so the trailing EMPTY entry stays out of the
        // drop-down. Example: with a shop the list is WRONGINFO, MISSINGFROMAPP, FEEDBACK, EMPTY;
        // the adapter count is 3 and the selection below points at index 3, the EMPTY entry.
        ArrayAdapter<Reason> adapter = new ArrayAdapter<Reason>(this, R.layout.layout_sv_contact_reason_main,
                                                                mAvailableReasons)
        {
            @Override
            public int getCount()
            {
                return super.getCount() - 1;
            }
        };
        adapter.setDropDownViewResource(R.layout.layout_sv_contact_reason);
        mReasonSpinner.setAdapter(adapter);
        mReasonSpinner.setOnItemSelectedListener(mReasonSpinnerItemSelected);

        Logger.i("Set selection op " + (mAvailableReasons.size() - 1));
        // Selects the EMPTY entry, which relies on getAvailableReasonsForSender putting it last.
        mReasonSpinner.setSelection(mAvailableReasons.size() - 1);

        findViewById(R.id.contact_post_button).setOnClickListener(mSendButtonClickListener);

        mEmailEditText = findViewById(R.id.contact_contact_email);
        // Prefills the address that onStop saved during an earlier visit.
        mEmailEditText.setText(Activity_Preferences.getPreviousEmailAddress(this));
        // Stays disabled until the selection listener sees a real reason.
        mEmailEditText.setEnabled(false);

        mReasonSpinner.requestFocus();
    }

    /**
     * Only WRONGINFO receives the supplied shop name, address and town, and it is in the list only
     * when a shop was supplied.
     */
    private void prefillViewsForReasons(List<Reason> availableReasons)
    {
        // Fill the wrong-info fields with the supplied shop data
        for (Reason reason : availableReasons)
        {
            View target = findViewById(reason.mLayoutResId);
            if (reason == Reason.WRONGINFO)
            {
                ((EditText) target.findViewById(R.id.contact_wronginfo_name)).setText(mSuppliedShopName);
                ((EditText) target.findViewById(R.id.contact_wronginfo_address)).setText(mSuppliedShopAddress);
                ((EditText) target.findViewById(R.id.contact_wronginfo_town)).setText(mSuppliedShopTown);
            }
        }

    }

    /**
     * Stores only the launch data, which the else branch of onCreate reads back under the same
     * keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // TODO: save state of entries
        outState.putInt(PARM_SHOPID, mSuppliedShopId);
        outState.putString(PARM_SHOPNAME, mSuppliedShopName);
        outState.putString(PARM_SHOPADDRESS, mSuppliedShopAddress);
        outState.putString(PARM_SHOPTOWN, mSuppliedShopTown);
        outState.putString(PARM_SENDER, mSender.toString());

    }

    /**
     * Builds the offered reasons in display order: WRONGINFO first when a shop was supplied, then
     * MISSINGFROMAPP and FEEDBACK. EMPTY goes last because the spinner adapter drops the final
     * item from its count and onCreate selects that last index.
     */
    private List<Reason> getAvailableReasonsForSender(Sender sender, boolean explicitShopSupplied)
    {
        List<Reason> retVal = new ArrayList<>();

        // Wrong info can only be reported for an explicitly supplied shop
        if (explicitShopSupplied)
        {
            retVal.add(Reason.WRONGINFO);
        }

        // These ones always:
        retVal.add(Reason.MISSINGFROMAPP);
        retVal.add(Reason.FEEDBACK);

        // Must be last:
        retVal.add(Reason.EMPTY);

        return retVal;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected int getAdViewID()
    {
        return 0;
    }

    @Override
    protected int getTitleResourceId()
    {
        return 0;
    }

    @Override
    protected int[] getMenuItemsToHide()
    {
        return new int[0];
    }

    /**
     * Builds the JSON body: shop ID, the reason value, one entry per direct EditText child, and
     * the email when it is not empty.
     */
    private String getUserInput(Reason reason)
    {
        JSONObject retVal = new JSONObject();
        // A JSONException here or in the later puts is ignored, and building continues with the
        // remaining keys.
        try
        {
            retVal.put("shopid", mSuppliedShopId);
            // Sends the reason's value string rather than the title shown in the spinner.
            retVal.put("reason", getString(reason.mStringValueResId));
        }
        catch (JSONException e)
        {

        }
        // Keys come from each EditText's tag, or fld_ plus the child index among all children when
        // untagged; for example, an untagged EditText that is the third child becomes fld_2.
        // Values are the raw text, empty strings included.
        ViewGroup layout = findViewById(reason.mLayoutResId);
        for (int i = 0; i < layout.getChildCount(); i++)
        {
            View child = layout.getChildAt(i);
            if (child instanceof EditText)
            {
                String label = (String) child.getTag();
                if (label == null) label = "fld_" + i;
                String value = ((EditText) child).getText().toString();

                try
                {
                    retVal.put(label, value);
                }
                catch (JSONException e)
                {

                }
            }
        }

        // The email key is added only for non-empty text, so it is absent otherwise.
        String email = mEmailEditText.getText().toString();
        if (!TextUtils.isEmpty(email))
            try
            {
                retVal.put("email", email);
            }
            catch (JSONException e)
            {

            }

        return retVal.toString();

    }

    /**
     * Touches views, so callers on a worker thread wrap it in runOnUiThread.
     */
    public void showSpinner(boolean show)
    {
        findViewById(R.id.spinner_layout).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Posts to the UI thread because it is called from the OkHttp callback thread; confirming the
     * dialog closes the activity.
     */
    private void showSuccessDialog()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                AlertDialog dlg = new AlertDialog.Builder(
                        new ContextThemeWrapper(Activity_Contact.this, R.style.ContactAlertDialogSuccess))
                        .setTitle(R.string.contact_messagereceived_title)
                        .setMessage(R.string.contact_messagereceived_message)
                        .setIcon(R.drawable.ic_feedbackreceived)
                        .setPositiveButton(R.string.contact_messagereceived_positivetitle, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Activity_Contact.this.finish();
                            }
                        })

                        .show();

                // getIdentifier returns 0 when the platform has no such id, the lookup then yields
                // null, and the check skips tinting.
                int dividerId = getResources().getIdentifier("titleDivider", "id", "android");
                View divider = dlg.findViewById(dividerId);
                if (divider != null)
                {
                    divider.setBackgroundColor(ContextCompat.getColor(Activity_Contact.this, R.color.smokeout_green));
                }
            }
        });
    }

    /**
     * shopData is the JSON body, inserted into the contact_email_format string so the fallback
     * email carries what the user entered.
     */
    private void showFailureDialog(final String shopData)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                final String finalMessage = String.format(Activity_Contact.this.getString(R.string.contact_email_format), shopData);

                AlertDialog dlg = new AlertDialog.Builder(
                        new ContextThemeWrapper(Activity_Contact.this, R.style.ContactAlertDialogFailure))
                        .setTitle(R.string.contact_failure_title)
                        .setMessage(R.string.contact_failure_message)
                        .setNeutralButton(R.string.contact_mailinstead_title, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Opens a mailto chooser addressed to CONTACT_EMAIL with the
                                // formatted message, then closes this screen right away.
                                Intent intent = new Intent(Intent.ACTION_SENDTO,
                                        Uri.fromParts("mailto", BuildConfig.CONTACT_EMAIL, null));
                                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_contactmail_subject));
                                intent.putExtra(Intent.EXTRA_TEXT, finalMessage);
                                startActivity(Intent.createChooser(intent, getString(R.string.contact_mailchooser_title)));
                                Activity_Contact.this.finish();

                            }
                        })
                        .setPositiveButton(R.string.contact_retry_title, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Retries by rerunning the send listener, which rebuilds the JSON
                                // from the current fields and spinner selection.
                                mSendButtonClickListener.onClick(null);
                            }
                        })
                        .setIcon(R.drawable.ic_feedback_fail)
                        .show();

                int dividerId = getResources().getIdentifier("titleDivider", "id", "android");
                View divider = dlg.findViewById(dividerId);
                if (divider != null)
                {
                    divider.setBackgroundColor(0xfff94643);
                }
            }
        });
    }

    @Override
    protected void onStop()
    {
        // Passes the current text on every stop, even when it is empty, so the next onCreate
        // prefills it.
        super.onStop();
        Activity_Preferences.setPreviousEmailAddress(this, mEmailEditText.getText().toString());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Analytics.showScreen(this, ANALYTICS_SCREEN_NAME, Analytics.ScreenEventType.ONRESUME);
    }

    /**
     * Names the launching context; it travels as its name string through intents and the saved
     * bundle.
     */
    public enum Sender
    {
        MAP, SEARCH
    }

}
