/*
 * Shows an app-update dialog where the user picks a background or foreground download and later
 * installs the downloaded package. A caller builds it with getInstance, which puts title and
 * description in the arguments, then opens it with show(fragmentManager, listener); onCreate reads
 * the arguments back and onCreateDialog inflates the layout and wires the buttons. The choice
 * reaches the caller through OnUpdateListener.onClick, and the download code then calls progress
 * and finally showInstall on this same instance. The install button reads the saved path from
 * Storage, starts the system installer through install() and closes the dialog.
 */
package com.js.schoolapp.mvp.view.frags;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.Storage;

import java.io.File;

public class DownLoadFragmentDialog extends DialogFragment {

    /**
     * Argument keys that getInstance writes and onCreate reads back.
     */
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";


    private String title;
    private String description;
    /**
     * Set only by show(FragmentManager, OnUpdateListener) and not kept in the arguments, so a
     * dialog recreated by the system starts with it null.
     */
    private OnUpdateListener positiveCallback;

    Button background_upgrade, foreground_upgrade, install;

    private ProgressBar progressBar;
    private TextView tips;
    /**
     * Sibling layout sections: the install click hides download and shows ready before launching
     * the installer.
     */
    private LinearLayout download, ready;

    /**
     * The texts go into the arguments Bundle so they survive when the system recreates the
     * fragment.
     */
    public static DownLoadFragmentDialog getInstance(String title, String description) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(DESCRIPTION, description);
        DownLoadFragmentDialog dialog = new DownLoadFragmentDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog restored after recreation has lost its listener, so it closes; the app offers
        // the update again on its next start.
        if (positiveCallback == null) dismiss();
        Bundle args = getArguments();
        title = args.getString(TITLE);
        description = args.getString(DESCRIPTION);
    }

    /**
     * The listener must be stored before the base show call, because the button handlers call it
     * without a null check.
     */
    public void show(FragmentManager fragmentManager, OnUpdateListener positiveCallback) {
        this.positiveCallback = positiveCallback;
        this.show(fragmentManager, "VersionDialogFragment");
    }

    /**
     * type is 0 for the background choice and 1 for the foreground choice.
     */
    public interface OnUpdateListener {
        void onClick(int type);
    }

    /**
     * Only valid after onCreateDialog has run, because progressBar and tips are null before that.
     * The second argument is shown first, e.g. progress("3MB", "10MB", 30) shows "10MB/3MB 30%".
     */
    public void progress(String received, String totalSize, int percent) {
        progressBar.setProgress(percent);
        this.total = totalSize;
        tips.setText(totalSize + "/" + received + " " + percent + "%");
    }

    String total, apkPath;

    /**
     * Needs the views built by onCreateDialog. It swaps the foreground button for the install
     * button and sets the bar to 100.
     */
    public void showInstall(String apkPath) {
        this.apkPath = apkPath;
        foreground_upgrade.setVisibility(View.GONE);
        install.setVisibility(View.VISIBLE);

        progressBar.setProgress(100);
        tips.setText("100%");

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The AlertDialog hosts the view through setView, so no parent is passed.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.layout_download, null);
        TextView tvTitle = dialogView.findViewById(R.id.tv_title);
        TextView tvDescription = dialogView.findViewById(R.id.tv_description);

        background_upgrade = dialogView.findViewById(R.id.background_upgrade);
        foreground_upgrade = dialogView.findViewById(R.id.frontground_upgrade);
        install = dialogView.findViewById(R.id.btnInstall);

        tvTitle.setText(title);
        tvDescription.setText(description);


        background_upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                positiveCallback.onClick(0);
            }
        });
        // Shows the progress bar and tips before notifying the listener, so later progress calls
        // update visible views.
        foreground_upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                background_upgrade.setVisibility(View.GONE);
                foreground_upgrade.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                tips.setVisibility(View.VISIBLE);
                positiveCallback.onClick(1);
            }
        });
        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                download.setVisibility(View.GONE);
                ready.setVisibility(View.VISIBLE);
                // The one-second delay keeps the ready section on screen before the installer
                // takes over.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have closed within the second.
                        if (getActivity() == null) return;
                        String path = Storage.Builder().read(Storage.Builder().mDownloadCatchFile);
                        install(getActivity().getApplicationContext(), path);
                        // Allowing state loss lets the dismiss go through even if the activity
                        // saved its state during the delay.
                        DownLoadFragmentDialog.this.dismissAllowingStateLoss();
                    }
                }, 1000);

            }
        });
        // Looked up after the listeners are attached but before any click can occur, so the
        // handlers see non-null views.
        progressBar = dialogView.findViewById(R.id.progress);
        tips = dialogView.findViewById(R.id.tips);
        download = dialogView.findViewById(R.id.download);
        ready = dialogView.findViewById(R.id.ready);


        builder.setView(dialogView);


        return builder.create();
    }

    /**
     * Both branches add FLAG_ACTIVITY_NEW_TASK because the context passed in is the application
     * context.
     */
    public void install(Context context, String path) {
        // From Android N a file Uri handed to another app throws, so a FileProvider content Uri is
        // used and read permission is granted to the installer; the authority must match the
        // provider declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(context, "com.js.schoolapp.fileprovider", new File(path));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
