package xyz.alneno.mtassets.nat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;

/**
 * Native dialogs whose button and cancel events are reported to the Unity object "NAT Data Bridge"
 * with event-specific method names.
 */
public class Dialogs {

    /**
     * Sends either SimpleAlertDialog_OkButton or SimpleAlertDialog_Cancel, both with an empty
     * payload; when pCancelable is false only the OK message can occur.
     */
    public static void ShowSimpleAlertDialog(final Activity pUnityMainActivity, String pTitle, String pMessage, boolean pCancelable) {

        // Building and showing is posted to the UI thread, so callers on any thread can use this.
        pUnityMainActivity.runOnUiThread(() ->
                new AlertDialog.Builder(pUnityMainActivity)
                .setIcon(GLOBAL.ApplicationInfo.appIconDrawable)
                .setTitle(pTitle)
                .setMessage(pMessage)
                .setCancelable(pCancelable)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        UnityPlayer.UnitySendMessage("NAT Data Bridge", "SimpleAlertDialog_Cancel", "");
                        // Note that this line is not triggered when the user touches the OK button.
                    }
                })
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        UnityPlayer.UnitySendMessage("NAT Data Bridge", "SimpleAlertDialog_OkButton", "");
                        // Note that this line is not triggered when the dialog is canceled by touching outside of it.
                    }
                })
                .show());

    }

    /**
     * Exactly one of the Yes, No or Cancel messages is sent per dialog; Cancel only when
     * pCancelable is true.
     */
    public static void ShowConfirmationDialog(final Activity pUnityMainActivity, String pTitle, String pMessage, String pYesButtonText, String pNoButtonText, boolean pCancelable) {

        pUnityMainActivity.runOnUiThread(() ->
                new AlertDialog.Builder(pUnityMainActivity)
                .setIcon(GLOBAL.ApplicationInfo.appIconDrawable)
                .setTitle(pTitle)
                .setMessage(pMessage)
                .setCancelable(pCancelable)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        UnityPlayer.UnitySendMessage("NAT Data Bridge", "ConfirmationDialog_Cancel", "");
                        // Note that this line is not triggered when the user touches the YES or NO button.
                    }
                })
                .setNegativeButton(pNoButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        UnityPlayer.UnitySendMessage("NAT Data Bridge", "ConfirmationDialog_NoButton", "");
                        // Note that this line is not triggered when the dialog is canceled by touching outside of it.
                    }
                })
                .setPositiveButton(pYesButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        UnityPlayer.UnitySendMessage("NAT Data Bridge", "ConfirmationDialog_YesButton", "");
                        // Note that this line is not triggered when the dialog is canceled by touching outside of it.
                    }
                })
                .show());

    }

    /**
     * Same as the confirmation dialog with an extra neutral button and its own message.
     */
    public static void ShowNeutralDialog(final Activity pUnityMainActivity, String pTitle, String pMessage, String pYesButtonText, String pNoButtonText, String pNeutralButtonText, boolean pCancelable) {

        pUnityMainActivity.runOnUiThread(() ->
                new AlertDialog.Builder(pUnityMainActivity)
                .setIcon(GLOBAL.ApplicationInfo.appIconDrawable)
                .setTitle(pTitle)
                .setMessage(pMessage)
                .setCancelable(pCancelable)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        UnityPlayer.UnitySendMessage("NAT Data Bridge", "NeutralDialog_CancelButton", "");
                        // Note that this line is not triggered when the user touches the YES, NO or NEUTRAL button.
                    }
                })
                .setNeutralButton(pNeutralButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        UnityPlayer.UnitySendMessage("NAT Data Bridge", "NeutralDialog_NeutralButton", "");
                        // Note that this line is not triggered when the dialog is canceled by touching outside of it.
                    }
                })
                .setNegativeButton(pNoButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        UnityPlayer.UnitySendMessage("NAT Data Bridge", "NeutralDialog_NoButton", "");
                        // Note that this line is not triggered when the dialog is canceled by touching outside of it.
                    }
                })
                .setPositiveButton(pYesButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        UnityPlayer.UnitySendMessage("NAT Data Bridge", "NeutralDialog_YesButton", "");
                        // Note that this line is not triggered when the dialog is canceled by touching outside of it.
                    }
                })
                .show());

    }

    /**
     * Create an AlertDialog with a RadialListView inside.
     */
    public static void ShowRadialListDialog(final Activity pUnityMainActivity, String pTitle, String pPositiveButtonText, String[] pOptions, int pChoosedOption, boolean pCancelable) {

        // A one-element array is used because the click listener cannot reassign a captured local.
        pUnityMainActivity.runOnUiThread(() -> {
            // Create variable to save the chosen option.
            final int[] choosedOption = {pChoosedOption};

            new AlertDialog.Builder(pUnityMainActivity)
                .setIcon(GLOBAL.ApplicationInfo.appIconDrawable)
                .setTitle(pTitle)
                .setCancelable(pCancelable)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        UnityPlayer.UnitySendMessage("NAT Data Bridge", "RadialListDialog_Cancel", "");
                        // Note that this line is not triggered when the user touches the OK button.
                    }
                }).setSingleChoiceItems(pOptions, pChoosedOption, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int choosedIndex) {
                        // Only tracks the selection; nothing reaches Unity until the positive
                        // button, and cancelling discards it.
                        choosedOption[0] = choosedIndex;
                    }
                })
                .setPositiveButton(pPositiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Sends the index as text, e.g. "2"; if nothing was tapped it is
                        // pChoosedOption unchanged, which is -1 when no item started selected.
                        UnityPlayer.UnitySendMessage("NAT Data Bridge", "RadialListDialog_Done", String.valueOf(choosedOption[0]));
                        // Note that this line is not triggered when the dialog is canceled by touching outside of it.
                    }
                }).show();
        });

    }

    /**
     * Create an AlertDialog with a CheckboxListView inside.
     */
    public static void ShowCheckboxListDialog(final Activity pUnityMainActivity, String pTitle, String pPositiveButtonText, String[] pOptions, boolean[] pChoosedOptions, boolean pCancelable) {

        pUnityMainActivity.runOnUiThread(() -> {
            // Create variable to save the chosen options.
            boolean[] choosedOptions = new boolean[pOptions.length];
            // pChoosedOptions must be at least as long as pOptions, or this copy throws.
            for (int i = 0; i < choosedOptions.length; i++) choosedOptions[i] = pChoosedOptions[i];

            new AlertDialog.Builder(pUnityMainActivity)
                    .setIcon(GLOBAL.ApplicationInfo.appIconDrawable)
                    .setTitle(pTitle)
                    .setCancelable(pCancelable)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            UnityPlayer.UnitySendMessage("NAT Data Bridge", "CheckboxListDialog_Cancel", "");
                            // Note that this line is not triggered when the user touches the OK button.
                        }
                    }).setMultiChoiceItems(pOptions, pChoosedOptions, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int clickedOption, boolean isChecked) {
                    // clickedOption indexes pOptions.
                    choosedOptions[clickedOption] = isChecked;
                }
            })
                    .setPositiveButton(pPositiveButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Create variable to store the data that will be sent to Unity:
                            String result = String.valueOf(choosedOptions[0]);
                            // Produces one entry per option, e.g. "true,false,true"; zero options
                            // makes reading the first element throw.
                            for (int i1 = 0; i1 < choosedOptions.length; i1++) {
                                if(i1 != 0) result += "," + String.valueOf(choosedOptions[i1]);
                            }

                            // Send the result back to Unity:
                            UnityPlayer.UnitySendMessage("NAT Data Bridge", "CheckboxListDialog_Done", result);
                            // Note that this line is not triggered when the dialog is canceled by touching outside of it.
                        }
                    }).show();
        });

    }

}
