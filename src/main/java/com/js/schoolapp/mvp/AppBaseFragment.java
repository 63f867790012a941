package com.js.schoolapp.mvp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

/**
 * Base of the app's fragments. Subclasses build their root in onCreateView into currentView,
 * which also holds the fragment's own toolbar.
 */
public class AppBaseFragment extends Fragment implements AnchorView {

    protected View currentView;

    ProgressDialog progressDialog;

    /**
     * Looks the toolbar up in currentView (it may run before the view is attached). The toolbar
     * stands alone: it carries this fragment's options menu, and its back arrow goes back.
     */
    public void initToolbar(int toolbarId, String title, boolean showBack) {
        Toolbar toolbar = currentView.findViewById(toolbarId);
        toolbar.setTitle(title);
        onCreateOptionsMenu(toolbar.getMenu(), getActivity().getMenuInflater());
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });
        if (showBack) {
            toolbar.setNavigationIcon(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Shows a new instance of the class in the container, above this one, which is hidden (its
     * onHiddenChanged runs) until BACK pops the transaction.
     */
    public void changeFragment(int containerId, Class<? extends Fragment> fragmentClass, Bundle args) {
        changeFragment(containerId, fragmentClass.getName(), args);
    }

    public void changeFragment(int containerId, String fragmentClassName, Bundle args) {
        Fragment fragment = Fragment.instantiate(getContext(), fragmentClassName, args);
        getFragmentManager().beginTransaction()
                .hide(this)
                .add(containerId, fragment, fragmentClassName)
                .addToBackStack(fragmentClassName)
                .commitAllowingStateLoss();
    }

    /**
     * Pops the back stack once the current message is done (so a presenter still reaches this
     * view after asking it to go back), or lets the activity go back when the stack is empty.
     */
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0)
            getFragmentManager().popBackStack();
        else
            getActivity().onBackPressed();
    }

    @Override
    public void showProgress(String msg) {
        if (getActivity() == null) return;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void Toast(String msg) {
        if (getContext() != null)
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
