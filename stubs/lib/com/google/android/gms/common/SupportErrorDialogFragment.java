// Stand-in for Google Play services' SupportErrorDialogFragment: shows the given dialog.
package com.google.android.gms.common;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class SupportErrorDialogFragment extends DialogFragment {
    private Dialog mDialog;

    /**
     * Unlike the Play services class, which rejects a null dialog, this stub stores whatever
     * dialog it is given.
     */
    public static SupportErrorDialogFragment newInstance(Dialog dialog) {
        SupportErrorDialogFragment f = new SupportErrorDialogFragment();
        f.mDialog = dialog;
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return mDialog;
    }
}
