/*
 * Asks the user to confirm their role with two buttons. No sends them to the store listing of the
 * package named by R.string.ItsMyChildPackage and closes the host. Yes, and also a back event
 * delivered through BaseDetailsActivity.onActivityEventListener, opens the startup slideshow in a
 * new BaseDetailsActivity and closes this one. The host activity is captured in onAttach, which
 * the framework calls before onCreateView, where it sets the action bar title and hides the
 * indeterminate progress.
 */
package com.pc.child.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pc.child.R;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.helpers.UrlHelper;


public class RoleConfirmationFragment extends Fragment implements BaseDetailsActivity.onActivityEventListener {
    /**
     * Assigned in onAttach; the casts in onCreateView rely on the host being an ActionBarActivity.
     */
    private Activity context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((ActionBarActivity) context).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((ActionBarActivity) context).getSupportActionBar().setTitle(UrlHelper.getStringById(context, R.string.app_name));
        ((ActionBarActivity) context).setSupportProgressBarIndeterminateVisibility(false);

        View rootView = inflater.inflate(R.layout.fragment_role_confirmation,
                container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button btnYes = (Button) view.findViewById(R.id.xbtnyes);
        Button btnNo = (Button) view.findViewById(R.id.xbtnno);
        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The market scheme opens the store app; when no activity handles it,
                    // ActivityNotFoundException falls back to the same listing as a web page.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + UrlHelper.getStringById(context, R.string.ItsMyChildPackage))));

                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + UrlHelper.getStringById(context, R.string.ItsMyChildPackage))));
                }
                // Runs after whichever branch opened the listing, so the host closes either way.
                context.finish();

            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                navigateToDemoSlideshow();
            }
        });

    }

    protected void navigateToDemoSlideshow() {
        Intent intent = new Intent(context, BaseDetailsActivity.class);
        // The extra carries the resource id itself, an int, not the string text, so the receiving
        // activity has to read it as an int.
        intent.putExtra("type", R.string.STARTUP_SLIDESHOW_FRAGMENT);
        context.startActivity(intent);
        // Finishing removes this screen from the back stack, so going back from the slideshow does
        // not return here.
        context.finish();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }


    @Override
    public void onBackPressed() {
        // Back behaves like Yes instead of leaving the screen.
        navigateToDemoSlideshow();
    }
}
