/*
 * Routes NFC tags that carry NfcA technology to the given activity while it is in the foreground,
 * and reads a tag's ID as hex. The constructor prepares the pending intent, filter and tech list
 * once. enableForegroundDispatch and disableForegroundDispatch then pass them to the adapter, and
 * getTagUID reads the intent the activity receives.
 */
package com.ellaria.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;

public class NfcHelper {
    private Activity mActivity;
    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mIntentFilters;
    private String[][] mTechs;

    public static final int UNSUPPORT = 1;//不支持NFC
    public static final int UNSETUP = 2;//未设置

    public NfcHelper(Activity activity, NfcAdapter nfcAdapter) {
        mActivity = activity;
        mNfcAdapter = nfcAdapter;
        setForegroundDispatchFilter();
    }

    private void setForegroundDispatchFilter() {
        // SINGLE_TOP makes a scanned tag reach the running activity as a new intent instead of
        // starting another instance of it.
        mPendingIntent = PendingIntent.getActivity(mActivity, 0,
                new Intent(mActivity, mActivity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter techFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        try {
            techFilter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("fail", e);
        }
        mIntentFilters = new IntentFilter[]{techFilter};
        mTechs = new String[][]{new String[]{
                NfcA.class.getName()
        }};
    }

    public void enableForegroundDispatch(){
        // With a null adapter, this method and disableForegroundDispatch do nothing.
        if(mNfcAdapter != null) mNfcAdapter.enableForegroundDispatch(mActivity, mPendingIntent, mIntentFilters, mTechs);
    }

    public void disableForegroundDispatch(){
        if(mNfcAdapter != null) mNfcAdapter.disableForegroundDispatch(mActivity);
    }

    public String getTagUID(Intent intent) {
        String UID = null;
        // Returns null for any intent whose action is not tech-discovered.
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            byte[] bytes = tag.getId();
            UID = SysUtils.bytesToHexString(bytes);
        }
        return UID;
    }
}
