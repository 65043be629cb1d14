package com.pc.child.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.pc.child.R;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.fragments.ForgotPasswordFragment;
import com.pc.child.fragments.LoginConfirmFragment;
import com.pc.child.fragments.LoginFragment;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.PreferenceManager;

/**
 * The launcher. With a session it opens the dashboard; with a pending self-registration it
 * resumes code confirmation or, once the code is confirmed, email verification; otherwise it
 * shows sign-in, and "Problem signing in?" in its menu shows the forgot password screen.
 */
public class LoginActivity extends ActionBarActivity implements LoginFragment.LoginFragmentEventListener,
		ForgotPasswordFragment.ForgotFragmentEventListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_container);
		if (PreferenceManager.isSessionActive(this)) {
			ModuleMaster.navigateToDashboard(this);
		} else if (PreferenceManager.isSelfRegistered(this)) {
			if (PreferenceManager.isEmailVerified(this))
				ModuleMaster.navigateToEmailVerification(this);
			else
				ModuleMaster.navigateToLoginConfirm(this);
		} else if (savedInstanceState == null) {
			show(new LoginFragment());
			// Until a first sign-in completes (LoginConfirmFragment.onSignedIn clears the flag),
			// the start also asks whether this is the child's phone (RoleConfirmationFragment).
			if (PreferenceManager.isFirstTime(this))
				startActivity(new Intent(this, BaseDetailsActivity.class).putExtra("type",
						R.string.ROLE_CONFIRMATION_FRAGMENT));
		}
	}

	private void show(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.action_problem, Menu.NONE, R.string.problem_signing_in);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_problem) {
			onProblemClick();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onProblemClick() {
		show(new ForgotPasswordFragment());
	}

	/**
	 * As after a confirmed self-registration (LoginConfirmFragment.onSignedIn): the first start
	 * is over, the background and location services start, then the dashboard opens.
	 */
	@Override
	public void onLoginSuccess() {
		LoginConfirmFragment.onSignedIn(this);
		ModuleMaster.navigateToDashboard(this);
	}

	@Override
	public void onForgotSuccess() {
		show(new LoginFragment());
	}

	@Override
	public void onSignInClick() {
		show(new LoginFragment());
	}
}
