package com.dratavo.editor.fragment;

import com.dratavo.common_uses.dialog.BaseDialogFragment;

/**
 * The S2S done dialog (DialogFactory.showS2SDoneDialog); its third button opens the decline
 * dialog.
 */
public class S2SDoneDialog extends BaseDialogFragment {
    @Override
    protected void onNeutralClick() {
        new DeclineS2SDialog().show(getParentFragmentManager(), "declineS2SDialog");
    }
}
