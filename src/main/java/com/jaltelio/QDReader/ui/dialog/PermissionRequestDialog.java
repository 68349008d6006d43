/*
 * Shows an alert dialog whose layout lists storage, phone-state and camera permission rows, with a
 * button that opens the app's system settings page and an exit button. The builder-style setters
 * only change flags, and onCreate reads those flags once when it inflates the layout, so they must
 * be called before the dialog is first shown. The exit button dismisses the dialog and, when
 * finishOnExit is true, also finishes the hosting Activity if the weakly held context is still an
 * Activity.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.traditional.R;

import java.lang.ref.WeakReference;

public class PermissionRequestDialog extends AlertDialog {
    /**
     * Read only by the exit handler; if the referent has been cleared or is not an Activity,
     * nothing is finished.
     */
    private final WeakReference<Context> contextRef;
    /**
     * True by default through the one-argument constructor, so exiting finishes the Activity
     * unless false is passed.
     */
    private final boolean finishOnExit;

    private TextView requestButton;
    private TextView exitButton;

    private boolean showStoragePermission = true;
    private boolean showPhoneStatePermission = true;
    private boolean showCameraPermission = true;
    private boolean showCancelButton = false;
    private View contentView;


    public PermissionRequestDialog(Context context) {
        this(context, true);
    }

    public PermissionRequestDialog(Context context, boolean exitSystem) {
        super(context);
        contextRef = new WeakReference<>(context);
        finishOnExit = exitSystem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view and its visibility flags are set up before super.onCreate, which installs the
        // dialog's content including this view.
        contentView = getLayoutInflater().inflate(R.layout.dialog_request_permission, null);
        setView(contentView);

        requestButton = (TextView) contentView.findViewById(R.id.btn_request);
        exitButton = (TextView) contentView.findViewById(R.id.btn_exit);

        View storagePermission =contentView.findViewById(R.id.tvStoragePermission);
        storagePermission.setVisibility(showStoragePermission ? View.VISIBLE : View.GONE);
        View phoneStatePermission = contentView.findViewById(R.id.tvPhoneStatePermission);
        phoneStatePermission.setVisibility(showPhoneStatePermission ? View.VISIBLE : View.GONE);
        View cameraPermission = contentView.findViewById(R.id.tvCameraPermission);
        cameraPermission.setVisibility(showCameraPermission ? View.VISIBLE : View.GONE);
        if (showCancelButton) {
            // Only the label changes; the click handler below is the same, so with finishOnExit
            // true a "cancel" press still finishes the Activity.
            exitButton.setText(getContext().getString(R.string.btn_cancel));
        }

        super.onCreate(savedInstanceState);

        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Context context = getContext();
                    final Intent i = new Intent();
                    // This settings action with a package: URI opens the system details screen for
                    // this app, where permissions can be granted by hand. If startActivity throws,
                    // the exception is logged and the dialog stays open.
                    i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    i.setData(Uri.fromParts("package", context.getPackageName(), null));
                    context.startActivity(i);
                } catch (Exception ex) {
                    Logger.exception(ex);
                }
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the Activity is finished.
                dismiss();
                if (finishOnExit) {
                    Context context = contextRef.get();
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            }
        });
    }

    /**
     * Each setter returns this for chaining and has no effect once onCreate has run.
     */
    public PermissionRequestDialog setStoragePermissionVisible(boolean storagePermissionVisible) {
        this.showStoragePermission = storagePermissionVisible;
        return this;
    }

    public PermissionRequestDialog setPhoneStatePermissionVisible(boolean phoneStatePermissionVisible) {
        this.showPhoneStatePermission = phoneStatePermissionVisible;
        return this;
    }

    public PermissionRequestDialog setCameraPermissionVisible(boolean cameraPermissionVisible) {
        this.showCameraPermission = cameraPermissionVisible;
        return this;
    }

    public PermissionRequestDialog setCancelButtonVisible(boolean cancelButtonVisible) {
        this.showCancelButton = cancelButtonVisible;
        return this;
    }
}
