/*
 * Gives a PreferenceActivity the same login delegate wiring as SDKBaseActivity, plus an AppCompat
 * action bar and theming through an AppCompatDelegate. Content view, menu inflater, title and
 * configuration calls are routed to that delegate, and its lifecycle is driven from the matching
 * activity callbacks. Session expiry is ignored here.
 */
package com.lanrilor.login;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

@SuppressWarnings("deprecation")
public class SDKBasePreferenceActivity extends PreferenceActivity implements SDKBaseActivityDelegate.DelegateCallback 
{
	@Override	
    public void onSessionExpired(SDKBaseActivityDelegate loginDelegate)
    {
		
    }
	
	protected SDKBaseActivityDelegate loginDelegate;
	
	/**
	 * Created lazily by getAppCompatDelegate. Every access goes through that getter, so the
	 * delegate exists even when a call arrives before onCreate.
	 */
	private AppCompatDelegate appCompatDelegate;

	public ActionBar getSupportActionBar()
	{
		return getAppCompatDelegate().getSupportActionBar();
	}

	protected AppCompatDelegate getAppCompatDelegate()
	{
		if (appCompatDelegate == null)
		{
			appCompatDelegate = AppCompatDelegate.create(this, null);
		}
		return appCompatDelegate;
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params)
	{
		getAppCompatDelegate().addContentView(view, params);
	}

	@Override
	public void invalidateOptionsMenu()
	{
		getAppCompatDelegate().invalidateOptionsMenu();
	}

	public void setSupportActionBar(Toolbar actionBar)
	{
		getAppCompatDelegate().setSupportActionBar(actionBar);
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event)
	{
		// As in SDKBaseActivity, the delegate is notified before normal dispatch, whatever super
		// returns.
		loginDelegate.onTouchDown(event);
		return super.dispatchGenericMotionEvent(event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		loginDelegate.onKeyDown(event);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent event)
	{
		loginDelegate.onKeyUp(event);
		return super.dispatchKeyShortcutEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		loginDelegate.onGenericMotion(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event)
	{
		loginDelegate.onTouchUp(event);
		return super.dispatchTrackballEvent(event);
	}

	@Override
	public MenuInflater getMenuInflater()
	{
		return getAppCompatDelegate().getMenuInflater();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		loginDelegate.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		getAppCompatDelegate().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The view factory must be installed before super.onCreate inflates anything, and
		// AppCompat's onCreate also runs first, so widgets get their AppCompat versions.
		getAppCompatDelegate().installViewFactory();
		getAppCompatDelegate().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);

		// Always replaced here, unlike in SDKBaseActivity, so a delegate assigned by a subclass
		// beforehand is discarded.
		loginDelegate = new SDKBaseActivityDelegate(this);
		loginDelegate.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		getAppCompatDelegate().onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		loginDelegate.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		getAppCompatDelegate().onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume()
	{
		super.onPostResume();
		getAppCompatDelegate().onPostResume();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		loginDelegate.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		loginDelegate.attachListeners();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		getAppCompatDelegate().onStop();
		// Listeners attached in onStart are detached here, after AppCompat's stop step.
		loginDelegate.detachListeners();
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color)
	{
		super.onTitleChanged(title, color);
		// Keeps the AppCompat action bar title in step with the activity title.
		getAppCompatDelegate().setTitle(title);
	}

	@Override
	public void setContentView(int layoutResID)
	{
		// Routed to AppCompat so the content sits inside its decor with the support action bar;
		// calling super would bypass that.
		getAppCompatDelegate().setContentView(layoutResID);
	}

	@Override
	public void setContentView(View view)
	{
		getAppCompatDelegate().setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		getAppCompatDelegate().setContentView(view, params);
	}
}
